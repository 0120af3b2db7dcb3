/*
 * Shows short, non-interactive toasts, either text lines or an "icon × count" row, stacked above
 * the screen center. Each new toast is placed 150 units above center, and every existing toast is
 * pushed 40 units higher. Each toast stays 4 s, fades over 0.2 s, then removes itself, returns to
 * its pool and triggers a recompute of the shared background rectangle. While it has children, the
 * group keeps itself on top of its siblings. Once empty, it detaches from its parent, and nothing
 * here attaches it again.
 */
package app.endless;

import app.core.Localizer;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.core.ServiceLocator;
import app.ui.effects.AnimatedDrawable;
import app.ui.effects.AnimatedImage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class ToastOverlay extends Group {

    /**
     * Labels are reused. Each showMessage call resets the text, color and alpha, so pooled labels
     * carry no old state.
     */
    Pool<Label> labelPool = new Pool<Label>(6) {
        @Override
        protected Label newObject() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Label label = new Label("", assets.getLabelStyle());
            label.setFontScale(0.8f);
            return label;
        }
    };

    Pool<ToastRow> toastPool = new Pool<ToastRow>(6) {
        @Override
        protected ToastRow newObject() {
            return new ToastRow();
        }
    };

    Rectangle bounds = new Rectangle();
    Drawable background;

    public ToastOverlay() {
        super();
        setSize(ScreenSize.width, ScreenSize.height);
        setTouchable(Touchable.disabled);

        background = ServiceLocator.get().getInstance(GameAssets.class).getSkin().getDrawable("toast_message_bg");
    }

    // The background spans all stacked toasts, starting just below the lowest one
    private void layout() {
        Array<Actor> toasts = getChildren();
        bounds.setSize(0, 0);
        int h = 40 * toasts.size;
        if (toasts.size > 0) {
            bounds.setSize(800, h);
            bounds.x = (getWidth() - 800) / 2f;
            bounds.y = toasts.get(toasts.size - 1).getY() - 5;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Moves the group to the end of its parent's children each frame, so it draws above
        // anything added later.
        setZIndex(Integer.MAX_VALUE);
        if (getChildren().size == 0) {
            // Runs after super.act, so a toast that removed itself during this frame can empty the
            // group, and the group detaches in the same frame.
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (getChildren().size > 0) {
            // The background is drawn before the children so the toasts appear on top of it.
            background.draw(batch, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        super.draw(batch, parentAlpha);
    }

    public void showAnimation(Animation animation, int count) {
        final ToastRow row = toastPool.obtain();
        row.setContent(animation, count);
        row.pack();

        row.setPosition((getWidth() - row.getWidth()) * 0.5f, (getHeight() - row.getHeight()) * 0.5f + 150);
        // alpha(1) comes first because a pooled row was faded to 0 on its previous use.
        row.addAction(Actions.sequence(Actions.alpha(1),
                Actions.delay(4),
                Actions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        row.remove();
                        toastPool.free(row);
                        layout();
                    }
                })));

        float y = row.getY();
        Array<Actor> toasts = getChildren();
        // Walks from the newest child to the oldest, placing each 40 above the one before. For
        // example, with the new row at y = 500, the previous newest moves to 540 and the one
        // before it to 580. Rows are moved and never shifted back down.
        for (int i = toasts.size - 1; i >= 0; i--) {
            Actor actor = toasts.get(i);
            y += 40;
            actor.setPosition(actor.getX(), y);
        }

        addActor(row);
        setVisible(true);
        layout();
    }

    public void showMessage(String message, final Color color) {
        // Splits only when a newline appears after the first character. Each line becomes its own
        // toast, added in order, so the last line ends up lowest.
        if (message.indexOf("\n") > 0) {
            String[] array = message.split("\\n");
            for (int i = 0; i < array.length; i++) {
                showMessage(array[i], color);
            }
            return;
        }
        final Label label = labelPool.obtain();
        label.setText(message);
        label.setColor(color);
        label.pack();
        label.setPosition((getWidth() - label.getWidth()) * 0.5f, (getHeight() - label.getHeight()) * 0.5f + 150);
        label.addAction(Actions.sequence(Actions.alpha(1),
                Actions.delay(4),
                Actions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        label.remove();
                        labelPool.free(label);
                        layout();
                    }
                })));

        float y = label.getY();
        Array<Actor> toasts = getChildren();

        for (int i = toasts.size - 1; i >= 0; i--) {
            Actor actor = toasts.get(i);
            y += 40;
            actor.setPosition(actor.getX(), y);
        }
        addActor(label);
        setVisible(true);
        layout();
    }

    /**
     * A one-line table made of a localized gain label, a 30-unit animated icon and a count label.
     */
    private class ToastRow extends Table {
        AnimatedImage icon;
        Label countLabel;

        public ToastRow() {
            GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
            Localizer localizer = ServiceLocator.get().getInstance(Localizer.class);
            Label text = new Label(localizer.get("text_gain"), assets.getLabelStyle());
            text.setFontScale(0.8f);
            icon = new AnimatedImage(null);
            countLabel = new Label("", assets.getLabelStyle());
            text.setColor(Color.YELLOW);
            countLabel.setColor(Color.YELLOW);
            countLabel.setFontScale(0.8f);

            add(text).padRight(12);
            add(icon).size(30).padRight(8);
            add(countLabel);
        }

        public void setContent(Animation animation, int count) {
            icon.setDrawable(new AnimatedDrawable(animation));
            // For example, a count of 5 is shown as "x 5". The icon gets a new AnimatedDrawable on
            // each call, so pooled rows never share one.
            countLabel.setText(String.format("x %d", count));
        }
    }
}
