/*
 * Holds the owner still for duration seconds while it casts on a target. onStart sets the move
 * delay to duration, zeroes hitCount and buffPower, shows the skill reflex effect, and for a live
 * target spawns a beam sprite at it with a spell-effect action and adds it to the gp_spell group;
 * the owner gets an ItemList if trailPool has none for it. onUpdate ends the cast with the move
 * reflex effect and advance.
 */
package app.skill;

import app.battle.GameUtils;
import app.data.LevelTable;
import app.game2.EntityFactory;
import app.game2.GameWorld;
import app.geom.Range;
import app.geom.StateStack;
import app.slot.ActorState;
import app.slot.ItemList;
import app.task.BaseTask;
import app.task.IdGenerator;
import app.core.Components;
import ecs.Entity;
import ecs.World;
import systems.Context2;

public class TargetBuffSkill extends BaseTask {
    private float timer;
    public LevelTable.LevelInfo effectInfo;
    public Entity target;
    public float duration;
    public static final int skillId = IdGenerator.nextId();

    public TargetBuffSkill() {
        this.typeId = TargetBuffSkill.skillId;
    }

    @Override
    protected void onStart(final World world, final Context2 context, final Entity owner, final float delta) {
        this.timer = 0.0f;
        final ActorState hitState = GameWorld.hitPool.get(owner);
        hitState.setMoveDelay(this.duration);
        hitState.hitCount = 0;
        hitState.buffPower = 0.0f;
        GameUtils.showReflexEffect(owner, "skill", true, false, 1.0f);
        if (this.target != null && this.target.id != -1) {
            final Range targetTf = Components.positions.get(this.target);
            // effectInfo supplies the sprite name, so it must be set whenever the target is live.
            final Entity beamFx = EntityFactory.createBasicEntity(world, targetTf.min, targetTf.max, this.effectInfo.spriteName, 58, 58, 34);
            final StateStack sc = world.createComponent(StateStack.class);
            sc.pushState(Actions2.createSpellEffect(1.5f, this.effectInfo, owner, false));
            beamFx.add(sc);
            GameWorld.groups.add(beamFx, "gp_spell");
        }
        if (!GameWorld.trailPool.contains(owner)) {
            owner.add(world.createComponent(ItemList.class)).changedInWorld();
        }
    }

    @Override
    public void onUpdate(final World world, final Context2 context, final Entity owner, final float delta) {
        this.timer += delta;
        // Strict test: duration 1 with 0.5 steps ends on the third update, at 1.5.
        if (this.timer > this.duration) {
            GameUtils.showReflexEffect(owner, "move", false, false, 1.0f);
            this.advance(world, context, owner, delta);
        }
    }
}
