/*
 * Plain data holder with public, unchecked fields: Config carries a screen's layout, number
 * ranges, pick limits and prize tiers, Settings the user's state for that screen, and actions
 * receives a selection together with the numbers to take into it.
 */
package com.jallevo.educatednumbers;

import android.os.Handler;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A screen's configuration, its settings (built from the configuration for the screen) and the
 * action that takes numbers into the user's selection (null where the screen offers none).
 */
public class StatsView
{
	public Config config;
	public Settings settings;
	public BiConsumer<Selection, int[]> actions;

	public static class Config
	{
		public Handler customHandler;
		public boolean useCustomHandler, toggleKeyboardView, splitCombinationButtons, ballPressEffect, actionFeedback;
		public int mainLayout, gameId, startIndex, pageSize, drawnNumbers, minPicks, maxPicks, defaultPicks, extraMinPicks,
				extraMaxPicks, maxNumber, extraNumbers;
		public PrizeTier[] mainPrizeTiers, extraPrizeTiers;
		public String prizeTiersTooltip;
		public Map<String, Integer> prizeTierCodes;
	}

	public static class Settings
	{
		public boolean unlocked;
		public int upgradeLevel, numbersCount;
	}
}
