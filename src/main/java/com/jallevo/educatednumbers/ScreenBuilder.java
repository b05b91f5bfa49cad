/*
 * Decides for each screen whether it is unlocked, from the level bought so far.
 */
package com.jallevo.educatednumbers;

public class ScreenBuilder
{
	// The level bought in this run; only a purchase that the billing confirms raises it.
	static int purchasedLevel = 1;

	public static int layout(int layoutId)
	{
		return layoutId;
	}

	/**
	 * The statistics screens (5 and 6) need level 2; the others are free. A locked screen gets the
	 * level to upgrade to.
	 */
	public static StatsView.Settings build(int screen, StatsView.Config config)
	{
		StatsView.Settings s = new StatsView.Settings();
		int needed = screen == 5 || screen == 6 ? 2 : 1;
		s.unlocked = purchasedLevel >= needed;
		// Level 1 on screen 5: needed is 2, so the screen is locked with upgradeLevel 2; unlocked
		// screens get 0.
		s.upgradeLevel = s.unlocked ? 0 : needed;
		s.numbersCount = config.maxNumber;
		return s;
	}
}
