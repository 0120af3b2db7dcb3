/*
 * Shows a one-off reward notice. showReward credits the amount to the saved profile straight away,
 * picks an icon by type and fills the amount and description labels. Pressing the dialog's button
 * then opens the stored link, if one was given.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.GameGlobals;
import app.game2.SaveProfile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class RewardNoticeDialog extends BaseDialog {
    DialogRouter host;
    Image icon;
    Label rewardAmountLabel;
    Label descriptionLabel;
    /**
     * Set by showReward and read in result; a blank value means no link is opened.
     */
    String url;

    public RewardNoticeDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();

        Table rewardTable = new Table();
        rewardTable.setBackground(UiUtils.wrapDrawable(skin.newDrawable("frame_bg2")));
        Label label = new Label(GameUtils.getText("tip_reward_text"), res.getLabelStyle());
        rewardTable.add(label).padLeft(10);
        label.setFontScale(0.8f);
        rewardTable.add(icon = new Image(skin.getDrawable("longzu"), Scaling.fit)).size(30).padLeft(20);
        rewardTable.add(rewardAmountLabel = new Label("", res.getSysLabelStyle())).expandX().left().padLeft(10);
        rewardAmountLabel.setColor(Color.WHITE);
        table.add(rewardTable).expandX().fillX().height(50).center();
        table.row();

        Label.LabelStyle style = new Label.LabelStyle(res.getGeneratedFont(), Color.WHITE);
        style.background = UiUtils.wrapDrawable(skin.newDrawable("frame_bg3"));
        style.background.setTopHeight(10);
        style.background.setLeftWidth(10);
        style.background.setRightWidth(10);
        style.background.setBottomHeight(10);
        descriptionLabel = new Label("", style);
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.topLeft);
        descriptionLabel.setFontScale(0.8f);
        table.add(descriptionLabel).expand().fill().padTop(20).padBottom(20);

        setContent(table, 90, 40, 0, 40);
        removeButtons(false, true);
        setPrefSize(650, 500);
        setTitle(GameUtils.getText("text_system_info"));
    }

    /**
     * In debug mode the ok button is published as GameGlobals.rootActor before the dialog is
     * shown.
     */
    @Override
    protected void showPendingDialog() {
        if (GameConfig.debugMode) {
            GameGlobals.rootActor = okButton;
        }
        super.showPendingDialog();
    }

    /**
     * The currency is added when this method runs, not when the player confirms, so calling it
     * twice credits twice. Type 2 maps to addMoney, 3 to addDiamondSrc, 4 to addLongzhu, 103 to
     * addPinkDiamond and 105 to addLongyu. Any other type grants nothing and keeps the previous
     * icon, but the labels and both events still update.
     */
    public void showReward(int type, int amount, String description, String url) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        this.url = url;

        if (type == 2) {
            icon.setDrawable(skin.getDrawable("coin"));
            profile.userData.addMoney(amount, 1);
        } else if (type == 3) {
            icon.setDrawable(skin.getDrawable("diamond"));
            profile.userData.addDiamondSrc(amount, 1);
        } else if (type == 4) {
            icon.setDrawable(skin.getDrawable("longzu"));
            profile.userData.addLongzhu(amount, 1);
        } else if (type == 103) {
            icon.setDrawable(skin.getDrawable("diamond_pink"));
            profile.userData.addPinkDiamond(amount, 3);
        } else if (type == 105) {
            icon.setDrawable(skin.getDrawable("longyu"));
            profile.userData.addLongyu(amount, 2);
        }

        // The amount is shown in compact form after " x ", using formatCompactNumber.
        rewardAmountLabel.setText(String.format(" x %s", GameUtils.formatCompactNumber(amount)));
        descriptionLabel.setText(description);
        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        eventBus.post(1016, null);
        eventBus.post(1007, null);
    }

    /**
     * Runs for the dialog's button and opens the link through the platform only when url is not
     * blank.
     */
    @Override
    protected void result(Object object) {
        if (!StringUtils.isBlank(url)) {
            Gdx.net.openURI(url);
        }
    }
}
