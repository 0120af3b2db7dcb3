/*
 * Runs a flying companion driven by trail data through three phases. Phase 1 steers it in from
 * just beyond the top-right corner until it reaches its Camera2D target. Phase 2 keeps steering
 * while a randomly spaced timer fires skill 301 or 302 through SkillDispatcher. Once unpaused time
 * passes TRAIL_DURATION, the target moves off-screen and phase 3 destroys the entity on arrival
 * and clears GameGlobals.bubbleSprite. steerToward turns the Camera2D fields into a capped
 * velocity each frame, and onEnter first stops any FollowBuffSkill on the entity.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle.SkillDispatcher;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import app.geom.BehaviorStack;
import app.geom.Camera2D;
import app.geom.Range;
import app.geom.Vector3Data;
import app.core.Components;
import app.core.ScreenSize;
import app.data.AttackSkillTable;
import app.data.EpicArtifactTable;
import ecs.Entity;
import ecs.World;
import game.effect.EffectFactory;
import game.effect.FollowBuffSkill;
import app.game2.GameWorld;
import app.game2.GameGlobals;
import app.game2.SaveProfile;
import app.game3.BattleHero;
import app.core.ServiceLocator;
import systems.Context2;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.bounds.WeightedPool;
import app.slot.ActorView;

public class SeekAction extends BaseTask {
    public static final int typeId60 = IdGenerator.nextId();

    public EpicArtifactTable.EpicArtifactInfo trail;

    private Camera2D movement;
    private ActorView body;
    /**
     * Time since the last skill roll; it counts whenever the game is not loading.
     */
    private float timer;
    /**
     * Time toward TRAIL_DURATION; it counts only while not loading and not paused, and can also be
     * fed by accumulateTime or zeroed by resetTimer.
     */
    private float elapsed;
    private float interval;
    private World stage;
    // 1: entering, 2: active, 3: leaving
    private int phase;
    private WeightedPool effectBuilder = new WeightedPool();
    private BattleHero playerState;

    /**
     * Steering bounds handed to the Camera2D at start: x from 950 and 300 wide, y from 500 up to
     * the top of the screen.
     */
    static Rectangle area = new Rectangle(950, 500, 300, ScreenSize.height - 500);
    public SeekAction() {
        typeId = typeId60;
        playerState = ServiceLocator.get().getInstance(BattleHero.class);
    }

    private void clearState() {

    }

    private void pickInterval() {
        interval = MathUtils.random(TICK_MIN, TICK_MAX);
    }

    /**
     * Returns whether the squared distance to the goal is below seek.viewHeight; a locked camera
     * zeroes velocity and returns false.
     */
    private boolean steerToward(World world, Entity entity, float deltaTime) {
        Vector3Data velocity = Components.velocity.get(entity);
        Camera2D seek = Components.cameras.get(entity);
        if (seek.locked) {
            velocity.clearVector();
            return false;
        }

        seek.timer += deltaTime;

        Entity target = seek.target;
        // With no target entity, the goal is read from offsetY and offsetZ.
        float targetX = target != null
            ? Components.positions.get(target).min
            : seek.offsetY;
        float targetY = target != null
            ? Components.positions.get(target).max
            : seek.offsetZ;

        Range pos = Components.positions.get(entity);
        float currentX = pos.min;
        float currentY = pos.max;
        float distSq = Vector2.dst2(targetX, targetY, currentX, currentY);

        // The divisor is the time left until zoom, but never less than smoothing, so speed stays
        // finite near the deadline.
        float travelTime = Math.max(seek.zoom - seek.timer, seek.smoothing);
        float maxOffset = Math.max(0f, seek.maxRange + seek.offsetX);

        float offsetX = targetX - currentX;
        // Each axis moves at distance over time, capped by maxOffset and by maxSpeed on x or
        // minSpeed on y: 300 units over 0.5 seconds gives 600, cut to 400 if maxSpeed is 400.
        float speedX = Math.signum(offsetX) * Math.min(seek.maxSpeed, Math.min(Math.abs(offsetX) / travelTime, maxOffset));

        float offsetY = targetY - currentY;
        float speedY = Math.signum(offsetY) * Math.min(seek.minSpeed, Math.min(Math.abs(offsetY) / travelTime, maxOffset));

        velocity.x = speedX;
        velocity.y = speedY;

        // The condition is false only when x velocity is below -10, so the view is shown only
        // while moving left faster than 10.
        if (velocity.x > 10.0f || !(velocity.x < -10.0f)) {
            body.visible = false;
        }
        else {
            body.visible = true;
        }

        // offsetX widens the cap for a single call and is then cleared.
        seek.offsetX = 0f;

        return distSq < seek.viewHeight;
    }

    @Override
    public void onEnter(World world, Context2 context, Entity entity, float deltaTime) {
        super.onEnter(world, context, entity, deltaTime);

        BehaviorStack actionQueue = Components.behaviorStacks.get(entity);
        if (actionQueue != null && actionQueue.hasBehavior(FollowBuffSkill.SKILL_TYPE)) {
            FollowBuffSkill follow = (FollowBuffSkill) actionQueue.findBehavior(FollowBuffSkill.SKILL_TYPE);
            follow.stop();
        }
    }

    @Override
    protected void onStart(World world, Context2 context, Entity entity, float deltaTime) {
        stage = world;
        timer = 0f;
        elapsed = 0f;
        phase = 1;

        movement = Components.cameras.get(entity);
        body = GameWorld.bulletPool.get(entity);

         movement.setBounds(area);

         movement.resetZoom();

        Range pos = Components.positions.get(entity);
        // Starts 30 right of and 50 above the screen size, outside the view.
        pos.min = ScreenSize.width + 30;
        pos.max = ScreenSize.height + 50;
         pickInterval();

        // Level 0 and level 1 both read index 0.
        float statBoost = trail.paramf1[Math.max(0, trail.level.get() - 1)];

        GameUtils.applyEffectToTarget(world, entity, EffectFactory.obtainStepSprite(statBoost,
                trail.parami2[Math.max(0, trail.level.get() - 1)]));
    }

    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float deltaTime) {

        if (phase == 1) {
            // When this returns false, steerToward is called again further down, so seek.timer
            // advances twice that frame.
            if (steerToward(world, entity, deltaTime)) {
                movement.resetZoom();
                phase = 2;
                return;
            }
        }else if (phase == 3) {
            if (steerToward(world, entity, deltaTime)) {
                entity.destroy();
                GameGlobals.bubbleSprite = null;
                return;
            }
        }

        if (!GameGlobals.isLoading){
            timer += deltaTime;
            if (!playerState.paused) {
                elapsed += deltaTime;
            }
        }

        if (steerToward(world, entity, deltaTime)) {
            movement.resetZoom();
        }

        if (timer >= interval) {
            timer = 0f;
                pickInterval();

                BattleHero state = ServiceLocator.get().getInstance(BattleHero.class);
                if (state.alive) {

                    // Clamped to at least 1, so the check below always passes and index itemLevel
                    // - 1 is never negative.
                    int itemLevel = Math.max(1, trail.level.get());
                    if (itemLevel > 0) {

                        effectBuilder.clear();
                        // Skill 301 always has weight 5; skill 302 is added with weight 1 only
                        // when paramf2 at this level truncates to a positive percent.
                        effectBuilder.add(301, 5);

                        int healValue = trail.parami1[itemLevel - 1];

                        int chancePercent = (int) trail.paramf2[itemLevel - 1];
                        if (chancePercent > 0 ) {
                           effectBuilder.add(302, 1);
                        }

                        int skillId = effectBuilder.roll();
                        SaveProfile state2 = ServiceLocator.get().getInstance(SaveProfile.class);
                        AttackSkillTable.AttackSkillInfo skill = state2.attackSkills.get(skillId);


                        // The chosen skill info from SaveProfile is changed in place: 301 takes
                        // healValue as damage, and 302 gets parami1 divided by the percent, so 50
                        // over 10 gives 5.0.
                        if (skill.id == 301){
                            skill.damage = healValue;

                        }
                        else if (skill.id == 302){
                            skill.paramf1 = (float) skill.parami1/chancePercent;
                        }

                        SkillDispatcher.performSkill(world, entity, skill);
                    }

                }
        }

        // Checked every frame once elapsed passes 11 seconds, so the off-screen target is set
        // again on each frame of phase 3.
        if (elapsed > TRAIL_DURATION) {
            phase = 3;
            Components.cameras.get(entity).setPosition(ScreenSize.width + 120, ScreenSize.height + 120, 2f);
        }
    }

    /**
     * Lets outside code advance the lifetime clock under the same pause rule as onUpdate.
     */
    public void accumulateTime(float deltaTime) {
        if ( !playerState.paused){
            elapsed += deltaTime;
        }
    }

    public void resetTimer(){
        elapsed = 0f;
    }

    @Override
    public void reset() {
        super.reset();
        clearState();
    }

    private static final float TRAIL_DURATION =  11f ;

    private static final float TICK_MIN = 0.25f;
    private static final float TICK_MAX = 0.5f;

}
