/*
 * Moves the actor along x each update according to its actionId, at a speed of animFrame plus
 * buffSpeed (floored at zero) times world.delta. Ids 1 and 3 move it forward up to limit, stopping
 * when the lane's defender is closer than half their combined widths. Ids 2, 4 and 7 to 13 move it
 * back down to limit, with the same spacing check against its animator and a block by the tank on
 * the same lane. Other ids do nothing. setDisabled stops all movement until reset.
 */
package app.skill;

import app.dialog.Assets;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.geom.Range;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;
import com.esotericsoftware.spine.AnimationState;

public class CollisionPushAction extends BaseTask {
    public static final int typeId78 = IdGenerator.nextId();

    public CollisionPushAction() {
        typeId = typeId78;
    }

    /**
     * Bound on x: a floor for backward moves and a ceiling for forward moves.
     */
    public float limit;
    private boolean disabled;

    /**
     * 角色往后移动
     */
    private void pushBack(World world, ActorState actorState, Entity entity, Entity battleSprite) {
        Range world_position = Components.positions.get(entity);

        float speed = actorState.animFrame + actorState.buffSpeed;
        // Clamping keeps a negative buff from reversing direction; animFrame 100 with buffSpeed
        // -150 gives 0.
        speed = Math.max(0, speed);

        if(battleSprite != null&&battleSprite.id!=-1) { //有动画目标，检测当前和目标是否还有一定的距离，有一定距离才移动
            Range offset = Components.positions.get(battleSprite);
            float monsterWidth = GameWorld.bulletPool.get(battleSprite).width;
            float playerWidth = GameWorld.bulletPool.get(entity).width;

            float distance = Math.abs(world_position.min - offset.min) ;

            // Spacing rule: with widths 80 and 60, the actor stays put while the two centers are
            // less than 70 apart.
            if (distance < monsterWidth/2+playerWidth/2) {
                return;
            }

            boolean canMove = true;

            //排除肉盾
            Entity tank_entity= GameWorld.mainAtlas.findEntity("tg_swordman");
            // The tank is considered only when it exists, is alive and is not the animator target
            // itself.
            if(tank_entity!=null&&tank_entity.id!=-1&&tank_entity!=battleSprite){//排除battle_sprite
                ActorState tank_state=GameWorld.hitPool.get(tank_entity);
                if(tank_state.tickCount==actorState.tickCount){ //如果在同一line,检测碰撞
                    ActorView wa_animation = GameWorld.bulletPool.get(tank_entity);
                    Range tank_position = Components.positions.get(tank_entity);
                    float tank_left = tank_position.min - wa_animation.width / 2;
                    float player_left = world_position.min - playerWidth / 2;
                    // The tank blocks only when the two horizontal spans overlap and the actor is
                    // at greater x, where moving back would push further into it.
                    if (UiUtils.overlaps(tank_left, wa_animation.width + tank_left, player_left, playerWidth + player_left)) {
                        if (world_position.min > tank_position.min) {
                            canMove = false;
                        }
                    }
                }
            }

            if (!canMove) {
                return;
            }
        }

        // With no live animator target, the actor always moves back, stopping at limit.
        world_position.min = Math.max(limit, world_position.min - speed * world.delta);
    }

    /**
     * 角色往前移动
     */
    private void pushForward(World world, ActorState actorState, Entity entity, Entity battleSprite) {
        Range world_position = Components.positions.get(entity);

        boolean canMove = true;

        if(battleSprite != null&&battleSprite.id!=-1) {//有动画物体，检测当前物体与动画物体是否还有距离。
            Range offset = Components.positions.get(battleSprite);
            float monsterWidth = GameWorld.bulletPool.get(battleSprite).width;

            float distance = Math.abs(world_position.min - offset.min) ;
            float playerWidth = GameWorld.bulletPool.get(entity).width;

            if (distance < monsterWidth/2+playerWidth/2) {
                canMove = false;
            }
        }


        if (!canMove) {
            return;
        }

        float speed = actorState.animFrame + actorState.buffSpeed;
        speed = Math.max(0, speed);

        // Example: x 200, speed 100 and delta 0.1 would give 210, but a limit of 205 stops it at
        // 205.
        world_position.min = Math.min(limit, world_position.min + speed * world.delta);
    }

    @Override
    protected void onStart(World world, Context2 ec, Entity entity, float delta) {

    }

    @Override
    public void onUpdate(World world, Context2 ec, Entity entity, float delta) {
        ActorState actorState = GameWorld.hitPool.get(entity);

        if (disabled) {
            return;
        }

        Range world_position = Components.positions.get(entity);
        float position_x = world_position.min;

        boolean moving = false;

        switch (actorState.actionId) {
            case 1:
            case 3://向前移动
                pushForward(world, actorState, entity, GameUtils.getDenfederByLine(actorState.tickCount));

                // position_x was sampled before the move, so idle starts on the update after the
                // actor reached limit. The exact compare works because Math.min and Math.max
                // return limit itself.
                if (position_x == limit) {
                    // Moving forward, idle is forced only when the actor has no animator; moving
                    // back, only when idleAnim is set.
                    if (actorState.animator == null) {
                        ActorView moveAnimation = GameWorld.bulletPool.get(entity);
                        AnimationState.TrackEntry trackEntry = moveAnimation.getTrack(0);
                        if (trackEntry == null || !"idle".equals(trackEntry.getAnimation().getName())) {
                            moveAnimation.playAnimation(0, "idle", true);
                        }
                    }
                }

                // moving is true only when this update changed x, and then the move animation
                // below replaces idle on track 0.
                moving = position_x != world_position.min;
                break;
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                pushBack(world, actorState, entity, actorState.animator);

                if (position_x == limit) {
                    if (actorState.idleAnim != null) {
                        ActorView moveAnimation = GameWorld.bulletPool.get(entity);
                        AnimationState.TrackEntry trackEntry = moveAnimation.getTrack(0);
                        if (trackEntry == null || !"idle".equals(trackEntry.getAnimation().getName())) {
                            moveAnimation.playAnimation(0, "idle", true);
                        }
                    }
                }

                moving = position_x != world_position.min;
                break;
        }

        if (moving) {
            ActorView moveAnimation = GameWorld.bulletPool.get(entity);
            AnimationState.TrackEntry trackEntry = moveAnimation.getTrack(0);
            // Track 0 is restarted only when it is empty or playing something else, so the looping
            // move animation is not restarted every frame.
            if (trackEntry == null || !actorState.moveAnim.equals(trackEntry.getAnimation().getName())) {
                moveAnimation.playAnimation(0, actorState.moveAnim, true);
            }
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public void reset() {
        super.reset();
        // Re-enables movement, so a reused task does not inherit a disabled flag.
        disabled = false;
    }
}
