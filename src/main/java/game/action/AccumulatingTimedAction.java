package game.action;

import ecs.Aspect;
import ecs.Entity;
import ecs.RenderSystem;

import app.collect.SortableList;

/**
 * 대상들 중 남은 시간이 가장 짧은 값에 맞춰 타이머를 돌리고,
 * 시간이 되면 대상 전체를 일괄로 처리하는 시스템이다.
 */
@Deprecated
public abstract class AccumulatingTimedAction extends RenderSystem
{
    /**
     * started means the timer is running, threshold is the shortest remaining time recorded, and
     * elapsed is the time since the last batch.
     */
    protected boolean started;
    protected float threshold;
    protected float elapsed;
    
    public AccumulatingTimedAction(Aspect matcher) {
        super(matcher);
    }
    
    protected abstract void applyEffect(Entity e, float deltaTime);
    protected abstract float remainingFor(Entity e);
    protected abstract void removeEffect(Entity e);

    // 타이머를 멈추고 경과 시간을 초기화한다.
    public void reset() {
        this.started = false;
        this.elapsed = 0f;
    }
    
    @Override
    protected final boolean checkProcessing()
    {
        // 아직 타이머가 가동되지 않았다.
        if(!started) return false;
        
        // 경과 시간이 임계값에 도달하면 처리를 시작한다.
        elapsed += world.delta;
        if(elapsed >= threshold) return true;
        
        return false;
    }
    
    // 새로 들어온 대상은 이미 경과한 시간만큼 빼서 적용한다.
    @Override
    protected void onAdded(Entity e)
    {
        // remaining is read before the offset is applied. Applying -elapsed now cancels the time
        // that passed before insertion: inserted at elapsed 0.3 and processed at 1.0, the entity
        // nets 0.7.
        float remaining = remainingFor(e);
        applyEffect(e, -elapsed);
        
        // A remaining time of zero or less does not start the timer.
        if(remaining > 0f) setRemaining(remaining);
    }
    
    @Override
    protected final void processEntities(SortableList<Entity> entities)
    {
        // 임계값을 먼저 초기화하기
        threshold = Float.MAX_VALUE;
        // threshold is now Float.MAX_VALUE while started stays true, so the first setRemaining
        // takes its value outright and an old shorter threshold cannot carry over.
        int count = entities.size();

        // 경과 시간만큼 각 대상에 적용한다.
        for(int i=0; count > i; i++)
        {
            Entity e = entities.get(i);
            applyEffect(e, elapsed);
            
            float remaining = remainingFor(e);
            
            // 남은 시간이 없으면 효과를 제거한다.
            if(remaining <= 0f)
            {
                removeEffect(e);
            }
            
            // 남은 시간이 남아 있는 타겟만 기록해 둔다.
            else setRemaining(remaining);
        }
        
        // 경과 시간을 초기화한다.
        elapsed = 0f;
        
        // 남은 대상이 없으면 타이머를 멈춘다.
        if(getActives().size() == 0)
        {
            reset();
        }
    }
    
    // 가장 짧은 남은 시간을 임계값으로 기록한다.
    public void setRemaining(float value)
    {
        // 처음에는 무조건 타이머를 가동한다.
        if(!started)
        {
            // The first value is taken as it is; later values keep the smaller of the two.
            started = true;
        }
        // 그렇지 않은 경우 더 짧은 시간을 택한다.
        else
        {
            value = Math.min(threshold, value);
        }
        
        threshold = value;
    }
}
