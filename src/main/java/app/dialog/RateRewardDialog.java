/*
 * Offers the rate-the-app reward (20 diamonds and 5 park fragments) behind a two-step button. The
 * first click opens the platform rating flow and disables the button. act() re-enables it 1.5
 * seconds later as a claim button, and the next click grants the reward once, guarded by the saved
 * rate5 flag. The fields claimStarted, elapsed and claimReady carry this state between the
 * listener and act().
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data2.AnimationTable;
import app.game2.AnimationCache;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameConfig;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.PlayerData2;
import app.hit.TextButtonWidget;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class RateRewardDialog extends BaseDialog {
    DialogRouter screen;

    TextButtonWidget claimButton;

    public RateRewardDialog(DialogRouter screen) {
        super(screen.getSkin());
        this.screen = screen;
        buildUi();
    }

    private void buildUi() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Table root = new Table();
        root.defaults().space(20).center();
        // The amounts in these labels are display text only. Keep them in step with what
        // claimListener grants: 20 diamonds and 5 of item 5002.
        Color hr = Color.valueOf("59493f");
        HorizontalGroup hg = new HorizontalGroup();
        hg.space(8);
        hg.addActor(new Image(skin.getDrawable("diamond")));
        Label diamond = new Label(" x 20", assets.getLabelStyle());
        hg.addActor(diamond);
        diamond.setColor(hr);
        root.add(hg);
        root.row();

        hg = new HorizontalGroup();
        hg.space(8);
        hg.addActor(new Image(skin.getDrawable("fragment_park")));
        Label fragment = new Label(" x 5 ", assets.getLabelStyle());
        hg.addActor(fragment);
        fragment.setColor(hr);
        root.add(hg);
        root.row();

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = UiUtils.wrapDrawable(skin.newDrawable("btn_lv_up"));
        buttonStyle.disabled = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_gray"));
        buttonStyle.font = assets.getGeneratedFont();
        claimButton = new TextButtonWidget(GameUtils.getText("text_rateme"), buttonStyle);
        root.add(claimButton).size(250, 60);
        claimButton.addListener(claimListener);

        setContent(root, 80, 40, 10, 40);
        resetButtons();
        // Whether the dialog can be dismissed follows GameConfig.debugMode.
        setDismissable(GameConfig.debugMode);
        setPrefSize(400, 300);
        setTitle(GameUtils.getText("tip_rate_rewards"));
    }

    boolean claimStarted;
    float elapsed;
    boolean claimReady;

    /**
     * Time is counted only after the first click. The check is strict, so with 0.5 s frames the
     * button re-enables on the fourth frame (elapsed 2.0), not the third (1.5). claimReady makes
     * the switch happen once. From then on the close control is hidden, so the dialog is left
     * through the claim button.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (claimStarted) {
            this.elapsed += delta;
            if (elapsed > 1.5f && !claimReady) {
                claimButton.setDisabled(false);
                claimReady = true;
                claimButton.setText(GameUtils.getText("text_claim"));
                setCloseVisible(false);
            }
        }
    }

    /**
     * The first click starts the timer, disables the button and opens the rating flow. Later
     * clicks while the button is still disabled fail the isDisabled check and do nothing. Once the
     * button is enabled, a click always hides the dialog but grants only while rate5 is false, so
     * a profile that already claimed gets nothing.
     */
    ClickListener claimListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            if (!claimStarted) {
                claimStarted = true;
                elapsed = 0;
                claimButton.setDisabled(true);
                screen.getApp().getPlatform().rateApp();
            } else if (!claimButton.isDisabled()) {
                hide();
                SaveProfile config = ServiceLocator.get().getInstance(SaveProfile.class);
                PlayerData2 data = config.userData;
                if (!data.rate5) {
                    data.rate5 = true;
                    // Diamonds are tagged with source 2; rate5 is set before granting so the
                    // reward cannot be applied twice for this profile.
                    data.addDiamondSrc(20, 2);
                    data.addItem(5002, 5);
                    AnimationTable.AnimationEntry entry = config.spriteRes.getAnimation("diamond_light");
                    Animation<TextureRegion> diamondAnimation = ServiceLocator.get().getInstance(AnimationCache.class).buildAnimation(entry);
                    screen.getApp().getHud().showBannerAnim(diamondAnimation, 20);
                    // The variable is reused for the cached fragment_park animation, and its
                    // banner shows 5 to match the addItem count above.
                    diamondAnimation = ServiceLocator.get().getInstance(AnimationCache.class).getAnimation("fragment_park");
                    screen.getApp().getHud().showBannerAnim(diamondAnimation, 5);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_diamond.mp3");
                    ServiceLocator.get().getInstance(EventBus.class).post(1016, null);
                    // The same event pair the other reward dialogs post after diamonds change.
                    ServiceLocator.get().getInstance(EventBus.class).post(1007, null);
                }
            }
        }
    };
}
