/*
 * Tween engine accessor that reads and writes an Actor's position or scale as two values.
 */
package app.tween.accessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

import aurelienribon.tweenengine.TweenAccessor;

// tween types: 1 = position, 2 = scale
public class ActorAccessor implements TweenAccessor<Actor> {

    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
        System.out.println("getValue at actor...");
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                // The return value tells the engine how many slots were filled, and -1 marks an
                // unknown type.
                return 2;
            case 2:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
        // Unknown types are ignored and leave the actor unchanged.
        switch (tweenType) {
            case 1:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                break;
            case 2:
                target.setScaleX(newValues[0]);
                target.setScaleY(newValues[1]);
                break;
        }
    }
}
