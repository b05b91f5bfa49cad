/*
 * Pairs a draw record type with the upgrade step: showUpgrade asks the billing for the level after
 * userLevel, sets ScreenBuilder.purchasedLevel only when that purchase is paid, and reports either
 * outcome to purchaseHandler.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import store.StoreBilling;

public class UpgradeHelper
{
	public static class DrawEntry
	{
		public int drawID;
		public String drawDate, numbers;
	}

	/**
	 * Asks the billing for the level after userLevel. Only a paid purchase unlocks it; the purchase
	 * handler gets what 1 (paid) or 0 (not paid) with the level in arg1.
	 */
	public static void showUpgrade(Activity activity, Handler purchaseHandler, SharedPreferences userData, StoreBilling billing,
			Runnable onUnlocked, int userLevel, View rootView)
	{
		int level = userLevel + 1;
		boolean paid = billing.purchase(activity, level);
		if (paid)
			ScreenBuilder.purchasedLevel = level;
		// arg2 is always 0; sendToTarget queues the message on the handler's looper, so the
		// handler runs later rather than inside this call.
		purchaseHandler.obtainMessage(paid ? 1 : 0, level, 0).sendToTarget();
	}
}
