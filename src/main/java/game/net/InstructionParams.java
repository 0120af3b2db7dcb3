/*
 * Holds the arguments of one server instruction. read needs paramStr1 to paramStr3, because
 * getString without a default throws when a field is missing. parami1 and parami2 fall back to 0,
 * and write adds no fields.
 */
package game.net;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class InstructionParams
        implements Json.Serializable {
    public String stringParam1;
    public String stringParam2;
    public String stringParam3;
    public int intParam1;
    public int intParam2;

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.stringParam1 = jsonData.getString("paramStr1");
        this.stringParam2 = jsonData.getString("paramStr2");
        this.stringParam3 = jsonData.getString("paramStr3");
        this.intParam1 = jsonData.getInt("parami1", 0);
        this.intParam2 = jsonData.getInt("parami2", 0);
    }

    @Override
    public void write(Json json) {
    }
}
