/*
 * Keeps a spell area on a lane for duration seconds, attacking at a fixed interval. Each time
 * intervalTimer passes interval and attackAnim is set, it finds the nearest ready target in the
 * lane list for skillId. If the edge-to-edge gap is under 40, it plays the attack and damages
 * either that target alone or, when chained, every lane target within radius, also spawning a
 * moving "park_area" sprite. During the last 2 s the model's alpha flickers. After duration the
 * entity is destroyed and the layer flag for skillId is cleared. reset posts a message with the
 * entity's last position to the game controller.
 */
package app.skill;

import com.badlogic.gdx.math.MathUtils;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameController;
import app.game2.GameGlobals;
import app.geom.Range;
import app.slot.ActorView;
import app.slot.MoveTween;
import app.slot.NoopComponent;
import app.core.ServiceLocator;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import systems.EventSystem;
import app.core.Components;

public class ParkSpellAction extends BaseTask {
    public static final int typeId42 = IdGenerator.nextId();
    public long damage;
    public float interval;
    public int radius;
    public float duration;
    public String attackAnim;
    public float stunTime;
    public int skillId;
    public boolean chained;     // 是否对范围内所有目标造成伤害
    private float elapsed;
    private float intervalTimer;
    /**
     * The entity the action started on, read back in reset.
     */
    private Entity target;

    public ParkSpellAction() {
        this.typeId = typeId42;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.target = e;
        this.elapsed = 0.0F;
        this.intervalTimer = 0.0F;
        // The area starts at half alpha; the fade at the end scales from this 0.5.
        GameWorld.bulletPool.get(e).model.getColor().a = 0.5F;
    }

    /*
    * 持续区域攻击：每隔 interval 秒，若最近目标距离小于 40，对其造成 damage 伤害，
    * 或生成范围特效并对 radius 范围内所有目标造成伤害（chained），
    * 最后 2 秒闪烁渐隐，duration 后销毁自身
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        Range myPos = Components.positions.get(e);
        this.elapsed += dt;
        this.intervalTimer += dt;

        float alpha;
        if (this.intervalTimer > this.interval) {
            // Zeroing instead of subtracting drops leftover time: with interval 1.0 and 0.3 s
            // frames, attacks land at 1.2 s, then 2.4 s.
            this.intervalTimer = 0.0F;
            if (this.attackAnim != null) {
                // 寻找该线路上最近的目标
                SortableList<Entity> targetList = GameUtils.getTargetLineList(this.skillId);
                Entity nearbyTarget = GameUtils.findNearestReadyTarget(targetList, myPos.min, myPos.max);
                // An id of -1 is treated as no live entity.
                if(nearbyTarget != null && nearbyTarget.id != -1) {
                    Range targetPos = Components.positions.get(nearbyTarget);
                    ActorView myView = GameWorld.bulletPool.get(e);
                    ActorView targetView = GameWorld.bulletPool.get(nearbyTarget);
                    // Here alpha holds the gap between the two edges: x 100 and 180 with widths 40
                    // and 60 give 80 - 20 - 30 = 30, under 40, so the attack fires.
                    alpha = Math.abs(myPos.min - targetPos.min) - myView.width / 2.0F - targetView.width / 2.0F;
                    if (alpha < 40.0F) {
                        GameUtils.showReflexEffect(e, this.attackAnim, false, false, 3.0F);
                        if (this.chained) {
                            // 生成范围特效
                            float offX = myPos.min + 70.0F;
                            float offY = myPos.max - 50.0F;
                            Entity areaEffect = EntityFactory.createTweenSprite(world, offX, offY,
                                    "park_area", 150, 63,34, 0.2F, 0.2F,
                                    null);
                            areaEffect.add(world.createComponent(NoopComponent.class));
                            MoveTween moveTween = world.createComponent(MoveTween.class);
                            // The spawned area sprite gets a move tween with weight 6 and x
                            // velocity 3, and is added to the "gp_spell" group.
                            moveTween.weight = 6;
                            moveTween.velocityX = 3.0F;
                            areaEffect.add(moveTween);
                            GameWorld.groups.add(areaEffect, "gp_spell");

                            // 对范围内所有目标造成伤害
                            int targetSize = targetList.size();
                            for( int i = 0; i < targetSize; ++i) {
                                Entity nearbyMonster = targetList.get(i);
                                Range nearbyMonsterPos = Components.positions.get(nearbyMonster);
                                ActorView actorView = GameWorld.bulletPool.get(nearbyMonster);
                                // The same edge-gap measure is compared against radius; the
                                // nearest target itself is included when within range.
                                float v = Math.abs(myPos.min - nearbyMonsterPos.min) - myView.width / 2.0F - actorView.width / 2.0F;
                                if (v < this.radius) {
                                    // In the chained branch, gems are added for each target in
                                    // range, while the single-target branch below adds none.
                                    GameUtils.addGems(this.damage);
                                    MessageEvent event = MessageEvent.create(4);
                                    event.set(e,  nearbyMonster, this.damage,2);
                                    EventSystem eventSystem = world.getSystem(EventSystem.class);
                                    eventSystem.queueEvent(event);
                                }
                            }

                        } else {
                            // 只对最近的目标造成伤害
                            MessageEvent event = MessageEvent.create(4);
                            event.set(e,  nearbyTarget, this.damage,2);
                            EventSystem eventSystem = world.getSystem(EventSystem.class);
                            eventSystem.queueEvent(event);
                        }
                    }
                }
            }
        }

        if(this.elapsed + 2.0F > this.duration) {   // 最后 2 秒闪烁渐隐
            // |sin(2π·remaining)| peaks twice a second; the area alpha becomes half of 1 minus
            // that, so 0.25 s left gives 0 and 0.5 s left gives 0.5.
            alpha = Math.abs(MathUtils.sin(6.2831855F *  (this.duration-this.elapsed) ));
            float target_area_alpha = Math.max(0.0F, 1.0F - alpha);
            GameWorld.bulletPool.get(e).model.getColor().a = target_area_alpha * 0.5F;
        }

        if(this.elapsed > this.duration){
            e.destroy();
            // skillId is used directly as the index into layerVisible.
            GameGlobals.layerVisible[skillId] = false;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Runs only when a start entity was recorded and is still valid; message type 60 carries x
        // truncated into time and y into extra1.
        if (this.target != null && this.target.id != -1) {
            Range pos = Components.positions.get(this.target);
            if (pos != null) {
                GameController controller = ServiceLocator.get().getInstance(GameController.class);
                MessageEvent event = MessageEvent.create(60);
                event.time = (long)pos.min;
                event.extra1 = (int)pos.max;
                controller.addListener(event);
            }
        }
    }
}
