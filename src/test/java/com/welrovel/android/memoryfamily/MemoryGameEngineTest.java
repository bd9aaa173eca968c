/*
 * Builds a MemoryGameEngine directly on a plain activity, sets options in the order GameActivity
 * uses, starts a new game, and reads the saved Bundle. The board checks run over every size, pair
 * and level, with the theme varied. Further checks read how many tiles the phone remembers and how
 * many moves arcade mode gives.
 */
package com.welrovel.android.memoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameEngineTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A new game with these options, as GameActivity sets them, and its saved state. */
    private Bundle newGame(int player, int mode, int pair, int theme, int size, int level, int aiLevel) {
        MemoryGameEngine engine = new MemoryGameEngine(activity);
        engine.setPlayerMode(player);
        engine.setGameMode(mode);
        engine.setPairSize(pair);
        engine.setTheme(theme);
        engine.setSizeIndex(size);
        engine.setLevel(level);
        engine.setAiLevel(aiLevel);
        engine.setSoundSetting(1);
        // With a null state the engine deals a new board instead of restoring one.
        engine.initialize(null);
        Bundle state = new Bundle();
        engine.saveState(state);
        return state;
    }

    @Test
    public void everyBoardIsFullOfWholeSetsOfItsTheme() {
        int[][] numbersBySizeAndLevel = {{1, 1, 1}, {1, 2, 2}, {1, 2, 4}};
        int[] tiles = {12, 24, 48};
        for (int size = 0; size < 3; size++) {
            for (int pair = 0; pair < 2; pair++) {
                for (int level = 0; level < 3; level++) {
                    // Spreads themes 0 to 4 over the 18 combinations, for example size 2, pair 1,
                    // level 2 gives 17 % 5 = 2.
                    int theme = (size * 6 + pair * 3 + level) % 5;
                    int[] board = newGame(0, 0, pair, theme, size, level, 0).getIntArray("gameTabGameTiles");
                    // Themes 0 to 2 each use 24 numbers and themes 3 and 4 use 48: theme 1 uses
                    // 25..48, and theme 4 uses 25..72.
                    int lowest = theme < 3 ? theme * 24 + 1 : (theme - 3) * 24 + 1;
                    int highest = theme < 3 ? lowest + 23 : lowest + 47;
                    // Room for index 72, the highest number any theme uses.
                    int[] copies = new int[73];
                    for (int cell = 0; cell < 48; cell++) {
                        if (cell < tiles[size]) {
                            assertTrue(board[cell] >= lowest && board[cell] <= highest);
                            copies[board[cell]]++;
                        } else {
                            // Cells past the board's tile count, 12, 24 or 48, hold -1.
                            assertEquals(-1, board[cell]);
                        }
                    }
                    int numbers = 0;
                    for (int count : copies) {
                        if (count > 0) numbers++;
                        // Each number appears a whole number of times its set size: 2 for pair 0,
                        // 3 for pair 1.
                        assertEquals(0, count % (pair + 2));
                    }
                    // For the 48-tile board at level 2: pair 0 gives 6 * 4 = 24 numbers of 2
                    // tiles, and pair 1 gives 4 * 4 = 16 numbers of 3 tiles, both filling 48
                    // cells.
                    assertEquals((6 - 2 * pair) * numbersBySizeAndLevel[size][level], numbers);
                }
            }
        }
    }

    @Test
    public void thePhoneRemembersMoreTilesAtHigherLevelsAndOnLargerBoards() {
        // Memory length grows with level and board size: 3, then 4, then 12 tiles.
        assertEquals(3, newGame(1, 0, 1, 0, 0, 0, 0).getIntArray("gameTabAIMemoryImageViewId").length);
        assertEquals(4, newGame(1, 0, 0, 0, 0, 1, 1).getIntArray("gameTabAIMemoryImageViewId").length);
        assertEquals(12, newGame(1, 0, 0, 0, 2, 0, 2).getIntArray("gameTabAIMemoryImageViewId").length);
    }

    @Test
    public void arcadeGivesFewerMovesAtHigherLevels() {
        // Arcade's starting move count is in element 0 of gameScoreMove.
        assertEquals(16, newGame(0, 3, 0, 0, 0, 0, 0).getIntArray("gameScoreMove")[0]);
        assertEquals(12, newGame(0, 3, 0, 0, 0, 2, 0).getIntArray("gameScoreMove")[0]);
        assertEquals(34, newGame(0, 3, 1, 0, 2, 1, 0).getIntArray("gameScoreMove")[0]);
    }
}
