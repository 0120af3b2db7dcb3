/*
 * Runs processing once for every duration seconds of accumulated world delta, and never while the
 * system is passive.
 */
package game.action;

import ecs.Aspect;
import ecs.RenderSystem;

// 지정한 간격(duration)마다 처리되는 시스템
public abstract class DurationAction extends RenderSystem
{
    private float duration;
    private float elapsed;
    
    public DurationAction(Aspect matcher, float duration)
    {
        super(matcher);
        this.duration = duration;
    }

    @Override
    protected boolean checkProcessing()
    {
        if(isPassive()) return false;
        
        elapsed += world.delta;
        if(elapsed >= duration)
        {
            // Subtracting keeps the overshoot: with duration 0.5 and elapsed 0.6, the remaining
            // 0.1 counts toward the next run.
            elapsed -= duration;
            return true;
        }
        
        return false;
    }

    public float getDuration() {
        return duration;
    }
}
