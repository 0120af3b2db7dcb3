/*
 * A running total that World.process advances by its delta before each pass.
 */
package ecs;

/**
 * The world's running time: the sum of the deltas of every processed step.
 */
public class Clock {
	public float time;

	void advance(float delta) {
		time += delta;
	}
}
