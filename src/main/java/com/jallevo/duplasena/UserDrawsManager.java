/*
 * Checks a draw typed by the user and stores it through DrawsManager, or reads back the newest
 * stored draw. Every call opens its own database handle and closes it before returning. No state
 * is kept between calls beyond the names given to the constructor.
 */
package com.jallevo.duplasena;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.MessageHelper;
import com.jallevo.educatednumbers.StatsView;
import com.jallevo.educatednumbers.UpgradeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import store.StoreBilling;

public class UserDrawsManager
{
	private final Activity activity;
	private final String dbName;
	private final StatsView statsView;

	public UserDrawsManager(Activity activity, String dbName, StatsView statsView, StoreBilling billing, Runnable onSaved, View rootView)
	{
		this.activity = activity;
		this.dbName = dbName;
		this.statsView = statsView;
	}

	// Fields: 0 draw number, 1 date, 2 and 3 the number sets. A new draw must not be stored yet, an
	// edited one must be.
	public void saveDraw(Map<Integer, String> fields, String drawNotExistsMsg, String fillFormMsg, String userDrawExistsMsg,
			String userDrawTitle, boolean isNewDraw)
	{
		JSONObject draw = new JSONObject();
		try
		{
			// An empty field, a bad draw number or a malformed set all end in the same fill-form
			// message.
			if (fields.containsValue(""))
				throw new NumberFormatException();
			draw.put("drawID", Integer.parseInt(fields.get(0)));
			draw.put("drawDate", fields.get(1));
			draw.put("drawNumbers", numbers(fields.get(2)));
			draw.put("drawNumbersB", numbers(fields.get(3)));
		}
		catch (NumberFormatException | JSONException e)
		{
			MessageHelper.showMessage(activity, fillFormMsg);
			return;
		}
		SQLiteDatabase db = CommonUtils.openDatabase(activity, statsView, dbName);
		boolean exists = DatabaseUtils.longForQuery(db, "select count(*) from draws where drawID = ?", new String[]{fields.get(0)}) > 0;
		// Equal flags mean a new draw that is already stored, or an edited draw that is not;
		// either way nothing is written.
		if (exists == isNewDraw)
			MessageHelper.showMessage(activity, isNewDraw ? activity.getString(R.string.userDrawExists) + userDrawExistsMsg : drawNotExistsMsg);
		else
		{
			// insert or replace also rewrites the per-number rows, so an edit leaves no old
			// numbers behind.
			new DrawsManager(db).insertDraw(draw);
			MessageHelper.showMessage(activity, userDrawTitle + ": " + fields.get(0));
		}
		db.close();
	}

	private static JSONArray numbers(String numbers)
	{
		JSONArray array = new JSONArray();
		// "3, 7,12" gives [3,7,12]; an empty item, as in "3,,7", throws NumberFormatException.
		for (String n : numbers.split(","))
			array.put(Integer.parseInt(n.trim()));
		return array;
	}

	public UpgradeHelper.DrawEntry getDrawEntry()
	{
		SQLiteDatabase db = CommonUtils.openDatabase(activity, statsView, dbName);
		try (Cursor c = db.rawQuery("select drawID, drawDate, drawNumbers from draws order by drawID desc limit 1", null))
		{
			// With no stored draw the result is null.
			if (!c.moveToFirst())
				return null;
			UpgradeHelper.DrawEntry entry = new UpgradeHelper.DrawEntry();
			entry.drawID = c.getInt(0);
			entry.drawDate = c.getString(1);
			// The main numbers as stored, such as "3,7,12".
			entry.numbers = c.getString(2);
			return entry;
		}
		finally
		{
			// Runs after the cursor is closed, on every path.
			db.close();
		}
	}
}
