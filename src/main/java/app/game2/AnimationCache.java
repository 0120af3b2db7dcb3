/*
 * Resolves the texture an entity's sprite shows from the animation table in the save profile. It
 * either gives the entity an Animation component or copies one atlas region into its sprite. Built
 * animations are kept in a string-keyed map that applyRegion, getAnimation and buildAnimation
 * share, so later lookups reuse them without reloading atlases. Frames come from several numbered
 * atlas regions, from one region cut into a grid, or from a single region alone.
 */
package app.game2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import app.data2.AnimationTable.AnimationEntry;
import app.geom.AnimationState;
import app.geom.SpriteState;
import ecs.Entity;
import ecs.World;
import app.core.Components;
import app.core.ServiceLocator;

public class AnimationCache {
    /**
     * Cache of built animations; buildAnimation fills it, keyed by the entry's spriteName.
     */
    ObjectMap<String, Animation<TextureRegion>> animations = new ObjectMap<String, Animation<TextureRegion>>();
    /**
     * Looked up once when the cache is constructed, so the service locator must already hold a
     * SaveProfile by then.
     */
    SaveProfile skillConfig = ServiceLocator.get().getInstance(SaveProfile.class);

    public void applyRegion(World world, Entity entity) {
        SpriteState s = Components.sprites.get(entity);
        // The sprite's name selects the table entry; an entry with an animationName gets an
        // animation, and one without gets a static region from its atlas.
        AnimationEntry asset = skillConfig.spriteRes.getAnimation(s.name);
        if (asset != null) {
            if (asset.animationName != null) {
                AnimationState anim = Components.animation.get(entity);
                // An entity without an AnimationState gets a new one from the world; it is then
                // marked as changed after the add.
                if (anim == null) {
                    anim = world.createComponent(AnimationState.class);
                    entity.add(anim).changedInWorld();
                }
                anim.animation = buildAnimation(asset);
            }
            else {
                TextureAtlas atlas = ServiceLocator.get().getInstance(GameAssets.class).loadAtlas(asset.resource);
                TextureAtlas.AtlasRegion region = atlas.findRegion(s.name);
                if (region != null) {
                    // Copies the atlas region's texture and bounds into the sprite's existing
                    // region object rather than replacing it.
                    s.region.setRegion(region);
                }
                else {
                    System.err.println("s.name=" + s.name + " could not found.");
                }
            }
        }
        else {
            System.err.println("res notfound name=" + s.name);
        }
    }

    public Animation<TextureRegion> getAnimation(String name) {
        Animation<TextureRegion> anim = animations.get(name);
        if (anim == null) {
            // On a cache miss the table entry is looked up by name and built, which also stores
            // the result in the cache.
            return buildAnimation(skillConfig.spriteRes.getAnimation(name));
        }
        else {
            return anim;
        }
    }

    public Animation<TextureRegion> buildAnimation(AnimationEntry asset) {
        // The lookup key is animationName when it is set, otherwise spriteName.
        Animation<TextureRegion> anim = animations.get(asset.animationName != null ? asset.animationName : asset.spriteName);
        if (anim == null) {
            // findRegions returns every atlas region with that name, ordered by index, so numbered
            // frames become one animation.
            Array<TextureAtlas.AtlasRegion> regions = ServiceLocator.get().getInstance(GameAssets.class).loadAtlas(asset.resource).findRegions(asset.spriteName);
            if (regions != null) {
                // Several matching regions are used directly as frames, with the entry's play mode
                // passed to the constructor.
                if (regions.size > 1) {
                    anim = new Animation<TextureRegion>(asset.frameDuration, regions, asset.playMode);
                }
                else {
                    TextureRegion region = new TextureRegion(regions.first());
                    if (asset.rows * asset.cols > 1) {
                        // a single region holding a grid of frames, read row by row
                        TextureRegion[][] rgs = region.split(region.getRegionWidth() / asset.cols, region.getRegionHeight() / asset.rows);
                        // Holds rows*cols cells; with 2 rows and 4 cols, rgs[1][0] lands at index
                        // 4.
                        TextureRegion[] frames = new TextureRegion[asset.cols * asset.rows];
                        int idx = 0;
                        for (int i = 0; i < asset.rows; i++) {
                            for (int k = 0; k < asset.cols; k++) {
                                frames[idx++] = rgs[i][k];
                            }
                        }
                        anim = new Animation<TextureRegion>(asset.frameDuration, frames);
                        anim.setPlayMode(asset.playMode);
                    }
                    else {
                        // A single non-grid region becomes a one-frame animation, so callers
                        // handle it the same way as the other cases.
                        TextureRegion[] frames = new TextureRegion[1];
                        frames[0] = region;
                        anim = new Animation<TextureRegion>(asset.frameDuration, frames);
                        anim.setPlayMode(asset.playMode);
                    }
                }
                animations.put(asset.spriteName, anim);
            }
        }
        return anim;
    }
}
