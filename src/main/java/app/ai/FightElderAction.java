/*
 * Every 0.5 seconds picks the closest enemy for the actor, judged only by the gap between
 * range.min values, and starts an attack on it. Candidates must carry flag 64. The defender list
 * for the actor's tickCount is searched first, and the alien group only when that search yields
 * nothing. A target on the actor's own tickCount is skipped. Otherwise a dash or a line jump is
 * pushed onto the actor's state stack, or nothing when a jump state is already present.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;

import ecs.Entity;
import ecs.World;

import app.battle.GameUtils;
import app.collect.SortableList;
import app.core.Components;
import app.game2.GameWorld;
import app.game2.GameData;
import app.geom.Range;
import app.geom.StateStack;
import app.skill.JumpBehavior;
import app.skill.PooledObjects;
import app.skill.SwordmanBehavior;
import app.skill.SwordmanCharge;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;

/**
 * 老人选择怪物进行攻击
 */
public class FightElderAction extends TimedAction {

    ActorState actorState;
    Range range;
    ActorView view;

    public FightElderAction(){
        super(0.5f);
    }

    @Override
    public void setTarget(Entity actor) {
        super.setTarget(actor);
        this.actorState = GameWorld.hitPool.get(actor);
        this.range = Components.positions.get(actor);
        this.view = GameWorld.bulletPool.get(actor);
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean execute(World world, float tick) {

        SortableList<Entity> list = GameUtils.getDefenderList(actorState.tickCount);

        Entity selected = null;
        // Starting bound, so a candidate farther than this is never selected.
        float dst = 1000000;

        if( list != null ) {

            int size = list.size();
            for (int i = 0; i < size; i++) {

                Entity t = list.get(i);
                ActorState as = GameWorld.hitPool.get(t);
                if( !as.hasFlag(64)){
                    continue;
                }
                float log = Math.abs(Components.positions.get(t).min - range.min);
                if( log < dst){
                    selected = t;
                    dst = log;
                }
            }
        }

        if( selected == null ){

            SortableList<Entity> aliens = GameWorld.alienGroup;
            int size = aliens.size();
            for(int i=0;i<size;i++){

                Entity t = aliens.get(i);
                ActorState as = GameWorld.hitPool.get(t);
                if( !as.hasFlag(64)){
                    continue;
                }

                float log = Math.abs(Components.positions.get(t).min - range.min);
                if( log < dst){
                    System.out.println("fightElder dst=" + log);
                    selected = t;
                    dst = log;
                }
            }

        }
        //开启攻击效果
        if( selected != null ){

            ActorState as = GameWorld.hitPool.get(selected);
            if( as.tickCount != actorState.tickCount ) {
                StateStack stateStack = Components.stateStacks.get(target);
                Range endRange = Components.positions.get(selected);

                //远距离时，尝试使用远距离打击
                SwordmanBehavior intent = (SwordmanBehavior)stateStack.findState(SwordmanBehavior.ID);

                BaseTask action;

                if( Math.abs(endRange.min - range.min) > 300 && intent.isSkillReady(2108) && ! stateStack.hasState(SwordmanCharge.ID)){
                    // The dash stops beside the enemy. With animFrame 100 the interval is 30, so
                    // an actor left of an enemy at 600 aims for 570, and one right of it aims for
                    // 615. The result is then clamped between panelHeight plus 120 and
                    // panelWidthF.
                    float interval = as.animFrame*0.3f;
                    float endx = (range.min < endRange.min ? -interval : 0.5f*interval);
                    //远距离
                    action = PooledObjects.obtainDash(
                            MathUtils.clamp(endx + endRange.min, GameData.panelHeight + 120f, GameData.panelWidthF),
                            view.height/2f + GameUtils.getLineOffset(as.tickCount),
                            0.2f,
                            (long) (actorState.rollFinalDamage() * 1.0f ),
                            as.tickCount,
                            3
                    );
                    intent.setSkill(2108);
                }
                else if( stateStack.hasState(JumpBehavior.typeId48)){
                    return true;
                }
                else {
                    //近距离
                    action = PooledObjects.obtainLineJump(0.3f, as.tickCount);
                }
                stateStack.pushState(action);

                return true;
            }

        }

        // False when no candidate was found or the closest one shares the actor's tickCount.
        return false;
    }
}
