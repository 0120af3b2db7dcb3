/*
 * Tests the boss egg on a chapter card against the save data. Setup sets mode flag 256 and posts
 * 1024, waits for the first ChapterView, and keeps that card and its chapter id in fields for both
 * tests. Each test puts an egg of kind 1 for that chapter in chapterEgg, refreshes the card and
 * taps the egg. Calls to the server are counted by name, which separates a tap that reached the
 * server from one that the card's lock kept back.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tapActor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game2.ModeFlags;
import app.game3.PlayerData2;
import app.hit.ImageWidget;
import app.ui.ChapterView;
import standin.Steps;

/** Job 21: a boss egg on a chapter card pays its reward once the server has the tap. */
@RunWith(RobolectricTestRunner.class)
public class BossEggTest {
    PlayerData2 user;
    ChapterView card;
    int chapter;

    @Before
    public void home() throws Exception {
        Steps.game();
        user = save().userData;
        ModeFlags.addFlag(256);
        Steps.post(1024, null);
        Steps.waitFor(() -> shown(ChapterView.class) != null);
        card = shown(ChapterView.class);
        chapter = card.getChapterData().chapterId;
        // The color dragon is set to level 1, and the diamond check in the first test reads its
        // reward from colorDragons entry 1.
        user.colorDragonLevel.set(1);
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    @Test
    public void diamondEggPaysItsDiamondsOnce() throws Exception {
        // The chapter is unlocked only when it has no result yet, so a chapter that was already
        // played keeps its stars.
        if (user.getResult(chapter) == null) user.unlockMission(chapter, 1, 3);
        user.chapterEgg.put(chapter, 1);
        // refresh makes the card rebuild from the save data, so the egg that was just put in
        // chapterEgg is shown and can be tapped.
        card.refresh();
        int diamonds = user.getDiamonds();
        // The tap runs inside answered, which serves the connectServer call that the tap makes;
        // the diamond and chapterEgg checks hold only once that reply has been handled.
        answered("connectServer", () -> tapActor(egg()));
        assertEquals(diamonds + save().colorDragons.get(1).eggDiamond, user.getDiamonds());
        assertFalse(user.chapterEgg.containsKey(chapter));
        card.refresh();
        assertFalse(egg().isVisible());
    }

    /** The egg of a chapter not yet reached lies under the card's lock and takes no tap. */
    @Test
    public void eggOfALockedChapterStaysShut() throws Exception {
        // Removing the chapter's result leaves the chapter not yet reached, so its card is locked.
        user.results.remove(chapter);
        user.chapterEgg.put(chapter, 1);
        card.refresh();
        int calls = count("connectServer");
        tapActor(egg());
        // The test waits 2.5 seconds so that a delayed server call would still be counted before
        // the comparison.
        Steps.seconds(2.5f);
        assertEquals(calls, count("connectServer"));
        assertTrue(user.chapterEgg.containsKey(chapter));
    }

    /**
     * Returns the card's first direct ImageWidget child, which is taken as the egg, or null when
     * the card has no such child.
     */
    ImageWidget egg() {
        for (com.badlogic.gdx.scenes.scene2d.Actor child : card.getChildren()) {
            if (child instanceof ImageWidget) return (ImageWidget) child;
        }
        return null;
    }
}
