/*
 * Gathers unrelated static helpers: layout and touch setup for scene2d actors, entity creation and
 * cleanup in the ecs world, font generation, and parsing and formatting of table values. None of
 * them keeps state between calls.
 */
package app.bounds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.SnapshotArray;

import app.collect.SortableList;
import app.geom.StateStack;
import app.task.BaseTask;
import ecs.Entity;
import ecs.World;

/**
 * Static helpers shared by the widgets, the data tables and the battle code.
 */
public class UiUtils {

    /**
     * Sizes a drawable for use as a stretched background: its minimum size shrinks to its fixed
     * borders (0 for a drawable without borders), so the widget's own size decides how large it is
     * drawn, while the border padding stays. The drawable itself is changed and returned, so pass a
     * copy (skin.newDrawable) to leave the skin's shared one as it is.
     */
    public static <T extends Drawable> T wrapDrawable(T drawable) {
        // For example, a nine-patch with borders 4/4 left-right and 3/5 top-bottom gets a minimum
        // size of 8 by 8.
        drawable.setMinWidth(drawable.getLeftWidth() + drawable.getRightWidth());
        drawable.setMinHeight(drawable.getTopHeight() + drawable.getBottomHeight());
        return drawable;
    }

    /**
     * The actor's bounds in stage coordinates, with its scale and rotation and those of its
     * parents applied. A new rectangle on each call.
     */
    public static Rectangle getBounds(Actor actor) {
        Vector2 a = actor.localToStageCoordinates(new Vector2(0, 0));
        Vector2 b = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
        // Only the local corners (0, 0) and (width, height) are mapped. Min and abs keep the size
        // positive when a negative scale mirrors the actor.
        return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
    }

    /**
     * Makes the actor take touches as a whole: it becomes touchable and its children stop taking
     * touches of their own, so a tap anywhere on it reaches its listeners with the actor itself
     * as the target. A child that should keep its own touches is set touchable again afterwards.
     */
    public static void registerHittable(Actor actor) {
        actor.setTouchable(Touchable.enabled);
        if (actor instanceof Group) {
            // Only the children present now are changed; actors added later keep their own
            // touchability.
            SnapshotArray<Actor> children = ((Group) actor).getChildren();
            for (int i = 0, n = children.size; i < n; i++) {
                children.get(i).setTouchable(Touchable.disabled);
            }
        }
    }

    /**
     * Creates an entity in the world that runs the task (on its state stack) and adds it to the
     * world; the systems see it from the next pass on.
     */
    public static Entity spawn(World world, BaseTask task) {
        Entity entity = world.createEntity();
        StateStack stateStack = world.createComponent(StateStack.class);
        // The task is pushed and the component attached before init, so the entity starts out with
        // its task.
        stateStack.pushState(task);
        entity.add(stateStack);
        entity.init();
        return entity;
    }

    /** True for an entity that exists and has not been removed from its world. */
    public static boolean isActive(Entity entity) {
        // A removed entity has id -1, and null counts as inactive.
        return entity != null && entity.id != -1;
    }

    /** Removes every entity of the group from the world. */
    public static void clearGroup(SortableList<Entity> group) {
        // The loop runs backwards, so it stays valid if destroying an entity takes it out of this
        // list.
        for (int i = group.size() - 1; i >= 0; i--) {
            group.get(i).destroy();
        }
    }

    /** The whole text of an internal (asset) file, read as UTF-8. */
    public static String readAsset(String path) {
        return Gdx.files.internal(path).readString("UTF-8");
    }

    /** Runs the runnable on the stage's update after the delay in seconds. */
    public static void runLater(Stage stage, float delay, Runnable runnable) {
        // The delay counts in stage time, so nothing runs while the stage's act is not called.
        stage.addAction(Actions.delay(delay, Actions.run(runnable)));
    }

