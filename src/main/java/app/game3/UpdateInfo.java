/*
 * Holds the result of an update check parsed from JSON; each field falls back to 0, false or an
 * empty string when its key is absent, and write() adds no fields.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 *
 * Update result data
 * action
 * versionCode
 * versionName
 * fileSize
 * md5
 * forceUpdate
 * url
 *
 */
public class UpdateInfo implements Json.Serializable
{
    public int action;
    public boolean forceUpdate;
    public String versionName;
    public int versionCode;
    public long fileSize;
    public String md5;
    public String url;

    @Override
    public void read(Json json, JsonValue jv)
    {
        // Defaults let a partial response parse without error.
        action = jv.getInt("action", 0);
        forceUpdate = jv.getBoolean("forceUpdate", false);
        versionName = jv.getString("versionName", "");
        versionCode = jv.getInt("versionCode", 0);
        fileSize = jv.getLong("fileSize", 0L);
        md5 = jv.getString("md5", "");
        url = jv.getString("url", "");
    }

    @Override
    public void write(Json json)
    {
    }
}
