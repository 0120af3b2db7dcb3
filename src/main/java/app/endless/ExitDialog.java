/*
 * Builds a full-screen table of the logo over two buttons that share one gray nine-patch style. On
 * every frame it drives asset loading, the first privacy prompt and the code-login button's
 * visibility. A tap on start goes through start(), which runs the privacy and real-name checks
 * before posting the login event. The code-login button opens the router's recharge dialog.
 * focusActor tells the screen which actor to focus.
 */
package app.endless;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.graphics.g2d.NinePatch;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.bounds.StringUtils;
import app.game2.GameAssets;
import app.game2.GameGlobals;
import app.game2.GamePrefs;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.hit.TextButtonWidget;
import app.host.ExitScreen;
import app.ui2.UiGroup;

/**
 * Title panel of the exit screen: the logo, the start button and the code-login button. Starting
 * posts event 1055, which logs in; the back key is ignored from then on.
 */
public class ExitDialog extends UiGroup {

    /**
     * Cleared by start() just before the login event is posted. Once it is false, start() returns
     * at once, so the event is posted at most once per dialog.
     */
    public boolean backEnabled = true;
    /**
     * Keeps act() from opening the privacy dialog more than once, even if assets.update() keeps
     * returning true on later frames.
     */
    boolean privacyAsked;
    public Actor focusActor;

    ExitScreen screen;
    TextButtonWidget startButton;
    TextButtonWidget codeLoginButton;

    public ExitDialog(ExitScreen screen) {
        this.screen = screen;
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

        Table table = new Table();
        table.setFillParent(true);

        // The logo is a Texture made straight from its file, so it does not wait for the asset
        // loader.
        Image logo = new Image(new Texture("textures/loading.png"));
        table.add(logo).expandX().center();
        table.row();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        // A one-pixel border on each side lets the gray texture stretch to the 300 by 80 button
        // size. Both buttons use this same style object.
        style.up = new NinePatchDrawable(new NinePatch(assets.getGrayTexture(), 1, 1, 1, 1));
        // the title font is built before loading ends; the label style only in assets.init()
        style.font = assets.getTitleFont();
        startButton = new TextButtonWidget(GameUtils.getText("text_start_game"), style);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                start();
            }
        });
        table.add(startButton).size(300, 80).padTop(40);
        table.row();
        // restores a save by name and safe code, while the server's config offers it
        codeLoginButton = new TextButtonWidget(GameUtils.getText("text_transfer_data"), style);
        codeLoginButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ServiceLocator.get().getInstance(SoundManager.class).playClick();
                screen.getContext().getDialogRouter().showRecharge();
            }
        });
        table.add(codeLoginButton).size(300, 80).padTop(20);
        addActor(table);

        // The start button is the default focus target returned by getPayload.
        focusActor = startButton;
    }

    /**
     * Loading goes on while the title shows; once it is done the assets are set up (once), and on
     * the first run the privacy terms are asked over the title (the loaded save logs in only once
     * they are agreed, see GameDataLoader).
     */
    @Override
    public void act(float delta) {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        if (assets.update()) {
            assets.init();
            // The prompt waits until update reports loading done, so it never opens before
            // assets.init() has run.
            if (!privacyAsked && !GamePrefs.isPrivacyAgreed()) {
                privacyAsked = true;
                screen.getContext().getDialogRouter().showPrivacy();
            }
        }
        // Re-read every frame, so the button shows or hides as soon as
        // GameGlobals.hud.showCodeLogin changes, even before loading ends.
        codeLoginButton.setVisible(GameGlobals.hud.showCodeLogin);
        super.act(delta);
    }

    /**
     * Only the first tap logs in; later taps do nothing while the login runs. While the privacy
     * terms are unagreed it asks them again, and while the save holds no real name it asks the
     * real-name check, instead of logging in.
     */
    void start() {
        if (!backEnabled) {
            return;
        }
        // Each check returns before backEnabled is touched. After the player agrees or gives a
        // real name, a new tap can still start.
        if (!GamePrefs.isPrivacyAgreed()) {
            screen.getContext().getDialogRouter().showPrivacy();
            return;
        }
        if (StringUtils.isBlank(ServiceLocator.get().getInstance(SaveProfile.class).realName)) {
            screen.getContext().getDialogRouter().showRealName();
            return;
        }
        // Both are set before the event is posted, so a second tap while the login runs finds
        // backEnabled false and stops.
        backEnabled = false;
        startButton.setDisabled(true);
        ServiceLocator.get().getInstance(EventBus.class).post(1055, null);
    }

    /**
     * The actor that takes the focus when a dialog over this screen closes (event 1033).
     */
    public Actor getPayload() {
        // Returns whatever focusActor holds now; the field is public and may be replaced by other
        // code.
        return focusActor;
    }
}
