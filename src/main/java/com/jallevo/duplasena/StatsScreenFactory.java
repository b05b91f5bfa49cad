package com.jallevo.duplasena;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.NumbersInfo;
import com.jallevo.educatednumbers.PrizeTier;
import com.jallevo.educatednumbers.ScreenBuilder;
import com.jallevo.educatednumbers.ScreenStyle;
import com.jallevo.educatednumbers.StatsView;

import java.util.HashMap;

/**
 * Application specific screen utilities
 */
public class StatsScreenFactory
{
    /**
     * This static flag is handed to DataManager, the load tasks and the restore helpers.
     */
    public static boolean debugMode = false;

    protected static final float[] defaultWeights = new float[]{0.7f, 0.8f, 0.8f, 0.8f, 0.8f, 0.85f, .75f, .85f};

    StatsScreenFactory()
    {
    }

    /**
     * Builds a new config on each call: 6 drawn main numbers from 1 to 50, exactly 6 picks, no
     * extra numbers, and pages of 30 starting at index 0.
     */
    private StatsView.Config createConfig()
    {
        StatsView.Config c = new StatsView.Config();

        c.customHandler = CommonUtils.createHandler(null);
        c.useCustomHandler = false;

        c.mainLayout = ScreenBuilder.layout(R.layout.generate_main_container_ver_1b);

        c.gameId = 1742;
        c.startIndex = 0;
        c.pageSize = 30;
        c.drawnNumbers = 6;
        c.minPicks = 6;
        c.maxPicks = 6;
        c.defaultPicks = 6;
        c.extraMinPicks = 0;
        c.extraMaxPicks = 0;
        c.maxNumber = 50;
        c.extraNumbers = 0;

        c.toggleKeyboardView = false;
        c.splitCombinationButtons = false;
        c.ballPressEffect = true;
        c.actionFeedback = true;
        // buildPrizeTiers returns a new array on every call, so the main and extra tier arrays
        // never share objects.
        c.mainPrizeTiers = buildPrizeTiers(); // all available main number prize tiers
        c.extraPrizeTiers = buildPrizeTiers(); // all available extra number prize tiers
        c.prizeTiersTooltip = null;

        c.prizeTierCodes = new HashMap<>();
        c.prizeTierCodes.put("1.0", 333);
        c.prizeTierCodes.put("9.1", 9999);

        return c;
    }

    /**
     * Application specific title colors
     */
    static int[] getTitleColors(Context context)
    {
        return new int[]
                {
                        context.getResources().getColor(R.color.jockerColor2),
                        context.getResources().getColor(R.color.numbersTitleColor),
                        context.getResources().getColor(R.color.numbersTitleColor),
                        context.getResources().getColor(R.color.numbersTitleColor)
                };
    }

    // define prizes names and tier
    private PrizeTier[] buildPrizeTiers()
    {
        // The array is ordered by rising match count, so the index equals matches minus 3: p[0]
        // needs 3 matches, p[3] needs 6.
        PrizeTier[] p = new PrizeTier[4];
        p[3] = new PrizeTier();
        p[3].name = "1st";
        p[3].matches = 6;
        p[2] = new PrizeTier();
        p[2].name = "2nd";
        p[2].matches = 5;
        p[1] = new PrizeTier();
        p[1].name = "3rd";
        p[1].matches = 4;
        p[0] = new PrizeTier();
        p[0].name = "4th";
        p[0].matches = 3;
        return p;
    }

    static void styleView(StatsView statsView, ScreenStyle style, View v, int viewId)
    {
        // Reads statsView.settings, so createStatsView must have assigned the settings before this
        // is called.
        ScreenStyle.apply(statsView.settings.unlocked, style, v);
    }

    /**
     * Create the specified by "screen" stats screen.
     * Stats screens are shown on fragments
     *
     * @param screen  stats screen
     * @param context to screen should be attached
     * @param pInfo   information about primary numbers
     * @return the UI messages and action (ie click handlers) assigned to screen
     */
    StatsView createStatsView(int screen, Context context, NumbersInfo pInfo)
    {
        StatsView statsView = new StatsView();

        statsView.config = createConfig();
        // Built from the config, so the config has to be assigned first.
        statsView.settings = ScreenBuilder.build(screen, statsView.config);

        // create actions for stats screen
        statsView.actions = (!statsView.settings.unlocked && CommonUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 4) ? null :
                ScreenStyle.createActions(pInfo);

        return statsView;
    }
}
