/*
 * Keeps bit flags in one int saved under the JSON key flag; addFlag ORs in a mask, and hasFlag is
 * true if any bit of its mask is set.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ProgressFlags implements Json.Serializable
{
    private int flags;

    public void addFlag(int f)
    {
        flags |= f;
    }

    public boolean hasFlag(int f)
    {
        return (flags & f) != 0;
    }

    @Override
    public void read(Json json, JsonValue jsonData)
    {
        flags = jsonData.getInt("flag");
    }

    @Override
    public void write(Json json)
    {
        json.writeValue("flag", flags, int.class);
    }
}
