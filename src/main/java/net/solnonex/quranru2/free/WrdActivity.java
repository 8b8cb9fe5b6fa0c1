/*
 * Shows one dictionary entry opened by an intent whose extras give the entry's id, direction,
 * parent id, widget flag, HTML and two word forms. onCreate reads them, pushes the screen onto the
 * shared navigation stack and wires buttons for menu, navigation, speech and favourites. Each
 * onResume restarts the application's ad banner manager, reopens the database if needed, applies
 * the full-screen and zoom preferences, theme colours and navigation button states, and reloads
 * the rendered HTML. onPause pauses ads and closes the database; onDestroy tears down shared state
 * only while this screen is still current on the stack.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one dictionary entry: its word, rendered HTML description, speech and favourite buttons,
 * plus back, forward and home navigation kept by app.navigationStack.
 */
public class WrdActivity extends Activity  implements View.OnClickListener {
    /**
     * Set once from the intent in onCreate: caseWord is shown as the heading, while word is what
     * speech and the favourites and history records use.
     */
    Typeface typeface;
    Boolean useEmbeddedFont = false;
    Integer dictId;
    Integer direction;
    Integer parentId;
    Boolean cameFromWidget;
    String descrHtml;
    String caseWord;
    String word;
    /**
     * Rebuilt from descrHtml on every onResume.
     */
    String renderedHtml;


    /**
     * Handed to the ad banner manager as its container in onResume.
     */
    RelativeLayout adsLayout;
    Speaker speaker;
    DrawerLayout drawerLayout;
    ListView sideMenuList;
    SideMenu sideMenu;

