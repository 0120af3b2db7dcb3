/*
 * Holds one activity entry loaded from JSON: a status, a timestamp, and two integer and two string
 * parameters.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ActivityRecord implements Json.Serializable {
    public int recordStatus;
    public long time;
    public int param1;
    public int param2;
    public String paramStr1;
    public String paramStr2;
    @Override
    public void read(Json json, JsonValue jsonData) {
        recordStatus = jsonData.getInt("recordStatus",0);
        // "time" has no default, so libGDX's JsonValue.getLong throws if the key is missing. The
        // other fields fall back to 0 or "".
        time = jsonData.getLong("time");
        // param1 and param2 are read from the keys "parami1" and "parami2", not from their field
        // names.
        param1 = jsonData.getInt("parami1", 0);
        param2 = jsonData.getInt("parami2", 0);
        paramStr1=jsonData.getString("paramStr1", "");
        paramStr2=jsonData.getString("paramStr2", "");
    }

    @Override
    public void write(Json json) {
    }
}
