/*
 * Reads a single switch from the default preferences; nothing in this class writes it.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

public class FeatureFlags
{
	// Whether the draw list may be used: the preference "featuresEnabled", on by default.
	public static boolean isEnabled(Context context)
	{
		return CommonUtils.getPreferences(context).getBoolean("featuresEnabled", true);
	}
}
