/*
 * Builds a settings screen that loads stored preferences into its controls and writes each change
 * straight back to the default SharedPreferences with apply(). onCreate finds the views, caches
 * the app object and pushes this screen onto the app's navigationStack. It then fills the font
 * slider, the checkbox and the direction radios from stored values and attaches the listeners.
 * Theme buttons store a listTheme code and call applyTheme at once. onResume also calls
 * applyTheme, so colours and the enabled state of the navigation buttons are recomputed each time
 * the screen comes back to the front.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	/**
	 * Application object cast from getApplicationContext in onCreate. applyTheme reads colours and
	 * navigation state from it, and onCreate always runs before onResume, so it is set by the time
	 * applyTheme first runs.
	 */
	MyApp app;
	
	RelativeLayout topLayout;
	RelativeLayout motherLayout;
	LinearLayout mainLayout;
	LinearLayout contentLayout;
	TextView headerTextView;
	TextView fontSizeTitleTextView;
	TextView fontSizeSampleTextView;
	TextView themeTitleTextView;
	CheckBox articleNearListCheckBox;
	SeekBar fontSizeSeekBar;
	
	/**
	 * Ends of the font-size range. Both conversions below treat seek bar progress as 0 to 100
	 * across this range, so changing either bound changes the mapping in both directions.
	 */
	Float minFontSize = 10f;
	Float maxFontSize = 40f;

	ImageButton homeButton;
	ImageButton backButton;
	ImageButton forwardButton;
	
	Button themeBlackButton;
	Button themeBlueButton;
	Button themeGreenButton;
	Button themeGreyButton;
	Button themeOrangeButton;
	Button themeWhiteButton;
	Button themePinkButton;
	Button themePurpleButton;
	
	/**
	 * Group shown or hidden as a whole depending on app.isReference; the two radios inside it are
	 * kept exclusive by their click listeners.
	 */
	LinearLayout widgetDirLayout;
	TextView widgetDirTextView;
	RadioButton widgetDirection1RadioButton;
	RadioButton widgetDirection2RadioButton;
	
	/**
	 * Re-colours the window, header and labels from the current theme, and greys out navigation
	 * buttons the navigation stack cannot use. Called from onResume and after every theme change,
	 * so it must work on an already built layout.
	 */
	void applyTheme(){
		
		// app supplies resource ids for the current theme; getResources().getColor turns the
		// colour ids into colour values for each label.
		getWindow().setBackgroundDrawableResource(app.getBackgroundDrawable());
		
		topLayout.setBackgroundResource(app.getTopDrawable());

	    fontSizeTitleTextView.setTextColor(getResources().getColor(app.getWordColor()));
	    fontSizeSampleTextView.setTextColor(getResources().getColor(app.getWordColor()));
	    themeTitleTextView.setTextColor(getResources().getColor(app.getWordColor()));
	    articleNearListCheckBox.setTextColor(getResources().getColor(app.getWordColor()));
	    articleNearListCheckBox.setTextColor(getResources().getColor(app.getWordColor()));
	    widgetDirTextView.setTextColor(getResources().getColor(app.getWordColor()));
	    widgetDirection1RadioButton.setTextColor(getResources().getColor(app.getWordColor()));
	    widgetDirection2RadioButton.setTextColor(getResources().getColor(app.getWordColor()));
	    
	    // Looked up by the same ids as the homeButton, backButton and forwardButton fields, so
	    // these are the same views.
	    ImageButton homeImage = (ImageButton)findViewById(R.id.settings_HomeButton);
	    ImageButton backImage = (ImageButton)findViewById(R.id.settings_BackButton);
	    ImageButton forwardImage = (ImageButton)findViewById(R.id.settings_ForwardButton);
	    
	    // MULTIPLY tints the existing button background with the theme colour instead of replacing
	    // the drawable.
	    homeImage.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
	    backImage.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
	    forwardImage.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
	    
	    // Home follows canGoBack just as Back does. Alpha 0.3 marks a disabled button visually,
	    // and 1.0 restores it.
	    if (app.navigationStack.canGoBack()){
	    	backImage.setEnabled(true);
	        backImage.setAlpha(1.0f);
	        homeImage.setEnabled(true);
	        homeImage.setAlpha(1.0f);
	    }
	    else {
	    	backImage.setEnabled(false);
	        backImage.setAlpha(0.3f);
	        homeImage.setEnabled(false);
	        homeImage.setAlpha(0.3f);
	    }
	    if (app.navigationStack.canGoForward()){
	        forwardImage.setEnabled(true);
	        forwardImage.setAlpha(1.0f);
	    }
	    else {
	    	forwardImage.setEnabled(false);
	        forwardImage.setAlpha(0.3f);
	    }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_settings);

		mainLayout = (LinearLayout)findViewById(R.id.settings_mainLayout);
		contentLayout = (LinearLayout)findViewById(R.id.settings_contentLayout);
		motherLayout = (RelativeLayout)findViewById(R.id.settings_motherLayout);
		
		headerTextView = (TextView)findViewById(R.id.settings_headerTextView);
		fontSizeTitleTextView = (TextView)findViewById(R.id.settings_fontSizeTitleTextView);
		fontSizeSampleTextView = (TextView)findViewById(R.id.settings_fontSizeSampleTextView);
		themeTitleTextView = (TextView)findViewById(R.id.settings_themeTitleTextView);
		articleNearListCheckBox = (CheckBox)findViewById(R.id.settings_articleNearListCheckBox);
	    
		fontSizeSeekBar = (SeekBar)findViewById(R.id.settings_fontSizeSeekBar);

		topLayout = (RelativeLayout)findViewById(R.id.settings_topLayout);
		
	    homeButton = (ImageButton)findViewById(R.id.settings_HomeButton);
	    backButton = (ImageButton)findViewById(R.id.settings_BackButton);
	    forwardButton = (ImageButton)findViewById(R.id.settings_ForwardButton);
		
		// Initial states only; onResume calls applyTheme, which resets them from navigationStack.
		homeButton.setAlpha(1.0f);
		homeButton.setEnabled(true);
		backButton.setAlpha(1.0f);
		backButton.setEnabled(true);
		forwardButton.setAlpha(0.3f);
		forwardButton.setEnabled(false);
		
		widgetDirLayout = (LinearLayout)findViewById(R.id.settings_widgetDirLayout);
		widgetDirTextView = (TextView)findViewById(R.id.settings_widgetDirTextView);
		widgetDirection1RadioButton = (RadioButton)findViewById(R.id.settings_widgetRadioButton1);
		widgetDirection2RadioButton = (RadioButton)findViewById(R.id.settings_widgetRadioButton2);
		
		// Assigned before any listener is attached and before onResume, because the listeners and
		// applyTheme use this field.
		app = ((MyApp)getApplicationContext());

		themeBlackButton = (Button)findViewById(R.id.settings_themeButtonBlack);
		themeBlueButton = (Button)findViewById(R.id.settings_themeButtonBlue);
		themeGreenButton = (Button)findViewById(R.id.settings_themeButtonGreen);
		themeGreyButton = (Button)findViewById(R.id.settings_themeButtonGrey);
		themeOrangeButton = (Button)findViewById(R.id.settings_themeButtonOrange);
		themeWhiteButton = (Button)findViewById(R.id.settings_themeButtonWhite);
		themePinkButton = (Button)findViewById(R.id.settings_themeButtonPink);
		themePurpleButton = (Button)findViewById(R.id.settings_themeButtonPurple);
		
		// Each theme button shows its own theme background, so it acts as a swatch of that theme.
		themeBlackButton.setBackgroundResource(R.drawable.main_background_black);
		themeBlueButton.setBackgroundResource(R.drawable.main_background_blue);
		themeGreenButton.setBackgroundResource(R.drawable.main_background_green);
		themeGreyButton.setBackgroundResource(R.drawable.main_background_grey);
		themeOrangeButton.setBackgroundResource(R.drawable.main_background_orange);
		themeWhiteButton.setBackgroundResource(R.drawable.main_background_white);
		themePinkButton.setBackgroundResource(R.drawable.main_background_pink);
		themePurpleButton.setBackgroundResource(R.drawable.main_background_purple);

		// Registers this screen with navigationStack before the buttons are wired; canGoBack and
		// canGoForward in applyTheme depend on that state.
		app.navigationStack.push(this, 5, 0, 0, 0, "", "", "");
		
		// Same default preferences that the listeners below write to.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		
		
		
		//   ->   Setting up Text Size Slider  <-
		// reading text size from app settings (preferences)
		// and fill UI according to that value
		Integer fSize = Math.round(Float.valueOf(preferences.getString("fontsize", "20")));
		// The size is stored as a string, then parsed as a float and rounded, so a stored "17.6"
		// is shown as 18.
		fontSizeSampleTextView.setTextSize(fSize);
		fontSizeSampleTextView.setText(getString(R.string.sampletext).concat(" - ").concat(fSize.toString()));
		// Maps the size into the 0 to 100 progress range. For example, 20 gives
		// (20-10)/(40-10)*100 = 33.3, which rounds to 33.
		Integer seekBarProgress = Math.round((fSize-minFontSize)/(maxFontSize-minFontSize)*100);
		fontSizeSeekBar.setProgress(seekBarProgress);
		// setting up checkbox assumed state
		Boolean nearListChecked = preferences.getBoolean("showArticleNearList", (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		articleNearListCheckBox.setChecked(nearListChecked);
		
		// The widget direction choice is hidden when app.isReference is set, though the widget
		// still reads the stored value there.
		if (app.isReference) {
			widgetDirLayout.setVisibility(View.GONE);
		}
		else {
			widgetDirLayout.setVisibility(View.VISIBLE);
			// When nothing is stored, the default is direction1. Any stored value other than the
			// direction2 text selects the first radio.
			String direction = preferences.getString("widgetDirection", getString(R.string.direction1));
			RadioButton rb = widgetDirection1RadioButton;
			if (direction.equals(getString(R.string.direction2)))
				rb = widgetDirection2RadioButton;
			rb.setChecked(true);
		}
		
        
	    // Attached after setProgress above, so filling the bar from preferences does not fire a
	    // write. Later changes, by the user or by code, store the new size.
	    fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onStopTrackingTouch(SeekBar arg0) { }
	        @Override
	        public void onStartTrackingTouch(SeekBar arg0) { }
	        @Override
	        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
	        	// Inverse of the mapping in onCreate. Progress 33 gives 0.33*30+10 = 19.9, which
	        	// rounds to 20, so the initial value survives the round trip.
	        	Float progressRatio = (float)progress / 100;
	        	Float progressFieldRatio = progressRatio * (maxFontSize - minFontSize);
	        	Float fontSize = progressFieldRatio + minFontSize;
	        	Integer fontSizeInt = Math.round(fontSize);
	        	fontSizeSampleTextView.setText(getString(R.string.sampletext).concat(" - ").concat(fontSizeInt.toString()));
	        	fontSizeSampleTextView.setTextSize(fontSizeInt);
	        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				// Written as a string, the same format that onCreate parses back.
				preferences.edit().putString("fontsize", fontSizeInt.toString()).apply();
	        }
	    });
	    
        
	    // The navigation listeners only call into navigationStack, which decides what screen comes
	    // next.
	    homeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Local copy of the same application object as the app field.
	        	MyApp app = ((MyApp)getApplicationContext());
	        	app.navigationStack.popAll();
	        }
	    });
	    backButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	MyApp app = ((MyApp)getApplicationContext());
	        	app.navigationStack.goBack();
	        }
	    });
		
		forwardButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	MyApp app = ((MyApp)getApplicationContext());
		    	app.navigationStack.goForward();
		    }
		});
		
		widgetDirection1RadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Clears the other radio by hand so that only one direction appears selected.
				widgetDirection2RadioButton.setChecked(false);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				String direction = getResources().getString(R.string.direction1);
				// Stores the text of the direction string resource. Widget compares the stored
				// value with the same resource to pick direction 1 or 2.
				preferences.edit().putString("widgetDirection", direction).apply();
			}
		});

		widgetDirection2RadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				widgetDirection1RadioButton.setChecked(false);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				String direction = getResources().getString(R.string.direction2);
				preferences.edit().putString("widgetDirection", direction).apply();
			}
		});

		articleNearListCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				// By the time onClick runs, the checkbox has already toggled, so isChecked gives
				// the new state.
				preferences.edit().putBoolean("showArticleNearList", articleNearListCheckBox.isChecked()).apply();
			}
		});

		themeBlackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				// Codes are fixed per colour: black 1, blue 2, green 3, grey 4, orange 5, pink 6,
				// purple 7, white 8. apply() updates the in-memory preferences at once, so reads
				// made during applyTheme see the new code.
				preferences.edit().putString("listTheme", "1").apply();
				applyTheme();
			}
		});
		themeBlueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "2").apply();
				applyTheme();
			}
		});
		themeGreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "3").apply();
				applyTheme();
			}
		});
		themeGreyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "4").apply();
				applyTheme();
			}
		});
		themeOrangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "5").apply();
				applyTheme();
			}
		});
		themePinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "6").apply();
				applyTheme();
			}
		});
		themePurpleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "7").apply();
				applyTheme();
			}
		});
		themeWhiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
				preferences.edit().putString("listTheme", "8").apply();
				applyTheme();
			}
		});

    }

	@Override
	protected void onResume() {
		super.onResume();
		// Recolours for changes made while away and refreshes the navigation buttons after moves
		// through navigationStack.
		applyTheme();
	}
}
