/*
 * Each export builds all its lines in memory. write then replaces any earlier file of the same
 * name and shows its path, or shows the error.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// Writes draws or statistics rows, a line each, to a file in the app's storage and tells where.
public class DataExporter
{
	public static void exportDraws(Activity activity, StatsView statsView, String dbName)
	{
		List<String> lines = new ArrayList<>();
		SQLiteDatabase db = CommonUtils.openDatabase(activity, statsView, dbName);
		try (Cursor c = db.rawQuery("select drawID, drawDate, drawNumbers, drawNumbersB from draws order by drawID", null))
		{
			// Each line holds the ID, date and both sets joined by semicolons, such as
			// 12;d;3,7,12;4,9,20, where d is the stored date.
			while (c.moveToNext())
				lines.add(c.getString(0) + ";" + c.getString(1) + ";" + c.getString(2) + ";" + c.getString(3));
		}
		db.close();
		write(activity, "draws.txt", lines);
	}

	public static void exportStats(Activity activity, StatsAdapter adapter, View rootView)
	{
		List<String> lines = new ArrayList<>();
		// Only the rows the adapter holds, that is, the page now loaded.
		for (StatsAdapter.Row r : adapter.rows)
			lines.add(r.numbers + ";" + r.count + ";" + r.last);
		write(activity, "stats.txt", lines);
	}

	private static void write(Activity activity, String name, List<String> lines)
	{
		// getExternalFilesDir(null) is the app's own folder on shared storage, and its files are
		// removed when the app is uninstalled.
		File file = new File(activity.getExternalFilesDir(null), name);
		try
		{
			Files.write(file.toPath(), lines);
			MessageHelper.showMessage(activity, activity.getString(R.string.exported, file.getPath()));
		}
		catch (IOException e)
		{
			MessageHelper.showMessage(activity, e.toString());
		}
	}
}
