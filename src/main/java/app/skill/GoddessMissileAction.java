/*
 * Drives a timed attack phase for a caster entity. It stops the entity and loops its skill
 * animation. On every interval it either launches a homing missile at the single target or sets
 * off a blast at the last target that hits each target in range. The size of the externally
 * supplied targets list, read on every volley, picks the mode. Once duration passes, the move
 * animation is restored and the next task takes over.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.StateStack;
import app.core.ServiceLocator;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Vector2;
import systems.Context2;
import systems.EventSystem;

/**
 * goddess 发射导弹或范围轰炸
 */
public class GoddessMissileAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float interval, duration, range, shotInterval = 0.5f;
    public long damage;
    public SortableList<Entity> targets;
    /**
     * fireTimer keeps the time left over past each interval, so volleys stay on a steady rhythm.
     * elapsed ends the phase.
     */
    private float elapsed, fireTimer;
    public GoddessMissileAction() {
        this.typeId = TYPE_ID;
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        this.elapsed = 0f;
        this.fireTimer = 0f;
        Components.velocity.get(entity).clearVector();
        ActorView actorC = GameWorld.bulletPool.get(entity);
        actorC.visible = true;
        actorC.playAnimation(0, "skill", true);
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        this.elapsed += dt;
        this.fireTimer += dt;
        if(this.fireTimer >= this.interval) {
            // Subtracting instead of zeroing carries the remainder forward. At most one volley
            // fires per frame, even if dt spans several intervals.
            this.fireTimer -= this.interval;
            // The interval is used up even while loading, so skipped volleys are not made up
            // later.
            if(!GameGlobals.isLoading) { // 加载中不发射
                SeekAction barC = (SeekAction) GameUtils.getTargetBar(entity, SeekAction.typeId60);
                if(barC != null) barC.accumulateTime(this.interval);
                if(this.targets.size() == 1) { // 只攻击一个
                    Entity target = this.targets.get(0);
                    // An id of -1 marks a target that is gone, and no missile is launched that
                    // volley.
                    if(target.id != -1) {
                        Range positionC = Components.positions.get(entity);
                        Entity missile = EntityFactory.createBasicEntity(world, positionC.min, positionC.max, "goddess_atk_blue", 109, 131, 34);
                        Camera2D followC = world.createComponent(Camera2D.class);
                        followC.target = target;
                        missile.add(followC);
                        StateStack stackC = world.createComponent(StateStack.class);
                        // The missile gets a random speed factor and random offsets in -200..200,
                        // and it carries double damage.
                        stackC.pushState(PooledObjects.obtainMissileMove(MathHelper.randomFloat(0.8f, 1.4f), MathHelper.randomInt(-200, 200), MathHelper.randomInt(-200, 200), 0f, 6, damage * 2L, null));
                        missile.add(stackC);
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("launch_missile_stanley2.mp3");
                    }
                } else {
                    // This branch runs for zero or several targets. When no centre entity comes
                    // back, the volley does nothing.
                    Entity center = GameUtils.getLastTarget(this.targets);
                    if(center != null) {
                        Range positionC = Components.positions.get(center);
                        float x = positionC.min, y = positionC.max;
                        Entity eff = EntityFactory.createEffectByName(world, x, y, "fx_greenlight", 2f);
                        GameWorld.groups.add(eff, "gp_spell"); // 爆炸
                        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_goddess_chant_bomb.mp3");
                        // The code compares squared distances to avoid a square root. A range of
                        // 150 gives 22500, so a target 100 away on both axes (20000) is hit.
                        float radiusSq = this.range * this.range;
                        EventSystem eventSystemS = world.getSystem(EventSystem.class);
                        int count = this.targets.size();
                        for(int i = 0; i < count; i++) { // 检测范围内的目标
                            Entity slot = this.targets.get(i);
                            Range slotPositionC = Components.positions.get(slot);
                            if(Vector2.dst2(x, y, slotPositionC.min, slotPositionC.max) < radiusSq) {
                                GameUtils.addGems(this.damage);
                                MessageEvent event = MessageEvent.create(4);
                                event.set(entity, slot, this.damage, 2);
                                eventSystemS.queueEvent(event);
                            }
                        }
                    }
                }
            }
        }
        // The test is strict, so the phase ends on the first frame past duration, after any volley
        // fired that frame.
        if(this.elapsed > this.duration) {
            ActorView actorC = GameWorld.bulletPool.get(entity);
            actorC.playAnimation(0, "move", true);
            this.advance(world, context, entity, dt);
        }
    }
}
