/*
 * The row comes from the tag that StatsAdapter.getView sets on each item view, so itemId must be
 * the generated ID of a row view that is shown now.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;

public class PopupHelper
{
	/**
	 * Shows the statistics row of the view itemId with the newest draw and the selected numbers;
	 * where the screen has actions, the row's numbers can be taken into the selection.
	 */
	public static void showPopup(Activity activity, StatsView statsView, UpgradeHelper.DrawEntry entry, int itemId, int[] selected,
			Selection selection, Runnable onTaken)
	{
		StatsAdapter.Row row = (StatsAdapter.Row) activity.findViewById(itemId).getTag();
		// With no newest draw the dialog shows "-"; the selection appears as, for example, "[3,
		// 7]".
		AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(row.numbers)
				.setMessage(activity.getString(R.string.popupText, row.count, row.last,
						entry == null ? "-" : entry.drawID + " (" + DateHelper.formatDate(entry.drawDate) + "): " + entry.numbers,
						Arrays.toString(selected)))
				.setNegativeButton(android.R.string.ok, null);
		// Without actions only OK is offered.
		if (statsView.actions != null)
			b.setPositiveButton(R.string.take, (d, w) -> statsView.actions.accept(selection, row.values));
		b.show();
	}
}
