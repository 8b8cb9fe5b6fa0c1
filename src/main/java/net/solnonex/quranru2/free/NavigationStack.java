/*
 * Keeps a browser-style back/forward history of app screens. Eight parallel lists hold, for each
 * entry, the Activity and the data needed to reopen it. index points at the current entry, with -1
 * meaning empty. push adds an entry and drops any forward entries. goBack finishes the current
 * activity but keeps its entry, so goForward can relaunch it from the stored data; the next push
 * then only re-binds that entry to the new activity.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class NavigationStack
{
    MyApp app;
    /**
     * Every list has the same length, and index ranges from -1 up to that length minus one.
     */
    Integer index = -1;
    // false while goForward reopens a stored entry; the next push then only records the new activity
    Boolean pendingPush = true;

    ArrayList<Activity> activities;
    ArrayList<Integer> kinds;
    ArrayList<Integer> dictIds;
    ArrayList<Integer> ids;
    ArrayList<Integer> directions;
    ArrayList<String> descrHtmls;
    ArrayList<String> caseWords;
    ArrayList<String> words;

    public NavigationStack(MyApp app)
    {
        this.app = app;
        this.activities = new ArrayList<Activity>();
        this.kinds = new ArrayList<Integer>();
        this.dictIds = new ArrayList<Integer>();
        this.ids = new ArrayList<Integer>();
        this.directions = new ArrayList<Integer>();
        this.descrHtmls = new ArrayList<String>();
        this.caseWords = new ArrayList<String>();
        this.words = new ArrayList<String>();
        this.index = -1;
    }


    /**
     * Finishing the activity returns the user to the screen below. The entry stays in the lists,
     * so canGoForward becomes true.
     */
    public void goBack()
    {
        if (this.index >= 0)
        {
            this.activities.get(this.index).finish();
            this.index--;
        }
    }


    public void push(Activity activity, Integer kind, Integer dictId, Integer id, Integer direction, String descrHtml, String caseWord, String word)
    {
        // Re-bind case: moves index to the entry that goForward reopened and replaces only its
        // Activity, keeping its stored data.
        if (!this.pendingPush)
        {
            this.pendingPush = true;
            this.index++;
            this.activities.set(index, activity);
            return;
        }

        // Drops forward history first. Example: with four entries and index 1 after two goBack
        // calls, the loop removes entries 3 and 2; the new entry is then appended at position 2
        // and index becomes 2.
        while (this.kinds.size() > this.index + 1)
        {
            this.activities.remove(this.activities.size() - 1);
            this.kinds.remove(this.kinds.size() - 1);
            this.dictIds.remove(this.dictIds.size() - 1);
            this.ids.remove(this.ids.size() - 1);
            this.directions.remove(this.directions.size() - 1);
            this.descrHtmls.remove(this.descrHtmls.size() - 1);
            this.caseWords.remove(this.caseWords.size() - 1);
            this.words.remove(this.words.size() - 1);
        }

        this.activities.add(activity);
        this.kinds.add(kind);
        this.ids.add(id);
        this.dictIds.add(dictId);
        this.directions.add(direction);
        this.descrHtmls.add(descrHtml);
        this.caseWords.add(caseWord);
        this.words.add(word);
        this.index++;
    }


    public void goForward()
    {

        if (this.index < this.kinds.size() - 1)
        {
            // The current activity starts the next screen, so the new screen opens on top of it
            // and its result goes back to it.
            Activity activity = this.activities.get(this.index);

            Integer dictId = this.dictIds.get(this.index + 1);
            Integer id = this.ids.get(this.index + 1);
            Integer direction = this.directions.get(this.index + 1);
            String descrHtml = this.descrHtmls.get(this.index + 1);
            String word = this.words.get(this.index + 1);
            String caseWord = this.caseWords.get(this.index + 1);

            this.pendingPush = false;

            // Kind codes: 1 reopens the main page at the stored id, 2 opens the word screen with
            // its stored extras, and 3 to 6 open favourites, history, settings and about. Any
            // other kind launches nothing, while pendingPush stays false.
            if (this.kinds.get(this.index + 1) == 1)
            {
                app.setPageIndex(id);
                Intent i = new Intent(this.app, MainActivity.class);
                activity.startActivityForResult(i, 0);
            }

            if (this.kinds.get(this.index + 1) == 2)
            {
                Bundle b = new Bundle();
                b.putInt("direction", direction);
                b.putInt("dictid", dictId);
                b.putBoolean("camefromwidget", false);
                b.putString("descrhtml", descrHtml);
                b.putString("word", word);
                b.putString("caseword", caseWord);
                Intent i = new Intent(this.app, WrdActivity.class);
                i.putExtras(b);
                activity.startActivityForResult(i, 0);
            }

            if (this.kinds.get(this.index + 1) == 3)
            {
                Intent i = new Intent(this.app, FavActivity.class);
                activity.startActivityForResult(i, 0);
            }

            if (this.kinds.get(this.index + 1) == 4)
            {
                Intent i = new Intent(this.app, HistActivity.class);
                activity.startActivityForResult(i, 0);
            }

            if (this.kinds.get(this.index + 1) == 5)
            {
                Intent i = new Intent(this.app, SettingsActivity.class);
                activity.startActivityForResult(i, 0);
            }

            if (this.kinds.get(this.index + 1) == 6)
            {
                Intent i = new Intent(this.app, AboutActivity.class);
                activity.startActivityForResult(i, 0);
            }
        }
    }

    public void popAll()
    {
        // Stops at 0, so the first entry's activity is never finished here. Forward entries remain
        // in the lists.
        while (this.index > 0)
        {
            this.activities.get(this.index).finish();
            this.index--;
        }
    }


    /**
     * True for the current entry's activity, and for any activity once the stack is empty. A
     * screen that back has already left is not current while the one under it is shown.
     */
    public Boolean isCurrent(Activity activity)
    {
        return (this.index < 0) || (this.activities.get(this.index) == activity);
    }


    /**
     * False at the root (index 0) as well as when the stack is empty.
     */
    public Boolean canGoBack()
    {
        return (this.index > 0);
    }


    public Boolean canGoForward()
    {
        if (this.kinds.size() > this.index + 1)
        {
            return true;
        }

        return false;
    }
}
