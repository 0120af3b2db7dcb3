/*
 * Animates a transition between two GameStages by tweening their root groups in parallel, using
 * one pooled Timeline per group. create takes an instance from the pool and fills in the from and
 * to stages, their roots, the duration and the easing. update2 has the base class record start
 * positions and then starts the tweens. exit restores those positions and returns the instance to
 * the pool.
 */
package game.fade;

import com.badlogic.gdx.utils.Pool;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;

import app.ui2.GameStage;

import action.PoolableAction;

// 두 스테이지의 루트 그룹을 서로 교차하는 트윈으로 전환하는 액션이다.
public class FadeSwapAction extends FadeSwapBase
{
    /**
     * Instances are reused, so create must set all state before update2 runs.
     */
    private static Pool<FadeSwapAction> pool = new Pool<FadeSwapAction>() {
        @Override
        protected FadeSwapAction newObject() {
            return new FadeSwapAction();
        }
    };
    
    public static FadeSwapAction create(GameStage from, GameStage to, int duration, TweenEquation owner)
    {
        FadeSwapAction fade = pool.obtain();
        fade.setFromActor(from);
        fade.setLeftGroup(from.getRoot());
        fade.setToActor(to);
        fade.setRightGroup(to.getRoot());
        fade.setDuration(duration);
        fade.setOwner(owner);
        
        return fade;
    }
    
    @Override
    public void update2()
    {
        // super.update2() runs first so the start positions are recorded before any tween is added.
        super.update2();
        
        // 구 스테이지는 0에서 1로, 신 스테이지는 1에서 0으로 트윈한다.
        PoolableAction action = PoolableAction.obtain(Timeline.createSequence()
            .beginParallel()
            .push(
                Tween.to(getLeftGroup(), 4, 0F)
                    .target(0F)
                    .ease(getOwner())
            )
            .push(
                Tween.to(getLeftGroup(), 4, getDuration())
                    .target(1F)
                    .ease(getOwner())
            )
            .end()
            .start()
        );
        // Each timeline pairs a zero-length tween, which snaps tween type 4 to its start value,
        // with a timed tween to its end value. The left root goes from 0 to 1 and the right root
        // from 1 to 0, both with the same easing.
        getLeftGroup().addAction(action);

        // 신 스테이지 쪽 트윈이 끝나면 콜백(8)을 받는다.
        PoolableAction action2 = PoolableAction.obtain(
            Timeline.createSequence()
            .beginParallel()
            .push(
                Tween.to(getRightGroup(), 4, 0F)
                    .target(1F)
                    .ease(getOwner())
            )
            .push(
                Tween.to(getRightGroup(), 4, getDuration())
                    .target(0F)
                    .ease(getOwner())
            )
            .setCallbackTriggers(8)
            .setCallback(this)
            .end()
            .start()
        );
        
        // Only the right group's timeline calls back. Trigger 8 is the tween engine's COMPLETE
        // event, delivered to FadeSwapBase.onEvent.
        getRightGroup().addAction(action2);
    }
    
    // 종료 시 풀에 반환한다.
    @Override
    public void exit()
    {
        super.exit();
        
        // Freed only after super.exit has restored positions. The instance may be handed out
        // again, so it should not be used after this call.
        pool.free(this);
    }
}
