/*
 * Tests sending dragons to farm a chapter and claiming what they earn. Setup posts 1024 with flag
 * 256 set, keeps the first ChapterView and its chapter, and gives stages 1 to 4 of that chapter 3
 * stars each. The tests open FarmDialog from the card by text key, and route the server calls each
 * tap makes through answered.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Steps.answered;
import static standin.Steps.save;
import static standin.Steps.shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.battle.GameUtils;
import app.data.PetTable3;
import app.game2.ModeFlags;
import app.game3.PlayerData2;
import app.ui.ChapterView;
import standin.Steps;

/** Job 27: dragons sent to work on chapters (picked, or all at once) earn gold and diamonds for their time there. */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {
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
        // The chapter is unlocked only if it has no result, because the star loop below needs
        // getResult to return a result.
        if (user.getResult(chapter) == null) user.unlockMission(chapter, 1, 3);
        // farming opens at four stages played
        for (int stage = 1; stage <= 4; stage++) user.getResult(chapter).setStars(stage, 3);
    }

    @After
    public void stop() {
        Steps.closeDialogs();
    }

    @Test
    public void pickedDragonWorksAndItsEarningsAreClaimed() throws Exception {
        PetTable3.PetInfo dragon = save().pets.getPet(1);
        dragon.setLevel(5);
        // The card is refreshed so the farm button reflects the new level and stars.
        card.refresh();
        Steps.tap(card, "text_farm");
        Steps.tap(shown(FarmDialog.class), "text_choose");
        PetPickerDialog picker = shown(PetPickerDialog.class);
        String level = GameUtils.formatText("tip_lv", 5);
        // The picker cell is found by the label whose text is the level 5 string, which is the
        // level just given to dragon 1.
        Label cell = shown(Label.class, l -> l.isDescendantOf(picker) && l.getText().toString().equals(level));
        // The pick makes a "time" call, and answered serves it before the farming is recorded.
        answered("time", () -> Steps.tapActor(cell));
        assertTrue(Steps.waitFor(() -> user.getFarmingPet(chapter) == dragon));
        assertTrue(Steps.waitFor(() -> shown(FarmDialog.class) == null));

        // past the chapter's whole farming time (an hour) the work is done: one diamond and the gold
        user.getFarming(dragon.id).startTime -= 3605_000L;
        // Gold and diamonds are read after the start time is moved back, so the claim is measured
        // alone.
        long gold = user.getMoneyCount();
        int diamonds = user.getDiamonds();
        card.refresh();
        Steps.tap(card, "text_farm_finish");
        answered("connectServer", () -> Steps.tap(shown(FarmDialog.class), "text_claim"));
        // The gold expected is calcBattleReward for the chapter, the dragon and 60, which matches
        // the hour of farming set above.
        assertEquals(gold + GameUtils.calcBattleReward(card.getChapterData(), dragon, 60), user.getMoneyCount());
        assertEquals(diamonds + 1, user.getDiamonds());
        assertNull(user.getFarmingPet(chapter));
    }

    @Test
    public void sendAllPutsIdleDragonsToWork() throws Exception {
        // Chapter 2 is unlocked as well, so there are enough chapters for the two dragons to be
        // placed apart.
        if (user.getResult(2) == null) user.unlockMission(2, 1, 3);
        // Every pet's farming is removed so that all pets start idle.
        for (PetTable3.PetInfo pet : save().pets.getPets().values()) user.removeFarming(pet.id);
        save().pets.getPet(1).setLevel(5);
        // Only dragons 1 and 2 are given levels, and the check below looks at those two.
        save().pets.getPet(2).setLevel(3);
        card.refresh();
        Steps.tap(card, "text_farm");
        answered("connectServer", () -> Steps.tap(shown(FarmDialog.class), "text_one_key_farming"));
        assertTrue(Steps.waitFor(() -> user.isFarming(1) && user.isFarming(2)));
        // Send-all puts the two dragons on different chapters, not both on one.
        assertTrue(user.getFarming(1).chapterId != user.getFarming(2).chapterId);
        assertTrue(Steps.waitFor(() -> shown(FarmDialog.class) == null));
    }
}
