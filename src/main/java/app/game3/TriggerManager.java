/*
 * Remembers which trigger ids have fired, as a set loaded from and written to a JSON array. Each
 * on...Trigger method scans the trigger table in the SaveProfile for the first entry whose type
 * and param1 match its input. It passes that entry's id to sendTrigger(), which records the id and
 * posts event 1050 with it only the first time. Level triggers also refresh PlayerStats.
 */
package app.game3;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.data.ParamTable;
import app.game2.SaveProfile;

public class TriggerManager
{
    private IntSet triggered = new IntSet();

    public void load(JsonValue list)
    {
        // Clears first, so loading a null or non-array value leaves no ids recorded.
        triggered.clear();
        if (list != null && list.isArray())
        {
            int[] array = list.asIntArray();
            triggered.addAll(array);
        }
    }

    public boolean isTriggered(int type)
    {
        return triggered.contains(type);
    }

    public boolean sendTrigger(int type)
    {
        // IntSet.add returns false when the id is already present, so a repeat neither changes the
        // set nor posts an event; the result is also printed to standard output.
        boolean r = triggered.add(type);
        System.out.println("sendTrigger id="+type+" result="+r);

        if (r)
        {
            ServiceLocator.get().getInstance(EventBus.class).post(1050, type);
        }
        return r;
    }

    public void onLevelTrigger(int level)
    {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);

        IntMap<ParamTable.ParamEntry> entries = gameData.triggers.getEntries();
        // Because of the break, only the first matching entry in the map's iteration order is
        // used.
        for (ParamTable.ParamEntry entry : entries.values())
        {
            if (entry.type == 1 && entry.param1 == level)
            {
                sendTrigger(entry.id);
                // PlayerStats is refreshed only for level triggers, and even when the id was
                // already triggered.
                ServiceLocator.get().getInstance(PlayerStats.class).refresh();
                break;
            }
        }
    }

    public void onStageTrigger()
    {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);

        IntMap<ParamTable.ParamEntry> entries = gameData.triggers.getEntries();
        // The value compared with the param1 of type-4 entries is read from getEnergy().
        int stage = gameData.userData.getEnergy();
        for (ParamTable.ParamEntry entry : entries.values())
        {
            if (entry.type == 4 && entry.param1 == stage)
            {
                sendTrigger(entry.id);
                break;
            }
        }
    }

    public void onKindFiveTrigger(int value)
    {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);

        IntMap<ParamTable.ParamEntry> entries = gameData.triggers.getEntries();
        for (ParamTable.ParamEntry entry : entries.values())
        {
            if (entry.type == 5 && entry.param1 == value)
            {
                sendTrigger(entry.id);
                break;
            }
        }
    }

    public void onKindTwoTrigger(int value)
    {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);

        IntMap<ParamTable.ParamEntry> entries = gameData.triggers.getEntries();
        for (ParamTable.ParamEntry entry : entries.values())
        {
            if (entry.type == 2 && entry.param1 == value)
            {
                sendTrigger(entry.id);
                break;
            }
        }
    }

    public void onKindThreeTrigger(int value)
    {
        SaveProfile gameData = ServiceLocator.get().getInstance(SaveProfile.class);

        IntMap<ParamTable.ParamEntry> entries = gameData.triggers.getEntries();
        for (ParamTable.ParamEntry entry : entries.values())
        {
            if (entry.type == 3 && entry.param1 == value)
            {
                sendTrigger(entry.id);
                break;
            }
        }
    }

    /**
     * Writes nothing, not even an empty array, when no ids are recorded, which is why load()
     * accepts a null value; ids appear in the set's iteration order.
     */
    public void write(Json json, String triggerList)
    {
        if (triggered.size > 0)
        {
            json.writeArrayStart(triggerList);
            IntSet.IntSetIterator itr = triggered.iterator();
            while (itr.hasNext)
            {
                final int id = itr.next();
                json.writeValue(id, int.class);
            }
            json.writeArrayEnd();
        }
    }
}
