/*
 * Keeps a level per dragon id and which dragon is current, and saves them through libGDX Json as a
 * current id plus a flat id-level array. Level changes go through setDragonLevel, which also
 * notifies AnalyticsTracker.
 */
package app.game3;

import app.bounds.ProtectedInt;
import app.core.ServiceLocator;
import app.game2.SaveProfile;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class DragonState implements Json.Serializable {
    public IntMap<ProtectedInt> dragons;
    
    public int currentDragon;
    
    public DragonState() {
        this.dragons = new IntMap<ProtectedInt>();
        this.currentDragon = 1;
    }
    
    /**
     * A new id gets a fresh entry holding level. An id already present passes level to its entry's
     * add instead of getting a new entry.
     */
    public void setDragonLevel(final int id, final int level) {
        final ProtectedInt pi = this.dragons.get(id);
        if ( pi == null ) {
        	this.dragons.put(id,new ProtectedInt(level));
        } else {
        	pi.add(level);
        }
        ServiceLocator.get().getInstance(AnalyticsTracker.class).onDragonChanged(id);
    }
    
    /**
     * Empties the map, then recreates the current dragon at level 1 through setDragonLevel, which
     * also fires analytics. A current id of 0 leaves the map empty.
     */
    public void clearDragons() {
        this.dragons.clear();
        if (this.currentDragon != 0) {
            this.setDragonLevel(this.currentDragon, 1);
        }
    }
    
    public int getDragonLevel(final int id) {
        final ProtectedInt p = this.dragons.get(id);
        if (p != null) {
            return p.get();
        }
        return 0;
    }
    
    /**
     * Each slot keeps only 13 or the current dragon id, so another dragon's id is reset to 0.
     */
    public void clearInvalidSelections() {
        final PlayerData2 data = ServiceLocator.get().getInstance(SaveProfile.class).userData;
        if (data.top2 != 13 && data.top2 != this.currentDragon) {
            data.top2 = 0;
        }
        if (data.middle2 != 13 && data.middle2 != this.currentDragon) {
            data.middle2 = 0;
        }
        if (data.bottom2 != 13 && data.bottom2 != this.currentDragon) {
            data.bottom2 = 0;
        }
    }
    
    @Override
    public void read(final Json json, final JsonValue jsonData) {
        // A missing cur key gives 0, while the constructor defaults to 1.
        this.currentDragon = jsonData.getInt("cur", 0);
        final JsonValue dragonValue = jsonData.get("dragons");
        if (dragonValue != null) {
            // stored as flat pairs of id and level
            final int[] values = dragonValue.asIntArray();
            // A trailing unpaired value is dropped: [1, 5, 3, 2] loads id 1 at level 5 and id 3 at
            // level 2.
            for (int i = 0, n = values.length / 2; i < n; ++i) {
                this.dragons.put(values[i * 2], new ProtectedInt(values[i * 2 + 1]));
            }
        }
    }
    
    @Override
    public void write(final Json json) {
        json.writeValue("cur", this.currentDragon);
        json.writeArrayStart("dragons");
        for (final IntMap.Entry<ProtectedInt> entry : this.dragons.entries()) {
            json.writeValue(entry.key, Integer.TYPE);
            json.writeValue(entry.value.get(), Integer.TYPE);
        }
        json.writeArrayEnd();
    }
}
