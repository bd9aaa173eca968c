/*
 * Starts MainActivity and checks its first screen: view sizes scaled from design pixels, the
 * option images, the ad view, and a one-time dialog (the first-run message on a fresh install, or
 * a what's-new note when an older version number is stored). Taps on the option images cycle them
 * on screen only; preferences are written when a player button is chosen, and a later start shows
 * the saved options again. The player buttons open MainActivity2 with their index as gamePlayer.
 */
package com.welrovel.android.memoryfamily;

import static com.welrovel.android.memoryfamily.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsWithItsLayoutScaledAndTheFirstRunMessageOnce() {
        MainActivity activity = start();
        ScreenMetrics metrics = new ScreenMetrics(activity);
        metrics.measureDisplay();
        // Each size is a design width or height multiplied by ScreenMetrics.scale and rounded, for
        // example 668 for the title.
        assertEquals(Math.round(668 * metrics.scale), activity.findViewById(R.id.titleImageView).getLayoutParams().width);
        assertEquals(Math.round(124 * metrics.scale), activity.findViewById(R.id.imageView_1Player).getLayoutParams().width);
        assertEquals(Math.round(151 * metrics.scale), activity.findViewById(R.id.imageView_OptionSound).getLayoutParams().height);
        assertEquals("option_2_identical", image(activity, R.id.imageView_OptionPair));
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(activity.getString(R.string.str_first_run_message), dialogMessage());

        // The second start does not show the message again, so the list of shown dialogs stays at
        // one.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void showsWhatIsNewOnceAfterAnUpdate() {
        // A stored version of 27 counts as an update, so the what's-new note is shown instead of
        // the first-run message.
        prefs().edit().putInt("version", 27).commit();
        start();
        assertEquals("Version 1.3.15: new arcade mode and the phone plays better.", dialogMessage());

        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void optionsCycleAndAreSavedWhenAGameIsChosen() {
        MainActivity activity = start();
        int[] options = {R.id.imageView_OptionPair, R.id.imageView_OptionTheme, R.id.imageView_OptionSize,
                R.id.imageView_OptionLevel, R.id.imageView_OptionSound};
        for (int option : options) {
            activity.findViewById(option).performClick();
        }
        // Size is tapped three times in all and shows option_3x4 again, which is saved as gameSize
        // 0.
        activity.findViewById(R.id.imageView_OptionSize).performClick();
        activity.findViewById(R.id.imageView_OptionSize).performClick();
        assertEquals("option_3x4", image(activity, R.id.imageView_OptionSize));
        // Tapping options alone saves nothing.
        assertEquals(-1, prefs().getInt("gameTheme", -1));

        activity.findViewById(R.id.imageView_OptionTheme).performClick();
        // Choosing a game saves every option: pair tapped once is 1, theme tapped twice is 2,
        // level and sound tapped once are 1 each.
        activity.findViewById(R.id.imageView_2Players).performClick();
        assertEquals(1, prefs().getInt("gamePair", -1));
        assertEquals(2, prefs().getInt("gameTheme", -1));
        assertEquals(0, prefs().getInt("gameSize", -1));
        assertEquals(1, prefs().getInt("gameLevel", -1));
        assertEquals(1, prefs().getInt("gameSound", -1));

        activity = start();
        // Saved values map to image names offset by one: pair 1 shows option_3_identical, theme 2
        // shows option_theme_3, and sound 1 shows option_sound_off.
        assertEquals("option_3_identical", image(activity, R.id.imageView_OptionPair));
        assertEquals("option_theme_3", image(activity, R.id.imageView_OptionTheme));
        assertEquals("option_level_2", image(activity, R.id.imageView_OptionLevel));
        assertEquals("option_sound_off", image(activity, R.id.imageView_OptionSound));
    }

    @Test
    public void eachPlayerButtonOpensTheSetupScreenForItsPlayers() {
        MainActivity activity = start();
        int[] buttons = {R.id.imageView_1Player, R.id.imageView_1Player1IA, R.id.imageView_2Players};
        for (int players = 0; players < 3; players++) {
            activity.findViewById(buttons[players]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity2.class.getName(), intent.getComponent().getClassName());
            // The button's index in the array is the gamePlayer value it sends.
            assertEquals(players, intent.getIntExtra("gamePlayer", -1));
        }
    }
}
