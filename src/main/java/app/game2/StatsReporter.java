/*
 * Routes numbered game events into the saved profile's achievement progress. One set of ids goes
 * to increaseAchievementProgress and the other to addAchievementProgress.
 */
package app.game2;

import app.core.ServiceLocator;

public class StatsReporter {
    private SaveProfile saveProfile;

    public StatsReporter() {
        // The profile is looked up only once, so the service locator must already hold it.
        saveProfile = ServiceLocator.get().getInstance(SaveProfile.class);
    }

    public void logEvent(int eventId, long value) {
        // Ids outside both lists, such as 0 or 30, are ignored.
        switch (eventId) {
        case 1:
        case 3:
        case 5:
        case 6:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 17:
        case 19:
        case 21:
        case 23:
        case 26:
        case 27:
        case 29:
            saveProfile.userData.increaseAchievementProgress(eventId, value);
            break;
        case 2:
        case 4:
        case 7:
        case 8:
        case 14:
        case 15:
        case 16:
        case 18:
        case 20:
        case 22:
        case 24:
        case 25:
        case 28:
            saveProfile.userData.addAchievementProgress(eventId, value);
            break;
        }
    }
}
