package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Random;

/**
 * Memory-game engine that owns the game state and the game logic (board
 * construction, tile picking, AI, scoring, timers) and drives the UI of the
 * given Activity by building the tile grid in code.
 *
 * The selected options and the tile layout are pushed in through setters.
 */
public class MemoryGameEngine {

    // Told when the game ends.
    public interface GameOverListener {
        void onGameOver();
    }

    private final Activity activity;
    private final Context context;
    private GameOverListener gameListener;

    // Options (set before initialize()).
    private int playerMode;     // 0=one player, 1=vs phone, 2=two players
    private int pairSize;       // a set is pairSize + 2 identical tiles
    private int theme;          // 0..2: one group of 24 tiles, 3..4: two groups of 24
    private int sizeIndex;      // 0=small(3x4), 1=medium(4x6), 2=large(6x8)
    private int tileCount;      // multiplier of the number of distinct tiles
    private int level;
    private int soundSetting;   // 0=sound on
    private int gameMode;       // game variant; its meaning depends on playerMode
    private int aiLevel;

    private String player1Name;
    private String player2Name;

    // Grid size and layout.
    private int columnCount;     // tiles per row of the built grid
    private int rowCount;        // rows of the built grid
    private int tilesInWidth;    // tiles in width for the chosen size
    private int tilesInHeight;   // tiles in height for the chosen size
    private int tileWidth;
    private int tileHeight;
    // Margins applied to each tile.
    private int marginLeft;
    private int marginTop;

    // Game state.
    private int distinctTileCount;                       // # of distinct numbers
    private int tileTotal = 12;                          // total tiles
    private int showTilesDelay;                          // gap between turns (ms)
    private int phoenixDelay;                            // phoenix revive delay (ms)
    private ShuffledIntList board = new ShuffledIntList(48);        // tag (number) of each cell
    private ShuffledIntList notFreeCells = new ShuffledIntList(48); // cells that still hold a tile
    private ShuffledIntList freeCells = new ShuffledIntList(48);    // cells already removed
    private ShuffledIntList unfoundTiles = new ShuffledIntList(24); // numbers not found yet
    private ShuffledIntList foundTiles = new ShuffledIntList(24);   // numbers already found
    private ShuffledIntList aiMemory;                    // tile ids the phone "remembers"
    private final ImageSlot[] pickedTiles = new ImageSlot[3]; // currently flipped tiles
    private int targetTile;                              // number to search (image mode)
    private int pendingPicks;                            // tiles still to flip this turn
    private int currentPlayer = 0;                       // 0=player 1, 1=player 2
    private int[] moveCounts = new int[2];               // moves per player [p1, p2]
    private int[] foundCounts = new int[2];              // found pairs per player [p1, p2]
    private int[] elapsedTimes = new int[2];             // time per player [p1, p2]
    private int arcadeLevel = 1;                         // level reached (arcade)
    private int successivePairs;                         // successive pairs found (arcade)
    private boolean lastPairFound = false;               // was the last turn a match?
    private boolean gameEnded;                           // game finished
    // Locks tile clicks while a turn is being played out.
    private boolean inputLocked;
    private boolean flipLocked;                          // locks input while the AI plays
    private boolean resolvePending;                      // a resolveTurn() is waiting to run
    private boolean resolving;                           // resolveTurn() is running (flag)
    private boolean phoenixSleeping;                     // phoenix effect not running

    // Deferred-work handlers.
    private final Handler resolveHandler = new Handler();
    private final Runnable resolveTask = this::resolveTurn;
    private final Handler aiHandler = new Handler();
    private final Runnable aiTask = this::performAiMove;
    private final Handler revealHandler = new Handler();
    private final Runnable revealTask = this::revealAllTiles;
    private final Handler phoenixHandler = new Handler();
    /**
     * The task reposts itself only while phoenixSleeping is false. revivePhoenixTiles() sets it to
     * true when nothing has been found yet, which ends the loop.
     */
    private final Runnable phoenixTask = new Runnable() {
        @Override
        public void run() {
            revivePhoenixTiles();
            if (!phoenixSleeping) {
                phoenixHandler.postDelayed(this, phoenixDelay);
            }
        }
    };
    // One repeating 1-second tick updates the running player's clock.
    private final Handler timerHandler = new Handler();
    /**
     * The tick is stopped in updateScore() and cancelScheduled() and restarted in resolveTurn(),
     * scheduleRevealAll() and refreshViews().
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            tickTimer();
            timerHandler.postDelayed(this, 1000);
        }
    };

    // Sound effects: click, found, phoenix.
    private final SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    private final int[] soundIds = new int[3];

    // Tile drawables; index 0 is the back of a tile.
    private final int[] tileDrawables = {
            R.drawable.tile_00, R.drawable.tile_01, R.drawable.tile_02, R.drawable.tile_03,
            R.drawable.tile_04, R.drawable.tile_05, R.drawable.tile_06, R.drawable.tile_07,
            R.drawable.tile_08, R.drawable.tile_09, R.drawable.tile_10, R.drawable.tile_11,
            R.drawable.tile_12, R.drawable.tile_13, R.drawable.tile_14, R.drawable.tile_15,
            R.drawable.tile_16, R.drawable.tile_17, R.drawable.tile_18, R.drawable.tile_19,
            R.drawable.tile_20, R.drawable.tile_21, R.drawable.tile_22, R.drawable.tile_23,
            R.drawable.tile_24, R.drawable.tile_25, R.drawable.tile_26, R.drawable.tile_27,
            R.drawable.tile_28, R.drawable.tile_29, R.drawable.tile_30, R.drawable.tile_31,
            R.drawable.tile_32, R.drawable.tile_33, R.drawable.tile_34, R.drawable.tile_35,
            R.drawable.tile_36, R.drawable.tile_37, R.drawable.tile_38, R.drawable.tile_39,
            R.drawable.tile_40, R.drawable.tile_41, R.drawable.tile_42, R.drawable.tile_43,
            R.drawable.tile_44, R.drawable.tile_45, R.drawable.tile_46, R.drawable.tile_47,
            R.drawable.tile_48, R.drawable.tile_49, R.drawable.tile_50, R.drawable.tile_51,
            R.drawable.tile_52, R.drawable.tile_53, R.drawable.tile_54, R.drawable.tile_55,
            R.drawable.tile_56, R.drawable.tile_57, R.drawable.tile_58, R.drawable.tile_59,
            R.drawable.tile_60, R.drawable.tile_61, R.drawable.tile_62, R.drawable.tile_63,
            R.drawable.tile_64, R.drawable.tile_65, R.drawable.tile_66, R.drawable.tile_67,
            R.drawable.tile_68, R.drawable.tile_69, R.drawable.tile_70, R.drawable.tile_71,
            R.drawable.tile_72
    };

    public MemoryGameEngine(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Defaults.
        playerMode = 0;
        pairSize = 0;
        theme = 0;
        sizeIndex = 0;
        tileCount = 1;
        level = 0;
        gameMode = 0;
        soundSetting = 0;

        tilesInWidth = 3;
        tilesInHeight = 4;

        tileTotal = 12;
        player1Name = activity.getString(R.string.str_player1);
        player2Name = activity.getString(R.string.str_player2);

        gameEnded = false;
        inputLocked = false;
        resolvePending = false;
        resolving = false;
        flipLocked = false;
        phoenixSleeping = true;
    }

    /**
     * Try to pick a full set (pairSize+2 tiles) for the AI from its memory.
     *
     * gameMode 1: take the remembered tiles showing targetTile.
     * Other modes: take the first remembered tile that has enough remembered
     * copies to complete the set.
     * Returns true if a full set was collected.
     */
    private boolean pickMatchingTiles() {
        int pickCount;
        boolean collectedAll = false;
        ImageView iv1;
        if (gameMode == 1) {
            pickCount = 0;
            for (int i = 0; i < aiMemory.getSize() && !collectedAll; i++) {
                if (board.get(aiMemory.get(i) - 1) == targetTile) {
                    iv1 = activity.findViewById(aiMemory.get(i));
                    pickedTiles[pickCount].bind(iv1, board.get(iv1.getId() - 1));
                    pickCount++;
                    // Slots are filled from index 0 upward. When false is returned, the slots may
                    // hold partial bindings that the caller overwrites.
                    if (pickCount == pairSize + 2) {
                        collectedAll = true;
                    }
                }
            }
        } else {
            pickCount = 0;
            int firstPosition = 0;
            // A first tile needs at least one later entry to pair with, so the last entry is never
            // a starting point. Copies are searched only after the first tile, so each set is
            // found from its first remembered tile.
            while (firstPosition < (aiMemory.getSize() - 1) && !collectedAll) {
                iv1 = activity.findViewById(aiMemory.get(firstPosition));
                pickedTiles[0].bind(iv1, board.get(iv1.getId() - 1));
                firstPosition++;
                pickCount = 1;
                for (int secondPosition = firstPosition; secondPosition < aiMemory.getSize() && !collectedAll; secondPosition++) {
                    if (pickedTiles[0].getTag() == board.get(aiMemory.get(secondPosition) - 1)) {
                        iv1 = activity.findViewById(aiMemory.get(secondPosition));
                        pickedTiles[pickCount].bind(iv1, board.get(iv1.getId() - 1));
                        pickCount++;
                        if (pickCount == pairSize + 2) collectedAll = true;
                    }
                }
            }
        }
        return collectedAll;
    }

