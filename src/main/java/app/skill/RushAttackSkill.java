/*
 * Runs a rush-and-jump attack on the owner. onStart puts it at x -120, starts a hidden attack_rush
 * animation at five times speed, and either holds its movement for 5 s or, when forward, sets its
 * effects time scale to 0.6. Phase 2 eases x to the panel width over 0.6 s while shoving aliens
 * ahead of it, then spawns an explosion entity with a moveTo action carrying damageValue and plays
 * the jump animation and sound. Phase 3 waits 0.3 s and then destroys a forward owner or clears
 * the hold and calls advance.
 */
package app.skill;

import app.collect.SortableList;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.game2.GameData;
import app.game2.SoundManager;
import app.geom.Range;
import app.geom.StateStack;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;

public class RushAttackSkill extends BaseTask {
    private Range transform;
    private float duration;
    private float elapsed;
    private int phase;
    private ActorView animation;
    public long damageValue;
    public float startX;
    public boolean forward;
    private float targetX;
    /**
     * Set once from GameData.panelWidthF in the static block; it is final, so later changes to
     * that value are not seen.
     */
    static final float defaultX;
    public static final int skillId;
    
    public RushAttackSkill() {
        this.typeId = RushAttackSkill.skillId;
    }
    
    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed = 0.0f;
        this.phase = 2;
        this.duration = 0.6f;
        // Overwrites any startX set from outside, so each rush begins at -120.
        this.startX = -120.0f;
        this.targetX = RushAttackSkill.defaultX;
        this.animation = GameWorld.bulletPool.get(owner);
        (this.transform = Components.positions.get(owner)).min = this.startX;
        this.animation.playAnimation(1, "attack_rush", false);
        this.animation.getTrack(1).setTimeScale(5.0f);
        this.animation.visible = false;
        // The 5 s hold set here is cleared with setMoveDelay(0) in phase 3 before advancing.
        if (!this.forward) {
            final ActorState hitState = GameWorld.hitPool.get(owner);
            hitState.setMoveDelay(5.0f);
        }
        else {
            this.animation.effects.setTimeScale(0.6f);
        }
    }
    
    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        switch (this.phase) {
            case 1: {
                // Phase 1 eases toward targetX with pow2Out, then lands there and re-enters phase
                // 2 from that x toward defaultX with the animation hidden.
                final float u = this.elapsed / this.duration;
                if (u < 1.0f) {
                    final float newX = this.startX + Interpolation.pow2Out.apply(u) * (this.targetX - this.startX);
                    this.transform.min = newX;
                    break;
                }
                this.elapsed = 0.0f;
                final float nextX = this.transform.min = this.targetX;
                this.phase = 2;
                this.animation.visible = false;
                final float newX = nextX;
                this.startX = newX;
                this.targetX = RushAttackSkill.defaultX;
                break;
            }
            case 2: {
                final float u = this.elapsed / this.duration;
                if (u < 1.0f) {
                    // pow2In starts slow: at u 0.5 it gives 0.25, so halfway through x is -120 +
                    // 0.25·(defaultX + 120).
                    final float newX = this.startX + Interpolation.pow2In.apply(u) * (this.targetX - this.startX);
                    this.transform.min = newX;
                }
                else {
                    this.elapsed = 0.0f;
                    this.transform.min = this.targetX;
                    this.phase = 3;
                    // The explosion entity starts 1000 above the actor; its moveTo action goes
                    // from killZoneX, 150 past the end x, at that height down to 100 below the
                    // actor, along with damageValue.
                    final float baseY = this.transform.max + 1000.0f;
                    final float killZoneX = this.targetX + 150.0f;
                    final Entity explosionFxEntity = EntityFactory.createBasicEntity(world, this.targetX, baseY, "combine_critical_hit", 300, 403, 18);
                    final StateStack stateStack = world.createComponent(StateStack.class);
                    stateStack.pushState(Actions2.moveTo(0.4f, killZoneX, baseY, killZoneX, this.transform.max - 100.0f, this.damageValue, 500.0f, 2, 1.0f));
                    explosionFxEntity.add(stateStack);
                    this.animation.playAnimation(0, "attack_jump2", false);
                    ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_swordman_pre_jump.mp3");
                }
                // aliens in front of the rushing actor are pushed ahead of it
                final SortableList<Entity> aliens = GameWorld.alienGroup;
                // Half of the actor's width gives the right edge from its center x.
                float rightEdge = this.transform.min + this.animation.width / 2.0f;
                // Runs on every phase 2 frame, including the one that ends the rush.
                for (int count = aliens.size(), i = 0; i < count; ++i) {
                    final Entity enemy = aliens.get(i);
                    final Range enemyTransform = Components.positions.get(enemy);
                    final ActorView enemyModel = GameWorld.bulletPool.get(enemy);
                    // Compares each alien's left edge to the actor's right edge: with rightEdge
                    // 300, an alien 40 wide at x 310 has its left edge at 290, so it is moved to
                    // 320, edge to edge.
                    if (enemyTransform.min - enemyModel.width / 2.0f < rightEdge) {
                        enemyTransform.min = rightEdge + enemyModel.width / 2.0f;
                    }
                }
                break;
            }
            case 3: {
                if (this.elapsed > 0.3f) {
                    if (this.forward) {
                        owner.destroy();
                        break;
                    }
                    GameWorld.hitPool.get(owner).setMoveDelay(0.0f);
                    this.advance(world, context, owner, delta);
                    break;
                }
                break;
            }
        }
    }
    
    static {
        defaultX = GameData.panelWidthF;
        skillId = IdGenerator.nextId();
    }
}
