/*
 * Turns raw Android touch events into battle actions and checks the hero reacts: a tap deals
 * damage, a quick downward flick moves the hero a lane, and a long hold charges the bar and throws
 * the hero's orb to a dragon. flick and hold build MotionEvents and send them straight to the
 * libGDX view, then run one frame so the input is processed. InBattle.enter brings the game to
 * stage 1-1 with its hints already followed, which leaves the hero on lane 1; the test relies on
 * that starting lane. The close hook shuts dialogs so the next test starts on a bare screen.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import app.battle.GameUtils;
import app.core.Components;
import app.core.ServiceLocator;
import app.data.LevelTable;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game2.ModeFlags;
import app.game3.BattleHero;
import app.geom.HealthBar;
import app.slot.CooldownComponent;
import ecs.Entity;
import standin.Started;
import standin.Steps;

/** Job 14: taps and flicks on the battle field become the hero's strikes and lane changes. */
@RunWith(RobolectricTestRunner.class)
public class BattleInputTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    /** A finger drawn quickly from one point to another, its moves a few milliseconds apart, then one frame. */
    static void flick(float x, float y, float toX, float toY) throws InterruptedException {
        View view = ((AndroidGraphics) Gdx.graphics).getView();
        // All events share one down time t; the move and up times add 1 to 5 ms, so the gesture
        // reads as a quick flick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // A short real pause between moves, so the moves do not all arrive in the same
            // instant.
            Thread.sleep(2);
            // Moves go evenly along the line: from (640,540) to (640,610) the four MOVE points
            // land at y 557.5, 575, 592.5 and 610.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y + (toY - y) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, toX, toY, 0));
        Started.device().frame();
    }

    /** A finger held still on one point until the condition holds (or ten seconds pass), then lifted, then one frame. */
    static void hold(float x, float y, BooleanSupplier until) throws InterruptedException {
        View view = ((AndroidGraphics) Gdx.graphics).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down while waitFor polls, so the hold lasts as long as the condition
        // takes, up to the wait's limit.
        Steps.waitFor(until);
        // Two more frames after the condition holds, so the game sees the full state while the
        // finger is still down.
        Steps.frames(2);
        // The UP time is now, not t plus a constant, so the gesture's length matches the real time
        // held.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Started.device().frame();
    }

    @Test
    public void aTapStrikesAndADownwardFlickMovesTheHeroDownALane() throws Exception {
        InBattle.enter();
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);

        // a tap on the field (13) strikes the front monster with the hero's damage
        long dealt = ReflectionHelpers.<Long>getField(hero, "heroTotal");
        // A tap at (640,500) strikes; the hero's private heroTotal is read by reflection to see
        // damage was added.
        Started.device().tap(640, 500);
        assertTrue(Steps.waitFor(() -> ReflectionHelpers.<Long>getField(hero, "heroTotal") > dealt));

        // a quick flick down (8) takes the hero to the lane below the one the hint's flick left it on
        CooldownComponent hero2 = GameWorld.coinPool.get(GameGlobals.roadSprite);
        // The hint's flick in InBattle left the hero on lane 1; the flick below must take it to
        // lane 2.
        assertEquals(1, hero2.line);
        flick(640, 540, 640, 610);
        // Both are checked: reaching lane 2 and no longer active, so the move has finished before
        // the next step.
        assertTrue(Steps.waitFor(() -> hero2.line == 2 && !hero2.active));

        // held (32), the charge empties the hero's bar and fills it; released full (33), the orb the hero holds
        // is thrown along the lane to the dragon there (revived for 10 diamonds), which takes it
        // (34), and the hint to throw an orb to a dragon is over (2048)
        Steps.save().userData.addDiamondSrc(10, 2);
        // Ten diamonds are added first so the revive tap can pay for the dragon on lane 2 that
        // will take the orb.
        assertTrue(Steps.tap("text_revive"));
        Entity dragon = GameUtils.getAlienByLine(2);
        LevelTable.LevelInfo orb = GameWorld.trailPool.get(GameGlobals.roadSprite).items.first();
        HealthBar bar = Components.healthBars.get(GameGlobals.roadSprite);
        // An array because the lambda cannot assign a local; it records that the bar dropped below
        // 1 at some point.
        boolean[] emptied = {false};
        // The |= runs on every poll before the full check, so a bar already full at press passes
        // only after it has emptied and filled again.
        hold(640, 500, () -> (emptied[0] |= bar.value < 1) && bar.value >= 1);
        // The same orb object must end up in the lane 2 dragon's items, checked by identity.
        assertTrue(Steps.waitFor(() -> GameWorld.trailPool.get(dragon).items.contains(orb, true)));
        assertTrue(ModeFlags.hasFlag(2048));
    }
}
