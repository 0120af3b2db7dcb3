/*
 * Flies the owner from (startX, startY) to the current road sprite over duration seconds, eased
 * with pow2Out and lifted on an arc up to 200 high. On arrival it destroys the owner, dispatches
 * message event 34 with effectInfo as source and the road sprite as target, plays a sound and
 * attaches a pulse sprite effect to the road sprite. With no live road sprite the owner is
 * destroyed at once.
 */
package app.skill;

import app.battle.GameUtils;
import app.battle2.MessageEvent;
import app.data.LevelTable;
import game.effect.EffectFactory;
import app.game2.GameGlobals;
import app.game2.SoundManager;
import app.geom.Range;
import app.task.BaseTask;
import app.task.IdGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import app.core.ServiceLocator;
import systems.Context2;
import systems.EventSystem;

public class RecycleOrbSkill extends BaseTask {
    public float startX;
    public float startY;
    public float duration;
    public LevelTable.LevelInfo effectInfo;
    private float elapsed;
    public static final int skillId = IdGenerator.nextId();

    public RecycleOrbSkill() {
        this.typeId = RecycleOrbSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed = 0.0f;
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.elapsed += delta;
        final Entity target = GameGlobals.roadSprite;
        if (target == null || target.id == -1) {
            owner.destroy();
            return;
        }
        final Range targetTf = Components.positions.get(target);
        final Range ownerTf = Components.positions.get(owner);
        // Read each frame, so the flight bends toward a road sprite that moves.
        final float tx = targetTf.min;
        final float ty = targetTf.max;
        final float u = this.elapsed / this.duration;
        final float f = Interpolation.pow2Out.apply(u);
        if (u < 1.0f) {
            ownerTf.min = this.startX + (tx - this.startX) * f;
            // sin(π·f)·200 is 0 at both ends and 200 at f 0.5, which pow2Out reaches at u ≈ 0.29.
            ownerTf.max = this.startY + (ty - this.startY) * f + MathUtils.sin(f * 3.1415927f) * 200.0f;
        }
        else {
            owner.destroy();
            final MessageEvent event = MessageEvent.create(34);
            event.source = this.effectInfo;
            event.target = target;
            world.getSystem(EventSystem.class).dispatchEvent(event);
            ServiceLocator.get().getInstance(SoundManager.class).playSound("sfx_recycle_orb.mp3");
            GameUtils.applyEffectToTarget(world, target, EffectFactory.obtainPulseSprite(0.7f, "fx_recycle_orb", 151, 151, 0.0f, 0.0f, false));
        }
    }
}
