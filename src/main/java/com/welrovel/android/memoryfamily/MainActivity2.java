/*
 * Drives the menu screen for one game type, chosen by the gamePlayer extra. onCreate reads the
 * saved player names and computer level from preferences, builds one of three layouts, and draws
 * label text onto the button bitmaps. Taps cycle the computer level, or start GameActivity or
 * ScoreActivity with the choices packed as extras. Names, and the level in the
 * one-against-computer layout, are written back to preferences only when a game starts. The
 * preferences file is named after MainActivity and is also read by ScoreActivity.
 */
package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity2 extends Activity implements View.OnClickListener {
  private final ScreenMetrics screenHelper = new ScreenMetrics(this);
  /**
   * Parallel to brainNameIds; playerAILevel indexes both, so it must stay within 0 to 2.
   */
  private final int[] brainImageIds = new int[]{R.drawable.option_brain1, R.drawable.option_brain2, R.drawable.option_brain3};
  private final int[] brainNameIds = new int[]{R.string.str_ai_player1, R.string.str_ai_player2, R.string.str_ai_player3};
  private String player1Name;
  private String player2Name;
  private AdView adView;
  private int gamePlayer;
  private int gameMode;
  private int playerAILevel;

  /**
   * Returns null on any failure. placeDrawable then leaves the layout's own image in place, but
   * the level button in onClick is given the null directly.
   */
  private Drawable createTextDrawable(final int drawableResource, final String text, final int x, final int y, final int fontSize, final int fontColor, final boolean bold) {
    try {
      Resources res = getResources();
      float scale = res.getDisplayMetrics().density;
      Bitmap bitmapBase = BitmapFactory.decodeResource(res, drawableResource);
      Bitmap.Config bitmapConfig = bitmapBase.getConfig();
      if (bitmapConfig == null) bitmapConfig = Bitmap.Config.ARGB_8888;
      // Decoded resources may be immutable, and Canvas needs a mutable bitmap, so it draws on a
      // copy.
      bitmapBase = bitmapBase.copy(bitmapConfig, true);
      Canvas canvas = new Canvas(bitmapBase);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(fontColor);
      // The font size and the baseline y are scaled by display density; x is used as given.
      paint.setTextSize(Math.round(fontSize * scale));
      if (bold) {
        // The bold flag adds only a dark gray shadow one pixel below the text; the typeface is
        // unchanged.
        paint.setShadowLayer(1, 0, 1, Color.DKGRAY);
      }
      Rect textBounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), textBounds);
      // Centres the text in the span from x to the right edge: width 256, x 54 and text width 100
      // give (202 - 100) / 2 + 54 = 105.
      canvas.drawText(text, ((bitmapBase.getWidth() - x) - textBounds.width()) / 2 + x, y * scale, paint);
      return new BitmapDrawable(getResources(), bitmapBase);
    } catch (Exception ignored) {
      // Ignore it, we'll use the normal image instead
    }
    return null;
  }

  private void loadAiLevel() {
    SharedPreferences preferences = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
    // Defaults to 0; a stored value outside 0 to 2 would make the array lookups in setupLayout and
    // onClick fail.
    playerAILevel = preferences.getInt("playerAILevel", 0);
  }

  private void loadPlayerNames() {
    SharedPreferences preferences = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE);
    // Each default is the localized player label, used until a name has been saved.
    player1Name = preferences.getString("namePlayer1", getString(R.string.str_player1));
    player2Name = preferences.getString("namePlayer2", getString(R.string.str_player2));
  }

  private void saveAiLevel() {
    SharedPreferences.Editor editor = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE).edit();
    editor.putInt("playerAILevel", playerAILevel);
    editor.apply();
  }

  private void savePlayerNames() {
    SharedPreferences.Editor editor = getSharedPreferences(MainActivity.class.getName(), MODE_PRIVATE).edit();
    editor.putString("namePlayer1", player1Name);
    editor.putString("namePlayer2", player2Name);
    editor.apply();
  }

  private void setupLayout() {
    // Must run before the ViewScaler below is built, since it supplies the scale factor.
    screenHelper.measureDisplay();
    // gamePlayer 1 and 2 have their own layouts; 0 and any other value use the single-player
    // layout.
    switch (gamePlayer) {
      case 1:
        setContentView(R.layout.main_1player_1ia);
        break;
      case 2:
        setContentView(R.layout.main_2players);
        break;
      default:
        setContentView(R.layout.main_1player);
        break;
    }
    final ViewScaler viewScaler = new ViewScaler(this, this, screenHelper.scale);
    // Layout the image of titles
    int title1Width = 668;
    int title1Height = 80;
    // Any orientation other than portrait swaps the title's design width and height.
    if (screenHelper.orientation != Configuration.ORIENTATION_PORTRAIT) {
      title1Width = 80;
      title1Height = 668;
    }
    viewScaler.placeImage(R.id.titleImageView, title1Width, title1Height, false);
    // Layout the image of players and the corresponding text edits
    viewScaler.placeImage(R.id.imageView_player1, 124, 210, true);
    viewScaler.layoutEditText(R.id.edittext_player1, 400, 24, player1Name);
    switch (gamePlayer) {
      case 1:
        // In this layout the second player slot is an ImageView showing the computer level's
        // picture and name, and its click listener cycles the level.
        viewScaler.placeDrawable(R.id.edittext_player2, 256, 88, createTextDrawable(brainImageIds[playerAILevel], getString(brainNameIds[playerAILevel]), 54, 46, 22, Color.rgb(32, 32, 32), false), true);
        break;
      case 2:
        viewScaler.layoutEditText(R.id.edittext_player2, 400, 24, player2Name);
        break;
    }
    // The second player picture exists only in the two-player layouts; in the one-against-computer
    // layout it also cycles the level.
    if (gamePlayer != 0) viewScaler.placeImage(R.id.imageView_player2, 124, 210, true);
    // Layout the score button
    viewScaler.placeDrawable(R.id.imageView_score, 256, 88, createTextDrawable(R.drawable.score, getString(R.string.str_button_score), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
    // Layout the game mode buttons
    switch (gamePlayer) {
      // The single-player layout has four mode buttons. The two-player layouts have three, so the
      // same button ids stand for different modes there.
      case 0:
        viewScaler.placeDrawable(R.id.imageView_mode1, 256, 88, createTextDrawable(R.drawable.mode_classic, getString(R.string.str_button_mode_classic), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        viewScaler.placeDrawable(R.id.imageView_mode2, 256, 88, createTextDrawable(R.drawable.mode_phoenix, getString(R.string.str_button_mode_phoenix), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        viewScaler.placeDrawable(R.id.imageView_mode3, 256, 88, createTextDrawable(R.drawable.mode_search, getString(R.string.str_button_mode_search), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        viewScaler.placeDrawable(R.id.imageView_mode4, 256, 88, createTextDrawable(R.drawable.mode_arcade, getString(R.string.str_button_mode_arcade), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        break;
      case 1:
      case 2:
        viewScaler.placeDrawable(R.id.imageView_mode1, 256, 88, createTextDrawable(R.drawable.mode_vs, getString(R.string.str_button_mode_vs), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        viewScaler.placeDrawable(R.id.imageView_mode2, 256, 88, createTextDrawable(R.drawable.mode_search, getString(R.string.str_button_mode_search), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        viewScaler.placeDrawable(R.id.imageView_mode3, 256, 88, createTextDrawable(R.drawable.mode_rotate, getString(R.string.str_button_mode_rotate), 54, 64, 28, Color.rgb(32, 32, 32), true), true);
        break;
    }
  }

  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.edittext_player2:
      case R.id.imageView_player2:
        // Tapping the second player picture changes the level only in the one-against-computer
        // layout.
        if (view.getId() == R.id.imageView_player2 && gamePlayer != 1) break;
        // Cycles 0, 1, 2, 0. The new level is saved only when a game starts. The level button shows
        // it, whichever view was tapped.
        playerAILevel = (playerAILevel + 1) % 3;
        ((ImageView) findViewById(R.id.edittext_player2)).setImageDrawable(createTextDrawable(brainImageIds[playerAILevel], getString(brainNameIds[playerAILevel]), 54, 46, 22, Color.rgb(32, 32, 32), false));
        break;
      case R.id.imageView_mode1:
      case R.id.imageView_mode2:
      case R.id.imageView_mode3:
      case R.id.imageView_mode4:
        switch (view.getId()) {
          case R.id.imageView_mode1:
            // gameMode is only the index of the tapped button; the mode it stands for depends on
            // gamePlayer.
            gameMode = 0;
            break;
          case R.id.imageView_mode2:
            gameMode = 1;
            break;
          case R.id.imageView_mode3:
            gameMode = 2;
            break;
          case R.id.imageView_mode4:
            gameMode = 3;
            break;
        }
        // The name is read from the field at start time, so edits are kept only when a game
        // starts.
        player1Name = ((EditText) findViewById(R.id.edittext_player1)).getText().toString();
        final Bundle bundle = new Bundle();
        bundle.putInt("gamePlayer", gamePlayer);
        bundle.putInt("gameMode", gameMode);
        bundle.putString("player1Name", player1Name);
        switch (gamePlayer) {
          case 1:
            saveAiLevel();
            // Against the computer, the second name sent is the localized name of the current
            // level.
            bundle.putString("player2Name", getString(brainNameIds[playerAILevel]));
            break;
          case 2:
            player2Name = ((EditText) findViewById(R.id.edittext_player2)).getText().toString();
            bundle.putString("player2Name", player2Name);
            break;
        }
        // In the one-against-computer case player2Name is still the value loaded at start, so the
        // stored second name stays as it was.
        savePlayerNames();
        Intent gameActivity = new Intent(this, GameActivity.class);
        gameActivity.putExtras(bundle);
        startActivityForResult(gameActivity, 1);
        break;
      case R.id.imageView_score:
        final Bundle bundle2 = new Bundle();
        bundle2.putInt("gamePlayer", gamePlayer);
        // The score screen always opens at mode 0 for the current game type.
        bundle2.putInt("gameMode", 0);
        Intent scoreActivity = new Intent(this, ScoreActivity.class);
        scoreActivity.putExtras(bundle2);
        startActivityForResult(scoreActivity, 2);
        break;
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Check the type of game option selected
    if (getIntent().getExtras() != null) {
      // With no extras, gamePlayer stays 0 and the single-player layout is used.
      gamePlayer = getIntent().getIntExtra("gamePlayer", 0);
    }
    // Initialize
    loadAiLevel();
    loadPlayerNames();
    setupLayout();
    // Initialize the Mobile Ads SDK
    MobileAds.initialize(this, initializationStatus -> {
    });
    // Load an ad into the AdMob banner view
    adView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  @Override
  public void onDestroy() {
    // The ad is destroyed before the views are detached below.
    if (adView != null) adView.destroy();
    super.onDestroy();
    // Release the memory of the views
    View view = findViewById(R.id.mainLayout);
    // Drops drawable callbacks and child views of the whole layout tree.
    ViewScaler.releaseView(view);
    // Call the garbage collector
    System.gc();
  }

  @Override
  public void onPause() {
    if (adView != null) adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) adView.resume();
  }
}
