/*
 * Runs a three-phase storm. onStart creates an invisible cloud at spawnX, spawnY. Phase 1 fades
 * the cloud in over 0.8 s. Phase 2 slides it along x at speed and drops a bolt every interval
 * seconds. Once the cloud passes ScreenSize.width plus 200 or falls below -100, phase 3 fades it
 * out over 0.5 s and then destroys the task's entity. Each bolt queues damage events for the
 * targets under it.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.ServiceLocator;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.game3.BattleHero;
import app.core.Components;
import app.core.ScreenSize;
import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import systems.Context2;
import systems.EventSystem;

public class LightningStormAction extends BaseTask {
    public static final int typeId75 = IdGenerator.nextId();
    public float speed;
    public float strength;
    public float interval;
    /**
     * The identity of this list changes behaviour: the alien group also awards gems per hit, and
     * the defender group also checks the road sprite and shifts bolts left.
     */
    public SortableList<Entity> targets;
    public float spawnX;
    public float spawnY;

    private Entity cloud;

    private float elapsed;
    private int phase;
    private float boltTimer;

    public LightningStormAction() {
        typeId = typeId75;
    }

    private void spawnBolt(World world) {
        // The rectangle is borrowed from the pool and freed before the method returns. It is a 400
        // by 400 box centered at the cloud's x and y 200, so a cloud at x 600 covers x 400 to 800
        // and y 0 to 400.
        Rectangle bounds = Pools.obtain(Rectangle.class);
        Range position = Components.positions.get(cloud);
        bounds.setSize(400f, 400f);
        bounds.setCenter(position.min, 200);

        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // Power is the hero's best damage scaled by strength and is the same for every target hit
        // by this bolt.
        long power = (long) (hero.getBestDamage() * strength);
        EventSystem eventBus = world.getSystem(EventSystem.class);

        boolean addGems=targets==GameWorld.alienGroup;
        int size = targets.size();
        for (int i = 0; i < size; i++) {
            Entity target = targets.get(i);

            Range p = Components.positions.get(target);
            // The target's Range min and max are tested as its x and y.
            if (bounds.contains(p.min, p.max)) {
                if (addGems) {
                    GameUtils.addGems(power);
                }

                MessageEvent event = MessageEvent.create(4);
                // Each hit queues its own event with the cloud as source, so several targets in
                // the box each take the full power.
                event.set(cloud, target, power, 2);
                eventBus.queueEvent(event);
            }
        }

        if (targets == GameWorld.defenderGroup) { //为防守方，添加城墙伤害
            Entity wall_target=GameGlobals.roadSprite;
            if(wall_target!=null&&wall_target.id!=-1){
                Range p = Components.positions.get(wall_target);
                if (bounds.contains(p.min, p.max)) {
                    MessageEvent event = MessageEvent.create(4);
                    event.set(cloud, GameGlobals.roadSprite, power, 2);
                    eventBus.queueEvent(event);
                }
            }
        }

        // Defender bolts land 70 to 0 units left of the cloud; other bolts land 10 left to 50
        // right.
        float spawn_x = position.min + (targets == GameWorld.defenderGroup ? MathHelper.randomInt(-70, 0) : MathHelper.randomInt(-10, 50));
        Entity sprite_bolt = EntityFactory.createTweenSprite(world, spawn_x, spawnY - 40, "lightning2", 221, 400, 66, 0.1f, 0.2f, Interpolation.pow2Out);
        SpriteState sprite_bolt_sprite = Components.sprites.get(sprite_bolt);
        sprite_bolt_sprite.layer = SpriteState.RenderLayer.ACTORS_3;
        GameWorld.groups.add(sprite_bolt, "gp_spell");

        Pools.free(bounds);

        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_electric.mp3");
    }

    private void clearCloud() {
        if (cloud != null) {
            cloud.destroy();
            cloud = null;
        }
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        elapsed = 0;
        boltTimer = 0;
        phase = 1;

        // The cloud starts with tint alpha 0 so phase 1 can fade it in from invisible.
        cloud = EntityFactory.createBasicEntity(world, spawnX, spawnY, "fx_lightning_cloud", 405, 165, 34);
        SpriteState cloud_sprite = Components.sprites.get(cloud);
        cloud_sprite.tintA = 0;
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        elapsed += delta;
        SpriteState cloud_sprite;
        switch (phase) {
            case 1: //淡入
                float alpha = elapsed / 0.8f;
                if (alpha < 1) {
                    cloud_sprite = Components.sprites.get(cloud);
                    cloud_sprite.tintA = Interpolation.pow2Out.apply(alpha);
                } else {
                    elapsed = 0;
                    phase = 2;
                }
                break;
            case 2:
                boltTimer += delta;
                // Movement and the exit check run only while the cloud's id is not -1; the bolt
                // timer keeps counting regardless.
                if (cloud.id != -1) {
                    Range position = Components.positions.get(cloud);
                    float distance = position.min + speed * delta;
                    // At speed 300 and a 1/60 s frame, the cloud moves 5 units per update; a
                    // negative speed moves it toward the -100 edge.
                    position.min = distance;

                    if (distance > (ScreenSize.width + 200) || distance < -100) {
                        elapsed = 0;
                        phase = 3;
                    }
                }

                if (boltTimer > interval) {
                    // The timer resets to 0 instead of subtracting interval, so time beyond the
                    // interval is dropped.
                    boltTimer = 0;
                    spawnBolt(world);
                }
                break;
            case 3://淡出
                float alpha1 = elapsed / 0.5f;
                if (alpha1 < 1) {
                    cloud_sprite = Components.sprites.get(cloud);
                    cloud_sprite.tintA = Math.max(0, 1 - Interpolation.pow2Out.apply(alpha1));
                } else {
                    // Only the task's entity is destroyed here; the cloud itself is destroyed by
                    // clearCloud when reset runs.
                    entity.destroy();
                }
                break;
        }
    }

    @Override
    public void reset() {
        super.reset();
        clearCloud();
    }
}
