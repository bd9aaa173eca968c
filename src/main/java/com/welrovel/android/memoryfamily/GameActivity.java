package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Handle the "Game" screen:
 * Create an instance of the game engine
 * Render the tiles
 */
public class GameActivity extends Activity {

    /**
     * The game play engine
     */
    private MemoryGameEngine game;

    /**
     * Metric sizes
     */
    private final ScreenMetrics metrics = new ScreenMetrics(this);

    /**
     * Title image size
     */
    private int titleWidth; // Title view width
    private int titleHeight; // Title view height

    /**
     * Variable indicating the start of the game
     */
    protected boolean started;

    /**
     * Measure the screen sizes
     */
    private void sizeBoard() {

        // Measure the device metrics
        this.metrics.measureDisplay();

        // Measure the displays and the "motif" based on the screen size
        int orientation = metrics.orientation; // See Configuration attribute of the device
        // Title space is reserved vertically in portrait and horizontally in landscape. Example at
        // scale 1.5 with a 36 px status bar: portrait reserves 36 + round(150 × 1.5) = 261 px of
        // height; landscape reserves 120 px of width and 36 + 105 = 141 px of height.
        int titleRight = 0;
        int titleBottom = this.metrics.statusBarHeight;
        int titlePadding = 0;
        int titleMargin = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            this.titleWidth = 668;
            this.titleHeight = 80;
            this.game.setOrientation(false);
            titleMargin = Math.round((this.titleHeight + 70) * this.metrics.scale);
        } else {
            // Landscape mode
            this.titleWidth = 80;
            this.titleHeight = 668;
            this.game.setOrientation(true);
            titlePadding = Math.round(this.titleWidth * this.metrics.scale);
            titleMargin = Math.round(70 * this.metrics.scale);
        }
        titleRight += titlePadding;
        titleBottom += titleMargin;

        int columnCount = this.game.getColumnCount();
        int rowCount = this.game.getRowCount();

        // One 4-unit gap sits above, between and below the rows, giving 4 × (rowCount + 1) scaled.
        // Row and column counts must be non-zero or the divisions throw.
        int heightMargins = titleBottom + Math.round(4 * (rowCount + 1) * this.metrics.scale);
        int tileHeight = (this.metrics.screenHeight - heightMargins) / rowCount;
        int tileWidth = (this.metrics.screenWidth - titleRight) / columnCount;
        // Tiles keep height = 1.07 × width, and the tighter dimension wins. Example: 200 wide and
        // 180 high gives 214 > 180, so the width becomes 168.
        float tileRatio = 1.07f;
        if ((tileWidth * tileRatio) > tileHeight) {
            tileWidth = (int) (tileHeight / tileRatio);
        } else {
            tileHeight = (int) (tileWidth * tileRatio);
        }

        // Leftover space is split into count + 1 equal gaps around the tiles.
        int paddingTop = (this.metrics.screenHeight - titleBottom - (tileHeight * rowCount)) / (rowCount + 1);
        int paddingLeft = (this.metrics.screenWidth - titleRight - (tileWidth * columnCount)) / (columnCount + 1);

