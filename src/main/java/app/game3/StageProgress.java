/*
 * Tracks one achievement's progress. Its type, current step and recorded value are saved to JSON.
 * The per-step targets and thresholds come from an AchievementTable entry through applyConfig(),
 * which must be called before the step-based getters.
 */
package app.game3;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.bounds.ProtectedLong;
import app.data.AchievementTable;

/**
 *
 * Progress format
 * {
 *      "type" : achievement type,
 *      "value" : recorded stat value
 *      "step" : achievement step
 * }
 *
 */
public class StageProgress implements Json.Serializable
{
    public int type;

    public int step;

    /** recorded stat value */
    public final ProtectedLong value = new ProtectedLong(0L);

    public long[] values;
    public int[]  thresholds;

    public long currentValue()
    {
        return value.get();
    }
    
    /**
     * step must stay below thresholds.length here, because unlike the value getters it is not
     * clamped.
     */
    public int currentThreshold()
    {
        return thresholds[step];
    }

    /**
     * Clamps step to the last target, so with targets [10, 50, 100] any step of 2 or more yields
     * 100.
     */
    public long currentStepValue()
    {
        return values[Math.min(values.length - 1, step)];
    }

    public boolean isStepAtLeastFive()
    {
        return step >= 5;
    }

    /**
     * Uses the same clamped target, so once step passes the last index it keeps testing the final
     * target.
     */
    public boolean isValueReached()
    {
        return value.get() >= values[Math.min(step, values.length - 1)];
    }

    public void applyConfig(AchievementTable.Achievement a)
    {
        type = a.type;
        values = a.target;
        thresholds = a.rewards;
    }

    @Override
    public void read(Json json, JsonValue jsonData)
    {
        type = jsonData.getInt("type");
        step = jsonData.getInt("step");
        value.set(jsonData.getLong("value"));
    }

    @Override
    public void write(Json json)
    {
        json.writeValue("type", type);
        json.writeValue("step", step);
        json.writeValue("value", value.get());
    }
}
