/*
 * Stand-in (device): plays the part of the phone for an AndroidApplication started here under
 * Robolectric. The real device has a GL thread that creates the surface and asks for a frame
 * sixty times a second, and a touch screen; here the caller asks for each frame and each tap.
 * With GlStandIn as the driver, libGDX calls the game's create(), resize() and render() as on a
 * phone. screenText() reports what the screen shows: the texts of the visible scene2d actors of
 * the stages that take the input.
 */
package standin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Device {
    private final AndroidGraphics graphics;
    private final GL10 gl10 = GlStandIn.gl10();

    /** Creates the surface: libGDX then calls the game's create() and resize(width, height). */
    public Device(int width, int height) {
        graphics = (AndroidGraphics) Gdx.graphics;
        graphics.onSurfaceCreated(gl10, null);
        GL20 gl20 = GlStandIn.gl20();
        graphics.setGL20(gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        graphics.onSurfaceChanged(gl10, width, height);
    }

    /** One frame: libGDX runs posted runnables, input events and the game's render(). */
    public void frame() {
        graphics.onDrawFrame(gl10);
    }

    public void frames(int count) {
        // libGDX takes each frame's delta time from the wall clock, so frames run back to back
        // here pass far less game time than on a phone, where sixty take about a second.
        for (int i = 0; i < count; i++) frame();
    }

    /** A finger down and up at a screen position (y down from the top), then one frame. */
    public void tap(float x, float y) {
        View view = graphics.getView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        frame();
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        frame();
    }

    /** Taps the visible actor that shows this text; false when none shows it. */
    public boolean tap(String text) {
        for (Stage stage : stages()) {
            Actor actor = find(stage.getRoot(), text);
            if (actor != null) {
                Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
                stage.stageToScreenCoordinates(centre);
                tap(centre.x, centre.y);
                return true;
            }
        }
        return false;
    }

    /** The texts the screen shows, one a line, front stage last. */
    public String screenText() {
        List<String> lines = new ArrayList<>();
        for (Stage stage : stages()) collect(stage.getRoot(), lines);
        return String.join("\n", lines);
    }

    /** The stages that take the input, as the game set them on Gdx.input. */
    public static List<Stage> stages() {
        List<Stage> stages = new ArrayList<>();
        addStages(Gdx.input.getInputProcessor(), stages);
        return stages;
    }

    private static void addStages(InputProcessor processor, List<Stage> stages) {
        if (processor instanceof Stage) {
            stages.add((Stage) processor);
        } else if (processor instanceof InputMultiplexer) {
            for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) addStages(p, stages);
        }
    }

    private static String text(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().toString();
        if (actor instanceof TextField) return ((TextField) actor).getText();
        return null;
    }

    private static void collect(Actor actor, List<String> lines) {
        if (!actor.isVisible()) return;
        String text = text(actor);
        if (text != null && !text.trim().isEmpty()) lines.add(text.trim());
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, lines);
        }
    }

    private static Actor find(Actor actor, String text) {
        if (!actor.isVisible()) return null;
        if (actor instanceof Group) {
            for (int i = ((Group) actor).getChildren().size - 1; i >= 0; i--) {
                Actor hit = find(((Group) actor).getChildren().get(i), text);
                if (hit != null) return hit;
            }
        }
        String own = text(actor);
        if (own != null && own.trim().equals(text)) {
            Actor target = actor.getParent() instanceof TextButton ? actor.getParent() : actor;
            return target;
        }
        return null;
    }
}
