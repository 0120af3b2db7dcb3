/*
 * Holds one chapter's saved progress: its id, whether its reward was claimed, and the best star
 * count for each stage in order, read and written as JSON under the keys cid, reward and stars.
 */
package app.game3;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ChapterProgress implements Json.Serializable
{
    /** reward claimed */
    public boolean rewardClaimed;

    /** stars per stage */
    public IntArray stars = new IntArray();

    public int chapterId;

    /**
     * Counts recorded stages, leaving out the last entry when it is 0; for example, stars [3, 2,
     * 0] gives 2.
     */
    public int totalStars()
    {
        if (stars.size == 0) return 0;
        return stars.get(stars.size - 1) != 0 ? stars.size : stars.size - 1;
    }

    /**
     * Stages are 1-based; a stage past the recorded list returns -1.
     */
    public int getStars(int stage)
    {
        int idx = stage - 1;
        return idx < stars.size ? stars.get(idx) : -1;
    }

    public int sumStars()
    {
        int sum = 0;
        for (int i=0; i < stars.size; ++i)
        {
            sum += stars.get(i);
        }
        return sum;
    }

    /**
     * Keeps only improvements: an existing stage is raised when star is higher, and a new stage
     * can only be appended directly after the last one. With 2 entries, stage 3 is added but stage
     * 5 returns false.
     */
    public boolean setStars(int stage, int star)
    {
        int idx = stage-1;
        if (idx < stars.size)
        {
            if (star > stars.get(idx))
            {
                stars.set(idx, star);
                return true;
            }
        }
        else if (idx == stars.size)
        {
            stars.add(star);
            return true;
        }
        return false;
    }

    @Override
    public void read(Json json, JsonValue jsonData)
    {
        chapterId = jsonData.getInt("cid");
        rewardClaimed = jsonData.getBoolean("reward", false);

        // Appends to the current list instead of replacing it; unlike reward, stars has no default
        // and must be present.
        int[] starArray = jsonData.get("stars").asIntArray();
        stars.addAll(starArray);
    }

    @Override
    public void write(Json json)
    {
        json.writeValue("cid", chapterId);
        json.writeValue("reward", rewardClaimed);

        json.writeArrayStart("stars");
        for (int i=0; i < stars.size; ++i)
        {
            json.writeValue(stars.get(i), int.class);
        }
        json.writeArrayEnd();
    }
}
