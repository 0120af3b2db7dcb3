/*
 * Combines DurationAction's interval with a per-entity callback, so onTarget is called for each
 * matched entity once every duration seconds.
 */
package game.action;

import ecs.Aspect;
import ecs.Entity;

import app.collect.SortableList;

/**
 * 지정한 간격마다 모든 대상에 대해 onTarget을 호출하는 시스템이다.
 */
public abstract class TargetedAction extends DurationAction
{
    public TargetedAction(Aspect matcher, float duration) {
        super(matcher, duration);
    }

    /**
     * Runs only on the passes that DurationAction.checkProcessing lets through.
     */
    @Override
    protected void processEntities(SortableList<Entity> entities)
    {
        int count = entities.size();
        for(int i=0; count > i; i++)
        {
            Entity e = entities.get(i);
            onTarget(e);
        }
    }


    protected abstract void onTarget(Entity e);
}
