/*
 * Lays out buttons in a single horizontal row and also adds each one to a ButtonGroup, so checking
 * one button unchecks the others. The preferred size is cached and rebuilt lazily by computeSize
 * whenever invalidate marks it stale. layout places visible children left to right from the left
 * padding, bottom-aligned at the bottom padding, with heights clamped to the space between the top
 * and bottom padding.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class ButtonRow extends WidgetGroup {
    private float prefWidth, prefHeight;
    private float spacing, paddingTop, paddingLeft, paddingBottom, paddingRight;
    /**
     * Starts true so the first getPrefWidth or getPrefHeight call computes the size.
     */
    private boolean sizeInvalid = true;

    private ButtonGroup buttonGroup = new ButtonGroup();

    private void computeSize() {
        sizeInvalid = false;

        Array<Actor> children = getChildren();

        // find out how many there are
        int cnt = 0;

        int size = children.size;
        for (int i = 0; i < size; i++) {
            Actor actor = children.get(i);
            if (!actor.isVisible())
                continue;
            cnt++;
        }


        // Spacing goes only between visible children, so 3 children with spacing 5, no padding and
        // preferred widths of 40 give 5 * 2 + 120 = 130.
        prefWidth = paddingLeft + paddingRight + spacing * (cnt - 1);
        prefHeight = 0;

        for (int i = 0; i < size; i++) {
            Actor actor = children.get(i);
            if (!actor.isVisible())
                continue;

            // Layout children contribute their preferred size; plain actors contribute their
            // current size.
            if (actor instanceof Layout) {
                Layout layout = (Layout) actor;
                prefWidth += layout.getPrefWidth();
                prefHeight = Math.max(prefHeight, layout.getPrefHeight());
            } else {
                prefWidth += actor.getWidth();
                prefHeight = Math.max(prefHeight, actor.getHeight());
            }
        }

        prefHeight += paddingTop + paddingBottom;
        // Rounded to whole pixels, matching the rounded bounds that layout sets.
        prefWidth = Math.round(prefWidth);
        prefHeight = Math.round(prefHeight);
    }

    public void addButton(Button button) {
        addActor(button);
        buttonGroup.add(button);
    }

    /**
     * Indexes follow the order of addButton calls; out-of-range indexes are silently ignored.
     */
    public void selectButton(int ix) {
        if (ix >= buttonGroup.getButtons().size || ix < 0)
            return;

        Button button = (Button) buttonGroup.getButtons().get(ix);
        // Checking through the group lets the ButtonGroup uncheck the previously checked button.
        button.setChecked(true);
    }

    @Override
    public float getPrefHeight() {
        if (sizeInvalid)
            computeSize();
        return prefHeight;
    }

    @Override
    public float getPrefWidth() {
        if (sizeInvalid)
            computeSize();
        return prefWidth;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Any invalidation, including one from a child, forces the next preferred-size query to
        // recompute.
        sizeInvalid = true;
    }

    @Override
    public void layout() {
        float x, spacing;

        spacing = this.spacing;

        Array<Actor> children = getChildren();
        int size = children.size;
        // The height available to children inside the vertical padding.
        float prefHeight = getHeight() - paddingTop - paddingBottom;
        x = paddingLeft;

        for (int i = 0; i < size; i++) {
            Actor actor = children.get(i);
            if (!actor.isVisible())
                continue;

            float width = 0;
            float height = 0;

            Layout l = null;
            if (actor instanceof Layout) {
                Layout layout = (Layout) actor;

                l = layout;
                // The preferred height is capped by the available height but never drops below the
                // minimum; for example, preferred 50, available 40 and minimum 30 give 40.
                height = Math.max(Math.min(layout.getPrefHeight(), prefHeight), layout.getMinHeight());

                float maxHeight = layout.getMaxHeight();
                // A max height of zero or less means no cap.
                if (maxHeight > 0 && height > maxHeight) {
                    height = maxHeight;
                }
                width = layout.getPrefWidth();
            } else {
                width = actor.getWidth();
                height = actor.getHeight();
            }

            // Every child sits on the bottom padding; widths are not shrunk to fit the row's
            // actual width.
            actor.setBounds(Math.round(x), Math.round(paddingBottom), Math.round(width), Math.round(height));

            // Advances by the unrounded width so rounding errors do not accumulate across
            // children.
            x += width + spacing;

            if (l != null) {
                // Validated after its bounds are set so the child lays out its own content at the
                // new size.
                l.validate();
            }
        }
    }
}
