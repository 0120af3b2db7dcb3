/*
 * Runs a timed cast on the caster. The start shows the cast effect and holds the caster in place
 * for the cast length. The update spawns one area burst once half the time has passed, then hands
 * control to the next task once the whole time has passed.
 */
package app.skill;

import com.esotericsoftware.spine.AnimationState.TrackEntry;
import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.core.ScreenSize;
import ecs.Entity;
import ecs.World;
import app.game2.GameWorld;
import app.game2.GameData;
import app.slot.ActorState;
import app.slot.ActorView;
import app.task.BaseTask;
import app.task.IdGenerator;
import systems.Context2;

/**
 * 施法，施法过半时释放范围效果
 */
public class CasterAction extends BaseTask {
    public static final int TYPE_ID = IdGenerator.nextId();
    public float duration, range;
    public long damage;
    private float elapsed;
    /**
     * Makes the burst spawn only once per run. onStart clears it, so a reused task bursts again.
     */
    private boolean started2;
    public CasterAction() {
        this.typeId = TYPE_ID;
    }
    @Override
    protected void onStart(World world, Context2 context, Entity entity, float dt) {
        this.started2 = false;
        this.elapsed = 0f;
        GameUtils.showReflexEffect(entity, "caster", true, false, 1f);
        ActorView viewC = GameWorld.bulletPool.get(entity);
        TrackEntry slotCasterTrackS = viewC.getTrack(1);
        // Track 1 may be empty, so the cast animation is cut to the cast length only when the
        // track exists.
        if(slotCasterTrackS != null) slotCasterTrackS.setTrackEnd(this.duration);
        ActorState healthC = GameWorld.hitPool.get(entity);
        healthC.setMoveDelay(this.duration);
    }
    @Override
    public void onUpdate(World world, Context2 context, Entity entity, float dt) {
        this.elapsed += dt;
        // The test is strict. With a duration of 2, the burst fires on the first frame where
        // elapsed exceeds 1.
        if(!this.started2 && this.elapsed > this.duration / 2f) {
            this.started2 = true;
            Entity effect = UiUtils.spawn(world, PooledObjects.obtainAreaBurst(ScreenSize.width, GameData.bottomMargin, 120f, this.damage, this.range));
            GameWorld.groups.add(effect, "gp_spell");
        }
        // A single large dt can cross both thresholds, so the burst and the advance can happen in
        // the same frame.
        if(this.elapsed > this.duration) this.advance(world, context, entity, dt);
    }
}
