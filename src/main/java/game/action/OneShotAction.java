package game.action;

import ecs.Aspect;
import ecs.Entity;
import ecs.RenderSystem;

import app.collect.SortableList;

// 대상 없이 처리할 때마다 onOneShot을 한 번 호출하는 시스템
public abstract class OneShotAction extends RenderSystem
{
    public OneShotAction()
    {
        // The empty aspect tracks no entities, and onOneShot runs once per processing pass.
        super(Aspect.empty());
    }

    @Override
    protected final void processEntities(SortableList<Entity> entities) {
        onOneShot();
    }

    protected abstract void onOneShot();
}
