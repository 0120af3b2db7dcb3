/*
 * Pauses the actor during a grab while a "fx_grab2" sprite tracks it. step destroys any earlier
 * sprite and spawns a new one at the actor's position, carrying a NoopComponent. Each check sets
 * paused, disables the actor's CollisionPushAction state and moves the sprite to the actor's
 * position plus the offsets. enter lifts the pause and re-enables push, and reset destroys the
 * sprite.
 */
package game.effect;

import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.slot.NoopComponent;
import app.skill.CollisionPushAction;
import app.task.ActionNode;
import app.task.IdGenerator;
import ecs.Entity;
import ecs.World;
import app.geom.Range;
import app.core.Components;

public class GrabEffect extends ActionNode {

    public static final int TYPE_ID = IdGenerator.nextId();

    private Entity grabEffect;

    public float offsetX;
    public float offsetY;

    public GrabEffect() {typeId = TYPE_ID;}

    private void releaseGrab()
    {
        if (grabEffect != null) {
            grabEffect.destroy();
            grabEffect = null;
        }
    }

    @Override public void enter(World world, Entity self, float time)
    {
        GameWorld.hitPool.get(self).paused = false;
        // findState can yield null; push is re-enabled only when the actor has that state.
        var push = (CollisionPushAction) Components.stateStacks.get(self).findState(CollisionPushAction.typeId78);
        if (push != null) push.setDisabled(false);
    }

    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        delay = 0f;
        // Destroys a sprite left from an earlier step, so repeated steps never leave more than one
        // grab sprite alive.
        releaseGrab();

        final Range range = Components.positions.get(self);
        grabEffect = EntityFactory.createBasicEntity(world, range.min, range.max, "fx_grab2", -1, -1, 34);
        grabEffect.add(world.createComponent(NoopComponent.class));
    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;

        // Ends the node at once, before any pause is applied, when the sprite is missing or its id
        // is -1.
        if (grabEffect == null || grabEffect.id == -1) {
            return true;
        }

        final Range range = Components.positions.get(actorEntity);
        final Range effectRange = Components.positions.get(grabEffect);

        // Re-applied on every call rather than once in step, so the pause and disabled push stay
        // in force for the whole grab.
        GameWorld.hitPool.get(actorEntity).paused = true;
        var push = (CollisionPushAction) Components.stateStacks.get(actorEntity).findState(CollisionPushAction.typeId78);
        if (push != null) push.setDisabled(true);

        // min is offset by offsetX and max by offsetY, matching the two coordinates step passed
        // when spawning the sprite.
        effectRange.min = range.min + offsetX;
        effectRange.max = range.max + offsetY;

        return delay > duration;
    }

    @Override public void reset()
    {
        super.reset();
        releaseGrab();
    }
}
