/*
 * Timed buff shown by a "buff_bozang" sprite that step attaches to the actor. check only
 * accumulates delay, and in the last three seconds it blinks the sprite by changing its alpha. The
 * node ends once delay reaches duration. enter detaches and destroys the sprite, so step must run
 * before it.
 */
package game.effect;

import app.game2.EntityFactory;
import app.task.ActionNode;
import app.task.IdGenerator;
import com.badlogic.gdx.math.MathUtils;
import ecs.Entity;
import ecs.World;
import app.core.Components;

public class BozangBuff extends ActionNode {
    public static final int TYPE_ID = IdGenerator.nextId();

    private Entity buffEffect;

    public BozangBuff() {typeId = TYPE_ID;}

    private void releaseBuff()
    {
    }

    @Override public void enter(World world, Entity self, float time)
    {
        Components.attachments.get(self).remove(buffEffect);
        buffEffect.destroy();
    }

    
    @Override public void chain(World world, Entity entity, ActionNode prevAction)
    {delay = 0f;}

    @Override public void step(World world, Entity self, float time)
    {
        delay = 0f;
        buffEffect = EntityFactory.createBasicEntity(world, -1000, -1000, "buff_bozang", 32, 32, 34);
        Components.attachments.get(self).add(buffEffect);

    }

    @Override public boolean check(World world, Entity actorEntity, float time)
    {
        delay += time;

        // 종료 3초 전부터 깜빡임
        if(delay + 3f > duration) {
            // Skips tinting when the sprite was never created or its id is -1.
            if (buffEffect != null && buffEffect.id != -1) {

                // Within the window the argument runs from 0 down to -3π, so |sin| peaks once per
                // second. With 3 seconds left it is 0, with 2.5 left it is 1, and with 2 left it
                // is 0 again.
                float alpha = Math.abs(MathUtils.sin((duration - delay - 3f) * 3.1415927f));

                final var color = Components.sprites.get(buffEffect);
                // Maps alpha 0..1 onto 0.2..1, so the sprite dims but never fully disappears while
                // blinking.
                color.tintA = alpha * 0.8f + 0.2f;
            }
        }
        return delay >= duration;
    }

    @Override public void reset()
    {
        super.reset();
        releaseBuff();
    }

}
