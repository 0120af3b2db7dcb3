package app.geom;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import ecs.Resettable;

/** Animation playback state for entities with animations. */
public class AnimationState implements Resettable {

  public Animation<TextureRegion> animation;
  public float stateTime;
  public boolean looping;
  public float speed = 1;

  public AnimationState() {}

  /** Get current animation frame. */
  public TextureRegion getCurrentFrame() {
    // Null when no animation is set; the frame depends on the Animation's own play mode, and the
    // looping field, when set, makes it repeat.
    if (animation == null) return null;
    return looping ? animation.getKeyFrame(stateTime, true) : animation.getKeyFrame(stateTime);
  }

  @Override
  public void reset() {
    this.stateTime = 0f;
    // Speed goes back to 1 and the state time to the start of the animation.
    this.speed = 1;
    this.looping = false;
    this.animation = null;
  }
}
