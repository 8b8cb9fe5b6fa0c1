/*
 * App widget provider that shows one randomly chosen dictionary entry. onUpdate opens a read-only
 * SQLite file named by the dbpath preference and samples random ids until it has up to 29 entries
 * in the wanted direction. It keeps the entry with the longest description, puts its title and
 * HTML description into RemoteViews, and makes a click on the text open WrdActivity with that
 * entry in the extras. The next button sends nextButtonAction back to this provider, and onReceive
 * answers it with a fresh onUpdate for every instance. The database field is opened and closed
 * within a single onUpdate call.
 */
package net.solnonex.quranru2.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.Random;

public class Widget extends AppWidgetProvider {
	
	/**
	 * Action strings used both in the intents built here and in the check made by onReceive.
	 */
	public static String openWordAction = "OpenWord";
    public static String nextButtonAction = "NextButtonClick";
    private SQLiteDatabase database;
    /**
     * Size of the sampling arrays; the fill loop uses at most one fewer slot than this.
     */
    private int wordsPerWidget = 30;
	
	private void closeDatabase(Context context) {
        if (database != null)
        {
            database.close();
        }
    }
	
	/**
	 * Returns false when dbpath is empty or the open throws. The exception is swallowed, so
	 * onUpdate falls back to its error text.
	 */
	private boolean openDatabase(Context context)
    {
		try {
	        // get dictionary database path from app settings
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String dir = preferences.getString("dbpath", "");

			// if found, open the database
			if (!dir.equals("")) {
				// The file name dict.db is appended to the stored directory.
				String name = dir + "/dict.db";
				database = SQLiteDatabase.openDatabase(name, null,
						SQLiteDatabase.OPEN_READONLY);
				return true;
			}
		} catch (Exception e) {
		}

		return false;
    }
	
	/**
	 * Walks parentid links up the structure table for at most 7 queries, prepending each casename
	 * with " | ". A row whose own parentid is 0 adds no name. For example, 12 with parent 5, whose
	 * parent is 0, yields only casename(12). A missing row leaves parentId unchanged and repeats
	 * the query until the cap is reached.
	 */
	public String buildCaseTrail(Integer parentId) {
		int iCount = 0;
		String caseTrail = "";
		while (parentId != 0 && iCount < 7) {
			Cursor cursor = database.rawQuery(
					"SELECT _id, casename, parentid FROM structure WHERE (_id = ?) LIMIT 1",
					new String[] { parentId.toString() });
			if (cursor.moveToFirst()) {
				Integer parentIdCol = cursor.getColumnIndex("parentid");
				Integer casenameCol = cursor.getColumnIndex("casename");
				parentId = cursor.getInt(parentIdCol);
				Boolean hasParent = parentId != 0;
				if (hasParent) {
					if (!caseTrail.equals(""))
						caseTrail = " | ".concat(caseTrail);
					caseTrail = cursor.getString(casenameCol).concat(caseTrail);
				}
			}
			cursor.close();
			++iCount;
		}

		return caseTrail;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	  super.onReceive(context, intent);
	  // Other actions, including the system update broadcast, are dispatched by super.onReceive,
	  // which calls onUpdate itself.
	  if (intent.getAction().equals(nextButtonAction)) {
	     AppWidgetManager mgr = AppWidgetManager.getInstance(context);
	     ComponentName cn = new ComponentName(context.getPackageName(),
                 Widget.class.getName());
	     // Refreshes every placed instance of this widget, not only the one whose button was
	     // pressed.
	     onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
	  }
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	    int[] appWidgetIds) {
	  RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	      R.layout.layout_widget);

	  Intent it = new Intent(context, Widget.class);
	  it.setAction(nextButtonAction);
	  PendingIntent pe = PendingIntent.getBroadcast(context, 0, it, 0); 
	  remoteViews.setOnClickPendingIntent(R.id.widget_nextButton, pe);

	  // These defaults stay on screen whenever no entry is selected.
	  String listitem = "Error while opening database. Please run the dictionary application and check if the dictionary installed.";
		String caseword = "Error";
		Integer direction = 0;
		Integer dictid = 0;
		Integer parentid = 0;
		
		// Reference mode is switched on only when the isreference string resource is exactly
		// "true".
		Boolean isReference = context.getString(R.string.isreference).equals("true");

