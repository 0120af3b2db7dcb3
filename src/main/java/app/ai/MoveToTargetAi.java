package app.ai;

import com.badlogic.gdx.math.MathUtils;

import app.skill.PooledObjects;
import app.skill.JumpBehavior;
import app.skill.SwordmanCharge;
import app.skill.SwordmanBehavior;

import app.slot.ActorView;
import app.slot.ActorState;

import app.game2.GameData;
import app.game2.GameWorld;

import app.geom.Health;
import app.geom.StateStack;
import app.geom.Range;

import app.battle.GameUtils;
import app.battle.SpellEffects2;

import app.battle3.BattleStats;

import app.collect.SortableList;

import app.game2.GameConfig;

import app.core.ServiceLocator;

import app.core.Components;

import ecs.Entity;
import ecs.World;

// * * - - - - - - - - - -
// * 전투용 인공지능 (Artificial Intelligence)
// * - - - - - - - - - -
public class MoveToTargetAi extends TimedAction
{
    /**
     * selfData and selfView are taken from the target in setTarget, so execute needs setTarget to
     * have run first.
     */
    ActorState selfData;
    ActorView selfView;
    BattleStats inputState;

    public MoveToTargetAi() {
        super(1F);
    }
    

    // * * - - - - - - - - - -
    // * 가장 가까운 타겟을 찾는다.

    private Entity findNearestTarget() {
        // Each candidate scores horizontal gap plus vertical gap times a line cost. On the
        // caller's own line the vertical gap counts for nothing; on another line it counts 10
        // times. Example: gapX 50 and gapY 20 give 50 on the own line and 250 elsewhere. Returns
        // null when no candidate scores below 999999.
        Range selfPos = Components.positions.get(target);
        
        // [1] 'TOP' 그룹 탐색
        SortableList<Entity> topTargets = GameWorld.topGroup;
        int count = topTargets.size();
        Entity nearestTarget = null;
        float minGapTop = 999999f; // 초기 거리를 매우 멀게 설정
        
        for(int i=0; i<count; i++)
        {
            Entity aiClient = topTargets.get(i);
            Health targetHealth = Components.healths.get(aiClient);
            
            // 타겟이 살아있을 때만 검사
            if(!targetHealth.isAlive()) continue;

            Range aiClientPos = Components.positions.get(aiClient);
            float gapX = Math.abs(aiClientPos.min - selfPos.min);
            float gapY = Math.abs(aiClientPos.max - selfPos.max);
            // Top candidates match line 1, middle ones line 2 and bottom ones line 3.
            float lineGapCost = selfData.tickCount == 1 ? 0f : 10f; // 자신의 줄 그룹이 아니면 세로 거리를 10배로 계산한다.

            // 가장 가까운 타겟을 찾는다.
            float gap = gapX + gapY * lineGapCost;
            if(gap < minGapTop)
            {
                minGapTop = gap;
                nearestTarget = aiClient;
            }
        }

        // [2] 'MIDDLE' 그룹 탐색
        SortableList<Entity> middleTargets = GameWorld.middleGroup;
        count = middleTargets.size();
        // The middle and bottom searches start from the best top score. A later group wins only
        // with a strictly smaller gap, and a tie keeps the earlier candidate.
        float minGapMid = minGapTop;
        
        for(int i=0; i<count; i++)
        {
            Entity aiClient = middleTargets.get(i);
            Health targetHealth = Components.healths.get(aiClient);
            if(!targetHealth.isAlive()) continue;
            
            Range aiClientPos = Components.positions.get(aiClient);
            float gapX = Math.abs(aiClientPos.min - selfPos.min);
            float gapY = Math.abs(aiClientPos.max - selfPos.max);
            float lineGapCost = selfData.tickCount == 2 ? 0f : 10f; // 자신의 줄 그룹이 아니면 세로 거리를 10배로 계산한다.

            // 가장 가까운 타겟을 찾는다.
            float gap = gapX + gapY * lineGapCost;
            if(gap < minGapMid)
            {
                minGapMid = gap;
                nearestTarget = aiClient;
            }
        }

        // [3] 'BOTTOM' 그룹 탐색
        SortableList<Entity> bottomTargets = GameWorld.bottomGroup;
        count = bottomTargets.size();
        
        for(int i=0; i<count; i++)
        {
            Entity aiClient = bottomTargets.get(i);
            Health targetHealth = Components.healths.get(aiClient);
            if(!targetHealth.isAlive()) continue;
            
            Range aiClientPos = Components.positions.get(aiClient);
            float gapX = Math.abs(aiClientPos.min - selfPos.min);
            float gapY = Math.abs(aiClientPos.max - selfPos.max);
            float lineGapCost = selfData.tickCount == 3 ? 0f : 10f; // 자신의 줄 그룹이 아니면 세로 거리를 10배로 계산한다.

            // 가장 가까운 타겟을 찾는다.
            float gap = gapX + gapY * lineGapCost;
            if(gap < minGapMid)
            {
                minGapMid = gap;
                nearestTarget = aiClient;
            }
        }
        
        return nearestTarget;
    }
    
