/*
 * Fades an entity's sprite alpha from 1 toward 0 over duration by applying pow5Out to the
 * remaining fraction, so most of the fade happens near the end. The entity is destroyed once the
 * time is up.
 */
package app.skill;

import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.geom.SpriteState;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import systems.Context2;

public class FadeOut extends BaseTask
{
    public static final int typeId81 = IdGenerator.nextId();
    public float duration;
    private float timer;

    public FadeOut()
    {
        this.typeId = typeId81;
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer = 0;
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime)
    {
        timer += deltaTime;
        float ratio = timer / duration;

        // For example, ratio 0.5 gives pow5Out(0.5) = 1 - 0.5^5, about 0.97.
        float a = Interpolation.pow5Out.apply(1 - ratio);

        if (ratio < 1)
        {
            SpriteState sprite = Components.sprites.get(entity);
            sprite.tintA = a;
        }
        else
        {
            entity.destroy();
        }
    }
}
