/*
 * Runs against one service, started for the class with a saved account and a 10 MB limit. Two
 * tests go through the service: a scheduled item mails its file at the next minute and moves it,
 * and repeated saves leave exactly the saved patterns in cron4j's task table, which is read by
 * reflection. The rest drive the GUI: the scheduler panel's next-run label follows the
 * days-of-week field, editing a path replaces the selected item, and the scheduler frame stores
 * "Every Month" as a period in milliseconds. The tests share the settings saved in the home
 * folder.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.almevia.gmailer.gui.BTESchedulerGUI;
import org.almevia.gmailer.gui.JPanelScheduler;
import org.almevia.gmailer.scheduler.BTESchedulerServer;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

import it.sauronsoftware.cron4j.Scheduler;
import it.sauronsoftware.cron4j.TaskCollector;
import it.sauronsoftware.cron4j.TaskTable;

/** Job 7: scheduled items sent at their time by the service's scheduler, and the "next run" preview. */
public class SchedulerJobTest {

	/**
	 * Static because the GreenMail server is started once for all tests.
	 */
	private static GreenMail greenMail;

	@BeforeClass
	public static void startService() throws Exception {
		TestSupport.newHome();
		greenMail = TestSupport.startGreenMail();
		// saveBTEDTO restarts the scheduler before it has ever been started
		JobFixture.saveAccount(10);
		JobFixture.startService();
	}

	/**
	 * Day of month and month are always "*", so patterns come out as "minute hour * * weekday",
	 * e.g. "0 3 * * 1".
	 */
	private static ScheduledItemDTO item(String path, String minute, String hour, String daysOfWeek) {
		ScheduledItemDTO item = new ScheduledItemDTO();
		item.setFilePath(path);
		item.setMinute(minute);
		item.setHour(hour);
		item.setDaysOfMonth("*");
		item.setMonth("*");
		item.setDaysOfWeek(daysOfWeek);
		return item;
	}

	/** The patterns in cron4j's own task table (what really fires), not the ids BTESchedulerServer keeps. */
	private static List<String> scheduledPatterns() throws Exception {
		// Reads private fields by name, so these names must match the fields in BTESchedulerServer
		// and cron4j's Scheduler.
		Scheduler scheduler = (Scheduler) field(BTESchedulerServer.getInstance(), "_scheduler");
		assertTrue(scheduler.isStarted());
		TaskTable tasks = ((TaskCollector) field(scheduler, "memoryTaskCollector")).getTasks();
		List<String> patterns = new ArrayList<String>();
		// Patterns are collected in table order, which is the order compared against the saved
		// items.
		for (int i = 0; i < tasks.size(); i++) {
			patterns.add(tasks.getSchedulingPattern(i).toString());
		}
		return patterns;
	}

	@Test
	public void scheduledItemIsSentAtItsMinuteAndMovedToMoveToFolder() throws Exception {
		File dir = Files.createTempDirectory("bte-sched").toFile();
		File moveTo = new File(dir, "done");
		moveTo.mkdir();
		File file = JobFixture.file(dir, "nightly.dat", 3000);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Within the last ten seconds of a minute, the test sleeps until about two seconds into
		// the next one, so the chosen minute is still ahead when the save lands. For example, at
		// 55 s it sleeps 7 s.
		if (LocalDateTime.now().getSecond() > 50) {
			Thread.sleep((62 - LocalDateTime.now().getSecond()) * 1000L);
		}
		// Hour and minute come from the same value, so 13:59 rolls over to 14:00 correctly.
		LocalDateTime next = LocalDateTime.now().plusMinutes(1);
		ScheduledItemDTO item = item(file.getPath(), "" + next.getMinute(), "" + next.getHour(), "*");
		item.setFolderMoveToAfterComplete(moveTo.getPath());
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		gmailer.getBTEDTO().getScheduledItems().add(item);
		gmailer.saveBTEDTO(gmailer.getBTEDTO());

		// 75 s covers up to a minute's wait for the trigger plus the send itself.
		assertTrue(TestSupport.waitFor(() -> greenMail.getReceivedMessages().length > 0, 75000));
		MimeMessage message = greenMail.getReceivedMessages()[0];
		assertEquals(JobFixture.PREFIX + "nightly.dat", message.getSubject());
		assertArrayEquals(bytes, JobFixture.attachment(message));
		// The move may finish after the mail arrives, hence the wait.
		assertTrue(TestSupport.waitFor(() -> new File(moveTo, "nightly.dat").isFile(), 5000));
		assertFalse(file.exists());
	}

