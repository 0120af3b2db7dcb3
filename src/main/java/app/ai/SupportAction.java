/*
 * Drives a support actor's clone on every update, with no interval gate. The clone is retargeted
 * to the selector's nearest entity when exactly three defenders exist, and to the road sprite
 * otherwise when it is valid. About every two seconds, a 2-second prepare animation with a rolled
 * spell package is pushed, unless one is already on the stack. The action stays active while the
 * selector finds the actor eligible.
 */
package app.ai;

import ecs.Entity;
import ecs.World;

import app.battle.TargetSelector;
import app.core.Components;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.geom.StateStack;
import app.core.ServiceLocator;
import app.skill.CloneAction;
import app.skill.PooledObjects;
import app.skill.PrepareAnimationAction;
import app.slot.ActorState;

public class SupportAction implements Action2 {

    CloneAction cloneAction;
    ActorState actorState;
    Entity target;
    float timer;
    float interval = 2;

    @Override
    public void setTarget(Entity entity) {
        cloneAction = (CloneAction) Components.stateStacks.get(entity).findState(CloneAction.typeId77);
        actorState = GameWorld.hitPool.get(entity);
        target = entity;
        timer = 0;
    }

    @Override
    public boolean update(World world, float tick) {

        TargetSelector selector = ServiceLocator.get().getInstance(TargetSelector.class);

        Entity e;
        if( GameWorld.defenderGroup.size() == 3 ){

            e = selector.findNearest();
            if( e != null){
                cloneAction.setTarget(e);
            }

        }
        else {
            e = GameGlobals.roadSprite;
            if (e != null && e.id != -1) {
                cloneAction.setTarget(e);
            }
        }

        // The timer is zeroed rather than reduced, so any overshoot is dropped. With 0.03-second
        // ticks, the push comes on the 67th update.
        if( (timer += tick) > interval ){
            timer = 0;

            if( cloneAction.skinFrames.spellPackages.size() > 0 ){
                StateStack stack = Components.stateStacks.get(target);

                if( ! stack.hasState(PrepareAnimationAction.typeId72) ){
                    PrepareAnimationAction action = PooledObjects.obtainPrepare(2f, cloneAction.skinFrames.spellPackages.roll());
                    stack.pushState(action);
                }

            }
        }

        return selector.isEligible(target);
    }

    @Override
    public void dispose() {

    }
}
