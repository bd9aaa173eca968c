/*
 * Starts MainActivity2 for each player count (0 solo, 1 against the phone, 2 for two people) and
 * checks which views each layout has. It then taps the buttons as a player would and reads the
 * started intent and the saved preferences. Names and the phone's level go into preferences only
 * when a mode button starts a game, and they come back as the screen's starting values.
 * Preferences come from GameTestSupport.prefs(), so values written before start() are what the
 * screen reads.
 */
package com.welrovel.android.memoryfamily;

import static com.welrovel.android.memoryfamily.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    /**
     * Runs create, start and resume, so the views exist and preferences have been read.
     */
    private static MainActivity2 start(int players) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("gamePlayer", players);
        return Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
    }

    private static Drawable drawable(MainActivity2 activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable();
    }

    @Test
    public void eachPlayerCountHasItsLayoutAndModeButtons() {
        MainActivity2 solo = start(0);
        assertNotNull(drawable(solo, R.id.imageView_mode4));
        assertNotNull(drawable(solo, R.id.imageView_score));
        assertNull(solo.findViewById(R.id.imageView_player2));

        MainActivity2 phone = start(1);
        // With the phone as the second player, the id for player 2's name holds an ImageView that
        // shows the level instead of a text field.
        assertTrue(phone.findViewById(R.id.edittext_player2) instanceof ImageView);
        assertNotNull(drawable(phone, R.id.edittext_player2));
        assertNotNull(drawable(phone, R.id.imageView_mode3));
        assertNull(phone.findViewById(R.id.imageView_mode4));

        MainActivity2 two = start(2);
        assertTrue(two.findViewById(R.id.edittext_player2) instanceof EditText);
        // With an empty preferences store, player 2's field shows the default name.
        assertEquals("Player 2", ((EditText) two.findViewById(R.id.edittext_player2)).getText().toString());
    }

    @Test
    public void aModeButtonStartsTheGameWithTheNamesAndSavesThem() {
        // A name saved earlier is filled into the first field when the screen starts.
        prefs().edit().putString("namePlayer1", "Zoe").commit();
        MainActivity2 activity = start(2);
        EditText name1 = activity.findViewById(R.id.edittext_player1);
        assertEquals("Zoe", name1.getText().toString());
        name1.setText("Ann");
        ((EditText) activity.findViewById(R.id.edittext_player2)).setText("Bob");

        // imageView_mode3 starts GameActivity with gameMode 2, along with the typed names.
        activity.findViewById(R.id.imageView_mode3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("gamePlayer", -1));
        assertEquals(2, intent.getIntExtra("gameMode", -1));
        assertEquals("Ann", intent.getStringExtra("player1Name"));
        assertEquals("Bob", intent.getStringExtra("player2Name"));
        assertEquals("Ann", prefs().getString("namePlayer1", null));
        assertEquals("Bob", prefs().getString("namePlayer2", null));
    }

    @Test
    public void tappingThePhoneCyclesItsLevelOnTheLevelButton() {
        MainActivity2 activity = start(1);
        Drawable level = drawable(activity, R.id.edittext_player2);
        Drawable picture = drawable(activity, R.id.imageView_player2);

        // Tapping the phone's picture keeps the picture but swaps the level drawable, and tapping
        // the level button advances it again; from a fresh store these two advances end at level
        // 2.
        activity.findViewById(R.id.imageView_player2).performClick();
        assertSame(picture, drawable(activity, R.id.imageView_player2));
        assertNotSame(level, drawable(activity, R.id.edittext_player2));
        activity.findViewById(R.id.edittext_player2).performClick();

        activity.findViewById(R.id.imageView_mode1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The phone's name carries its level, and the level is saved as playerAILevel.
        assertEquals("Phone (hard)", intent.getStringExtra("player2Name"));
        assertEquals(2, prefs().getInt("playerAILevel", -1));
        // The second name saved is still the default name, not the phone's name.
        assertEquals("Player 2", prefs().getString("namePlayer2", null));
    }

    @Test
    public void theScoreButtonOpensTheScoresOfTheFirstMode() {
        MainActivity2 activity = start(1);
        activity.findViewById(R.id.imageView_score).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("gamePlayer", -1));
        // The score button opens ScoreActivity on gameMode 0 for the same player count.
        assertEquals(0, intent.getIntExtra("gameMode", -1));
    }
}
