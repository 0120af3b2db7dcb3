/*
 * Spawns a pulsing snake_bomb sprite at spawnX, spawnY and floats it up 250 units over 1.5
 * seconds. It then spins and fires a tracked bullet every interval seconds; after 2 seconds in
 * that state it fades over 0.2 seconds and destroys the task's entity. Each bullet aims at the
 * last defender or the road sprite, chosen at random, and takes a random entry of attackIdList
 * from the saved bullet table. The task owns the bomb sprite and releases it on restart and on
 * reset.
 */
package app.skill;

import app.battle.GameUtils;
import app.bounds.MathHelper;
import app.data.BulletTable;
import ecs.Entity;
import ecs.World;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.geom.AnimationState;
import app.geom.Range;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.Components;
import app.core.ServiceLocator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import systems.Context2;

public class SnakeBomb extends BaseTask {
    public final static int typeId29 = IdGenerator.nextId();

    public float spawnX;
    public float spawnY;
    /**
     * Seconds between shots, 0.2 by default from the constructor.
     */
    public float interval;
    public long damage;

    private float timer;  // 持续时间
    private float intervalTimer;  // 波间歇
    private int state;
    /**
     * Holds the spawned bomb sprite, not a bullet's aim.
     */
    private Entity target;

    public SnakeBomb () {
        typeId = typeId29;
        interval = 0.2f;
    }

    private void releaseSprite () {
        if (target != null) {
            target.destroy();
            target = null;
        }
    }

    private void emitBomb(World world, float x, float y) {
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);

        Entity t;
        // With defenders present, a false randomBoolean picks the last defender; otherwise, and
        // always when there are no defenders, the road sprite is used.
        if (GameWorld.defenderGroup.size() > 0 && !MathHelper.randomBoolean()) {
            t = GameUtils.getLastTarget(GameWorld.defenderGroup);
        } else {
            t = GameGlobals.roadSprite;
        }

        // No bullet is fired when the chosen aim is null.
        if (t != null) {
            BulletTable table = profile.bullets;
            IntArray list = GameData.attackIdList;
            BulletTable.Bullet item = table.get(list.get(MathHelper.randomInt(list.size - 1)));

            EntityFactory.createTrackedSprite(
                    world, x, y,
                    item.spriteName, (int)(item.width * 1.5f), (int)(item.height * 1.5f), MathHelper.randomFloat(0.5f, 1.f) + 0.7f, -180,
                    damage, t);
        }
    }

    @Override
    protected void onStart (World world, Context2 context, Entity e, float delta) {
        timer = 0;

        releaseSprite();

        target = EntityFactory.createBasicEntity(world, spawnX, spawnY, "snake_bomb", 130, 130, 34);

        AnimationState state = world.createComponent(AnimationState.class);
        state.looping = true;
        state.stateTime = 0;

        target.add(state);

        this.state = 1;
    }

    @Override
    public void onUpdate (World world, Context2 context, Entity e, float delta) {
        timer += delta;

        // 脉动缩放
        SpriteState sprite = Components.sprites.get(target);
        Range targetPos = Components.positions.get(target);
        // sin(timer times pi over 0.2) repeats every 0.4 seconds, so scale swings between 0.9 and
        // 1.1.
        sprite.scaleX = sprite.scaleY = MathUtils.sin(timer * MathUtils.PI / 0.2f) * 0.1f + 1.0f;

        switch (state) {
            case 1:
                // 上浮
                float progress = timer / 1.5f;
                // A linear rise: at timer 0.75 the sprite is 125 units above spawnY.
                targetPos.max = spawnY + 250 * progress;
                if (progress >= 1) {
                    timer = 0;
                    intervalTimer = 0;

                    state = 2;
                    // Snapping to the exact end height and scale 1 removes any overshoot left by
                    // the last frame.
                    targetPos.max = spawnY + 250;
                    sprite.scaleX = sprite.scaleY = 1.0f;
                    // 停止循环动画
                    Components.animation.get(target).looping = false;
                }
                break;
            case 2:
                intervalTimer += delta;
                sprite.rotation += delta * 180;
                if (intervalTimer >= interval) {
                    // Subtracting keeps the remainder, so at the default interval about five bombs
                    // fly per second, and they keep flying during the fade.
                    intervalTimer -= interval;
                    // 发射炸弹
                    emitBomb(world, targetPos.min, targetPos.max);
                }
                if (timer > 2.0f) {
                    // Alpha drops over 0.2 seconds, e.g. 0.5 at timer 2.1, reaching 0 and
                    // destroying the entity at timer 2.2.
                    sprite.tintA = Math.max(0, 1.0f - (timer - 2.0f) / 0.2f);
                    if (sprite.tintA == 0) {
                        e.destroy();
                    }
                }
                break;
        }
    }

    @Override
    public void reset () {
        super.reset();

        // Releasing here keeps a reused task from keeping the previous bomb sprite.
        releaseSprite();
    }
}
