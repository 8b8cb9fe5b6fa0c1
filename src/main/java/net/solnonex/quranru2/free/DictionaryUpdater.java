/*
 * Fetches a small remote XML resources file and tries a second host when the first reply is empty
 * or malformed. refreshDictInfo drives the work. parseDictInfo copies the version and sizes into
 * the fields and writes ad priorities, weights and IDs to default shared preferences.
 * checkRemoteVersion then compares the remote version with the local one and records a pending
 * update. startUpdate runs refreshDictInfo on an AsyncTask background thread, but only when a
 * network is available.
 */
package net.solnonex.quranru2.free;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DictionaryUpdater {
	MyApp app;
	MainActivity activity;
	/**
	 * refreshDictInfo sets all four values to 0 when neither host gives valid XML or when parsing
	 * throws. parseDictInfo leaves a field unchanged when its entry is absent or not an integer.
	 */
	Integer dbVersion = 0;
	Integer dictDbSize = 0;
	Integer dictDbZipSize = 0;
	Integer imagesSize = 0;

	public DictionaryUpdater(MyApp host) {
		app = host;
	}

	public Boolean refreshDictInfo() {
		String webText = (new NetworkHelper()).download("https://www.primary-host.example/"
				+ app.getString(R.string.appfolder) + "/"
				+ app.getString(R.string.appid) + "/dictshortinfo.xml");
		// A reply counts as valid only if it is non-empty and contains both the exact utf-8 XML
		// declaration and a closing resources tag. Anything else, such as an HTML error page,
		// makes it try the mirror once.
		if (webText.equals("")
				|| !webText
						.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				|| !webText.contains("</resources>")) {
			webText = (new NetworkHelper()).download("https://www.mirror-host.example/"
					+ app.getString(R.string.appfolder) + "/"
					+ app.getString(R.string.appid) + "/dictshortinfo.xml");
		}
		// Checked again after the possible retry, so a valid first reply goes straight to parsing.
		if (webText.equals("")
				|| !webText
						.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				|| !webText.contains("</resources>")) {
			dbVersion = 0;
			dictDbSize = 0;
			dictDbZipSize = 0;
			imagesSize = 0;

			return false;
		}
		try {
			parseDictInfo(webText);
			checkRemoteVersion(webText);

			// parseDictInfo has just committed new ad IDs and weights to preferences, so the
			// banner manager reloads them if it exists.
			if (app.adBannerManager != null)
				app.adBannerManager.loadPrefs();

			return true;
		} catch (Exception e) {
			// An exception from either step zeroes the fields and reports failure, even though
			// parseDictInfo may already have committed preferences. This includes a bundled
			// dbversion resource that won't parse in checkRemoteVersion.
			dbVersion = 0;
			dictDbSize = 0;
			dictDbZipSize = 0;
			imagesSize = 0;
			return false;
		}

	}

	public void parseDictInfo(String data) {
		// Each value starts empty, and empty means not found, so a missing key never overwrites a
		// field or preference.
		String inner_dbversion = "";
		String inner_dictDbSize = "";
		String inner_dictDbZipSize = "";
		String inner_imagesSize = "";
		String mpriority = "";
		String apriority = "";
		String mweight = "";
		String aweight = "";
		String mfweight = "";
		String mp320 = "";
		String mp728 = "";
		String inner_admobid = "";
		String inner_mobfoxid = "";
		String xmlAttributeName = "";
		boolean isResources = false;
		boolean isString = false;
		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(data));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String eltName = null;
				switch (eventType) {
				// A string element is recognised only inside resources. Its name attribute is
				// remembered so the following TEXT event knows which key the text belongs to. Tag
				// names are lower-cased but name values are compared exactly, so "DbVersion" would
				// be ignored.
				case XmlPullParser.START_TAG:
					eltName = parser.getName();
					eltName = eltName.toLowerCase();
					if (eltName.equals("resources")) {
						isResources = true;
					}
					if (isResources) {
						if (eltName.equals("string")) {
							isString = true;
						}
					}
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("name")) {
							xmlAttributeName = parser.getAttributeValue(i);
						}
					}

					break;

				case XmlPullParser.END_TAG:
					eltName = parser.getName();
					eltName = eltName.toLowerCase();
					if (isResources) {
						if (eltName.equals("resources")) {
							isResources = false;

						}
						if (eltName.equals("string")) {
							isString = false;
						}
					}

					// Cleared on every closing tag, so text after </string> is not attributed to
					// the previous key.
					xmlAttributeName = "";

					break;

				case XmlPullParser.TEXT:
					String txt = parser.getText();
					// When a key appears more than once, the last text wins.
					if (isString) {
						if (xmlAttributeName.equals("dbversion")) {
							inner_dbversion = txt;
						}
						if (xmlAttributeName.equals("dictdbsize")) {
							inner_dictDbSize = txt;
						}
						if (xmlAttributeName.equals("dictdbzipsize")) {
							inner_dictDbZipSize = txt;
						}
						if (xmlAttributeName.equals("imagessize")) {
							inner_imagesSize = txt;
						}

						if (xmlAttributeName.equals("mopubpriority")) {
							mpriority = txt;
						}
						if (xmlAttributeName.equals("admobpriority")) {
							apriority = txt;
						}
						if (xmlAttributeName.equals("mopubweight")) {
							mweight = txt;
						}
						if (xmlAttributeName.equals("admobweight")) {
							aweight = txt;
						}
						if (xmlAttributeName.equals("mobfoxweight")) {
							mfweight = txt;
						}
						if (xmlAttributeName.equals("mopubid320android")) {
							mp320 = txt;
						}
						if (xmlAttributeName.equals("mopubid728android")) {
							mp728 = txt;
						}
						if (xmlAttributeName.equals("admobidandroid")) {
							inner_admobid = txt;
						}
						if (xmlAttributeName.equals("mobfoxidandroid")) {
							inner_mobfoxid = txt;
						}
					}

					break;

				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
		}

		// A parse error above is swallowed, so values collected before the error are still applied
		// below.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(app).edit();

		// A value that fails Integer.parseInt is skipped silently and the field keeps its previous
		// value; for example "12a" leaves dbVersion as it was.
		if (!inner_dbversion.equals("")) {
			try {
				dbVersion = Integer.parseInt(inner_dbversion);

			} catch (Exception ex) {
			}
		}
		if (!inner_dictDbSize.equals("")) {
			try {
				dictDbSize = Integer.parseInt(inner_dictDbSize);

			} catch (Exception ex) {
			}
		}
		if (!inner_dictDbZipSize.equals("")) {
			try {
				dictDbZipSize = Integer.parseInt(inner_dictDbZipSize);

			} catch (Exception ex) {
			}
		}
		if (!inner_imagesSize.equals("")) {
			try {
				imagesSize = Integer.parseInt(inner_imagesSize);

			} catch (Exception ex) {
			}
		}
		if (!mpriority.equals("")) {
			try {
				editor.putInt("MopubPriority", Integer.parseInt(mpriority));
			} catch (Exception ex) {
			}
		}
		if (!apriority.equals("")) {
			try {
				editor.putInt("AdmobPriority", Integer.parseInt(apriority));
			} catch (Exception ex) {
			}
		}
		if (!mweight.equals("")) {
			try {
				editor.putInt("MopubWeight", Integer.parseInt(mweight));
			} catch (Exception ex) {
			}
		}
		if (!aweight.equals("")) {
			try {
				editor.putInt("AdmobWeight", Integer.parseInt(aweight));
			} catch (Exception ex) {
			}
		}
		if (!mfweight.equals("")) {
			try {
				editor.putInt("MobFoxWeight", Integer.parseInt(mfweight));
			} catch (Exception ex) {
			}
		}
		// Ad unit IDs are stored as raw text without any format check.
		if (!inner_admobid.equals("")) {
			editor.putString("AdmobID", inner_admobid);
		}
		if (!mp320.equals("")) {
			editor.putString("MopubID320", mp320);
		}
		if (!mp728.equals("")) {
			editor.putString("MopubID728", mp728);
		}
		if (!inner_mobfoxid.equals("")) {
			editor.putString("MobFoxID", inner_mobfoxid);
		}
		// commit writes synchronously, so the preferences are saved before refreshDictInfo asks
		// the banner manager to reload them.
		editor.commit();
	}

	private UpdateTask updateTask;

	/**
	 * Stores the activity and starts the background check. With no network it returns after only
	 * storing the activity.
	 */
	public void startUpdate(MainActivity context) {
		activity = context;

		if (!(new NetworkHelper()).isNetworkAvailable(app)) {
			return;
		}
		updateTask = new UpdateTask();
		updateTask.execute();

	}

	/**
	 * Runs refreshDictInfo off the main thread, because Android forbids network calls there.
	 * handleResult later gets the constant 0, so the outcome is visible only through the fields
	 * and preferences.
	 */
	private class UpdateTask extends AsyncTask<String, Integer, Integer> {
		// Type params: arguments of runUpdateCheck, progress values, and the
		// result passed to handleResult

		protected Integer runUpdateCheck(String... params) {
			refreshDictInfo();
			return 0;
		}

		protected void handleResult(Integer result) {

		}

		@Override
		protected Integer doInBackground(String... params) {
			return runUpdateCheck(params);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

	}

	/**
	 * The local version is the larger of the database's encrypted version and the bundled
	 * dbversion resource. Four numbers are then pulled from the raw text with regexes rather than
	 * the parser. Example: database 10 and resource 11 give a local version of 11. A remote 12
	 * then writes the updated_* keys and returns 12, while a remote 11 writes nothing and returns
	 * 0.
	 */
	public int checkRemoteVersion(String s) {
		// Returns the remote version if it is newer than the local one, else 0
		int localVersion = 0;
		localVersion = app.getDatabase().getEncryptedVersion();

		int res_version = Integer.parseInt(app.getString(R.string.dbversion));
		if (res_version > localVersion) {
			localVersion = res_version;
		}
		if (!s.equals("")
				&& s.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				&& s.contains("</resources>")) {
			try {
				// The lazy prefix removes everything up to the tag, and the greedy suffix removes
				// everything after the first following closing tag. (?s) lets the dot match
				// newlines, so XML split across lines is read the same way.
				String remoteVersionText = s
						.replaceAll("(?s)(.*?)<string name=\"dbversion\">", "")
						.replaceAll("(?s)</string>(.*)", "");

				// If the dbversion tag is absent, the first replacement matches nothing, the text
				// keeps its start, parseInt throws, and the method returns 0.
				int remote_version = Integer.parseInt(remoteVersionText);

				String remoteImagesSizeText = s.replaceAll(
						"(?s)(.*?)<string name=\"imagessize\">", "").replaceAll(
						"(?s)</string>(.*)", "");
				String remoteDictDbSizeText = s.replaceAll(
						"(?s)(.*?)<string name=\"dictdbsize\">", "").replaceAll(
						"(?s)</string>(.*)", "");
				String remoteDictDbZipSizeText = s.replaceAll(
						"(?s)(.*?)<string name=\"dictdbzipsize\">", "").replaceAll(
						"(?s)</string>(.*)", "");
				// All three sizes must parse too; one bad size discards the whole update record.
				int remote_imagessize = Integer.parseInt(remoteImagesSizeText);
				int remote_dictdbsize = Integer.parseInt(remoteDictDbSizeText);
				int remote_dictdbzipsize = Integer.parseInt(remoteDictDbZipSizeText);

				if (remote_version > localVersion) {

					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(app).edit();
					editor.putInt("updated_dbversion", remote_version);
					editor.putInt("updated_imagessize", remote_imagessize);
					editor.putInt("updated_dictdbsize", remote_dictdbsize);
					editor.putInt("updated_dictdbzipsize", remote_dictdbzipsize);
					editor.commit();

					return remote_version;
				}
			} catch (Exception e) {
			}

		}

		return 0;
	}

}
