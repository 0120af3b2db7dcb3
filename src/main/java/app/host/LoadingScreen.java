/*
 * Drives a loading screen. Each frame it advances GameAssets and mirrors the progress on a bar;
 * the first time loading reports done, it instead posts event 1003 carrying the callback set by
 * startLoading. startLoading re-arms the one-shot finished flag and hands this screen to
 * EventBus.setScreen, so one instance can serve several loads.
 */
package app.host;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import app.game.GameApp;
import app.game2.GameAssets;
import app.ui2.GameStage;
import app.ui2.UiGroup;
import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;

public class LoadingScreen extends GameStage {

    LoadingBar loadingBar;
    GameApp game;
    GameAssets assets;
    boolean finished;
    /**
     * Sent with event 1003, and kept across calls when startLoading gets null.
     */
    Runnable onLoaded;

    public LoadingScreen(GameApp game) {
        this.game = game;
        this.assets = ServiceLocator.get().getInstance(GameAssets.class);
        loadingBar = new LoadingBar();
        addGroup(loadingBar);
    }

    Runnable emptyCallback = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public void act(float delta) {
        super.act(delta);
        // assets.update() is the left operand, so it runs every frame even after finished is set.
        // After that, the else branch keeps setting the bar from getProgress.
        if (assets.update() && !finished) {
            finished = true;
            EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
            eventBus.post(1003, onLoaded);
        } else {
            float progress = assets.getProgress();
            loadingBar.progressBar.setValue(progress);
        }
    }

    public void startLoading(Runnable onLoadedRunnable) {

        finished = false;
        // A null argument reuses the previous callback instead of clearing it.
        onLoaded = onLoadedRunnable == null ? onLoaded : onLoadedRunnable;

        EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
        eventBus.setScreen(this);
    }

    private class LoadingBar extends UiGroup {

        ProgressBar progressBar;

        public LoadingBar() {
            setSize(ScreenSize.width, ScreenSize.height);
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);

            Table table = new Table();
            table.setFillParent(true);
            Table loadBt = new Table();

            // The logo texture is created directly from the file, not through GameAssets.
            Texture logoTexture = new Texture("textures/loading.png");
            Image titleImage = new Image(logoTexture);
            loadBt.add(titleImage).expandX().center();
            loadBt.row();
            NinePatch pp = new NinePatch(assets.getWhiteTexture(), 1, 1, 1, 1);
            NinePatch bkg = new NinePatch(assets.getGrayTexture(), 1, 1, 1, 1);

            ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
            Drawable xx = new NinePatchDrawable(pp);
            barStyle.background = new NinePatchDrawable(bkg);
            // knobBefore fills the bar from the left up to the current value, over the gray
            // background.
            barStyle.knobBefore = xx;
            // The range is 0 to 1 with step 0.01, matching getProgress, so a progress of 0.537
            // shows as 0.54. The 0.5 below is overwritten on the first act.
            progressBar = new ProgressBar(0, 1f, 0.01f, false, barStyle);
            progressBar.setValue(0.5f);
            loadBt.add(progressBar).expandX().fillX().height(10).padTop(10);

            table.add(loadBt).width(600).center();
            addActor(table);
        }
    }
}
