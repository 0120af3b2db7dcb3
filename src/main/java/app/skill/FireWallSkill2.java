/*
 * A fire wall that spreads flames from minX to maxX, burns the targets list for a set time, then
 * fades out and destroys its own entity. Phase 1 eases a cursor across the span in 0.4 s and
 * spawns flame entities behind it. Phase 2 lasts scale seconds and, every 0.5 s, damages each
 * target whose x lies in [minX, maxX]. Phase 3 fades the flames over 1 s. The flame entities are
 * kept in flames and destroyed only through reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.AnimationState;
import app.geom.Range;
import app.geom.SpriteState;
import app.slot.NoopComponent;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;
import systems.EventSystem;

public class FireWallSkill2 extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    public SortableList<Entity> targets;

    public float minX;
    public float maxX;
    public float y;
    public float scale;
    public long damage;
    public int count;
    public float spacing;
    public int direction;
    /**
     * onStart overwrites this from direction, so a value set before start does not survive.
     */
    public String spriteName = "fire3";

    /**
     * Flame entities spawned by this skill; they are destroyed together in clearFlames.
     */
    private Array<Entity> flames = new Array<>();
    private int phase;
    private float tickTimer;
    private float elapsed;
    private float nextSpawnX;
    private float cursorX;

    public FireWallSkill2() { typeId = TYPE_ID; }

    /**
     * Destroys every spawned flame, then empties the list; reset calls it.
     */
    private void clearFlames() {
        int count = flames.size;
        for (int i = 0; i < count; i++) {
            flames.get(i).destroy();
        }
        flames.clear();
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        phase = 1;
        elapsed = 0.0F;
        cursorX = minX;
        tickTimer = 0.0F;
        nextSpawnX = 0.0F;
        // direction 0 selects fire2; any other value selects fire3.
        spriteName = direction == 0 ? "fire2" : "fire3";
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        elapsed += dt;
        Entity flame;
        switch (phase) {
            case 1: {
                float t = elapsed / 0.4F;
                // pow3Out moves fast at first and slows near maxX: halfway through the time (0.2
                // s), the cursor has covered 87.5% of the span.
                float eased = Interpolation.pow3Out.apply(t);
                cursorX = minX + (maxX - minX) * eased;
                if (t < 1.0F) {
                    // A nextSpawnX of 0 means no flame exists yet; the first flame goes at minX
                    // and later ones follow in steps of 27.5.
                    if (nextSpawnX == 0.0F) {
                        flame = EntityFactory.createBasicEntity(world, minX, y, spriteName, -1, -1, 17);
                        AnimationState anim = world.createComponent(AnimationState.class);
                        anim.stateTime = MathUtils.random();
                        flame.add(world.createComponent(NoopComponent.class));
                        flame.add(anim);
                        flames.add(flame);
                        nextSpawnX = minX + 27.5F;
                    }
                    // Flames trail the cursor: a new one spawns only while the cursor is more than
                    // 55 units past the next slot.
                    while (cursorX - nextSpawnX > 55.0F) {
                        flame = EntityFactory.createBasicEntity(world, nextSpawnX, y, spriteName, -1, -1, 17);
                        AnimationState anim = world.createComponent(AnimationState.class);
                        anim.stateTime = MathUtils.random();
                        flame.add(world.createComponent(NoopComponent.class));
                        flame.add(anim);
                        flames.add(flame);
                        nextSpawnX += 27.5F;
                    }
                } else {
                    cursorX = maxX;
                    // Final fill with the cursor at maxX. With minX 0 and maxX 200, the flames end
                    // at 0, 27.5, 55, 82.5, 110 and 137.5, because 200 - 165 = 35 is not over 55.
                    while (cursorX - nextSpawnX > 55.0F) {
                        flame = EntityFactory.createBasicEntity(world, nextSpawnX, y, spriteName, -1, -1, 17);
                        AnimationState anim = world.createComponent(AnimationState.class);
                        anim.stateTime = MathUtils.random();
                        flame.add(world.createComponent(NoopComponent.class));
                        flame.add(anim);
                        flames.add(flame);
                        nextSpawnX += 27.5F;
                    }
                    phase = 2;
                    elapsed = 0.0F;
                }
                break;
            }
            case 2: {
                // scale is the burn time of this phase in seconds.
                float t = elapsed / scale;
                if (t < 1.0F) {
                    tickTimer += dt;
                    // Damage ticks every 0.5 s and keeps the remainder; a 3 s burn gives ticks at
                    // roughly 0.5, 1.0, 1.5, 2.0 and 2.5 s.
                    if (tickTimer >= 0.5F) {
                        tickTimer -= 0.5F;
                        // The burning sound plays only while more than 1 s of burn remains.
                        if (elapsed + 1.0F < scale) {
                            GameUtils.playSound("sfx_fire_burning.mp3");
                        }
                        // Damage every target standing between minX and maxX.
                        int i = 0;
                        EventSystem eventSystem = world.getSystem(EventSystem.class);
                        int count = targets.size();
                        while (i < count) {
                            Entity target = targets.get(i);
                            Range rangeComp = Components.positions.get(target);
                            float x = rangeComp.min;
                            if (x >= this.minX && x <= this.maxX) {
                                // healTargetsOfType is skipped when the targets are the defender
                                // group.
                                if(targets != GameWorld.defenderGroup) {
                                    GameUtils.healTargetsOfType(1, damage);
                                }
                                MessageEvent messageEvent = MessageEvent.create(4);
                                // The fire damage event carries no source entity.
                                messageEvent.set(null, target, damage, 1);
                                eventSystem.queueEvent(messageEvent);
                            }
                            i++;
                        }
                    }
                } else {
                    elapsed = 0.0F;
                    phase = 3;
                }
                break;
            }
            case 3: {
                float t = elapsed / 1.0F;
                float fadeT = Interpolation.pow2Out.apply(t);
                // Alpha falls from 1 towards 0 along pow2Out over 1 s; flames whose id is -1 are
                // skipped.
                if (t < 1.0F) {
                    int i = 0;
                    int count = flames.size;
                    while (i < count) {
                        Entity flameEntity = flames.get(i);
                        if (flameEntity.id != -1) {
                            SpriteState spriteState = Components.sprites.get(flameEntity);
                            spriteState.tintA = 1.0F - fadeT;
                        }
                        i++;
                    }
                } else {
                    // Destroys only the wall entity; the flames are destroyed in reset through
                    // clearFlames.
                    entity.destroy();
                }
                break;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        clearFlames();
    }
}