        this.game.setTileLayout(tileWidth, tileHeight, paddingLeft, paddingTop);
    }

    /**
     * Load settings from shared preferences
     */
    private void loadSettings() {

        // Extras are read only when present. Missing numbers fall back to 0 and missing names to
        // null.
        if (this.getIntent().getExtras() != null) {
            this.game.setPlayerMode(this.getIntent().getIntExtra("gamePlayer", 0));
            this.game.setGameMode(this.getIntent().getIntExtra("gameMode", 0));
            this.game.setPlayer1Name(this.getIntent().getStringExtra("player1Name"));
            this.game.setPlayer2Name(this.getIntent().getStringExtra("player2Name"));
        }

        // Load settings from shared preferences
        SharedPreferences settings = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        // This is the same preference file and keys that MainActivity writes; a key renamed on one
        // side silently reads as 0.
        this.game.setPairSize(settings.getInt("gamePair", 0));
        this.game.setTheme(settings.getInt("gameTheme", 0));
        this.game.setSizeIndex(settings.getInt("gameSize", 0));
        this.game.setLevel(settings.getInt("gameLevel", 0));
        this.game.setSoundSetting(settings.getInt("gameSound", 0));
        this.game.setAiLevel(settings.getInt("playerAILevel", 0));
    }

    /**
     * Initialize and scale the "Game" screen
     */
    private void showGameLayout() {

        setContentView(R.layout.game);
    }

    /**
     * Initialize the starting of a game
     *
     * @param savedInstanceState State of the game
     */
    protected void initGame(Bundle savedInstanceState) {

        this.started = false;

        // Initialize the game play engine for this game activity and load settings
        this.game = new MemoryGameEngine(this);
        // Settings go into the engine before initialize, and sizeBoard reads the engine's row and
        // column counts, so keep this order.
        loadSettings();

        // Initialize the game data and the engine
        this.game.initialize(savedInstanceState);

        // Display the initial game state
        sizeBoard();
        // The layout must be set before the scale calls, which look up views by id and would get
        // null otherwise.
        showGameLayout();
        this.game.setGameListener(this.endListener);

        // Show the player panels related to the number of players
        int player = this.game.getPlayerMode();
        scaleImageView(R.id.titleImageView, this.titleWidth, this.titleHeight, true);
        scaleTextView(R.id.player1Text, 25f, true);
        scaleImageView(R.id.imageView_player1Time, 22.4f, 39.2f, true);
        scaleTextView(R.id.time1Text, 25f, true);
        scaleTextView(R.id.score1Text, 25f, true);
        // Hidden player-2 views use INVISIBLE, so they still take space in the RelativeLayout.
        scaleTextView(R.id.player2Text, 25f, (player != 0));
        scaleImageView(R.id.imageView_player2Time, 22.4f, 39.2f, (player != 0));
        scaleTextView(R.id.time2Text, 25f, (player != 0));
        scaleTextView(R.id.score2Text, 25f, (player != 0));
        // && binds before ||. The view shows for player mode 0 in game mode 2, or for any other
        // player mode in game mode 1.
        scaleImageView(R.id.imageView_find, 70f, 70f, (player == 0)
                && (this.game.getGameMode() == 2)
                || (player != 0)
                && (this.game.getGameMode() == 1));
        this.game.refreshViews();
    }

    /**
     * Show the alert dialog notifying the end of the game
     */
    protected void showEndDialog(String gameMessage) {

        // Show an alert dialog with notify and about message
        AlertDialog.Builder endAlert = new AlertDialog.Builder(this);
        endAlert.setTitle(R.string.str_end_game);
        // View needs layouts (as in about dialog)
        endAlert.setIcon(R.drawable.win);
        LayoutInflater factory = getLayoutInflater();
        final View layout = factory.inflate(R.layout.alert_dialog_about, null);
        endAlert.setView(layout);
        // Set the TextView with the game message
        TextView aboutMessage = layout.findViewById(R.id.textView_about);
        aboutMessage.setText(gameMessage);
        endAlert.setPositiveButton(getString(R.string.str_ok), (dialog, id) -> dismissEndDialog(dialog, id));
        AlertDialog endDialog = endAlert.create();

        // Show message
        endDialog.show();
    }

    /**
     * Finish the alert dialog notifying the end of the game
     */
    private void dismissEndDialog(DialogInterface dialog, int id) {

        // Closing the result dialog also ends this activity with RESULT_CANCELED.
        dialog.cancel();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Scale for different resolution devices an ImageView
     *
     * @param idControl Controller reference
     * @param width     width in pixel
     * @param height    height in pixel
     * @param visible   visibility status
     */
    private void scaleImageView(int idControl, float width, float height, boolean visible) {

        // Margins are multiplied in place, so each view may be scaled only once per inflation or
        // the scale compounds.
        ImageView view = findViewById(idControl);
        view.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
        RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) view.getLayoutParams();
        pars.width = Math.round(width * this.metrics.scale);
        pars.height = Math.round(height * this.metrics.scale);
        pars.topMargin = Math.round(pars.topMargin * this.metrics.scale);
        pars.bottomMargin = Math.round(pars.bottomMargin * this.metrics.scale);
        pars.leftMargin = Math.round(pars.leftMargin * this.metrics.scale);
        pars.rightMargin = Math.round(pars.rightMargin * this.metrics.scale);
    }

    /**
     * Scale for different resolution devices a TextView
     *
     * @param idControl Controller reference
     * @param textSize  text size in pixels
     * @param visible   visibility status
     */
    private void scaleTextView(int idControl, float textSize, boolean visible) {

        TextView view = findViewById(idControl);
        // The size is in pixels, rounded: 25 × 1.5 gives 38.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(textSize * this.metrics.scale));
        view.setVisibility((!visible) ? View.INVISIBLE : View.VISIBLE);
        RelativeLayout.LayoutParams pars = (RelativeLayout.LayoutParams) view.getLayoutParams();
        pars.topMargin = Math.round(pars.topMargin * this.metrics.scale);
        pars.bottomMargin = Math.round(pars.bottomMargin * this.metrics.scale);
        pars.leftMargin = Math.round(pars.leftMargin * this.metrics.scale);
        pars.rightMargin = Math.round(pars.rightMargin * this.metrics.scale);
    }

    /************************************************************************************************************/

    /**
     * The listener called when the game is over
     */
    private final MemoryGameEngine.GameOverListener endListener = new MemoryGameEngine.GameOverListener() {
        @Override
        public void onGameOver() {

            // Get player and game info
            int player = game.getPlayerMode();
            // found is indexed at 1 even with one player, so the engine must always return two
            // entries.
            int[] moves = game.getMoveCounts();
            int[] found = game.getFoundCounts();
            int[] times = game.getElapsedTimes();

            // Initialize score table object
            ScoreTable scoreTable = new ScoreTable(GameActivity.this);
            scoreTable.configure(player, game.getGameMode(),
                    game.getPairSize(), game.getSizeIndex(), game.getLevel());

            // Check and continue adding score
            int rank1 = scoreTable.insertScore(game.getPlayer1Name(), found[0], moves[0], times[0]);
            // -1 means no second score. Only ranks above 0 produce a message.
            int rank2 = -1;
            if (player == 2) {
                rank2 = scoreTable.insertScore(game.getPlayer2Name(), found[1], moves[1], times[1]);
                // Rank is -1 if the score is not inserted (no available place); then player 1
                // keeps its place.
                if (rank2 > 0 && rank1 >= rank2) {
                    // Whenever rank1 >= rank2, player 1 moves down one place. A rank pushed past
                    // 10 becomes 0 and gets no message.
                    if (rank1 < 10) {
                        rank1++;
                    } else {
                        rank1 = 0;
                    }
                }
            }

            // Store the score
            scoreTable.saveScores();

            // Show game and rank info
            String gameWinConditionMessage;
            if (found[0] > found[1]) {
                // Player mode 0 in game mode 3 gets the plain end text instead of a winner's name.
                if (player == 0 && game.getGameMode() == 3) {

                    gameWinConditionMessage = getString(R.string.str_end_game);

                } else {

                    gameWinConditionMessage = String.format(getString(R.string.str_win_player), game.getPlayer1Name());
                }
            } else {
                if (found[0] < found[1]) {

                    gameWinConditionMessage = String.format(getString(R.string.str_win_player), game.getPlayer2Name());

                } else {

                    gameWinConditionMessage = getString(R.string.str_win_equality);
                }
            }
            if (rank1 > 0) {
                // Ranks are zero-padded to two digits, so 3 becomes 03.
                gameWinConditionMessage += "\n" + String.format(Locale.getDefault(), getString(R.string.str_hiscore_player), game.getPlayer1Name())
                        + String.format(Locale.getDefault(), "%02d", rank1);
            }
            if (rank2 > 0) {
                gameWinConditionMessage += "\n" + String.format(Locale.getDefault(), getString(R.string.str_hiscore_player), game.getPlayer2Name())
                        + String.format(Locale.getDefault(), "%02d", rank2);
            }

            // Show the final result
            showEndDialog(gameWinConditionMessage);
        }
    };

    /************************************************************************************************************/

    @Override
    public void onBackPressed() {

        // Stop the game engine schedulers
        this.game.cancelScheduled();

        super.onBackPressed();
    }

    /**
     * Initiate the scaling of layout on creation of the Activity
     *
     * @param savedInstanceState Instance state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initGame(savedInstanceState);
    }

    /**
     * Deallocate late the objects of the Activity
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unbind graphical settings
        ViewScaler.releaseView(findViewById(R.id.gameLayout));
        this.game.releaseSounds();
        // This is only a request to the VM; collection is not guaranteed.
        System.gc();
    }

    /**
     * Save the game state
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // The saved bundle reaches initialize through onCreate when the activity is recreated.
        super.onSaveInstanceState(savedInstanceState);

        // Save the game info before stopping the schedulers, which put the phoenix to sleep
        this.game.saveState(savedInstanceState);

        // Stop the game engine schedulers
        this.game.cancelScheduled();
    }
}