	@Test
	public void savingAgainLeavesExactlyTheSavedItemsScheduled() throws Exception {
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		List<ScheduledItemDTO> items = gmailer.getBTEDTO().getScheduledItems();
		items.clear();
		items.add(item("/nowhere/a", "0", "3", "1"));
		items.add(item("/nowhere/b", "30", "4", "2"));
		gmailer.saveBTEDTO(gmailer.getBTEDTO());
		// Saving twice must not register the same items twice.
		gmailer.saveBTEDTO(gmailer.getBTEDTO());
		assertEquals(List.of("0 3 * * 1", "30 4 * * 2"), scheduledPatterns());
		items.remove(0);
		gmailer.saveBTEDTO(gmailer.getBTEDTO());
		assertEquals(List.of("30 4 * * 2"), scheduledPatterns());
		items.clear();
		gmailer.saveBTEDTO(gmailer.getBTEDTO());
		assertEquals(List.of(), scheduledPatterns());
	}

	@Test
	public void nextRunPreviewFollowsDaysOfWeek() throws Exception {
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		// Weekday 1 must preview as Monday and weekday 5 as Friday.
		gmailer.getBTEDTO().setScheduledItems(new ArrayList<ScheduledItemDTO>(List.of(item("/nowhere/c", "0", "21", "1"))));
		JPanelScheduler panel = new JPanelScheduler();
		TestSupport.onEdt(() -> panel.init(gmailer, null));
		JLabel predictor = (JLabel) field(panel, "_lblPredictor");
		assertTrue(predictor.getText(), predictor.getText().startsWith("next run: Mon "));

		JTextField daysOfWeek = (JTextField) field(panel, "_txtDaysOfWeek");
		TestSupport.onEdt(() -> {
			daysOfWeek.setText("5");
			// setText alone does not refresh the label; the panel reacts to key release, so the
			// event is passed straight to each key listener.
			for (KeyListener listener : daysOfWeek.getKeyListeners()) {
				listener.keyReleased(new KeyEvent(daysOfWeek, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_5, '5'));
			}
		});
		assertTrue(predictor.getText(), predictor.getText().startsWith("next run: Fri "));
	}

	@Test
	public void editedPathReplacesTheSelectedItem() throws Exception {
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		gmailer.getBTEDTO().setScheduledItems(new ArrayList<ScheduledItemDTO>(List.of(item("/nowhere/c", "0", "21", "*"))));
		JPanelScheduler panel = new JPanelScheduler();
		TestSupport.onEdt(() -> panel.init(gmailer, null));
		AppDriver.setText((JTextField) field(panel, "_txtScheduledFileFolder"), "/nowhere/d");
		TestSupport.click(panel, "Schedule This");
		// An empty task on the event thread, run after the click, so what the click queued there
		// is done before the items are read.
		TestSupport.onEdt(() -> {
		});
		List<String> paths = new ArrayList<String>();
		for (ScheduledItemDTO item : gmailer.getBTEDTO().getScheduledItems()) {
			paths.add(item.getFilePath());
		}
		assertEquals(List.of("/nowhere/d"), paths);
		JComboBox<?> combo = (JComboBox<?>) field(panel, "_jComboScheduledItems");
		assertEquals("/nowhere/d", combo.getSelectedItem());
		assertEquals(2, combo.getItemCount());
	}

	@Test
	public void schedulerFrameStoresTheChosenPeriod() throws Exception {
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		BTESchedulerGUI frame = new BTESchedulerGUI();
		TestSupport.onEdt(() -> {
			frame.init(gmailer);
			try {
				((JComboBox<?>) field(frame, "_jComboBoxEvery")).setSelectedItem("Every Month");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			frame.doSave();
		});
		// 30 * 24 * 3600 is 2,592,000 in int; the 1000L makes the product the long 2,592,000,000,
		// which would overflow int.
		assertEquals(30 * 24 * 3600 * 1000L, gmailer.getBTEDTO().getScheduledItems().get(0).getPeriod());
	}

	/**
	 * Only fields declared on the object's own class are found; a field inherited from a
	 * superclass throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
