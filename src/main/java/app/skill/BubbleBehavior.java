/*
 * Manages a separate sprite entity that this task owns. onUpdate creates the bubble when it is
 * missing, or otherwise moves it to sit HEAD_OFFSET above the unit. Start, enter and reset all
 * destroy it, so a stale bubble never outlives a restart. bubbleEnabled and sprite are checked on
 * every update, so clearing either one removes the bubble on the next frame.
 */
package app.skill;

import app.core.Components;
import app.game2.EntityFactory;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import systems.Context2;

/**
 * Keeps a bubble sprite over the unit's head while the bubble is on; the bubble follows the unit
 * and is removed when it is turned off or the task ends.
 */
public class BubbleBehavior extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();

    // Height of the bubble above the unit's position.
    private static final float HEAD_OFFSET = 120f;

    public String sprite;
    protected boolean bubbleEnabled = true;
    private Entity bubble;

    public BubbleBehavior() {
        this.typeId = TYPE_ID;
    }

    private void removeBubble() {
        if (bubble != null) {
            bubble.destroy();
            bubble = null;
        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float delta) {
        removeBubble();
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float delta) {
        // A null sprite counts as off, so nothing is created without an image.
        if (!bubbleEnabled || sprite == null) {
            removeBubble();
            return;
        }
        Range range = Components.positions.get(entity);
        float top = range.max + HEAD_OFFSET;
        // An id of -1 is treated as a bubble removed elsewhere; a new one is made instead of
        // moving a dead entity.
        if (bubble == null || bubble.id == -1) {
            bubble = EntityFactory.createBasicEntity(world, range.min, top, sprite, 58, 58, 34);
        } else {
            Range bubbleRange = Components.positions.get(bubble);
            // The bubble is repositioned on every update, so it tracks the unit with at most one
            // frame of lag.
            bubbleRange.min = range.min;
            bubbleRange.max = top;
        }
    }

    @Override
    public void onEnter(World world, Context2 context, Entity entity, float delta) {
        removeBubble();
    }

    @Override
    public void reset() {
        super.reset();
        removeBubble();
        // Reset turns the bubble back on so a reused task starts in its default state.
        bubbleEnabled = true;
    }
}
