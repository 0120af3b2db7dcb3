/*
 * Covers the screen with a white overlay while a chapter's map changes. select picks the chapter
 * and starts fadeIn, which queues the chapter's decoration atlas and fades the overlay in. act
 * polls the asset manager every 0.1 s. When loading is done and the fade-in has finished, fadeOut
 * shows the new map, refreshes the HUD and fades the overlay away, then calls host.hideHelp.
 */
package app.host;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import app.data.ChapterTable;
import app.game.GameApp;
import app.game2.GameAssets;
import app.game2.OverlayManager;
import app.game2.SoundManager;
import app.core.EventBus;
import app.core.ServiceLocator;

public class SceneTransition extends WidgetGroup {

    Image overlay;
    float timer;
    float interval = 0.1f;
    /**
     * True from fadeIn until act starts the fade-out; while it is false, act does no polling.
     */
    boolean active;
    ChapterTable.Chapter selected;
    OverlayManager host;
    /**
     * Set by the last step of the fade-in action, so the map switch never happens while the
     * overlay is still partly transparent.
     */
    boolean fadeInDone;

    public SceneTransition(OverlayManager manager) {
        this.host = manager;
        setFillParent(true);
        buildOverlay();
    }

    private void fadeOut() {
        GameApp game = host.getScreen();
        MainScreen2 scene = game.getGameScreen();
        scene.showMap(selected);
        scene.getHud().updateHud();
        overlay.clearActions();
        // Starts the fade-out at full opacity, wherever the overlay's alpha was left.
        overlay.getColor().a = 1.0f;
        overlay.addAction(Actions.sequence(
                Actions.fadeOut(0.3f, Interpolation.pow2Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        host.hideHelp();
                    }
                })
        ));
    }

    private void fadeIn() {
        AssetManager assets = ServiceLocator.get().getInstance(GameAssets.class);
        // Loads are only queued here; act drives them forward through update.
        if (!assets.isLoaded(selected.decoRes)) {
            assets.load(selected.decoRes, TextureAtlas.class);
        }

        fadeInDone = false;
        active = true;
        SoundManager soundManager = ServiceLocator.get().getInstance(SoundManager.class);
        soundManager.playSound("sfx_change_scene.mp3");
        overlay.clearActions();
        overlay.addAction(Actions.sequence(
                Actions.fadeIn(0.3f, Interpolation.pow2Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fadeInDone = true;
                    }
                })
        ));
    }

    private void buildOverlay() {
        Skin skin = ServiceLocator.get().getInstance(GameAssets.class).getSkin();
        overlay = new Image(skin.getDrawable("block_white"));
        overlay.setFillParent(true);
        addActor(overlay);
    }

    @Override
    public void act(float delta) {
        timer += delta;
        // The comparison is strict: with 0.016 s frames the check first passes on the seventh
        // frame (0.112 s). The timer keeps growing while inactive, so the first active frame polls
        // at once if more than 0.1 s has passed since the last poll.
        if (timer > interval && active) {
            timer = 0;
            AssetManager assets = ServiceLocator.get().getInstance(GameAssets.class);
            if (assets.update() && fadeInDone) {
                active = false;
                fadeOut();
            }
        }
        super.act(delta);
    }

    public boolean select(int chapterId) {
        boolean result = false;
        GameApp game = host.getScreen();
        final MainScreen2 scene = game.getGameScreen();
        if (scene != null) {
            ChapterTable.Chapter prev = scene.getMapController();
            selected = game.getGameState().chapters.get(chapterId);
            // Event 1076 carries the previous chapter's id, and only when that chapter used a
            // different decoration resource. A selection with no previous chapter posts nothing.
            if (prev != null && !prev.decoRes.equals(selected.decoRes)) {
                EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
                eventBus.post(1076, prev.chapterId);
            }

            fadeIn();
            result = true;
        }
        // False when there is no game screen; then nothing is selected or faded.
        return result;
    }
}
