/*
 * Base for actions that run execute once per duration seconds of accumulated tick time, carrying
 * the remainder so that intervals don't drift.
 */
package app.ai;

import ecs.Entity;
import ecs.World;

/**
 * AI, 间隔指定时间调用触发事件
 */
abstract public class TimedAction implements Action2 {

    protected Entity target;
    protected float elapsed;
    protected float remaining;
    protected float duration;
    protected boolean done;

    public TimedAction(float duration){
        this.duration = duration;
    }

    @Override
    public void setTarget(Entity actor) {
        this.target = actor;
    }

    @Override
    public boolean update(World world, float tick) {
        if( done ) return false;
        elapsed += tick;
        if( elapsed > duration ){
            // For example, with duration 0.5 and ticks of 0.2, elapsed goes 0.2, then 0.4, then
            // 0.6, which runs execute and carries 0.1 forward.
            elapsed = elapsed - duration;
            return execute(world, tick);
        }
        if( remaining > 0){
            remaining -= tick;
            return true;
        }

        return false;
    }

    //到达间隔时执行
    abstract public boolean execute(World world, float tick);

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public void dispose(){
        target = null;
    }
}
