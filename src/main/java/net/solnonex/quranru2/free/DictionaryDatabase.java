/*
 * Opens two SQLite files by hand from a directory stored in the default shared preferences: a
 * read-only dictionary file and a writable user file for history and favorites. Every public query
 * method first calls openDatabases when the ready flag is false, so callers need no explicit open
 * step, and close clears the flag so the next call reopens. On each open, readSchema and
 * hasEncryptedTable probe which optional tables and columns exist; later queries pick the column
 * list or insert form from those flags. Searches use prefix ranges on lowercased words and, for
 * multiword input, nested joins through the words index tables.
 */
package net.solnonex.quranru2.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

public class DictionaryDatabase extends SQLiteOpenHelper {
	/**
	 * File names joined to the "dbpath" preference directory by openDatabases; the dictionary name
	 * is also handed to the helper's constructor.
	 */
	private static String dictFileName = "dict.db";
	private static String favFileName  = "fav.db"; 
	/**
	 * Schema flags filled by readSchema on each successful open; until then they stay false.
	 */
	Boolean hasWordsIndex = false;
	Boolean hasDictIdColumn = false;
	Boolean hasFavParentIdColumn = false;
	private SQLiteDatabase dictDb;
	private SQLiteDatabase userDb;
	/**
	 * Guard every public method checks; set only after both handles opened and the schema was
	 * read, and cleared by close or by isReady when a handle is found closed.
	 */
	private boolean ready = false;
	Context context; 
	/**
	 * Chooses between the descr and descrblob columns when an article is read; set from
	 * hasEncryptedTable right after each open.
	 */
	boolean isEncrypted = false;
	
