/*
 * Every duration seconds, locks the clone effect onto the rightmost defender. When that defender's
 * tickCount differs from the actor's, a 0.3-second line switch to its tickCount is added first.
 * Returns true when a defender was found and false otherwise. setTarget expects the actor's state
 * stack to hold a CloneAction.
 */
package app.ai;

import ecs.Entity;
import ecs.World;

import app.battle.GameUtils;
import app.core.Components;
import app.game2.GameWorld;
import app.skill.CloneAction;
import app.skill.PooledObjects;
import app.slot.ActorState;

public class LockTargetAction extends TimedAction {

    CloneAction cloneAction;
    ActorState actorState;

    public LockTargetAction(float duration) {
        super(duration);
    }

    @Override
    public void setTarget(Entity actor) {
        super.setTarget(actor);
        cloneAction = (CloneAction) Components.stateStacks.get(actor).findState(CloneAction.typeId77);
        actorState = GameWorld.hitPool.get(actor);
    }

    @Override
    public void dispose(){
    }

    @Override
    public boolean execute(World world, float tick) {

        Entity e = GameUtils.findRightmostTarget(GameWorld.defenderGroup);
        if( e != null ){

            ActorState as = GameWorld.hitPool.get(e);

            int tickcount = as.tickCount;
            if( tickcount != actorState.tickCount ){
                //tickCount 不一样时，创建克隆效果
                cloneAction.addAction(PooledObjects.obtainLineSwitch(tickcount, 0.3f));

            }
            //更新克隆效果
            cloneAction.setTarget(e);

            return true;
        }
        return false;
    }
}
