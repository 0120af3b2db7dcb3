/*
 * Shows a spinner image over a background image and turns the spinner continuously as a busy
 * indicator. The constructor registers the widget with UiUtils.registerHittable and
 * GameUtils.attachPressEffect, and getHitArea reports the widget's bounds from UiUtils. The
 * preferred size is the larger of the two images' sizes on each axis. layout stretches the
 * background over the whole widget and places a square spinner half the widget's width across.
 */
package app.ui;

import app.bounds.UiUtils;
import app.battle.GameUtils;
import app.hit.Hittable;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class SpinnerWidget extends WidgetGroup implements Hittable {
    Image spinner;
    Image background;

    public SpinnerWidget(Drawable spinnerDrawable, Drawable backgroundDrawable) {
        spinner = new Image(spinnerDrawable, Scaling.fit);
        background = new Image(backgroundDrawable, Scaling.fit);

        addActor(spinner);
        // Added after the spinner, so the background is drawn on top of it.
        addActor(background);

        UiUtils.registerHittable(this);
        GameUtils.attachPressEffect(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Turns the spinner 180 degrees per second, with the negative sign making it clockwise; at
        // 60 frames per second that is about 3 degrees per frame.
        spinner.setRotation(spinner.getRotation() - 180 * delta);
    }

    @Override
    public boolean handleInput(InputEvent event, int button) {
        // Reports false for every input event.
        return false;
    }

    @Override
    public Rectangle getHitArea() {
        return UiUtils.getBounds(this);
    }

    @Override
    public float getPrefHeight() {
        return Math.max(spinner.getPrefHeight(), background.getPrefHeight());
    }

    @Override
    public float getPrefWidth() {
        return Math.max(spinner.getPrefWidth(), background.getPrefWidth());
    }

    @Override
    public void layout() {
        final float sw = getWidth();
        final float sh = getHeight();
        final float size = sw * 0.5f;

        background.setBounds(0, 0, sw, sh);
        // Horizontally centred, with its bottom edge at 30% of the widget's height.
        spinner.setBounds((sw - size) * 0.5f, sh * 0.3f, size, size);

        // rotate the spinner around its own center
        spinner.setOrigin(size / 2, size / 2);
        final float mid = sw / 2;
        setOrigin(mid, mid);
    }
}
