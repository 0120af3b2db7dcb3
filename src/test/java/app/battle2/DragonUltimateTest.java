/*
 * Checks a revived dragon's SP bar and ultimate in battle. The test revives the dragon, finds its
 * HUD slot by the PetRecord in the slot table's user object, waits for the bar to reach 100, then
 * taps the avatar. The ultimate must spend the dragon's talent and must hurt a monster the
 * dragon's own strikes could not reach. Half a second later the bar must still be below 100, so it
 * did not just refill.
 */
package app.battle2;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.Components;
import app.core.ServiceLocator;
import app.data.PetTable3;
import app.game2.GameGlobals;
import app.game2.GameWorld;
import app.game3.BattleHero;
import app.geom.Health;
import ecs.Entity;
import standin.Steps;

/** Job 16: a dragon's SP bar fills in battle and tapping its lit avatar casts its ultimate. */
@RunWith(RobolectricTestRunner.class)
public class DragonUltimateTest {
    @After
    public void close() {
        Steps.closeDialogs();
    }

    @Test
    public void aDragonsFullSpBarIsSpentByTappingItsAvatar() throws Exception {
        InBattle.enter();
        BattleHero hero = ServiceLocator.get().getInstance(BattleHero.class);
        // Ten diamonds pay for the revive, so the dragon stands and its slot shows.
        Steps.save().userData.addDiamondSrc(10, 2);
        assertTrue(Steps.tap("text_revive"));
        int pet = hero.skillB;

        // each second of battle (17) adds energy toward the dragon's talent until its bar is full
        Table[] slot = new Table[1];
        // A one-element array, since the lambda must hand the table it finds back to the test.
        assertTrue(Steps.waitFor(() -> (slot[0] = Steps.shown(Table.class, t -> t.getUserObject() instanceof PetTable3.PetRecord
                && ((PetTable3.PetRecord) t.getUserObject()).petId == pet)) != null));
        // The slot is read by child index: child 3 is taken as the SP bar, child 0 as the avatar,
        // so these lines depend on the slot's layout order.
        ProgressBar sp = (ProgressBar) slot[0].getChildren().get(3);
        assertTrue(Steps.waitFor(() -> sp.getValue() >= 100));

        // the lit avatar casts the ultimate (16): the talent is spent and the bar starts again
        Steps.tapActor(slot[0].getChildren().first());
        // The talent's progress must drop below 100 right after the tap.
        assertTrue(hero.getEventProgress(pet) < 100);
        // and hurts monsters out of its own strikes' reach (another lane, or further up its own)
        Entity dragon = GameGlobals.missSprite;
        assertTrue(Steps.waitFor(() -> {
            for (int i = 0; i < GameWorld.alienGroup.size(); i++) {
                Entity monster = GameWorld.alienGroup.get(i);
                Health health = Components.healths.get(monster);
                // A monster counts if it is hurt and either its tickCount differs from the
                // dragon's (another lane) or it stands more than 150 past the dragon's min on the
                // same lane.
                if (health.currentHp < health.maxHp && (GameWorld.hitPool.get(monster).tickCount != GameWorld.hitPool.get(dragon).tickCount
                        || Components.positions.get(monster).min > Components.positions.get(dragon).min + 150)) return true;
            }
            return false;
        }));
        Steps.seconds(0.5f);
        // Still below 100 half a second later, so the bar started again from lower down.
        assertTrue(sp.getValue() < 100);
    }
}
