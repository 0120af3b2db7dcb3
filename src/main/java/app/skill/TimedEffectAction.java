/*
 * On every update, applies a decay sprite built from speed and stepTime to each actor that lacks
 * the freeze skill flag. Once elapsed exceeds duration, it destroys its own entity.
 */
package app.skill;

import app.battle.GameUtils;
import app.collect.SortableList;
import ecs.Entity;
import ecs.World;
import app.task.BaseTask;
import app.task.IdGenerator;
import game.effect.EffectFactory;
import game.effect.FreezeSkill;
import systems.Context2;

public class TimedEffectAction extends BaseTask {
    public static final int typeId70 = IdGenerator.nextId();
    public float speed;
    public long stepTime;

    private float elapsed;
    public float duration;
    public int maxHits;
    public int count;
    public SortableList<Entity> actors;

    public TimedEffectAction() {
        typeId = typeId70;
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {
        elapsed = 0;
    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        elapsed += delta;

        //减速效果
        final int length = actors.size();
        for (int i = 0; i < length; i++) {
            Entity target=actors.get(i);

            // Actors carrying the freeze flag receive nothing this frame.
            if(GameUtils.hasSkillFlag(target,FreezeSkill.SKILL_TYPE))
                continue;
            // A new effect is obtained for each target on each frame.
            GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainDecaySprite(speed, stepTime));
        }

        // This is checked after the loop, so the final frame still applies the effect before the
        // entity is destroyed.
        if (elapsed > duration) {
            entity.destroy();
        }
    }
}
