/*
 * Lays a wall of flame sprites across three battle lines between startX and endX and damages the
 * targets inside that span every half second until duration runs out. onStart spawns the flames
 * and keeps them in spawned. onUpdate runs the damage ticks and, during the last second, fades
 * those flames before destroying the owner entity. onStart and reset both call clearSpawned, so
 * flames from an earlier run are destroyed before new ones appear or the task is reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.collect.SortableList;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.AnimationState;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import systems.Context2;
import systems.EventSystem;

public class FireWallSkill extends app.task.BaseTask {
    public static final int skillId = IdGenerator.nextId();

    /** Targets pool. */
    public SortableList<Entity> targets;

    /** Left bound of the wall. */
    public float startX;
    /** Right bound of the wall. */
    public float endX;

    /** Wall lifetime in seconds. */
    public float duration;

    /** Timestamp stamped on emitted {@link MessageEvent}s. */
    public long startTime;

    /** When true, the road coin is hit as well. */
    public boolean trailing;

    /** Elapsed seconds. */
    private float elapsed;
    /** Timer used for damage ticks. */
    private float tickTimer;
    
    public FireWallSkill() {
        typeId = skillId;
    }
    
    /**
     * Destroys every flame this task made and empties the list, so later ticks and fades never
     * touch them.
     */
    private void clearSpawned() {
        int n = spawned.size;
        for (int i = 0; i < n; i++) {
            spawned.get(i).destroy();
        }
        spawned.clear();
    }
    
    @Override
    protected void onStart (World world, Context2 context, Entity owner, float delta) {
        clearSpawned();
        elapsed = 0f;
        tickTimer = 0f;
        //
        float startX = this.startX, y1 = GameUtils.getLineOffset(1), y2 = GameUtils.getLineOffset(2), y3 = GameUtils.getLineOffset(3);
        // Columns are 27.5 units apart. With startX 0 and endX 100 they sit at 0, 27.5, 55 and
        // 82.5, which makes twelve flame entities.
        final float interval = 55 * 0.5f;
        // The local startX shadows the field so this loop can advance it. The field keeps the
        // wall's left bound for the hit test in onUpdate.
        while (startX < endX) {
            Entity e = EntityFactory.createBasicEntity(world, startX, y1, "fire2", -1, -1, 17);
            AnimationState aniState = world.createComponent(AnimationState.class);
            // A random animation start time keeps neighbouring flames from flickering in step.
            aniState.stateTime = MathUtils.random();
            e.add(aniState);
            //
            Entity e2 = EntityFactory.createBasicEntity(world, startX, y2, "fire2", -1, -1, 17);
            aniState = world.createComponent(AnimationState.class);
            aniState.stateTime = MathUtils.random();
            e2.add(aniState);
            //
            Entity e3 = EntityFactory.createBasicEntity(world, startX, y3, "fire2", -1, -1, 17);
            aniState = world.createComponent(AnimationState.class);
            aniState.stateTime = MathUtils.random();
            e3.add(aniState);
            // adds
            spawned.add(e);
            spawned.add(e2);
            spawned.add(e3);
            startX += interval;
        }
    }
    
    private Array<Entity> spawned = new Array<Entity>();
    
    @Override
    public void onUpdate (World world, Context2 context, Entity owner, float delta) {
        elapsed += delta;
        tickTimer += delta;
        // fade-out length in seconds
        float fadeoutSec = 1;
        // damage tick
        if (tickTimer > 0.5f) {
            // Subtracting instead of zeroing keeps the leftover time, so ticks stay on a
            // half-second rhythm even when frame times vary.
            tickTimer -= 0.5f;
            // hit
            EventSystem eventSystem = world.getSystem(EventSystem.class);
            int n = targets.size();
            for (int i = 0; i < n; i++) {
                Entity target = targets.get(i);
                float targetX = Components.positions.get(target).min;
                // Both bounds are exclusive, so a target exactly at startX or endX is not hit.
                if (targetX > startX && targetX < endX) {
                    // gems if it's alien
                    if (targets == GameWorld.alienGroup) {
                        // Gems are granted once per hit target per tick, and only when targets is
                        // the alien group itself, compared by reference.
                        GameUtils.addGems(startTime);
                    }
                    //
                    MessageEvent event = MessageEvent.create(4);
                    event.set(null, target, startTime, 1);
                    eventSystem.queueEvent(event);
                }
            }
            if (trailing) {
                Entity roadCoin = GameGlobals.roadSprite;
                if (roadCoin != null) {
                    float coinX = Components.positions.get(roadCoin).min;
                    if (coinX > startX && coinX < endX) {
                        // hit
                        MessageEvent event = MessageEvent.create(4);
                        event.set(null, GameGlobals.roadSprite, startTime, 1);
                        eventSystem.queueEvent(event);
                    }
                }
            }
        }
        //
        if (elapsed + fadeoutSec > duration) {
            // a runs from 0 to 1 over the last fadeoutSec seconds. With duration 5 and elapsed
            // 4.5, a is 0.5, pow2Out gives 0.75, and each flame's tintA becomes 0.25.
            float a = (elapsed + fadeoutSec - duration) / fadeoutSec;
            float alpha = Interpolation.pow2Out.apply(a);
            // fade out the flames
            if (a < 1f) {
                int n = spawned.size;
                for (int i = 0; i  < n; i++) {
                    Entity e = spawned.get(i);
                    Components.sprites.get(e).tintA = 1f - alpha;
                }
            } else {
                // The owner is destroyed once elapsed reaches duration. The flames are destroyed
                // by clearSpawned, which reset calls.
                owner.destroy();
            }
        }
    }
    
    @Override
    public void reset () {
        super.reset();
        clearSpawned();
    }
    
}
