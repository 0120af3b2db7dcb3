/*
 * Empty widget that reports a preferred size fixed at construction, which reserves that much room
 * in a layout. Only the width can be changed afterwards.
 */
package app.ui.effects;

import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class FixedSizeWidget extends Widget {
    private float prefWidth;
    private float prefHeight;

    public FixedSizeWidget(float prefWidth, float prefHeight) {
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
    }

    public void setPrefWidth(float prefWidth) {
        this.prefWidth = prefWidth;
        // Invalidating the hierarchy makes parent layouts pick up the new width.
        invalidateHierarchy();
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }
}
