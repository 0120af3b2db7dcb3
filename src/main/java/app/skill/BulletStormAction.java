/*
 * Runs a windup, charge and fire sequence as a state machine on the int field state, starting at
 * 3. State 3 waits 0.9 s, hides the bullet view and knocks back every defender. State 1 moves the
 * entity right at speed until endX. State 2 holds it at endX and fires a bullet storm every 1.2 s.
 * State 4 is reached only through finish(); it restores hit processing and visibility and
 * advances. The collision push behaviour is disabled at start, and the hitPool state is paused on
 * every frame.
 */
package app.skill;

import com.badlogic.gdx.graphics.Color;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SoundManager;
import app.battle.GameUtils;
import app.geom.Range;
import app.geom.BehaviorStack;
import app.slot.ActorState;
import app.slot.ActorView;
import app.collect.SortableList;
import game.effect.FreezeSkill;
import app.core.ServiceLocator;
import ecs.World;
import ecs.Entity;
import systems.Context2;
import app.core.Components;

public class BulletStormAction extends BaseTask {
    public static final int typeId36 = IdGenerator.nextId();
    /**
     * The x where the charge stops, 150 left of the wide right edge.
     */
    static final float endX = GameData.wideRightX - 150.0F;
    /**
     * 1 is charge, 2 is hold and fire, 3 is windup, 4 is finish. The local ActorState also named
     * state in onUpdate is a different variable.
     */
    private int state;
    public float speed;
    private float timer;
    private float fireTimer;

    public BulletStormAction() {
        this.typeId = typeId36;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity e, float dt) {
        this.timer = 0.0F;
        // Starting in state 3 rather than 1 means the charge begins only after the 0.9 s windup.
        this.state = 3;
        GameUtils.showReflexEffect(e, "call", false, false, 1.0F);
        /*
        * 禁用碰撞推射行为
        * */
        CollisionPushAction stackAction = (CollisionPushAction) GameUtils.getTargetBar(e, CollisionPushAction.typeId78);
        if (stackAction != null) {
            stackAction.setDisabled(true);
        }

    }

    /*
    * 冲锋发射子弹
    * */
    @Override
    public void onUpdate(World world, Context2 context, Entity e, float dt) {
        Range pos;
        int i;
        ActorView bullet;
        // This is set on every frame in every state; in state 4 the case body sets it back to
        // false within the same call.
        GameWorld.hitPool.get(e).paused = true;
        ActorState state;
        switch (this.state) {
            case 1:
                pos = Components.positions.get(e);
                pos.min += this.speed * dt;
                // y is pinned to 200 throughout the charge.
                pos.max = 200.0F;
                // Clamping to endX keeps a large dt from overshooting the stop point before
                // switching to firing.
                if (pos.min >= endX) {
                    pos.min = endX;
                    this.state = 2;
                    GameWorld.bulletPool.get(e).visible = true;
                    GameUtils.playEffect(e, "idle", 0, true);
                }
                break;
            case 2:
                this.timer += dt;
                this.fireTimer += dt;
                pos = Components.positions.get(e);
                pos.min = endX;
                pos.max = 200.0F;
                // Subtracting rather than zeroing keeps the leftover time, so 1.25 becomes 0.05.
                // fireTimer was zeroed on leaving state 3, so the first shot comes 1.2 s after
                // reaching endX.
                if (this.fireTimer > 1.2F) {
                    this.fireTimer -= 1.2F;
                    state = GameWorld.hitPool.get(e);
                    BehaviorStack behaviors = Components.behaviorStacks.get(e);
                    if (behaviors != null){
                        // FreezeSkill timings are refreshed before each shot, but only when the
                        // entity has a behaviour stack holding that behaviour.
                        FreezeSkill freezeSkill = (FreezeSkill)behaviors.findBehavior(FreezeSkill.SKILL_TYPE);
                        if (freezeSkill != null) {
                            freezeSkill.setTimings();
                        }
                    }
                    // The storm spawns 60 left of the entity at its y, with damage from
                    // rollFinalDamage truncated to long and the defender group as its targets.
                    EntityFactory.createBulletStorm(world, 0.3F, pos.min - 60.0F, pos.max, (long)state.rollFinalDamage(), -1000.0F, Color.WHITE, GameWorld.defenderGroup);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("launch_bullet_storm.mp3");
                    GameUtils.showReflexEffect(e, "cannon", false, false, 2.0F);
                }
                break;
            case 3:
                this.timer += dt;
                if (this.timer > 0.9F) {
                    bullet = GameWorld.bulletPool.get(e);
                    this.state = 1;
                    bullet.visible = false;
                    this.timer = 0.0F;
                    this.fireTimer = 0.0F;
                    SortableList<Entity> enemies = GameWorld.defenderGroup;
                    int size = enemies.size();

                    for(i = 0; i < size; ++i) {
                        // Every defender is pushed with -350 for 0.3, whatever its distance.
                        GameUtils.applyKnockback(world, enemies.get(i), -350.0F, 0.3F);
                    }
                }
                break;
            case 4:
                GameWorld.hitPool.get(e).paused = false;
                bullet = GameWorld.bulletPool.get(e);
                bullet.visible = true;
                this.advance(world, context, e, dt);
        }

    }

    /**
     * This is the only way into state 4; until it is called, state 2 keeps firing.
     */
    public void finish() {
        this.state = 4;
    }
}
