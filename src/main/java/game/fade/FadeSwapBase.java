/*
 * Base for stage transitions; holds a from stage, a to stage and two groups to animate. update2
 * records the groups' start positions, and act advances both groups so the actions added to them
 * run. draw paints the to stage beneath the from stage until exit. onEvent hands fromActor to the
 * EventBus when the tween completes, and exit restores the recorded positions.
 */
package game.fade;

import com.badlogic.gdx.scenes.scene2d.Group;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;

import app.ui2.GameStage;

import app.core.ServiceLocator;
import app.core.EventBus;

public class FadeSwapBase extends GameStage implements TweenCallback
{
    /**
     * Resolved once, when the class initializes, so the EventBus must already be registered with
     * the ServiceLocator when this class is first used.
     */
    private static EventBus effectService = ServiceLocator.get().getInstance(EventBus.class);
    private GameStage fromActor;
    private GameStage toActor;
    private Group leftGroup;
    private Group rightGroup;
    private float leftStartX;
    private float leftStartY;
    private float rightStartX;
    private float rightStartY;
    /**
     * False from update2 until exit; while it is false, draw also paints toActor.
     */
    private boolean finished;

    private int duration;
    private TweenEquation owner;

    // 두 그룹의 시작 위치를 기록해 둔다.
    @Override
    public void update2()
    {
        this.finished = false;
        
        leftStartX = leftGroup.getX();
        leftStartY = leftGroup.getY();

        rightStartX = rightGroup.getX();
        rightStartY = rightGroup.getY();
    }
    
    @Override
    public void act(float delta) 
    {        
        super.act(delta);
        
        leftGroup.act(delta);
        // Both groups are acted here, so the tween actions added to them advance with this stage's
        // delta.
        rightGroup.act(delta);
    }
    
    // 트윈 완료 콜백(8)을 받으면 'fromActor'를 이벤트 버스로 넘긴다.
    @Override
    public void onEvent(int eventType, BaseTween<?> payload)
    {
        // 8 is the COMPLETE event; any other callback event is ignored.
        if(eventType == 8)
        {
            effectService.setScreen(fromActor);
        }
    }
    
    // 전환이 끝나기 전까지는 'toActor'를 먼저 그린다.
    @Override
    public void draw()
    {
        // Order matters: toActor is drawn first, so fromActor appears on top of it.
        if(!finished) toActor.draw();
        fromActor.draw();
    }

    public int getDuration() {
        return duration;
    }
    
    // 트랜지션이 종료된 시점에 그룹 위치를 되돌린다.
    @Override
    public void exit()
    {
        // Puts both groups back at the coordinates recorded in update2.
        this.finished = true;
        
        leftGroup.setX(leftStartX);
        leftGroup.setY(leftStartY);
        rightGroup.setX(rightStartX);
        rightGroup.setY(rightStartY);
    }

    public TweenEquation getOwner() {
        return owner;
    }

    public GameStage getFromActor() {
        return fromActor;
    }

    public Group getLeftGroup() {
        return leftGroup;
    }

    public Group getRightGroup() {
        return rightGroup;
    }
    
    

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOwner(TweenEquation owner) {
        this.owner = owner;
    }

    public void setFromActor(GameStage fromActor) {
        this.fromActor = fromActor;
    }

    public void setLeftGroup(Group leftGroup) {
        this.leftGroup = leftGroup;
    }

    public void setToActor(GameStage toActor) {
        this.toActor = toActor;
    }

    public void setRightGroup(Group rightGroup) {
        this.rightGroup = rightGroup;
    }
}
