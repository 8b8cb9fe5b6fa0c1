/*
 * Shows the user's lookup history as a list and opens the article behind any row. onResume reloads
 * the history from the app database into two parallel lists, article ids and display words, and
 * the inner adapter renders the words. A tap loads that article by id and records it in history
 * again. The article then appears in a side panel beside the list or in a separate full-screen
 * activity. A long press removes one entry or clears all history, and back, home and forward move
 * through the app-wide navigation stack. The database is opened in onCreate or onResume and closed
 * in onPause and onDestroy.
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
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class HistActivity extends Activity implements OnClickListener {

	/**
	 * Article ids in the same order as words, so index i in both lists refers to the same history
	 * row; every add or remove must touch both lists.
	 */
	ArrayList<Integer> dictIds;
	ArrayList<String> words;
	ListView historyList;
	HistoryAdapter adapter;
	Boolean showArticleNearList;
	Context baseContext;
	RelativeLayout adsLayout;
	DrawerLayout drawerLayout;
	ListView sideMenuList;
	SideMenu sideMenu;
	Speaker speaker;
	Integer listTheme = 2;
	Float fontSize = 20f;
	Typeface typeface;
	/**
	 * Row last tapped, or -1 when none; onResume unchecks it if it is still within the list.
	 */
	Integer selectedPosition = -1;
	Integer direction = 0;
	/**
	 * Id of the article loaded most recently; 0 means nothing is loaded, which the favourite
	 * button checks before acting.
	 */
	Integer dictId = 0;
	Integer parentId = 0;
	String caseWord = "";
	String html = "";
	String word = "";
	/**
	 * Article body as read from the database, decoded when the database is encrypted; html holds
	 * the same text after buildHtml wraps it for the WebView.
	 */
	String descrHtml = "";
	/**
	 * Context menu actions run only when this is 1; onCreateContextMenu sets it.
	 */
	Integer menuMode = 0;
	Boolean useEmbeddedFont = false;

	/**
	 * Free mode both activates the shared banner manager and shows its container; otherwise the
	 * banner is deactivated and its layout collapsed with GONE so it takes no space.
	 */
	public void updateAdVisibility() {
		MyApp myapp = ((MyApp) getApplicationContext());
		myapp.adBannerManager.setActive(myapp.isFree);
		if (myapp.isFree) {
			adsLayout.setVisibility(View.VISIBLE);
		} else {
			adsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Empties only the in-memory lists and refreshes the adapter; the stored history rows are not
	 * touched here.
	 */
	public void clearHistory() {

		words.clear();
		dictIds.clear();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Back is routed through the shared navigation stack rather than finishing this activity
	 * directly.
	 */
	@Override
	public void onBackPressed() {

		((MyApp) getApplicationContext()).navigationStack.goBack();

	}

	public void onClick(View arg0) {

	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        ((MyApp) getApplicationContext()).adBannerManager.onConfigurationChanged(newConfig);
		
	}

	/**
	 * The item ids 0 and 1 added here select the remove-one and clear-all branches in
	 * onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menuMode = 1;
		menu.add(0, 0, 0, R.string.removefromhist);
		menu.add(0, 1, 1, R.string.clearhist);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		Integer itemId = item.getItemId();

		// Any item id other than 0 takes the clear-all branch; the method returns true in every
		// case, so the selection is consumed even when menuMode is not 1.
		if (menuMode.equals(1)) {
			if (itemId.equals(0)) {
				caseWord = words.get(info.position);
				dictId = dictIds.get(info.position);
				((MyApp) getApplicationContext()).getDatabase().deleteHistoryEntry(dictId);
				// info.position is a primitive int, so List.remove(int) removes by index rather
				// than by matching an Integer value, keeping dictIds aligned with words.
				dictIds.remove(info.position);
				words.remove(info.position);
				adapter.notifyDataSetChanged();
				Toast.makeText(this.getApplicationContext(), this.getText(R.string.removedfromhist), Toast.LENGTH_SHORT).show();
			} else {
				((MyApp) getApplicationContext()).getDatabase().clearHistory();
				dictIds.clear();
				words.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this.getApplicationContext(), this.getText(R.string.historycleared), Toast.LENGTH_SHORT).show();
			}
		}
		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or Android rejects it at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_history);
		
		MyApp myapp = ((MyApp) getApplicationContext());
		
		// Databases are opened before any query; onPause closes them again, and onResume reopens
		// them when isReady is false.
		myapp.getDatabase().openDatabases();
		
		adsLayout = (RelativeLayout) findViewById(R.id.hist_adsLinearLayout);
		speaker = new Speaker(myapp, this, new NetworkHelper());
		baseContext = this.getBaseContext();

		drawerLayout = (DrawerLayout) findViewById(R.id.hist_slideHolderLeft);
		sideMenuList = (ListView) findViewById(R.id.hist_SideMenuLeftListView);
		sideMenu = new SideMenu(this, myapp, drawerLayout, sideMenuList);
		sideMenu.rebuildMenu(false, false, true, false, false, true);

		dictIds = new ArrayList<Integer>();
		words = new ArrayList<String>();
		adapter = new HistoryAdapter(this.getApplicationContext(), R.layout.table_row, words);

		// On large and xlarge screens the article is shown beside the list by default
		final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored preference wins when present; otherwise the default is true only when the
		// screen size bits under SCREENLAYOUT_SIZE_MASK are LARGE or XLARGE, so a normal-size
		// phone defaults to opening articles in a separate screen.
		showArticleNearList = myPrefs.getBoolean("showArticleNearList", ((HistActivity.this.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || ((HistActivity.this.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		// Speech, favourite and full-screen buttons stay hidden until a tap loads an article into
		// the side panel.
		Button speechButton = (Button) findViewById(R.id.hist_SpeechButton);
		speechButton.setVisibility(View.GONE);
		Button favButton = (Button) findViewById(R.id.hist_AddFavButton);
		favButton.setVisibility(View.GONE);
		Button fullScrButton = (Button) findViewById(R.id.hist_FullScreenButton);
		fullScrButton.setVisibility(View.GONE);
		historyList = (ListView) findViewById(R.id.hist_listView);
		// Long-pressing a history row opens the remove or clear menu built in onCreateContextMenu.
		registerForContextMenu(historyList);

		historyList.setAdapter(adapter);

		ImageButton menuButton = (ImageButton) findViewById(R.id.hist_MenuButton);
		ImageButton homeButton = (ImageButton) findViewById(R.id.hist_HomeButton);
		ImageButton backwardButton = (ImageButton) findViewById(R.id.hist_BackButton);
		ImageButton forwardButton = (ImageButton) findViewById(R.id.hist_ForwButton);

		// Registers this screen with code 4 on the navigation stack; at this point the article
		// fields still hold their initial values of 0 and empty strings.
		myapp.navigationStack.push(this, 4, dictId, parentId, direction, descrHtml, caseWord, word);

		menuButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				drawerLayout.openDrawer(Gravity.START);
				
			}

		});

		homeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				((MyApp) getApplicationContext()).navigationStack.popAll();

			}

		});

		backwardButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				((MyApp) getApplicationContext()).navigationStack.goBack();

			}

		});

		forwardButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				((MyApp) getApplicationContext()).navigationStack.goForward();

			}

		});

		speechButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Speaks the word and direction of the article most recently loaded by a row tap.
				speaker.speak(word, direction);

			}

		});

		fullScrButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Same extras the row-tap path sends when the side panel is off, so WrdActivity
				// opens the currently shown article.
				Bundle b = new Bundle();
				b.putInt("direction", direction);
				b.putInt("dictid", dictId);
				b.putString("descrhtml", descrHtml);
				b.putString("word", word);
				b.putString("caseword", caseWord);
				b.putBoolean("camefromwidget", false);

				Intent intent = new Intent(HistActivity.this.getBaseContext(), WrdActivity.class);
				intent.putExtras(b);

				HistActivity.this.startActivityForResult(intent, 0);
			
			}

		});
		
		favButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Skipped while dictId is 0, before any article has been loaded.
				if (!dictId.equals(0)) {

					MyApp myapp = ((MyApp) getApplicationContext());

					if (myapp.getDatabase().isFavorite(dictId).equals(true)) {
						myapp.getDatabase().removeFavorite(dictId);
						Toast.makeText(HistActivity.this.getApplicationContext(), HistActivity.this.getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
						// The icon flips at once to mirror the new favourite state instead of
						// waiting for the next load.
						favButton.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
					} else {
						myapp.getDatabase().addToFavorites(word, caseWord, direction, dictId, myapp.getIsReference());
						Toast.makeText(HistActivity.this.getApplicationContext(), HistActivity.this.getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
						favButton.setBackgroundResource(R.drawable.ic_star_white_36dp);
					}

				}

			}

		});

		historyList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Kept so onResume can clear this row's checked state on return.
				selectedPosition = position;
				Bundle b = new Bundle();
				dictId = dictIds.get(position);
				MyApp myapp = ((MyApp) getApplicationContext());
				Cursor dataCursor;

				// Reference mode reads the article through getArticleDetail, which also yields a
				// parentid column; other modes use getArticleById.
				if (myapp.getIsReference()) {
					dataCursor = myapp.getDatabase().getArticleDetail(dictId);
				} else {
					dataCursor = myapp.getDatabase().getArticleById(dictId);
				}

				// With no row, dictId already holds the tapped id while descrHtml, word, caseWord
				// and direction keep the previous article's values.
				if (dataCursor.moveToFirst()) {

					int directionindex = dataCursor.getColumnIndex("direction");
					int casewordindex = dataCursor.getColumnIndex("caseword");
					int wordindex = dataCursor.getColumnIndex("word");
					boolean dbIsEncrypted = myapp.getDatabase().isEncrypted;

					// An encrypted database keeps the article in a blob column that must be
					// decoded; otherwise plain text is read from the descr column.
					if (dbIsEncrypted) {
						byte[] blob = dataCursor.getBlob(dataCursor.getColumnIndex("descrblob"));
						StringDecoder decoder = new StringDecoder();
						descrHtml = decoder.decode(blob);
					} else {
						int dbDescrIndex = dataCursor.getColumnIndex("descr");
						descrHtml = dataCursor.getString(dbDescrIndex);
					}

					caseWord = dataCursor.getString(casewordindex);
					word = dataCursor.getString(wordindex);
					direction = dataCursor.getInt(directionindex);

					if (myapp.getIsReference()) {
						int parentIdIndex = dataCursor.getColumnIndex("parentid");
						parentId = dataCursor.getInt(parentIdIndex);
						// In reference mode the article's parent id becomes the app's current page
						// index; onDestroy resets it to 0.
						myapp.setPageIndex(parentId);
					}

				}

				dataCursor.close();

				// The list is not reloaded here, so the re-added entry only shows up in its new
				// place on the next onResume.
				myapp.getDatabase().addToHistory(word, caseWord, direction, dictId, myapp.getIsReference());

				ListView listview = (ListView) findViewById(R.id.hist_listView);
				// The adapter compares each row with getCheckedItemPosition to paint the selected
				// background, so this check drives the highlight.
				listview.setItemChecked(position, true);

				if (showArticleNearList) {
					
					html = myapp.buildHtml(descrHtml, true);

					WebView webView = (WebView) findViewById(R.id.hist_webViewHtml);
					TextView wordtxtv = (TextView) findViewById(R.id.hist_wordtextView);
					Animation slideIn = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_right);
					LinearLayout rightLayout = (LinearLayout) findViewById(R.id.hist_rightLinearLayout);

					// The slide-in runs only when the panel is first revealed, so tapping further
					// rows swaps content without re-animating.
					if (rightLayout.getVisibility() != View.VISIBLE) {

						rightLayout.startAnimation(slideIn);

					}

					rightLayout.setVisibility(View.VISIBLE);

					webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
					webView.setBackgroundColor(Color.TRANSPARENT);
					// Titles longer than 400 characters are cut to the first 400 and "..." is
					// appended.
					wordtxtv.setText(caseWord.length() > 400 ? caseWord.substring(0, 400).concat("...") : caseWord);

					// Longer titles get a smaller font, kept between 10 and fontsize + 2
					SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext);
					// Local value that shadows the fontSize field for this calculation only; a
					// non-numeric preference string makes Float.valueOf throw.
					Float fontSize = Float.valueOf(myPrefs.getString("fontsize", "20"));
					// Size is 50 * fontSize / length, clamped to [10, fontSize + 2]; with fontsize
					// 20, a 50-character title gives 20, a 5-character title gives 200 and is
					// clamped to 22, and a 200-character title gives 5 and is raised to 10.
					Float titleFontSize = caseWord.length() > 0 ? (1f / Float.valueOf(caseWord.length())) * 50f * fontSize : fontSize;

					if (titleFontSize > fontSize + 2f)
						titleFontSize = fontSize + 2f;
					if (titleFontSize < 10f)
						titleFontSize = 10f;

					wordtxtv.setTextSize(titleFontSize);

					Button favButton = (Button) findViewById(R.id.hist_AddFavButton);
					favButton.setVisibility(View.VISIBLE);
					Button fullScrButton = (Button) findViewById(R.id.hist_FullScreenButton);
					fullScrButton.setVisibility(View.VISIBLE);

					// Star icon reflects the stored favourite state of the newly loaded article.
					favButton.setBackgroundResource(myapp.getDatabase().isFavorite(dictId).equals(true) ? R.drawable.ic_star_white_36dp : R.drawable.ic_star_border_white_36dp);

					// The speech button is shown only when the speaker reports it can handle this
					// article's direction.
					if (speaker.canSpeak(direction)) {

						speechButton.setVisibility(View.VISIBLE);

					} else {

						speechButton.setVisibility(View.GONE);

					}

				} else {

					// Without the side panel, the article opens full-screen in WrdActivity using
					// the fields just read from the cursor.
					b.putInt("direction", direction);
					b.putInt("dictid", dictId);
					b.putBoolean("camefromwidget", false);
					b.putString("descrhtml", descrHtml);
					b.putString("word", word);
					b.putString("caseword", caseWord);

					Intent intent = new Intent(HistActivity.this.getBaseContext(), WrdActivity.class);
					intent.putExtras(b);

					HistActivity.this.startActivityForResult(intent, 0);

				}

			}

		});
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		MyApp myapp = ((MyApp) getApplicationContext());
		// Left alone when back has already shown the screen under this one.
		if (!myapp.navigationStack.isCurrent(this)) return;

		// The shared banner and database are released, and the page index reset, only when this
		// screen is still the current one on the stack.
		myapp.adBannerManager.destroy();
		myapp.getDatabase().close();
		myapp.setPageIndex(0);
		
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
		MyApp myapp = ((MyApp) getApplicationContext());
		
		myapp.adBannerManager.pause();
		// The database is closed on every pause; onResume checks isReady and reopens it before
		// querying history.
		myapp.getDatabase().close();
		
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		MyApp myapp = ((MyApp) getApplicationContext());

		// The banner is started before updateAdVisibility decides whether it is active and shown.
		myapp.adBannerManager.start(this, adsLayout);
		updateAdVisibility();

		DictionaryDatabase db = myapp.getDatabase();

		if (!db.isReady()) {
			db.openDatabases();
		}

		ListView listview = (ListView) findViewById(R.id.hist_listView);

		// The check is bounded by the current row count because the list may have shrunk since
		// that row was tapped.
		if ((selectedPosition >= 0) && (selectedPosition < listview.getCount())) {

			listview.setItemChecked(selectedPosition, false);

		}

		Cursor dataCursor;
		dataCursor = myapp.getDatabase().getHistory();
		// Both lists are emptied before the reload so rows are not duplicated across resumes.
		dictIds.clear();
		words.clear();

		if (dataCursor.moveToFirst()) {

			int casewordindex = dataCursor.getColumnIndex("caseword");
			int dictidindex = dataCursor.getColumnIndex("dict_id");

			do {

				String word = dataCursor.getString(casewordindex);
				// This reuses the dictId field, so after the loop it holds the last history row's
				// id, or is left unchanged when history is empty.
				dictId = dataCursor.getInt(dictidindex);
				dictIds.add(dictId);
				words.add(word);

			} while (dataCursor.moveToNext());

		}

		dataCursor.close();
		adapter.notifyDataSetChanged();

		final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean fullscreen = myPrefs.getBoolean("showFullScreen", false);
		WebView webView = (WebView) findViewById(R.id.hist_webViewHtml);

		if (myapp.getIsReference()) {

			Boolean showZoomControls = myPrefs.getBoolean("webviewZoom", true);
			WebSettings setting = webView.getSettings();
			setting.setSupportZoom(true);

			if (!showZoomControls) {

				setting.setBuiltInZoomControls(false);

			} else {

				setting.setBuiltInZoomControls(true);

			}

		}

		// The adapter's getView reads this field for row text size and padding.
		fontSize = Float.valueOf(myPrefs.getString("fontsize", "20"));

		if (!fullscreen) {

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		
		((LinearLayout) findViewById(R.id.hist_rightLinearLayout)).setVisibility(View.GONE);

		LinearLayout topLayout = (LinearLayout) findViewById(R.id.hist_topLinearLayout);
		// Theme numbers 1 to 8 pick a row_select drawable; any other number leaves the background
		// unchanged, and a non-numeric preference throws.
		listTheme = Integer.valueOf(myPrefs.getString("listTheme", "2"));
		TextView wordTxtV = (TextView) findViewById(R.id.hist_wordtextView);
		LinearLayout showWord = (LinearLayout) findViewById(R.id.hist_showword);

		switch (listTheme) {
            case 1:
                showWord.setBackgroundResource(R.drawable.row_select_black);
                break;
			case 2:
				showWord.setBackgroundResource(R.drawable.row_select_blue);
				break;
			case 3:
                showWord.setBackgroundResource(R.drawable.row_select_green);
                break;
			case 4:
                showWord.setBackgroundResource(R.drawable.row_select_grey);
                break;
			case 5:
                showWord.setBackgroundResource(R.drawable.row_select_orange);
                break;
			case 6:
                showWord.setBackgroundResource(R.drawable.row_select_pink);
                break;
			case 7:
                showWord.setBackgroundResource(R.drawable.row_select_purple);
                break;
			case 8:
                showWord.setBackgroundResource(R.drawable.row_select_white);
                break;
        }

		ImageButton menuButton = (ImageButton) findViewById(R.id.hist_MenuButton);
		ImageButton homeButton = (ImageButton) findViewById(R.id.hist_HomeButton);
		ImageButton backwardButton = (ImageButton) findViewById(R.id.hist_BackButton);
		ImageButton forwardButton = (ImageButton) findViewById(R.id.hist_ForwButton);

		// MULTIPLY tints each button's existing background with the app's button color.
		menuButton.getBackground().setColorFilter(this.getResources().getColor(myapp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		homeButton.getBackground().setColorFilter(this.getResources().getColor(myapp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		backwardButton.getBackground().setColorFilter(this.getResources().getColor(myapp.getButtonColor()), PorterDuff.Mode.MULTIPLY);
		forwardButton.getBackground().setColorFilter(this.getResources().getColor(myapp.getButtonColor()), PorterDuff.Mode.MULTIPLY);

		// Back and home are enabled together from canGoBack; disabled buttons are dimmed to 30
		// percent opacity.
		if (myapp.navigationStack.canGoBack()) {

            backwardButton.setEnabled(true);
            backwardButton.setAlpha(1f);
            homeButton.setEnabled(true);
            homeButton.setAlpha(1f);

        } else {

            backwardButton.setEnabled(false);
            backwardButton.setAlpha(0.3F);
            homeButton.setEnabled(false);
            homeButton.setAlpha(0.3F);

        }

		if (myapp.navigationStack.canGoForward()) {

            forwardButton.setEnabled(true);
            forwardButton.setAlpha(1f);

        } else {

            forwardButton.setEnabled(false);
            forwardButton.setAlpha(0.3F);

        }

		// The title is redrawn from caseWord, which still holds the last article loaded before
		// leaving, using the same length rule and clamping as the side panel.
		wordTxtV.setText(caseWord.length() > 400 ? caseWord.substring(0, 400).concat("...") : caseWord);
		fontSize = Float.valueOf(myPrefs.getString("fontsize", "20"));
		Float titleFontSize = caseWord.length() > 0 ? (1f / Float.valueOf(caseWord.length())) * 50f * fontSize : fontSize;

		if (titleFontSize > fontSize + 2f)
			titleFontSize = fontSize + 2f;

		if (titleFontSize < 10f)
			titleFontSize = 10f;

	    wordTxtV.setTextSize(titleFontSize);

		// The WebView is refilled with the last article body even though its panel was just
		// hidden.
		html = myapp.buildHtml(descrHtml, true);

		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
		webView.setBackgroundColor(Color.TRANSPARENT);

		getWindow().setBackgroundDrawableResource(myapp.getBackgroundDrawable());
		topLayout.setBackgroundResource(myapp.getTopDrawable());
		wordTxtV.setTextColor(this.getResources().getColor(myapp.getWordColor()));

		// The embedded typeface is loaded only when this preference is on; getView checks the same
		// flag before applying it to rows.
		useEmbeddedFont = myPrefs.getBoolean("useEmbeddedFont", true);

		if (useEmbeddedFont) {

			typeface = myapp.getNotoSansTypeface();
			wordTxtV.setTypeface(typeface);

		}

	}

	/**
	 * Renders the words list, the same instance the activity fills, so changes to it appear after
	 * notifyDataSetChanged; size, typeface and theme come from the enclosing activity's fields.
	 */
	public class HistoryAdapter extends ArrayAdapter<String> {
		
		public HistoryAdapter(Context context, int textViewResourceId, ArrayList<String> words) {
			
			super(context, textViewResourceId, words);
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call from the table_row layout.
			View view = getLayoutInflater().inflate(R.layout.table_row, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.row_text);
			textView.setTextSize(fontSize);
			textView.setText(words.get(position));

			// Padding is half the font size on all sides; a size of 20 gives 10 pixels.
			Integer padding = (int) (fontSize / 2);
			textView.setPadding(padding, padding, padding, padding);

			if (useEmbeddedFont) {

				textView.setTypeface(typeface);

			}

			// Only the row the ListView reports as checked gets the themed selection background,
			// matching the colors used for the title bar in onResume.
			if (((ListView) findViewById(R.id.hist_listView)).getCheckedItemPosition() == position) {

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

			// Text color follows the same theme numbers; a value outside 1 to 8 keeps the layout's
			// default color.
			switch (listTheme) {
				case 1:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.blacktext));
					break;
				case 2:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.bluetext));
					break;
				case 3:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.greentext));
					break;
				case 4:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.greytext));
					break;
				case 5:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.orangetext));
					break;
				case 6:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.pinktext));
					break;
				case 7:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.purpletext));
					break;
				case 8:
					textView.setTextColor(HistActivity.this.getResources().getColor(R.color.whitetext));
					break;
			}

			return view;

		}

	}

}
