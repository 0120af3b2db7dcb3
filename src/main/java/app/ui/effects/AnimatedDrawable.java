/*
 * Renders the current key frame of a TextureRegion animation as a scene2d drawable. The frame is
 * chosen by an accumulated time that callers move forward with advance and clear with resetTime.
 * When flipped, draw copies the current frame into a reusable region and mirrors that copy
 * horizontally, so the animation's own frames stay unmirrored.
 */
package app.ui.effects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class AnimatedDrawable extends BaseDrawable {
    public Animation<TextureRegion> animation;
    /**
     * Seconds played so far. Only advance and resetTime change it; draw reads it but never moves
     * it forward.
     */
    private float stateTime = 0;

    private boolean flipped;
    private TextureRegion flipRegion;

    public AnimatedDrawable(Animation<TextureRegion> animation) {
        this.animation = animation;

        // The minimum size is taken once from the frame at time 0, and setAnimation does not
        // recompute it.
        setMinWidth(animation.getKeyFrame(0).getRegionWidth());
        setMinHeight(animation.getKeyFrame(0).getRegionHeight());
    }

    public void advance(float deltaTime) {
        stateTime += deltaTime;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void resetTime() {
        stateTime = 0;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (flipped) {
            // setRegion restores the frame's unflipped coordinates before each flip, so mirroring
            // does not pile up across draws.
            flipRegion.setRegion(animation.getKeyFrame(stateTime));
            flipRegion.flip(true, false);
            batch.draw(flipRegion, x, y, width, height);
        } else {
            batch.draw(animation.getKeyFrame(stateTime), x, y, width, height);
        }
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        // The spare region is created on the first flip and kept after unflipping, so toggling
        // never allocates again.
        if (flipped && flipRegion == null)
            flipRegion = new TextureRegion();
    }
}
