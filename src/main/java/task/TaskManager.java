/*
 * Wraps a single call that prepares achievement progress in the saved user data.
 */
package task;

import app.core.ServiceLocator;
import app.game2.SaveProfile;

/**
 * The player's tasks (achievements) kept in the save.
 */
public class TaskManager {

    /**
     * Makes sure every task has its progress entry; a task already reached posts event 1025
     * again, as any progress on it does.
     */
    public void load() {
        // SaveProfile must already be registered in the ServiceLocator when load is called.
        ServiceLocator.get().getInstance(SaveProfile.class).userData.initAchievements();
    }
}
