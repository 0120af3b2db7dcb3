/*
 * Contract for AI actions bound to one entity, updated each frame.
 */
package app.ai;

import ecs.Entity;
import ecs.World;

public interface Action2 {

    void setTarget(Entity actor);
    boolean update(World world, float tick);
    void dispose();

}
