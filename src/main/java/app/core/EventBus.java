/*
 * Drives each frame: update first delivers the events queued through the inherited post methods,
 * then clears the screen with the stored color and lets the current stage act and draw. setScreen
 * swaps stages by calling exit on the old one and update2 on the new one, then hands input to the
 * new stage's multiplexer. dispose empties the queue and releases the stage and the batch.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.event.EventSource;
import app.ui2.GameStage;

/**
 * The application's event queue and screen director: events posted here reach the listeners on
 * the next update(), which also clears the screen and acts and draws the current stage.
 */
public class EventBus extends EventSource {
    private SpriteBatch batch;
    private GameStage stage;
    private float clearRed;
    private float clearGreen;
    private float clearBlue;
    private float clearAlpha;
    private int viewportWidth;
    private int viewportHeight;

    /**
     * Posts an event sorted by the time it was posted.
     */
    public void post(int event, Object payload) {
        post(event, payload, -1);
    }

    /**
     * Leaves the current stage (exit) and enters the given one (update2); the new stage takes the
     * input.
     */
    public void setScreen(GameStage screen) {
        // Passing null exits the old stage, leaves nothing to draw and keeps the input processor
        // as it was.
        if (stage != null) {
            stage.exit();
        }
        stage = screen;
        if (stage != null) {
            // The stage is entered before it receives input, so its first events reach a stage
            // that has already run update2.
            stage.update2();
            Gdx.input.setInputProcessor(stage.getInputMultiplexer());
        }
    }

    /**
     * Returns the stage shown now.
     */
    public GameStage update2() {
        // Gives null before the first setScreen and after dispose.
        return stage;
    }

    /**
     * Delivers the queued events, then clears the screen and acts and draws the current stage.
     */
    public void update() {
        // Events go out before the stage is read, so a listener that calls setScreen has its new
        // stage acted and drawn in the same frame.
        dispatch();
        // The four components are 0 until their setters run, so the default clear color is
        // transparent black.
        Gdx.gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (stage != null) {
            stage.act();
            stage.draw();
        }
    }

    /**
     * The design size the screens are laid out in.
     */
    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Fits the current stage's viewport to the new window size.
     */
    public void viewportChanged(int width, int height) {
        if (stage != null) {
            // Passing true recentres the camera on the new size; without a stage the call does
            // nothing.
            stage.getViewport().update(width, height, true);
        }
    }

    public void dispose() {
        // The inherited clear runs before the stage is exited, and the fields are nulled
        // afterwards, so a second dispose does no more work.
        clear();
        if (stage != null) {
            stage.exit();
            stage = null;
        }
        if (batch != null) {
            // The batch handed in through setBatch is disposed here, so its owner must not dispose
            // it again.
            batch.dispose();
            batch = null;
        }
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public void setBatch(SpriteBatch batch) {
        this.batch = batch;
    }

    public void setClearRed(float clearRed) {
        this.clearRed = clearRed;
    }

    public void setClearGreen(float clearGreen) {
        this.clearGreen = clearGreen;
    }

    public void setClearBlue(float clearBlue) {
        this.clearBlue = clearBlue;
    }

    public void setClearAlpha(float clearAlpha) {
        this.clearAlpha = clearAlpha;
    }
}
