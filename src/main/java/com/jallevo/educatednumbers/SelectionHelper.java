/*
 * Keeps the picks the filter accepts: with maximum 50, [12, 3, 60] gives [3, 12] when sorted and
 * [12, 3] when not.
 */
package com.jallevo.educatednumbers;

import java.util.stream.IntStream;

public class SelectionHelper
{
	public static int[] getSelectedNumbers(Selection selection, NumbersFilter filter, boolean sorted)
	{
		IntStream numbers = selection.numbers.stream().mapToInt(Integer::intValue).filter(filter::accept);
		return sorted ? numbers.sorted().toArray() : numbers.toArray();
	}
}
