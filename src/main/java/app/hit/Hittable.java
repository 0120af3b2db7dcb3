/*
 * Contract for widgets that expose a rectangular hit area and an input hook.
 */
package app.hit;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public interface Hittable {
    boolean handleInput(InputEvent e, int b);
    Rectangle getHitArea();
}
