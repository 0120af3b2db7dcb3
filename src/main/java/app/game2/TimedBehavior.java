/*
 * Task that keeps an entity alive for timeLimit seconds and makes its actor visible on start. Once
 * per second, if the hole group has members, it shows a skill effect and clears the group. When
 * the time runs out, it destroys the entity.
 */
package app.game2;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.slot.ActorView;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;

public class TimedBehavior extends BaseTask {
    public static final int INITIAL_STATE = IdGenerator.nextId();
    /**
     * Seconds before destruction. Set it before updates begin, because a value of 0 ends the
     * entity on the first positive delta.
     */
    public float timeLimit;
    private float elapsed;
    private float interval;

    public TimedBehavior() {
        typeId = INITIAL_STATE;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        ActorView actorView = GameWorld.bulletPool.get(entity);
        elapsed = 0;
        interval = 0;
        actorView.visible = true;
        actorView.layer = ActorView.RenderLayer.FIGHTLINE_TOP_MONSTER;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        interval += delta;

        // once per second
        if (interval > 1f) {
            // Resetting to 0 drops the excess, e.g. a tick at 1.02 s starts the next second from
            // zero.
            interval = 0;
            if (GameWorld.holeGroup.size() > 0) {
                GameUtils.showReflexEffect(entity, "skill", false, false, 2f);
                UiUtils.clearGroup(GameWorld.holeGroup);
            }
        }

        if (elapsed > timeLimit)
            entity.destroy();
    }
}
