/*
 * Holds app-wide state for the dictionary screens: the database, the current page index, the
 * search query, edition flags and the shared helper objects, all created in onCreate. Before
 * onCreate runs, the database and helper fields are still null. buildHtml turns a stored entry
 * into a full HTML page in two passes: it first adds marker tags to plain-text patterns, then
 * replaces every semantic tag with font colors taken from the theme chosen by the listTheme
 * preference. The getters read the same preference to pick resource ids. isPurchased works out the
 * license once from the database and caches it, and the low-memory and terminate callbacks close
 * the database.
 */
package net.solnonex.quranru2.free;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

public class MyApp extends Application {
    /**
     * Created in onCreate and handed out by getDatabase. isPurchased, onLowMemory and onTerminate
     * all dereference it, so they depend on onCreate having run.
     */
    DictionaryDatabase database;
    /**
     * Kept on the Application so the position survives any single screen being recreated. onCreate
     * resets it to 0.
     */
    Integer pageIndex = 0;
    /**
     * An empty string means no active search. hasSearchQuery calls equals on this field, so it has
     * to stay non-null.
     */
    String searchQuery = "";
    /**
     * Stays null until onCreate derives it from the isreference string resource.
     */
    Boolean isReference;
    /**
     * onCreate overwrites this with whether the isfree string resource equals "true".
     */
    Boolean isFree = false;
    public DictionaryUpdater dictionaryUpdater;
    public AdBannerManager adBannerManager;
    public NavigationStack navigationStack;
    /**
     * The value -1 means the license has not been determined yet. isPurchased replaces it with 0
     * or 1 on its first call and keeps that value afterwards.
     */
    Integer licenseState = -1; // 0 not purchased / 1 purchased

