/*
 * Tracks a player's orb combinations as unique sorted triples, the learned skill ids, the skill
 * ids in use and two slot counters, and stores them as JSON. Learning is capped by skillSlots,
 * which grows through addSkillSlot or selectSkillToUse against the SaveProfile slot unlock table.
 * A skill's level comes from summing the level scores of the orbs it needs, taken from
 * SaveProfile, and is written back into the shared SkillTable.Skill object. read() appends triples
 * without clearing them, so clear() should come first when reloading into a used instance.
 */
package app.game3;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Arrays;

import app.bounds.ProtectedInt;
import app.core.ServiceLocator;
import app.data.SkillTable;
import app.data.SlotUnlockTable;
import app.game2.SaveProfile;

public class OrbManager implements Json.Serializable {
    public Array<Triple> triples = new Array<>();
    /**
     * Reused buffer that sorts and compares a candidate before anything is allocated. Only a copy
     * of it is ever stored.
     */
    private Triple scratchTriple = new Triple();
    public IntArray usingSkills = new IntArray();
    public IntArray skills = new IntArray();
    public ProtectedInt usingSkillSlots = new ProtectedInt(2);
    public ProtectedInt skillSlots = new ProtectedInt(2);
    /**
     * The gate is the learned-skill count against skillSlots, not the number of triples.
     * Duplicates are found regardless of argument order: (3,1,2) sorts to (1,2,3) and matches a
     * stored (1,2,3).
     */
    public boolean addTriple(int value1, int value2, int value3) {
        if (isSkillLimitReached()) {
            return false;
        }
        scratchTriple.set(value1, value2, value3);
        for (int i=0,n=triples.size;i<n;++i) {
            if (triples.get(i).sameAs(scratchTriple)) {
                return false;
            }
        }
        // A copy is stored because scratchTriple is overwritten on the next call.
        triples.add(new Triple(scratchTriple));
        return true;
    }
    /**
     * Only rejects ids already learned. It does not check skillSlots, so callers wanting the cap
     * must test isSkillLimitReached first.
     */
    public boolean addSkill(int skillId) {
        if (skills.contains(skillId)) {
            return false;
        }
        skills.add(skillId);
        // Computes the level at once, from the current orb scores.
        updateSkillLevel(skillId);
        return true;
    }
    /**
     * Grows by one only while below the highest slot in the unlock table. For example, 2 slots and
     * a top slot of 5 gives 3; at 5 it returns false.
     */
    public boolean addSkillSlot() {
        if (skillSlots.get() < ServiceLocator.get().getInstance(SaveProfile.class).orbSkillSlots.findMaxSlot().slot) {
            skillSlots.add(1);
            return true;
        }else return false;
    }
    /**
     * Picks the highest slot whose condition is met. Type 1 always qualifies, type 2 needs energy
     * >= param, and type 3 needs the star count of foreignLand >= param. Example: entries (3, type
     * 1), (4, type 2, param 10), (5, type 3, param 30) with energy 12 and 20 stars choose slot 4.
     * With skillSlots at 2 it becomes 4 and the slot-4 entry is returned. The method only ever
     * raises the count and returns null when nothing higher is reached.
     */
    public SlotUnlockTable.SlotUnlock selectSkillToUse() {
        int targetSlot;
        SlotUnlockTable.SlotUnlock targetSlotUnlock = null;
        int slots = skillSlots.get();
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
        Array<SlotUnlockTable.SlotUnlock> tmpSlots = gameData.orbSkillSlots.getSlots();
        targetSlot = 0;
        SlotUnlockTable.SlotUnlock tmp;
        int stars = gameData.userData.getStarCount(gameData.userData.foreignLand);
        int heroLevel=gameData.userData.getEnergy();
        for (int i=0,n=tmpSlots.size;i<n;++i) {
            tmp = tmpSlots.get(i);
            // Only strictly larger slots replace the current pick, so table order does not affect
            // the result.
            if (tmp.slot > targetSlot) {
                if (tmp.type == 1) {
                    targetSlot = tmp.slot;
                    targetSlotUnlock=tmp;
                } else if (tmp.type == 2 && heroLevel >= tmp.param) {
                    targetSlot = tmp.slot;
                    targetSlotUnlock=tmp;
                } else if (tmp.type == 3 && stars >= tmp.param) {
                    targetSlot = tmp.slot;
                    targetSlotUnlock=tmp;
                }
            }
        }
        if (targetSlot > slots) {
            skillSlots.set(targetSlot);
            return targetSlotUnlock;
        }else return null;
    }
    /**
     * Restores the same state as a new instance, including the two slot counters of 2.
     */
    public void clear() {
        triples.clear();
        usingSkills.clear();
        skills.clear();
        this.usingSkillSlots.set(2);
        this.skillSlots.set(2);
    }
    /**
     * Returns a new array of skills not yet learned whose orbs the user all owns. A skill whose
     * orbs array is empty always qualifies.
     */
    public Array<SkillTable.Skill> getAvailableSkills() {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);
        IntMap<SkillTable.Skill> skillTables = gameData.orbSkills.getSkillsById();
        boolean has = false;
        Array<SkillTable.Skill> skills = new Array<>();
        for (SkillTable.Skill skill:skillTables.values()) {
            has = this.skills.contains(skill.skillId);
            if (has) {
                continue;
            }
            // From here on `has` means "some required orb is missing", the reverse of its meaning
            // above.
            has = false;
            for (int i=0;i<skill.orbs.length;++i) {
                if (!gameData.userData.hasOrb(skill.orbs[i])) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                skills.add(skill);
            }
        }
        return skills;
    }
    /**
     * A triple counts once even if num appears in it more than once.
     */
    public int countTriplesContaining(int num) {
        int count = 0;
        Triple triple;
        for (int i = 0,n = triples.size;i<n;++i) {
            triple = triples.get(i);
            if (triple.containsValue(num)) {
                count++;
            }
        }
        return count;
    }
    public boolean hasMaxSkills() {
        // Fixed cap of 20, independent of skillSlots.
        return skills.size>=20;
    }
    public boolean isSkillLimitReached() {
        return skills.size >= skillSlots.get();
    }
    public boolean isSkillSlotsMaxed() {
        // Compares against the highest slot in the unlock table, the same bound addSkillSlot uses.
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        SlotUnlockTable.SlotUnlock tmp=profile.orbSkillSlots.findMaxSlot();
        return skillSlots.get()>=tmp.slot;
    }
    /**
     * Recomputes every learned skill with the same scoring rule as updateSkillLevel. Ids missing
     * from the skill table are skipped, but each required orb must be present in save.orbs.
     */
    public void refreshSkillLevels() {
        SkillTable.Skill skill;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        int n = skills.size;
        for (int i=0;i<n;++i) {
            int skillId=skills.get(i);
            skill = save.orbSkills.get(skillId);
            if(skill != null) {
                int totalScore = 0;
                for(int j = 0; j < skill.orbs.length; ++j) {
                    totalScore += save.orbs.get(skill.orbs[j]).getLevelScore();
                }
                int level = 0;
                for(int j = 0; j < skill.levelScores.length; ++j) {
                    if (totalScore >= skill.levelScores[j]) {
                        level = j+1;
                    }
                } 
                skill.level = Math.min(level,skill.levelScores.length-1);
            }
        }
    }
    /**
     * Only touches learned skills that need the given orb, so call it after that orb's score
     * changes.
     */
    public void refreshSkillsFor(int orb) {
        SkillTable.Skill skill;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        int n = skills.size;
        for (int i=0;i<n;++i) {
            int skillId=skills.get(i);
            skill = save.orbSkills.get(skillId);
            if(skill != null && skill.hasOrb(orb)) {
                updateSkillLevel(skillId);
            }
        }
    }
    /**
     * Does nothing for ids that are not learned or not in the skill table.
     */
    public void updateSkillLevel(int skillId) {
        if(!this.skills.contains(skillId)) {
            return;
        }
        SkillTable.Skill skill;
        SaveProfile save = ServiceLocator.get().getInstance(SaveProfile.class);
        skill = save.orbSkills.get(skillId);
        if(skill == null) {
            return;
        }
        // Example: with levelScores {0, 100, 300}, a total of 150 reaches indices 0 and 1, giving
        // level 2, kept as 2. A total of 400 gives 3, capped to 2.
        int totalScore = 0;
        for(int j = 0; j < skill.orbs.length; ++j) {
            totalScore += save.orbs.get(skill.orbs[j]).getLevelScore();
        }
        // level = number of score thresholds reached, capped at the last index
        int level = 0;
        for(int j = 0; j < skill.levelScores.length; ++j) {
            if (totalScore >= skill.levelScores[j]) {
                level = j+1;
            }
        } 
        skill.level = Math.min(level,skill.levelScores.length-1);
    }
    @Override
    public void read(Json json, JsonValue jsonData) {
        // "orbTris" is a flat list read in groups of three. Integer division drops 1 or 2 trailing
        // values, and each group is sorted by set().
        JsonValue tmp = jsonData.get("orbTris");
        if (tmp != null) {
            int[] nums = tmp.asIntArray();
            int num = nums.length/3;
            Triple triple;
            for (int i=0;i<num;++i) {
                triple = new Triple();
                triples.add(triple.set(nums[i*3+0], nums[i*3+1], nums[i*3+2]));
            }
        }
        tmp = jsonData.get("orbUsingSk");
        if (tmp != null) {
            // The in-use and learned lists are replaced only when their keys are present, since
            // write() omits empty lists.
            usingSkills.clear();
            usingSkills.addAll(tmp.asIntArray());
        }
        tmp = jsonData.get("orbSk");
        if (tmp != null) {
            skills.clear();
            skills.addAll(tmp.asIntArray());
        }
        // Never fewer than 2 slots, even if the stored value is smaller.
        this.skillSlots.set(Math.max(2,jsonData.getInt("orbSkillSlots",2)));
        this.usingSkillSlots.set(jsonData.getInt("orbUsingSkillSlots",0));
        // A missing or zero count of in-use slots is taken from the number of skills in use just
        // loaded.
        if (this.usingSkillSlots.get() == 0) {
            this.usingSkillSlots.set(usingSkills.size);
        }
    }
    @Override
    public void write(Json json) {
        // Triples are always written, even as an empty array, as three consecutive ints per
        // triple, matching the grouping read() expects.
        json.writeArrayStart("orbTris");
        Triple triple=null;
        for (int i=0;i<triples.size;++i) {
            triple = triples.get(i);
            json.writeValue(triple.values[0], int.class);
            json.writeValue(triple.values[1], int.class);
            json.writeValue(triple.values[2], int.class);
        }
        json.writeArrayEnd();
        if (usingSkills.size > 0) {
            json.writeArrayStart("orbUsingSk");
            for (int i=0;i<usingSkills.size;++i) {
                json.writeValue(usingSkills.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        if (skills.size > 0) {
            json.writeArrayStart("orbSk");
            for (int i=0;i<skills.size;++i) {
                json.writeValue(skills.get(i), int.class);
            }
            json.writeArrayEnd();
        }
        // Both slot counters are always written, so read() sees them on the next load.
        json.writeValue("orbSkillSlots",skillSlots.get(),int.class);
        json.writeValue("orbUsingSkillSlots",usingSkillSlots.get(),int.class);
    }
    
    public static class Triple {
        public int[] values = new int[3];//from small to big

        public Triple() {
        }
        /**
         * Copies the three ints, so the new triple does not share the other's array.
         */
        public Triple(Triple other) {
            values[0] = other.values[0];
            values[1] = other.values[1];
            values[2] = other.values[2];
        }
        public boolean containsValue(int num) {
            return values[0] == num || values[1] == num || values[2] == num;
        }
        public boolean sameAs(Triple triple) {
            // Element-wise comparison. It only treats permutations as equal because set() keeps
            // both arrays sorted.
            return Arrays.equals(values, triple.values);
        }
    
        public Triple set(int num1, int num2, int num3) {
            this.values[0] = num1;
            this.values[1] = num2;
            this.values[2] = num3;
            sortValues();
            return this;
        }
    
        /**
         * Sorts in place. Writing into values directly skips this, and sameAs could then miss a
         * match.
         */
        public Triple sortValues() {
            Arrays.sort(values);
            return this;
        }
}
}
