/*
 * Estimates server time by extrapolating from the last time ServerTimeSync reported. Each periodic
 * run adds the action's duration to a tick count. Every 60th run starts a sync, and a sync is also
 * requested when more than 60000 ms have passed since the last report or since initialize.
 * getPlaytime adds the ticks counted since that report to the reported time.
 */
package systems;

import com.badlogic.gdx.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.bounds.ServerTimeSync;
import app.bounds.ServerTimeSync.TimeListener;
import app.collect.SortableList;
import ecs.Entity;
import ecs.Aspect;
import game.action.DurationAction;
import app.core.ServiceLocator;

public class PlaytimeSystem extends DurationAction implements TimeListener {
	ServerTimeSync tracker;
	int elapsedTicks, lastElapsedTicks, frameCounter;
	long baseTime, lastSyncMillis;
	SimpleDateFormat dateFormat;
	Calendar calendar;

	public PlaytimeSystem() {
		super(Aspect.empty(), 1.0f);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		calendar = Calendar.getInstance();
	}

	@Override
	public void onTimeReceived(long time) {
		lastElapsedTicks = elapsedTicks;
		lastSyncMillis = TimeUtils.millis();
		baseTime = time;
	}

	@Override
	protected void initialize() {
		super.initialize();
		tracker = ServiceLocator.get().getInstance(ServerTimeSync.class);

		tracker.addListener(this);
		tracker.refresh();

		elapsedTicks = 0;
		lastElapsedTicks = 0;
		lastSyncMillis = TimeUtils.millis();
	}

	@Override
	protected void processEntities(SortableList<Entity> entities) {
		++frameCounter;
		// check it's elapsed time
		elapsedTicks += getDuration();

		if (frameCounter >= 60) {
			frameCounter = 0;
			tracker.startSync(true);
		} else if (TimeUtils.millis() - lastSyncMillis > 60000 && lastSyncMillis != 0) {
			frameCounter = 0;
			tracker.sync();
		}
	}

	public long getPlaytime() {
		// Returns 0 until the first report arrives.
		if (baseTime == 0)
			return 0;
		// Each tick adds 1000, so 3 ticks after a report give baseTime + 3000. The added amount is
		// capped at 300000.
		int elapsed = (elapsedTicks - lastElapsedTicks) * 1000;
		elapsed = Math.min(5 * 60 * 1000, elapsed);
		return baseTime + elapsed;
	}

}
