/*
 * Tracks one pointer at a time through touchDown, touchDragged and touchUp, converting each screen
 * position to stage coordinates. A touchDown is ignored while a pointer is already being tracked.
 * The trail only starts once the drag leaves a startDistance radius around the down point. From
 * then on, a new point is kept whenever the finger is minDistance from the newest kept point.
 * touchUp of the tracked pointer clears both the list and the drawing flag. path returns the live
 * list, not a copy, so callers see later changes.
 */
package swipe;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

/**
 * Follows one finger's drag across the stage and keeps the last points of it, newest first, for
 * the swipe trail. It never consumes the input, so the stage still gets every touch.
 */
public class FxLayer extends InputAdapter {
    /** Stage units a finger must move from the last kept point before a new point is kept. */
    public float minDistance = 20;
    /** Stage units a finger must move from where it went down before the trail starts. */
    public float startDistance = 20;

    /**
     * Upper bound on kept points; once an insert exceeds it, the oldest point is dropped from the
     * end.
     */
    private final int maxPoints;
    private final Stage stage;
    private final Array<Vector2> points = new Array<>();
    /**
     * Where the tracked finger went down, in stage coordinates; it becomes the trail's first point
     * once drawing starts.
     */
    private final Vector2 down = new Vector2();
    /**
     * Scratch vector reused for every drag event; only points that are kept get their own Vector2.
     */
    private final Vector2 touch = new Vector2();
    /**
     * Index of the tracked pointer, or -1 while none is down.
     */
    private int pointer = -1;
    private boolean drawing;

    public FxLayer(int maxPoints, Stage stage) {
        this.maxPoints = maxPoints;
        this.stage = stage;
    }

    /** Whether a swipe is under way and long enough to be drawn. */
    public boolean isDrawing() {
        return drawing;
    }

    /** The kept points in stage coordinates, the finger's newest position first. */
    public Array<Vector2> path() {
        return points;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (this.pointer == -1) {
            this.pointer = pointer;
            drawing = false;
            points.clear();
            // screenToStageCoordinates converts the vector in place, so down ends up holding stage
            // coordinates.
            stage.screenToStageCoordinates(down.set(screenX, screenY));
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != this.pointer) {
            return false;
        }
        stage.screenToStageCoordinates(touch.set(screenX, screenY));
        if (!drawing) {
            // With startDistance 20, a drag 15 units from the down point keeps the trail hidden.
            // At 20 or more, drawing starts on this same event.
            if (touch.dst(down) < startDistance) {
                return false;
            }
            drawing = true;
            // The down point seeds the list, so points.first() below always has a point to measure
            // against.
            points.add(new Vector2(down));
        }
        // The distance is measured from the newest kept point. With minDistance 20 and steady
        // 5-unit moves, a point is kept on every fourth move.
        if (touch.dst(points.first()) >= minDistance) {
            points.insert(0, new Vector2(touch));
            // With maxPoints 10, the eleventh point pushes the list to 11 and pop drops the
            // oldest, leaving 10.
            if (points.size > maxPoints) {
                points.pop();
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Lifts of any other pointer are ignored, so a second finger cannot end the tracked swipe.
        if (pointer == this.pointer) {
            this.pointer = -1;
            drawing = false;
            points.clear();
        }
        return false;
    }
}
