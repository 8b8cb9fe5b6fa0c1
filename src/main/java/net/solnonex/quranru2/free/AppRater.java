/*
 * Decides when to ask the user to rate the app and shows that prompt. maybeShowRateDialog counts
 * launches and stores the first launch time in the private "apprater" preferences. Once both
 * thresholds pass, it opens the dialog and hands over its own preferences editor. The dialog's
 * three buttons later write the user's choice through that same editor. Rating or declining sets
 * "dontshowagain", which ends all prompting, while "remind me later" only restarts the launch
 * count.
 */
package net.solnonex.quranru2.free;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater
{
    public void maybeShowRateDialog(final Context context)
    {
        // Milliseconds: 259200000 / 86400000 = 3 days after the first recorded launch before the
        // prompt may appear.
        long remindPeriod = 259200000L;
        long launchesUntilPrompt = 25L;

        final SharedPreferences sharedPreferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Checked before the counter is touched, so once the user rates or declines, launches are
        // no longer counted.
        if (sharedPreferences.getBoolean("dontshowagain", false))
        {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        long launchCount = sharedPreferences.getLong("launch_count", 0L) + 1L;
        editor.putLong("launch_count", launchCount);

        Long dateFirstLaunch = sharedPreferences.getLong("date_firstlaunch", 0L);

        // Zero means no first launch is stored yet. The time is saved once here and never
        // replaced, so "remind me later" does not restart the 3-day wait.
        if (dateFirstLaunch == 0L)
        {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        // Both conditions must hold. For example, the 25th launch 2 days after the first shows
        // nothing, while the 26th launch 4 days after the first does.
        if ((launchCount >= launchesUntilPrompt) && (System.currentTimeMillis() >= dateFirstLaunch + remindPeriod))
        {
            showRateDialog(context, editor);
        }
        // Runs after show(), which returns without waiting for a button, so the new count and the
        // first-launch time are saved even while the dialog is still open.
        editor.apply();
    }

    public void showRateDialog(final Context context, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.ratethisapp);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(R.string.rateifyouenjoy);

        textView.setWidth(240);
        textView.setPadding(4, 0, 4, 10);
        linearLayout.addView(textView);

        Button rateButton = new Button(context);
        rateButton.setText(R.string.ratethisapp);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String str = "https://play.google.com/store/apps/details?id=".concat(context.getPackageName());
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(rateButton);

        Button remindbutton = new Button(context);
        remindbutton.setText(R.string.remindmelater);
        remindbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                if (editor != null)
                {
                    // Only the count is reset, so the prompt returns after another 25 launches,
                    // with the time condition already met.
                    editor.putLong("launch_count", 0L);
                    editor.apply();
                }
            }
        });
        linearLayout.addView(remindbutton);

        Button nothankslink = new Button(context);
        nothankslink.setText(R.string.nothanks);
        nothankslink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(nothankslink);

        dialog.setContentView(linearLayout);
        dialog.show();
    }
}
