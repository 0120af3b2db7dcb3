/*
 * EntitySetup.register puts a World in the ServiceLocator whose EntityRegistry finds an entity by
 * id once the world has processed. ActionSetup.register lets a PoolableAction drive a tween from
 * an actor's act.
 */
package setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Group;

import action.PoolableAction;
import app.core.ServiceLocator;
import app.registry.EntityRegistry;
import aurelienribon.tweenengine.Tween;
import ecs.Entity;
import ecs.World;

public class SetupTest {

    @Test
    public void entitySetupLetsTheWorldFindEntitiesById() {
        EntitySetup.register();
        World world = ServiceLocator.get().getInstance(World.class);
        Entity e = world.createEntity();
        e.init();
        // process lets the registry pick up the entity that was just added.
        world.process();
        assertSame(e, world.getManager(EntityRegistry.class).getEntity(e.id));
    }

    @Test
    public void actionSetupLetsATweenActionFadeAStageRoot() {
        ActionSetup.register();
        Group root = new Group();
        root.addAction(PoolableAction.obtain(Tween.to(root, 4, 500).target(0f).start()));
        // An act of 0.25 s brings alpha to the halfway 0.5, so the action advances the tween by
        // 250 of its 500 units.
        root.act(0.25f);
        assertEquals(0.5f, root.getColor().a, 1e-3f);
    }
}
