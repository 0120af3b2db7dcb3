package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static standin.Steps.answered;
import static standin.Steps.count;
import static standin.Steps.frames;
import static standin.Steps.router;
import static standin.Steps.save;
import static standin.Steps.shown;
import static standin.Steps.tapActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game3.PlayerData2;
import app.ui.WaresCard;
import standin.Steps;

/** Job 48: in the foreign land's shop, 250 diamonds buy 50 pink diamonds once a server day; short of 250 the server is not asked. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Test
    public void pinkDiamondsAreBoughtWithDiamondsOnceADay() throws Exception {
        Steps.game();
        PlayerData2 user = save().userData;
        router().showHome(2);
        frames(3);
        WaresCard first = shown(WaresCard.class, c -> "pink_diamonds_50".equals(c.getItem().identify));
        assertNull(first);
        Steps.closeDialogs();
        // the exchange is offered in the foreign land only
        user.foreignLand = true;
        router().showHome(2);
        frames(3);
        WaresCard card = shown(WaresCard.class, c -> "pink_diamonds_50".equals(c.getItem().identify));
        int asked = count("connectServer");
        tapActor(card);
        frames(10);
        assertEquals(asked, count("connectServer"));
        Steps.closeDialogs();

        router().showHome(2);
        user.addDiamondSrc(500, 0);
        int diamonds = user.getDiamonds();
        int pink = user.getPinkDiamonds();
        answered("connectServer", () -> tapActor(card));
        assertEquals(diamonds - 250, user.getDiamonds());
        assertEquals(pink + 50, user.getPinkDiamonds());
        answered("connectServer", () -> tapActor(card));
        assertEquals(diamonds - 250, user.getDiamonds());
        assertEquals(pink + 50, user.getPinkDiamonds());
    }
}
