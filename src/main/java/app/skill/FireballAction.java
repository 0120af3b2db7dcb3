/*
 * Rains fireballs for duration seconds, launching one whenever spawnTimer passes spawnInterval.
 * Each fireball starts at a random x across the screen, just above its top edge, and aims at a
 * random point in the play area. It moves at a fixed random speed and carries a delayed action
 * timed to fire when it reaches that point. The owning entity is destroyed when elapsed passes
 * duration.
 */
package app.skill;

import app.battle.GameUtils;
import com.badlogic.gdx.math.Vector2;
import app.geom.StateStack;
import app.geom.Vector3Data;
import app.core.Components;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SoundManager;
import app.core.ServiceLocator;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.bounds.MathHelper;

public class FireballAction extends BaseTask {
    public static int typeId68 = IdGenerator.nextId();

    public float duration;
    public float spawnInterval;
    public long seed;

    private float elapsed;
    private float spawnTimer;

    public FireballAction() {
        typeId = typeId68;
    }

    private void launchFireball(World world) {
        float spawnX = MathHelper.randomInt(ScreenSize.width);
        float spawnY = MathHelper.randomInt(ScreenSize.height, ScreenSize.height + 100);
        // Target x spans GameData.bottomMargin to GameData.rightX; target y spans from lane offset
        // 3 up to 100 past lane offset 1.
        float targetX = MathHelper.randomFloat(GameData.bottomMargin, GameData.rightX);
        float targetY = MathHelper.randomFloat(GameUtils.getLineOffset(3),
                GameUtils.getLineOffset(1) + 100f);
        // Speed is a random whole number from 700 to 1500 units per second.
        float speed = MathHelper.randomInt(700, 1500);

        Entity fireball = EntityFactory.createBasicEntity(world, spawnX, spawnY, "fire_ball", 120, 180, 34);
        Vector2 dir = new Vector2(targetX, targetY);
        dir.sub(spawnX, spawnY);
        dir.nor();
        // Rotation adds 90 degrees to the direction's angle so the sprite faces along its flight
        // path.
        Components.sprites.get(fireball).rotation = dir.angle() + 90;
        Vector3Data velocity = world.createComponent(Vector3Data.class);
        velocity.x = dir.x * speed;
        velocity.y = dir.y * speed;
        fireball.add(velocity);
        StateStack states = world.createComponent(StateStack.class);
        float spawnDist = Vector2.dst(spawnX, spawnY, targetX, targetY );
        // The delay equals travel time to the aim point: a 1000 unit flight at speed 800 fires
        // state 43 after 1.25 seconds.
        states.pushState(PooledObjects.delayedAction( spawnDist / speed, 43, seed, null));
        fireball.add(states);
        GameWorld.groups.add(fireball, "gp_spell");
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed = 0f;
        spawnTimer = 0f;
        ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_launch_fire_world.mp3");
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {
        elapsed += deltaTime;
        spawnTimer += deltaTime;
        if (spawnTimer > spawnInterval) {
            // Subtracting keeps the overshoot, but at most one fireball is launched per frame.
            spawnTimer -= spawnInterval;
            launchFireball(world);
        }
        if (elapsed > duration) {
            entity.destroy();
        }
    }
}
