/*
 * Plays a falling sword strike in three phases, held in phase and timed by phaseTimer. The sword
 * appears at x, y and waits 0.3 s, then rises at 1000 per second until it is 400 above the screen
 * top. It then waits 0.5 s and falls at 1500 per second onto a chosen point. On impact it spawns a
 * crack sprite, damages every target inside a 600 by 440 box around the impact, plays a sound,
 * posts an event and destroys the owning entity. This task owns the sword entity, and releaseSword
 * frees it on start and on reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.bounds.MathHelper;
import app.collect.SortableList;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Gravity;
import app.geom.Range;
import app.geom.SpriteState;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.slot.MoveTween;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Rectangle;
import systems.Context2;
import systems.EventSystem;

/**
 * 天降尖刀
 */
public class SwordStrikeAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float x, y;
    /**
     * strikeY holds the chosen x, and groundY holds the height at which the fall ends.
     */
    private float strikeY, groundY;
    public SortableList<Entity> targets;
    public long damage;
    private int phase;
    private float phaseTimer;
    private Entity sword;
    /**
     * Only the size is fixed here. The box is re-centred on each impact.
     */
    private Rectangle hitArea = new Rectangle(0f, 0f, 600f, 440f);
    public SwordStrikeAction() {
        this.typeId = TYPE_ID;
    }
    private void releaseSword() {
        if(this.sword != null) {
            this.sword.destroy();
            this.sword = null;
        }
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        this.phaseTimer = 0f;
        this.phase = 1; // 显示
        // Drops any sword left from an earlier run before creating a new one.
        this.releaseSword();
        this.sword = EntityFactory.createBasicEntity(world, this.x, this.y, "fx_sword", 190, 368, 34);
        ServiceLocator.get().getInstance(SoundManager.class).playSound("aura2.mp3");
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        this.phaseTimer += dt;
        switch(this.phase) {
        case 1: // 显示，停留时间
            if(this.phaseTimer > 0.3f) {
                this.phaseTimer = 0f;
                this.phase = 2; // 上升
            }
            break;
        case 2: // 上升
            Range swordPos = Components.positions.get(this.sword);
            swordPos.max += 1000f * dt;
            if(swordPos.max > ScreenSize.height + 400) {
                this.phaseTimer = 0f;
                this.phase = 3; // 落下
                SpriteState sprite = Components.sprites.get(this.sword);
                // Flipping Y turns the sword point-down for the fall.
                sprite.flipY = true;
                Entity target = GameUtils.getLastTarget(this.targets);
                float targetX, targetY;
                // The strike point is chosen as follows: the last target if it is still alive;
                // otherwise, for the defender list, the road sprite if it is alive; otherwise a
                // random x between bottomMargin + 100 and panelWidthF with a random height plus
                // 130.
                if(target != null && target.id != -1) {
                    Range targetPos = Components.positions.get(target);
                    targetX = targetPos.min;
                    // The extra 130 raises the stop height above the target. Because the crack
                    // sits 100 lower, the hit box ends up centred about 30 above the target.
                    targetY = targetPos.max + 130f;
                } else if(this.targets == GameWorld.defenderGroup && (target = GameGlobals.roadSprite) != null && target.id != -1) {
                    Range targetPos = Components.positions.get(target);
                    targetX = targetPos.min;
                    targetY = targetPos.max + 130f;
                } else {
                    targetX = MathHelper.randomFloat(GameData.bottomMargin + 100f, GameData.panelWidthF);
                    targetY = MathHelper.randomInt(50, 269) + 130;
                }
                this.strikeY = targetX;
                this.groundY = targetY;
                // Moves the sword over the target x before the fall starts.
                swordPos.min = this.strikeY;
            }
            break;
        case 3: // 落下
            // The 0.5 s wait keeps the sword above the screen top before the fall begins.
            if(this.phaseTimer > 0.5f) {
                Range posC = Components.positions.get(this.sword);
                posC.max -= 1500f * dt;
                if(posC.max < this.groundY) {
                    entity.destroy();
                    float x = posC.min, y = posC.max - 100f;
                    Entity crack = EntityFactory.createTweenSprite(world, x, y, "sprite_hit_blue", 265, 158, 34, 0.3f, 0.1f, null);
                    MoveTween moveTweenC = world.createComponent(MoveTween.class);
                    moveTweenC.weight = 6;
                    moveTweenC.velocityX = 5f;
                    crack.add(moveTweenC);
                    Gravity gravityC = world.createComponent(Gravity.class);
                    gravityC.force = 0.6f;
                    crack.add(gravityC);
                    // setCenter makes the box span x - 300..x + 300 and y - 220..y + 220, with
                    // edges included. An impact at (500, 200) covers 200..800 by -20..420.
                    this.hitArea.setCenter(x, y);
                    SortableList<Entity> targets = this.targets;
                    // Knockback and gems apply only when the list is not the defender group. Every
                    // target in the box gets the damage event.
                    boolean checkDistance = targets != GameWorld.defenderGroup;
                    EventSystem eventSystemS = world.getSystem(EventSystem.class);
                    int count = targets.size();
                    for(int i = 0; i < count; i++) {
                        Entity target = targets.get(i);
                        Range targetPos = Components.positions.get(target);
                        if(this.hitArea.contains(targetPos.min, targetPos.max)) {
                            if(checkDistance) {
                                GameUtils.addGems(this.damage);
                                GameUtils.applyKnockback(world, target, 200f, 0.2f);
                            }
                            MessageEvent event = MessageEvent.create(4);
                            event.set(entity, target, this.damage, 2);
                            eventSystemS.queueEvent(event);
                        }
                    }
                    // For the defender group, the road sprite is also tested against the same box.
                    if(targets == GameWorld.defenderGroup) {
                        Entity target = GameGlobals.roadSprite;
                        if(target != null && target.id != -1) {
                            Range targetPos = Components.positions.get(target);
                            if(this.hitArea.contains(targetPos.min, targetPos.max)) {
                                MessageEvent event = MessageEvent.create(4);
                                event.set(entity, target, this.damage, 2);
                                eventSystemS.queueEvent(event);
                            }
                        }
                    }
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_drop_sword_hit.mp3");
                    ServiceLocator.get().getInstance(EventBus.class).post(1021, null);
                }
            }
            break;
        }
    }
    @Override
    public void reset() {
        super.reset();
        // Frees the sword when the task is recycled. The impact destroys only the owning entity,
        // not the sword.
        this.releaseSword();
    }
}
