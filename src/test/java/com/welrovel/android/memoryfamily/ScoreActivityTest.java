/*
 * Saves one score row through ScoreTable for solo Phoenix, then opens ScoreActivity for one
 * player. It checks the title, the formatted rows and the option images taken from preferences. It
 * pages through the modes with the next and previous buttons and with horizontal swipes, which
 * flip the ViewSwitcher and wrap from the first mode to the last.
 */
package com.welrovel.android.memoryfamily;

import static com.welrovel.android.memoryfamily.GameTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    private static String text(ScoreActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down event, three moves a quarter of the way each 20 ms apart, and an up event at 80
     * ms, all at y 300, so the activity's gesture handling sees a horizontal fling.
     */
    private static void fling(ScoreActivity activity, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int step = 1; step <= 3; step++) {
            activity.onTouchEvent(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, 300, 0));
        }
        activity.onTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void showsTheTableForTheOptionsAndPagesThroughTheModes() {
        prefs().edit().putInt("gamePair", 1).putInt("gameSize", 2).putInt("gameLevel", 1).commit();
        ScoreTable table = new ScoreTable(Robolectric.buildActivity(ScoreActivity.class).setup().get());
        // Player 0, mode 1 (Phoenix), with the last three values matching the pair, size and level
        // stored in preferences, so the screen reads this table.
        table.configure(0, 1, 1, 2, 1);
        table.insertScore("Ann", 5, 20, 65);
        table.saveScores();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("gamePlayer", 0);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        ViewSwitcher pages = activity.findViewById(R.id.scoreViewSwitcher);
        assertEquals("1 player (Classic)", text(activity, R.id.titleScoreText1));
        // An empty Classic row shows a blank name, score 00, moves 999 and time 59:59.
        assertEquals("01                 00 999 59:59", text(activity, R.id.score01TextView1));
        assertEquals("option_3_identical", image(activity, R.id.imageView_OptionPair));
        assertEquals("option_6x8", image(activity, R.id.imageView_OptionSize));
        assertEquals("option_level_2", image(activity, R.id.imageView_OptionLevel));

        activity.findViewById(R.id.imageView_ScoreNext).performClick();
        assertEquals("1 player (Phoenix)", text(activity, R.id.titleScoreText1));
        assertEquals(1, pages.getDisplayedChild());
        // Ann's row pads her score to 05 and her moves to 020, and shows 65 seconds as 01:05.
        assertEquals("01 Ann             05 020 01:05", text(activity, R.id.score01TextView2));

        activity.findViewById(R.id.imageView_ScorePrev).performClick();
        // From Phoenix, the first Prev goes back to Classic and the second wraps around to Arcade.
        activity.findViewById(R.id.imageView_ScorePrev).performClick();
        assertEquals("1 player (Arcade)", text(activity, R.id.titleScoreText1));
        // An empty Arcade row has a five-digit score and a blank moves column.
        assertEquals("01                 00000  59:59", text(activity, R.id.score01TextView2));

        // A swipe to the left moves forward and wraps from Arcade to Classic; a swipe to the right
        // moves back.
        fling(activity, 600, 100);
        assertEquals("1 player (Classic)", text(activity, R.id.titleScoreText1));
        assertEquals(0, pages.getDisplayedChild());
        fling(activity, 100, 600);
        assertEquals("1 player (Arcade)", text(activity, R.id.titleScoreText1));
    }
}
