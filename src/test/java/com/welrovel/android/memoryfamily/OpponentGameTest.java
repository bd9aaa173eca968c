package com.welrovel.android.memoryfamily;

import static com.welrovel.android.memoryfamily.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpponentGameTest {

    private static boolean contains(int[] list, int value) {
        for (int item : list) {
            if (item == value) return true;
        }
        return false;
    }

    /** Lets the phone play until the player's turn comes back and its tiles are turned down. */
    private static void phonePlays(GameActivity activity) {
        for (int i = 0; i < 60 && !isTurnOf(activity, R.id.player1Text) && dialogMessage() == null; i++) {
            idle(500);
        }
        idle(3100);
    }

    /** Flips tile id with a tile of another number, so that the turn is a miss. */
    private static void missWith(GameActivity activity, int id) {
        int tag = state(activity).getIntArray("gameTabGameTiles")[id - 1];
        flip(activity, id, tilesOf(activity, tagOnBoard(activity, tag))[0]);
    }

    /** The number after label in a score line, such as "Moves 2 Found 1/6". */
    private static int count(GameActivity activity, int scoreId, String label) {
        return Integer.parseInt(text(activity, scoreId).replaceAll(".*" + label + " (\\d+).*", "$1"));
    }

    @Test
    public void thePhoneRemembersTheTilesItSeesAndCompletesARememberedSet() {
        prefs().edit().putInt("playerAILevel", 2).commit();
        GameActivity activity = null;
        int[] memory;
        // About one game in 400 the phone finds every set in one streak: then another is played.
        for (int game = 0; game < 5 && (activity == null || dialogMessage() != null); game++) {
            ShadowDialog.reset();
            activity = startGame(1, 0).get();
            assertTrue(isTurnOf(activity, R.id.player1Text));
            int first = tilesOf(activity, tagOnBoard(activity, -1))[0];

            missWith(activity, first);
            memory = state(activity).getIntArray("gameTabAIMemoryImageViewId");
            // AI level 3 on the small board remembers (2 + 1) * (0 + 2) tiles.
            assertEquals(6, memory.length);
            assertTrue(contains(memory, first));
            assertTrue(isTurnOf(activity, R.id.player2Text));
            phonePlays(activity);
            assertTrue(count(activity, R.id.score2Text, "Moves") > 0);
        }

        // The phone's last turn was a miss, so it has seen a tile whose partner it has not: show
        // it the partner, and it finds that set on its turn.
        Bundle state = state(activity);
        int[] board = state.getIntArray("gameTabGameTiles");
        memory = state.getIntArray("gameTabAIMemoryImageViewId");
        int partner = -1;
        for (int id = 1; id <= 12 && partner < 0; id++) {
            if (board[id - 1] > 0 && !contains(memory, id)) {
                for (int other : tilesOf(activity, board[id - 1])) {
                    if (contains(memory, other)) partner = id;
                }
            }
        }
        int phoneFound = count(activity, R.id.score2Text, "Found");
        missWith(activity, partner);
        phonePlays(activity);
        assertTrue(count(activity, R.id.score2Text, "Found") > phoneFound);
    }

    @Test
    public void inRotateThePhoneCompletesTheSetThePlayerStarts() {
        GameActivity activity = startGame(1, 2).get();
        int tag = tagOnBoard(activity, -1);
        flip(activity, tilesOf(activity, tag)[0]);
        assertTrue(isTurnOf(activity, R.id.player2Text));

        idle(4000);
        assertTrue(text(activity, R.id.score2Text).startsWith("Moves 1 "));
        assertEquals("Moves 0 Found 0/6", text(activity, R.id.score1Text));
    }

    @Test
    public void twoPlayersPassTheTurnByTheirMode() {
        // vs: a found set keeps the turn, a miss passes it.
        GameActivity activity = startGame(2, 0).get();
        int player = isTurnOf(activity, R.id.player1Text) ? R.id.player1Text : R.id.player2Text;
        int other = player == R.id.player1Text ? R.id.player2Text : R.id.player1Text;
        flip(activity, tilesOf(activity, tagOnBoard(activity, -1)));
        idle(1600);
        assertTrue(isTurnOf(activity, player));
        missWith(activity, tilesOf(activity, tagOnBoard(activity, -1))[0]);
        assertTrue(isTurnOf(activity, other));

        // search: a set that is not the target is a miss.
        activity = startGame(2, 1).get();
        player = isTurnOf(activity, R.id.player1Text) ? R.id.player1Text : R.id.player2Text;
        flip(activity, tilesOf(activity, tagOnBoard(activity, state(activity).getInt("gameTileToSearch"))));
        assertTrue(!isTurnOf(activity, player));

        // rotate: each player flips one tile of the set, and a found set passes the turn.
        activity = startGame(2, 2).get();
        player = isTurnOf(activity, R.id.player1Text) ? R.id.player1Text : R.id.player2Text;
        other = player == R.id.player1Text ? R.id.player2Text : R.id.player1Text;
        int[] set = tilesOf(activity, tagOnBoard(activity, -1));
        flip(activity, set[0]);
        assertTrue(isTurnOf(activity, other));
        flip(activity, set[1]);
        assertTrue(isTurnOf(activity, player));
        assertTrue(text(activity, other == R.id.player1Text ? R.id.score1Text : R.id.score2Text).endsWith("Found 1/6"));
    }

    @Test
    public void aPlayerKeepsTheRankWhenTheOtherMissesTheTable() {
        ScoreTable table = new ScoreTable(startGame(2, 0).get());
        table.configure(2, 0, 0, 0, 0);
        for (int i = 0; i < 10; i++) {
            table.insertScore("Old", 3, 10, 10);
        }
        table.saveScores();

        GameActivity activity = startGame(2, 0).get();
        for (int turn = 0; turn < 40 && dialogMessage() == null; turn++) {
            boolean ann = isTurnOf(activity, R.id.player1Text);
            if (count(activity, ann ? R.id.score1Text : R.id.score2Text, "Found") < (ann ? 4 : 2)) {
                flip(activity, tilesOf(activity, tagOnBoard(activity, -1)));
                idle(1600);
            } else {
                missWith(activity, tilesOf(activity, tagOnBoard(activity, -1))[0]);
                idle(3100);
            }
        }
        assertEquals("Ann wins!\nHigh score for Ann: rank 01", dialogMessage());
    }
}
