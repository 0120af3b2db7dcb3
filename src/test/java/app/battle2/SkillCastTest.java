/*
 * Checks that an equipped orb skill's slot in the battle HUD casts only once its cooldown is at
 * zero. Skill 7 is added to the save's usingSkills before the battle is entered. The test then
 * finds the CooldownWidget that carries data and reads that skill's cooldown from
 * BattleHero.enemyStates, a ProtectedInt keyed by skill id. The OrbLaunchController system's
 * charging flag is what shows that a tap started a cast.
 */
package app.battle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.battle4.OrbLaunchController;
import app.bounds.ProtectedInt;
import app.core.ServiceLocator;
import app.game2.GameController;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.ui.CooldownWidget;
import standin.Started;
import standin.Steps;

/** Job 15: an active orb skill cast from its slot in the battle HUD, once its cooldown has run out. */
@RunWith(RobolectricTestRunner.class)
public class SkillCastTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void theSkillSlotCastsOnlyOffCooldown() throws Exception {
        Started.game();
        // orb skill 7 (the curve blade, cast type 2) equipped, as the orb tab's card equips it
        Steps.save().userData.orbSkModel.usingSkills.add(7);
        InBattle.enter();
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        OrbLaunchController orbs = ServiceLocator.get().getInstance(GameController.class).engine.getSystem(OrbLaunchController.class);
        // The predicate skips slots with no data and returns the first widget that has a skill
        // bound.
        CooldownWidget slot = Steps.shown(CooldownWidget.class, w -> w.getData() != null);
        assertNotNull(slot);
        assertEquals(7, slot.getData().skillId);

        // off cooldown the tap chants the skill and restarts the cooldown; then the blade flies
        assertTrue(Steps.waitFor(() -> hero.enemyStates.get(7).get() <= 0));
        Steps.tapActor(slot);
        // the cast is a queued event, run on the battle's next fixed step
        assertTrue(Steps.waitFor(() -> hero.enemyStates.get(7).get() > 0));
        assertTrue(Steps.waitFor(() -> GameWorld.groups.getEntities("gp_spell").size() > 0));

        // while the skill cools down again its slot does nothing
        assertTrue(Steps.waitFor(() -> !orbs.charging));
        ProtectedInt cooldown = hero.enemyStates.get(7);
        // The cooldown is read again just before the tap, which proves the tap lands while the
        // skill is still cooling down.
        assertTrue(cooldown.get() > 0);
        Steps.tapActor(slot);
        assertFalse(orbs.charging);
    }
}
