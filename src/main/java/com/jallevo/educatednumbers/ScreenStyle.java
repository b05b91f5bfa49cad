/*
 * Sets the screen's look, and builds the action that takes numbers into the selection.
 */
package com.jallevo.educatednumbers;

import android.graphics.Color;
import android.view.View;

import java.util.function.BiConsumer;

public class ScreenStyle
{
	public static void apply(boolean unlocked, ScreenStyle style, View v)
	{
		v.setBackgroundColor(unlocked ? Color.WHITE : Color.LTGRAY);
	}

	// Takes numbers into a selection, which keeps the newest info.count of them.
	public static BiConsumer<Selection, int[]> createActions(NumbersInfo info)
	{
		return (selection, numbers) ->
		{
			// A number already held keeps its old place.
			for (int n : numbers)
				if (!selection.numbers.contains(n))
					selection.numbers.add(n);
			// With count 6, taking 7 and 8 into [1..6] drops 1 and 2; remove(0) removes by index,
			// so the oldest goes first.
			while (selection.numbers.size() > info.count)
				selection.numbers.remove(0);
		};
	}
}
