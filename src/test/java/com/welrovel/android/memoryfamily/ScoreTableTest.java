/*
 * Inserts results into ScoreTable for several player and mode keys and checks the rank each insert
 * returns (or -1), then checks the file saveScores writes. Each table is stored in a file named
 * after its five configure values, with ten rows of 28 characters: a name padded to 15, then
 * score, moves and time fields separated by bars.
 */
package com.welrovel.android.memoryfamily;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ScoreTableTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ScoreTable table(int player, int mode) {
        ScoreTable table = new ScoreTable(activity);
        table.configure(player, mode, 0, 1, 2);
        return table;
    }

    private String file(int player, int mode) throws IOException {
        // configure(1, 0, 0, 1, 2) reads and writes mf_score_10012.
        try (FileInputStream in = activity.openFileInput("mf_score_" + player + mode + "012")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aHigherScoreRanksFirstAndTiesGoToFewerMovesThenLessTime() {
        ScoreTable table = table(1, 0);
        assertEquals(1, table.insertScore("A", 3, 10, 100));
        assertEquals(1, table.insertScore("B", 5, 20, 100));
        // C ties A on score but uses fewer moves, so it ranks above A and below B.
        assertEquals(2, table.insertScore("C", 3, 8, 100));
        assertEquals(2, table.insertScore("D", 3, 8, 50));
        // E equals A on every field and goes after it: B, D, C, A, then E at rank 5.
        assertEquals(5, table.insertScore("E", 3, 10, 100));
        table.saveScores();

        // A new table reads the rows back from the file.
        assertEquals(2, table(1, 0).insertScore("F", 4, 50, 500));
    }

    @Test
    public void soloPhoenixRanksTheLowerScoreFirst() {
        ScoreTable table = table(0, 1);
        assertEquals(1, table.insertScore("A", 8, 8, 60));
        assertEquals(1, table.insertScore("B", 7, 7, 60));
        assertEquals(3, table.insertScore("C", 9, 9, 60));
    }

    @Test
    public void arcadeRowsKeepAFiveDigitScoreAndNoMoves() throws IOException {
        ScoreTable table = table(0, 3);
        // The score is held to 99999, and 3700 seconds is 61:40, written with the minutes held to
        // 59 as 59:40.
        assertEquals(1, table.insertScore("Ann", 123456, 3, 3700));
        assertEquals(2, table.insertScore("Bob", 250, 9, 65));
        table.saveScores();
        assertEquals("Ann            |99999||59:40Bob            |00250||01:05               |00000||59:59",
                file(0, 3).substring(0, 3 * 28));
    }

    @Test
    public void aFullTableTakesNoResultThatIsNotBetter() throws IOException {
        ScoreTable table = table(2, 2);
        for (int i = 0; i < 10; i++) {
            table.insertScore("P" + i, 5, 10, 100);
        }
        // An equal result does not push out the tenth row, and a lower score with fewer moves is
        // not better either.
        assertEquals(-1, table.insertScore("Late", 5, 10, 100));
        assertEquals(-1, table.insertScore("Low", 4, 1, 1));
        assertEquals(1, table.insertScore("Top", 6, 10, 100));
        table.saveScores();
        assertEquals(280, file(2, 2).length());
        // Top pushed P9 out, so the tenth row at offset 252 is P8, and 100 seconds is written as
        // 01:40.
        assertEquals("P8             |05|010|01:40", file(2, 2).substring(252));
    }
}
