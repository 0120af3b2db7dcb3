/*
 * Parses a JSON array of pet skill records into an IntMap keyed by each record's pet_id, for
 * lookup later. load() creates the only instance and passes each array element to Json. Json calls
 * PetSkillEntry.read, which maps the snake_case keys onto the entry's fields.
 */
package app.dialog;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class PetSkillTable {
    IntMap<PetSkillEntry> entries = new IntMap<>();

    private PetSkillTable() {}

    public static PetSkillTable load(String data, Json json, JsonReader reader) {
        final PetSkillTable table = new PetSkillTable();
        final JsonValue v = reader.parse(data);
        // Elements are put into the map in array order, so a later record with the same pet_id
        // replaces an earlier one.
        for (int i = 0, size = v.size; i < size; i++) {
            final PetSkillEntry entry = json.readValue(PetSkillEntry.class, v.get(i));
            table.entries.put(entry.petId, entry);
        }
        return table;
    }

    /**
     * The key used here is the one load() filled the map with, which is the entry's petId. An
     * absent key returns null.
     */
    public PetSkillEntry findEntry(int skillId) {
        return this.entries.get(skillId);
    }

    public static class PetSkillEntry implements Json.Serializable {
        public int entryId;
        public int petId;
        public String entryName;
        public String iconPath;
        public int param1;
        public float paramFloat1;
        public int buffChance;
        public int buffSkillId;
        public int spAdd;
        public int rewardId;
        public int amount;

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            this.entryId = jsonData.getInt("id");
            this.petId = jsonData.getInt("pet_id");
            this.entryName = jsonData.getString("name");
            this.iconPath = jsonData.getString("icon");
            this.param1 = jsonData.getInt("parami1");
            this.paramFloat1 = jsonData.getFloat("paramf1");
            this.buffChance = jsonData.getInt("buff_chance");
            this.buffSkillId = jsonData.getInt("buff_skill_id");
            this.spAdd = jsonData.getInt("sp_add");
            // reward_id and reward_amount fall back to 0 when they are absent. The other keys are
            // required, because JsonValue's getters without a default throw when the named child
            // is missing.
            this.rewardId = jsonData.getInt("reward_id", 0);
            this.amount = jsonData.getInt("reward_amount", 0);
        }
    }

    /**
     * Runs the same map lookup as findEntry and returns null when no record has this pet_id.
     */
    public PetSkillEntry getEntry(int petId) {
        return this.entries.get(petId);
    }
}
