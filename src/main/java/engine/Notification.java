/*
 * Single-method interface that hands a drawing system its RenderContext.
 */
package engine;

/**
 * A system that draws: attach(context) is called once with the render context before it is
 * processed.
 */
public interface Notification {
	public void attach(RenderContext context);
}
