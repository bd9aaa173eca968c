/*
 * Shows score tables on two pages held in a ViewSwitcher, stepped forward or back by arrow buttons
 * or horizontal swipes. onCreate measures the screen, sets the layout, restores the game type and
 * options from the intent and preferences or from saved state, scales the views, and then sets up
 * a ScoreTable. Before each page switch, the board is given the index of the page on screen. The
 * option pictures show the stored pair, size and level choices.
 */
package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

public class ScoreActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {
  /**
   * Indexed by gamePair, so the stored value must be 0 or 1; the next two arrays take 0 to 2.
   */
  private final int[] pairOptions = new int[]{R.drawable.option_2_identical, R.drawable.option_3_identical};
  private final int[] sizeOptions = new int[]{R.drawable.option_3x4, R.drawable.option_4x6, R.drawable.option_6x8};
  private final int[] levelOptions = new int[]{R.drawable.option_level_1, R.drawable.option_level_2, R.drawable.option_level_3};
  /**
   * Paired entries of scoreView1 and scoreView2 are laid out together, so both arrays need the
   * same length.
   */
  private final int[] scoreView1 = new int[]{R.id.score01TextView1, R.id.score02TextView1, R.id.score03TextView1, R.id.score04TextView1, R.id.score05TextView1, R.id.score06TextView1, R.id.score07TextView1, R.id.score08TextView1, R.id.score09TextView1, R.id.score10TextView1};
  private final int[] scoreView2 = new int[]{R.id.score01TextView2, R.id.score02TextView2, R.id.score03TextView2, R.id.score04TextView2, R.id.score05TextView2, R.id.score06TextView2, R.id.score07TextView2, R.id.score08TextView2, R.id.score09TextView2, R.id.score10TextView2};
  private final ScreenMetrics screenHelper = new ScreenMetrics(this);
  private ScoreTable board;
  // Animation
  private ViewSwitcher viewSwitcher;
  // Variables
  private int gamePlayer;
  private int gamePair;
  private int gameSize;
  private int gameLevel;
  private int gameMode;
  // Dimensions
  private int titleWidth;
  private int titleHeight;
  private View secondPage;
  private GestureDetector gestureDetector = null;

  /**
   * Must run before buildScoreViews, which reads the scale and these title dimensions.
   */
  private void applyLayout() {
    screenHelper.measureDisplay();
    if (screenHelper.orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Portrait
      titleWidth = 668;
      titleHeight = 80;
    } else {
      // Landscape
      titleWidth = 80;
      titleHeight = 668;
    }
  }

  // Check the type of game option selected and load the options
  private void loadGameSettings() {
    // Without extras, gamePlayer and gameMode keep their default 0.
    if (getIntent().getExtras() != null) {
      gamePlayer = getIntent().getIntExtra("gamePlayer", 0);
      gameMode = getIntent().getIntExtra("gameMode", 0);
    }
    // Pair, size and level always come from the preferences MainActivity2 also uses, never from
    // the intent.
    SharedPreferences preferences = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
    gamePair = preferences.getInt("gamePair", 0);
    gameSize = preferences.getInt("gameSize", 0);
    gameLevel = preferences.getInt("gameLevel", 0);
  }

  private void showNextPage() {
    // The page index is 1 when the second page is showing and 0 otherwise, and is taken before the
    // switch.
    int page = (viewSwitcher.getCurrentView() == secondPage) ? 1 : 0;
    board.nextMode(page);
    viewSwitcher.setInAnimation(this, R.anim.next_in_animation);
    viewSwitcher.setOutAnimation(this, R.anim.next_out_animation);
    viewSwitcher.showNext();
  }

  private void showPreviousPage() {
    int page = (viewSwitcher.getCurrentView() == secondPage) ? 1 : 0;
    board.previousMode(page);
    viewSwitcher.setInAnimation(this, R.anim.previous_in_animation);
    viewSwitcher.setOutAnimation(this, R.anim.previous_out_animation);
    viewSwitcher.showPrevious();
  }

  private void setScoreView() {
    // Must come before any findViewById call, which would otherwise find nothing.
    setContentView(R.layout.score);
  }

  public void buildScoreViews() {
    final ViewScaler viewScaler = new ViewScaler(this, this, screenHelper.scale);
    viewScaler.placeImage(R.id.titleImageView, titleWidth, titleHeight, false);
    // The score text views are sized in pixels from these design sizes times the screen scale.
    viewScaler.layoutTextView(R.id.titleScoreText1, 40);
    // Layout the text view
    for (int i = 0; i < scoreView1.length; i++) {
      viewScaler.layoutTextView(scoreView1[i], 36);
      viewScaler.layoutTextView(scoreView2[i], 36);
    }
    viewScaler.placeImage(R.id.imageView_ScorePrev, 56, 56, true);
    viewScaler.placeImage(R.id.imageView_ScoreNext, 56, 56, true);
    // Layout the option image
    viewScaler.placeImageResource(R.id.imageView_OptionPair, 128, 75, pairOptions[gamePair], false);
    viewScaler.placeImageResource(R.id.imageView_OptionSize, 128, 75, sizeOptions[gameSize], false);
    viewScaler.placeImageResource(R.id.imageView_OptionLevel, 128, 75, levelOptions[gameLevel], false);
  }

  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.imageView_ScorePrev:
        showPreviousPage();
        break;
      case R.id.imageView_ScoreNext:
        showNextPage();
        break;
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyLayout();
    setScoreView();
    // Viewer switcher
    viewSwitcher = findViewById(R.id.scoreViewSwitcher);
    secondPage = findViewById(R.id.view2);
    // Gesture detection
    gestureDetector = new GestureDetector(this, this);
    // Load or reload preferences
    if (savedInstanceState == null) {
      loadGameSettings();
    } else {
      gamePlayer = savedInstanceState.getInt("gamePlayer");
      gamePair = savedInstanceState.getInt("gamePair");
      gameSize = savedInstanceState.getInt("gameSize");
      gameLevel = savedInstanceState.getInt("gameLevel");
      gameMode = savedInstanceState.getInt("gameMode");
    }
    // Create the board
    buildScoreViews();
    board = new ScoreTable(this);
    board.configure(gamePlayer, gameMode, gamePair, gameSize, gameLevel);
    board.refreshViews();
  }

  public boolean onDown(final MotionEvent e) {
    return false;
  }

  public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
    final float dX = Math.abs(e1.getX() - e2.getX());
    // Needs both horizontal speed and distance above 75: a swipe from x 400 to 250 is 150 long and
    // leftward, so it shows the next page.
    if (Math.abs(velocityX) > 75 && dX > 75) {
      if (e1.getX() > e2.getX()) {
        showNextPage();
      } else {
        showPreviousPage();
      }
    }
    // Returning false leaves the event marked as unhandled even after a page change.
    return false;
  }

  public void onLongPress(final MotionEvent e) {
  }

  public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
    return false;
  }

  public void onShowPress(final MotionEvent e) {
  }

  public boolean onSingleTapUp(final MotionEvent e) {
    return false;
  }

  protected void onSaveInstanceState(final Bundle outBundle) {
    super.onSaveInstanceState(outBundle);
    outBundle.putInt("gamePlayer", gamePlayer);
    outBundle.putInt("gamePair", gamePair);
    outBundle.putInt("gameSize", gameSize);
    outBundle.putInt("gameLevel", gameLevel);
    outBundle.putInt("gameMode", gameMode);
  }

  public boolean onTouchEvent(final MotionEvent event) {
    // Every touch the activity receives goes to the detector, which calls onFling back on this
    // class.
    return gestureDetector.onTouchEvent(event);
  }
}
