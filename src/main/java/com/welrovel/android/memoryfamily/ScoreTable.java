/*
 * Keeps ten fixed-width score rows for the table chosen by configure, loading them from a private
 * file named from five index digits and writing them back with saveScores. configure must run
 * before insertScore or saveScores so that the file name and the ordering rules match the chosen
 * player and mode. insertScore splits rows on '|' to find a rank, shifts lower rows down and
 * writes a new row. refreshViews parses the same rows into the title view and one of two ten-row
 * columns, while nextMode and previousMode cycle the mode within variantLimit, reload and redraw.
 */
package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Holds a ten-row high-score table for one combination of player count, mode, pairing, size and
 * level, each stored in its own private file.
 */
public class ScoreTable {

    private final Activity activity;
    private final Context appContext;

    private int playerIndex;
    private int pairIndex;
    private int sizeIndex;
    private int levelIndex;
    private int modeIndex;
    /**
     * Highest mode index reachable by nextMode and previousMode; loadScores sets it to 3 for
     * player index 0 and to 2 otherwise.
     */
    private int variantLimit;
    /**
     * Chooses which column refreshViews fills: 0 selects player1ScoreIds, any other value selects
     * player2ScoreIds.
     */
    private int activeSide;

    private final StringBuffer titleText;
    private final String[] scoreEntries;

    private final int[] playerLabels = {
            R.string.str_score_player1,
            R.string.str_score_player2,
            R.string.str_score_player3
    };

    /**
     * Indexed by modeIndex plus an offset from loadScores (0 for player index 0, 4 for 1, 7 for
     * 2), so player 1 with mode 2 reads entry 6.
     */
    private final int[] modeLabels = {
            R.string.str_button_mode_classic,
            R.string.str_button_mode_phoenix,
            R.string.str_button_mode_search,
            R.string.str_button_mode_arcade,
            R.string.str_button_mode_vs,
            R.string.str_button_mode_search,
            R.string.str_button_mode_rotate,
            R.string.str_button_mode_vs,
            R.string.str_button_mode_search,
            R.string.str_button_mode_rotate
    };

    private final int[] player1ScoreIds = {
            R.id.score01TextView1,
            R.id.score02TextView1,
            R.id.score03TextView1,
            R.id.score04TextView1,
            R.id.score05TextView1,
            R.id.score06TextView1,
            R.id.score07TextView1,
            R.id.score08TextView1,
            R.id.score09TextView1,
            R.id.score10TextView1
    };

    private final int[] player2ScoreIds = {
            R.id.score01TextView2,
            R.id.score02TextView2,
            R.id.score03TextView2,
            R.id.score04TextView2,
            R.id.score05TextView2,
            R.id.score06TextView2,
            R.id.score07TextView2,
            R.id.score08TextView2,
            R.id.score09TextView2,
            R.id.score10TextView2
    };

    public ScoreTable(Activity activity) {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        activeSide = 0;
        titleText = new StringBuffer();
        scoreEntries = new String[10];
        playerIndex = 0;
        pairIndex = 0;
        sizeIndex = 0;
        levelIndex = 0;
        modeIndex = 0;
        // Fills the rows with the default template for player 0 and mode 0 until configure loads a
        // real table.
        resetEntries();
    }

