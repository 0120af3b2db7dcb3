/*
 * Passes every matched entity, in list order, to onEachTarget on each processing pass.
 */
package game.action;

import ecs.Aspect;
import ecs.Entity;
import ecs.RenderSystem;

import app.collect.SortableList;

/*
 * 처리할 때마다 모든 대상에 대해 onEachTarget을 호출하는 시스템이다.
 */
public abstract class EachTargetAction extends RenderSystem
{
    public EachTargetAction(Aspect matcher) {
        super(matcher);
    }

    /**
     * Unlike TargetedAction, there is no interval here: each entity gets one call on every pass
     * the base system allows.
     */
    @Override
    protected void processEntities(SortableList<Entity> entities)
    {
        int count = entities.size();
        for(int i=0; count > i; i++)
        {
            Entity e = entities.get(i);
            onEachTarget(e);
        }
    }

    protected abstract void onEachTarget(Entity e);
}
