/*
 * Drives MainActivityFragment the way a user would, through menu clicks, dialogs and FCM pushes,
 * and checks rows, toasts, notifications and files. All tests share one local DrawServer, and
 * setUp points the serviceAddress preference at it before any activity starts. Background tasks
 * run inline and each helper idles the main looper, so the view a helper returns already shows the
 * action's result.
 */
package com.jallevo.duplasena;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.StatsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import server.DrawServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * Static, so it is created on the first setUp and reused by later tests. Its tokens list
	 * therefore gathers tokens from every test.
	 */
	private static DrawServer server;
	private MainActivityFragment activity;

	@Before
	public void setUp() throws Exception
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (server == null)
			server = new DrawServer(0, Path.of("stubs/server/draws.json"));
		// commit() writes synchronously, so the address is in place before start() creates the
		// activity.
		CommonUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("serviceAddress", server.address()).commit();
	}

	private static void idle()
	{
		// Fragment transactions and dialog results posted to the paused main looper run only when
		// it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void push(String json)
	{
		// Calls the service's handler directly with the JSON under the data key jsonMessage, so no
		// real delivery takes part.
		Robolectric.buildService(MyFcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("jsonMessage", json).build());
	}

	private static void storeDraw(int id, String numbers, String numbersB)
	{
		// The day is the id's last digit: 103 gives day 03 and 2804 gives day 04. An id ending in
		// 0 would give day 00.
		push("{\"isDraw\":true,\"generateNotification\":true,\"drawID\":" + id + ",\"drawDate\":\"2026-12-0" + id % 10 + "\",\"drawNumbers\":[" + numbers
				+ "],\"drawNumbersB\":[" + numbersB + "]}");
	}

	/** 1 and 2 are drawn together (same set) in 101 and 102; 1 is drawn 3 times, last in 103. */
	private static void storeThreeDraws()
	{
		storeDraw(101, "1,2,3,4,5,6", "7,8,9,10,11,12");
		storeDraw(102, "1,2,13,14,15,16", "17,18,19,20,21,22");
		// Here 2 is only in the second set, so the pair 1,2 counts twice while 1 alone counts
		// three times.
		storeDraw(103, "1,23,24,25,26,27", "2,28,29,30,31,32");
	}

	private View start()
	{
		// A new activity each call, so a second start() sees preferences changed since the first.
		activity = Robolectric.setupActivity(MainActivityFragment.class);
		return screen();
	}

	private View screen()
	{
		idle();
		// Idling first lets a pending screen change commit; otherwise the previous screen's view
		// would come back.
		return activity.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	private View menu(int itemId)
	{
		// Both action-bar ids and bare screen numbers such as 5, 6 and 9 go through here.
		shadowOf(activity).clickMenuItem(itemId);
		return screen();
	}

	private static View click(View root, int id)
	{
		root.findViewById(id).performClick();
		idle();
		return root;
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<Object> rows(View root, int id)
	{
		ListView list = root.findViewById(id);
		// Reads the adapter, so rows that were never laid out on screen are included.
		return IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).toList();
	}

	private static StatsAdapter.Row row(View root, int position)
	{
		// Stats lists hold StatsAdapter.Row objects, whereas drawList items are Strings compared
		// as display text.
		return (StatsAdapter.Row) rows(root, R.id.statsList).get(position);
	}

	private static void dialog(String... fields)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View form = shadowOf(d).getView();
		for (int i = 0; i < fields.length; i++)
			((EditText) (form instanceof EditText ? form : ((ViewGroup) form).getChildAt(i))).setText(fields[i]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String toast()
	{
		// Only the latest toast is read, so a check sees the last action's message.
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<Notification> notifications()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void startOpensEachScreenThroughTheMenuAndTracksIt()
	{
		assertNotNull(start().findViewById(R.id.drawList));
		assertNotNull(menu(5).findViewById(R.id.statsList));
		assertNotNull(menu(6).findViewById(R.id.filterSize));
		assertNotNull(menu(9).findViewById(R.id.dataInfo));
		// The order follows the order screens were opened: Draws from start(), then 5, 6 and 9.
		assertEquals(List.of("Draws", "Allocations", "Combinations", "Data info"),
				ShadowLog.getLogsForTag("trackScreen").stream().map(l -> l.msg).toList());
	}

	@Test
	public void drawListShowsStoredDrawsNewestFirstOrNothingWhenNotChosen()
	{
		storeThreeDraws();
		List<Object> rows = rows(start(), R.id.drawList);
		assertEquals(3, rows.size());
		// The highest id, 103, comes first. A row shows the id and a day/month/year date, then a
		// line break and both sets split by a bar.
		assertEquals("#103   03/12/2026\n1,23,24,25,26,27   |   2,28,29,30,31,32", rows.get(0));
		CommonUtils.getPreferences(activity).edit().putBoolean("usrChooseStats", false).commit();
		// The fresh start() rereads usrChooseStats, now false, and shows no rows and a toast
		// instead.
		assertEquals(0, rows(start(), R.id.drawList).size());
		assertEquals("No statistics data chosen", toast());
	}

	@Test
	public void addDrawStoresItAndRefusesEmptyOrExistingDraws()
	{
		View root = start();
		menu(R.id.actionBar_addNewDraw);
		// The fourth field, the second set, is empty, so the draw is refused and nothing is
		// stored.
		dialog("7", "2026-12-01", "1,2,3,4,5,6", "");
		assertEquals("Fill in every field correctly", toast());
		assertEquals(0, rows(root, R.id.drawList).size());
		menu(R.id.actionBar_addNewDraw);
		dialog("7", "2026-12-01", "1,2,3,4,5,6", "7,8,9,10,11,12");
		assertEquals(List.of("#7   01/12/2026\n1,2,3,4,5,6   |   7,8,9,10,11,12"), rows(root, R.id.drawList));
		menu(R.id.actionBar_addNewDraw);
		// The same id 7 is refused even with a different date, so a duplicate is judged by its id.
		dialog("7", "2026-12-02", "1,2,3,4,5,6", "7,8,9,10,11,12");
		assertEquals("Draw already stored: 7", toast());
	}

	@Test
	public void searchFindsByDrawOrDrawnNumberOrSaysNone()
	{
		storeThreeDraws();
		View root = start();
		menu(R.id.actionBar_search);
		// 13 occurs only in draw 102.
		dialog("13");
		assertTrue(rows(root, R.id.drawList).get(0).toString().startsWith("#102"));
		menu(R.id.actionBar_search);
		// 49 is neither a stored id nor a drawn number, so the list empties.
		dialog("49");
		assertEquals(0, rows(root, R.id.drawList).size());
		assertEquals("No draw matches", toast());
	}

	@Test
	public void exportWritesEveryDraw() throws Exception
	{
		storeThreeDraws();
		start();
		menu(R.id.actionBar_exportData);
		File file = new File(activity.getExternalFilesDir(null), "draws.txt");
		assertEquals("Saved to " + file.getPath(), toast());
		// The third line holds draw 103 as id;date;main numbers;second numbers.
		assertEquals("103;2026-12-03;1,23,24,25,26,27;2,28,29,30,31,32", Files.readAllLines(file.toPath()).get(2));
	}

	@Test
	public void checkForNewDrawStoresTheServersNewerDraws()
	{
		// With 2804 as the newest stored draw, the check should bring exactly one newer draw,
		// 2805, from the server's data file.
		storeDraw(2804, "8,13,22,31,39,46", "5,10,18,29,37,43");
		start();
		List<Object> rows = rows(menu(R.id.actionBar_checkRemoteForNewDraw), R.id.drawList);
		assertEquals("1 new draws stored", toast());
		assertTrue(rows.get(0).toString().startsWith("#2805"));
	}

	@Test
	public void allocationsCountEachNumberAndSortPageAndExport() throws Exception
	{
		storeThreeDraws();
		start();
		View root = menu(5);
		assertEquals(0, row(root, 0).last);
		// The first row's last is 0 before sorting. Sorting by headerLast brings draw 103 to the
		// top.
		assertEquals(103, row(click(root, R.id.headerLast), 0).last);
		assertEquals("1", row(click(root, R.id.headerNumbers), 0).numbers);
		// Number 1 was drawn in 101, 102 and 103.
		assertEquals(3, row(root, 0).count);
		assertTrue(((ListView) root.findViewById(R.id.statsList)).getChildAt(0).performLongClick());
		assertEquals("31", row(click(root, R.id.btnNext), 0).numbers);
		menu(R.id.actionBar_exportData);
		List<String> lines = Files.readAllLines(new File(activity.getExternalFilesDir(null), "stats.txt").toPath());
		assertEquals(20, lines.size());
		assertEquals("31;1;103", lines.get(0));
	}

	@Test
	public void combinationsCountNumbersDrawnTogether()
	{
		storeThreeDraws();
		start();
		// After two clicks on headerCount the pair 1,2 is on top. Its last draw is 102, because in
		// 103 the 2 is only in the second set.
		View root = click(click(menu(6), R.id.headerCount), R.id.headerCount);
		assertEquals("1,2", row(root, 0).numbers);
		assertEquals(102, row(root, 0).last);
		((Spinner) root.findViewById(R.id.filterSize)).setSelection(4);
		((Spinner) root.findViewById(R.id.filterNumber)).setSelection(23);
		// The only row left is draw 103's main set, the only set holding 23.
		assertEquals(List.of("1,23,24,25,26,27"), rows(click(root, R.id.btnFilter), R.id.statsList).stream()
				.map(r -> ((StatsAdapter.Row) r).numbers).toList());
	}

	@Test
	public void rowPopupShowsTheRowAndTakesItsNumbersIntoTheSelection()
	{
		storeThreeDraws();
		start();
		ListView list = click(click(menu(6), R.id.headerCount), R.id.headerCount).findViewById(R.id.statsList);
		shadowOf(list).performItemClick(0);
		idle();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1,2", shadowOf(popup).getTitle().toString());
		// The message gives the row's count and last draw, the newest stored draw, and the
		// selection, which is still empty here.
		assertEquals("Drawn 2 times, last in draw 102\nNewest draw: 103 (03/12/2026): 1,23,24,25,26,27\nYour numbers: []",
				shadowOf(popup).getMessage().toString());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The long click takes the row's numbers into the selection, which the newest dialog then
		// lists as [1, 2].
		assertTrue(list.getChildAt(0).performLongClick());
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Your numbers: [1, 2]"));
	}

	@Test
	public void upgradeOnAStatisticsScreenEndsUnpaidAndUnlocksNothing()
	{
		start();
		View root = menu(5);
		assertEquals("Upgrade to level 2 to unlock this screen", text(root, R.id.popupWindowTvUpgrade));
		click(root, R.id.popupWindowBtnUpgrade);
		// StoreBilling.purchase as shown always returns false, so the upgrade ends unpaid.
		assertEquals("Level 2 was not paid: nothing unlocked", toast());
		assertEquals(0xFFCCCCCC, ((ColorDrawable) root.getBackground()).getColor());
	}

	@Test
	public void dataInfoBacksUpRestoresAndDeletesTheArchive()
	{
		storeThreeDraws();
		start();
		View root = menu(9);
		assertTrue(text(root, R.id.appInfo).endsWith("Version 1.0"));
		assertFalse(root.findViewById(R.id.btnRestore).isEnabled());
		assertTrue(click(root, R.id.btnBackup).findViewById(R.id.btnRestore).isEnabled());
		storeDraw(104, "1,2,3,4,5,6", "7,8,9,10,11,12");
		// Draw 104 was stored after the backup, so restoring brings back 3 draws with 103 newest,
		// and 104 is gone.
		assertEquals("Draws stored: 3\nNewest draw: 103", text(click(root, R.id.btnRestore), R.id.dataInfo));
		assertFalse(click(root, R.id.btnDeleteUserArchive).findViewById(R.id.btnRestore).isEnabled());
		// Deleting the archive disables restore and removes the backup file.
		assertFalse(new File(activity.getExternalFilesDir(null), "jallevo.duplasena.db.backup").exists());
	}

	@Test
	public void dataInfoUpdatesAndReinsertsFromTheServerOrSaysOffline()
	{
		storeDraw(2803, "6,11,15,27,40,47", "3,12,21,27,36,48");
		start();
		click(menu(9), R.id.doInternetUpdate);
		assertEquals("Draws stored: 3\nNewest draw: 2805", text(screen(), R.id.dataInfo));
		click(screen(), R.id.btnReInsertDrawData);
		// Reinserting leaves five draws, two more than the update did, with 2805 still newest.
		assertEquals("Draws stored: 5\nNewest draw: 2805", text(screen(), R.id.dataInfo));
		// A null active network makes the app see no connection.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(screen(), R.id.doInternetUpdate);
		assertEquals("No internet connection\nConnect to the internet and try again.", toast());
	}

	@Test
	public void newTokenReachesTheServer()
	{
		Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-1");
		// The /token handler keeps the raw request body. contains() is used because the list is
		// shared by every test.
		assertTrue(server.tokens.contains("token-1"));
	}

	@Test
	public void drawPushIsStoredOnceAndNotified()
	{
		storeDraw(101, "1,2,3,4,5,6", "7,8,9,10,11,12");
		storeDraw(101, "1,2,3,4,5,6", "7,8,9,10,11,12");
		assertEquals(1, rows(start(), R.id.drawList).size());
		// The repeated 101 push is stored once and notified once.
		assertEquals(1, notifications().size());
		assertEquals("New draw 01/12/2026, 101\nNumbers: 1,2,3,4,5,6\n\nSecond draw\nNumbers: 7,8,9,10,11,12",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A push with only an id and one number, with no date or second set, still posts a
		// notification.
		push("{\"isDraw\":true,\"generateNotification\":true,\"drawID\":7,\"drawNumbers\":[1]}");
		assertEquals(2, notifications().size());
	}

	@Test
	public void messagePushIsNotifiedOnlyWithATitleAndValidJson()
	{
		push("{\"isMessage\":true,\"messageBody\":\"no title\"}");
		push("{not json");
		// Neither a message without a title nor malformed JSON posts a notification, and neither
		// stops the test.
		assertTrue(notifications().isEmpty());
		push("{\"isMessage\":true,\"messageTitle\":\"Hello\",\"messageBody\":\"Body\",\"messageURL\":\"https://example.org\"}");
		Notification n = notifications().get(0);
		assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens messageURL, which the intent carries as its data.
		assertEquals("https://example.org", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}
}
