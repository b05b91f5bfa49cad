/*
 * Implemented by the draw list screen. loadDraws is called after each save or search, and
 * getLoader must return the loader a LoadTask set.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

// The screen that lists draws: DrawListHelper loads through it and hands it the user's draws.
public interface DrawListHost
{
	void saveUserDraw(Map<Integer, String> parameterToSend, String drawNotExistsMsg, String fillFormMsg, String userDrawExistsMsg,
			String userDrawTitle, boolean isNewDraw);

	DrawListHelper.Loader getLoader();

	void setLoader(DrawListHelper.Loader loader);

	void loadDraws();
}
