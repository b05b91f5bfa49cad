/*
 * Hosts the app's screens as fragments swapped into one container, and keeps in static fields the
 * state they read: the current screen's stats view, billing, preferences, the two number sets and
 * the user's selection. onCreate must run first, since appContext, billing and statsView are set
 * only there. Menu items and the home button pick a screen. Downloads run on a background thread,
 * store draws through DrawsManager and then show the current screen again so that it reloads.
 */
package com.jallevo.duplasena;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataManager;
import com.jallevo.educatednumbers.MessageHelper;
import com.jallevo.educatednumbers.NetworkChecker;
import com.jallevo.educatednumbers.NumbersInfo;
import com.jallevo.educatednumbers.ScreenStyle;
import com.jallevo.educatednumbers.Selection;
import com.jallevo.educatednumbers.StatsView;

import org.json.JSONArray;

import store.StoreBilling;

// Holds the state that the screens read; shows screens 3 (draw list, first), 5, 6 and 9.
public class MainActivityFragment extends Activity
{
	public static StatsView statsView;
	public static ScreenStyle screenStyle = new ScreenStyle();
	public static StoreBilling billing;
	public static Object drawSettings;
	public static SharedPreferences userData;
	public static int userInfoView = R.id.userInfo;

	/**
	 * Both sets draw six numbers from 1 to 50.
	 */
	private static final NumbersInfo primaryInfo = new NumbersInfo(6, 50), secondaryInfo = new NumbersInfo(6, 50);
	/**
	 * Static, so the user's picks outlive a recreated activity.
	 */
	private static final Selection selection = new Selection();
	private static Context appContext;
	private final StatsScreenFactory factory = new StatsScreenFactory();
	private int currentScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		billing = new StoreBilling();
		userData = CommonUtils.getPreferences(this);
		// Must come before setContentView, because the layout id is read from the stats view this
		// call creates.
		setCurrentScreen(3, false);
		setContentView(statsView.config.mainLayout);
		// After a recreation the fragment manager restores the shown fragment itself, so only a
		// fresh start adds one.
		if (savedInstanceState == null)
			showScreen(3);
	}

	void showScreen(int screen)
	{
		// Any number other than 5, 6 or 9 falls back to the draw list.
		Fragment f = screen == 5 ? new StatisticsAllocationsFragment() : screen == 6 ? new StatisticsCombinationsFragment()
				: screen == 9 ? new DataInfoFragment() : new DrawListFragment();
		getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 3, 0, R.string.screenDrawslist);
		menu.add(0, 5, 0, R.string.screenAllocations);
		menu.add(0, 6, 0, R.string.screenCombinations);
		menu.add(0, 9, 0, R.string.screenDataInfo);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home (up) button maps to the draw list, screen 3.
		int screen = item.getItemId() == android.R.id.home ? 3 : item.getItemId();
		if (screen != 3 && screen != 5 && screen != 6 && screen != 9)
			return super.onOptionsItemSelected(item);
		showScreen(screen);
		return true;
	}

	public void setCurrentScreen(int screen, boolean subScreen)
	{
		currentScreen = screen;
		// Replaces the shared statsView that every screen reads.
		statsView = factory.createStatsView(screen, this, primaryInfo);
		getActionBar().setDisplayHomeAsUpEnabled(subScreen);
	}

	public static NumbersInfo getPrimaryInfo()
	{
		return primaryInfo;
	}

	public static NumbersInfo getSecondaryInfo()
	{
		return secondaryInfo;
	}

	public static String getVersionInfo()
	{
		try
		{
			return "Version " + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static void trackScreen(Activity activity, String screenName)
	{
		CommonUtils.log("trackScreen", screenName);
	}

	public static boolean isOnline()
	{
		return new NetworkChecker(appContext).isConnected();
	}

	public Selection getSelection()
	{
		return selection;
	}

	// Tells the user how a purchase ended; a paid one shows the screen again.
	public Handler getPurchaseHandler()
	{
		return CommonUtils.createHandler(msg ->
		{
			// arg1 fills the message's format argument.
			MessageHelper.showMessage(this, getString(msg.what == 1 ? R.string.upgraded : R.string.notPaid, msg.arg1));
			if (msg.what == 1)
				showScreen(currentScreen);
			return true;
		});
	}

	public void checkRemoteForNewDraw(Activity activity, int newestDraw, View rootView, boolean enabled)
	{
		// Asks for the draws newer than newestDraw.
		download(newestDraw);
	}

	public void updateFromInternet(Activity activity, DataManager dataManager, Button btnBackup, Button btnRestore, Button btnDelete)
	{
		// -1 means newer than the newest stored draw.
		download(-1);
	}

	public void reinsertDrawData(Activity activity, DataManager dataManager, Button btnRestore, Button btnDelete)
	{
		// Asks with after = 0; each draw returned replaces its stored copy.
		download(0);
	}

	/**
	 * Stores the server's draws newer than after (-1: than the newest stored), says how many and
	 * shows the current screen again.
	 */
	private void download(int after)
	{
		new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... v)
			{
				SQLiteDatabase db = CommonUtils.openDatabase(appContext, statsView, "jallevo.duplasena.db");
				try
				{
					// An empty table gives 0.
					long from = after >= 0 ? after : DatabaseUtils.longForQuery(db, "select ifnull(max(drawID), 0) from draws", null);
					JSONArray draws = new JSONArray(CommonUtils.request(appContext, "https://duplasena.example", "/draws?after=" + from, null));
					DrawsManager manager = new DrawsManager(db);
					// Each draw commits in its own transaction, so a failure midway keeps the
					// draws stored before it.
					for (int i = 0; i < draws.length(); i++)
						manager.insertDraw(draws.getJSONObject(i));
					return draws.length();
				}
				catch (Exception e)
				{
					CommonUtils.log("download", e.toString());
					// -1 marks any failure (network, JSON or database) for onPostExecute.
					return -1;
				}
				finally
				{
					// Closed on success and on failure alike.
					db.close();
				}
			}

			@Override
			protected void onPostExecute(Integer count)
			{
				// Runs on the main thread, so it can show the message and replace the fragment.
				MessageHelper.showMessage(MainActivityFragment.this, count < 0 ? getString(R.string.downloadFailed) : getString(R.string.newDraws, count));
				showScreen(currentScreen);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
