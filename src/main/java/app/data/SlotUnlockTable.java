/*
 * Keeps slot unlock records in file order in an Array and searches it linearly by slot number.
 */
package app.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class SlotUnlockTable {
	Array<SlotUnlock> slots;

	public static class SlotUnlock implements Json.Serializable {
		public int slot;
		public int type;
		public int param;
		/** Diamond required to unlock */
		public int diamondUnlock;

		@Override
		public void write(Json json) {
		}

		@Override
		public void read(Json json, JsonValue data) {
			this.slot = data.getInt("slot");
			this.type = data.getInt("type");
			this.param = data.getInt("parami");
			this.diamondUnlock = data.getInt("diamond_unlock");
		}
	}

	private SlotUnlockTable() {
		this.slots = new Array<>();
	}

	public static SlotUnlockTable load(String jsonText, Json json, JsonReader jsonReader) {
		SlotUnlockTable table = new SlotUnlockTable();

		JsonValue jsonData = jsonReader.parse(jsonText);
		for (int i = 0; i < jsonData.size; i++) {
			JsonValue entity = jsonData.get(i);

			SlotUnlock slotUnlock = json.readValue(SlotUnlock.class, entity);
			table.slots.add(slotUnlock);
		}

		return table;
	}

	public SlotUnlock findBySlot(int slot) {
		// Returns the first record with this slot in file order, or null if there is none.
		for (int i = 0; i < slots.size; i++) {
			SlotUnlock slotUnlock = slots.get(i);
			if (slotUnlock.slot == slot) return slotUnlock;
		}
		return null;
	}

	public Array<SlotUnlock> getSlots() {
		// Returns the internal Array itself.
		return slots;
	}

	public SlotUnlock findMaxSlot() {
		// Starting at 0 with a strict greater-than means records with slot 0 or below are never
		// chosen. Ties keep the earliest record, and the result is null if no slot is positive;
		// slots 1, 3, 2 return the record for 3.
		int slotMax = 0;
		SlotUnlock slotMaxUnlock = null;
		for (int i = 0; i < slots.size; i++) {
			SlotUnlock slotUnlock = slots.get(i);
			if (slotUnlock.slot > slotMax) {
				slotMax = slotUnlock.slot;
				slotMaxUnlock = slotUnlock;
			}
		}
		return slotMaxUnlock;
	}
}
