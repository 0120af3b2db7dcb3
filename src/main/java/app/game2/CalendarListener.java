/*
 * Callback that receives a Calendar value whenever one changes.
 */
package app.game2;

import java.util.Calendar;

public interface CalendarListener {
   void onCalendarChanged(Calendar value);
}
