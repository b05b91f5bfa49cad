/*
 * Drives the draw list screen for a DrawListHost. LoadTask reads a page of draws off the main
 * thread and puts it into the list. The dialogs change the host's Loader search, or pass a typed
 * draw to the host, and then ask the host to load again. The list's tag carries the ID of the
 * first draw shown, which getDrawInfo reads back. The host's Loader must exist before the search
 * dialog is used; a LoadTask's constructor creates it when it is missing.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.StoreBilling;

public class DrawListHelper
{
	// What the host's draw list shows: the search term, "" for every draw.
	public static class Loader
	{
		/**
		 * Shared by every load through the host; each task copies it when built.
		 */
		String search = "";
	}

	/**
	 * Loads the page {start, size} of params[0] of the stored draws, newest first, that match the
	 * search of the host's loader.
	 */
	public static class LoadTask extends AsyncTask<int[], Void, List<String>>
	{
		private final Activity activity;
		private final StatsView statsView;
		private final String dbName, search;
		private final View rootView;
		/**
		 * ID of the first row loaded; stays 0 when the page is empty.
		 */
		private int newest;

		public LoadTask(Activity activity, StatsView statsView, String dbName, String url, View rootView, DrawListHost host,
				NumbersInfo pInfo, NumbersInfo sInfo, boolean online, StoreBilling billing, Object drawSettings,
				SharedPreferences userData, boolean enabled, boolean debug)
		{
			this.activity = activity;
			this.statsView = statsView;
			this.dbName = dbName;
			this.rootView = rootView;
			if (host.getLoader() == null)
				host.setLoader(new Loader());
			// Copied now, so a later change to the loader doesn't affect a task already built.
			search = host.getLoader().search;
		}

		@Override
		protected List<String> doInBackground(int[]... params)
		{
			List<String> rows = new ArrayList<>();
			SQLiteDatabase db = CommonUtils.openDatabase(activity, statsView, dbName);
			// ?1 matches every draw when empty; otherwise it matches the draw with that ID, or any
			// draw holding that number in either set. Both sets are joined with a comma added at
			// each end, as in ",3,7,12,4,9,20,", and matched against "%,7,%", so 7 does not match
			// 17.
			try (Cursor c = db.rawQuery("select drawID, drawDate, drawNumbers, drawNumbersB from draws where ?1 = '' or drawID = cast(?1 as integer)"
					+ " or ','||drawNumbers||','||drawNumbersB||',' like '%,'||?1||',%' order by drawID desc limit cast(?2 as integer)"
					+ " offset cast(?3 as integer)", new String[]{search, String.valueOf(params[0][1]), String.valueOf(params[0][0])}))
			{
				while (c.moveToNext())
				{
					// Rows come newest first, so this is the highest ID on the page.
					if (rows.isEmpty())
						newest = c.getInt(0);
					rows.add("#" + c.getInt(0) + "   " + DateHelper.formatDate(c.getString(1)) + "\n" + c.getString(2) + "   |   " + c.getString(3));
				}
			}
			db.close();
			return rows;
		}

		@Override
		protected void onPostExecute(List<String> rows)
		{
			ListView list = rootView.findViewById(R.id.drawList);
			list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
			list.setTag(newest);
			// An empty page with no search shows no message.
			if (rows.isEmpty() && !search.isEmpty())
				MessageHelper.showMessage(activity, activity.getString(R.string.noMatch));
		}
	}

	public static void createOptionsMenu(Activity activity, Menu menu, StatsView statsView, MenuInflater inflater)
	{
		inflater.inflate(R.menu.draw_list, menu);
	}

	// Shows the user's level in the view userInfoView; the list takes the enabled flag.
	public static void setupView(Activity activity, StatsView statsView, View rootView, SharedPreferences userData, int userInfoView,
			boolean enabled)
	{
		((TextView) rootView.findViewById(userInfoView)).setText(activity.getString(R.string.userLevel, userData.getInt("savedUserLevel", 1)));
		rootView.findViewById(R.id.drawList).setEnabled(enabled);
	}

	public static int getDrawInfo(View rootView)
	{
		Object newest = rootView.findViewById(R.id.drawList).getTag();
		// Gives 0 before the first load has set the tag.
		return newest == null ? 0 : (Integer) newest;
	}

	/**
	 * Asks for a draw: number, date and both number sets; Save hands the fields (keys 0 to 3) to
	 * the host and reloads the list.
	 */
	public static void showAddDrawDialog(Activity activity, StatsView statsView, String dbName, NumbersInfo pInfo, NumbersInfo sInfo,
			String drawID, String drawDate, View rootView, DrawListHost host, boolean enabled)
	{
		// numbersHint gets each set's count and max, such as 6 and 50.
		String[] hints = {activity.getString(R.string.drawNumber), activity.getString(R.string.drawDate),
				activity.getString(R.string.numbersHint, pInfo.count, pInfo.max), activity.getString(R.string.numbersHint, sInfo.count, sInfo.max)};
		// The ID and date come prefilled; both number sets start empty.
		String[] values = {drawID, drawDate, "", ""};
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		EditText[] fields = new EditText[4];
		for (int i = 0; i < 4; i++)
		{
			fields[i] = new EditText(activity);
			fields[i].setHint(hints[i]);
			fields[i].setText(values[i]);
			form.addView(fields[i]);
		}
		new AlertDialog.Builder(activity).setTitle(R.string.addDraw).setView(form).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.save, (d, w) ->
				{
					Map<Integer, String> p = new HashMap<>();
					// Trimmed, so a field of spaces arrives as an empty string.
					for (int i = 0; i < 4; i++)
						p.put(i, fields[i].getText().toString().trim());
					// The draw is always saved as a new draw (isNewDraw true).
					host.saveUserDraw(p, activity.getString(R.string.drawNotExistsMsg), activity.getString(R.string.fillFormMsg),
							activity.getString(R.string.userDrawExists) + " " + p.get(0), activity.getString(R.string.addDraw), true);
					// Reloads right after saveUserDraw returns.
					host.loadDraws();
				}).show();
	}

	// The list then shows the draws whose number is the term, or that drew it.
	public static void showSearchDialog(Activity activity, StatsView statsView, String dbName, View rootView, DrawListHost host)
	{
		EditText term = new EditText(activity);
		term.setHint(R.string.searchHint);
		new AlertDialog.Builder(activity).setTitle(R.string.search).setView(term).setPositiveButton(R.string.search, (d, w) ->
		{
			// Needs the loader that a LoadTask created; an empty term lists every draw again.
			host.getLoader().search = term.getText().toString().trim();
			host.loadDraws();
		}).show();
	}
}
