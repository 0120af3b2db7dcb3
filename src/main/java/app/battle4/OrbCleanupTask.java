/*
 * On every render pass it calls refresh on the hit component of each ActorState entity, then on
 * the road sprite's cooldown component if that sprite is present.
 */
package app.battle4;

import app.collect.SortableList;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.slot.ActorState;
import ecs.Aspect;
import ecs.Entity;
import ecs.RenderSystem;

public class OrbCleanupTask extends RenderSystem {
    public OrbCleanupTask() {
        super(Aspect.all(ActorState.class));
    }

    @Override
    protected void processEntities(SortableList<Entity> args) {
        for (int i = 0, n = args.size(); i < n; i += 1) {
            Entity e = args.get(i);
            GameWorld.hitPool.get(e).refresh();
        }
        if (GameGlobals.roadSprite != null && GameGlobals.roadSprite.id != -1) {
            GameWorld.coinPool.get(GameGlobals.roadSprite).refresh();
        }
    }
}
