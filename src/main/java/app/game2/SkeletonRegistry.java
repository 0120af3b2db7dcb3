/*
 * Builds and caches Spine skeletons for actor entities, keyed by the atlas name that
 * SaveProfile.skeletonRes maps to an atlas file and a skeleton JSON file. For each name it keeps
 * one SkeletonJson loader over the loaded TextureAtlas. At the default scale it also keeps one
 * shared SkeletonData and one AnimationStateData with a 0.2 s default mix, while other scales read
 * fresh data through the same loader each time. attachSkeleton and changeSkin put a new Skeleton
 * and its animation data on the entity's ActorView and start its regionName animation looping.
 * unloadSkeleton drops the caches for a name, so the next use reloads it.
 */
package app.game2;

import app.battle.GameUtils;
import app.data.AtlasTable;
import app.slot.ActorView;
import app.slot.ActorState;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonJson;
import util.SkeletonRenderer;

public class SkeletonRegistry {
    /**
     * One loader per atlas name. Default-scale and scaled reads share it, so its scale is set
     * again before every read.
     */
    ObjectMap<String, SkeletonJson> loaders = new ObjectMap<>();
    /**
     * Default-scale animation data per name; scaled actors get their own data, which is never
     * stored here.
     */
    ObjectMap<String, AnimationStateData> animationStates = new ObjectMap<>();
    ObjectMap<String, SkeletonData> skeletonDatas = new ObjectMap<>();
    /**
     * Null until GameController has an engine; initRenderer creates it later, and attachSkeleton
     * hands it to actors whose flipX is set.
     */
    SkeletonRenderer renderer;

    public SkeletonRegistry() {
        GameController gc = ServiceLocator.get().getInstance(GameController.class);
        if (gc.engine != null) {
            this.renderer = new SkeletonRenderer(gc.engine);
        }
    }

    /**
     * Names missing from skeletonRes are ignored. Cached loader, skeleton data and animation-state
     * data are dropped before the atlas is unloaded, so a later attach reloads them.
     */
    public void unloadSkeleton(String name) {
        SaveProfile si = ServiceLocator.get().getInstance(SaveProfile.class);
        AtlasTable.AtlasEntry s = si.skeletonRes.get(name);
        if (s == null) {
            return;
        }
        this.skeletonDatas.remove(name);
        this.animationStates.remove(name);
        this.loaders.remove(name);
        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
        ga.unloadIfLoaded(s.skeletonAtlas);
    }

    public void attachSkeleton(World engine, Entity entity) {
        ActorView actorView = GameWorld.bulletPool.get(entity);
        actorView.effects.setOwner(entity);
        if (actorView.model == null) {
            SaveProfile si = ServiceLocator.get().getInstance(SaveProfile.class);
            AtlasTable.AtlasEntry es = si.skeletonRes.get(actorView.atlasName);
            if (es == null) {
                System.err.println("can not find skeleton:" + actorView.atlasName);
                return;
            }
            // shared skeleton data is cached only at the default scale
            if (Math.abs(actorView.scale - 1.0f) < 0.05f) {
                SkeletonData ss = this.skeletonDatas.get(actorView.atlasName);
                if (ss == null) {
                    SkeletonJson ss2 = this.loaders.get(actorView.atlasName);
                    if (ss2 == null) {
                        GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
                        TextureAtlas atlas = ga.loadAtlas(es.skeletonAtlas);
                        ss2 = new SkeletonJson(atlas);
                        this.loaders.put(actorView.atlasName, ss2);
                    }
                    // The loader may last have read at another actor's scale, so it is reset to 1
                    // before the shared data is read.
                    ss2.setScale(1.0f);
                    ss = ss2.readSkeletonData(Gdx.files.internal(es.skeletonFile));
                    this.skeletonDatas.put(actorView.atlasName, ss);
                }
                AnimationStateData s = this.animationStates.get(actorView.atlasName);
                if (s == null) {
                    s = new AnimationStateData(ss);
                    s.setDefaultMix(0.2f);
                    this.animationStates.put(actorView.atlasName, s);
                }
                actorView.model = new Skeleton(ss);
                actorView.model.setFlipX(actorView.visible);
                actorView.effects.setData(s);
            } else {
                SkeletonJson ss3 = this.loaders.get(actorView.atlasName);
                if (ss3 == null) {
                    GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
                    TextureAtlas atlas2 = ga.loadAtlas(es.skeletonAtlas);
                    ss3 = new SkeletonJson(atlas2);
                    this.loaders.put(actorView.atlasName, ss3);
                }
                // Data read here is tied to this actor's scale and is not cached, so every scaled
                // actor reads the JSON file again; only the loader and its atlas are reused.
                ss3.setScale(actorView.scale);
                SkeletonData ss4 = ss3.readSkeletonData(Gdx.files.internal(es.skeletonFile));
                AnimationStateData s2 = new AnimationStateData(ss4);
                s2.setDefaultMix(0.2f);
                actorView.model = new Skeleton(ss4);
                actorView.model.setFlipX(actorView.visible);
                actorView.effects.setData(s2);
            }
        }
        // The renderer reaches the effects only when flipX is set; before initRenderer has run, it
        // is passed along as null.
        if (actorView.flipX) {
            actorView.effects.setRenderer(this.renderer);
            actorView.effects.apply(this.renderer);
        }
        // Runs for new and already-built models alike, restarting regionName on track 0 in a loop.
        actorView.playAnimation(0, actorView.regionName, true);
    }

