/*
 * Backs up the database file by copying it to dbName.backup in the app's external files folder,
 * restores it by copying it back, and shows the draw count and newest draw ID. The instance
 * methods and showInfo use the static dbName, which the latest constructor call sets, so a
 * DataManager must be built before showInfo. Copy failures are shown as toasts, not thrown.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Shows what the database holds, and keeps a user archive of it in device storage.
public class DataManager
{
	private static String dbName; // of the data info screen shown last
	private final Activity activity;

	public DataManager(Activity activity, String dbName, StatsView statsView, View rootView, boolean debug)
	{
		this.activity = activity;
		DataManager.dbName = dbName;
	}

	private static File archive(Context context, String dbName)
	{
		return new File(context.getExternalFilesDir(null), dbName + ".backup");
	}

	private static void copy(Context context, File from, File to)
	{
		try
		{
			// REPLACE_EXISTING lets a new backup overwrite the last one, and a restore overwrite
			// the live database file.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			MessageHelper.showMessage(context, e.toString());
		}
	}

	public void backup(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive)
	{
		copy(activity, activity.getDatabasePath(dbName), archive(activity, dbName));
		// Refreshes the buttons, so Restore and Delete follow whether the copy succeeded.
		initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
	}

	// Restore and delete are enabled only while the archive exists.
	public void initButtons(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive)
	{
		boolean exists = archive(activity, dbName).exists();
		btnRestore.setEnabled(exists);
		btnDeleteUserArchive.setEnabled(exists);
	}

	public static void restore(Activity activity, StatsView statsView, String dbName, View rootView, boolean debug, NumbersInfo pInfo,
			NumbersInfo sInfo)
	{
		copy(activity, archive(activity, dbName), activity.getDatabasePath(dbName));
		// The counts are read from the restored file through a fresh handle.
		showCounts(activity, dbName, rootView);
	}

	public static void deleteUserArchive(Activity activity, StatsView statsView, String dbName, View rootView, boolean debug,
			NumbersInfo pInfo, NumbersInfo sInfo)
	{
		// Both buttons are disabled whatever delete returns.
		archive(activity, dbName).delete();
		rootView.findViewById(R.id.btnRestore).setEnabled(false);
		rootView.findViewById(R.id.btnDeleteUserArchive).setEnabled(false);
	}

	// Offline, the button says so.
	public static void setupUpdateButton(Activity activity, Button button, View rootView)
	{
		// The offline note is added to the button's existing text.
		if (!new NetworkChecker(activity).isConnected())
			button.append(" (" + activity.getString(R.string.noInternetTitle) + ")");
	}

	public static void showInfo(Activity activity, View rootView, String url, String versionInfo)
	{
		((TextView) rootView.findViewById(R.id.appInfo)).setText(
				CommonUtils.getPreferences(activity).getString("serviceAddress", url) + "\n" + versionInfo);
		showCounts(activity, dbName, rootView);
	}

	private static void showCounts(Activity activity, String dbName, View rootView)
	{
		SQLiteDatabase db = CommonUtils.openDatabase(activity, null, dbName);
		// The aggregate always yields one row, so moveToFirst needs no check; an empty table shows
		// 0 draws and newest 0.
		try (Cursor c = db.rawQuery("select count(*), ifnull(max(drawID), 0) from draws", null))
		{
			c.moveToFirst();
			((TextView) rootView.findViewById(R.id.dataInfo)).setText(activity.getString(R.string.dataInfo, c.getInt(0), c.getInt(1)));
		}
		db.close();
	}
}
