/*
 * Holds one trail builder reference, which reset drops to null.
 */
package app.slot;

import app.battle.TrailRenderer;

import ecs.Resettable;

public class TargetHolder implements Resettable {
    public TrailRenderer.TrailBuilder element;

    @Override
    public void reset() {
        this.element = null;
    }
}
