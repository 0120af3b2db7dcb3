/*
 * Holds an id, an amount and a float target. Progress starts at 0, and the tracker is complete
 * once progress reaches the target.
 */
package app.game3;

public class ProgressTracker {
    public int id;
    public int amount;
    public float target;
    public float progress;

    public ProgressTracker(int id, int amount, float target) {
        this.id = id;
        this.amount = amount;
        this.target = target;
        this.progress = 0.0f;
    }
    public boolean isComplete() {
        return progress >= target;
    }
}