    /**
     * Control for picked tiles if they are equal.
     * A pair is found when:
     * - all tiles have the same number (tag)
     * - and, in search-image mode, the number is the target
     */
    private boolean checkPairFound() {
        boolean pairFound = true;
        for (int tileIndex = 1; tileIndex < pairSize + 2 && pairFound; tileIndex++) {
            if (pickedTiles[0].getTag() != pickedTiles[tileIndex].getTag()) {
                pairFound = false;
            }
        }
        // Search-image mode is gameMode 2 alone and gameMode 1 with two sides; a matching set of
        // any other number does not count.
        if (pairFound && ((playerMode == 0 && gameMode == 2) || (playerMode != 0 && gameMode == 1)) && pickedTiles[0].getTag() != targetTile) {
            pairFound = false;
        }
        if (pairFound) {
            successivePairs++;
        } else {
            successivePairs = 0;
        }
        lastPairFound = pairFound;
        return pairFound;
    }

    /**
     * Tell whether the AI memory holds more than pairSize tiles of the given number
     * (in gameMode 1 only the target number counts).
     */
    private boolean hasSurplusTiles(int tileTag) {
        if (gameMode == 1 && targetTile != tileTag) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < aiMemory.getSize(); i++) {
            if (tileTag == board.get(aiMemory.get(i) - 1)) count++;
        }
        // The tile being matched is not in memory (pickAiMemoryCell skips remembered cells,
        // revealTile removes the player's first tile), so pairSize + 1 remembered copies are
        // exactly enough. With pairSize 0 one copy completes the pair.
        return count > pairSize;
    }

    /**
     * Check if a tile can be flipped: its cell is not empty and it is not one
     * of the tiles already flipped this turn (slots pendingClicks..pairSize+1).
     */
    private boolean isSelectable(int viewId, int pendingClicks) {
        if (board.get(viewId - 1) == -2) return false;
        boolean alreadyPicked = false;
        // Slots pendingClicks..pairSize+1 are the ones already filled this turn. With pairSize 0,
        // after one click pendingPicks is 1 and only slot 1 is checked.
        for (int i = pairSize + 1; i >= pendingClicks && !alreadyPicked; i--) {
            if (viewId == pickedTiles[i].getViewId()) {
                alreadyPicked = true;
            }
        }
        return !alreadyPicked;
    }

    /**
     * Handle a tile click.
     * A click while a turn resolution is still scheduled runs that
     * resolution first. Against the phone, the AI plays after the player
     * if it is its turn.
     */
    private void onTileClicked(View viewClicked) {
        if (inputLocked || flipLocked) return;
        inputLocked = true;
        // Running the pending resolution first resets the picked slots and pendingPicks, so the
        // clicked tile starts a new turn instead of joining the finished one.
        if (resolvePending) {
            // The user clicked before the scheduled resolveTurn() was run:
            // move the turn forward immediately and clear the handler.
            resolveHandler.removeCallbacks(resolveTask);
            resolveTurn();
        }
        if (playerMode == 0) {
            revealTile((ImageView) viewClicked);
        } else if (playerMode == 1) {
            revealTile((ImageView) viewClicked);
            if (currentPlayer == 1 && playerMode == 1 && !gameEnded) {
                scheduleAiMove(showTilesDelay + 100);
            }
        } else if (playerMode == 2) {
            revealTile((ImageView) viewClicked);
        }
        // Input stays locked once the last tile of the turn is flipped.
        inputLocked = (pendingPicks == 0);
    }

    /**
     * Build the shuffled tile board for a new round.
     * We pick the numbers of the tiles of the theme, put the needed copies of
     * each on the board and shuffle it.
     */
    private void buildBoard() {
        ShuffledIntList tiles = new ShuffledIntList(48);
        int index;
        // stop all the scheduled work
        cancelScheduled();
        // and reset all turn state so that it does not carry over to the new round
        successivePairs = 0;
        lastPairFound = false;
        pendingPicks = pairSize + 2;
        for (int i = 0; i < pendingPicks; i++) {
            pickedTiles[i].reset();
        }
        if (theme == 0 || theme == 1 || theme == 2) {
            // the 24 tiles of the chosen theme group
            for (index = 0; index < 24; index++) {
                // Theme t uses numbers t * 24 + 1 to t * 24 + 24, e.g. theme 1 gives 25..48. Index
                // 0 of tileDrawables is the back of a tile and is never used as a number.
                tiles.add(theme * 24 + (index + 1));
            }
        } else if (theme == 3 || theme == 4) {
            // 48 tiles (2 groups of 24)
            for (index = 0; index < 48; index++) {
                // Theme 3 uses numbers 1..48 and theme 4 uses 25..72, the last drawable.
                tiles.add((theme - 3) * 24 + (index + 1));
            }
            // Without this shuffle the board would only take numbers from the first group.
            tiles.shuffle();  // mix group A with group B
        }
        // levels above 0 mix the first level * 12 tiles of the deck
        if (level > 0) {
            // At level 0 with themes 0..2 the deck keeps its order, so the board always uses the
            // first distinctTileCount numbers of the theme.
            tiles.shufflePrefix((level) * 6 * 2);
        }
        // With pairSize 0 and tileCount 1 there are 6 numbers; a 12-tile board then holds 2 copies
        // of each. With pairSize 1 there are 4 numbers with 3 copies each.
        distinctTileCount = (6 - pairSize * 2) * tileCount;   // # distinct tiles on the board
        // Integer division; the board gets copiesPerNumber * distinctTileCount tiles.
        int copiesPerNumber = tileTotal / distinctTileCount;  // copies of each number
        // arcade mode: extra moves for the new board, fewer when the level increases
        if (playerMode == 0 && gameMode == 3) {
            // Adds max(sets - arcadeLevel / 5 - level, sets / (level + 1)) moves. With 12 tiles in
            // pairs: level 0, arcadeLevel 1 gives max(6, 6) = 6; level 1, arcadeLevel 10 gives
            // max(3, 3) = 3.
            moveCounts[0] += Math.max(tileTotal / (pairSize + 2) - (arcadeLevel / 5) - level, tileTotal / (pairSize + 2) / (level + 1));
        }
        // fill the boards (which tiles belong to the grid and which are still to be found)
        board.clear();
        foundTiles.clear();
        unfoundTiles.clear();
        // Each number appears in unfoundTiles once per set it forms on the board. A 24-tile board
        // in pairs with 6 numbers gives 24 / (2 * 6) = 2 entries per number.
        int setsPerNumber = tileTotal / ((pairSize + 2) * distinctTileCount);
        for (int numberIndex = 0; numberIndex < distinctTileCount; numberIndex++) {
            // add all the sets of a distinct tile
            for (int repeatIndex = 0; repeatIndex < setsPerNumber; repeatIndex++) {
                unfoundTiles.add(tiles.get(numberIndex));
            }
            // add all the copies of the tile to the board
            for (int repeatIndex = 0; repeatIndex < copiesPerNumber; repeatIndex++) {
                board.add(tiles.get(numberIndex));
            }
        }
        // target tile for search-image mode
        targetTile = unfoundTiles.getRandomUpTo(distinctTileCount);
        // shuffle the tiles on the board
        board.shuffle();
        // no free cells yet
        freeCells.clear();
        notFreeCells.clear();
        // all cells hold a tile yet
        for (int i = 0; i < tileTotal; i++) {
            notFreeCells.add(i);
        }
    }

    /**
     * Reset match variables and data.
     * - moves/found/time reset so each start is a fresh game
     * - in two-player mode the starting player is random
     * - reset images seen by the phone
     * - build new tiles board
     */
    private void resetGame() {
        gameEnded = false;
        // The arcade moves below and buildBoard() need tileTotal for the current size.
        tileTotal = tilesInWidth * tilesInHeight;
        if (playerMode == 0 && gameMode == 3) {
            // buildBoard() below adds its arcade moves to this value: 12 tiles in pairs at level 0
            // start with 4 + 6 = 10, then 16.
            moveCounts[0] = 4 - level + tileTotal / (pairSize + 2);
        } else {
            moveCounts[0] = 0;
        }
        foundCounts[0] = 0;
        elapsedTimes[0] = 0;
        moveCounts[1] = 0;
        foundCounts[1] = 0;
        elapsedTimes[1] = 0;
        if (playerMode == 2) {
            currentPlayer = new Random().nextInt(2);
        } else {
            currentPlayer = 0;
        }
        arcadeLevel = 1;
        if (playerMode == 1) {
            // aiMemory is created in initialize() before resetGame() runs.
            aiMemory.clear();
        }
        // Only pairSize + 2 slots get an ImageSlot; buildBoard() below resets them.
        for (int i = 0; i < (pairSize + 2); i++) {
            pickedTiles[i] = new ImageSlot();
        }
        buildBoard();
    }

    /**
     * Flip a tile clicked by a player, if it is selectable.
     * When the last tile of the turn is flipped, the score is updated and the
     * turn goes on; in alternate-turn mode the other player flips the next tile.
     */
    private void revealTile(ImageView imageView) {
        if (isSelectable(imageView.getId(), pendingPicks)) {
            // Slots fill from index pairSize + 1 down to 0, so slot 0 always holds the last tile
            // of the set and i == 0 ends the turn.
            int i = --pendingPicks;
            pickedTiles[i].bind(imageView, board.get(imageView.getId() - 1));
            // The lastPick flag is true only for slot 0, the last tile of the turn; its animation
            // end releases the input lock.
            animateFlip(imageView, ContextCompat.getDrawable(context, tileDrawables[pickedTiles[i].getTag()]), i == 0);
            playSound(0);
            if (i == 0) {
                updateScore(currentPlayer);
                advanceTurn();
            } else if (i == pairSize + 1 && playerMode != 0 && gameMode == 2) {
                // alternate-turn mode: the other player flips the next tile
                toggleCurrentPlayer();
                // The first tile of an alternate turn leaves the AI memory so that
                // hasSurplusTiles() and indexOfTileInMemory() count only the other copies when the
                // phone completes the set.
                if (playerMode == 1) aiMemory.remove(pickedTiles[i].getViewId());
            }
        }
    }

    /**
     * Play a sound effect unless sounds are off (soundSetting != 0).
     */
    private void playSound(int id) {
        if (soundSetting == 0) {
            AudioManager soundManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = soundManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = soundManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Plays at the music stream's share of its maximum, e.g. 5 of 15 gives 0.33.
            float volume = actualVolume / maxVolume;
            soundPool.play(soundIds[id], volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Pick a random free cell index and remove it from freeCells.
     */
    private int pollFreeCell() {
        // freeCells must not be empty.
        int cellIndex = freeCells.getRandom();
        freeCells.remove(cellIndex);
        return cellIndex;
    }

    /**
     * Pick a random already-found tile number, move it back into unfoundTiles so it
     * can be matched again, and return it (used by the phoenix effect).
     */
    private int recycleFoundTile() {
        // Moving the number back into unfoundTiles lets the revived set be matched and counted
        // again.
        int tag = foundTiles.getRandom();
        foundTiles.remove(tag);
        unfoundTiles.add(tag);
        return tag;
    }

    /**
     * Restore a game in progress from the saved {@link Bundle}.
     * Rebuilds tiles, picked cells, phoenix pool and AI memory
     * from the ShuffledIntList items.
     */
    private void restoreState(Bundle savedInstanceState) {
        playerMode = savedInstanceState.getInt("gameGamePlayer");
        pairSize = savedInstanceState.getInt("gameGamePair");
        theme = savedInstanceState.getInt("gameGameTheme");
        sizeIndex = savedInstanceState.getInt("gameGameSize");
        level = savedInstanceState.getInt("gameGameLevel");
        tileCount = savedInstanceState.getInt("gameGameTiles");
        soundSetting = savedInstanceState.getInt("gameGameSound");
        gameMode = savedInstanceState.getInt("gameGameMode");
        player1Name = savedInstanceState.getString("gamePlayer1Name");
        player2Name = savedInstanceState.getString("gamePlayer2Name");
        moveCounts = savedInstanceState.getIntArray("gameScoreMove");
        foundCounts = savedInstanceState.getIntArray("gameScoreFound");
        elapsedTimes = savedInstanceState.getIntArray("gameScoreTime");
        currentPlayer = savedInstanceState.getInt("gameCurrentPlayer");
        aiLevel = savedInstanceState.getInt("gamePlayerAILevel");
        arcadeLevel = savedInstanceState.getInt("gameArcadeLevel");
        targetTile = savedInstanceState.getInt("gameTileToSearch");
        tileTotal = savedInstanceState.getInt("gameNbTiles");
        distinctTileCount = savedInstanceState.getInt("gameNbDiffTiles");
        successivePairs = savedInstanceState.getInt("gameNbSuccessivePair");
        lastPairFound = savedInstanceState.getBoolean("gamePairFound");
        showTilesDelay = savedInstanceState.getInt("gameShowTilesTime");
        phoenixDelay = savedInstanceState.getInt("gamePhoenixTime");
        gameEnded = savedInstanceState.getBoolean("gameEnd");
        phoenixSleeping = savedInstanceState.getBoolean("gamePhoenixSleeping");
        tilesInWidth = savedInstanceState.getInt("gameNbTilesInWidth");
        tilesInHeight = savedInstanceState.getInt("gameNbTilesInHeight");
        // Keys mirror saveState(); a key renamed in one method must be renamed in the other.
        board = new ShuffledIntList(savedInstanceState.getIntArray("gameTabGameTiles"), false);
        notFreeCells = new ShuffledIntList(savedInstanceState.getIntArray("gameTabIndiceNotFreeCells"), false);
        freeCells = new ShuffledIntList(savedInstanceState.getIntArray("gameTabIndiceFreeCells"), false);
        unfoundTiles = new ShuffledIntList(savedInstanceState.getIntArray("gameTabTilesNotFound"), false);
        foundTiles = new ShuffledIntList(savedInstanceState.getIntArray("gameTabTilesFound"), false);
        if (playerMode == 1) {
            aiMemory = new ShuffledIntList(savedInstanceState.getIntArray("gameTabAIMemoryImageViewId"), true);
        }
        // A half-played turn is not saved, so it restarts with fresh slots and all tiles face
        // down.
        pendingPicks = pairSize + 2;
        for (int i = 0; i < pairSize + 2; i++) {
            pickedTiles[i] = new ImageSlot();
        }
        // No scheduled work survives a restore, so every lock starts open.
        inputLocked = false;
        resolvePending = false;
        resolving = false;
        flipLocked = false;
    }

    /**
     * Schedule the AI (phone) move: set flipLocked to block other
     * inputs while the AI plays.
     */
    private void scheduleAiMove(long delayMillis) {
        flipLocked = true;
        aiHandler.removeCallbacks(aiTask);
        aiHandler.postDelayed(aiTask, delayMillis);
    }

    /**
     * Schedule turning all tiles face down and restart the game timer.
     */
    private void scheduleRevealAll(long delayMilliseconds) {
        revealHandler.removeCallbacks(revealTask);
        revealHandler.postDelayed(revealTask, delayMilliseconds);
        timerHandler.postDelayed(timerTask, 1000);
        inputLocked = false;
    }

    private void scheduleResolve(long resolveDelay) {
        resolvePending = true;
        resolveHandler.removeCallbacks(resolveTask);
        resolveHandler.postDelayed(resolveTask, resolveDelay);
    }

    // Random occupied cell (view id) that the AI does not remember yet.
    private int pickAiMemoryCell() {
        int cellIndex;
        // At least one occupied cell the phone does not remember must exist, or this loop does not
        // end.
        do {
            cellIndex = notFreeCells.getRandom();
        } while (aiMemory.contains(cellIndex + 1) || board.get(cellIndex) == -2);
        return cellIndex + 1;
    }

    // Random occupied cell (view id) not yet flipped this turn.
    private int pickSearchCell(int pendingClicks) {
        int selectedView;
        do {
            selectedView = notFreeCells.getRandom() + 1;
        } while (!isSelectable(selectedView, pendingClicks) || (board.get(selectedView - 1) == -2));
        return selectedView;
    }

    // Random occupied cell (view id).
    private int pickOccupiedCell() {
        int cellIndex;
        do {
            cellIndex = notFreeCells.getRandom();
        } while (board.get(cellIndex) == -2);
        return cellIndex + 1;
    }

    /**
     * Show flip effect when we choose a card: two 0.5 turns with different speeds
     */
    private void animateFlip(final ImageView imageView, Drawable tileImage, boolean lastPick) {
        final float centerX = imageView.getWidth() / 2.0f;
        final float centerY = imageView.getHeight() / 2.0f;
        final FlipAnimation flipAnimation = new FlipAnimation(0, 180, centerX, centerY, 310.0f, true);
        flipAnimation.setDuration(400);
        // Fill-after keeps the tile rotated until FlipMidListener starts the second half.
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        flipAnimation.setAnimationListener(new FlipMidListener(imageView, tileImage, lastPick));
        imageView.startAnimation(flipAnimation);
    }

    /**
     * Switch the current player and highlight its name.
     */
    private void toggleCurrentPlayer() {
        TextView player1, player2;
        // Alternates 0 and 1.
        currentPlayer = ++currentPlayer % 2;
        if (currentPlayer == 0) { //player1
            player1 = activity.findViewById(R.id.player1Text);
            player2 = activity.findViewById(R.id.player2Text);
        } else { // player2 or android
            player1 = activity.findViewById(R.id.player2Text);
            player2 = activity.findViewById(R.id.player1Text);
        }
        player1.setTextColor(0xFFEE0000);
        player2.setTextColor(Color.WHITE);
    }

    /**
     * Build the tile grid inside tileLayout from columnCount/rowCount, the
     * current board contents and the shared tap listener. Tiles of emptied
     * cells are hidden.
     *
     * The view ids follow a 1-based index, so they match
     * board.get(viewId - 1).
     */
    private void buildTileGrid(View.OnClickListener onClick) {
        // columnCount, rowCount and the tile size must be set beforehand through setOrientation()
        // and setTileLayout().
        RelativeLayout tileLayout = activity.findViewById(R.id.tileLayout);
        ImageView tileImage;
        int column, row;
        RelativeLayout.LayoutParams imageViewLayoutParam;

        imageViewLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParam.setMargins(marginLeft, marginTop, 0, 0);
        imageViewLayoutParam.width = tileWidth;
        imageViewLayoutParam.height = tileHeight;
        imageViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        tileImage = new ImageView(context);
        tileImage.setId(1);
        tileImage.setOnClickListener(onClick);
        tileImage.setLayoutParams(imageViewLayoutParam);
        tileImage.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
        if (board.get(0) == -2) {
            tileImage.setVisibility(View.INVISIBLE);   // cell already emptied (e.g. on rebuild)
        }
        tileLayout.addView(tileImage);

        for (column = 2; column <= columnCount; column++) {
            imageViewLayoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageViewLayoutParam.setMargins(marginLeft, marginTop, 0, 0);
            imageViewLayoutParam.width = tileWidth;
            imageViewLayoutParam.height = tileHeight;
            imageViewLayoutParam.addRule(RelativeLayout.RIGHT_OF, column - 1);
            imageViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            tileImage = new ImageView(context);
            tileImage.setId(column);
            tileImage.setOnClickListener(onClick);
            tileImage.setLayoutParams(imageViewLayoutParam);
            tileImage.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
            if (board.get(column - 1) == -2) {
                tileImage.setVisibility(View.INVISIBLE);   // cell already emptied (e.g. on rebuild)
            }
            tileLayout.addView(tileImage);
        }

        for (row = 2; row <= rowCount; row++) {
            imageViewLayoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageViewLayoutParam.setMargins(marginLeft, marginTop, 0, 0);
            imageViewLayoutParam.width = tileWidth;
            imageViewLayoutParam.height = tileHeight;
            imageViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            imageViewLayoutParam.addRule(RelativeLayout.BELOW, columnCount * (row - 2) + 1);
            tileImage = new ImageView(context);
            // Ids are 1-based in row order: with 4 columns, row 2 column 3 gets id 7 and board
            // cell 6. Other methods find tiles by ids 1..tileTotal, so the ids must stay
            // contiguous.
            tileImage.setId(columnCount * (row - 1) + 1);
            tileImage.setOnClickListener(onClick);
            tileImage.setLayoutParams(imageViewLayoutParam);
            tileImage.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
            if (board.get(columnCount * (row - 1)) == -2) {
                tileImage.setVisibility(View.INVISIBLE);   // cell already emptied (e.g. on rebuild)
            }
            tileLayout.addView(tileImage);
            for (column = 2; column <= columnCount; column++) {
                imageViewLayoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParam.setMargins(marginLeft, marginTop, 0, 0);
                imageViewLayoutParam.width = tileWidth;
                imageViewLayoutParam.height = tileHeight;
                // Each tile sits right of id - 1 and below id - columnCount.
                imageViewLayoutParam.addRule(RelativeLayout.RIGHT_OF, (columnCount * (row - 1) + column) - 1);
                imageViewLayoutParam.addRule(RelativeLayout.BELOW, columnCount * (row - 2) + column);
                tileImage = new ImageView(context);
                tileImage.setId(columnCount * (row - 1) + column);
                tileImage.setOnClickListener(onClick);
                tileImage.setLayoutParams(imageViewLayoutParam);
                tileImage.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
                if (board.get((columnCount * (row - 1) + column) - 1) == -2) {
                    tileImage.setVisibility(View.INVISIBLE);   // cell already emptied (e.g. on rebuild)
                }
                tileLayout.addView(tileImage);
            }
        }
    }

    /** Mark a tile as found: move it out of unfoundTiles into foundTiles. */
    private void markTileFound(int tag) {
        unfoundTiles.remove(tag);
        foundTiles.add(tag);
    }

    /**
     * Show all tiles face down again with a fade-in.
     */
    private void revealAllTiles() {
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_anim);
        ImageView tileView;
        for (int i = 1; i <= tileTotal; i++) {
            tileView = activity.findViewById(i);
            tileView.clearAnimation();
            tileView.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
            tileView.setVisibility(View.VISIBLE);
            tileView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * End the game: stop the timers and tell the Activity (gameListener).
     */
    private void endGame() {
        gameEnded = true;
        cancelScheduled();
        if (gameListener != null) {
            gameListener.onGameOver();
        }
    }

    /**
     * Bring back a found tile set.
     * Picks a random already-found number, refills pairSize+2 free cells
     * with it, resets their ImageViews and removes them from the free list
     * so they are not reused elsewhere.
     * If no cards have been found yet, the phoenix goes back to sleep.
     */
    private void revivePhoenixTiles() {
        int phoenixTag;
        Animation fadeIn;
        int freeCell;
        ImageView tileView;
        // Each found set freed pairSize + 2 cells and each revival takes back pairSize + 2, so a
        // non-empty foundTiles leaves enough cells for pollFreeCell().
        if (foundTiles.getSize() > 0) {
            phoenixTag = recycleFoundTile();
            fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_anim);
            for (int i = 0; i < (pairSize + 2); i++) {
                freeCell = pollFreeCell();
                board.set(freeCell, phoenixTag);
                tileView = activity.findViewById(freeCell + 1);
                tileView.clearAnimation();
                tileView.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
                tileView.setVisibility(View.VISIBLE);
                tileView.startAnimation(fadeIn);
            }
            playSound(2);
        } else {
            phoenixSleeping = true;
        }
    }

    /**
     * Resolve the current turn after all pairSize+2 tiles are flipped.
     * If the tiles match, hide them and remove them from the board
     * (board, freeCells, foundTiles/unfoundTiles updated) and pick a new
     * target tile. Otherwise turn them face down again.
     *
     * Finally reset the picked tiles and restart the timer.
     */
    private void resolveTurn() {
        // Ignore re-entrant calls to avoid double resolve (safety)
        if (!resolvePending || resolving) return;
        resolving = true;
        ImageView iv1;
        if (lastPairFound) {
            // pairs match: hide the tiles
            playSound(1);
            for (int i = 0; i < (pairSize + 2); i++) {
                pickedTiles[i].getImageView().setVisibility(View.INVISIBLE);
            }
            // Only slot 0 is used; all tiles of a matched set share its number.
            markTileFound(pickedTiles[0].getTag());
            for (int j = 0; j < (pairSize + 2); j++) {
                freeCells.add(pickedTiles[j].getIndex());
                board.set(pickedTiles[j].getIndex(), -2);
            }
            // pick a new target tile (if the game is not ended)
            if (!gameEnded) {
                targetTile = unfoundTiles.getRandom();
                iv1 = activity.findViewById(R.id.imageView_find);
                iv1.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[targetTile]));
            }
            lastPairFound = false;
            // if playing against the AI and it matched, it plays again
            if (!gameEnded && playerMode == 1 && currentPlayer == 1) {
                // After a match the current player does not change, so the phone plays again.
                scheduleAiMove(500);
            }
        } else {
            // no match: turn the tiles face down
            for (int i = 0; i < (pairSize + 2); i++) {
                pickedTiles[i].getImageView().setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[0]));
            }
            // alternate-turn mode against the AI: the AI plays if it is its turn
            if (playerMode == 1 && gameMode == 2 && currentPlayer == 1) {
                scheduleAiMove(500);
            }
        }
        // reset the picked tiles for the next turn
        pendingPicks = pairSize + 2;
        for (int i = 0; i < pendingPicks; i++) {
            pickedTiles[i].reset();
        }
        // On the phone's turn flipLocked stays set until the phone's next move ends.
        if (currentPlayer == 0) {
            flipLocked = false;
        }
        // updateScore() stopped the clock while the tiles were shown.
        timerHandler.postDelayed(timerTask, 1000);
        resolvePending = false;
        resolving = false;
    }

    // Add one second to the current player's clock.
    private void tickTimer() {
        elapsedTimes[currentPlayer]++;
        TextView timeText;
        if (currentPlayer == 0) {
            timeText = activity.findViewById(R.id.time1Text);
        } else {
            timeText = activity.findViewById(R.id.time2Text);
        }
        timeText.setText(formatTime(elapsedTimes[currentPlayer]));
    }

    /**
     * AI (phone) move.
     * - gameMode 0/1: flip a full set, taken from the memory if possible;
     *   otherwise one unknown tile, completed from the memory if it holds
     *   enough copies of it, else with random tiles.
     * - gameMode 2: flip one tile and hand over to the player, or complete
     *   the set started by the player.
     * When the set is complete the score is updated.
     */
    private void performAiMove() {
        int pickSlot = pendingPicks;
        int memoryPosition = -1;
        int pickedCell;
        ImageView iv1;
        if (gameMode == 1 || gameMode == 0) {
            pickSlot--;
            if (!pickMatchingTiles()) {
                for (int i = 0; i < pickSlot; i++) {
                    pickedTiles[i].reset();
                }
                pickedCell = pickAiMemoryCell();
                iv1 = activity.findViewById(pickedCell);
                pickedTiles[pickSlot].bind(iv1, board.get(iv1.getId() - 1));
                if (hasSurplusTiles(pickedTiles[pickSlot].getTag())) {
                    for (int i = (pairSize); i >= 0; i--) {
                        // The search resumes after the previous hit so each remembered copy is
                        // used once; the start value -1 makes the first search begin at 0.
                        memoryPosition = indexOfTileInMemory(pickedTiles[pairSize + 1].getTag(), memoryPosition + 1);
                        iv1 = activity.findViewById(aiMemory.get(memoryPosition));
                        pickedTiles[i].bind(iv1, board.get(iv1.getId() - 1));
                    }
                } else {
                    for (int i = (pairSize); i >= 0; i--) {
                        // Passing i + 1 keeps out the cells already put in slots i+1..pairSize+1
                        // this turn.
                        pickedCell = pickSearchCell(i + 1);
                        iv1 = activity.findViewById(pickedCell);
                        pickedTiles[i].bind(iv1, board.get(iv1.getId() - 1));
                    }
                }
            }
            for (int i = 0; i < (pairSize + 2); i++) {
                animateFlip(pickedTiles[i].getImageView(), ContextCompat.getDrawable(context, tileDrawables[pickedTiles[i].getTag()]), i == 0);
            }
            // Zero means the phone flipped a whole set, so the turn is scored below.
            pickSlot = 0;
        } else if (gameMode == 2) {
            // If pendingPicks is not pairSize + 1, no tile of the set is up yet: the phone flips
            // one tile and hands the turn back. Otherwise the player flipped the first tile and
            // the phone completes the set.
            if (pickSlot != (pairSize + 1)) {
                // pendingPicks goes down with the phone's flip so the player's next click fills
                // the next slot down.
                pendingPicks = --pickSlot;
                pickedCell = pickOccupiedCell();
                iv1 = activity.findViewById(pickedCell);
                pickedTiles[pickSlot].bind(iv1, board.get(iv1.getId() - 1));
                animateFlip(pickedTiles[pickSlot].getImageView(), ContextCompat.getDrawable(context, tileDrawables[pickedTiles[pickSlot].getTag()]), pickSlot == 0);
                toggleCurrentPlayer();
                // The player must be able to click right after the phone's single flip.
                flipLocked = false;
            } else {
                if (hasSurplusTiles(pickedTiles[pickSlot].getTag())) {
                    for (int i = (pendingPicks - 1); i >= 0; i--) {
                        memoryPosition = indexOfTileInMemory(pickedTiles[pairSize + 1].getTag(), memoryPosition + 1);
                        iv1 = activity.findViewById(aiMemory.get(memoryPosition));
                        pickedTiles[i].bind(iv1, board.get(iv1.getId() - 1));
                        animateFlip(pickedTiles[i].getImageView(), ContextCompat.getDrawable(context, tileDrawables[pickedTiles[i].getTag()]), i == 0);
                    }
                } else {
                    for (int i = (pendingPicks - 1); i >= 0; i--) {
                        pickedCell = pickSearchCell(i + 1);
                        iv1 = activity.findViewById(pickedCell);
                        pickedTiles[i].bind(iv1, board.get(iv1.getId() - 1));
                        animateFlip(pickedTiles[i].getImageView(), ContextCompat.getDrawable(context, tileDrawables[pickedTiles[i].getTag()]), i == 0);
                    }
                }
                pendingPicks = 0;
                pickSlot = 0;
            }
        }
        if (pickSlot == 0) {
            // Index 1 is the phone's side of the score arrays.
            updateScore(1); // AI
            advanceTurn();
        }
    }

    // advance to the next turn (score counters and UI updates), start the next
    // arcade level when the board is cleared, or, if the game is over, stop the
    // timers and tell gameListener.
    private void advanceTurn() {
        // The matched set stays in unfoundTiles until resolveTurn() runs markTileFound(), so a
        // size of 1 here means the set just matched was the last one on the board.
        if (lastPairFound && unfoundTiles.getSize() <= 1) {
            if (playerMode == 0 && gameMode == 3) {
                // arcade: level up with a new board
                resolveHandler.removeCallbacks(resolveTask);
                arcadeLevel++;
                // arcadeLevel is raised first, so going from level 1 to 2 adds 4 points.
                foundCounts[0] = foundCounts[0] + 2 * arcadeLevel;
                buildBoard();
                scheduleRevealAll(1500);
                resolvePending = false;
            } else {
                endGame();
            }
        } else if (playerMode == 0 && gameMode == 3 && moveCounts[0] <= 0) {
            endGame();
        } else {
            // A matched set stays face up for 1500 ms and a miss for showTilesDelay, e.g. 3000 - 2
            // * 500 = 2000 ms at level 2.
            scheduleResolve(lastPairFound ? 1500 : showTilesDelay);
        }
        TextView scoreText;
        // The score of the player who just moved is shown before the turn can change below.
        if (currentPlayer == 0) {
            scoreText = activity.findViewById(R.id.score1Text);
        } else {
            scoreText = activity.findViewById(R.id.score2Text);
        }
        if (playerMode == 0 && gameMode == 3) {
            scoreText.setText(String.format(Locale.getDefault(), "%s %d %s %d %s %d",
                    activity.getString(R.string.str_level),
                    arcadeLevel,
                    activity.getString(R.string.str_move),
                    moveCounts[currentPlayer],
                    activity.getString(R.string.str_score),
                    foundCounts[currentPlayer]));
        } else {
            scoreText.setText(String.format(Locale.getDefault(), "%s %d %s %d/%d",
                    activity.getString(R.string.str_move),
                    moveCounts[currentPlayer],
                    activity.getString(R.string.str_found),
                    foundCounts[currentPlayer],
                    distinctTileCount));
        }
        // In alternate-turn mode a match passes the turn; in the other modes a miss passes it.
        if (!gameEnded) {
            if (lastPairFound) {
                // the tiles match: change player in alternate-turn mode
                if (playerMode != 0 && gameMode == 2) toggleCurrentPlayer();
            } else {
                // the tiles do not match: change player in the other modes
                if (playerMode != 0 && gameMode != 2) toggleCurrentPlayer();
            }
        }
    }

    /**
     * Format a count of seconds into mm:ss (minutes capped at 59).
     */
    private String formatTime(int seconds) {
        // 125 seconds gives "02:05"; 3725 seconds gives 62 minutes, shown as "59:05".
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        if (minutes > 59) {
            minutes = 59;
        }
        return String.format(Locale.getDefault(), "%02d", minutes) + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }

    /**
     * Update score and stats based on the player mode (1 player, player vs AI,
     * player vs player) and the game mode.
     */
    private void updateScore(int playerIndex) {
        int currentFoundCount = foundCounts[playerIndex];
        // update move counter
        if (!(playerMode == 0 && gameMode == 3)) {
            // Arcade mode counts moves down, not up.
            moveCounts[playerIndex]++;
        }
        // The clock stands still while the flipped tiles are shown.
        timerHandler.removeCallbacks(timerTask);
        // checkPairFound() updates successivePairs and lastPairFound, so it must run exactly once
        // per completed turn.
        if (checkPairFound()) {
            foundCounts[playerIndex]++;
            if (playerMode == 0) {
                if (gameMode == 1) {
                    // foundTiles does not yet hold the set just matched, hence the + 1. The
                    // phoenix wakes once half the sets are found: 24 tiles in pairs gives 24 / (2
                    // * 2) = 6.
                    if (phoenixSleeping && foundTiles.getSize() + 1 == tileTotal / ((pairSize + 2) * 2)) {
                        phoenixSleeping = false;
                        phoenixHandler.postDelayed(phoenixTask, 1000 + showTilesDelay);
                    }
                } else if (gameMode == 3) {
                    // successivePairs already counts this set, so the third set in a row scores 1
                    // + 2 = 3.
                    foundCounts[playerIndex] += successivePairs - 1;
                }
            } else if (playerMode == 1) {
                // Matched cells leave notFreeCells and the memory so the phone never picks them
                // again.
                for (int i = 0; i < pairSize + 2; i++) {
                    notFreeCells.remove(pickedTiles[i].getIndex());
                    aiMemory.remove(pickedTiles[i].getViewId());
                }
            }
        } else {
            if (playerMode == 0) {
                if (gameMode == 3) {
                    // In arcade mode only a miss costs a move.
                    moveCounts[playerIndex]--;
                }
            } else if (playerMode == 1) {
                for (int i = 0; i < pairSize + 2; i++) {
                    // On a miss the phone remembers every tile flipped this turn, by either side.
                    aiMemory.addIfAbsent(pickedTiles[i].getViewId());
                }
            }
        }
        // in arcade mode grant a free move every 10 points when the last pair
        // found causes foundCounts to cross a multiple of 10
        if (playerMode == 0 && gameMode == 3) {
            // foundCounts before and after are compared by tens: going from 8 to 13 gives 1 - 0 =
            // 1 free move.
            int delta = foundCounts[playerIndex] / 10 - currentFoundCount / 10;
            if (delta > 0) {
                moveCounts[playerIndex] += delta;
            }
        }
    }

    private int indexOfTileInMemory(int tileTag, int startIndex) {
        for (int memoryIndex = startIndex; memoryIndex < aiMemory.getSize(); memoryIndex++) {
            if (tileTag == board.get(aiMemory.get(memoryIndex) - 1)) {
                return memoryIndex;
            }
        }
        // Callers check hasSurplusTiles() first, so a copy is expected to exist.
        return -1;
    }

    public String getPlayer2Name() {
        return player2Name;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getFoundCounts() {
        return foundCounts;
    }

    public int[] getMoveCounts() {
        return moveCounts;
    }

    public int[] getElapsedTimes() {
        return elapsedTimes;
    }

    /**
     * Initialize the game from scratch (savedInstanceState == null) or restore
     * a game in progress from the saved {@link Bundle}, then load the sounds.
     */
    public void initialize(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The setters must run before initialize(null); only this branch reads them.
            tileCount = computeTileCount(sizeIndex, level);
            if (sizeIndex == 0) {
                tilesInWidth = 3;
                tilesInHeight = 4;
            } else if (sizeIndex == 1) {
                tilesInWidth = 4;
                tilesInHeight = 6;
            } else if (sizeIndex == 2) {
                tilesInWidth = 6;
                tilesInHeight = 8;
            }
            // Level 2 gives 2000 ms between turns and 6000 ms between phoenix revivals.
            showTilesDelay = 3000 - level * 500;
            phoenixDelay = 10000 - level * 2000;
            if (playerMode == 1) {
                // Against the phone at AI level 1 on the large grid, the memory holds (1 + 1) * (2
                // + 2) = 8 view ids.
                int aiMemoryCapacity = (aiLevel + 1) * (sizeIndex + 2);
                if (aiLevel == 0) {
                    aiMemoryCapacity += pairSize;
                }
                aiMemory = new ShuffledIntList(aiMemoryCapacity, true);
            }
            resetGame();
        } else {
            restoreState(savedInstanceState);
        }

        // Sounds are loaded only when sound is on; playSound() checks the same setting.
        if (soundSetting == 0) {
            soundIds[0] = soundPool.load(context, R.raw.sound_click, 1);
            soundIds[1] = soundPool.load(context, R.raw.sound_found, 1);
            soundIds[2] = soundPool.load(context, R.raw.sound_phoenix, 1);
        }
    }

    /**
     * Refresh all labels: rebinds the score/name texts, rebuilds the tiles,
     * then ends the game again or restarts the timer, the awake phoenix and the next AI turn.
     */
    public void refreshViews() {
        ImageView iv1;
        TextView tv = activity.findViewById(R.id.player1Text);
        tv.setText(player1Name);
        if (currentPlayer == 0) {
            tv.setTextColor(0xFFEE0000);
        } else {
            tv.setTextColor(Color.WHITE);
        }
        tv = activity.findViewById(R.id.time1Text);
        tv.setText(formatTime(elapsedTimes[0]));
        tv = activity.findViewById(R.id.score1Text);
        if (playerMode == 0 && gameMode == 3) {
            tv.setText(String.format(Locale.getDefault(), "%s %d %s %d %s %d",
                    activity.getString(R.string.str_level),
                    arcadeLevel,
                    activity.getString(R.string.str_move),
                    moveCounts[0],
                    activity.getString(R.string.str_score),
                    foundCounts[0]));
        } else {
            tv.setText(String.format(Locale.getDefault(), "%s %d %s %d/%d",
                    activity.getString(R.string.str_move),
                    moveCounts[0],
                    activity.getString(R.string.str_found),
                    foundCounts[0],
                    distinctTileCount));
        }
        tv = activity.findViewById(R.id.player2Text);
        tv.setText(player2Name);
        if (currentPlayer == 1) {
            tv.setTextColor(0xFFEE0000);
        } else {
            tv.setTextColor(Color.WHITE);
        }
        tv = activity.findViewById(R.id.time2Text);
        tv.setText(formatTime(elapsedTimes[1]));
        tv = activity.findViewById(R.id.score2Text);
        // Player 2 always uses the plain format; arcade mode has one player.
        tv.setText(String.format(Locale.getDefault(), "%s %d %s %d/%d",
                activity.getString(R.string.str_move),
                moveCounts[1],
                activity.getString(R.string.str_found),
                foundCounts[1],
                distinctTileCount));
        // The target image is shown only in the search-image modes, as in checkPairFound().
        if (((playerMode == 0 && gameMode == 2) || (playerMode != 0 && gameMode == 1))) {
            iv1 = activity.findViewById(R.id.imageView_find);
            iv1.setImageDrawable(ContextCompat.getDrawable(context, tileDrawables[targetTile]));
        }
        buildTileGrid(this::onTileClicked);
        if (gameEnded) {
            // Ends the restored finished game again so the listener is told once more.
            endGame();
        } else {
            timerHandler.postDelayed(timerTask, 1000);
            if (!phoenixSleeping) {
                // Resumes the revivals of a restored game whose phoenix is awake.
                phoenixHandler.postDelayed(phoenixTask, phoenixDelay);
            }
            if (currentPlayer == 1 && playerMode == 1) {
                // Resumes the phone's turn cut short by a restore.
                scheduleAiMove(showTilesDelay + 100);
            }
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setPairSize(int pairSize) {
        this.pairSize = pairSize;
    }

    public void setPlayerMode(int playerMode) {
        this.playerMode = playerMode;
    }

    public void setSizeIndex(int sizeIndex) {
        this.sizeIndex = sizeIndex;
    }

    public void setSoundSetting(int sound) {
        this.soundSetting = sound;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Set the final grid dimensions: when isLandscape is true the width and
     * height tile counts are swapped.
     */
    public void setOrientation(boolean isLandscape) {
        if (isLandscape) {
            // Landscape lays the long side across: the medium size gives 6 columns of 4 rows.
            // Call this after initialize(), which sets tilesInWidth and tilesInHeight.
            columnCount = tilesInHeight;
            rowCount = tilesInWidth;
        } else {
            columnCount = tilesInWidth;
            rowCount = tilesInHeight;
        }
    }

    public void setGameListener(GameOverListener listener) {
        this.gameListener = listener;
    }

    public void setPlayer1Name(String name) {
        this.player1Name = name;
    }

    public void setPlayer2Name(String name) {
        this.player2Name = name;
    }

    public void setAiLevel(int level) {
        this.aiLevel = level;
    }

    /**
     * Set the tile size and the margins used when building the grid.
     */
    public void setTileLayout(int tileWidth, int tileHeight, int marginLeft, int marginTop) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
    }

    /**
     * Stop all handlers and pending work.
     */
    public void cancelScheduled() {
        timerHandler.removeCallbacks(timerTask);
        // Marking the phoenix asleep lets updateScore() wake it again in a later round.
        phoenixSleeping = true;
        phoenixHandler.removeCallbacks(phoenixTask);
        resolveHandler.removeCallbacks(resolveTask);
        aiHandler.removeCallbacks(aiTask);
        revealHandler.removeCallbacks(revealTask);
    }

    /**
     * Frees the loaded sounds; call it once, when the game screen is destroyed.
     */
    public void releaseSounds() {
        soundPool.release();
    }

    /**
     * Writes the complete game state to the given {@link Bundle}
     * so it can be restored via {@link #initialize(Bundle)}.
     */
    public void saveState(Bundle outState) {
        outState.putInt("gameGamePlayer", playerMode);
        outState.putInt("gameGamePair", pairSize);
        outState.putInt("gameGameTheme", theme);
        outState.putInt("gameGameSize", sizeIndex);
        outState.putInt("gameGameLevel", level);
        outState.putInt("gameGameTiles", tileCount);
        outState.putInt("gameGameSound", soundSetting);
        outState.putInt("gameGameMode", gameMode);
        outState.putString("gamePlayer1Name", player1Name);
        outState.putString("gamePlayer2Name", player2Name);
        outState.putIntArray("gameScoreMove", moveCounts);
        outState.putIntArray("gameScoreFound", foundCounts);
        outState.putIntArray("gameScoreTime", elapsedTimes);
        outState.putInt("gameCurrentPlayer", currentPlayer);
        outState.putInt("gamePlayerAILevel", aiLevel);
        outState.putInt("gameArcadeLevel", arcadeLevel);
        outState.putInt("gameTileToSearch", targetTile);
        outState.putInt("gameNbTiles", tileTotal);
        outState.putInt("gameNbDiffTiles", distinctTileCount);
        outState.putInt("gameNbSuccessivePair", successivePairs);
        outState.putBoolean("gamePairFound", lastPairFound);
        outState.putInt("gameShowTilesTime", showTilesDelay);
        outState.putInt("gamePhoenixTime", phoenixDelay);
        outState.putBoolean("gameEnd", gameEnded);
        outState.putBoolean("gamePhoenixSleeping", phoenixSleeping);
        outState.putInt("gameNbTilesInWidth", tilesInWidth);
        outState.putInt("gameNbTilesInHeight", tilesInHeight);
        outState.putIntArray("gameTabGameTiles", board.getItems());
        outState.putIntArray("gameTabIndiceNotFreeCells", notFreeCells.getItems());
        outState.putIntArray("gameTabIndiceFreeCells", freeCells.getItems());
        outState.putIntArray("gameTabTilesNotFound", unfoundTiles.getItems());
        outState.putIntArray("gameTabTilesFound", foundTiles.getItems());
        // Only games against the phone have an AI memory to save.
        if (playerMode == 1) {
            outState.putIntArray("gameTabAIMemoryImageViewId", aiMemory.getItems());
        }
    }

    public int getLevel() {
        return level;
    }

    public int getGameMode() {
        return gameMode;
    }

    public int getPairSize() {
        return pairSize;
    }

    public int getPlayerMode() {
        return playerMode;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getPlayer1Name() {
        return player1Name;
    }

    /**
     * Multiplier of the number of distinct tiles for the given size and level.
     */
    private int computeTileCount(int sizeIndex, int levelIndex) {
        // Large size at level 2 gives 4; size 2 at level 0 gives 1; medium at level 1 gives 2.
        // Large at level 2 with pairs thus holds 24 numbers of 2 copies each.
        if (sizeIndex > levelIndex) {
            return levelIndex + 1;
        }
        if (sizeIndex == 2 && levelIndex == 2) {
            return 4;
        }
        return sizeIndex + 1;
    }

    private final class ClearAnimationListener implements Animation.AnimationListener {
        private final ImageView tileView;
        private final boolean lastPick;

        private ClearAnimationListener(ImageView tileView, boolean lastPick) {
            this.tileView = tileView;
            this.lastPick = lastPick;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Input stays locked after the last flip when no unfound number remains.
            if (lastPick && unfoundTiles.getSize() > 0) {
                inputLocked = false;
            }
            // Clearing the animation drops the rotation kept by setFillAfter.
            tileView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private final class FlipMidListener implements Animation.AnimationListener {
        private final ImageView tileView;
        private final Drawable newDrawable;
        private final boolean lastPick;

        public FlipMidListener(ImageView tileView, Drawable newDrawable, boolean lastPick) {
            this.tileView = tileView;
            this.newDrawable = newDrawable;
            this.lastPick = lastPick;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            float centerX = tileView.getWidth() / 2.0f;
            float centerY = tileView.getHeight() / 2.0f;
            // The face is swapped at the end of the first half turn, while the tile is edge-on.
            tileView.setImageDrawable(newDrawable);
            final FlipAnimation rotationAnimation = new FlipAnimation(0, 360, centerX, centerY, 150.0f, false);
            rotationAnimation.setDuration(400);
            rotationAnimation.setFillAfter(true);
            rotationAnimation.setInterpolator(new DecelerateInterpolator());
            rotationAnimation.setAnimationListener(new ClearAnimationListener(tileView, lastPick));
            tileView.startAnimation(rotationAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
