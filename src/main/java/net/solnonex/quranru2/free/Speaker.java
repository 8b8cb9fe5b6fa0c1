/*
 * Speaks text for one of two language directions, either through the device TextToSpeech engine or
 * through the a_2 object set up in playText. speak first treats direction 0 as 1. It uses the
 * device engine when findLocale can match the direction's two-letter code to an installed locale.
 * Otherwise it takes the online path when getVoiceName maps that code to a voice name, and failing
 * both it shows the ttsnotinit message. Both paths share the speaking flag: this listener's
 * utterance callbacks and the callback registered in playText set it, and speakWithTts reads it to
 * turn a second request into a stop.
 */
package net.solnonex.quranru2.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.a.a_2;
import org.a.b_2;

public class Speaker extends UtteranceProgressListener implements TextToSpeech.OnInitListener
{
    private MyApp app;
    private Activity activity;
    private NetworkHelper checker;
    private TextToSpeech tts;
    private Boolean speaking = false;
    private Boolean ready = false;
    /**
     * Set by playText from a_2.a(activity). It stays null until that call returns, and keeps its
     * previous value if the call throws.
     */
    private a_2 sdk;

    public Speaker(MyApp app, Activity activity, NetworkHelper checker)
    {
        this.app = app;
        this.checker = checker;
        this.activity = activity;
        // Engine setup finishes asynchronously. Until onInit sets ready, findLocale returns null,
        // so speak picks the online path or reports the engine as unavailable.
        tts = new TextToSpeech(this.app, this);
        tts.setOnUtteranceProgressListener(this);
    }

