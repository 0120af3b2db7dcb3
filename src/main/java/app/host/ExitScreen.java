/*
 * A stage that hosts the exit dialog and, while it is the active screen, answers the Back or
 * Escape key with a confirmation prompt before quitting the app. update2 adds the key listener to
 * the shared input multiplexer and exit removes it. Each activation must therefore be paired with
 * an exit, or the listener stays registered.
 */
package app.host;

import app.battle.GameUtils;
import app.endless.ExitDialog;
import app.game.GameApp;
import app.game2.GameConfig;
import app.ui2.GameStage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

public class ExitScreen extends GameStage {
    ExitDialog exitDialog;

    protected InputAdapter backKeyListener = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                if (exitDialog.backEnabled) {
                    // The prompt appears only when the dialog allows going back, and then only if
                    // the sdkExit flag is off or the platform reports no connection. Otherwise the
                    // key is ignored here.
                    if (!GameConfig.sdkExit || !context.getPlatform().isConnected()) {
                        context.getDialogRouter().showConfirm(GameUtils.getText("tip_exit_game"), new Runnable() {
                            @Override
                            public void run() {
                                // Gdx.app.exit only schedules shutdown, so the platform's onExit
                                // hook on the next line still runs.
                                Gdx.app.exit();
                                context.getPlatform().onExit();
                            }
                        });
                    }
                }
            }
            // Returning false lets later processors in the multiplexer still receive the key.
            return false;
        }
    };

    GameApp context;

    public ExitScreen(GameApp context) {
        this.context = context;

        exitDialog = new ExitDialog(this);
        addGroup(exitDialog);
        setKeyboardFocus(exitDialog.focusActor);

    }

    @Override
    public void update2() {
        super.update2();
        getInputMultiplexer().addProcessor(backKeyListener);
    }

    public GameApp getContext() {
        return context;
    }

    @Override
    public void exit() {
        super.exit();
        getInputMultiplexer().removeProcessor(backKeyListener);
    }

    public ExitDialog getExitDialog() {
        return exitDialog;
    }
}
