/*
 * Single-method callback; act receives the elapsed frame time as delta.
 */
package app.hit;

/**
 * Something advanced by the frame time each frame.
 */
public interface Tickable {
    void act(float delta);
}
