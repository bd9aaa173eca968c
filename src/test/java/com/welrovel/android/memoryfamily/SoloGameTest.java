/*
 * Plays solo games on GameActivity under Robolectric through the GameTestSupport helpers. Tiles
 * are views with ids from 1 up to the board size, and a turn flips every tile of one tag or two
 * tiles of different tags. idle advances the clock so the game's delayed steps run. The tests
 * check the score line, the tiles left visible, the end dialog and, through the engine's private
 * SoundPool, which sounds played.
 */
package com.welrovel.android.memoryfamily;

import static com.welrovel.android.memoryfamily.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SoloGameTest {

    /** Finds the whole set of number tag in one turn. */
    private static void findSet(GameActivity activity, int tag) {
        // Flipping all tiles of the tag counts as one move; the 1600 ms that follow let the found
        // tiles leave the board before the next turn.
        flip(activity, tilesOf(activity, tag));
        idle(1600);
    }

    private static int visibleTiles(GameActivity activity) {
        int visible = 0;
        // Ids 1 to 12 are the tiles of the default board; found tiles turn INVISIBLE rather than
        // being removed.
        for (int id = 1; id <= 12; id++) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) visible++;
        }
        return visible;
    }

    private static SoundPool soundPool(GameActivity activity) throws ReflectiveOperationException {
        // The engine keeps its SoundPool private, so it is read by reflection to let Robolectric's
        // shadow count playbacks per sound resource.
        Field field = MemoryGameEngine.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(engine(activity));
    }

    @Test
    public void classicFindsEverySetAndRecordsTheScore() throws Exception {
        GameActivity activity = startGame(0, 0).get();
        assertEquals("Moves 0 Found 0/6", text(activity, R.id.score1Text));

        // tagOnBoard with -1 takes any tag still shown; the 20 turns only cap the loop.
        for (int turn = 0; turn < 20 && dialogMessage() == null; turn++) {
            findSet(activity, tagOnBoard(activity, -1));
        }

        assertEquals("Moves 6 Found 6/6", text(activity, R.id.score1Text));
        assertEquals("Ann wins!\nHigh score for Ann: rank 01", dialogMessage());
        // The test expects one found sound fewer than the sets found.
        assertEquals(5, shadowOf(soundPool(activity)).getResourcePlaybacks(R.raw.sound_found).size());
        // The score file holds the name padded to 15 characters, then fields split by | that match
        // the six sets and six moves.
        try (FileInputStream in = activity.openFileInput("mf_score_00000")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("Ann            |06|006|00:0"));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissTurnsTheTilesBackAndSoundOffPlaysNothing() throws Exception {
        // gameSound 1 must be stored before the game starts; the last check expects it to silence
        // the click sound.
        prefs().edit().putInt("gameSound", 1).commit();
        GameActivity activity = startGame(0, 0).get();
        int first = tagOnBoard(activity, -1);
        // One tile of the first tag and one of another tag, so the pair is a miss.
        int[] ids = {tilesOf(activity, first)[0], tilesOf(activity, tagOnBoard(activity, first))[0]};

        flip(activity, ids);
        assertEquals(face(first), image(activity, ids[0]));
        // After 3100 ms the missed tiles show the back image again, and the miss still counts as
        // one move.
        idle(3100);

        assertEquals("tile_00", image(activity, ids[0]));
        assertEquals("Moves 1 Found 0/6", text(activity, R.id.score1Text));
        assertEquals(12, visibleTiles(activity));
        assertTrue(shadowOf(soundPool(activity)).getResourcePlaybacks(R.raw.sound_click).isEmpty());
    }

    @Test
    public void phoenixBringsFoundSetsBackOnceHalfAreFound() throws Exception {
        ActivityController<GameActivity> controller = startGame(0, 1);
        GameActivity activity = controller.get();
        for (int i = 0; i < 3; i++) {
            findSet(activity, tagOnBoard(activity, -1));
        }
        // Three sets found is half the board; 6 tiles remain.
        assertEquals(6, visibleTiles(activity));

        idle(4000);
        assertEquals(8, visibleTiles(activity));
        assertEquals(1, shadowOf(soundPool(activity)).getResourcePlaybacks(R.raw.sound_phoenix).size());

        // The awake phoenix goes on once the screen is recreated: level 1 revives every 10 s.
        controller.recreate();
        activity = controller.get();
        assertEquals(8, visibleTiles(activity));
        idle(10000);
        assertEquals(10, visibleTiles(activity));

        for (int turn = 0; turn < 20 && dialogMessage() == null; turn++) {
            findSet(activity, tagOnBoard(activity, -1));
        }
        // Each revived set is found again: more finds than the board has sets.
        assertTrue(text(activity, R.id.score1Text).matches("Moves ([7-9]) Found \\1/6"));
        assertEquals("Ann wins!\nHigh score for Ann: rank 01", dialogMessage());
    }

    @Test
    public void searchCountsOnlyTheShownTarget() {
        GameActivity activity = startGame(0, 2).get();
        ImageView find = activity.findViewById(R.id.imageView_find);
        assertEquals(View.VISIBLE, find.getVisibility());
        int target = state(activity).getInt("gameTileToSearch");
        assertEquals(face(target), image(activity, R.id.imageView_find));

        // A set other than the target costs a move but finds nothing, and its tiles stay on the
        // board.
        findSet(activity, tagOnBoard(activity, target));
        idle(1500);
        assertEquals("Moves 1 Found 0/6", text(activity, R.id.score1Text));
        assertEquals(12, visibleTiles(activity));

        for (int found = 1; found < 6; found++) {
            findSet(activity, target);
            assertEquals(12 - 2 * found, visibleTiles(activity));
            target = state(activity).getInt("gameTileToSearch");
            assertEquals(face(target), image(activity, R.id.imageView_find));
        }
        findSet(activity, target);
        // Seven moves: six targets plus the one wasted set.
        assertEquals("Moves 7 Found 6/6", text(activity, R.id.score1Text));
        assertEquals("Ann wins!\nHigh score for Ann: rank 01", dialogMessage());
    }

    @Test
    public void arcadeScoresRunsAndEndsWhenTheMovesRunOut() {
        GameActivity activity = startGame(0, 3).get();
        assertEquals("Level 1 Moves 16 Score 0", text(activity, R.id.score1Text));

        // Six finds in a row score 1 + 2 + ... + 6 = 21 and pass 10 and 20: two free moves.
        for (int found = 0; found < 6; found++) {
            findSet(activity, tagOnBoard(activity, -1));
        }
        // The cleared board starts level 2: 4 bonus points and 6 more moves.
        assertEquals("Level 2 Moves 24 Score 25", text(activity, R.id.score1Text));
        assertEquals(12, visibleTiles(activity));

        // Each miss costs one move, shown right after the flip, and leaves the score at 25; the
        // 24th miss ends the game.
        for (int moves = 23; moves >= 0; moves--) {
            int first = tagOnBoard(activity, -1);
            flip(activity, tilesOf(activity, first)[0], tilesOf(activity, tagOnBoard(activity, first))[0]);
            assertEquals("Level 2 Moves " + moves + " Score 25", text(activity, R.id.score1Text));
            idle(3100);
        }
        assertEquals("Game over\nHigh score for Ann: rank 01", dialogMessage());
    }

    @Test
    public void aGameInProgressSurvivesRecreationAndBackStopsTheClock() {
        ActivityController<GameActivity> controller = startGame(0, 0);
        int tag = tagOnBoard(controller.get(), -1);
        int[] found = tilesOf(controller.get(), tag);
        findSet(controller.get(), tag);
        // Two seconds let the clock text change before it is compared across recreation.
        idle(2000);
        String time = text(controller.get(), R.id.time1Text);

        controller.recreate();
        GameActivity activity = controller.get();
        assertEquals("Moves 1 Found 1/6", text(activity, R.id.score1Text));
        assertEquals(time, text(activity, R.id.time1Text));
        assertEquals(View.INVISIBLE, activity.findViewById(found[0]).getVisibility());
        assertEquals(10, visibleTiles(activity));
        findSet(activity, tagOnBoard(activity, -1));
        assertEquals("Moves 2 Found 2/6", text(activity, R.id.score1Text));

        // After back the clock text no longer changes, even over 5 s.
        activity.onBackPressed();
        time = text(activity, R.id.time1Text);
        idle(5000);
        assertEquals(time, text(activity, R.id.time1Text));
    }

    private static void assertGrid(GameActivity activity, int columns, int rows) {
        idle(100);
        View tiles = activity.findViewById(R.id.tileLayout);
        View first = activity.findViewById(1);
        View last = activity.findViewById(columns * rows);
        // Tiles must be taller than wide; tile number columns closes the first row, and tile
        // columns + 1 starts the second row at the same left.
        assertTrue(first.getWidth() > 0 && first.getHeight() > first.getWidth());
        assertEquals(first.getTop(), activity.findViewById(columns).getTop());
        assertEquals(first.getLeft(), activity.findViewById(columns + 1).getLeft());
        assertTrue(last.getRight() <= tiles.getWidth() && last.getBottom() <= tiles.getHeight());
    }

    @Test
    public void theTilesFitTheScreenInPortraitAndLandscape() {
        // gameSize 1 gives 24 tiles: 4 columns by 6 rows upright, 6 by 4 in landscape.
        prefs().edit().putInt("gameSize", 1).commit();
        assertGrid(startGame(0, 0).get(), 4, 6);
        // +land adds landscape to the current qualifiers for activities started after it.
        RuntimeEnvironment.setQualifiers("+land");
        assertGrid(startGame(0, 0).get(), 6, 4);
    }
}