    /** A font rendered from a TrueType file holding the given characters only. */
    public static BitmapFont createFont(FileHandle file, int size, String characters) {
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = size;
        parameter.characters = characters;
        // Linear filtering on both min and mag smooths scaled text; characters outside the given
        // set get no glyph.
        parameter.minFilter = parameter.magFilter = Texture.TextureFilter.Linear;
        return generate(file, parameter);
    }

    /** Like createFont, with a drop shadow of the given colour and offset. */
    public static BitmapFont createGeneratedFont(FileHandle file, int size, String characters, Color shadowColor,
                                                 int shadowOffsetX, int shadowOffsetY) {
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = size;
        parameter.characters = characters;
        parameter.shadowColor = shadowColor;
        parameter.shadowOffsetX = shadowOffsetX;
        parameter.shadowOffsetY = shadowOffsetY;
        parameter.minFilter = parameter.magFilter = Texture.TextureFilter.Linear;
        return generate(file, parameter);
    }

    private static BitmapFont generate(FileHandle file, FreeTypeFontGenerator.FreeTypeFontParameter parameter) {
        // The glyphs are all rendered here, so the generator is not needed afterwards.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(file);
        try {
            return generator.generateFont(parameter);
        } finally {
            // The generator is disposed even when generateFont throws.
            generator.dispose();
        }
    }

    /** Pads the button's content, in Table order: top, left, bottom, right. */
    public static void setPadding(Table button, float top, float left, float bottom, float right) {
        button.pad(top, left, bottom, right);
        // The parents are invalidated so the new padding is laid out on the next pass.
        button.invalidateHierarchy();
    }

    /** Gives the actor's cell in its parent table the minimum width. */
    public static void setMinWidth(Actor actor, float width) {
        // Nothing changes when the parent is not a Table or holds no cell for the actor.
        if (actor.getParent() instanceof Table) {
            Table table = (Table) actor.getParent();
            Cell<Actor> cell = table.getCell(actor);
            if (cell != null) {
                cell.minWidth(width);
                table.invalidateHierarchy();
            }
        }
    }

    /** Whether the ranges [start1, end1] and [start2, end2] share a point. */
    public static boolean overlaps(float start1, float end1, float start2, float end2) {
        // Touching ends count as overlapping: [0, 5] and [5, 8] give true.
        return start1 <= end2 && start2 <= end1;
    }

    /** A name read from a table, without surrounding blanks. */
    public static String normalize(String text) {
        // Null stays null.
        return text == null ? null : text.trim();
    }

    public static ProtectedInt[] toProtectedInts(int[] values) {
        ProtectedInt[] result = new ProtectedInt[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value gets its own new ProtectedInt, in the same order.
            result[i] = new ProtectedInt(values[i]);
        }
        return result;
    }

    /** A pool from a flat list of (id, weight) pairs; an odd last value is left out. */
    public static WeightedPool createPool(int[] pairs) {
        WeightedPool pool = new WeightedPool();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // For example, [7, 3, 9, 1] adds id 7 with weight 3 and id 9 with weight 1.
            pool.add(pairs[i], pairs[i + 1]);
        }
        return pool;
    }

    /** The text in the highlight colour, as font markup. */
    public static String colorize(String text) {
        // The markup only takes effect when the font has markup enabled; the trailing [] returns
        // to the previous colour.
        return "[#ffcb21]" + text + "[]";
    }

    /** A byte count as text, e.g. 512 B, 3.4 KB, 12.5 MB. */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            // For example, 3500 bytes give 3.418, shown as 3.4 KB. The decimal separator follows
            // the default locale.
            return String.format("%.1f KB", bytes / 1024f);
        }
        return String.format("%.1f MB", bytes / (1024f * 1024f));
    }

    public static int getIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Surrounding blanks are trimmed, so " 42 " gives 42; text that is empty or not a
            // number gives the default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void shuffle(IntArray array) {
        // The array is shuffled in place.
        array.shuffle();
    }
}
