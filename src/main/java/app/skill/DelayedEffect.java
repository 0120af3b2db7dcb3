/*
 * Waits delay seconds, then plays an optional sound, posts event 1021 with rewardAmount when it is
 * non-zero, and destroys its entity.
 */
package app.skill;

import ecs.Entity;
import ecs.World;
import app.game2.SoundManager;
import app.core.EventBus;
import app.core.ServiceLocator;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

public class DelayedEffect extends BaseTask {
    public static final int skillId = IdGenerator.nextId();

    /** Seconds to wait before firing. */
    public float delay;
    /** Sound to play, or null for silent countdowns. */
    public String soundName;
    /** Value sent with event 1021 at the end (0 = none). */
    public float rewardAmount;

    private float elapsed;
    
    public DelayedEffect() {
        typeId = skillId;
    }
    
    @Override
    protected void onStart (World world, Context2 context, Entity entity, float delta) {
        elapsed = 0f;
    }
    
    @Override
    public void onUpdate (World world, Context2 context, Entity entity, float delta) {
        elapsed += delta;
        // Fires on the first frame where the summed deltas reach delay, so a delay of zero or less
        // fires on the first update.
        if (elapsed >= delay) {
            if (soundName != null) {
                ServiceLocator.get().getInstance(SoundManager.class).playSound(soundName);
            }
            if (rewardAmount != 0) {
                ServiceLocator.get().getInstance(EventBus.class).post(1021, rewardAmount);
            }
            entity.destroy();
        }
    }
}
