/*
 * Hosts the main menu: a HomeTopBar and an optional sidebar drawn behind it. update2 refreshes the
 * menu, resets the music and highlights the player info in mode 2. It also registers a back/escape
 * key handler and posts event 1033, and exit removes that handler again. The sidebar is created on
 * first need, then only attached or detached.
 */
package app.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import app.battle.ActorRemover;
import app.battle.GameUtils;
import app.endless.HomeTopBar;
import app.endless.LightStreakGroup;
import app.game.GameApp;
import app.game2.GameConfig;
import app.game2.ModeFlags;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.ui2.GameStage;
import app.core.EventBus;
import app.core.ServiceLocator;

public class MainScreen extends GameStage {

    GameApp game;
    HomeTopBar menu;
    LightStreakGroup sidebar;

    /**
     * Back or Escape first hides a visible score label; only a later press asks to quit. The
     * handler returns false so other input processors still receive the key.
     */
    protected InputAdapter backKeyListener = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                if (game.getHud().isScoreLabelVisible()) {
                    game.getHud().hideScoreLabel();
                } else {
                    // While featureL is on and a purchase is in progress, the key is ignored.
                    if (GameConfig.featureL && game.getPlatform().isPurchasing()) {
                    } else {
                        game.getDialogRouter().showConfirm(GameUtils.getText("tip_exit_game"), new Runnable() {
                            @Override
                            public void run() {
                                // Gdx.app.exit only schedules the shutdown, so the platform onExit
                                // call after it still runs.
                                Gdx.app.exit();
                                game.getPlatform().onExit();
                            }
                        });
                    }
                }
            }
            return false;
        }
    };

    public MainScreen(GameApp game) {
        this.game = game;
        menu = new HomeTopBar(this);
        addGroup(menu);
        menu.refresh();
    }

    @Override
    public void update2() {
        super.update2();

        menu.refresh();
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.playMusic();
        soundManager.stopCurrent();
        soundManager.resetVolume();

        if (ModeFlags.isMode(2)) {
            game.getHud().showBoxInRect(menu.getPlayerInfoBounds(), true);
            if (GameConfig.debugMode) {
                ActorRemover.focusActor(menu.playerInfo);
            }
        }

        // Paired with the removal in exit, so the handler is active only between update2 and exit.
        getInputMultiplexer().addProcessor(backKeyListener);

        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        eventBus.post(1033, null);
    }

    /**
     * One flag drives both the top bar's gem mode and the sidebar.
     */
    public void setMenuVisible(boolean value) {
        menu.setGemMode(value);
        setSidebarVisible(value);
    }

    @Override
    public void exit() {
        super.exit();
        getInputMultiplexer().removeProcessor(backKeyListener);
    }

    public HomeTopBar getMenu() {
        return menu;
    }

    public GameApp getGame() {
        return game;
    }

    public void refreshMenu() {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        menu.refresh();
        // Sidebar visibility comes from the saved profile.
        setSidebarVisible(profile.userData.sidebarVisible);
    }

    public void setSidebarVisible(boolean visible) {
        // The top background shows only while the sidebar is hidden.
        menu.setTopBgVisible(!visible);
        if (visible) {
            if (sidebar == null) {
                sidebar = new LightStreakGroup(this);
            }
            // Removing first keeps the sidebar from being attached twice. addActorBefore then puts
            // it just below the menu in draw order.
            sidebar.remove();
            getRoot().addActorBefore(menu, sidebar);
        } else {
            if (sidebar != null) {
                sidebar.remove();
            }
        }
    }
}