    private void loadScores() {
        String scoreFileName;
        int modeLabelIndex = modeIndex;
        switch (playerIndex) {
            case 1:
                modeLabelIndex += 4;
                variantLimit = 2;
                break;
            case 2:
                modeLabelIndex += 7;
                variantLimit = 2;
                break;
            default:
                variantLimit = 3;
                break;
        }
        // One digit per index: player 1, mode 2, pairing 0, size 1, level 0 gives
        // "mf_score_12010". A value above 9 would make names ambiguous.
        scoreFileName = "mf_score_" + String.format(Locale.getDefault(), "%d%d%d%d%d", playerIndex, modeIndex, pairIndex, sizeIndex, levelIndex);
        titleText.setLength(0);
        titleText.append(activity.getString(playerLabels[playerIndex]));
        titleText.append(" (");
        titleText.append(activity.getString(modeLabels[modeLabelIndex]));
        titleText.append(")");
        try {
            FileInputStream inputStream = appContext.openFileInput(scoreFileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            // each stored entry is 28 characters long
            char[] inputBuffer = new char[28];
            // Rows sit back to back with no separator: 15 name characters, '|', 2 score digits,
            // '|', 3 move digits, '|' and mm:ss sum to 28. Arcade rows use 5 score digits and an
            // empty moves field to keep that width.
            for (int i = 0; i < 10; i++) {
                inputStreamReader.read(inputBuffer);
                scoreEntries[i] = new String(inputBuffer).replace("\n", " ");
            }
            inputStream.close();
        } catch (IOException e) {
            // A missing or unreadable file leaves default rows for the player and mode set just
            // before.
            resetEntries();
        }
    }

    private int parseTime(String time) {
        String[] timeArray = time.split(":");
        // For "01:30" this gives 1 * 60 + 30 = 90 seconds.
        return Integer.parseInt(timeArray[0]) * 60 + Integer.parseInt(timeArray[1]);
    }

    private String formatTime(int gameTime) {
        int minutes = gameTime / 60;
        int seconds = gameTime - minutes * 60;
        // Minutes are capped to keep the field at two digits: 3725 seconds gives 62 minutes, which
        // is stored as 59:05.
        if (minutes > 59) {
            minutes = 59;
        }
        return String.format(Locale.getDefault(), "%02d", minutes) + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }

    public int insertScore(String name, int gameScore, int gameMoves, int gameTime) {
        boolean insertInTable = false;
        int i = 0;
        // Walks rows from the top and stops at the first one the new result beats, leaving i at
        // that row, or at 10 when none is beaten.
        do {
            String[] entry = scoreEntries[i].split("\\|");
            // A higher score wins, except for player 0 in mode 1, where a lower score wins. Equal
            // scores fall back to fewer moves, then to less time. The "0" prefix lets an empty
            // arcade moves field parse as 0.
            if (
                    (gameScore > Integer.parseInt(entry[1]) && (playerIndex != 0 || modeIndex != 1)) ||
                            (gameScore < Integer.parseInt(entry[1]) && playerIndex == 0 && modeIndex == 1) ||
                            (gameScore == Integer.parseInt(entry[1]) && gameMoves < Integer.parseInt("0" + entry[2])) ||
                            (gameScore == Integer.parseInt(entry[1]) && gameMoves == Integer.parseInt("0" + entry[2]) &&
                                    gameTime < parseTime(entry[3]))
            )
                insertInTable = true;
            else
                i++;
        } while (i < 10 && !insertInTable);
        if (insertInTable) {
            // First row is 0
            for (int j = 9; j > i; j--) {
                // Shifting from the bottom drops the old tenth row and frees row i without
                // overwriting any row before it is copied.
                scoreEntries[j] = scoreEntries[j - 1];
            }
            // Values are clamped to their field width so each row stays 28 characters, as
            // loadScores needs. The name keeps that width only if it has at most 15 characters,
            // since %-15s pads but does not cut.
            if (playerIndex == 0 && modeIndex == 3)
                scoreEntries[i] = String.format("%-15s", name) + "|" + String.format(Locale.getDefault(), "%05d",
                        gameScore > 99999 ? 99999 : gameScore) + "||" + formatTime(gameTime);
            else
                scoreEntries[i] = String.format("%-15s", name) + "|" + String.format(Locale.getDefault(), "%02d",
                        gameScore > 99 ? 99 : gameScore) + "|" + String.format(Locale.getDefault(), "%03d", gameMoves > 999 ? 999 : gameMoves) +
                        "|" + formatTime(gameTime);
            // The returned rank is 1-based, so a new best result gives 1.
            return i + 1;
        } else {
            return -1;
        }
    }

    public void resetEntries() {
        StringBuilder builder = new StringBuilder();
        // Default rows hold the worst results, so any real game beats them: a score of 99 in the
        // lower-wins table and 00 elsewhere, with 999 moves and 59:59.
        if (playerIndex == 0)
            switch (modeIndex) {
                case 1:
                    builder.append("               |99|999|59:59");
                    break;
                case 3:
                    // arcade
                    builder.append("               |00000||59:59");
                    break;
                default:
                    builder.append("               |00|999|59:59");
            }
        else
            builder.append("               |00|999|59:59");
        for (int i = 0; i < 10; i++) {
            scoreEntries[i] = builder.toString();
        }
    }

    public void configure(int playerIndex, int modeIndex, int pairIndex, int sizeIndex, int levelIndex) {
        this.playerIndex = playerIndex;
        this.modeIndex = modeIndex;
        this.pairIndex = pairIndex;
        this.sizeIndex = sizeIndex;
        this.levelIndex = levelIndex;
        // Reloading replaces any unsaved rows from the previous combination.
        loadScores();
    }

    public void saveScores() {
        // Builds the same name as loadScores, so it writes to the table last configured.
        String scoreFileName = "mf_score_" + String.format(Locale.getDefault(), "%d%d%d%d%d", playerIndex, modeIndex, pairIndex, sizeIndex, levelIndex);
        try {
            FileOutputStream outputStream = appContext.openFileOutput(scoreFileName, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            for (int i = 0; i < 10; i++) {
                // Rows are written without separators; loadScores separates them again with fixed
                // 28-character reads.
                outputStreamWriter.write(scoreEntries[i]);
            }
            outputStreamWriter.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void nextMode(int side) {
        // Wraps after variantLimit: with a limit of 2, mode 2 goes to 0.
        if (modeIndex < variantLimit) {
            modeIndex += 1;
        } else {
            modeIndex = 0;
        }
        // Flips the side, so 0 gives 1 and 1 gives 0.
        activeSide = side ^ 1;
        configure(playerIndex, modeIndex, pairIndex, sizeIndex, levelIndex);
        refreshViews();
    }

    public void previousMode(int side) {
        if (modeIndex > 0) {
            modeIndex -= 1;
        } else {
            modeIndex = variantLimit;
        }
        activeSide = side ^ 1;
        configure(playerIndex, modeIndex, pairIndex, sizeIndex, levelIndex);
        refreshViews();
    }

    public void refreshViews() {
        TextView tv = activity.findViewById(R.id.titleScoreText1);
        tv.setText(titleText);
        for (int i = 0; i < 10; i++) {
            if (activeSide == 0)
                tv = activity.findViewById(player1ScoreIds[i]);
            else
                tv = activity.findViewById(player2ScoreIds[i]);
            String[] entry = scoreEntries[i].split("\\|");
            // Shows rank, name, score, moves and time, with rank 3 printed as "03".
            tv.setText(String.format(Locale.getDefault(), "%02d %s %s %s %s", i + 1, entry[0], entry[1], entry[2], entry[3]));
        }
    }

}
