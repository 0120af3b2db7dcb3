/*
 * Adds a PointerSystem to the World taken from the ServiceLocator. That World must already be
 * registered when register is called.
 */
package setup;

import app.core.ServiceLocator;
import ecs.World;
import system.PointerSystem;

/**
 * Adds the systems the app drives from outside the game controller's own list.
 */
public class SystemSetup {

    /**
     * Adds the pointer system, which receives the screen touches the app relays to the world.
     */
    public static void register() {
        World world = ServiceLocator.get().getInstance(World.class);
        // The null check means repeated calls never add a second PointerSystem.
        if (world.getSystem(PointerSystem.class) == null) {
            world.addSystem(new PointerSystem());
        }
    }
}