		String hierarchy = "";
		try {
			if (openDatabase(context)) {

				// Read last state values from Preferences
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				
				// Cached largest id; 0 means it has not been computed yet.
				Integer dbWordCount = preferences.getInt("dbwordscount", 0);
				// Gives 1 when the stored value equals direction1 or nothing is stored, otherwise
				// 2.
				Integer wantedDirection = 
						preferences.getString("widgetDirection",
								context.getString(R.string.direction1)).equals(
										context.getString(R.string.direction1)) ? 1 : 2;
				Boolean isEncrypted = false;

				// The database counts as encrypted when a table named encrypted exists.
				// Descriptions are then read from descrblob and decoded instead of being read from
				// descr.
				Cursor cursor = database
						.rawQuery(
								"select DISTINCT tbl_name from sqlite_master where tbl_name = 'encrypted'",
								null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.close();
						isEncrypted = true;
					}
					cursor.close();
				}
				
				
				// MAX(_id) serves as the word count. It is saved so that later updates skip this
				// query.
				if (dbWordCount == 0){
					Cursor c = database
							.rawQuery(
									"SELECT MAX(_id) AS cnt FROM dictionary",
									null);
		
					if (c.moveToFirst()) {
	
						int columnIndex = c.getColumnIndex("cnt");
						dbWordCount = c.getInt(columnIndex);
						
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("dbwordscount", dbWordCount);
						editor.apply();
					}
					c.close();
				}
				if (dbWordCount > 0) {
					int[] dictids = new int[wordsPerWidget];
					String[] cwords = new String[wordsPerWidget];
					String[] words = new String[wordsPerWidget];
					String[] listitems = new String[wordsPerWidget];
					Integer[] directions = new Integer[wordsPerWidget];
					Integer[] parentids = new Integer[wordsPerWidget];

					// Fills up to wordsPerWidget-1 slots; a miss on the id or a wrong direction
					// decrements ii to retry the same slot. After wordsPerWidget*100 picks it stops,
					// and ii holds the number of slots filled.
					int ii = 0;
					for (int picks = 0; ii < wordsPerWidget-1 && picks < wordsPerWidget*100; ii++, picks++) {
						String sqlQuery;
						// nextInt(dbWordCount-1)+1 ranges from 1 to dbWordCount-1. For example, a
						// count of 100 gives ids 1 to 99.
						Integer randomId = new Random().nextInt(dbWordCount-1) + 1;
						// Take a random word from the database
						if (isReference) {
							if (isEncrypted) {
								sqlQuery = "SELECT _id, word, caseword, descrblob, direction, parentid FROM dictionary WHERE _id=?";
							} else {
								sqlQuery = "SELECT _id, word, caseword, descr, direction, parentid FROM dictionary WHERE _id=?";
							}
						} else {
							if (isEncrypted) {
								sqlQuery = "SELECT _id, word, caseword, descrblob, direction FROM dictionary WHERE _id=?";
							} else {
								sqlQuery = "SELECT _id, word, caseword, descr, direction FROM dictionary WHERE _id=?";
							}
						}
						Cursor cu = database.rawQuery(sqlQuery,
								new String[] { randomId.toString() });
						if (cu.moveToFirst()) {
	
							int colWord = cu.getColumnIndex("word");
							int colCaseword = cu.getColumnIndex("caseword");
							int colDirection = cu.getColumnIndex("direction");
							int colDictid = cu.getColumnIndex("_id");
							String listitemtemp;
							if (isEncrypted) {
								int col = cu
										.getColumnIndex("descrblob");
								byte[] blob = cu.getBlob(col);
								StringDecoder sd = new StringDecoder();
								listitemtemp = sd.decode(blob);
							} else {
								listitemtemp = cu.getString(cu
										.getColumnIndex("descr"));
							}
	
							String wordtemp = cu.getString(colWord);
							String cword = cu.getString(colCaseword);
							Integer directiontemp = cu.getInt(colDirection);
							Integer dictidtemp = cu.getInt(colDictid);
							int colParentId = 0;
							Integer parentidtemp = 0;
							if (isReference) {
								colParentId = cu.getColumnIndex("parentid");
								parentidtemp = cu.getInt(colParentId);
							}
							// Direction 0 is accepted for either wanted direction.
							if (directiontemp == wantedDirection || directiontemp == 0){
								listitems[ii] = listitemtemp;
								directions[ii] = directiontemp;
								dictids[ii] = dictidtemp;
								words[ii] = wordtemp;
								cwords[ii] = cword;
								if (isReference) {
									parentids[ii] = parentidtemp;
								}
							}
							else ii--;
						}
						// retry when no row with this id exists
						else ii--;
						cu.close();
					}
					// When ii is 0, nothing was found. The error defaults stay, and the text gets
					// no click intent.
					if (ii > 0) {
					
						// find longest listitem (description) string:
						int maxLenIdx = 0;
						// Only the first ii slots are filled. On equal lengths the earlier slot is
						// kept.
						for (int i = 0; i < ii; i++) {
							if (listitems[i].length() > listitems[maxLenIdx].length()){
								maxLenIdx = i;
							}
						}

						String word = words[maxLenIdx];
						caseword = cwords[maxLenIdx];
						listitem = listitems[maxLenIdx];
						dictid = dictids[maxLenIdx];
						// Outside reference mode, parentids holds only nulls, so parentid becomes
						// null here; the bundle line below writes 0 in that case.
						parentid = parentids[maxLenIdx];
						direction = directions[maxLenIdx];
					
						if (isReference) {
							hierarchy = buildCaseTrail(parentid);
						}

						Bundle bundle = new Bundle();
						bundle.putInt("direction", direction);
						bundle.putInt("dictid", dictid);
						bundle.putInt("parentid", parentid != null ? parentid : 0);
						bundle.putString("descrhtml", listitem);
						bundle.putString("word", word);
						bundle.putString("caseword", caseword);
						bundle.putBoolean("camefromwidget", true);

						Intent intent = new Intent(context, WrdActivity.class);
						intent.putExtras(bundle);
						// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching
						// PendingIntent gets these new extras, so a click opens the entry shown
						// now.
						intent.setAction(openWordAction);
						PendingIntent pendingIntent = PendingIntent.getActivity(
						    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						remoteViews.setOnClickPendingIntent(
						    R.id.widget_articleText, pendingIntent);
					}
				}
		
				closeDatabase(context);
			}
		} catch (Exception e) {
			// Any value already assigned before the failure is shown; if the failure came before
			// selection, the error defaults are shown.
			closeDatabase(context);
		}

	  String wordText;
	  if (isReference){
	  	// In reference mode the title is the trail, " | ", then the case word. An empty trail
	  	// leaves a leading " | ".
	  	wordText = hierarchy.concat(" | ").concat(caseword);
	  }
	  else {
	  	wordText = caseword;
	  }
	  // cut the title when the case word is longer than 400 characters
	  remoteViews.setTextViewText(R.id.widgetWord,
	      caseword.length() > 400 ? wordText.substring(0, 400).concat("...") : wordText);
	  // The description is rendered as HTML through Html.fromHtml.
	  remoteViews.setTextViewText(R.id.widget_articleText, 
	      Html.fromHtml(listitem));
	  appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

}
