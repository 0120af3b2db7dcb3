/*
 * Tweens a Group's alpha to 0 over 500 time units with linear easing through GroupAccessor, then
 * checks the value halfway through and at the end.
 */
package app.tween.accessor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Group;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

public class GroupAccessorTest {

    @Test
    public void alphaTweenFadesTheGroupThroughTheTweenEngine() {
        // The accessor must be registered before Tween.to is called with a Group target.
        Tween.registerAccessor(Group.class, new GroupAccessor());
        Group group = new Group();
        TweenManager manager = new TweenManager();
        Tween.to(group, 4, 500).target(0f).ease(Linear.INOUT).start(manager);

        // With linear easing, 250 of 500 units leaves alpha at 1 - 0.5 = 0.5.
        manager.update(250);
        assertEquals(0.5f, group.getColor().a, 1e-4f);
        manager.update(250);
        assertEquals(0f, group.getColor().a, 1e-4f);
    }
}