    @Override
    public void setTarget(Entity t){
        super.setTarget(t);
        this.selfData = GameWorld.hitPool.get(t);
        this.selfView = GameWorld.bulletPool.get(t);

        // The BattleStats instance is looked up again on every setTarget call.
        inputState = ServiceLocator.get().getInstance(BattleStats.class);
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        
        this.target = null;
        this.selfData = null;
        this.selfView = null;
    }

    /**
     * Returns true only when this tick starts a dash, starts a line jump, or finds a jump already
     * running. Every other path returns false.
     */
    @Override
    public boolean execute(World world, float delta) 
    {
        // 이동 플래그가 꺼져 있으면 탈출한다.
        if(!inputState.hasFlag(4)) return false;
        
        // 이미 사정거리 안에 있으면 이동하지 않는다.
        if(SpellEffects2.isInRange(target)) return false;
        
        // 가장 가까운 타겟을 찾는다.
        Entity nearest = findNearestTarget();
        
        // 타겟이 살아 있으면 이동을 검사한다.
        if(nearest != null && nearest.id != -1)
        {
            ActorState goalData = GameWorld.hitPool.get(nearest);
            int enemyLine = goalData.tickCount;
            int selfLine = selfData.tickCount;

            // 적 발견 (== 적의 라인번호가 있다.)
            // 서로 같은 줄에 있지 않은 경우
            if(enemyLine != 0 && enemyLine != selfLine)
            {
                StateStack stackSelf = Components.stateStacks.get(this.target);
                // When flag 1 is set, findState's result is used without a null check, so the
                // actor's stack must hold a SwordmanBehavior.
                SwordmanBehavior behavior = (SwordmanBehavior)stackSelf.findState(SwordmanBehavior.ID);
                
                // 스킬 플래그가 켜져 있고 체인 스킬을 쓸 수 있으면 돌진으로 이동한다.
                if(inputState.hasFlag(1) && (behavior.isSkillReady(2108) || GameConfig.debugMode))
                {
                    Range selfPos = Components.positions.get(this.target);
                    Range targetPos = Components.positions.get(nearest);
                    
                    // 돌진 중이 아닐 때는 체인 스킬로 돌진한다.
                    if(!stackSelf.hasState(SwordmanCharge.ID))
                    {
                        // 0.2초 뒤에 만나도록 좌표 재계산하기
                        float animFrame = goalData.animFrame; // 적의 현재의 움직임 속도를 참조한다.
                        float preRunTime = 0.20F;
                        // Example: animFrame 200 gives preRunValue 40. With self left of the
                        // target the end point is target.min - 40, otherwise target.min + 20.
                        float preRunValue = animFrame * preRunTime;
                        float preRunForceX = selfPos.min < targetPos.min ? -1F : 0.50F; // 자신이 있는 쪽으로 도착 지점을 당긴다.
                        float preRunPos = targetPos.min + preRunValue * preRunForceX;
                        float lineOffset = GameUtils.getLineOffset(goalData.tickCount);
                        
                        // Keeps the dash end within [panelHeight + 120, panelWidthF].
                        preRunPos = MathUtils.clamp(preRunPos, GameData.panelHeight + 120F, GameData.panelWidthF);
                        
                        // The dash lasts preRunTime, the same 0.2 used for the lead above. Damage
                        // is rolled once, when the dash is created.
                        stackSelf.pushState(
                            PooledObjects.obtainDash(
                                preRunPos,
                                lineOffset + (selfView.height / 2F),
                                preRunTime,
                                (long)(selfData.rollFinalDamage() * 1.0F),
                                goalData.tickCount, // 상대방 라인번호를 넣는다.
                                3
                            )
                        );
                        // Skill 2108 is recorded as used only after the dash has been pushed.
                        behavior.setSkill(2108);
                        return true;
                    }
                    else if(stackSelf.hasState(JumpBehavior.typeId48))
                    {
                        // 이미 점프중이면 아무것도 하지 않는다.
                        return true;
                    }
                }
                else if(stackSelf.hasState(JumpBehavior.typeId48))
                {
                    // 이미 점프중이면 아무것도 하지 않는다.
                    return true;
                }
                
                // 기본적으로 적의 줄로 이동한다.
                stackSelf.pushState(PooledObjects.obtainLineJump(0.3F, goalData.tickCount));
                return true;
            }
        }
        return false;
    }
}
