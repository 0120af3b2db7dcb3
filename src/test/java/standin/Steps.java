package standin;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameController;
import app.game2.SaveProfile;

/**
 * What a player's steps take in the game that Started runs: frames until an answer of the server
 * stand-in has come back, the dialog shown, typing into its fields, taps on a text key.
 */
public final class Steps {
    private Steps() {
    }

    public static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper();
            Started.device().frame();
            Thread.sleep(5);
        }
    }

    /** Frames until the condition holds (true), or ten seconds pass (false). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            frames(1);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the step, then frames until the server stand-in has had this call and its answer is handled. */
    public static void answered(String call, Step step) throws Exception {
        int before = count(call);
        step.run();
        waitFor(() -> count(call) > before);
        frames(10);
    }

    public interface Step {
        void run() throws Exception;
    }

    public static int count(String call) {
        int n = 0;
        for (String c : Started.server().calls()) if (c.equals(call)) n++;
        return n;
    }

    public static void post(int event, Object payload) {
        ServiceLocator.get().getInstance(EventBus.class).post(event, payload);
    }

    public static DialogRouter router() {
        return ServiceLocator.get().getInstance(GameController.class).screen.getDialogRouter();
    }

    public static SaveProfile save() {
        return ServiceLocator.get().getInstance(SaveProfile.class);
    }

    /** Taps what shows the game's text for this key; false when nothing shows it. */
    public static boolean tap(String key) {
        boolean tapped = Started.device().tap(GameUtils.getText(key));
        try {
            frames(3);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return tapped;
    }

    public static boolean showsText(String text) {
        return Started.device().screenText().contains(text);
    }

    /** The shown actor of this class (a dialog) on the stages that take the input, or null. */
    public static <T extends Actor> T shown(Class<T> type) {
        for (Stage stage : Device.stages()) {
            T found = find(stage.getRoot(), type);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends Actor> T find(Actor actor, Class<T> type) {
        if (!actor.isVisible()) return null;
        if (type.isInstance(actor)) return type.cast(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Takes every dialog off the stages at once (scene2d's hide without an action), as a test's last step. */
    public static void closeDialogs() {
        if (Gdx.input == null) return;
        for (Stage stage : Device.stages()) {
            for (Actor actor : stage.getActors().toArray(Actor.class)) {
                if (actor instanceof Dialog) ((Dialog) actor).hide(null);
            }
        }
    }

    /** Types into the index-th text field of an actor, as the keyboard leaves it. */
    public static void type(Actor in, int index, String text) {
        field(in, new int[] {index}).setText(text);
    }

    private static TextField field(Actor actor, int[] left) {
        if (actor instanceof TextField && left[0]-- == 0) return (TextField) actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                TextField found = field(child, left);
                if (found != null) return found;
            }
        }
        return null;
    }
}
