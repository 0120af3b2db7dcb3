/*
 * Render component for one Spine skeleton actor: it holds the skeleton, sprite names, size,
 * shader, flip and visibility flags, a render layer and an animation state. Animations are looked
 * up by name in the state's skeleton data and remembered in a per-view cache, and
 * playAnimationScaled starts one on a track. reset drops the skeleton and replaces the animation
 * state with a fresh one so the object can be reused.
 */
package app.slot;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Animation;

import ecs.Resettable;
import util.EntityAnimationState;

public class ActorView implements Resettable {
    public String atlasName;
    public String regionName;
    public Skeleton model;
    public float width;
    public float height;
    public ShaderProgram shader;
    public boolean visible;
    public boolean flipX;
    public boolean flipY;
    public boolean hidden;
    public boolean holdLastFrame;
    public RenderLayer layer = RenderLayer.DEFAULT;
    public float scale = 1.0f;
    public EntityAnimationState effects = new EntityAnimationState();
    /**
     * Only found animations are stored, so a missing name is searched again on every call.
     */
    private ObjectMap<String, Animation> cache = new ObjectMap<String, Animation>();

    public void clearCache() {
        this.cache.clear();
    }

    public AnimationState.TrackEntry getTrack(int track) {
        return this.effects.getCurrent(track);
    }

    /**
     * Unlike playAnimationScaled, this assumes the animation state already has data set.
     */
    public Animation findAnimation(String name) {
        Animation rs = this.cache.get(name);
        if (rs != null) return rs;
        rs = this.effects.getData().getSkeletonData().findAnimation(name);
        if (rs != null) cache.put(name, rs);
        return rs;
    }

    public boolean playAnimation(int track, String name, boolean loop) {
        return playAnimationScaled(track, name, loop, 1.0f);
    }

    /**
     * Returns false when the state has no data or the name is not found; otherwise it starts the
     * animation on the track at the given time scale.
     */
    public boolean playAnimationScaled(int track, String name, boolean loop, float scale) {
        Animation rs = this.cache.get(name);
        if (rs == null) {
            AnimationStateData sda = this.effects.getData();
            if (sda == null) return false;
            rs = sda.getSkeletonData().findAnimation(name);
            if (rs != null) cache.put(name, rs);
        }
        if (rs != null) {
            AnimationState.TrackEntry track1 = this.effects.setAnimation(track, rs, loop);
            track1.setTimeScale(scale);
            // a non-looping animation ends after one pass
            if (!loop) track1.setAnimationEnd(track1.getAnimation().getDuration());
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        this.scale = 1.0f;
        this.visible = false;
        this.holdLastFrame = false;
        this.model = null;
        this.shader = null;
        this.hidden = false;
        this.flipY = false;
        this.flipX = false;
        // Data and tracks are cleared before the state is replaced, and the cache goes too because
        // its entries came from the old skeleton data.
        this.effects.setData(null);
        this.effects.clearTracks();
        this.effects = new EntityAnimationState();
        this.cache.clear();
    }

    public static enum RenderLayer {
        BACKGROUND, DEFAULT, FIGHTLINE_TOP_DEFENDER, FIGHTLINE_TOP_MONSTER, FIGHTLINE_MIDDLE_DEFENDER,
        FIGHTLINE_MIDDLE_MONSTER, ACTORS_HERO, FIGHTLINE_BOTTOM_DEFENDER, FIGHTLINE_BOTTOM_MONSTER, BOSS, DECORATOR, PARTICLES;

        /**
         * The value is the declaration position, so reordering constants changes every later
         * value.
         */
        public int getValue() {
            return this.ordinal();
        }
    }
}
