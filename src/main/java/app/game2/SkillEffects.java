/*
 * Keeps one badge skill and one cast chance per pet id. On each hit it rolls that chance and casts
 * the skill through SkillDispatcher.
 */
package app.game2;

import com.badlogic.gdx.utils.IntMap;

import app.battle.SkillDispatcher;
import app.bounds.MathHelper;
import app.data.AttackSkillTable.AttackSkillInfo;
import app.slot.ActorState;
import ecs.Entity;
import ecs.World;

/**
 * Buff skills that badges picked up in battle give to pets: each pet keeps the skill of its
 * last badge and the chance (percent) that one of its hits casts it.
 */
public class SkillEffects {
    private final IntMap<AttackSkillInfo> skills = new IntMap<AttackSkillInfo>();
    private final IntMap<Float> chances = new IntMap<Float>();

    /**
     * A null skill is ignored and the earlier entry stays. Otherwise both maps are overwritten
     * together, so a pet id always has a chance whenever it has a skill.
     */
    public void recordSkillLevel(int petId, AttackSkillInfo skill, float chance) {
        if (skill == null) return;
        skills.put(petId, skill);
        chances.put(petId, chance);
    }

    /**
     * After a hit of attacker on target: when the attacker is a pet with a badge skill, the
     * skill is cast by the attacker with the badge's chance.
     */
    public void triggerSkill(World world, Entity attacker, Entity target, ActorState state) {
        // An entity id of -1 is treated as gone, and the hit is ignored.
        if (state == null || state.heroData == null || attacker == null || attacker.id == -1) return;
        if (target == null || target.id == -1) return;
        int petId = state.heroData.petId;
        AttackSkillInfo skill = skills.get(petId);
        if (skill == null) return;
        // The chance is stored in percent, so 25 becomes 0.25 for MathHelper.chance.
        if (MathHelper.chance(chances.get(petId) / 100f)) {
            SkillDispatcher.performSkill(world, attacker, skill);
        }
    }
}
