/*
 * Exposes the inherited bubbleEnabled flag through a public setter that writes it directly and
 * changes nothing else.
 */
package app.skill;

/**
 * Bubble over a unit that the unit's own actions turn on and off (it is off while the unit
 * moves in on its target).
 */
public class ActionBubbleBehavior extends BubbleBehavior {

    public void setBubbleEnabled(boolean enabled) {
        this.bubbleEnabled = enabled;
    }
}