    /**
     * Builds a complete HTML document for one entry. Preferences are read fresh on each call, so a
     * theme or font-size change shows on the next page built. The head style sets text color, font
     * size and, optionally, an embedded font face. The body background comes from the theme. The
     * content is rewritten before it is placed in the body.
     */
    public String buildHtml(String content, Boolean isShort)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // listTheme is stored as a string. The values 1 to 8 select the black, blue, green, grey,
        // orange, pink, purple and white themes. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        Integer colorTheme = Integer.valueOf(
                prefs.getString("listTheme", "2"));

        // These fallbacks remain "#000000" when the theme number is outside 1 to 8, because no
        // case below matches it.
        String textcolor = "#000000";
        String backgcolor = "#000000";
        // The stored size has 6 subtracted from it. With the default "20" this gives 14.0, and
        // Float.toString produces "14.0", so the CSS reads "font-size: 14.0pt". A stored "18"
        // gives "12.0pt".
        Float fontSize = Float.valueOf(prefs.getString("fontsize", "20"))-6;
        String fontSizeStr = fontSize.toString();

        // The body text color is the theme's descr color. The theme pass below applies that same
        // resource to descr tags.
        switch (colorTheme)
        {
            case 1:
                textcolor = getString(R.string.blackdescr);
                break;
            case 2:
                textcolor = getString(R.string.bluedescr);
                break;
            case 3:
                textcolor = getString(R.string.greendescr);
                break;
            case 4:
                textcolor = getString(R.string.greydescr);
                break;
            case 5:
                textcolor = getString(R.string.orangedescr);
                break;
            case 6:
                textcolor = getString(R.string.pinkdescr);
                break;
            case 7:
                textcolor = getString(R.string.purpledescr);
                break;
            case 8:
                textcolor = getString(R.string.whitedescr);
                break;
        }

        // This background is used only by the body tag on newer platform versions, as chosen at
        // the end of the method.
        switch (colorTheme)
        {
            case 1:
                backgcolor = getString(R.string.blackbg);
                break;
            case 2:
                backgcolor = getString(R.string.bluebg);
                break;
            case 3:
                backgcolor = getString(R.string.greenbg);
                break;
            case 4:
                backgcolor = getString(R.string.greybg);
                break;
            case 5:
                backgcolor = getString(R.string.orangebg);
                break;
            case 6:
                backgcolor = getString(R.string.pinkbg);
                break;
            case 7:
                backgcolor = getString(R.string.purplebg);
                break;
            case 8:
                backgcolor = getString(R.string.whitebg);
                break;
        }

        // If the preference is absent, its default comes from a string resource. Writing the value
        // back stores it, so later reads return the stored preference rather than the resource
        // default.
        Boolean useEmbeddedFont = prefs.getBoolean("useEmbeddedFont", getString(R.string.usedefaultembeddedfont).equals("true"));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("useEmbeddedFont", useEmbeddedFont);
        editor.apply();

        String css = "";
        // The @font-face rule loads NotoSans.ttf from the app's private files directory, so that
        // file has to exist there for the font to apply. This is a different source from the asset
        // that getNotoSansTypeface reads.
        if (useEmbeddedFont)
            css = "<head><style>" +
                "@font-face {" +
                    "font-family: 'NotoSans';" +
                    "src: url('file://" + getApplicationContext().getFilesDir().getAbsolutePath() + "/NotoSans.ttf');" +
                "}" +
                "body { font-family: 'NotoSans'; color:" + textcolor + "; font-size: " + fontSizeStr + "pt; }</style></head>";
        else
            css = "<head><style>body { color:" + textcolor + "; font-size: " + fontSizeStr + "pt; }</style></head>";

        content = content.replaceAll("(\\%\\%IMAGESFOLDER\\%\\%\\\\)", "file://"+
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("dbpath", "") + "/images/")
                .replaceAll("(\\{[a-z]+\\})", "<b1>$1</b1>")
                .replaceAll("([>]|^)([0-9]+[\\.][\\s])", "$1<b1>$2</b1>")
                .replaceAll("([>]|^)([0-9]+[\\)][\\s])", "$1<b2>$2</b2>")
                .replaceAll("([\\s]|[>]|^)([a-z])[\\)] ", "$1<b3>$2)</b3> ");

        // Replaces each semantic tag with a font tag in the theme's color. t and tr wrap their
        // text in square brackets, and a closing tr also adds a line break. The #tavtrn and #tavsp
        // placeholders become the raw synonym and part-of-speech color values. getText results are
        // joined into strings through toString, while the two placeholder replacements cast them
        // to String, which needs those resources to be plain unstyled strings.
        switch (colorTheme)
        {
            // Example for theme 1: "<num>3</num>" becomes "<font color=C>3</font>", where C is the
            // blacknum resource. A "<b1>" produced by the first pass gets the blackb1 color.
            case 1:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.blacksynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.blacksynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.blacksynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.blacknum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.blackdescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.blacksppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.blackb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.blackb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.blackb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.blackb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.blacksynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.blacksppart));
            // Same mapping as above, using the blue resources.
            case 2:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.bluesynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.bluesynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.bluesynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.bluenum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.bluedescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.bluesppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.blueb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.blueb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.blueb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.blueb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.bluesynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.bluesppart));
            // Same mapping, using the green resources.
            case 3:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.greensynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.greensynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.greensynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.greennum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.greendescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.greensppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.greenb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.greenb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.greenb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.greenb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.greensynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.greensppart));
            // Same mapping, using the grey resources.
            case 4:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.greysynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.greysynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.greysynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.greynum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.greydescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.greysppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.greyb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.greyb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.greyb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.greyb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.greysynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.greysppart));
            // Same mapping, using the orange resources.
            case 5:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.orangesynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.orangesynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.orangesynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.orangenum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.orangedescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.orangesppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.orangeb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.orangeb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.orangeb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.orangeb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.orangesynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.orangesppart));
            // Same mapping, using the pink resources.
            case 6:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.pinksynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.pinksynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.pinksynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.pinknum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.pinkdescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.pinksppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.pinkb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.pinkb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.pinkb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.pinkb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.pinksynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.pinksppart));
            // Same mapping, using the purple resources.
            case 7:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.purplesynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.purplesynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.purplesynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.purplenum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.purpledescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.purplesppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.purpleb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.purpleb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.purpleb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.purpleb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.purplesynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.purplesppart));
            // Same mapping, using the white resources.
            case 8:
                content = content.replaceAll("<t>", "<font color="+getText(R.string.whitesynonim)+">[")
                        .replaceAll("</t>", "]</font>")
                        .replaceAll("<tr>", "<font color="+getText(R.string.whitesynonim)+">[")
                        .replaceAll("</tr>", "]</font><br />")
                        .replaceAll("<synonims>", "<font color="+getText(R.string.whitesynonim)+">")
                        .replaceAll("</synonims>", "</font>")
                        .replaceAll("<num>", "<font color="+getText(R.string.whitenum)+">")
                        .replaceAll("</num>", "</font>")
                        .replaceAll("<descr>", "<font color="+getText(R.string.whitedescr)+">")
                        .replaceAll("</descr>", "</font>")
                        .replaceAll("<sppart>", "<font color="+getText(R.string.whitesppart)+">")
                        .replaceAll("</sppart>", "</font>")
                        .replaceAll("<b1>", "<font color="+getText(R.string.whiteb1)+">")
                        .replaceAll("</b1>", "</font>")
                        .replaceAll("<b2>", "<font color="+getText(R.string.whiteb2)+">")
                        .replaceAll("</b2>", "</font>")
                        .replaceAll("<b3>", "<font color="+getText(R.string.whiteb3)+">")
                        .replaceAll("</b3>", "</font>")
                        .replaceAll("<b4>", "<font color="+getText(R.string.whiteb4)+">")
                        .replaceAll("</b4>", "</font>")
                        .replaceAll("#tavtrn", (String) getText(R.string.whitesynonim))
                        .replaceAll("#tavsp", (String) getText(R.string.whitesppart));
                // The first pass never produces b4 tags, so a b4 color appears only when the
                // stored entry already contains that tag.
                break;
        }

        // An attribution paragraph with a link is added only when the linktofull resource contains
        // either of two substrings. It is added after the theme pass, so its inline-styled link is
        // not rewritten by the tag replacements.
        if(getString(R.string.linktofull).contains("caloriesrus") || getString(R.string.linktofull).contains("dobavkirus"))
            content += "<p>" + getString(R.string.calorizator) +
                    "<a href=\"http://www.calorizator.ru\" style=\"color: #fc9500;\">Calorizator.ru</a></p><br>";

        String result = "";

        // On ICE_CREAM_SANDWICH_MR1 and later, the body gets the theme background color. On older
        // versions the body is transparent and the computed backgcolor is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            result = "<html>" + css + "<body bgcolor=\"" + backgcolor + "\">" + content + "</body></html>";
        else
            result = "<html>" + css + "<body bgcolor=\"transparent\" style=\"background-color:transparent;\">" + content + "</body></html>";

        return result;
    }

    /**
     * Returns null if called before onCreate has created the database.
     */
    public DictionaryDatabase getDatabase() {
        return database;
    }

    /**
     * setPageIndex and getPageIndex do no validation, so any Integer, including null, is stored as
     * given.
     */
    public void setPageIndex(Integer index) {
        pageIndex = index;
    }

    /**
     * Maps the listTheme preference to a screen background drawable id using the same 1 to 8
     * numbering as buildHtml. It returns 0 for any other number, and 0 is not a valid resource id,
     * so callers have to handle it.
     */
    public int getBackgroundDrawable()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Integer colorTheme = Integer.valueOf(
                prefs.getString("listTheme", "2"));

        switch (colorTheme)
        {
            case 1:
                return R.drawable.main_background_black;
            case 2:
                return R.drawable.main_background_blue;
            case 3:
                return R.drawable.main_background_green;
            case 4:
                return R.drawable.main_background_grey;
            case 5:
                return R.drawable.main_background_orange;
            case 6:
                return R.drawable.main_background_pink;
            case 7:
                return R.drawable.main_background_purple;
            case 8:
                return R.drawable.main_background_white;
        }

        return 0;
    }

    /**
     * Returns a color resource id, not an ARGB value, so callers must resolve it through the
     * resources. It returns 0 when the theme is outside 1 to 8.
     */
    public int getWordColor()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Integer colorTheme = Integer.valueOf(
                prefs.getString("listTheme", "2"));

        switch (colorTheme)
        {
            case 1:
                return R.color.blackword;
            case 2:
                return R.color.blueword;
            case 3:
                return R.color.greenword;
            case 4:
                return R.color.greyword;
            case 5:
                return R.color.orangeword;
            case 6:
                return R.color.pinkword;
            case 7:
                return R.color.purpleword;
            case 8:
                return R.color.whiteword;
        }

        return 0;
    }

    /**
     * Picks the header drawable for the current theme, or returns 0 when the theme number is
     * outside 1 to 8.
     */
    public int getTopDrawable()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Integer colorTheme = Integer.valueOf(
                prefs.getString("listTheme", "2"));

        switch (colorTheme)
        {
            case 1:
                return R.drawable.top_black;
            case 2:
                return R.drawable.top_blue;
            case 3:
                return R.drawable.top_green;
            case 4:
                return R.drawable.top_grey;
            case 5:
                return R.drawable.top_orange;
            case 6:
                return R.drawable.top_pink;
            case 7:
                return R.drawable.top_purple;
            case 8:
                return R.drawable.top_white;
        }

        return 0;
    }

    /**
     * Returns the color resource id for buttons in the current theme, or 0 when the theme number
     * is outside 1 to 8.
     */
    public int getButtonColor()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Integer colorTheme = Integer.valueOf(
                prefs.getString("listTheme", "2"));

        switch (colorTheme)
        {
            case 1:
                return R.color.blackbutton;
            case 2:
                return R.color.bluebutton;
            case 3:
                return R.color.greenbutton;
            case 4:
                return R.color.greybutton;
            case 5:
                return R.color.orangebutton;
            case 6:
                return R.color.pinkbutton;
            case 7:
                return R.color.purplebutton;
            case 8:
                return R.color.whitebutton;
        }

        return 0;
    }

    /**
     * True for any non-empty query, including one made only of whitespace.
     */
    public boolean hasSearchQuery()
    {
        return !searchQuery.equals("");
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns null until onCreate has set the flag.
     */
    public Boolean getIsReference() {
        return isReference;
    }

    /**
     * Resolves the license lazily. On the first call, licenseState is -1, so the database is asked
     * whether its words table exists. If it does, the state becomes 1 and the method returns true;
     * otherwise the state becomes 0 and it returns false. Later calls return the cached answer
     * without touching the database. Nothing in this class resets licenseState, so the result
     * stays fixed for the life of the process. Any state other than -1 or 1 returns false.
     */
    public Boolean isPurchased() {
        if (licenseState.equals(-1)){
            if (getDatabase().hasWordsTable()) {
                licenseState = 1;
                return true;
            }
            else {
                licenseState = 0;
                return false;
            }
        }
        else if (licenseState.equals(1))
            return true;

        return false;
    }

    /**
     * Creates a new Typeface from the bundled asset on every call, so callers that need it
     * repeatedly should keep the result.
     */
    public Typeface getNotoSansTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/NotoSans.ttf");
    }

    /**
     * Application.onCreate runs before any activity, so every field set here is ready when screens
     * start. The three helpers each receive this Application.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        database = new DictionaryDatabase(this);
        searchQuery = "";
        pageIndex = 0;
        // Any resource value other than exactly "true" yields false.
        isReference = getString(R.string.isreference).equals("true");
        isFree = getString(R.string.isfree).equals("true");
        adBannerManager = new AdBannerManager(this);
        dictionaryUpdater = new DictionaryUpdater(this);
        navigationStack = new NavigationStack(this);
    }

    /**
     * The database is closed only when isReady reports true. Afterwards the field still holds the
     * same object.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (database.isReady())
            database.close();
    }

    /**
     * The platform calls onTerminate only in emulated process environments, so on devices the
     * database is closed by onLowMemory, not here.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        if (database.isReady())
            database.close();
    }
}
