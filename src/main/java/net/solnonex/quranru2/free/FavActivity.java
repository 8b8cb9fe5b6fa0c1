/*
 * Lists the user's favorite entries and opens the one tapped. onResume reloads favIds and favWords
 * from the database's favorites cursor as two parallel lists, so index i in one matches index i in
 * the other, and FavAdapter draws rows from favWords. Tapping a row reads that article by id into
 * descrHtml, word, caseWord and direction and records it in history. It then shows the article in
 * a side panel when showArticleNear is on, or opens WrdActivity with the same values as extras.
 * The shared database is opened in onCreate and onResume and closed in onPause; back, forward and
 * home go through the app-wide navigationStack.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FavActivity extends Activity implements OnClickListener {
	DrawerLayout drawerLayout;
	ListView sideMenuListView;
	SideMenu sideMenu;
	Boolean useEmbeddedFont=false;
	Float fontSize=20F;
	Typeface typeface;
	Context baseContext;
	/**
	 * listTheme picks one of eight highlight and text colour sets (1 to 8). checkedPosition -1
	 * means no row has been tapped yet. dictId 0 means no article is open, which the favorite
	 * toggle checks before it does anything.
	 */
	Integer listTheme = 2, checkedPosition = -1, direction=0, dictId=0, parentId=0;
	/**
	 * Hold the article opened most recently; the speech, full-screen and favorite buttons and
	 * onResume all read these values.
	 */
	String descrHtml="", word="", caseWord="";
	Speaker speaker;
	String htmlContent;
	ListView listView;
	/**
	 * favWords and favIds must stay the same length and order, because a row position from the
	 * list is used as an index into favIds.
	 */
	ArrayList<String> favWords;
	ArrayList<Integer> favIds;
	RelativeLayout adsLayout;
	FavAdapter adapter;
	/**
	 * Set in onCreate from a preference; when the preference is unset, the default is true only on
	 * large or xlarge screens.
	 */
	Boolean showArticleNear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_favorites);
		final MyApp myApp = (MyApp)getApplicationContext();
		// The databases must be open before onResume and the click handlers query favorites,
		// articles or history.
		myApp.getDatabase().openDatabases();
		baseContext = getBaseContext();
		adsLayout=(RelativeLayout)findViewById(R.id.fav_adsLinearLayout);
		speaker = new Speaker(myApp, this, new NetworkHelper());
		drawerLayout = (DrawerLayout) findViewById(R.id.fav_slideHolderLeft);
		sideMenuListView = (ListView) findViewById(R.id.fav_SideMenuLeftListView);
		sideMenu = new SideMenu(this, myApp, drawerLayout, sideMenuListView);
		sideMenu.rebuildMenu(false, false, true, false, true, false);
		favWords = new ArrayList<String>();
		favIds = new ArrayList<Integer>();
		adapter = new FavAdapter(getApplicationContext(), R.layout.table_row, favWords);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(FavActivity.this);
		showArticleNear = sharedPref.getBoolean("showArticleNearList",  (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE 
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		// The speech, favorite and full-screen buttons stay hidden until an article is shown in
		// the side panel; the row click handler makes them visible.
		final Button speechButton = (Button)findViewById(R.id.fav_SpeechButton);
		speechButton.setVisibility(View.GONE);
		final Button addFavButton = (Button)findViewById(R.id.fav_AddFavButton);
		addFavButton.setVisibility(View.GONE);
		Button fullScreenButton = (Button)findViewById(R.id.fav_FullScreenButton);
		fullScreenButton.setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.fav_listView);
		registerForContextMenu(listView);
		listView.setAdapter(adapter);

		ImageButton menuButton = (ImageButton)findViewById(R.id.fav_MenuButton);
		ImageButton homeButton = (ImageButton)findViewById(R.id.fav_HomeButton);
		ImageButton backButton = (ImageButton)findViewById(R.id.fav_BackButton);
		ImageButton forwardButton = (ImageButton)findViewById(R.id.fav_ForwButton);


		// Registers this screen on the navigation stack with the article fields still at their
		// defaults (dictId 0, empty strings).
		myApp.navigationStack.push(FavActivity.this, 3, dictId, parentId, direction, descrHtml, caseWord, word);

		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Slides the side menu drawer out from the start edge.
				drawerLayout.openDrawer(Gravity.START);
			}});

		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyApp myApp = ((MyApp)getApplicationContext());

				// Home clears the whole navigation stack; onResume enables it only when the stack
				// can go back.
				myApp.navigationStack.popAll();
			}});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyApp myApp = ((MyApp)getApplicationContext());
				myApp.navigationStack.goBack();
			}});

		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyApp myApp = ((MyApp)getApplicationContext());
				myApp.navigationStack.goForward();
			}});

		speechButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Speaks the last opened word in its direction; the button is visible only when
				// speaker.canSpeak accepted that direction.
				speaker.speak(word, direction);
			}});

		fullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the currently shown article to WrdActivity with the same keys the row
				// click uses when there is no side panel.
				Bundle extras = new Bundle();
				extras.putInt("direction", direction);
				extras.putInt("dictid", dictId);
				extras.putBoolean("camefromwidget", false);
				extras.putString("descrhtml", descrHtml);
				extras.putString("word", word);
				extras.putString("caseword", caseWord);
				Intent intent = new Intent(getBaseContext(), WrdActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, 0);				
			}});

		addFavButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing until a row has set dictId to a real id.
				if (dictId.equals(0)) return;
				MyApp myApp = ((MyApp)getApplicationContext());
				Boolean isFav = myApp.getDatabase().isFavorite(dictId);
				if (isFav.equals(true)){
					myApp.getDatabase().removeFavorite(dictId);
					Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
					addFavButton.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
					// The same index is removed from both lists so that favIds and favWords stay
					// aligned.
					int index = favIds.indexOf(dictId);
					favIds.remove(index);
					favWords.remove(index);
				}				
				else {
					myApp.getDatabase().addToFavorites(word, caseWord, direction, dictId, myApp.getIsReference());
					Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
					addFavButton.setBackgroundResource(R.drawable.ic_star_white_36dp);
					// A re-added favorite goes to the top of both lists at index 0, keeping them
					// aligned without reloading from the database.
					favIds.add(0, dictId);
					favWords.add(0, caseWord);
				}
				// The adapter wraps favWords, so the rows redraw from the edited list.
				adapter.notifyDataSetChanged();
			}});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Kept so that onResume can uncheck this row later.
				checkedPosition = position;
				Bundle extras = new Bundle();
				// Row positions index favIds because the adapter is built over the parallel
				// favWords list.
				dictId = favIds.get(position);
				final MyApp myApp = ((MyApp)getApplicationContext());

				Cursor c;
				// Reference mode and dictionary mode read the article through different queries;
				// the columns below are read by name from whichever cursor comes back.
				if (myApp.getIsReference())	c = myApp.getDatabase().getArticleDetail(dictId);
				else c = myApp.getDatabase().getArticleById(dictId);

				// When no row matches, the fields keep the values of the article opened before.
				if (c.moveToFirst()){
					int wordColIndex = c.getColumnIndex("word");
					int dirColIndex = c.getColumnIndex("direction");
					int cwordColIndex = c.getColumnIndex("caseword");

					// Encrypted databases store the description as a blob, which StringDecoder
					// turns into HTML; otherwise the plain descr column is read.
					if (myApp.getDatabase().isEncrypted){
						byte[] bytes = c.getBlob(c.getColumnIndex("descrblob"));
						StringDecoder decoder = new StringDecoder();
						descrHtml = decoder.decode(bytes);
					} else {
						int descrColIndex = c.getColumnIndex("descr");
						descrHtml = c.getString(descrColIndex);
					}

					caseWord = c.getString(cwordColIndex);
					word = c.getString(wordColIndex);
					direction = c.getInt(dirColIndex);

					if (myApp.getIsReference())	{ 
						// is reference
						int parentIdColIndex = c.getColumnIndex("parentid");
						// In reference mode, the article's parentid becomes the app's page index.
						parentId = c.getInt(parentIdColIndex);
						myApp.setPageIndex(parentId);
					}
				}
				c.close();
				// Every tap is recorded in history, in both panel and full-screen modes.
				myApp.getDatabase().addToHistory(word, caseWord, direction, dictId, myApp.getIsReference());

				((ListView)findViewById(R.id.fav_listView)).setItemChecked(position, true);

				if (showArticleNear){
					htmlContent=myApp.buildHtml(descrHtml, true);
					TextView tw=(TextView)findViewById(R.id.fav_wordtextView);
					WebView wv=(WebView)findViewById(R.id.fav_webViewHtml);
					Animation slideIn = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_right);
					LinearLayout linLay = (LinearLayout)findViewById(R.id.fav_rightLinearLayout);
					// The slide-in plays only when the panel was hidden, so tapping another row
					// while it is open does not replay it.
					if (!(linLay.getVisibility()==View.VISIBLE)) linLay.startAnimation(slideIn);
					linLay.setVisibility(View.VISIBLE);

					String sWord=caseWord;
					// Long headings are cut to 400 characters plus "...", for 403 characters in
					// all.
					if (sWord.length()>400) sWord=sWord.substring(0,400).concat("...");
					tw.setText(sWord);

					// Shorter words get a larger font, capped at fontsize+2 and at least 10
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(baseContext);
					Float fontSizeForWord=Float.valueOf(sharedPref.getString("fontsize","20"));
					if (caseWord.length()>0) {
						// Example with fontsize 20: a 5-letter word gives 1/5*50*20 = 200, above
						// 22, so it gets 22. A 100-letter word gives 10. A 200-letter word gives
						// 5, which the next check raises to 10.
						float l = (1f/caseWord.length())*50f*fontSizeForWord;
						if (l>(fontSizeForWord+2)) fontSizeForWord=fontSizeForWord+2;
						else fontSizeForWord=l;
					} 
					if (fontSizeForWord<10) fontSizeForWord=10f;
					tw.setTextSize(fontSizeForWord);

					wv.loadDataWithBaseURL(null,htmlContent, "text/html", "utf-8","about:blank");
					wv.setBackgroundColor(Color.TRANSPARENT);

					// Buttons
					Button addFavButton=(Button)findViewById(R.id.fav_AddFavButton);
					addFavButton.setVisibility(View.VISIBLE);
					Button fullScreenButton=(Button)findViewById(R.id.fav_FullScreenButton);
					fullScreenButton.setVisibility(View.VISIBLE);
					// The star icon shows the database's current favorite state for this article.
					addFavButton.setBackgroundResource(myApp.getDatabase().isFavorite(dictId).equals(false)?R.drawable.ic_star_border_white_36dp:R.drawable.ic_star_white_36dp);
					if (speaker.canSpeak(direction)) speechButton.setVisibility(View.VISIBLE);
					else speechButton.setVisibility(View.GONE);
				}
				else {
					// Without the side panel, the article opens in WrdActivity using the same
					// extras as the full-screen button.
					extras.putInt("direction", direction);
					extras.putInt("dictid", dictId);
					extras.putBoolean("camefromwidget", false);
					extras.putString("descrhtml", descrHtml);
					extras.putString("word", word);
					extras.putString("caseword", caseWord);
					Intent intent = new Intent(getBaseContext(), WrdActivity.class);
					intent.putExtras(extras);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Leaving this screen also resets the page index to 0, unless back has already shown the
		// screen under it.
		super.onDestroy();
		// Returns early when this instance is no longer the current entry on the navigation stack,
		// leaving the shared ads and database alone.
		if (!((MyApp) getApplicationContext()).navigationStack.isCurrent(this)) return;
		((MyApp) getApplicationContext()).adBannerManager.destroy();
    	((MyApp) this.getApplicationContext()).getDatabase().close();    	
		((MyApp)getApplicationContext()).setPageIndex(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApp myApp = ((MyApp) this.getApplicationContext());
		// Starts the ad banner in this screen's layout; updateAdsVisibility then hides it unless
		// the app is the free build.
		myApp.adBannerManager.start(this, adsLayout);
		updateAdsVisibility();
		DictionaryDatabase db = ((MyApp) this.getApplicationContext()).getDatabase();
		// onPause closes the database, so it has to be reopened here before the favorites query.
		if (!db.isReady())
			db.openDatabases();
		// A pending search query makes this screen finish. The code after it still runs in this
		// call, because finish does not return early.
		if (myApp.hasSearchQuery()) this.finish();
		ListView lv = (ListView)findViewById(R.id.fav_listView);

		// The bounds check guards against a list that shrank since the row was tapped.
		if (checkedPosition>=0 && checkedPosition<lv.getCount()) lv.setItemChecked(checkedPosition, false);
		registerForContextMenu((ListView)findViewById(R.id.fav_listView));
		Cursor c =  myApp.getDatabase().getFavorites();
		// Both lists are cleared and refilled from the same cursor rows, which keeps their order
		// and length equal.
		favIds.clear();
		favWords.clear();
		if (c.moveToFirst()){
			int wordColIndex = c.getColumnIndex("caseword");
			int dict_idColIndex = c.getColumnIndex("dict_id");
			do {
				String w = c.getString(wordColIndex);
				dictId = c.getInt(dict_idColIndex);
				favIds.add(dictId);
				favWords.add(w);
			} while (c.moveToNext());
		}
		c.close();
		adapter.notifyDataSetChanged();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		WebView wv = (WebView)findViewById(R.id.fav_webViewHtml);
		// Zoom settings are applied to the WebView only in reference mode; the webviewZoom
		// preference, default true, turns the built-in zoom controls on or off.
		if (((MyApp)getApplicationContext()).getIsReference()){ 
			Boolean zoom = sharedPref.getBoolean("webviewZoom",true);
			wv.getSettings().setSupportZoom(true);
			if (zoom) wv.getSettings().setBuiltInZoomControls(true);
			else wv.getSettings().setBuiltInZoomControls(false);
		}
		// fontSize is stored in the field because FavAdapter.getView reads it for row text size
		// and padding.
		fontSize=Float.valueOf(sharedPref.getString("fontsize","20"));
		if (sharedPref.getBoolean("showFullScreen",false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout linLay = (LinearLayout)findViewById(R.id.fav_rightLinearLayout);
		// The side panel is hidden on every resume and comes back only when a row is tapped.
		linLay.setVisibility(View.GONE);
		LinearLayout topLinLayout=(LinearLayout)findViewById(R.id.fav_topLinearLayout);
		// Values outside 1 to 8 match no case below, so the panel background stays as it was.
		listTheme = Integer.valueOf(sharedPref.getString("listTheme","2"));
		TextView tw=(TextView)findViewById(R.id.fav_wordtextView);
		LinearLayout showword=(LinearLayout)findViewById(R.id.fav_showword);
		switch (listTheme){
		case 1: showword.setBackgroundResource(R.drawable.row_select_black);
		break;
		case 2: showword.setBackgroundResource(R.drawable.row_select_blue);
		break;
		case 3: showword.setBackgroundResource(R.drawable.row_select_green);
		break;
		case 4: showword.setBackgroundResource(R.drawable.row_select_grey);
		break;
		case 5: showword.setBackgroundResource(R.drawable.row_select_orange);
		break;
		case 6: showword.setBackgroundResource(R.drawable.row_select_pink);
		break;
		case 7: showword.setBackgroundResource(R.drawable.row_select_purple);
		break;
		case 8: showword.setBackgroundResource(R.drawable.row_select_white);
		break;
		}

		ImageButton menuButton = (ImageButton)findViewById(R.id.fav_MenuButton);
		ImageButton homeButton = (ImageButton)findViewById(R.id.fav_HomeButton);
		ImageButton backButton = (ImageButton)findViewById(R.id.fav_BackButton);
		ImageButton forwardButton = (ImageButton)findViewById(R.id.fav_ForwButton);

		// The theme's button colour is multiplied into each toolbar button's background.
		menuButton.getBackground().setColorFilter(getResources().getColor(((MyApp)getApplicationContext()).getButtonColor()), PorterDuff.Mode.MULTIPLY);
		homeButton.getBackground().setColorFilter(getResources().getColor(((MyApp)getApplicationContext()).getButtonColor()), PorterDuff.Mode.MULTIPLY);
		backButton.getBackground().setColorFilter(getResources().getColor(((MyApp)getApplicationContext()).getButtonColor()), PorterDuff.Mode.MULTIPLY);
		forwardButton.getBackground().setColorFilter(getResources().getColor(((MyApp)getApplicationContext()).getButtonColor()), PorterDuff.Mode.MULTIPLY);

		// Back and home are enabled together because both need history on the navigation stack.
		if (((MyApp)getApplicationContext()).navigationStack.canGoBack()){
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

		if (((MyApp)getApplicationContext()).navigationStack.canGoForward()){
			forwardButton.setEnabled(true);
			forwardButton.setAlpha(1.0f);
		}
		else {
			forwardButton.setEnabled(false);
			forwardButton.setAlpha(0.3f);
		}

		// On the first resume caseWord is empty, so the heading is empty and the font is the plain
		// preference size, kept at 10 or more.
		String sWord=caseWord;
		if (sWord.length()>400) sWord=sWord.substring(0,400).concat("...");
		tw.setText(sWord);

		Float fontSizeForWord = Float.valueOf(sharedPref.getString("fontsize","20"));
		if (caseWord.length()>0) {
			// Same sizing as in the row click: fontsize 20 and a 40-letter word give 1/40*50*20 =
			// 25, above 22, so 22 is used.
			float l = (1f/Float.valueOf(caseWord.length()))*50f*fontSizeForWord;
			if (l>(fontSizeForWord+2)) fontSizeForWord=fontSizeForWord+2;
			else fontSizeForWord=l;
		} 
		if (fontSizeForWord<10) fontSizeForWord=10f;
		tw.setTextSize(fontSizeForWord);

		// Reloads the panel's HTML from the last descrHtml, so the hidden panel is filled again
		// when it is shown.
		htmlContent=myApp.buildHtml(descrHtml, true);
		wv.loadDataWithBaseURL(null,htmlContent, "text/html", "utf-8","about:blank");
		wv.setBackgroundColor(Color.TRANSPARENT);
		getWindow().setBackgroundDrawableResource(((MyApp)getApplicationContext()).getBackgroundDrawable());
		topLinLayout.setBackgroundResource(((MyApp)getApplicationContext()).getTopDrawable());
		tw.setTextColor(getResources().getColor(((MyApp)getApplicationContext()).getWordColor()));

		// The embedded font is stored in the field as well, because FavAdapter applies it to each
		// row.
		useEmbeddedFont = sharedPref.getBoolean("useEmbeddedFont", true);
		if (useEmbeddedFont){
			typeface = myApp.getNotoSansTypeface();
			tw.setTypeface(typeface);
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApp myApp = ((MyApp) this.getApplicationContext());
		// The ad banner manager is paused and the database closed whenever the screen leaves the
		// foreground; onResume reverses both.
		myApp.adBannerManager.pause();
		myApp.getDatabase().close();
	}

	@Override
	public void onBackPressed() {
		((MyApp) getApplicationContext()).navigationStack.goBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((MyApp) this.getApplicationContext()).adBannerManager.onConfigurationChanged(newConfig);
	}
	/**
	 * Empties only the in-memory lists and refreshes the rows; nothing here touches the database.
	 */
	public void clearFavorites(){
		favWords.clear();
		favIds.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The banner manager is active and its layout visible only when the app is the free build.
	 */
	public void updateAdsVisibility() {
		final MyApp myApp = (MyApp)getApplicationContext();
    	myApp.adBannerManager.setActive(myApp.isFree);
    	adsLayout.setVisibility(myApp.isFree?View.VISIBLE:View.GONE);	
	} 
	
	/**
	 * Each getView call inflates a new row, ignoring convertView, and styles it from fontSize,
	 * typeface and listTheme as last set by onResume.
	 */
	public class FavAdapter extends ArrayAdapter<String>{
		public FavAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.table_row, parent, false);
			TextView tw = (TextView) row.findViewById(R.id.row_text);
			tw.setTextSize(fontSize);
			tw.setText(favWords.get(position));			
			// The padding is half the text size on each side; for example, fontSize 20 gives 10.
			Integer pad = (int) (fontSize/2);
			tw.setPadding(pad, pad, pad, pad);
			if (useEmbeddedFont) tw.setTypeface(typeface);
			// Only the row the ListView reports as checked gets the theme's highlight background.
			if (((ListView)findViewById(R.id.fav_listView)).getCheckedItemPosition()==position) {
				switch (listTheme){
				case 1: tw.setBackgroundResource(R.drawable.row_select_black);
				break;
				case 2: tw.setBackgroundResource(R.drawable.row_select_blue);
				break;
				case 3: tw.setBackgroundResource(R.drawable.row_select_green);
				break;
				case 4: tw.setBackgroundResource(R.drawable.row_select_grey);
				break;
				case 5: tw.setBackgroundResource(R.drawable.row_select_orange);
				break;
				case 6: tw.setBackgroundResource(R.drawable.row_select_pink);
				break;
				case 7: tw.setBackgroundResource(R.drawable.row_select_purple);
				break;
				case 8: tw.setBackgroundResource(R.drawable.row_select_white);
				break;
				}
			}

			// The text colour follows listTheme on every row, checked or not; values outside 1 to
			// 8 keep the layout's colour.
			switch (listTheme){
			case 1:
				tw.setTextColor(getResources().getColor(R.color.blacktext));
				break;
			case 2: 
				tw.setTextColor(getResources().getColor(R.color.bluetext));
				break;
			case 3: 
				tw.setTextColor(getResources().getColor(R.color.greentext));
				break;
			case 4: 
				tw.setTextColor(getResources().getColor(R.color.greytext));
				break;
			case 5: 
				tw.setTextColor(getResources().getColor(R.color.orangetext));
				break;
			case 6: 
				tw.setTextColor(getResources().getColor(R.color.pinktext));
				break;
			case 7: 
				tw.setTextColor(getResources().getColor(R.color.purpletext));
				break;
			case 8: 
				tw.setTextColor(getResources().getColor(R.color.whitetext));
				break;
			}
			return row;
		}
	}


}