	/**
	 * Version 1 and the empty onCreate and onUpgrade mean the helper never builds or migrates a
	 * schema; queries run on the handles that openDatabases opens itself.
	 */
	public DictionaryDatabase(Context context) {
		super(context, DictionaryDatabase.dictFileName, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Must run with both handles open, because it queries the dictionary file and the user file in
	 * turn.
	 */
	private void readSchema() {
		// wordsindex table present
		Cursor c = this.dictDb.rawQuery("SELECT name FROM sqlite_master WHERE name='wordsindex';", null);
		if (c != null) {
			if (c.moveToFirst()) {
				hasWordsIndex = true;
			} else {
				hasWordsIndex = false;
			}
			c.close();
		}
		// dictionary.id field
		hasDictIdColumn = false; 
		c = this.dictDb.rawQuery("PRAGMA table_info(dictionary);", null);
		if (c != null)
			if (c.moveToFirst()) {
				int idxName = c.getColumnIndex("name");
				do { 
					if (c.getString(idxName).equals("id"))
						hasDictIdColumn = true;			
				} while (c.moveToNext());
			}
		if (c != null)
			c.close();
		// favorites.parentid field
		hasFavParentIdColumn = false;
		// The same scan on the user file decides whether favorite and history inserts also write a
		// parentid value.
		c = this.userDb.rawQuery("PRAGMA table_info(favorites);", null);
		if (c != null)
			if (c.moveToFirst()) {
				int idxName = c.getColumnIndex("name");
				do { 
					if (c.getString(idxName).equals("parentid"))
						hasFavParentIdColumn = true;			
				} while (c.moveToNext());
			}
		if (c != null)
			c.close();
	}
	
	
	public Cursor getArticleById(Integer idx) {
		Cursor result;
		String[] whereArgs;
		String query = "";

		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		// Both branches select the same row; only the description column differs, so a caller must
		// read descrblob instead of descr when the dictionary is encrypted.
		if(!this.isEncrypted) {
			whereArgs = new String[1];
			whereArgs[0] = idx.toString();
			query = "SELECT _id, word, caseword, descr, direction FROM dictionary WHERE _id = ? LIMIT 1";
			result = this.dictDb.rawQuery(query, whereArgs);
		} else {
			whereArgs = new String[1];
			whereArgs[0] = idx.toString();
			query = "SELECT _id, word, caseword, descrblob, direction FROM dictionary WHERE _id = ? LIMIT 1";
			result = this.dictDb.rawQuery(query, whereArgs);
		}
		return result;
	}

	/**
	 * Returns false without throwing when the preferences cannot be read or either file fails to
	 * open; the public callers then return null, false or nothing.
	 */
	public boolean openDatabases() {
		String path;
		try {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// With no stored path the file names become "/dict.db" and "/fav.db".
				path = prefs.getString("dbpath", "");
			} catch (Exception ex) {
				return false;
			}
				
			try {
				this.dictDb = SQLiteDatabase.openDatabase(path + "/" + DictionaryDatabase.dictFileName, null, SQLiteDatabase.OPEN_READONLY);
				this.userDb = SQLiteDatabase.openDatabase(path + "/" + DictionaryDatabase.favFileName, null, SQLiteDatabase.OPEN_READWRITE);
				readSchema();
				// Ready is set before the encryption probe because hasEncryptedTable checks ready
				// itself; with the flag still false it would call openDatabases again and open a
				// second pair of handles.
				ready = true;
				//check if database is encrypted
				this.isEncrypted = hasEncryptedTable();

			} catch (Exception e) {
				// A handle that did open is closed again, so a retry does not leave it behind.
				close();
				return false;
			}
		
		return true;
	}

	public Cursor searchDictionaryPrefix(String word) {
		Cursor result;
		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		String prefixword = word.toLowerCase(Locale.getDefault());
		String[] whereArgs = new String[2];
		whereArgs[0] = prefixword;
		whereArgs[1] = prefixword + '\uffff';
		
		// Only rows marked searchable are returned, at most 150, in the stored ordernum order and
		// then by word.
		result = this.dictDb.rawQuery("SELECT * FROM dictionary "
		+ "WHERE (dictionary.word >= ?) AND (dictionary.word < ?) AND (dictionary.searchable='1') "
		+ "ORDER BY ordernum, word ASC "
		+ "LIMIT 150", whereArgs);

		return result;
	}	

	public Cursor searchWordTokens(String allwords) {
		Cursor result;
		if (!ready) {
			if (!openDatabases())
				return null;
		}

		// Tokenize words; each non-empty token wraps the query in another word filter
		StringTokenizer tokenizer = new StringTokenizer(allwords, " ");
		StringBuilder sqlbodyStart = new StringBuilder(500);
		StringBuilder sqlbodyEnd = new StringBuilder(500);
		String[] wordsArray = new String[tokenizer.countTokens() * 2];
		int wordscount = 0;
		// Only letters, digits, hyphens and apostrophes survive, so "don't," becomes "don't" and a
		// token of pure punctuation becomes empty and is skipped. Tokens are not lowercased here,
		// unlike in the prefix search.
		while (tokenizer.hasMoreTokens()) {
			StringBuilder checkedword = new StringBuilder(100);
			wordsArray[wordscount] = tokenizer.nextToken();
			for (int i = 0; i < wordsArray[wordscount].length(); i++) {
				char c = wordsArray[wordscount].charAt(i);
				if (Character.isLetter(c) || Character.isDigit(c)
						|| (c == '-') || (c == '\'')) {
					checkedword.append(c);
				}
			}
			wordsArray[wordscount] = checkedword.toString();
			if (!wordsArray[wordscount].equals("")) {
				wordsArray[wordscount + 1] = checkedword.append('\uffff')
						.toString();
				sqlbodyStart.append("SELECT DISTINCT dictionary.* FROM (");
				
				// Each level joins through wordsindex with at most 20 matching words, and keeps at
				// most 50 articles.
				sqlbodyEnd.append(") AS dictionary, wordsindex, ")
						.append("(SELECT * FROM words ")
						.append("WHERE ((words.word >= ?) AND (words.word < ?)) ")
						.append("LIMIT 20) AS words ")
						.append("WHERE (words._id = wordsindex.wordid) ")
						.append("AND (dictionary._id = wordsindex.articleid) ")
						.append("ORDER BY dictionary.ordernum, dictionary.word ASC ")
						.append("LIMIT 50");
				wordscount += 2;
			}
		}
		
		// Each kept token added one "SELECT DISTINCT dictionary.* FROM (" prefix and one closing
		// suffix, so the bare table name sits innermost. The first token's suffix is nearest the
		// table, so its placeholders come first, matching the order of the pairs in wordsArray.
		// For "ab cd" each level keeps only articles indexed under a word starting with that
		// token.
		// Only the kept pairs are bound; with no token kept there is nothing to search for.
		if (wordscount == 0)
			return null;
		String builtQuery = sqlbodyStart.toString().concat("dictionary").concat(sqlbodyEnd.toString());
		// The array was sized for every token, so copyOf trims it to the pairs actually used,
		// keeping the argument count equal to the placeholder count.
		result = this.dictDb.rawQuery(builtQuery, Arrays.copyOf(wordsArray, wordscount));
		return result;
	}
	
	/**
	 * Same prefix range as searchDictionaryPrefix, applied to the name column of the structure
	 * table.
	 */
	public Cursor searchStructurePrefix(String word) {
		Cursor result;
		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		String prefixword = word.toLowerCase(Locale.getDefault());
		String[] whereArgs = new String[2];
		whereArgs[0] = prefixword;
		whereArgs[1] = prefixword + '\uffff';

		result = this.dictDb.rawQuery("SELECT * FROM structure "
		+ "WHERE (structure.name >= ?) AND (structure.name < ?) AND (structure.searchable='1') "
		+ "ORDER BY ordernum, name ASC "
		+ "LIMIT 150", whereArgs);

		return result;
	}

	/**
	 * Same nesting as searchWordTokens, joined through structwordsindex and structwords instead.
	 */
	public Cursor searchStructureTokens(String allwords) {
		Cursor result;
		if (!ready) {
			if (!openDatabases())
				return null;
		}

		// Tokenize words; each non-empty token wraps the query in another word filter
		StringTokenizer tokenizer = new StringTokenizer(allwords, " ");
		StringBuilder sqlbodyStart = new StringBuilder(500);
		StringBuilder sqlbodyEnd = new StringBuilder(500);
		String[] wordsArray = new String[tokenizer.countTokens() * 2];
		int wordscount = 0;
		while (tokenizer.hasMoreTokens()) {
			StringBuilder checkedword = new StringBuilder(100);
			wordsArray[wordscount] = tokenizer.nextToken();
			for (int i = 0; i < wordsArray[wordscount].length(); i++) {
				char c = wordsArray[wordscount].charAt(i);
				if (Character.isLetter(c) || Character.isDigit(c)
						|| (c == '-') || (c == '\'')) {
					checkedword.append(c);
				}
			}
			wordsArray[wordscount] = checkedword.toString();
			if (!wordsArray[wordscount].equals("")) {
				wordsArray[wordscount + 1] = checkedword.append('\uffff')
						.toString();
				sqlbodyStart.append("SELECT DISTINCT structure.* FROM (");
				
				sqlbodyEnd.append(") AS structure, structwordsindex, ")
						.append("(SELECT * FROM structwords ")
						.append("WHERE ((structwords.word >= ?) AND (structwords.word < ?)) ")
						.append("LIMIT 20) AS structwords ")
						.append("WHERE (structure._id = structwordsindex.structid) ")
						.append("AND (structwords._id = structwordsindex.wordid) ")
						.append("ORDER BY structure.ordernum, structure.name ASC ")
						.append("LIMIT 50");
				wordscount += 2;
			}
		}
		
		
		if (wordscount == 0)
			return null;
		// For "ab cd" this yields two nested SELECT DISTINCT structure.* levels around the bare
		// structure table, bound to four arguments.
		String builtQuery = sqlbodyStart.toString().concat("structure").concat(sqlbodyEnd.toString());
		result = this.dictDb.rawQuery(builtQuery, Arrays.copyOf(wordsArray, wordscount));
		return result;
	}	


	public Cursor getHistory() {
		
		if (!ready) {
			if (!openDatabases())
				return null;
		}

		// Newest entries first, capped at 600 rows.
		return this.userDb.rawQuery("SELECT * FROM history ORDER BY updatetime DESC LIMIT 600", null);
	}

	public void deleteHistoryEntry(Integer dbid) {
		
		if (!ready) {
			if (!openDatabases())
				return;
		}
		
		// Removes every history row carrying this dictionary id, not only one.
		this.userDb.execSQL("DELETE FROM history WHERE dict_id = ?", new Object[] { dbid.toString() });
	}

	public Cursor getFavorites() {
		
		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		// Favorites come back alphabetically by word, capped at 600 rows.
		return this.userDb.rawQuery("SELECT * FROM favorites ORDER BY word ASC LIMIT 600", null);
	}

	/**
	 * Like getArticleById but also returns parentid, so a caller can walk up the structure tree.
	 */
	public Cursor getArticleDetail(Integer idx) {

		Cursor result;
		String[] whereArgs;
		String query;

		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		if(!this.isEncrypted) {
			query = "SELECT _id, word, caseword, descr, direction, parentid FROM dictionary WHERE _id = ? LIMIT 1";
			whereArgs = new String[1];
			whereArgs[0] = idx.toString();
			result = this.dictDb.rawQuery(query, whereArgs);
		} else {
			query = "SELECT _id, word, caseword, descrblob, direction, parentid FROM dictionary WHERE _id = ? LIMIT 1";
			whereArgs = new String[1];
			whereArgs[0] = idx.toString();
			result = this.dictDb.rawQuery(query, whereArgs);
		}
		return result;
	}

	public Cursor getStructureChildren(Integer parentId) {

		Cursor result;
		String[] whereArgs = new String[1];

		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		// Zero asks for the top level: the root is the first structure row whose parentid is 0,
		// and its children are listed.
		if (parentId.equals(0)){  //get root element id
			result = this.dictDb.rawQuery("SELECT _id FROM structure WHERE parentid=0 LIMIT 1", null);
		    result.moveToFirst();
			int rootIdIdx = result.getColumnIndex("_id");
			Integer rootId = result.getInt(rootIdIdx);
			result.close();
			
			whereArgs[0] = rootId.toString();
			result = this.dictDb.rawQuery("SELECT * FROM structure WHERE parentid=? ORDER BY ordernum, name ASC LIMIT 150", whereArgs);
		} else {
			whereArgs[0] = parentId.toString();
			result = this.dictDb.rawQuery("SELECT * FROM structure WHERE parentid=? ORDER BY ordernum, name ASC LIMIT 150", whereArgs);
		}
		
		return result;
	}

	public Cursor getDictionaryChildren(Integer parentId) {

		Cursor result;
		String[] whereArgs = new String[1];

		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		if (parentId.equals(0)){  //get root element id
			// The root id comes from the structure table, and the dictionary rows under it are
			// listed.
			result = this.dictDb.rawQuery("SELECT _id FROM structure WHERE parentid=0 LIMIT 1", null);
		    result.moveToFirst();
			int rootIdIdx = result.getColumnIndex("_id");
			Integer rootId = result.getInt(rootIdIdx);
			result.close();
			
			whereArgs[0] = rootId.toString();
			result = this.dictDb.rawQuery("SELECT * FROM dictionary WHERE parentid = ? ORDER BY ordernum, word ASC LIMIT 150", whereArgs);
		} else {
			whereArgs[0] = parentId.toString();
			result = this.dictDb.rawQuery("SELECT * FROM dictionary WHERE parentid = ? ORDER BY ordernum, word ASC LIMIT 150", whereArgs);
		}
		return result;

	}

	public void clearHistory() {
		if (!ready) {
			if (!openDatabases())
				return;
		}

		this.userDb.execSQL("DELETE FROM history", new Object[0]);
		// VACUUM after the delete rebuilds the user file so the freed pages are returned.
		this.userDb.execSQL("VACUUM", new Object[0]);
	}
	
	public void clearFavorites() {
		if (!ready) {
			if (!openDatabases())
				return;
		}

		this.userDb.execSQL("DELETE FROM favorites", new Object[0]);
		this.userDb.execSQL("VACUUM", new Object[0]);
	}
	
	
	public void removeFavorite(Integer dbid) {
		
		if (!ready) {
			if (!openDatabases())
				return;
		}
		
		// Deletes all favorites for this dictionary id.
		this.userDb.execSQL("DELETE FROM favorites WHERE dict_id = ?", new String[] { dbid.toString() });
	} 

	/**
	 * An article already in favorites only gets its timestamp refreshed by row _id; otherwise a
	 * new row is inserted, optionally with the structure path prefixed to caseword.
	 */
	public void addToFavorites(String word, String caseword, Integer direction, Integer dbid, Boolean addParent) {

		if (!ready) {
			if (!openDatabases())
				return;
		}
		
		String[] whereArgs = new String[1];
		Cursor result;

		whereArgs[0] = dbid.toString();
		result = this.userDb.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", whereArgs);

		Long updatetime = System.currentTimeMillis();
		Integer parentId = 0;
		
		if (result.moveToFirst()) {
			int idIdx = result.getColumnIndex("_id");
			Integer favId = result.getInt(idIdx);
			this.userDb.execSQL("UPDATE favorites SET updatetime=? WHERE _id=?", new Object[] {updatetime, favId});
		} else {
			if (addParent) {
				Cursor parentResult = this.dictDb.rawQuery("SELECT parentid FROM dictionary WHERE _id = ? LIMIT 1", new String[] { dbid.toString() });
				if (parentResult.moveToFirst()) {
					int parentidIdx = parentResult.getColumnIndex("parentid");
					parentId = parentResult.getInt(parentidIdx);
					// With breadcrumb "B  |  C" and caseword "x", the stored caseword becomes "B
					// |  C  |  x"; an empty breadcrumb leaves caseword unchanged.
					String breadcrumb = this.buildBreadcrumb(parentResult.getInt(parentidIdx)); //returns max 7 levels
					if (!breadcrumb.equals(""))
						breadcrumb = breadcrumb.concat("  |  ");
					caseword = breadcrumb.concat(caseword);
				}
				parentResult.close();
			}
			
			// Without a parentid column in favorites, the parent found above is looked up for the
			// breadcrumb only and not stored.
			if(!hasFavParentIdColumn) {
				Object[] insertArgs = new Object[5];
				insertArgs[0] = word;
				insertArgs[1] = caseword;
				insertArgs[2] = direction;
				insertArgs[3] = dbid;
				insertArgs[4] = updatetime;
				
				this.userDb.execSQL("INSERT INTO favorites (word, caseword, direction, dict_id, updatetime) VALUES (?, ?, ?, ?, ?)", insertArgs);
			} else {
				Object[] insertArgs = new Object[6];
				insertArgs[0] = word;
				insertArgs[1] = caseword;
				insertArgs[2] = direction;
				insertArgs[3] = parentId;
				insertArgs[4] = dbid;
				insertArgs[5] = updatetime;
				
				this.userDb.execSQL("INSERT INTO favorites (word, caseword, direction, parentid, dict_id, updatetime) VALUES (?, ?, ?, ?, ?, ?)", insertArgs);
			}
		}
		
		result.close();
	}

	/**
	 * Mirrors addToFavorites for the history table; a repeat visit only moves the entry's
	 * timestamp forward.
	 */
	public void addToHistory(String word, String caseword, Integer direction, Integer dbid, Boolean addParent) {

		if (!ready) {
			if (!openDatabases())
				return;
		}

		String[] whereArgs = new String[1];
		Cursor result;

		whereArgs[0] = dbid.toString();
		result = this.userDb.rawQuery("SELECT _id FROM history WHERE dict_id = ? ORDER BY caseword LIMIT 1", whereArgs);
		
		Long updatetime = System.currentTimeMillis();
		Integer parentId = 0;

		if (result.moveToFirst()) {
			// Updates by dict_id, so any duplicate rows for the same article all get the new time.
			this.userDb.execSQL("UPDATE history SET updatetime = ? WHERE dict_id = ?", new Object[] {updatetime, dbid});
		} else {
			if (addParent) {
				Cursor parentResult = this.dictDb.rawQuery("SELECT parentid FROM dictionary WHERE _id = ? LIMIT 1", new String[] { dbid.toString() });
				if (parentResult.moveToFirst()) {
					int parentidIdx = parentResult.getColumnIndex("parentid");
					parentId = parentResult.getInt(parentidIdx);
					String breadcrumb = this.buildBreadcrumb(parentResult.getInt(parentidIdx)); //returns max 7 levels
					if (!breadcrumb.equals(""))
						breadcrumb = breadcrumb.concat("  |  ");
					caseword = breadcrumb.concat(caseword);
				}
				parentResult.close();
			}
			
			// The insert form is chosen by the parentid probe made on the favorites table, not on
			// history.
			if(!hasFavParentIdColumn) {
				Object[] insertArgs = new Object[5];
				insertArgs[0] = word;
				insertArgs[1] = caseword;
				insertArgs[2] = direction;
				insertArgs[3] = dbid;
				insertArgs[4] = updatetime;
				
				this.userDb.execSQL("INSERT INTO history (word, caseword, direction, dict_id, updatetime) VALUES (?, ?, ?, ?, ?)", insertArgs);
			} else {
				Object[] insertArgs = new Object[6];
				insertArgs[0] = word;
				insertArgs[1] = caseword;
				insertArgs[2] = direction;
				insertArgs[3] = parentId;
				insertArgs[4] = dbid;
				insertArgs[5] = updatetime;

				this.userDb.execSQL("INSERT INTO history (word, caseword, direction, parentid, dict_id, updatetime) VALUES (?, ?, ?, ?, ?, ?)", insertArgs);
			}
		}
		result.close();
	}

	/**
	 * Returns false both when the article is not a favorite and when the databases cannot be
	 * opened.
	 */
	public Boolean isFavorite(Integer dbid) {

		if (!ready) {
			if (!openDatabases())
				return false;
		}

		String[] whereArgs = new String[1];
		Cursor result;

		whereArgs[0] = dbid.toString();
		result = this.userDb.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", whereArgs);

		Boolean found = result.moveToFirst();
		result.close();
		return found;
	}

	public Cursor searchDictionaryByDirection(String word,
			Integer articleDirection) {

		Cursor result;
		String[] whereArgs;
		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		String prefixword = word.toLowerCase(Locale.getDefault());
		
		// Direction 0 means no direction filter.
		if(articleDirection.equals(0))
		{
			whereArgs = new String[2];
			whereArgs[0] = prefixword;
			whereArgs[1] = prefixword + '\uffff';
			result = this.dictDb.rawQuery("SELECT dictionary._id, dictionary.word, dictionary.caseword, " + 
					"dictionary.direction FROM dictionary " + 
					"WHERE (dictionary.word >= ?) AND (dictionary.word < ?) " +
					"ORDER BY dictionary.word " + 
					"LIMIT 150", whereArgs);
		}
		else
		{
			whereArgs = new String[3];
			whereArgs[0] = prefixword;
			whereArgs[1] = prefixword + '\uffff';
			whereArgs[2] = articleDirection.toString();
			// The inner query takes at most 10000 prefix matches; only those are filtered by
			// direction, and at most 150 are returned.
			result = this.dictDb.rawQuery("SELECT dictionary._id, dictionary.word, dictionary.caseword, " + 
					"dictionary.direction FROM (" +
					"SELECT dictionary._id, dictionary.word, dictionary.caseword, " + 
					"dictionary.direction FROM dictionary " +
					"WHERE (dictionary.word >= ?) AND (dictionary.word < ?) " + 
					"LIMIT 10000) AS dictionary " +
					"WHERE (dictionary.direction = ?) " +  
					"ORDER BY dictionary.word " + 
					"LIMIT 150", whereArgs);
		}
		
		return result;

	}

	@Override
	public synchronized void close() {
		try {
			if (this.userDb != null)
				this.userDb.close();
			
			if (this.dictDb != null)
				this.dictDb.close();
			
			ready = false;
			super.close();
		} catch (Exception ex) {
		}
	}
	
	public boolean isReady() {
		boolean result = false;
		// Recomputes ready from the actual handle state, so after a handle is closed elsewhere the
		// next query reopens both files.
		if ((dictDb != null) && (userDb != null) && dictDb.isOpen() && userDb.isOpen())
			result = true;
		ready = result;
		return result;
	}
	
	public Boolean hasWordsTable() {
		
		Boolean result = false;
		
		// Unlike the other Boolean checks, this returns null, not false, when the databases cannot
		// be opened.
		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		Cursor c = this.dictDb.rawQuery("SELECT DISTINCT name FROM sqlite_master WHERE name = 'words'", null);
		  if (c != null ) {
		     if  (c.getCount() > 0) {
		    	 result = true;
		    	 c.close();
		     } else {
		    	 result = false;
		    	 c.close();
		     }
		  }
		  return result;
	}
	
	/**
	 * Walks from parentId up the structure table, prepending each casename with "  |  " between
	 * names. For a chain 12 ("C", parent 5) to 5 ("B", parent 1) to 1 (parent 0), the result is "B
	 * |  C"; the node whose parent is 0 is left out.
	 */
	public String buildBreadcrumb(Integer parentId) {
		
		Cursor result;
		String[] whereArgs;
		
		if (!ready) {
			if (!openDatabases())
				return null;
		}
		
		String query = "SELECT _id, casename, parentid FROM structure WHERE (_id = ?) LIMIT 1";
		int caseNameIdx;
		int parentIdIdx;
		Integer parentHolder;
		String path = "";
		String caseNameHolder;
		Integer nestLevel = 0;
		
		// Stops at parent 0 or after seven lookups. A missing row leaves parentId unchanged, so
		// the same id is queried again until the seven-lookup cap ends the loop.
		while( !parentId.equals(0) && nestLevel < 7) {
			whereArgs = new String[1];
			whereArgs[0] = parentId.toString();
			result = this.dictDb.rawQuery(query, whereArgs);
			if (result.moveToFirst()) {
				caseNameIdx = result.getColumnIndex("casename");
				parentIdIdx = result.getColumnIndex("parentid");
				parentHolder = result.getInt(parentIdIdx);
				
				if (!parentHolder.equals(0)) {
					if (!path.equals(""))
						path = "  |  ".concat(path);
					caseNameHolder = result.getString(caseNameIdx);
					path = caseNameHolder.concat(path);
				}
				
				parentId = parentHolder;

			}
			result.close();
			nestLevel++;
		}
		return path;
		
	}
	
	public boolean hasEncryptedTable() {
		if (!ready) {
			if (!openDatabases())
				return false;
		}
		
		// The presence of an "encrypted" table alone marks the dictionary as encrypted.
		Cursor c = this.dictDb.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = 'encrypted'", null);
		  if (c != null ) {
		     if  (c.getCount() > 0) {
		    	 c.close();
				 return true;
		     } else {
		    	 c.close();
		     }
		  }
		  return false;
	}
	
	/**
	 * Never opens the databases; returns 0 when they are not ready or the dictionary is not
	 * encrypted, otherwise the versionid from the first row of the encrypted table.
	 */
	public int getEncryptedVersion() {
		
		if (!ready) 
			return 0;
			
		if(this.isEncrypted) {													
			Cursor c = this.dictDb.rawQuery("SELECT versionid FROM encrypted", null);
			if (c != null) {
				c.moveToFirst();
				int propVersionidIdx = c.getColumnIndex("versionid");
				Integer result = c.getInt(propVersionidIdx);
				c.close();
				return  result;
			}
		}
		return 0;
			
	}
}
