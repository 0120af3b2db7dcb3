/*
 * Adds an EntityRegistry manager to the World held by the ServiceLocator. The World must already
 * be registered there when register runs.
 */
package setup;

import app.core.ServiceLocator;
import app.registry.EntityRegistry;
import ecs.World;

/**
 * Readies the game world for entities before the game controller builds its systems.
 */
public class EntitySetup {

    /**
     * Adds the id registry to the world as a manager, so entities can be found and removed by id
     * once GameWorld.initAssets has picked it up.
     */
    public static void register() {
        World world = ServiceLocator.get().getInstance(World.class);
        // The null check makes register idempotent: a second call leaves the single registry that
        // is already there.
        if (world.getManager(EntityRegistry.class) == null) {
            world.addManager(new EntityRegistry());
        }
    }
}
