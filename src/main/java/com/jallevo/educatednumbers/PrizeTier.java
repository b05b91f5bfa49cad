/*
 * A name and a count of matches as open fields, with no behaviour.
 */
package com.jallevo.educatednumbers;

public class PrizeTier
{
	public String name;
	public int matches;
}
