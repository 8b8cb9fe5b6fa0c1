/*
 * Runs the main list screen of a dictionary or reference book: a search box, a word list and an
 * optional article pane beside the list. The parallel lists wordIds and words feed
 * WordListAdapter. Searching, clearing and structure browsing each refill both lists and call
 * notifyDataSetChanged. In reference mode a screen lists the children of one structure node, read
 * from the app's page index in onCreate. Tapping a structure row sets that index and starts
 * another MainActivity; tapping an article loads it, records it in history and shows it in the
 * pane or in WrdActivity. onCreate wires the views and pushes the screen onto the shared
 * navigation stack, onResume reapplies preferences, theme and navigation state, and onPause closes
 * the database that onResume reopens.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends Activity implements OnClickListener{

	/**
	 * activityContext is the activity itself and serves calls that need a window, such as the
	 * licence dialog and the rate prompt. baseContext serves the font file and package lookups.
	 */
	Context activityContext;
	Context baseContext;
	
	/**
	 * Built once in onCreate. The speech button in the article pane is shown only when this object
	 * reports that it can speak the current article's direction.
	 */
	Speaker pronouncer;
	AppRater appRater;
	
	DrawerLayout drawerLayout;
	SideMenu sideMenu;
	ListView sideMenuList;
	/**
	 * Set true at the very end of onResume and false at the start of onPause.
	 */
	Boolean resumed=false;
	RelativeLayout adsLayout;
	Typeface typeface;
	
	/**
	 * Both values are reloaded from preferences in every onResume, and the adapter reads them
	 * again for each row it draws.
	 */
	Boolean useEmbeddedFont=false;
	Float fontSize=Float.valueOf("20");
	
	/**
	 * Chooses between showing a tapped article in the right-hand pane and opening WrdActivity.
	 * onCreate defaults it to true on large or xlarge screens; onResume and the item click default
	 * it to true on xlarge screens only.
	 */
	Boolean showArticleNearList;
	/**
	 * Values 1 to 8 pick the row highlight drawable and text colour. Any other value leaves the
	 * layout defaults in place.
	 */
	Integer listTheme=2;
	
	private LicenseCallback licenseCallbackDummy;
	/**
	 * Both objects are created in onCreate only when the isfree string resource is not "true".
	 */
	private LicenseCheckerCallback licenseCallback;
	private LicenseChecker licenseChecker;		
	
	/**
	 * wordIds and words are parallel: index i of each describes the same list row. Every refill
	 * clears both lists and appends to them in step. The adapter wraps words, while getView and
	 * the click handler look up wordIds by the same position.
	 */
	ArrayList <Integer> wordIds;
	ArrayList <String> words;
	WordListAdapter adapter;
	
	String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Placeholder: replace with the app's own random 20-byte salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };	
	
	/**
	 * These fields hold the last opened article: direction, id, parent, HTML body and both
	 * spellings of the word. Favourites, history, speech and the Bundle passed to WrdActivity read
	 * them.
	 */
	Integer direction=0;
	Integer dictId=0;
	Integer parentId=0;
	/**
	 * -1 means no row has been tapped. onResume unchecks this position so the highlight does not
	 * survive a return to the screen.
	 */
	Integer selectedPosition=-1;
	String descrHtml="";
	String word="";
	String caseWord="";
	String articleHtml="";
	/**
	 * The structure node this screen lists in reference mode. Set once in onCreate and used for
	 * empty searches, the clear button and the breadcrumb.
	 */
	Integer currentParentId=0;
	/**
	 * 0, 1 or 2, persisted under "dictdirection". It selects the search direction and the icon on
	 * the middle direction button.
	 */
	Integer dictDirection=0;
	String direction2Locale="";
	String direction1Locale="";
    
	/**
	 * Streams assets/fonts/<filename> into an app-private file of the same name in 1 KB chunks.
	 * Returns true only when the whole copy completed. onCreate calls it only when that file does
	 * not yet exist, so a successful copy happens once per install.
	 */
	private boolean copyFontFromAssets(Context context, String filename) {
    	boolean res = false;
    	InputStream myInput;
		try {
			FileOutputStream myOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
			String assetPath = "fonts/" + filename;
	    	myInput = context.getAssets().open(assetPath);
	    	byte[] buffer = new byte[1024];
	        int length;
	        // read returns -1 at end of stream, which ends the loop.
	        while ((length = myInput.read(buffer))>0){
	            myOutput.write(buffer, 0, length);
	        }
	        myOutput.close();
	        myInput.close();
	        res = true;
		} catch (Exception e) {
			// A partial copy is removed, so the next start copies the font again.
			context.deleteFile(filename);
		}
        return res;
	}

    /**
     * The ad banner manager is active only in the free build. Other builds start a licence check here
     * and hide the ad area.
     */
    public void updateAdVisibility() {
		MyApp mApp = (MyApp) getApplicationContext(); 
		mApp.adBannerManager.setActive(mApp.isFree);
		
		if (mApp.isFree) adsLayout.setVisibility(View.VISIBLE);
		else {
			// LicenseChecker reports its result asynchronously through licenseCallback, so the ad
			// area is hidden before any answer arrives.
			licenseChecker.checkAccess(licenseCallback);
			adsLayout.setVisibility(View.GONE);
		}
	}
    
    /**
     * Rebuilds the list from the trimmed search text. In reference mode, non-empty text lists
     * matching structure entries first and dictionary words after them. Purchased copies use token
     * search and others use prefix search. Empty text lists the children of currentParentId again.
     * Outside reference mode, only non-empty text triggers a search, filtered by dictDirection;
     * empty text leaves the list as it is.
     */
    public void onSearchTextChanged(Editable editable) {
    	
    	// Trimming means text of only spaces counts as empty.
    	String word = editable.toString().trim();
		
		MyApp mApp = (MyApp) getApplicationContext();
    	
		if (mApp.getIsReference()) {
			if (word.length()>=1) {
				Cursor cursor; 
				if (mApp.isPurchased()) cursor = mApp.getDatabase().searchStructureTokens(word); 
				else cursor = mApp.getDatabase().searchStructurePrefix(word); 
				
				// Cleared once here so that the dictionary results below are appended after the
				// structure results instead of replacing them.
				words.clear();
		    	wordIds.clear();
				int ind1,ind2;
		    	// A null cursor skips its group; the other group still fills the list.
		    	if (cursor !=null) {
					if (cursor.moveToFirst()) {
						ind1 = cursor.getColumnIndex("casename");
						ind2 = cursor.getColumnIndex("_id");
						do {
							String entry = cursor.getString(ind1);
							// structure entries are stored with an offset of 100000000
							dictId = cursor.getInt(ind2)+100000000;
							// For example, _id 42 is stored as 100000042. This loop also
							// overwrites the dictId field, so afterwards it holds the last row's
							// id.
							wordIds.add(dictId);
							words.add(entry);
						} while (cursor.moveToNext());
				    }
				    cursor.close();
				}
				// Dictionary rows keep their plain ids, which keeps them below the 100000000
				// structure range.
				if (mApp.isPurchased()) cursor = mApp.getDatabase().searchWordTokens(word); 
				else cursor = mApp.getDatabase().searchDictionaryPrefix(word); 
				
		    	if (cursor !=null) {
					if (cursor.moveToFirst()) {
						ind1 = cursor.getColumnIndex("caseword");
						ind2 = cursor.getColumnIndex("_id");
						do { 
							String entry = cursor.getString(ind1);
							dictId = cursor.getInt(ind2);
							wordIds.add(dictId);
							words.add(entry);
						} while (cursor.moveToNext());
				    }
				    cursor.close();
				}
				// A single notification after both groups have been added, so the list redraws
				// once.
				adapter.notifyDataSetChanged();
			} else {
				loadSubEntries(currentParentId);
			}
		} else {
			if (word.length()>=1) {
		    	Cursor cursor = mApp.getDatabase().searchDictionaryByDirection(word, dictDirection);
	        	// Returns before clearing, so the previous results stay on screen when the query
	        	// yields no cursor.
	        	if (cursor == null) return;
	        	words.clear();
		    	wordIds.clear();
		    	if (cursor.moveToFirst()) {
					int ind1 = cursor.getColumnIndex("caseword");
					int ind2 = cursor.getColumnIndex("_id");
					do { 
						String entry = cursor.getString(ind1);
						dictId = cursor.getInt(ind2);
						wordIds.add(dictId);
						words.add(entry);
					} while (cursor.moveToNext());
			    }
			    adapter.notifyDataSetChanged();
			    cursor.close();
			}
		}
    }
    
    /**
     * Lists the children of node parId: structure children first, with ids shifted by 100000000,
     * then dictionary entries under the same node. Both lists are cleared even if both cursors are
     * null, so a missing node shows an empty list.
     */
    public void loadSubEntries(Integer parId) {
		MyApp mApp = (MyApp) getApplicationContext();
    	Cursor cursor = mApp.getDatabase().getStructureChildren(parId);
    	wordIds.clear();
    	words.clear();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int ind1 = cursor.getColumnIndex("casename");
				int ind2 = cursor.getColumnIndex("_id");
				do { 
					String hWord = cursor.getString(ind1);
					Integer hId = cursor.getInt(ind2);
					// For example, child 7 becomes 100000007. getView gives it a chevron, and a
					// tap opens it as a new page.
					wordIds.add(hId + 100000000);
					words.add(hWord);
				} while (cursor.moveToNext());
			}
		    cursor.close();
		}
    	cursor = mApp.getDatabase().getDictionaryChildren(parId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int ind1=cursor.getColumnIndex("caseword");
				int ind2=cursor.getColumnIndex("_id");
				do { 
					String hWord=cursor.getString(ind1);
					Integer hId=cursor.getInt(ind2);
					wordIds.add(hId);
					words.add(hWord);
				} while (cursor.moveToNext());
			}
		    cursor.close();
		}
	    adapter.notifyDataSetChanged();
    }

	/**
	 * Returns the epoch milliseconds of the last allowed licence check. A stored 0 (never saved),
	 * a negative value or a time in the future is replaced by now and saved. The grace window
	 * therefore starts counting from the first call.
	 */
	Long getLastLicenseCheck() {
		Long epoch = System.currentTimeMillis();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Long lastCheck=sharedPreferences.getLong("lastlicensecheck", 0);
		// A future time can appear after the device clock is moved back; resetting it keeps now
		// minus lastCheck from going negative.
		if (lastCheck.equals(0L) || lastCheck>epoch || lastCheck<0) {
			lastCheck=epoch;
			saveLicenseCheckTime();
		}
		return lastCheck;
	}
	
	/**
	 * Stamps the current time as the last successful check. apply writes to disk in the
	 * background.
	 */
	void saveLicenseCheckTime() {
		Long epoch = System.currentTimeMillis();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putLong("lastlicensecheck",epoch);
		editor.apply();
	}
	
	// Grace period: 21 days since the last successful check, or 3 days since install
	boolean isWithinTrialPeriod() {
		Long epoch = System.currentTimeMillis();
		Long lastCheck=getLastLicenseCheck();
		// 21 days is 1,814,400,000 ms, and the 1000l literal keeps the product in long arithmetic.
		// For example, a check 10 days ago gives 864,000,000, which is below the limit, so the
		// result is true.
		if (epoch-lastCheck < 1000l * 60 * 60 * 24 * 21) return(true); 
		// firstInstallTime exists only from API level 9. Older devices rely on the 21-day window
		// alone.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				long first=baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0).firstInstallTime;
				// 3 days is 259,200,000 ms after first install. If the package lookup fails, the
				// method falls through to false.
				if (epoch-first < 1000l * 60 * 60 * 24 * 3) return(true);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return(false);
	}
    
	/**
	 * Re-reads the stored direction and sets the middle button's icon to match. A stored value
	 * outside 0 to 2 leaves the icon unchanged.
	 */
	public void updateDirectionButton() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		dictDirection=sharedPreferences.getInt("dictdirection",0);
		ImageButton midButton=(ImageButton) findViewById(R.id.main_DirMidButton);
		if (dictDirection==0) {
			midButton.setImageResource(R.drawable.ic_code_white_36dp);
		}
		if (dictDirection==1) {
			midButton.setImageResource(R.drawable.ic_chevron_right_white_36dp);
		}
		if (dictDirection==2) {
			midButton.setImageResource(R.drawable.ic_chevron_left_white_36dp);
		}
	}
	
    @Override
    public void onBackPressed() {
		MyApp mApp = (MyApp) getApplicationContext();
		mApp.navigationStack.goBack();
    }

    @Override
    public void onClick(View v) {
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must run before setContentView; Android rejects window features requested after content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
    	MyApp mApp = (MyApp) getApplicationContext(); 
	    // Opened before any view code below queries the database.
	    mApp.getDatabase().openDatabases();
	    activityContext=MainActivity.this;
	    baseContext=getBaseContext();
	    
	    setContentView(R.layout.layout_main);    
	    adsLayout=(RelativeLayout) findViewById(R.id.main_adsLinearLayout);
	    pronouncer=new Speaker(mApp, this, new NetworkHelper());
		drawerLayout = (DrawerLayout) findViewById(R.id.main_slideHolderLeft);
		sideMenuList = (ListView) findViewById(R.id.main_SideMenuLeftListView);
		sideMenu = new SideMenu(this, mApp, drawerLayout, sideMenuList);
    	sideMenu.rebuildMenu(true, true, true, true, false, false);
    	final Button dir1=(Button) findViewById(R.id.main_Dir1Button);
		final Button dir2=(Button) findViewById(R.id.main_Dir2Button);
		final ImageButton dirMid=(ImageButton) findViewById(R.id.main_DirMidButton);
		final ImageButton menuBut=(ImageButton) findViewById(R.id.main_MenuButton);
		updateDirectionButton();
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		appRater=new AppRater();
	    // The page index is set by the screen that started this one, so a new screen lists the
	    // node that was tapped there.
	    currentParentId=mApp.getPageIndex();

		if (!baseContext.getFileStreamPath("code2000.ttf").exists()) {
			copyFontFromAssets(baseContext, "code2000.ttf");
		}
		
		direction1Locale=getString(R.string.direction1locale);
		direction2Locale=getString(R.string.direction2locale);

		// Registers this screen with the shared stack that back, forward and home walk. At this
		// point the article fields still hold their initial empty values.
		mApp.navigationStack.push(this, 1, dictId, currentParentId, direction, descrHtml, caseWord, word);
		
		if (!(getString(R.string.isfree).equals("true"))) {
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			licenseCallback = new LicenseCallback();
			licenseChecker = new LicenseChecker(
				this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY);
			
		}	
		
	    // The stored preference wins if present. Otherwise the default is true on large and xlarge
	    // screens.
	    showArticleNearList = sharedPreferences.getBoolean("showArticleNearList", 
    			(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
    			|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
    	);
	    final ListView lv=(ListView) findViewById(R.id.main_listView);		
	    FrameLayout searchLayout=(FrameLayout) findViewById(R.id.main_searchFrame);
	    final ImageButton favButton=(ImageButton) findViewById(R.id.main_FavButton);
	    final EditText searchEdit=(EditText) findViewById(R.id.main_searchEdit);
	    Button clearButton=(Button) findViewById(R.id.main_ClearButton);
	    ImageButton histButton=(ImageButton) findViewById(R.id.main_HistButton);
		final ImageButton homeButton=(ImageButton) findViewById(R.id.main_HomeButton);
	    final ImageButton backButton=(ImageButton) findViewById(R.id.main_BackButton);
	    final ImageButton forwButton=(ImageButton) findViewById(R.id.main_ForwButton);
	    final Button speechButton=(Button) findViewById(R.id.main_SpeechButton);
		// These three buttons stay hidden until an article is shown in the side pane.
		speechButton.setVisibility(View.GONE);
		final Button addToFavButton=(Button) findViewById(R.id.main_AddFavButton);
		addToFavButton.setVisibility(View.GONE);
	    final Button fullscreenButton=(Button) findViewById(R.id.main_FullScreenButton);
	    fullscreenButton.setVisibility(View.GONE);
	    
	    wordIds=new ArrayList<>();
	    words=new ArrayList<>();
		// The adapter wraps the words list object itself, so refilling words and calling
		// notifyDataSetChanged is enough to redraw.
		adapter = new WordListAdapter(getApplicationContext(), R.layout.table_row, words);
	    lv.setAdapter(adapter);

		dictDirection=PreferenceManager.getDefaultSharedPreferences(this).getInt("dictdirection",0);
		Boolean isSearchable = false;
		String isSearchableStr=getString(R.string.issearchable);
		if (isSearchableStr.equals("true")) isSearchable=true;
		// The search box is hidden only for reference content whose issearchable resource is not
		// "true".
		if (mApp.getIsReference() && !isSearchable) searchLayout.setVisibility(View.GONE);
		else searchLayout.setVisibility(View.VISIBLE);
		
		// Fixes direction 1, saves it, reruns the current search under the new filter and then
		// updates the icon.
		dir1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				editor.putInt("dictdirection",1);
				editor.apply();
				dictDirection=1;
				onSearchTextChanged(searchEdit.getText());
				updateDirectionButton();
			}
		});
		// Same as dir1 but for direction 2.
		dir2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				editor.putInt("dictdirection",2);
				editor.apply();
				dictDirection=2;
				onSearchTextChanged(searchEdit.getText());
				updateDirectionButton();
			}
		});
		// cycles the direction 1 -> 2 -> 0 -> 1
		dirMid.setOnClickListener(new OnClickListener() {
			// Any stored value other than 1 or 2, including 0, moves to 1.
			public void onClick(View v) {
				SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				if (dictDirection==1) {
					editor.putInt("dictdirection",2);
					dictDirection=2;
				} else if (dictDirection==2) {
					editor.putInt("dictdirection",0);
					dictDirection=0;
				} else {
					editor.putInt("dictdirection",1);
					dictDirection=1;
				}
				editor.apply();
				updateDirectionButton();
				onSearchTextChanged(searchEdit.getText());
			}
		});
		menuBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard first so it does not cover the drawer.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				drawerLayout.openDrawer(Gravity.START);
			}
		});
		speechButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Speaks the last opened article in that article's direction, not in the current
				// search direction.
				pronouncer.speak(word, direction);
			}
		});
		// Passes the current article to WrdActivity under the same Bundle keys that the list-click
		// path uses.
		fullscreenButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				Bundle b = new Bundle();
				b.putInt("direction", direction);
				b.putInt("dictid", dictId);
				b.putBoolean("camefromwidget",false);
				b.putString("descrhtml", descrHtml);
				b.putString("word",word);
				b.putString("caseword",caseWord);
		        intent=new Intent(getBaseContext(), WrdActivity.class);
		        intent.putExtras(b);
		        startActivityForResult(intent, 0);
			}
		});
		addToFavButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 0 means no article has been chosen, so there is nothing to add or remove.
				if (dictId.equals(0)) return;
				MyApp mApp = (MyApp) getApplicationContext(); 
				
				// Toggles the favourite state and switches the star icon to match the new state.
				if (mApp.getDatabase().isFavorite(dictId).equals(true) ) {
					mApp.getDatabase().removeFavorite(dictId); 
					Toast.makeText(getApplicationContext(),getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
					addToFavButton.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
				} else {
					mApp.getDatabase().addToFavorites(word, caseWord, direction, dictId, mApp.getIsReference());
					Toast.makeText(getApplicationContext(),getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
					addToFavButton.setBackgroundResource(R.drawable.ic_star_white_36dp);
				}
			}
		});
	    // afterTextChanged runs a full search after every edit to the text.
	    searchEdit.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        	onSearchTextChanged(s);
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	    });
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int ind, long arg3) {
				// Remembered so that onResume can clear this row's checked state later.
				selectedPosition=ind;
				Bundle b= new Bundle();
				dictId = wordIds.get(ind);
				Intent intent;
				MyApp mApp = (MyApp) getApplicationContext(); 
				// ids above 100000000 are structure entries: open them as a new page
				if (dictId > 100000000) { 
					// For example, 100000042 sets page index 42, which the new MainActivity reads
					// as its currentParentId in onCreate.
					mApp.setPageIndex(dictId - 100000000);
					intent=new Intent(getBaseContext(), MainActivity.class);
					startActivityForResult(intent, 0);
				} else {
					
					Cursor cursor;
					// Reference mode uses getArticleDetail, whose row also carries the parentid
					// column read below.
					if (mApp.getIsReference()) {
						cursor=mApp.getDatabase().getArticleDetail(dictId);
					} else {
				    	cursor=mApp.getDatabase().getArticleById(dictId);
					}
					// If no row is found, the article fields keep their previous values, and those
					// values are what gets added to history below.
					if (cursor.moveToFirst()) { 
						int wordIndex=cursor.getColumnIndex("caseword");  	 
		    			int wordIndex2=cursor.getColumnIndex("word");  	 
		    			int directIndex=cursor.getColumnIndex("direction");
		    			// In an encrypted database the body comes from the descrblob column and is
		    			// decoded by StringDecoder. Otherwise the plain descr column is read.
		    			if (mApp.getDatabase().isEncrypted) {
							int descrIndex=cursor.getColumnIndex("descrblob");		    	
							byte[] manualBlob=cursor.getBlob(descrIndex);
			    	    	StringDecoder decoder = new StringDecoder();
			    	    	descrHtml = decoder.decode(manualBlob);
			    		} else {
					    	int descrIndex=cursor.getColumnIndex("descr");
			    			descrHtml=cursor.getString(descrIndex);
			    		}
		    			word=cursor.getString(wordIndex2);
		    			direction=cursor.getInt(directIndex);
		    			caseWord=cursor.getString(wordIndex);
						if (mApp.getIsReference()) {
							int parIndex=cursor.getColumnIndex("parentid");
							parentId = cursor.getInt(parIndex);
							// The app page index now holds the opened article's parent node.
							mApp.setPageIndex(parentId);
						} 
			    	}
			    	cursor.close();
					// Every article opened from the list is recorded in history, whether it is
					// then shown in the pane or in WrdActivity.
					mApp.getDatabase().addToHistory(word, caseWord, direction,dictId, mApp.getIsReference());
					Boolean screenIsXLarge= 	((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE);

					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					showArticleNearList = sharedPreferences.getBoolean("showArticleNearList", screenIsXLarge);		    	
					if (mApp.getIsReference()) {
				    	// The breadcrumb is the parent path followed by " | " and the word. With
				    	// an empty path only the word shows, and if that is also empty the app's
				    	// short name is used.
				    	String topText=mApp.getDatabase().buildBreadcrumb(parentId);
						if (!topText.equals("")) topText=topText+"  |  ";
				    	topText=topText.concat(caseWord);
				    	
				    	TextView breadcrumbText=(TextView) findViewById(R.id.main_topTextView);
				    	if (topText.equals("")) topText=getString(R.string.shortname);
				    	// Text longer than 200 characters is cut to 200 and followed by "...".
				    	if (topText.length()>200) 
				    		breadcrumbText.setText(topText.substring(0, 200)+"...");
				    	else
				    		breadcrumbText.setText(topText);
				    	Float baseFontSize=Float.valueOf(sharedPreferences.getString("fontsize", "20"));
			    		Float newFontSize;
				    	if (topText.length()==0) newFontSize=baseFontSize;
				    	else {
				        	// The size is 50 times the base size divided by the text length,
				        	// capped at base+2 and never below 10. With base 20, a length of 40
				        	// gives 25, capped to 22; a length of 60 gives 16.7; a length of 120
				        	// gives 8.3, raised to 10.
				        	Float lengthFont=1/Float.valueOf(topText.length())*50*baseFontSize;
				        	newFontSize=lengthFont;
				        }
						if(newFontSize>baseFontSize+2) {
							newFontSize=baseFontSize+2; 
						}
						if(newFontSize<10) {
							newFontSize=Float.valueOf(10);
						}
						breadcrumbText.setTextSize(newFontSize);
					}
		    		// Marks the row as checked so that getView draws it with the theme's
		    		// highlight.
		    		lv.setItemChecked(ind, true);
					if (showArticleNearList) {		    	
						articleHtml = mApp.buildHtml(descrHtml, true);
				    	WebView webView=(WebView) findViewById(R.id.main_webViewHtml);    	
				    	TextView wordText=(TextView) findViewById(R.id.main_wordtextView);
						// The slide-in animation plays only when the pane was hidden, so tapping a
						// second article just swaps the content.
						Animation anim = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_right);
				    	LinearLayout rightLayout=(LinearLayout) findViewById(R.id.main_rightLinearLayout);
				    	if (rightLayout.getVisibility()!=View.VISIBLE) rightLayout.startAnimation(anim);
						rightLayout.setVisibility(View.VISIBLE);
						String shownWord="";
						if (caseWord.length()>200) {
							shownWord=caseWord.substring(0, 200)+"...";
						} else shownWord=caseWord;
						wordText.setText(shownWord);
						Float newFontSize;
			    		Float baseFontSize=Float.valueOf(sharedPreferences.getString("fontsize", "20"));
				    	if (caseWord.length()==0) newFontSize=baseFontSize;
				    	else {
				        	// Same sizing rule as the breadcrumb above.
				        	Float lengthFont=1/Float.valueOf(caseWord.length())*50*baseFontSize;
				        	newFontSize=lengthFont;
				        }
						if(newFontSize>baseFontSize+2) {
							newFontSize=baseFontSize+2; 
						}
						if(newFontSize<10) {
							newFontSize=Float.valueOf(10);
						}
						wordText.setTextSize(newFontSize);
				    	webView.loadDataWithBaseURL(null, articleHtml, "text/html", "utf-8","about:blank");     	
				    	webView.setBackgroundColor(Color.TRANSPARENT);
			    	    fullscreenButton.setVisibility(View.VISIBLE);
			    	    addToFavButton.setVisibility(View.VISIBLE);
			    	    if (mApp.getDatabase().isFavorite(dictId).equals(true)) addToFavButton.setBackgroundResource(R.drawable.ic_star_white_36dp);
			    	    else addToFavButton.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
				    	if (pronouncer.canSpeak(direction)) speechButton.setVisibility(View.VISIBLE);
				    	else speechButton.setVisibility(View.GONE);
				    	// Free builds may prompt for a rating after an article is shown.
				    	if (getString(R.string.isfree).equals("true")) appRater.maybeShowRateDialog(activityContext);
					} else {
						// Without the side pane the article opens full-screen in WrdActivity.
						b.putInt("direction", direction);
						b.putInt("dictid", dictId);
						b.putBoolean("camefromwidget",false);
						b.putString("descrhtml", descrHtml);
						b.putString("word",word);
						b.putString("caseword",caseWord);
						
		    	        intent=new Intent(getBaseContext(), WrdActivity.class);
		    	        intent.putExtras(b);
		        		startActivityForResult(intent, 0);						
					}
				}
			}
		});
		// Empties the box. Reference mode then lists the current node's children again; otherwise
		// the list is cleared and focus returns to the search box.
		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchEdit.setText("");
				MyApp mApp = (MyApp) getApplicationContext(); 
				if (mApp.getIsReference()) {
					loadSubEntries(currentParentId);
				} else {
					wordIds.clear();
			    	words.clear();
					adapter.notifyDataSetChanged();
				}
				EditText searchText=(EditText) findViewById(R.id.main_searchEdit);
				if (!mApp.getIsReference()) searchText.requestFocus();
			}
		});
		// Hides the keyboard when the list is touched. Returning false lets the list still scroll
		// and receive clicks.
		lv.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    	        return false;
    		}
    	});
		histButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(getBaseContext(), HistActivity.class);
				int requestCode=0;
		        startActivityForResult(intent, requestCode);
			}
		});
		favButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(getBaseContext(), FavActivity.class);
				int requestCode=0;
		        startActivityForResult(intent, requestCode);
			}
		});
		// Home, back and forward all delegate to the navigation stack shared through the app
		// object.
		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyApp mApp = (MyApp) getApplicationContext(); 
				mApp.navigationStack.popAll();
			}
		});
    	backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyApp mApp = (MyApp) getApplicationContext(); 
				mApp.navigationStack.goBack();
			}
		});
    	forwButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyApp mApp = (MyApp) getApplicationContext(); 
				mApp.navigationStack.goForward();
			}
		});
    }
     
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		MyApp mApp = (MyApp) getApplicationContext();   
		mApp.adBannerManager.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onDestroy(){
		super.onDestroy();
		// Non-free builds release the licence checker, which was created under the same condition
		// in onCreate.
		if (!(getString(R.string.isfree).equals("true"))) licenseChecker.onDestroy();
		MyApp mApp = (MyApp) getApplicationContext(); 
		// The shared ad banner manager and database are left to the screen that back has already shown.
		if (!mApp.navigationStack.isCurrent(this)) return;
		// Tears down the app-wide ad manager and database and resets the page index to 0, so the
		// next fresh start lists the root node.
		mApp.adBannerManager.destroy();
        mApp.getDatabase().close();
        mApp.setPageIndex(0);
	}
    
	@Override
    public void onPause() {
    	resumed=false;
        super.onPause();
		MyApp mApp = (MyApp) getApplicationContext();
		mApp.adBannerManager.pause();
        mApp.getDatabase().close();
    }
	
    @Override
    public void onResume() {
    	// Reapplies everything that preferences or other screens may have changed: ads, database
    	// state, navigation buttons, fullscreen mode, breadcrumb, theme, colours and font.
    	super.onResume();
    	
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    
		MyApp mApp = (MyApp) getApplicationContext(); 
		mApp.adBannerManager.start(this, adsLayout);
		updateAdVisibility();
		mApp.dictionaryUpdater.startUpdate(this);
		DictionaryDatabase mDatabase=mApp.getDatabase();
		// Reopened here before the searches and breadcrumb queries below, because onPause closed
		// it.
		if (!mDatabase.isReady()) {
    		mDatabase.openDatabases();
		}
	    EditText searchEdit=(EditText) findViewById(R.id.main_searchEdit);
	    ListView lv=(ListView) findViewById(R.id.main_listView);
	    // The bounds check guards against the list having shrunk since the row was tapped.
	    if (selectedPosition >= 0 && selectedPosition < lv.getCount())
	    	lv.setItemChecked(selectedPosition, false);
	    if (mApp.getIsReference()) {
	    	if (!searchEdit.getText().equals("")) {
	    		onSearchTextChanged(searchEdit.getText());
	    	}
	    }

		String listThemeStr = sharedPreferences.getString("listTheme", "2");
		String customFontSize = sharedPreferences.getString("fontsize", "20");
		fontSize=Float.valueOf(customFontSize);		
		Boolean showFullScreen=sharedPreferences.getBoolean("showFullScreen", false);
	    final LinearLayout layoutTop = (LinearLayout) findViewById(R.id.main_topLinearLayout);
	    final LinearLayout layoutSearch = (LinearLayout) findViewById(R.id.main_searchLayout);
	    TextView breadcrumbText=(TextView) findViewById(R.id.main_topTextView);
	    final ImageButton favButton=(ImageButton) findViewById(R.id.main_FavButton);
	    final ImageButton histButton=(ImageButton) findViewById(R.id.main_HistButton);
	    final ImageButton backButton=(ImageButton) findViewById(R.id.main_BackButton);
	    final ImageButton forwButton=(ImageButton) findViewById(R.id.main_ForwButton);
	    final ImageButton homeButton=(ImageButton) findViewById(R.id.main_HomeButton);
	    
    	// Back and home are enabled together whenever the stack can go back. Disabled buttons are
    	// dimmed to 30% opacity.
    	if (mApp.navigationStack.canGoBack()) {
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
    	
    	if (mApp.navigationStack.canGoForward()) {
    		forwButton.setEnabled(true);
    		forwButton.setAlpha(1.0f);
    	} else { 
    		forwButton.setEnabled(false);
    		forwButton.setAlpha(0.3f);
    	}

    	showArticleNearList = sharedPreferences.getBoolean("showArticleNearList",
    			(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		LinearLayout rightLayout=(LinearLayout) findViewById(R.id.main_rightLinearLayout);
		// The article pane is hidden on each resume and shown again by the next article tap.
		rightLayout.setVisibility(View.GONE);

	    if (mApp.getIsReference()) {
		    // In reference mode the search bar appears only at the top levels, nodes 0 and 1.
		    if (currentParentId.equals(0) || currentParentId.equals(1)) layoutSearch.setVisibility(View.VISIBLE);
		    else layoutSearch.setVisibility(View.GONE);
	    }

	    WebView webView=(WebView) findViewById(R.id.main_webViewHtml);

	     // Reference content always supports zoom. The preference decides whether built-in zoom
	     // gestures are enabled, and the on-screen zoom buttons stay hidden from Honeycomb on.
	     if (mApp.getIsReference()) {
			Boolean showZoomControls=sharedPreferences.getBoolean("webviewZoom", true);
		    webView.getSettings().setSupportZoom(true);
			if (showZoomControls) {
		    	webView.getSettings().setBuiltInZoomControls(true);
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) webView.getSettings().setDisplayZoomControls(false);
			} else {
		    	webView.getSettings().setBuiltInZoomControls(false);
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) webView.getSettings().setDisplayZoomControls(false);
			}
	    }
	    
	    // The fullscreen preference sets or clears the window's fullscreen flag. In reference mode
	    // the breadcrumb is rebuilt from currentParentId alone, without the word, using the same
	    // sizing rule as the list click.
	    if (showFullScreen) {
	    	if (mApp.getIsReference()) {
	    	    layoutTop.setVisibility(View.VISIBLE);
				String topText=mApp.getDatabase().buildBreadcrumb(currentParentId);
				if (topText.equals("")) topText=getString(R.string.shortname);
				if (topText.length()>200) 
					breadcrumbText.setText(topText.substring(0, 200)+"...");
				else
					breadcrumbText.setText(topText);
	       		Float baseFontSize=Float.valueOf(sharedPreferences.getString("fontsize", "20"));
	    		Float newFontSize;
		    	if (topText.length()==0) newFontSize=baseFontSize;
		    	else {
		        	Float lengthFont=1/Float.valueOf(topText.length())*50*baseFontSize;
		        	newFontSize=lengthFont;
		        }
				if(newFontSize>baseFontSize+2) {
					newFontSize=baseFontSize+2; 
				}
				if(newFontSize<10) {
					newFontSize=Float.valueOf(10);
				}
				breadcrumbText.setTextSize(newFontSize);
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	} else {
	    	    layoutTop.setVisibility(View.VISIBLE);
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	}
	    } else {
    		layoutTop.setVisibility(View.VISIBLE);
    	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	if (mApp.getIsReference()) {
				String topText=mApp.getDatabase().buildBreadcrumb(currentParentId);
				if (topText.equals("")) topText=getString(R.string.shortname);
				if (topText.length()>200) 
					breadcrumbText.setText(topText.substring(0, 200)+"...");
				else
					breadcrumbText.setText(topText);
		    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		    	Float baseFontSize=Float.valueOf(sharedPrefs.getString("fontsize", "20"));
			    Float newFontSize;
			    if (topText.length()==0) newFontSize=baseFontSize;
			    else {
		        	Float lengthFont=1/Float.valueOf(topText.length())*50*baseFontSize;
		        	newFontSize=lengthFont;
		        }
			    if(newFontSize>baseFontSize+2) {
					newFontSize=baseFontSize+2; 
				}
				if(newFontSize<10) {
					newFontSize=Float.valueOf(10);
				}
				breadcrumbText.setTextSize(newFontSize);
	    	}
		}

		final EditText searchText=(EditText) findViewById(R.id.main_searchEdit);
	    searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
	    searchText.setHint(R.string.typewordhere);
				
	    // Parsed from a string preference; a value that is not a number throws
	    // NumberFormatException here.
	    listTheme = Integer.valueOf(listThemeStr);
		TextView textview = (TextView) findViewById(R.id.main_wordtextView);
    	LinearLayout layoutWord = (LinearLayout) findViewById(R.id.main_showword);
    	switch (listTheme) {
			case 1:
				layoutWord.setBackgroundResource(R.drawable.row_select_black);
				break;
			case 2:
				layoutWord.setBackgroundResource(R.drawable.row_select_blue);
				break;
			case 3:
				layoutWord.setBackgroundResource(R.drawable.row_select_green);
				break;
			case 4:
				layoutWord.setBackgroundResource(R.drawable.row_select_grey);
				break;
			case 5:
				layoutWord.setBackgroundResource(R.drawable.row_select_orange);
				break;
			case 6:
				layoutWord.setBackgroundResource(R.drawable.row_select_pink);
				break;
			case 7:
				layoutWord.setBackgroundResource(R.drawable.row_select_purple);
				break;
			case 8:
				layoutWord.setBackgroundResource(R.drawable.row_select_white);
				break;
		}
    	// The word label shows the last opened article's caseWord with the same 200-character cut
    	// and size rule. It is empty on first start.
    	String shownWord="";
		if (caseWord.length()>200) {
			shownWord=caseWord.substring(0, 200)+"...";
		} else shownWord=caseWord;
    	textview.setText(shownWord);
    	Float baseFontSize=Float.valueOf(sharedPreferences.getString("fontsize", "20"));
    	Float newFontSize;
    	if (caseWord.length()==0) newFontSize=baseFontSize;
    	else {
        	Float lengthFont=1/Float.valueOf(caseWord.length())*50*baseFontSize;
        	newFontSize=lengthFont;
        }
	    if(newFontSize>baseFontSize+2) {
			newFontSize=baseFontSize+2; 
		}
    	if(newFontSize<10) {
    		newFontSize=Float.valueOf(10);
    	}
    	textview.setTextSize(newFontSize);
		// Rebuilds the pane's HTML from the last descrHtml, so the pane content survives a trip to
		// another screen.
		articleHtml = mApp.buildHtml(descrHtml, true);
    	webView.loadDataWithBaseURL(null, articleHtml, "text/html", "utf-8","about:blank");     	
    	webView.setBackgroundColor(Color.TRANSPARENT);
		searchText.setBackgroundResource(R.drawable.editbox);
		MainActivity.this.getWindow().setBackgroundDrawableResource(mApp.getBackgroundDrawable());
		layoutTop.setBackgroundResource(mApp.getTopDrawable());
		textview.setTextColor(getResources().getColor(mApp.getWordColor()));
		// MULTIPLY tints each button's background drawable with the app's button colour.
		favButton.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		histButton.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		backButton.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		forwButton.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		homeButton.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		final Button dir1=(Button) findViewById(R.id.main_Dir1Button);
		final Button dir2=(Button) findViewById(R.id.main_Dir2Button);
		final ImageButton dirMid=(ImageButton) findViewById(R.id.main_DirMidButton);
		final ImageButton menuBut=(ImageButton) findViewById(R.id.main_MenuButton);
		dir1.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		dir2.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		dirMid.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		menuBut.getBackground().setColorFilter(getResources().getColor(mApp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		Boolean isReferenceLocal=getString(R.string.isreference).equals("true");
		Boolean showDirs=getString(R.string.showdirections).equals("true");
		Boolean localesDiffer=!getString(R.string.direction1locale).equals(getString(R.string.direction2locale));
		int dirVisibility=0;
		// The direction buttons appear only for non-reference builds that enable them and whose
		// two direction locales differ.
		if (isReferenceLocal || !showDirs || !localesDiffer) dirVisibility=View.GONE;
		else dirVisibility=View.VISIBLE;
		dir1.setVisibility(dirVisibility);
		dir2.setVisibility(dirVisibility);
		dirMid.setVisibility(dirVisibility);

	    // Reference screens start with focus on the list and the keyboard hidden.
	    if (mApp.getIsReference()) {
	    	lv.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	    }
	    resumed=true;
	    if (getString(R.string.isfree).equals("true")) appRater.maybeShowRateDialog(activityContext);
	    
		// The embedded font is the default. The typeface field set here is also what getView
		// applies to each row.
		useEmbeddedFont=sharedPreferences.getBoolean("useEmbeddedFont", true);
		if (useEmbeddedFont) {
        	typeface = mApp.getNotoSansTypeface();
			textview.setTypeface(typeface);
			searchText.setTypeface(typeface);
		}

	}
    
	/**
	 * Draws each row by inflating table_row and styling it from the activity's fields: font size,
	 * typeface, theme, checked position and whether the row's id is in the structure range.
	 */
	public class WordListAdapter extends ArrayAdapter<String> { 
		public WordListAdapter(Context context, int resid, ArrayList<String> words) { 
			super(context, resid, words);
		}
		
		@Override
	    public View getView(int position, View conView, ViewGroup parent) {
	 
	        View v=getLayoutInflater().inflate(R.layout.table_row, parent, false);
	          
	        TextView textView=(TextView) v.findViewById(R.id.row_text);
	        textView.setText(words.get(position));
	        textView.setTextSize(fontSize);
	        if (useEmbeddedFont) {
				textView.setTypeface(typeface);
			}
	        
	        // The checked row, set by setItemChecked in the click handler, gets the theme's
	        // highlight drawable.
	        if (((ListView) findViewById(R.id.main_listView)).getCheckedItemPosition() == position) {
	        	switch (listTheme) {
					case 1:
						textView.setBackgroundResource(R.drawable.row_select_black);
						break;
					case 2:
						textView.setBackgroundResource(R.drawable.row_select_blue);
						break;
					case 3:
						textView.setBackgroundResource(R.drawable.row_select_green);
						break;
					case 4:
						textView.setBackgroundResource(R.drawable.row_select_grey);
						break;
					case 5:
						textView.setBackgroundResource(R.drawable.row_select_orange);
						break;
					case 6:
						textView.setBackgroundResource(R.drawable.row_select_pink);
						break;
					case 7:
						textView.setBackgroundResource(R.drawable.row_select_purple);
						break;
					case 8:
						textView.setBackgroundResource(R.drawable.row_select_white);
						break;
				}
	        }
	        
	        // Padding is half the font size, truncated to whole pixels; for example, a size of 25
	        // gives 12.
	        float dips=fontSize/2;
	    	Integer pixels = (int) dips;
			textView.setPadding(pixels, pixels, pixels, pixels);

	        // structure entries get a chevron to show they open a sub-list
	        if (wordIds.get(position)>100000000) {
		        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_chevron_right_white_24dp), null);
				textView.setCompoundDrawablePadding(3);
			}

	        // The text colour follows the same 1-to-8 theme numbering as the highlight above.
	        switch (listTheme) {
			case 1:
				textView.setTextColor(getResources().getColor(R.color.blacktext));
				break;
			case 2:
				textView.setTextColor(getResources().getColor(R.color.bluetext));
				break;
			case 3:
				textView.setTextColor(getResources().getColor(R.color.greentext));
				break;
			case 4:
				textView.setTextColor(getResources().getColor(R.color.greytext));
				break;
			case 5:
				textView.setTextColor(getResources().getColor(R.color.orangetext));
				break;
			case 6:
				textView.setTextColor(getResources().getColor(R.color.pinktext));
				break;
			case 7:
				textView.setTextColor(getResources().getColor(R.color.purpletext));
				break;
			case 8:
				textView.setTextColor(getResources().getColor(R.color.whitetext));
				break;
			}
	 
	        return v;
	    }
	}
	  
	/**
	 * Receives the licence checker's verdict. An allowed result stamps the check time, which
	 * restarts the 21-day grace window. A denied result stays silent inside the grace period;
	 * after it, a dialog that cannot be cancelled offers the store page or quitting, and both
	 * choices finish the activity.
	 */
	private class LicenseCallback implements LicenseCheckerCallback {
		public void allow(int reason) {
			saveLicenseCheckTime();
			if (isFinishing()) {
			}
		}
	
		public void dontAllow(int reason) {
			// Skipped while the activity is finishing, because a dialog cannot be shown on a
			// closing window.
			if (isFinishing()) {
				return;
			}
			if (!isWithinTrialPeriod()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
				builder.setTitle(getString(R.string.unlicensed_dialog_title))
					   .setMessage(getString(R.string.unlicensed_dialog_body))
					   .setCancelable(false)
					   .setPositiveButton(getString(R.string.buy_button), new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   // The store link is built from the linktofull string resource.
							   Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getString(R.string.linktofull)));
							   startActivity(marketIntent);
							   finish();
						   }
					   })
					   .setNegativeButton(getString(R.string.quit_button), new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   finish();
						   }
					   })
					   .setIcon(R.drawable.ic_cancel_white_36dp);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	
		public void applicationError(int errorCode) {
		}
	}    
}
