/*
 * Carries one action code, fixed at construction, plus two int, two float and two string
 * parameters that callers fill in freely, and writes them as a single libGDX Json object.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ActionParams implements Json.Serializable {
    public int paramInt1;
    
    public int paramInt2;
    
    public float paramFloat1;
    
    public float paramFloat2;
    
    public final int action;
    
    public String paramStr1;
    
    public String paramStr2;
    
    public ActionParams(final int action) {
        this.action = action;
    }
    
    @Override
    public void read(final Json json, final JsonValue jsonData) {
    }
    
    @Override
    public void write(final Json json) {
        // The numeric parameters go out under keys that differ from the field names (parami1,
        // paramf1 and so on), so anything reading this output must use these keys.
        json.writeValue("action", this.action, Integer.TYPE);
        json.writeValue("parami1", this.paramInt1, Integer.TYPE);
        json.writeValue("parami2", this.paramInt2, Integer.TYPE);
        json.writeValue("paramf1", this.paramFloat1, Float.TYPE);
        json.writeValue("paramf2", this.paramFloat2, Float.TYPE);
        json.writeValue("paramStr1", this.paramStr1, String.class);
        json.writeValue("paramStr2", this.paramStr2, String.class);
    }
}
