/*
 * Shared helpers: logging, the default preferences (read elsewhere for serviceAddress and
 * featuresEnabled), main-thread handlers, opening the draws database and plain HTTP calls.
 * openDatabase and request block the calling thread.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CommonUtils
{
	public static void log(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static SharedPreferences getPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Handler createHandler(Handler.Callback callback)
	{
		// Bound to the main looper, so the callback can touch views whichever thread sends the
		// message.
		return new Handler(Looper.getMainLooper(), callback);
	}

	public static void pause(long millis, Handler handler, Runnable after)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Opens the draws database, creating its tables when missing. Each draw's numbers are also
	 * kept a row each (setNo 0: main draw, 1: second draw) for the statistics queries.
	 */
	public static SQLiteDatabase openDatabase(Context context, StatsView statsView, String name)
	{
		// Each call opens a new handle, which the caller must close.
		SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists draws (drawID integer primary key, drawDate text, drawNumbers text, drawNumbersB text)");
		// This table has no key, so DrawsManager deletes a draw's rows before writing them again.
		db.execSQL("create table if not exists numbers (drawID integer, setNo integer, number integer)");
		return db;
	}

	/**
	 * Calls the service at url + path (a POST of body unless it is null) and returns the answer.
	 * The preference "serviceAddress", where set, replaces url.
	 */
	public static String request(Context context, String url, String path, String body) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(getPreferences(context).getString("serviceAddress", url) + path).openConnection();
		if (body != null)
		{
			// Writing a body turns the request into a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw IOException, so callers get an exception
		// rather than the error body.
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
