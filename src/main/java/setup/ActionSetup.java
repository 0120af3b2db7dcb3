/*
 * Registers the universal tween engine's accessor for scene2d Group. Tweens that target a Group
 * need it, so register must run before the first such tween is built.
 */
package setup;

import com.badlogic.gdx.scenes.scene2d.Group;

import aurelienribon.tweenengine.Tween;

import app.tween.accessor.GroupAccessor;

/**
 * Lets the tween actions (PoolableAction, FadeSwapAction) run on groups such as a stage's root.
 */
public class ActionSetup {

    /**
     * Registers the accessor for groups: tween type 1 moves, 2 scales, 3 rotates, 4 sets alpha.
     */
    public static void register() {
        Tween.registerAccessor(Group.class, new GroupAccessor());
    }
}
