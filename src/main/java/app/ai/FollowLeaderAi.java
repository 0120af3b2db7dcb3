/*
 * Moves this entity onto the leader's line. Each run compares its tickCount with that of
 * GameGlobals.leader and, when they differ, pushes a movement state onto the entity's own
 * StateStack. If the leader is more than 300 units away horizontally, skill 2108 is ready and no
 * SwordmanCharge is active, it pushes a dash toward a predicted leader position and marks the
 * skill as used. Otherwise it pushes a 0.3-second line jump, unless a jump is already running.
 * setTarget must run first, since execute reads the components it caches.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;

import app.slot.ActorView;
import app.slot.ActorState;

import app.game2.GameData;
import app.game2.GameGlobals;
import app.game2.GameWorld;

import app.geom.StateStack;
import app.geom.Range;

import app.battle.GameUtils;

import app.skill.PooledObjects;
import app.skill.JumpBehavior;
import app.skill.SwordmanBehavior;
import app.skill.SwordmanCharge;

import app.task.BaseTask;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// * * - - - - - - - - - -
// * 리더를 따라 리더의 줄로 이동하는 AI이다.
// * - - - - - - - - - -
public class FollowLeaderAi extends TimedAction
{
    /**
     * Cached by setTarget from the hit pool, bullet pool and positions. ownPos.min is used as the
     * horizontal coordinate.
     */
    ActorState ownData;
    ActorView ownBody;
    Range ownPos;

    public FollowLeaderAi() {
        super(0.3F);
    }
    
    @Override
    public void setTarget(Entity t){
        super.setTarget(t);
        this.ownData = GameWorld.hitPool.get(t);
        this.ownPos = Components.positions.get(t);
        this.ownBody = GameWorld.bulletPool.get(t);
    }
    
    @Override
    public boolean execute(World world, float delta) 
    {
        Entity leader = GameGlobals.leader;
        // With no leader, or a leader whose id is -1, there is nothing to follow, so false is
        // returned without pushing a state.
        if(leader == null || leader.id == -1) return false;
        
        // 리더와 같은 줄에 있을 때
        ActorState leaderData = GameWorld.hitPool.get(leader);
        // Equal tickCount values mean both are on the same line, so no move is needed.
        if(leaderData.tickCount == ownData.tickCount) return false;
        
        StateStack stackSelf = Components.stateStacks.get(this.target);
        Range leaderPos = Components.positions.get(leader);
        
        BaseTask followTask = null;
        SwordmanBehavior behavior = (SwordmanBehavior)stackSelf.findState(SwordmanBehavior.ID);
        // 리더가 멀리 있고 체인 스킬을 쓸 수 있으면 돌진한다.
        if(Math.abs(leaderPos.min - ownPos.min) > 300 &&
                behavior.isSkillReady(2108) &&
                !stackSelf.hasState(SwordmanCharge.ID))
        {
            // 0.3초 뒤의 리더 위치를 예측한다.
            float animFrame = leaderData.animFrame; // 리더의 현재의 움직임 속도를 참조한다.
            float preRunTime = 0.30f;
            float preRunValue = animFrame * preRunTime;
            float preRunForceX = ownPos.min < leaderPos.min ? -1F : 0.50F; // 자신이 있는 쪽으로 도착 지점을 당긴다.
            // Example: animFrame 400 gives preRunValue 120. If this entity is left of the leader,
            // the target is leader.min - 120; otherwise it is leader.min + 60.
            float preRunPos = leaderPos.min + preRunValue * preRunForceX;
            float lineOffset = GameUtils.getLineOffset(leaderData.tickCount);

            // Keeps the dash target between panelHeight + 120 and panelWidthF.
            preRunPos = MathUtils.clamp(preRunPos, GameData.panelHeight + 120F, GameData.panelWidthF);

            // The y value is the leader line's offset plus half this body's height. Passing the
            // leader's line number lets the dash end on that line.
            followTask = PooledObjects.obtainDash(
                    preRunPos,
                    lineOffset + (ownBody.height / 2F),
                    0.2F,
                    (long)(ownData.rollFinalDamage() * 1.0F),
                    leaderData.tickCount, // 리더의 라인번호를 넣는다.
                    3
            );
            behavior.setSkill(2108);
        }
        else {
            // Returning true here pushes nothing, so a running jump is not stacked with a second
            // one.
            if(stackSelf.hasState(JumpBehavior.typeId48))
            {
                // 이미 점프중이면 아무것도 하지 않는다.
                return true;
            }
            
            followTask = PooledObjects.obtainLineJump(0.3F, leaderData.tickCount);
        }
        
        // 리더를 추적한다.
        stackSelf.pushState(followTask);
        return true;
    }
}
