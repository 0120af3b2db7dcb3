/*
 * World gives each system an index by the order it was added and calls check() on entities as they
 * change. check inserts an entity into actives, or removes it, by comparing aspect.matches with
 * this system's bit in the entity's systemBits. onAdded and onEntityRemoved fire on those
 * transitions, and processEntities receives the live actives list, not a copy.
 */
package ecs;

import java.util.Comparator;

import app.collect.ObjectArray;
import app.collect.SortableList;

/**
 * A system over the entities that match its aspect. Each pass of the world calls process():
 * checkProcessing(), then beforeProcess(), processEntities(actives), afterProcess(). A passive
 * system is skipped by the world's pass and runs only when process() is called on it.
 */
public abstract class RenderSystem {
	protected World world;
	private final Aspect aspect;
	private final ObjectArray<Entity> actives = new ObjectArray<Entity>();
	private boolean passive;
	private boolean sortingEnabled;
	private static final Comparator<Entity> BY_ID = new Comparator<Entity>() {
		@Override
		public int compare(Entity e1, Entity e2) {
			return Integer.compare(e1.id, e2.id);
		}
	};
	int index;

	public RenderSystem(Aspect aspect) {
		this.aspect = aspect;
	}

	protected void initialize() {
	}

	protected boolean checkProcessing() {
		return true;
	}

	protected void beforeProcess() {
	}

	protected abstract void processEntities(SortableList<Entity> entities);

	protected void afterProcess() {
	}

	public void process() {
		if (checkProcessing()) {
			beforeProcess();
			processEntities(actives);
			afterProcess();
		}
	}

	protected void onAdded(Entity e) {
	}

	protected void onEntityRemoved(Entity e) {
	}

	public SortableList<Entity> getActives() {
		return actives;
	}

	public boolean isPassive() {
		return passive;
	}

	public void applyStage(boolean passive) {
		this.passive = passive;
	}

	/** Keeps the actives in the order the entities were created, e.g. for drawing and hit tests. */
	public void setSortingEnabled(boolean sortingEnabled) {
		this.sortingEnabled = sortingEnabled;
	}

	final void check(Entity e) {
		boolean contains = e.systemBits.get(index);
		// A deleted entity is never interested, so check drops it even when its components still
		// match.
		boolean interested = !e.deleted && aspect.matches(e);
		if (interested && !contains) {
			insert(e);
		} else if (!interested && contains) {
			remove(e);
		}
	}

	private void insert(Entity e) {
		actives.add(e);
		// Ids grow with creation order, so sorting by id after every insert and removal keeps
		// creation order.
		if (sortingEnabled) actives.sort(BY_ID);
		e.systemBits.set(index);
		onAdded(e);
	}

	/**
	 * World.flush calls this directly for deleted entities whose bit for this system is set.
	 */
	final void remove(Entity e) {
		actives.remove(e);
		// remove() moves the last entity into the freed slot, so the order is restored.
		if (sortingEnabled) actives.sort(BY_ID);
		e.systemBits.clear(index);
		onEntityRemoved(e);
	}
}
