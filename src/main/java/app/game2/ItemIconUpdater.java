/*
 * Changes the sprite name in an entity's SpriteState, then has AnimationCache resolve its region
 * again so the new sprite is drawn.
 */
package app.game2;

import app.core.Components;
import app.core.ServiceLocator;
import app.geom.SpriteState;
import ecs.Entity;
import ecs.World;

/**
 * Shows an item's sprite on an entity: the entity's sprite takes the item's sprite name and its
 * region or animation is looked up again.
 */
public class ItemIconUpdater {

    public void apply(World world, Entity entity, String spriteName) {
        SpriteState sprite = Components.sprites.get(entity);
        // Entities drawn only as skeletons have no sprite to change.
        if (sprite == null) {
            return;
        }
        sprite.name = spriteName;
        // Must run after the name change, because applyRegion is given only the world and the
        // entity.
        ServiceLocator.get().getInstance(AnimationCache.class).applyRegion(world, entity);
    }
}
