package net.solnonex.quranru2.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity {

    public MyApp app;

    LinearLayout topLayout;

    TextView applicationText;

    TextView copyrightText;

    public Button privacyPolicyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_about);
        // The cast assumes the manifest declares MyApp as the application class; otherwise a
        // ClassCastException is thrown here.
        this.app = (MyApp) getApplicationContext();
        this.privacyPolicyButton = (Button) findViewById(R.id.about_priv_pol_button);
        this.applicationText = (TextView) findViewById(R.id.about_application);
        this.copyrightText = (TextView) findViewById(R.id.about_copyright);
        this.topLayout = (LinearLayout) findViewById(R.id.about_topLinearLayout);
        ImageButton homeButton = (ImageButton) findViewById(R.id.about_HomeButton);
        ImageButton backButton = (ImageButton) findViewById(R.id.about_BackButton);
        ImageButton forwButton = (ImageButton) findViewById(R.id.about_ForwButton);
        // register this screen (6) in the navigation history
        this.app.navigationStack.push(this, 6, 0, 0, 0, "", "", "");
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApp) AboutActivity.this.getApplicationContext()).navigationStack.popAll();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApp) AboutActivity.this.getApplicationContext()).navigationStack.goBack();
            }
        });
        forwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApp) AboutActivity.this.getApplicationContext()).navigationStack.goForward();
            }
        });
        this.privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web address lets the system choose a browser; if no installed
                // app can handle it, startActivity throws ActivityNotFoundException.
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setData(Uri.parse("http://publisher.example/privacy-policy/"));
                AboutActivity.this.startActivity(target);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is reapplied on every resume, not only in onCreate, so a theme change made on
        // another screen is visible when the user returns here.
        getWindow().setBackgroundDrawableResource(this.app.getBackgroundDrawable());
        this.topLayout.setBackgroundResource(this.app.getTopDrawable());
        // MULTIPLY tints the existing button background with the theme color while keeping its
        // shape and shading.
        this.privacyPolicyButton.getBackground().setColorFilter(getResources().getColor(this.app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        this.applicationText.setTextColor(getResources().getColor(this.app.getWordColor()));
        this.copyrightText.setTextColor(getResources().getColor(this.app.getWordColor()));
        // The navigation buttons are looked up again because onCreate kept them only in local
        // variables.
        ImageButton homeButton = (ImageButton) findViewById(R.id.about_HomeButton);
        ImageButton backButton = (ImageButton) findViewById(R.id.about_BackButton);
        ImageButton forwButton = (ImageButton) findViewById(R.id.about_ForwButton);
        homeButton.getBackground().setColorFilter(getResources().getColor(this.app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        backButton.getBackground().setColorFilter(getResources().getColor(this.app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        forwButton.getBackground().setColorFilter(getResources().getColor(this.app.getButtonColor()), PorterDuff.Mode.MULTIPLY);
        // Home follows the same state as back, so both are usable only when there is history
        // behind this screen; disabled buttons are drawn at 30% opacity.
        if (this.app.navigationStack.canGoBack()) {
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
        if (this.app.navigationStack.canGoForward()) {
            forwButton.setEnabled(true);
            forwButton.setAlpha(1.0f);
            // The early return skips the disabling below, so each branch leaves the forward button
            // in a definite state.
            return;
        }
        forwButton.setEnabled(false);
        forwButton.setAlpha(0.3f);
    }
}
