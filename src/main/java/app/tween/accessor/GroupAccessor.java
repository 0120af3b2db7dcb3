/*
 * Tween engine accessor for a Group. It reads and writes position and scale as two values, and
 * rotation or alpha as one value.
 */
package app.tween.accessor;

import com.badlogic.gdx.scenes.scene2d.Group;

import aurelienribon.tweenengine.TweenAccessor;

// tween types: 1 = position, 2 = scale, 3 = rotation, 4 = alpha
public class GroupAccessor implements TweenAccessor<Group> {

    @Override
    public int getValues(Group target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case 2:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case 3:
                returnValues[0] = target.getRotation();
                // Rotation and alpha fill only the first slot, so the count returned is 1.
                return 1;
            case 4:
                returnValues[0] = target.getColor().a;
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Group target, int tweenType, float[] newValues) {

        // Unknown tween types change nothing.
        switch (tweenType) {
            case 1:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                break;
            case 2:
                target.setScaleX(newValues[0]);
                target.setScaleY(newValues[1]);
                break;
            case 3:
                target.setRotation(newValues[0]);
                break;
            case 4:
                // Alpha is set by replacing the whole color with white at the new alpha, so any
                // tint on the group is lost while this tween runs.
                target.setColor(1f, 1f, 1f, newValues[0]);
                break;
        }
    }
}
