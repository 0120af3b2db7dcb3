/*
 * A touch-disabled WidgetGroup of two white-texture Images tinted in gold shades; layout() sizes
 * glow to the whole group and core to a middle band. play() clears any running actions and starts
 * two endless loops. glow swings between alpha 0.3 and 0.7 while stretching vertically to 1.25,
 * and core blinks between alpha 0.6 and 1.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import app.core.ServiceLocator;
import app.game2.GameAssets;

/**
 * The energy band shown over the orb board while the super orb charges: a golden glow that fills
 * the effect's size and pulses once play() has started it. Fading the effect in and out is left to
 * its owner.
 */
public class LandEnergyConfig extends WidgetGroup {
    private final Image glow;
    private final Image core;

    public LandEnergyConfig() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        glow = new Image(assets.getWhiteTexture());
        glow.setColor(Color.valueOf("fdcb69"));
        core = new Image(assets.getWhiteTexture());
        core.setColor(Color.valueOf("fff3c4"));
        addActor(glow);
        addActor(core);
        // With touch disabled, neither the group nor its images take hits, so touches fall through
        // to the actors below.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void layout() {
        glow.setBounds(0, 0, getWidth(), getHeight());
        // A centred origin makes the vertical scale grow the glow outward from its middle instead
        // of upward from its bottom edge.
        glow.setOrigin(getWidth() / 2, getHeight() / 2);
        // The bright core is a third of the band's height, along its middle.
        core.setBounds(0, getHeight() / 3, getWidth(), getHeight() / 3);
        // getHeight()/6 is half the core's own height, so this origin is the core's centre.
        core.setOrigin(getWidth() / 2, getHeight() / 6);
    }

    /** Starts the pulse over from its beginning. */
    public void play() {
        // Clearing the actions first, and then restoring alpha and scale, lets play() be called
        // again mid-pulse without stacking loops or starting from a half-stretched glow.
        glow.clearActions();
        core.clearActions();
        glow.getColor().a = 0.3f;
        glow.setScale(1, 1);
        glow.addAction(Actions.forever(Actions.sequence(
                Actions.parallel(Actions.alpha(0.7f, 0.4f, Interpolation.sine), Actions.scaleTo(1, 1.25f, 0.4f, Interpolation.sine)),
                Actions.parallel(Actions.alpha(0.3f, 0.4f, Interpolation.sine), Actions.scaleTo(1, 1, 0.4f, Interpolation.sine)))));
        core.getColor().a = 0.8f;
        core.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(1f, 0.2f), Actions.alpha(0.6f, 0.2f))));
    }
}
