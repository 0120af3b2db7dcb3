/*
 * Subclasses override only the hooks they need. World.addManager sets world, which is available
 * once World.initialize calls initialize().
 */
package ecs;

/**
 * Keeps its own index of entities (names, groups, ids): told of every entity the world adds,
 * changes and deletes, before the systems are.
 */
public abstract class EntityManager {
	protected World world;

	protected abstract void initialize();

	public void added(Entity e) {
	}

	public void changed(Entity e) {
	}

	public void deleted(Entity e) {
	}
}