    private void speakLegacy(String text)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        // Before API 21 the utterance id goes in the params map; without it the progress callbacks
        // that maintain speaking would not fire.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakModern(String text)
    {
        // Any non-null id enables the progress callbacks. The same id is reused for every
        // utterance, and the callbacks here ignore it.
        String myUtteranceId = "" + this.hashCode();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, myUtteranceId);
    }


    /**
     * Takes the code from direction1locale for direction 1 and from direction2locale for any other
     * value. Returns "none" when the code is unlisted or app.isReference is set.
     */
    public String getVoiceName(int direction)
    {
        String voiceName = "none";

        if (this.app.isReference)
        {
            return voiceName;
        }

        String slocale = "";

        if (direction == 1)
        {
            slocale = this.app.getString(R.string.direction1locale);
        }
        else
        {
            slocale = this.app.getString(R.string.direction2locale);
        }

        // The codes are compared case-sensitively, so "en" gives "none". Each code appears once,
        // so at most one assignment runs.
        if (slocale.equals("EN")) { voiceName = "ukenglishfemale"; }
        if (slocale.equals("PL")) { voiceName = "eurpolishfemale"; }
        if (slocale.equals("NL")) { voiceName = "eurdutchfemale"; }
        if (slocale.equals("IT")) { voiceName = "euritalianfemale"; }
        if (slocale.equals("ZH")) { voiceName = "chchinesefemale"; }
        if (slocale.equals("ES")) { voiceName = "eurspanishfemale"; }
        if (slocale.equals("CN")) { voiceName = "chchinesefemale"; }
        if (slocale.equals("DA")) { voiceName = "eurdanishfemale"; }
        if (slocale.equals("HK")) { voiceName = "hkchinesefemale"; }
        if (slocale.equals("TW")) { voiceName = "twchinesefemale"; }
        if (slocale.equals("KO")) { voiceName = "krkoreanfemale"; }
        if (slocale.equals("HU")) { voiceName = "huhungarianfemale"; }
        if (slocale.equals("CZ")) { voiceName = "eurczechfemale"; }
        if (slocale.equals("CS")) { voiceName = "eurczechfemale"; }
        if (slocale.equals("PT")) { voiceName = "eurportuguesefemale"; }
        if (slocale.equals("BR")) { voiceName = "brportuguesefemale"; }
        if (slocale.equals("FI")) { voiceName = "eurfinnishfemale"; }
        if (slocale.equals("FR")) { voiceName = "eurfrenchfemale"; }
        if (slocale.equals("NO")) { voiceName = "eurnorwegianfemale"; }
        if (slocale.equals("EL")) { voiceName = "eurgreekfemale"; }
        if (slocale.equals("AR")) { voiceName = "arabicmale"; }
        if (slocale.equals("SV")) { voiceName = "swswedishfemale"; }
        if (slocale.equals("CA")) { voiceName = "eurcatalanfemale"; }
        if (slocale.equals("TR")) { voiceName = "eurturkishfemale"; }
        if (slocale.equals("DE")) { voiceName = "eurgermanfemale"; }
        if (slocale.equals("RU")) { voiceName = "rurussianfemale"; }
        if (slocale.equals("JP")) { voiceName = "jpjapanesefemale"; }
        if (slocale.equals("JA")) { voiceName = "jpjapanesefemale"; }

        return voiceName;
    }






    public void playText(String voiceName)
    {

        try
        {
            this.sdk = a_2.a(activity);

            this.sdk.a(new b_2()
            {
                @Override
                public void a()
                {
                    speaking = false;
                }

                @Override
                public void a(Exception exception)
                {
                    speaking = false;
                    Toast.makeText(app, app.getString(R.string.playfailed), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void b()
                {
                    speaking = false;
                }

                @Override
                public void c()
                {
                    // c() is the only callback that marks speech as running. Each of the others
                    // clears the flag, and the one given an Exception also shows the playfailed
                    // toast.
                    speaking = true;
                }

                @Override
                public void d()
                {
                    speaking = false;
                }
            });
            this.sdk.b(voiceName);

        }
        catch (org.a.b.b exception)
        {
            Toast.makeText(app, app.getString(R.string.playfailed), Toast.LENGTH_SHORT).show();
            speaking = false;
        }
    }


    public void speak(String text, Integer direction)
    {
        Integer realDirection = direction;

        // Direction 0 is treated as 1 here and in hasLocale, hasVoice and canSpeak. findLocale and
        // getVoiceName treat anything but 1 as direction 2, so call them only with a normalized
        // value.
        if (direction == 0)
        {
            realDirection = 1;
        }


        if (this.hasLocale(realDirection))
        {
            this.speakWithTts(text, realDirection);
        }
        else if (this.hasVoice(realDirection))
        {
            this.speakOnline(text, realDirection);
        }
        else
        {
            Toast.makeText(this.app, this.app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
        }
    }

    public Boolean hasLocale(int direction)
    {
        int realDirection = direction;
        if (direction == 0)
        {
            realDirection = 1;
        }

        Locale loc = this.findLocale(realDirection);
        if (loc == null)
        {
            return false;
        }

        return true;
    }


    public void speakWithTts(String text, Integer direction)
    {

        // Acts as a toggle: a request made while speaking only stops the current utterance and
        // drops the new text, and the next request speaks once the flag clears.
        if (this.speaking)
        {
            tts.stop();
            return;
        }

        // A null locale (engine not ready, isReference set, or no match) makes this a silent
        // no-op; speak avoids that by checking hasLocale first.
        Locale locale = this.findLocale(direction);
        if (locale != null)
        {
            tts.setLanguage(locale);
            // API 21 added the speak overload that takes a Bundle and an utterance id; older
            // devices use the map form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                this.speakModern(text);
            }
            else
            {
                this.speakLegacy(text);
            }
        }
    }

    public Boolean hasVoice(int direction)
    {
        int realDirection = direction;
        if (direction == 0)
        {
            realDirection = 1;
        }

        if (this.getVoiceName(realDirection).equals("none"))
        {
            return false;
        }

        return true;
    }




    public void speakOnline(String text, Integer direction)
    {
        if (checker.isNetworkAvailable(app))
        {
            String voiceName = this.getVoiceName(direction);
            this.playText(voiceName);

            // Covers the case where playText threw on its first use, so no instance exists yet.
            if (this.sdk != null)
            {
                try
                {
                    this.sdk.a(text);
                }
                catch (org.a.b.a exception)
                {
                    exception.printStackTrace();
                    Toast.makeText(app, app.getString(R.string.err_sdkbusy), Toast.LENGTH_SHORT).show();
                }
                catch (org.a.b.c exception)
                {
                    String message = app.getString(R.string.no_internet_connection);
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(app, app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            String message = app.getString(R.string.no_internet_connection);
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Makes the same decision speak would, without speaking, so callers can test whether speech is
     * possible first.
     */
    public Boolean canSpeak(int direction)
    {
        int realDirection = direction;
        if (direction == 0)
        {
            realDirection = 1;
        }

        if (this.hasLocale(realDirection))
        {
            return true;
        }
        else if (this.hasVoice(realDirection))
        {
            return true;
        }
        else
        {
            return false;
        }
    }




    public Locale findLocale(int direction)
    {
        if (!this.ready)
        {
            return null;
        }

        if (this.app.isReference)
        {
            return null;
        }

        String slocale = "";
        if (direction == 1)
        {
            slocale = this.app.getString(R.string.direction1locale);
        }
        else
        {
            slocale = this.app.getString(R.string.direction2locale);
        }

        // The resource codes are upper case, as getVoiceName's comparisons show, while Locale
        // language and country codes are compared in lower case here.
        String smallSlocale = slocale.toLowerCase();

        Boolean found = false;
        Locale[] locales = Locale.getAvailableLocales();
        Locale locale = null;

        // Match by language first, then fall back to matching by country
        for (Locale temp : locales)
        {
            // Only locales the engine reports as LANG_COUNTRY_AVAILABLE count, and the loop does
            // not stop early, so the last such match in getAvailableLocales order wins.
            if (temp.getLanguage().toLowerCase().equals(smallSlocale))
            {
                if (tts.isLanguageAvailable(temp) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                {
                    found = true;
                    locale = temp;
                }
            }
        }

        if (!found)
        {
            // Covers codes that are not language codes. For example, "CZ" matches no language "cz"
            // but matches the country of cs_CZ, when that locale is available with country
            // support.
            for (Locale temp : locales)
            {
                if (temp.getCountry().toLowerCase().equals(smallSlocale))
                {
                    if (tts.isLanguageAvailable(temp) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                    {
                        locale = temp;
                    }
                }
            }
        }

        return locale;
    }


    @Override
    public void onDone(String utteranceId)
    {
        this.speaking = false;
    }

    @Override
    public void onError(String utteranceId)
    {
        this.speaking = false;
    }

    /**
     * tts.stop() ends the utterance here, not in onDone.
     */
    @Override
    public void onStop(String utteranceId, boolean interrupted)
    {
        this.speaking = false;
    }

    @Override
    public void onInit(int status)
    {
        // Only ready changes; any status other than SUCCESS or ERROR leaves it as it was.
        switch (status)
        {
        case TextToSpeech.SUCCESS:
            this.ready = true;
            break;

        case TextToSpeech.ERROR:
            this.ready = false;
            break;
        }
    }

    @Override
    public void onStart(String utteranceId)
    {
        this.speaking = true;
    }
}
