package standin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Instrumentation;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Base64Coder;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.core.Components;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.game.GameApp;
import app.game2.DialogRouter;
import app.game2.GameController;
import app.game2.GameWorld;
import app.game2.SaveProfile;
import app.dialog.NameInputDialog;
import app.endless.TravelTimeOverlay;
import app.game3.PlayerData2;
import game.net.CommandDispatcher;
import ecs.Entity;

/**
 * What a player's steps take in the game that Started runs: frames until an answer of the server
 * stand-in has come back, the dialog shown, typing into its fields, taps on a text key.
 */
public final class Steps {
    private Steps() {
    }

    /** The started game (Started), once its start-up calls to the server have been answered. */
    public static GameApp game() throws Exception {
        GameApp app = Started.game();
        // The first frames after start issue an "activate" call. Waiting for it, plus 10 frames,
        // keeps its answer from arriving in the middle of a test.
        waitFor(() -> count("activate") > 0);
        frames(10);
        return app;
    }

    public static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Runs the Android tasks posted on the main thread, then draws one game frame.
            ShadowLooper.idleMainLooper();
            Started.device().frame();
            Thread.sleep(5);
        }
    }

    /** Frames until the condition holds (true), or ten seconds pass (false). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The frame comes before the check, so even a condition that already holds costs one
        // frame.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            frames(1);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the step, then frames until the server stand-in has had this call and its answer is handled. */
    public static void answered(String call, Step step) throws Exception {
        // The count is taken before the step, so earlier calls of the same name don't satisfy the
        // wait. If the call never comes, the wait ends after 10 s without an error.
        int before = count(call);
        step.run();
        waitFor(() -> count(call) > before);
        // The call's arrival at the server comes before its answer is handled in the game, so 0.4
        // s more of frames follows.
        seconds(0.4f);
    }

    /** Frames for this much real time (the game's timers run on real frame time). */
    public static void seconds(float seconds) throws InterruptedException {
        // Runs whole frames until the time is up, so the last frame can end a little after it.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) frames(1);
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

    /** A free trip (a new day) from the travel dialog's start button: true once the player is in the foreign land and the overlay is gone. */
    public static boolean travelToForeignLand() throws InterruptedException {
        PlayerData2 user = save().userData;
        // Resetting the travel date and count before the dialog opens is what makes the trip free,
        // as the method's comment describes.
        user.travelDate = -1;
        user.setTravelCount(0);
        router().showTravelTime(true);
        // The && chain stops at the first failure: a missing start button returns false without
        // waiting. Each waitFor allows up to 10 s.
        return tap("text_start_travel_time") && waitFor(() -> user.foreignLand)
                && waitFor(() -> shown(TravelTimeOverlay.class) == null);
    }

    /** Frames until no dialog is still springing open (BaseDialog.show scales it in over 0.8 s). */
    public static void dialogsStill() throws InterruptedException {
        waitFor(() -> {
            for (Stage stage : Device.stages()) {
                for (Actor actor : stage.getActors()) {
                    // Any running action on a Dialog counts as still opening, whatever the action
                    // is.
                    if (actor instanceof Dialog && actor.getActions().size > 0) return false;
                }
            }
            return true;
        });
    }

    /** Taps what shows the game's text for this key; false when nothing shows it. */
    public static boolean tap(String key) {
        try {
            dialogsStill();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The key is turned into the text the game shows, and the device taps what shows that
        // text.
        boolean tapped = Started.device().tap(GameUtils.getText(key));
        try {
            frames(3);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return tapped;
    }

    /** Taps what shows the game's text for this key inside the given actor (a dialog). */
    public static void tap(Actor in, String key) throws InterruptedException {
        String text = GameUtils.getText(key);
        Actor label = find(in, Label.class, l -> text.equals(l.getText().toString().trim()));
        // A label inside a TextButton is replaced by the button itself, so the tap lands on the
        // button's centre.
        tapActor(label.getParent() instanceof TextButton ? label.getParent() : label);
    }

    /** Taps the middle of an actor on its stage. */
    public static void tapActor(Actor actor) throws InterruptedException {
        dialogsStill();
        // The centre goes from actor coordinates to stage coordinates, then to screen coordinates
        // (y down), which is what Device.tap takes.
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(centre);
        Started.device().tap(centre.x, centre.y);
        frames(3);
    }

    /** The next intent the game's activity started (a page, the store, the installer), or null. */
    public static Intent startedIntent() {
        // The activity's Instrumentation is read by reflection, and the next started activity is
        // taken from its Robolectric shadow. Each call consumes one intent.
        Instrumentation own = ReflectionHelpers.getField(Gdx.app, "mInstrumentation");
        return ReflectionHelpers.callInstanceMethod(Shadows.shadowOf(own), "getNextStartedActivity");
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
        return find(actor, type, t -> true);
    }

    private static <T extends Actor> T find(Actor actor, Class<T> type, Predicate<T> which) {
        // An invisible actor hides its whole subtree from the search.
        if (!actor.isVisible()) return null;
        // The search is depth first and checks the actor before its children, so the first match
        // in child order wins.
        if (type.isInstance(actor) && which.test(type.cast(actor))) return type.cast(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type, which);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Names the hero through NameInputDialog (job 55's path); the safe code the server gave. */
    public static String nameHero(String name) throws Exception {
        router().showNameInput();
        frames(3);
        type(shown(NameInputDialog.class), 0, name);
        // The confirm tap counts as done once the server has had "saveUserName", plus 0.4 s of
        // frames.
        answered("saveUserName", () -> tap("text_confirm"));
        closeDialogs();
        return Started.server().safeCode(name);
    }

    /** Another phone restores this name's save with a code, as its client's confirmUserData does. */
    public static void otherPhoneRestores(String name, String code) throws Exception {
        otherPhoneCalls("confirmUserData", name, "\"userCode\":\"" + code + "\"");
    }

    /** Another phone names its hero, as its client's saveUserName uploads the name and a save; the safe code the server gave. */
    public static String otherPhoneNames(String name, String saveJson) throws Exception {
        otherPhoneCalls("saveUserName", name, "\"userData\":\"" + Base64Coder.encodeString(saveJson) + "\"");
        return Started.server().safeCode(name);
    }

    /** Another phone's client calls the server for this name, with the call's own field, and is answered. */
    private static void otherPhoneCalls(String call, String name, String field) throws Exception {
        Net.HttpRequest request = GameUtils.createPostRequest(GameUtils.buildApiUrl(call));
        request.setContent(GameUtils.buildSignedPayload("{\"uuid\":\"other-phone\",\"userName\":\"" + name
                + "\"," + field + "}", SaveProfile.getSdkChannel()));
        answered(call, () -> ServiceLocator.get().getInstance(CommandDispatcher.class).post(request, null, false));
    }

    /** The actor of this class that passes the check, on the stages that take the input, or null. */
    public static <T extends Actor> T shown(Class<T> type, Predicate<T> which) {
        for (Stage stage : Device.stages()) {
            T found = find(stage.getRoot(), type, which);
            if (found != null) return found;
        }
        return null;
    }

    /** Takes every dialog off the stages at once (scene2d's hide without an action), as a test's last step. */
    public static void closeDialogs() {
        // Gdx.input is null before any game has started, so there are no stages to clear.
        if (Gdx.input == null) return;
        for (Stage stage : Device.stages()) {
            // The actors are copied to an array first, because hiding a dialog changes the stage's
            // actor list during the loop.
            for (Actor actor : stage.getActors().toArray(Actor.class)) {
                if (actor instanceof Dialog) ((Dialog) actor).hide(null);
            }
        }
    }

    /** Types into the index-th text field of an actor, as the keyboard leaves it. */
    public static void type(Actor in, int index, String text) {
        // A one-element array serves as a counter shared through the recursion: index 0 is the
        // first text field in depth-first order.
        field(in, new int[] {index}).setText(text);
    }

    private static TextField field(Actor actor, int[] left) {
        // The counter drops only at text fields. For index 1, the first field turns 1 into 0 and
        // is passed over, and the second field finds 0 and is returned. Unlike find, invisible
        // fields are counted too.
        if (actor instanceof TextField && left[0]-- == 0) return (TextField) actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                TextField found = field(child, left);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Plays the battle on, a frame and then 0.3 s of game time at a go, tapping the field each
     * time (InputHandlerSystem's 13) when tapping, until the condition holds (at most 400 times).
     */
    public static boolean battleUntil(boolean tapping, BooleanSupplier done) throws InterruptedException {
        GameController controller = ServiceLocator.get().getInstance(GameController.class);
        // Up to 400 passes of 0.3 s of game time each, so at most 120 s of game time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            if (tapping) {
                MessageEvent tap = MessageEvent.create(13);
                // Event 13 is the field tap of InputHandlerSystem. A new event is queued on every
                // pass while tapping.
                tap.time = 1;
                controller.entityWorld.queueEvent(tap);
            }
            frames(1);
            // The frame does not advance the battle by itself; update(0.3f) then moves it by a
            // fixed 0.3 s, whatever real time has passed.
            controller.update(0.3f);
        }
        return done.getAsBoolean();
    }

    /**
     * Lets the battle run untapped until the first monster has come up to the hero (x 200; game
     * time), then on real frames, which run the monsters' attack animations, until it strikes him:
     * true once the orange number of his wound (GameUtils' damage style 6) has shown and, flown up
     * and landed, is gone.
     */
    public static boolean heroWoundNumberLandsAndGoes() throws InterruptedException {
        // Returns false if, after 400 battle steps, there is no monster or the first one has not
        // come within x 200.
        if (!battleUntil(false, () -> GameWorld.alienGroup.size() > 0
                && Components.positions.get(GameWorld.alienGroup.get(0)).min < 200)) return false;
        if (!waitFor(() -> woundNumber() != null)) return false;
        Entity wound = woundNumber();
        // The wound entity is captured once, so the wait ends when that particular text leaves
        // textGroup.
        return waitFor(() -> !GameWorld.textGroup.contains(wound));
    }

    private static Entity woundNumber() {
        for (int i = 0; i < GameWorld.textGroup.size(); i++) {
            Entity text = GameWorld.textGroup.get(i);
            // The orange tint is what marks the hero's wound number among the text entities. The
            // first match in group order is returned.
            if (Components.textLabels.get(text).tint.equals(Color.ORANGE)) return text;
        }
        return null;
    }

    /** What the game prints to its error stream from now on (a caught exception, "res notfound"); it is still printed too. */
    public static ByteArrayOutputStream printedErrors() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Each byte still goes to the previous error stream and is also kept in the returned
        // buffer. The redirect stays in place for the rest of the run.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                err.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true));
        return printed;
    }
}
