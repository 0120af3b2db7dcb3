/*
 * A scene2d group that lays its children out in a fixed rows-by-columns grid of equal cells. Each
 * child is measured by its preferred size if it is a Layout and by its current size otherwise. The
 * preferred size comes from the largest child and is cached until invalidate() sets the dirty
 * flag. layout() splits the group's actual size into cells and places visible children in order,
 * row by row from the top. A child that fits is centered in its cell, while an oversized child, or
 * any child when fill is set, is stretched to the cell.
 */
package app.ui4;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.SnapshotArray;

public class Grid extends WidgetGroup {
    private float prefWidth;
    private float prefHeight;
    private float contentWidth;
    private float contentHeight;
    private float padTop;
    private float padBottom;
    private float padLeft;
    private float padRight;
    private float spacingX;
    private float spacingY;
    private Drawable background;
    private int rows;
    private int columns;
    /**
     * True until computeSize runs. The padding, spacing and grid setters leave it unchanged, so
     * their effect on the preferred size waits for invalidate().
     */
    private boolean dirty;
    private boolean fill;

    public Grid(final int rows, final int columns) {
        this.rows = 3;
        this.columns = 3;
        this.dirty = true;
        this.setGrid(rows, columns);
    }

    public Grid(final int rows, final int columns, final boolean fill) {
        this.rows = 3;
        this.columns = 3;
        this.dirty = true;
        this.setGrid(rows, columns);
        this.fill = fill;
    }

    /**
     * Invisible children count here, though layout skips them. Example: 2 columns, a widest child
     * of 50, left and right padding of 4 each and spacing of 10 give a preferred width of 50*2 + 8
     * + 10 = 118.
     */
    protected void computeSize() {
        this.dirty = false;
        final SnapshotArray<Actor> children = this.getChildren();
        final int n = children.size;
        float maxW = 0.0f, maxH = 0.0f;
        for (int i = 0; i < n; ++i) {
            final Actor actor = children.get(i);
            float cellW, cellH;
            if (actor instanceof Layout) {
                final Layout layout = (Layout) actor;
                cellW = layout.getPrefWidth();
                cellH = layout.getPrefHeight();
            } else {
                cellW = actor.getWidth();
                cellH = actor.getHeight();
            }
            maxW = Math.max(maxW, cellW);
            maxH = Math.max(maxH, cellH);
        }
        this.contentWidth = maxW;
        this.contentHeight = maxH;
        this.prefWidth = maxW * this.columns + this.padLeft + this.padRight + (this.columns - 1) * this.spacingX;
        this.prefHeight = maxH * this.rows + this.padBottom + this.padTop + (this.rows - 1) * this.spacingY;
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (this.background != null) {
            // The background covers the group's bounds and is drawn before the children, so they
            // paint over it.
            this.background.draw(batch, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Counts cells, not children.
     */
    public int getCellCount() {
        return this.rows * this.columns;
    }

    public void setSpacing(final float x, final float y) {
        this.spacingX = x;
        this.spacingY = y;
    }

    public void setGrid(final int rows, final int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getColumns() {
        return this.columns;
    }

    @Override
    public float getPrefHeight() {
        if (this.dirty) {
            this.computeSize();
        }
        return this.prefHeight;
    }

    @Override
    public float getPrefWidth() {
        if (this.dirty) {
            this.computeSize();
        }
        return this.prefWidth;
    }

    public void setPadding(final float top, final float left, final float bottom, final float right) {
        this.padTop = top;
        this.padLeft = left;
        this.padBottom = bottom;
        this.padRight = right;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        this.dirty = true;
    }

    @Override
    public void layout() {
        final SnapshotArray<Actor> children = this.getChildren();
        final float ww = this.getWidth();
        final float hh = this.getHeight();
        // The inverse of computeSize: at the preferred width of 118 from that example, each cell
        // is (118 - 8 - 10) / 2 = 50 wide.
        final float cellW = (ww - this.padLeft - this.padRight - (this.columns - 1) * this.spacingX) / this.columns;
        final float cellH = (hh - this.padBottom - this.padTop - (this.rows - 1) * this.spacingY) / this.rows;
        final int n = children.size;
        int c = 0;
        for (int i = 0; i < n; ++i) {
            final Actor actor = children.get(i);
            if (actor.isVisible()) {
                float itemW, itemH;
                if (actor instanceof Layout) {
                    final Layout l = (Layout) actor;
                    itemW = l.getPrefWidth();
                    itemH = l.getPrefHeight();
                } else {
                    itemW = actor.getWidth();
                    itemH = actor.getHeight();
                }
                // visible children fill the rows from the top down
                final float rx = (this.rows - 1 - c / this.columns);
                final float cx = (c % this.columns);
                final float x = this.padLeft + cx * cellW + cx * this.spacingX;
                // scene2d y grows upward, so the row index is flipped: with 3 rows and 2 columns
                // the fourth visible child (c = 3) gets rx = 1 and cx = 1, the right cell of the
                // middle row.
                final float y = this.padBottom + rx * cellH + rx * this.spacingY;
                // A child larger than the cell in either direction is sized to exactly the cell.
                // Otherwise it keeps its own size, and the leftover space is split evenly on both
                // sides.
                if (this.fill || itemW > cellW || itemH > cellH) {
                    actor.setBounds(x, y, cellW, cellH);
                } else {
                    actor.setBounds(x + (cellW - itemW) * 0.5f, y + (cellH - itemH) * 0.5f, itemW, itemH);
                }
                // Only visible children advance the cell counter, so hidden ones leave no gap.
                ++c;
            }
        }
    }
}
