package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Locale;

/**
 * Handle the main screen:
 * Menu buttons
 * Options menu
 * Ad Mob view
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Screen sizes
     */
    private final ScreenMetrics metrics = new ScreenMetrics(this);

    /**
     * Ad layout
     */
    private AdView adView;

    /**
     * Game settings
     */
    private int pairIndex; // Tile pairing type selector index
    private int themeIndex; // Game theme selector index
    private int sizeIndex; // Game size selector index
    private int levelIndex; // Game level selector index
    private int soundIndex; // Sound selector index

    /**
     * Option images
     */
    private final int[] pairIcons = new int[]{R.drawable.option_2_identical, R.drawable.option_3_identical};
    private final int[] themeIcons = new int[]{R.drawable.option_theme_1, R.drawable.option_theme_2, R.drawable.option_theme_3, R.drawable.option_theme_4, R.drawable.option_theme_5};
    private final int[] sizeIcons = new int[]{R.drawable.option_3x4, R.drawable.option_4x6, R.drawable.option_6x8};
    private final int[] levelIcons = new int[]{R.drawable.option_level_1, R.drawable.option_level_2, R.drawable.option_level_3};
    private final int[] soundIcons = new int[]{R.drawable.option_sound_on, R.drawable.option_sound_off};

	/********************************** Other methods **********************************/

    /**
     * Present the first run message or a what's new message if needed
     */
    private void showWhatsNew() {

        // Was the game run before?
        int version = getSavedVersion();
        // 28 must match the value saveVersion stores; raise both together, or the message
        // reappears on every launch or never shows. The version is saved before the dialog opens,
        // so the message shows once even if the app closes while it is up.
        if (version < 28) {

            // First run or update since the last run
            int messageId, titleId;
            String gameMessage;
            // A stored 0 means no version was ever saved, so this is a first run.
            if (version == 0) {
                titleId = R.string.str_first_run_title;
                messageId = R.string.str_first_run_message;
                gameMessage = getString(messageId);
            } else {
                // The game was already run
                titleId = R.string.str_whats_new_title;
                messageId = R.string.str_whats_new_message;
                gameMessage = String.format(Locale.getDefault(), getString(messageId), "1.3.15");
            }

            // Update the version number in preferences
            saveVersion();

            // Show the message
            showInfoDialog(titleId, gameMessage);
        }
    }

    /**
     * Load settings from shared preferences
     */
    private void loadSettings() {

        // Load settings from shared preferences
        SharedPreferences settings = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        // Stored values index the icon arrays directly; a value outside their range throws in
        // layoutMainScreen.
        this.pairIndex = settings.getInt("gamePair", 0);
        this.themeIndex = settings.getInt("gameTheme", 0);
        this.sizeIndex = settings.getInt("gameSize", 0);
        this.levelIndex = settings.getInt("gameLevel", 0);
        this.soundIndex = settings.getInt("gameSound", 0);
    }

    /**
     * Get saved version from shared preferences
     *
     * @return the version of the game stored in the preferences
     */
    private int getSavedVersion() {

        // Load settings from shared preferences
        SharedPreferences settings = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        return settings.getInt("version", 0);
    }

    /**
     * Save settings to shared preferences
     */
    private void saveSettings() {

        // Save settings to shared preferences
        SharedPreferences settings = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Option changes reach preferences only here, and this runs only when a game button is
        // pressed.
        editor.putInt("gamePair", this.pairIndex);
        editor.putInt("gameTheme", this.themeIndex);
        editor.putInt("gameSize", this.sizeIndex);
        editor.putInt("gameLevel", this.levelIndex);
        editor.putInt("gameSound", this.soundIndex);
        editor.apply();
    }

    /**
     * Save version to shared preferences
     */
    private void saveVersion() {

        // Save settings to shared preferences
        SharedPreferences settings = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("version", 28);
        editor.apply();
    }

    /**
     * Initialize and scale the main screen
     */
    private void layoutMainScreen() {

        // Detect the screen size and resolution
        this.metrics.measureDisplay();
        setContentView(R.layout.main);

        // Initialize the ViewScaler setting
        ViewScaler viewScaler = new ViewScaler(this, this, this.metrics.scale);

        // Scale the icon sizes depending on the metrics mode
        int width;
        int height;
        // The title box is 668 × 80 in portrait and turned for landscape. Like the images below, it
        // is passed unscaled: ViewScaler applies the scale.
        if (this.metrics.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            // Set the title layout width and height
            width = 668;
            height = 80;
        } else {
            // Landscape mode
            // Set the title layout width and height
            width = 80;
            height = 668;
        }

        // Set the title image size
        viewScaler.placeImage(R.id.titleImageView, width, height, false);

        // Player number
        width = 124;
        height = 210;
		viewScaler.placeImage(R.id.imageView_1Player,width,height,true);
		viewScaler.placeImage(R.id.imageView_1Player1IA,168,height,true);
		viewScaler.placeImage(R.id.imageView_2Players,168,height,true);
		
		// Options
		width = 256;
		height = 151;
		viewScaler.placeImageResource(R.id.imageView_OptionPair,width,height,pairIcons[this.pairIndex],true);
		viewScaler.placeImageResource(R.id.imageView_OptionTheme,width,height,themeIcons[this.themeIndex],true);
		viewScaler.placeImageResource(R.id.imageView_OptionSize,width,height,sizeIcons[this.sizeIndex],true);
		viewScaler.placeImageResource(R.id.imageView_OptionLevel,width,height,levelIcons[this.levelIndex],true);
		viewScaler.placeImageResource(R.id.imageView_OptionSound,width,height,soundIcons[this.soundIndex],true);
	}

	/**
     * Show an info alert dialog
     *
     */
    protected void showInfoDialog(int titleId, String gameMessage) {

    	// Show an alert dialog with notify and about message
    	AlertDialog.Builder infoAlert = new AlertDialog.Builder(this);
    	infoAlert.setTitle(titleId);
	    infoAlert.setIcon(R.mipmap.ic_launcher);
    	LayoutInflater factory= getLayoutInflater();
    	final View layout = factory.inflate(R.layout.alert_dialog_about,null);
    	infoAlert.setView(layout);
    	// Set the TextView with the game message
    	TextView aboutMessage = layout.findViewById(R.id.textView_about);
    	aboutMessage.setText(gameMessage);
		infoAlert.setPositiveButton(getString(R.string.str_ok), (dialog, id) -> dialog.cancel());
    	AlertDialog infoDialog = infoAlert.create();

    	// Show message
    	infoDialog.show();
    }

    /********************************** Interface methods **********************************/
	
	/**
	 * Handle events on buttons
	 * @param selector View selector reference
	 */
    @Override
	public void onClick(View selector) {

		// The cast assumes every clicked view is an ImageView; any other view throws
		// ClassCastException.
		ImageView button = (ImageView) selector;
		
		switch (selector.getId()) {
		  case R.id.imageView_1Player: 		
		  case R.id.imageView_1Player1IA:
		  case R.id.imageView_2Players:
			  // Save settings
			  saveSettings();
			  // Game parameters
			  Bundle extras = new Bundle();
			  // GameActivity reads gamePlayer as its player mode. Any non-zero value shows the
			  // second panel, and only 2 records a second score.
			  if (selector.getId() == R.id.imageView_1Player) {
				  extras.putInt("gamePlayer", 0);
			  } else if (selector.getId() == R.id.imageView_1Player1IA) {
				  extras.putInt("gamePlayer", 1);
			  } else {
				  extras.putInt("gamePlayer", 2);
			  }
			  // Open the next screen with the game parameters
			  Intent intent = new Intent(this, MainActivity2.class);
			  intent.putExtras(extras);
			  startActivityForResult(intent,1);
			  break;
		  case R.id.imageView_OptionPair: 
			  // Each modulus must equal its icon array's length (2, 5, 3, 3, 2). Example: size
			  // index 2 wraps to 0.
			  this.pairIndex = (this.pairIndex + 1) % 2;
			  button.setImageDrawable(ContextCompat.getDrawable(this, pairIcons[this.pairIndex]));
			  break;
		  case R.id.imageView_OptionTheme: 
			  this.themeIndex = (this.themeIndex + 1) % 5;
			  button.setImageDrawable(ContextCompat.getDrawable(this, themeIcons[this.themeIndex]));
			  break;
		  case R.id.imageView_OptionSize: 
			  this.sizeIndex = (this.sizeIndex + 1) % 3;
			  button.setImageDrawable(ContextCompat.getDrawable(this, sizeIcons[this.sizeIndex]));
			  break;
		  case R.id.imageView_OptionLevel: 
			  this.levelIndex = (this.levelIndex + 1) % 3;
			  button.setImageDrawable(ContextCompat.getDrawable(this, levelIcons[this.levelIndex]));
			  break;
		  case R.id.imageView_OptionSound: 
			  this.soundIndex = (this.soundIndex + 1) % 2;
			  button.setImageDrawable(ContextCompat.getDrawable(this, soundIcons[this.soundIndex]));
			  break;
		}
	}

    /********************************** Overridden methods **********************************/

	/**
	 * Initiate the scaling of layout on creation of the Activity
	 * @param savedInstanceState Instance state bundle
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Load settings and initialize the main screen
        loadSettings();
        // Settings load first because layoutMainScreen picks each option's icon from the loaded
        // index.
        layoutMainScreen();

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {});
        // Set the ad request configuration
        RequestConfiguration.Builder configuration = MobileAds.getRequestConfiguration().toBuilder();
        // Set before loadAd below, so the banner request is tagged child-directed and under age of
        // consent, with content limited to G.
        configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        configuration.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
        configuration.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        MobileAds.setRequestConfiguration(configuration.build());

        // Load the banner ad
        this.adView = findViewById(R.id.adView);
        // This is a default request; the child and rating tags come from the global configuration
        // set above.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

        // Show what's new (or  first run message)
        showWhatsNew();
    }
	
    /**
     * Deallocate late the objects of the Activity
     */
    @Override
    public void onDestroy() {

        if (this.adView != null) {
        	this.adView.destroy();
        }
    	super.onDestroy();

        // Unbind graphical settings
		ViewScaler.releaseView(findViewById(R.id.mainLayout));
		System.gc();
    }
    
    /**
     * Pauses the ad
     */
    @Override
    public void onPause() {
		// Mirrors onResume: the ad pauses before the activity does and resumes after it.
		if (this.adView != null) {
			this.adView.pause();
		}
    	super.onPause();
    }

    /**
     * Resumes the ad
     */
    @Override
    public void onResume() {
    	super.onResume();
		if (this.adView != null) {
			this.adView.resume();
		}
    }
}
