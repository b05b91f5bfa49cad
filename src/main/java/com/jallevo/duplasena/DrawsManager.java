/*
 * Turns one draw's JSON into a row of the draws table plus one numbers row per drawn number, all
 * inside one transaction, so the two tables never disagree about a draw. DrawInfo hands back the
 * main numbers.
 */
package com.jallevo.duplasena;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

// Stores draws given as JSON: drawID, drawDate, drawNumbers and drawNumbersB.
public class DrawsManager
{
	public static class DrawInfo
	{
		public int[] numbers;
	}

	private final SQLiteDatabase db;

	public DrawsManager(SQLiteDatabase db)
	{
		this.db = db;
	}

	// A draw that is stored already is replaced.
	public DrawInfo insertDraw(JSONObject draw)
	{
		DrawInfo info = new DrawInfo();
		info.numbers = numbers(draw.optJSONArray("drawNumbers"));
		int[][] sets = {info.numbers, numbers(draw.optJSONArray("drawNumbersB"))};
		int id = draw.optInt("drawID");
		db.beginTransaction();
		try
		{
			db.execSQL("insert or replace into draws values (?, ?, ?, ?)", new Object[]{id, draw.optString("drawDate"), join(sets[0]), join(sets[1])});
			// Clears the draw's old per-number rows first: numbers has no key, so a replaced draw
			// would otherwise be counted twice.
			db.execSQL("delete from numbers where drawID = ?", new Object[]{id});
			for (int set = 0; set < 2; set++)
				for (int n : sets[set])
					db.execSQL("insert into numbers values (?, ?, ?)", new Object[]{id, set, n});
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return info;
	}

	private static int[] numbers(JSONArray array)
	{
		// A missing array gives an empty set, which stores an empty string and no numbers rows.
		int[] numbers = new int[array == null ? 0 : array.length()];
		for (int i = 0; i < numbers.length; i++)
			numbers[i] = array.optInt(i);
		return numbers;
	}

	private static String join(int[] numbers)
	{
		// [3, 7, 12] becomes "3,7,12", the form the draw list search matches between commas.
		return Arrays.toString(numbers).replaceAll("[\\[\\] ]", "");
	}
}
