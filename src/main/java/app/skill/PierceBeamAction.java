/*
 * Moves a beam entity horizontally at speed and hits each entity in targets once, when the beam's
 * x passes it in its direction of travel. The beam is destroyed after maxRange seconds. A positive
 * stunDelay first keeps the beam hidden through tintA and still until the delay runs out. Each hit
 * queues a damage event, spawns a "hit2" effect and knocks the target back in the travel
 * direction. roadSprite is checked separately and also triggers a pain animation.
 */
package app.skill;

import com.badlogic.gdx.utils.Array;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.Range;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;
import app.core.ScreenSize;

public class PierceBeamAction extends BaseTask {
    public static final int typeId40 = IdGenerator.nextId();
    public float speed;
    public long damage;
    public float stunDelay;
    public SortableList<Entity> targets;
    /**
     * A lifetime in seconds, not a distance: the time to cover 1.2 screen widths. Width 1280 at
     * speed 800 gives 1.92 s.
     */
    private float maxRange;
    /**
     * Counts seconds of movement, compared against maxRange.
     */
    private float traveled;
    private Array<Entity> hitList = new Array();

    public PierceBeamAction() {
        this.typeId = typeId40;
    }

    private void clearHits() {
        this.hitList.clear();
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.traveled = 0.0F;
        // abs lets a negative, leftward speed still give a positive lifetime.
        this.maxRange = Math.abs(ScreenSize.width * 1.2F / this.speed);
        this.clearHits();
        if (this.stunDelay > 0.0F) {
            Components.sprites.get(e).tintA = 0.0F;
        }
    }

    /*
    * 每帧按 speed 推进，穿透途经的目标并造成伤害、播放特效，
    * 单独检测 roadSprite，超出最大行程后销毁实体
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        // While stunDelay runs, the beam neither moves, hits nor counts toward its lifetime.
        if (this.stunDelay > 0.0F) {
            this.stunDelay -= dt;
            if (this.stunDelay <= 0.0F) {
                Components.sprites.get(e).tintA = 1.0F;
            }
        } else {
            this.traveled += dt;
            SortableList<Entity> targetList = this.targets;
            Range pos = Components.positions.get(e);
            pos.min += this.speed * dt;
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            int size = targetList.size();

            for(int i = 0; i < size; ++i) {
                Entity target = targetList.get(i);
                Range targetPos = Components.positions.get(target);
                // A leftward beam hits a target once the target's x is greater than the beam's; a
                // rightward beam hits once it is less.
                if ((this.speed < 0.0F && targetPos.min > pos.min || this.speed > 0.0F && targetPos.min < pos.min) && !this.hitList.contains(target, true)) {
                    // Gems are added only when the target list is the alien group.
                    if (targetList == GameWorld.alienGroup) {
                        GameUtils.addGems(this.damage);
                    }

                    MessageEvent msg = MessageEvent.create(4);
                    msg.set(e, target, this.damage, 1);
                    eventSystem.queueEvent(msg);
                    this.hitList.add(target);
                    EntityFactory.createEffect(world, targetPos.min, targetPos.max, "hit2");
                    // bulletSprite is excluded from knockback; others are pushed by 100 to 150,
                    // signed by the beam's direction.
                    if (target != GameGlobals.bulletSprite) {
                        GameUtils.applyKnockback(world, target, MathHelper.randomInt(100, 150) * Math.signum(this.speed), 0.3F);
                    }
                }
            }

            // 单独检测 roadSprite
            Entity road = GameGlobals.roadSprite;
            if (road != null && road.id != -1) {
                Range roadPos = Components.positions.get(road);
                // The road counts as hit once its x is greater than the beam's, and at most once
                // through hitList.
                if (roadPos.min > pos.min && !this.hitList.contains(GameGlobals.roadSprite, true)) {
                    MessageEvent roadMsg = MessageEvent.create(4);
                    roadMsg.set(e, GameGlobals.roadSprite, this.damage,1);
                    eventSystem.queueEvent(roadMsg);
                    GameUtils.triggerPainAnimation();
                    this.hitList.add(GameGlobals.roadSprite);
                    EntityFactory.createEffect(world, roadPos.min, roadPos.max, "hit2");
                }
            }

            if (this.traveled > this.maxRange) {
                e.destroy();
            }

        }
    }

    @Override
    public void reset() {
        super.reset();
        // A reused instance must start with no remembered hits.
        this.clearHits();
    }
}
