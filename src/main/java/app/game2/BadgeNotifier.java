/*
 * Builds one line from the tip_get_something format filled with the badge's name text. When a
 * reward exists and the amount is positive, it appends the reward's name and x plus the amount.
 * The finished line is posted as event 1031.
 */
package app.game2;

import app.battle.GameUtils;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ItemTable;

/**
 * Tells the player that a badge was gained, and which item and amount come with it when the
 * badge has a reward.
 */
public class BadgeNotifier {

    public void show(String nameKey, ItemTable.Item reward, int amount) {
        String text = GameUtils.formatText("tip_get_something", GameUtils.getText(nameKey));
        if (reward != null && amount > 0) {
            text = text + " " + GameUtils.getText(reward.name) + " x" + amount;
        }
        ServiceLocator.get().getInstance(EventBus.class).post(1031, text);
    }
}
