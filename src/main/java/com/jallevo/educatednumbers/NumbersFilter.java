/*
 * Checks a number against the current screen's maximum for SelectionHelper: with maxNumber 50,
 * both 0 and 51 are rejected.
 */
package com.jallevo.educatednumbers;

// Accepts the numbers that the game of a stats view can draw.
public class NumbersFilter
{
	private final StatsView statsView;

	public NumbersFilter(StatsView statsView)
	{
		this.statsView = statsView;
	}

	public boolean accept(int number)
	{
		return number >= 1 && number <= statsView.config.maxNumber;
	}
}
