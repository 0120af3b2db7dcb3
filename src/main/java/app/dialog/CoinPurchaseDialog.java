/*
 * Builds a confirmation dialog for buying an upgrade, in either the coin or the silver-coin
 * variant. refreshInfo stores the store item and fills the text, coin picture and red hint
 * according to saveProfile.userData.foreignLand. The confirm click passes that stored item and the
 * flag to GameUtils.purchaseUpgrade, then hides the dialog. The "no prompt" box is loaded from
 * userData.noPrompt on each refresh and written back on each click. refreshInfo has to run before
 * confirm is clicked, because item starts out null.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.data.StoreTable;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.hit.StyledButton;
import app.hit.TextButtonWidget;
import app.core.ServiceLocator;

public class CoinPurchaseDialog extends BaseDialog {

    /**
     * Text is set by refreshInfo; the constructor leaves it empty.
     */
    Label infoLabel;
    Image coinImage;
    Button confirmButton;
    Label balanceLabel;
    /**
     * Item chosen by the last refreshInfo call; confirmListener buys exactly this one.
     */
    StoreTable.StoreItem item;
    Button noPromptCheckBox;

    DialogRouter game;

    public CoinPurchaseDialog(DialogRouter game){
        super(game.getSkin());
        this.game = game;
        buildUi();
    }

    /**
     * Field initializers run after super() returns and before the constructor body, so this
     * listener already exists when buildUi attaches it to confirmButton.
     */
    ClickListener confirmListener = new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
            // foreignLand is read again at click time rather than reused from refreshInfo, so the
            // purchase mode follows the flag's current value.
            GameUtils.purchaseUpgrade(item, saveProfile.userData.foreignLand);
            hide();
        }
    };

    private void buildUi(){
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table table =new Table();
        table.defaults().space(10);

        infoLabel = new Label("", assets.getLabelStyle());
        infoLabel.setColor(GameData.shadowColor);
        table.add(infoLabel).expandX().fillX();
        table.row();

        coinImage = new Image();
        // Fixed 150-pixel square; the drawable stays empty until refreshInfo picks mall_money or
        // mall_money2.
        table.add(coinImage).size(150).center();
        table.row();

        HorizontalGroup group = new HorizontalGroup();
        group.space(5);
        Button.ButtonStyle noPromptStyle = new Button.ButtonStyle();
        noPromptStyle.up = skin.getDrawable("checkbox2_uncheck");
        noPromptStyle.checked = skin.getDrawable("checkbox2_checked");
        noPromptCheckBox = new StyledButton(noPromptStyle);
        group.addActor(noPromptCheckBox);
        Label label = new Label(GameUtils.getText("text_no_prompt"), assets.getLabelStyle());
        group.addActor(label);
        label.setColor(Color.valueOf("7f671e"));
        label.setFontScale(0.8f);
        group.pack();
        // The listener sits on the group, so it fires for clicks on the box or on its label.
        // Clicks bubble up from the box first, so for a box click isChecked already shows the
        // toggled state.
        group.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SaveProfile.class).userData.noPrompt = noPromptCheckBox.isChecked();
            }
        });
        table.add(group).center();
        table.row();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        style.font = assets.getGeneratedFont();
        confirmButton = new TextButtonWidget(GameUtils.getText("text_confirm"), style);
        table.add(confirmButton).size(180, 55).center().pad(20, 0, 0, 0);
        table.row();

        confirmButton.addListener(confirmListener);

        // Starts with the gem hint; refreshInfo overwrites or clears it each time.
        balanceLabel = new Label(GameUtils.getText("tip_no_gem_forge2"), assets.getLabelStyle());
        table.add(balanceLabel).center();
        balanceLabel.setFontScale(0.65f);
        balanceLabel.setColor(Color.RED);

        setContent(table, 100, 80, 15, 80);
        resetButtons();
    }

    @Override
    protected void showPendingDialog() {
        // The confirm button is stored in GameGlobals.rootActor before the base class shows the
        // dialog.
        GameGlobals.rootActor = confirmButton;
        super.showPendingDialog();
    }

    /**
     * Must run before each show: it stores camItem for the purchase and rewrites every changing
     * widget.
     */
    public void refreshInfo(StoreTable.StoreItem camItem){
        item = camItem;
        SaveProfile saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
        boolean silverMode = saveProfile.userData.foreignLand;

        // Silver mode shows the silver value and silver coin picture. It clears the red hint,
        // which applies only to the coin mode.
        if(silverMode) {
            long silver = GameUtils.getSilverCoinValue();
            infoLabel.setText(GameUtils.formatText("tip_purchase_silver_coin", GameUtils.formatCompactNumber(silver)));
            coinImage.setDrawable(skin.getDrawable("mall_money2"));
            balanceLabel.setText("");
        } else {
            // In coin mode the amount shown comes from calcUpgradeBonus, formatted compactly.
            long coinReward = GameUtils.calcUpgradeBonus();
            infoLabel.setText(GameUtils.formatText("tip_purchase_coin2", GameUtils.formatCompactNumber(coinReward)));
            coinImage.setDrawable(skin.getDrawable("mall_money"));
            // The red hint appears only when the gem model reports no filled slots.
            if(saveProfile.userData.gemModel.isSlotsEmpty()) {
                balanceLabel.setText(GameUtils.getText("tip_no_gem_forge2"));
            } else {
                balanceLabel.setText("");
            }
        }

        // Reset from the saved flag on every refresh, so a toggle left over from an earlier show
        // is not kept.
        noPromptCheckBox.setChecked(saveProfile.userData.noPrompt);
    }
}
