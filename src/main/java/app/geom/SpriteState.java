package app.geom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import ecs.Resettable;

/** Visual and playback state of a sprite entry. */
public class SpriteState implements Resettable {
  // ===== VISUAL PROPERTIES =====
  public float scaleX = 1.0f;
  public float scaleY = 1.0f;
  public float rotation;
  public float originX;
  public float originY;
  // ===== RENDERING STATE =====
  /** Flip horizontally. */
  public boolean flipX;
  /** Flip vertically. */
  public boolean flipY;

  public TextureRegion region = new TextureRegion();

  public boolean loop;
  public Animation.PlayMode playMode;
  public boolean paused;

  public int frameIndex;
  public int frameCount;
  public float frameDuration = 0.05f;
  public boolean hidden;
  /** Optional shader; null when none is set. */
  public ShaderProgram shader;
  /** RGBA tint components. */
  public float tintR = 1;

  public float tintG = 1;
  public float tintB = 1;
  public float tintA = 1;
  public int srcBlend = GL20.GL_ONE;
  public int dstBlend = GL20.GL_ONE;
  /**
   * Reset restores 34, the same as the initial value.
   */
  public int zOrder = 34;

  /**
   * -1 is the initial value and the value restored by reset.
   */
  public int layerIndex = -1;
  public int groupIndex = -1;

  // ===== ANIMATION STATE =====
  public String name;

  // ===== RENDER LAYER =====
  /** Render layer; starts as DEFAULT and is set to ACTORS_1 on reset. */
  public RenderLayer layer = RenderLayer.DEFAULT;

  /** Copies the RGBA components of a color into the tint. */
  public void setTint(Color tint) {
    this.tintR = tint.r;
    this.tintG = tint.g;
    this.tintB = tint.b;
    this.tintA = tint.a;
  }

  /**
   * Name, region, paused frame data, frameDuration and playMode all keep their values except those
   * set below; frameIndex, frameCount and frameDuration are not reset.
   */
  @Override
  public void reset() {
    this.srcBlend = GL20.GL_ONE;
    this.dstBlend = GL20.GL_ONE;
    this.tintG = 1.0F;
    this.tintR = 1.0F;
    this.tintA = 1.0F;
    this.tintB = 1.0F;
    this.layerIndex = -1;
    this.groupIndex = -1;
    this.scaleY = 1.0F;
    this.scaleX = 1.0F;
    this.originX = 0.0F;
    this.originY = 0.0F;
    this.rotation = 0.0F;
    this.hidden = false;
    this.loop = false;
    this.flipY = false;
    this.flipX = false;
    // Null after reset; callers must set a play mode before using it.
    this.playMode = null;
    this.paused = false;
    this.shader = null;
    this.layer = RenderLayer.ACTORS_1;
    this.zOrder = 34;
  }

  @Override
  public String toString() {
    return super.toString() + " name=" + name;
  }

  /** Render layers. */
  public enum RenderLayer {
    DEFAULT,
    BACKGROUND,
    ACTORS_1,
    ACTORS_2,
    ACTORS_3,
    DECORATOR,
    PARTICLES
  }
}