    /**
     * Expects name to have a skeletonRes entry. The data read here lives only inside the cached
     * AnimationStateData and skeletonDatas is not filled, so a later default-scale attachSkeleton
     * reads the JSON once more.
     */
    public AnimationStateData getAnimationState(String name) {
        AnimationStateData s = this.animationStates.get(name);
        if (s == null) {
            SaveProfile si = ServiceLocator.get().getInstance(SaveProfile.class);
            AtlasTable.AtlasEntry es = si.skeletonRes.get(name);
            SkeletonJson ss = this.loaders.get(name);
            if (ss == null) {
                GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
                TextureAtlas atlas = ga.loadAtlas(es.skeletonAtlas);
                ss = new SkeletonJson(atlas);
                this.loaders.put(name, ss);
            }
            ss.setScale(1.0f);
            SkeletonData ss2 = ss.readSkeletonData(Gdx.files.internal(es.skeletonFile));
            s = new AnimationStateData(ss2);
            s.setDefaultMix(0.2f);
            this.animationStates.put(name, s);
            return s;
        }
        return s;
    }

    /**
     * Always reads fresh data at the given scale and returns it uncached; only the loader is
     * shared, and its scale stays at this value until the next read.
     */
    public AnimationStateData createAnimationState(String name, float scale) {
        SaveProfile si = ServiceLocator.get().getInstance(SaveProfile.class);
        AtlasTable.AtlasEntry es = si.skeletonRes.get(name);
        SkeletonJson ss = this.loaders.get(name);
        if (ss == null) {
            GameAssets ga = ServiceLocator.get().getInstance(GameAssets.class);
            TextureAtlas atlas = ga.loadAtlas(es.skeletonAtlas);
            ss = new SkeletonJson(atlas);
            this.loaders.put(name, ss);
        }
        ss.setScale(scale);
        SkeletonData ss2 = ss.readSkeletonData(Gdx.files.internal(es.skeletonFile));
        AnimationStateData s = new AnimationStateData(ss2);
        s.setDefaultMix(0.2f);
        return s;
    }

    public void initRenderer() {
        GameController gc = ServiceLocator.get().getInstance(GameController.class);
        if (this.renderer == null) {
            this.renderer = new SkeletonRenderer(gc.engine);
        }
    }

    /**
     * Swaps an entity's skeleton to another atlas name, choosing cached or scaled data by the same
     * 0.05 rule as attachSkeleton. Passing the current name does nothing, so the running animation
     * is not restarted.
     */
    public void changeSkin(World engine, Entity entity, String skinName) {
        ActorView state = GameWorld.bulletPool.get(entity);
        if (state.atlasName.equals(skinName)) {
            return;
        }
        state.atlasName = skinName;
        SaveProfile si = ServiceLocator.get().getInstance(SaveProfile.class);
        AtlasTable.AtlasEntry es = si.skeletonRes.get(skinName);
        if (es == null) {
            System.err.println("can not find skeleton:" + state.atlasName);
            return;
        }
        AnimationStateData s = Math.abs(state.scale - 1.0f) < 0.05f
                ? getAnimationState(skinName)
                : createAnimationState(skinName, state.scale);
        state.model = new Skeleton(s.getSkeletonData());
        state.model.setFlipX(state.visible);
        state.clearCache();
        state.effects.setData(s);
        state.playAnimation(0, state.regionName, true);
        // The toggle is set only for entities whose hit data is present; it is on for hero level
        // 121 and above and off at 120 or below.
        ActorState hit = GameWorld.hitPool.get(entity);
        if (hit != null && hit.hasHitData()) {
            GameUtils.setExclusiveToggle(state.model, hit.heroData.level > 120);
        }
    }
}
