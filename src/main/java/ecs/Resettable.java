package ecs;

/**
 * A component that the world can recycle: reset() puts it back in its freshly created state
 * before it is handed out again by World.createComponent.
 */
public interface Resettable {
	public void reset();
}