    /**
     * Passed on to the shared ad banner manager so its banner slots can react to rotation while this
     * screen is shown.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyApp app = (MyApp)getApplicationContext();
        app.adBannerManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_word);

        adsLayout = (RelativeLayout)findViewById(R.id.word_adsLinearLayout);
        MyApp app = (MyApp)this.getApplicationContext();
        // Opened here because onPause closes the database and onResume only reopens it when
        // isReady() reports false.
        app.getDatabase().openDatabases();

        speaker = new Speaker(app, this, new NetworkHelper());

        drawerLayout = (DrawerLayout)findViewById(R.id.word_slideHolderLeft);
        sideMenuList = (ListView) findViewById(R.id.word_SideMenuLeftListView);
        sideMenu = new SideMenu(this, app, drawerLayout, sideMenuList);
        sideMenu.rebuildMenu(true, true, true, false, false, false);

        // An intent without extras, or missing descrhtml, caseword or word, throws
        // NullPointerException here; missing int extras read as 0 and a missing camefromwidget as
        // false.
        Bundle extras = getIntent().getExtras();
        dictId = extras.getInt("dictid");
        direction = extras.getInt("direction");
        parentId = extras.getInt("parentid");
        cameFromWidget = extras.getBoolean("camefromwidget");

        descrHtml = extras.get("descrhtml").toString();
        caseWord = extras.get("caseword").toString();
        word = extras.get("word").toString();

        // Records this page in the navigation stack as kind 2, an article; back,
        // forward and home later read this stack.
        app.navigationStack.push(this, 2, dictId, parentId, direction, descrHtml, caseWord, word);

        // Only entries opened from the widget are written to history here, and in reference mode
        // the page index moves to the parent.
        if (cameFromWidget) {
            app.getDatabase().addToHistory(word, caseWord, direction, dictId, app.getIsReference());

            if (app.getIsReference()) {
                app.setPageIndex(parentId);
            }
        }

        Button speakButton = (Button)findViewById(R.id.word_SpeechButton);
        if (speaker.canSpeak(direction))
            speakButton.setVisibility(View.VISIBLE);
        else
            speakButton.setVisibility(View.GONE);

        TextView wordTextView = (TextView)findViewById(R.id.word_wordtextView);
        // Headings longer than 200 characters are cut to 200 plus "...".
        wordTextView.setText(caseWord.length() > 200 ? caseWord.substring(0, 200).concat("...") : caseWord);
        // Size is 50 × default ÷ length, capped at default + 2 and floored at 10. With default 20:
        // length 4 gives 250, capped to 22; length 50 gives 20; length 150 gives 6.7, raised to
        // 10. A non-numeric fontsize preference throws NumberFormatException.
        Float defaultFontsize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fontsize", "20"));
        Float fontsize = defaultFontsize;
        if (caseWord.length() > 0)
            fontsize = 1 / Float.valueOf(caseWord.length()) * 50 * defaultFontsize;
        if (fontsize > defaultFontsize + 2)
            fontsize = defaultFontsize + 2;
        if (fontsize < 10)
            fontsize = 10f;
        wordTextView.setTextSize(fontsize);

        final Button addFavButton = (Button)findViewById(R.id.word_AddFavButton);
        // isFavorite returns a Boolean, compared with equals, and picks the outline or filled
        // star.
        if (app.getDatabase().isFavorite(dictId).equals(false)) {
            addFavButton.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
        } else {
            addFavButton.setBackgroundResource(R.drawable.ic_star_white_36dp);
        }

        ImageButton menuButton = (ImageButton)findViewById(R.id.word_MenuButton);
        ImageButton homeButton = (ImageButton)findViewById(R.id.word_HomeButton);
        ImageButton backButton = (ImageButton)findViewById(R.id.word_BackButton);
        ImageButton forwardButton = (ImageButton)findViewById(R.id.word_ForwButton);
        menuButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            drawerLayout.openDrawer(Gravity.START);
        }});

        homeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            MyApp app = (MyApp)getApplicationContext();
            // Home, back and forward only ask the navigation stack to move; this screen does not
            // finish itself here.
            app.navigationStack.popAll();
        }});
        backButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            MyApp app = (MyApp)getApplicationContext();
            app.navigationStack.goBack();
        }});
        forwardButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            MyApp app = (MyApp)getApplicationContext();
            app.navigationStack.goForward();
        }});
        speakButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            speaker.speak(word, direction);
        }});


        addFavButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // An entry with id 0 can't be added or removed as a favourite; the click does nothing.
            if (!dictId.equals(0)) {
                MyApp app = (MyApp)getApplicationContext();

                // Checks the database on each click rather than a cached flag, so the toggle
                // always follows stored state.
                if (app.getDatabase().isFavorite(dictId).equals(true)) {
                    app.getDatabase().removeFavorite(dictId);
                    Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
                    addFavButton.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
                } else {
                    app.getDatabase().addToFavorites(word, caseWord, direction, dictId, app.getIsReference());
                    Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
                    addFavButton.setBackgroundResource(R.drawable.ic_star_white_36dp);
                }
            }
        }});
    }

    /**
     * The free flag controls both the banner rotation and whether the banner container takes
     * space.
     */
    public void updateAdVisibility() {
        MyApp app = (MyApp)getApplicationContext();
        app.adBannerManager.setActive(app.isFree);
        adsLayout.setVisibility(app.isFree ?  View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp app = (MyApp)getApplicationContext();
        // The ad banner manager and database belong to the application, so this screen tears them
        // down and resets the page index to 0, unless back has already shown the screen under it.
        if (!app.navigationStack.isCurrent(this))
            return;
        app.adBannerManager.destroy();

        app.getDatabase().close();

        app.setPageIndex(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApp app = (MyApp)this.getApplicationContext();
        // Pausing the ad banner manager stops banner rotation while the screen is hidden.
        app.adBannerManager.pause();
        // Closed on every pause; onResume reopens it when isReady reports false.
        app.getDatabase().close();

    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp app = (MyApp)this.getApplicationContext();
        // The ad banner manager must be started before updateAdVisibility, which may switch it straight off
        // again for the paid build.
        app.adBannerManager.start(this, adsLayout);

        updateAdVisibility();

        if (app.getDatabase().isReady() == false)
            app.getDatabase().openDatabases();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // In reference mode the title shows the breadcrumb whether or not full screen is on;
        // otherwise the top bar is hidden in full screen and shown when it is off.
        Boolean showFullScreen = preferences.getBoolean("showFullScreen", false);

        LinearLayout topLayout = (LinearLayout)findViewById(R.id.word_topLinearLayout);

        TextView titleTextView = (TextView)findViewById(R.id.word_TitleTextView);
        if (showFullScreen) {
            if (app.getIsReference()) {
                // An empty breadcrumb falls back to the app's short name, and its size uses the
                // same formula as the heading.
                String breadcrumb = app.getDatabase().buildBreadcrumb(app.getPageIndex());
                if (breadcrumb.equals(""))
                    breadcrumb = getString(R.string.shortname);

                if (breadcrumb.length() > 200)
                    titleTextView.setText(breadcrumb.substring(0, 200).concat("..."));
                else
                    titleTextView.setText(breadcrumb);

                Float defaultFontsize = Float.valueOf(preferences.getString("fontsize", "20"));
                Float fontsize = defaultFontsize;

                if (breadcrumb.length() > 0)
                    fontsize = 1 / Float.valueOf(breadcrumb.length()) * 50 * defaultFontsize;
                if (fontsize > defaultFontsize + 2)
                    fontsize = defaultFontsize + 2;
                if (fontsize < 10)
                    fontsize = 10f;
                titleTextView.setTextSize(fontsize);

            } else {
                topLayout.setVisibility(View.GONE);
            }

            // Adding or clearing the flag each resume makes a preference change apply when the
            // user returns.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (app.getIsReference()) {

                String breadcrumb = app.getDatabase().buildBreadcrumb(app.getPageIndex());
                if (breadcrumb.equals(""))
                    breadcrumb = getString(R.string.shortname);

                if (breadcrumb.length() > 200)
                    titleTextView.setText(breadcrumb.substring(0, 200).concat("..."));
                else
                    titleTextView.setText(breadcrumb);


                Float defaultFontsize = Float.valueOf(preferences.getString("fontsize", "20"));
                Float fontsize = defaultFontsize;

                if (breadcrumb.length() > 0)
                    fontsize = 1 / Float.valueOf(breadcrumb.length()) * 50 * defaultFontsize;
                if (fontsize > defaultFontsize + 2)
                    fontsize = defaultFontsize + 2;
                if (fontsize < 10)
                    fontsize = 10f;
                titleTextView.setTextSize(fontsize);

            } else topLayout.setVisibility(View.VISIBLE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        TextView wordTextView = (TextView)findViewById(R.id.word_wordtextView);
        Float defaultFontsize = Float.valueOf(preferences.getString("fontsize", "20"));

        WebView descrWebView = (WebView)findViewById(R.id.word_webViewHtml);
        // Zoom is set up only in reference mode; built-in controls follow the webviewZoom
        // preference, and on API 11 and up the on-screen zoom buttons are hidden.
        if (app.getIsReference()) {
            Boolean displayZoomControls = preferences.getBoolean("webviewZoom", true);

            descrWebView.getSettings().setSupportZoom(true);
            if (displayZoomControls)  descrWebView.getSettings().setBuiltInZoomControls(true);
            else                        descrWebView.getSettings().setBuiltInZoomControls(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                descrWebView.getSettings().setDisplayZoomControls(false);
            }
        }

        // Background, word colour, top bar and button tints come from the application, so a theme
        // change shows on return.
        this.getWindow().setBackgroundDrawableResource(app.getBackgroundDrawable());
        wordTextView.setTextColor(getResources().getColor(app.getWordColor()));
        topLayout.setBackgroundResource(app.getTopDrawable());

        ImageButton menuButton = (ImageButton)findViewById(R.id.word_MenuButton);
        ImageButton homeButton = (ImageButton)findViewById(R.id.word_HomeButton);
        ImageButton backButton = (ImageButton)findViewById(R.id.word_BackButton);
        ImageButton forwardButton = (ImageButton)findViewById(R.id.word_ForwButton);
        menuButton.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        homeButton.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        backButton.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        forwardButton.getBackground().setColorFilter(getResources().getColor(app.getButtonColor()), PorterDuff.Mode.MULTIPLY);

        // Back and home are enabled together from canGoBack; disabled buttons are drawn at 30%
        // opacity.
        if (app.navigationStack.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setAlpha(1.0f);
            homeButton.setEnabled(true);
            homeButton.setAlpha(1.0f);
        } else {
            backButton.setEnabled(false);
            backButton.setAlpha(0.3f);
            homeButton.setEnabled(false);
            homeButton.setAlpha(0.3f);
        }
        if (app.navigationStack.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setAlpha(1.0f);
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setAlpha(0.3f);
        }


        // Repeats the heading setup from onCreate so a changed fontsize preference applies on
        // return.
        wordTextView.setText(caseWord.length() > 200 ? caseWord.substring(0, 200).concat("...") : caseWord);

        Float fontsize = defaultFontsize;
        if (caseWord.length() > 0)
            fontsize = 1 / Float.valueOf(caseWord.length()) * 50 * defaultFontsize;
        if (fontsize > defaultFontsize + 2)
            fontsize = defaultFontsize + 2;
        if (fontsize < 10)
            fontsize = 10f;
        wordTextView.setTextSize(fontsize);

        renderedHtml = app.buildHtml(descrHtml, true);

        // No base URL is given, and about:blank is used as the history URL.
        descrWebView.loadDataWithBaseURL(null, renderedHtml, "text/html", "utf-8", "about:blank");
        // Transparent so the window background set above shows through the description.
        descrWebView.setBackgroundColor(Color.TRANSPARENT);

        // The embedded font is applied only when the preference is on, which is its default.
        useEmbeddedFont = preferences.getBoolean("useEmbeddedFont", true);
        if (useEmbeddedFont) {
            this.typeface = app.getNotoSansTypeface();
            wordTextView.setTypeface(typeface);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the screen by default; the navigation stack
        // decides where to go.
        MyApp app = (MyApp)getApplicationContext();
        app.navigationStack.goBack();
    }
    @Override
    public void onClick(View v) {
    }
}
