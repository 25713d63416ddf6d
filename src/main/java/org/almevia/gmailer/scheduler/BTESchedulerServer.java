/*
 * Keeps one cron4j Scheduler for every scheduled item. initBTEDTO deschedules the ids it recorded
 * last time, then schedules a BTESenderThread for each item of the current BTEDTO and records the
 * new ids, so calling it again replaces the schedule instead of adding to it. start and stop check
 * isStarted before acting. All three methods are synchronized, so a rescheduling cannot interleave
 * with starting or stopping.
 */
package org.almevia.gmailer.scheduler;

import it.sauronsoftware.cron4j.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.almevia.gmailer.BTEServer;
import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.ScheduledItemDTO;

/**
 * Runs the scheduled items with cron4j. initBTEDTO replaces whatever was scheduled before, and
 * start and stop may be called in any state.
 */
public class BTESchedulerServer
{
	private static BTESchedulerServer _instance = new BTESchedulerServer();
	private static Logger _logger = Logger.getLogger(BTESchedulerServer.class.getCanonicalName());
	private Scheduler _scheduler = new Scheduler();
	private List<String> _scheduledIds = new ArrayList<String>();

	public static BTESchedulerServer getInstance()
	{
		return _instance;
	}

	/**
	 * The pattern is minute hour days-of-month month days-of-week.
	 */
	static String getPattern(ScheduledItemDTO item)
	{
		// For example, minute "0", hour "9", days-of-month "*", month "*" and days-of-week "1-5"
		// give "0 9 * * 1-5", which runs at 09:00 on days 1 to 5 of the week.
		return item.getMinute() + " " + item.getHour() + " " + item.getDaysOfMonth() + " "
				+ item.getMonth() + " " + item.getDaysOfWeek();
	}

	public synchronized void initBTEDTO(IGMailer gmailer)
	{
		for (String id : _scheduledIds)
		{
			_scheduler.deschedule(id);
		}
		// The list is emptied after descheduling, so stale ids are never descheduled a second
		// time.
		_scheduledIds.clear();
		for (ScheduledItemDTO item : gmailer.getBTEDTO().getScheduledItems())
		{
			try
			{
				_scheduledIds.add(_scheduler.schedule(getPattern(item), new BTEServer.BTESenderThread(gmailer, item)));
				_logger.info("scheduled " + item.getFilePath() + " at " + getPattern(item));
			}
			catch (RuntimeException e)
			{
				// cron4j throws a RuntimeException for a pattern it rejects; only that item is
				// skipped, and the loop goes on to schedule the rest.
				_logger.log(Level.SEVERE, "Not scheduled: " + item.getFilePath() + " " + e.getMessage(), e);
			}
		}
	}

	public synchronized void start()
	{
		if (!_scheduler.isStarted())
		{
			_scheduler.start();
		}
	}

	public synchronized void stop()
	{
		if (_scheduler.isStarted())
		{
			_scheduler.stop();
		}
	}
}
