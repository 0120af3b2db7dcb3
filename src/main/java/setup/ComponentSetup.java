/*
 * Registers the universal tween engine's accessor for scene2d Actor. register has to run before
 * any tween targets an actor.
 */
package setup;

import com.badlogic.gdx.scenes.scene2d.Actor;

import aurelienribon.tweenengine.Tween;

import app.tween.accessor.ActorAccessor;

/**
 * Lets the tween engine drive the screen's actors.
 */
public class ComponentSetup {

    /**
     * Registers the accessor for actors: tween type 1 moves, 2 scales.
     */
    public static void register() {
        Tween.registerAccessor(Actor.class, new ActorAccessor());
    }
}
