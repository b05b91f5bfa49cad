/*
 * Immutable; MainActivityFragment builds both sets as six numbers from 50.
 */
package com.jallevo.educatednumbers;

// A set of drawn numbers: how many are drawn, from 1 to max.
public class NumbersInfo
{
	public final int count, max;

	public NumbersInfo(int count, int max)
	{
		this.count = count;
		this.max = max;
	}
}
