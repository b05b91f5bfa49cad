/*
 * A single instance lives in MainActivityFragment; ScreenStyle's actions fill it.
 */
package com.jallevo.educatednumbers;

import java.util.ArrayList;
import java.util.List;

// The numbers the user picked, in the order taken.
public class Selection
{
	public final List<Integer> numbers = new ArrayList<>();
}
