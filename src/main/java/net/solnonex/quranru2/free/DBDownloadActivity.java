/*
 * Installs the dictionary database and decides whether the app can go straight to MainActivity.
 * onResume checks a saved or default folder for a usable dict.db and fav.db, and otherwise shows
 * sizes and free space for phone and card storage. The install button starts a DownloadTask, which
 * fetches dict.db.zip from a mirror with HTTP Range resume, unzips it, copies fav.db from assets
 * if needed and saves the folder as "dbpath" with "basewascreated" in default SharedPreferences.
 * Sizes, progress and the downloading flag live in shared fields that both the activity and the
 * task read and write. refreshDownloadInfo must load the sizes before getPhoneDirectory and
 * getCardDirectory compare them with free space.
 */
package net.solnonex.quranru2.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DBDownloadActivity extends Activity {

    /**
     * File names that are joined to a folder path with "/" to build the database file paths.
     */
    private static String dictDbFileName = "dict.db";
    private static String favDbFileName = "fav.db";
    /**
     * The external storage root, then this folder, then the package name, gives the card install
     * folder that getCardDirectory creates and onResume probes.
     */
    private static String externalDataDir = "/Android/data/";
    /**
     * Appended to appDataPath to give the phone install folder.
     */
    private static String databasesDir = "/databases";

    /**
     * Parent of getFilesDir, set in onCreate; it must be set before getPhoneDirectory reads its
     * free space.
     */
    private String appDataPath;
    /**
     * Set by getCardDirectory from the external storage state; a card folder is offered only when
     * both flags are true.
     */
    boolean externalReadable = false;
    boolean externalWritable = false;
    /**
     * Usable bytes measured by getCardDirectory and getPhoneDirectory, shown in MB by
     * refreshDownloadInfo.
     */
    Long cardFreeSpace = 0L;
    Long phoneFreeSpace = 0L;
    /**
     * A value above zero means the sizes came from preferences or the updater, and runDownload
     * puts this version into the archive URL.
     */
    Integer updatedDbVersion = 0;
    /**
     * Byte sizes used for the space checks and progress; dictDbZipSize is also the exact archive
     * length that downloadFile expects.
     */
    Long dictDbSize = 0L;
    Long favAssetSize = 0L;
    Long dictDbZipSize = 0L;
    Long imagesSize = 0L;
    String dbPath = "";
    /**
     * Chosen install folders; an empty string means that storage is unavailable, and every check
     * in this class tests for "".
     */
    String phonePath = "";
    String cardPath = "";
    /**
     * Running byte count for download or extraction progress; it is written on the worker thread
     * and read by updateProgress's UI runnable.
     */
    Long bytesDone = 0L;
    Long resumeOffset = 0L;
    /**
     * Each failed validation adds a reason here; onResume clears it and refreshDownloadInfo shows
     * it as the status text.
     */
    String errorLog = "";
    /**
     * True from the install click until the task ends; the click handler uses it to switch between
     * starting and cancelling.
     */
    Boolean downloading = false;
    /**
     * Starts true so that runDownload copies fav.db when isFavDbValid never ran; afterwards it
     * holds that method's last verdict.
     */
    Boolean copyPending = true;

    /**
     * True only when an active network exists and is both available and connected. onResume uses
     * this only to pick a status message.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * A dict.db passes when it exists, is not empty and SQLite opens it read-only. Each failure
     * appends its own reason to errorLog.
     */
    private boolean isDictDbValid(String path)
    {
        String dbFilePath = path + "/" + dictDbFileName;
        File dbFile = new File(dbFilePath);
        Long dbFileLength = dbFile.length();
        SQLiteDatabase myDatabase;
        // File.length() returns 0 for a missing file, so existence is tested first to keep the
        // "not found" message apart from the empty-file one.
        if (!dbFile.exists()) {
            errorLog = errorLog + "Database file not found. Download required. ";
            return false;
        } else {
            if (dbFileLength.equals(0L)) {
                errorLog = errorLog + "Database has 0 bytes size. ";
                return false;
            } else {
                try {
                    // Opening read-only only proves that SQLite accepts the file; nothing is read,
                    // and the handle is closed right away.
                    myDatabase = SQLiteDatabase.openDatabase(dbFilePath, null,
                                                             SQLiteDatabase.OPEN_READONLY);
                } catch (SQLiteException ex) {
                    errorLog = errorLog + "Error while database file opening. ";
                    return false;
                }
                if (myDatabase != null) {
                    myDatabase.close();
                    return true;
                } else {
                    errorLog = errorLog + "Error while database file opening (#2). ";
                    return false;
                }
            }
        }
    }

    /**
     * Reloads the sizes, probes both storages with them, fills the radio labels and size texts,
     * and enables install only when at least one folder is usable.
     */
    private void refreshDownloadInfo() {
        RadioButton cardButton = findViewById(R.id.db_download_cardRadioButton);
        RadioButton phoneButton = findViewById(R.id.db_download_memRadioButton);
        RadioGroup radioGroup = findViewById(R.id.db_download_RadioGroup);
        // The check is cleared first and each available storage then checks its button. Card is
        // set after phone, so when both are available the group leaves card selected.
        radioGroup.clearCheck();
        TextView zipInfo = findViewById(R.id.db_download_zipsizetext);
        TextView unzipInfo = findViewById(R.id.db_download_unzipsizetext);
        TextView totalReqInfo = findViewById(R.id.db_download_totalreqtext);
        TextView freePhoneInfo = findViewById(R.id.db_download_phonefreetext);
        TextView freeCardInfo = findViewById(R.id.db_download_sdfreetext);
        TextView statusText = findViewById(R.id.db_download_status);
        String cardRadioText;
        String phoneRadioText;
        String dbZipInfoText;
        String dbUnzipInfoText;
        String dbInfoText;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Sizes saved as ints in preferences are used only when a positive updated version was
        // stored; otherwise they are parsed from string resources.
        updatedDbVersion = settings.getInt("updated_dbversion", 0);
        if (updatedDbVersion > 0) {
            dictDbSize = Long.valueOf(settings.getInt("updated_dictdbsize", 0));
            dictDbZipSize = Long.valueOf(settings.getInt("updated_dictdbzipsize", 0));
            imagesSize = Long.valueOf(settings.getInt("updated_imagessize", 0));
        } else {
            dictDbSize = Long.valueOf(Integer.parseInt(getString(R.string.dictdbsize)));
            dictDbZipSize = Long.valueOf(Integer.parseInt(getString(R.string.dictdbzipsize)));
            imagesSize = Long.valueOf(Integer.parseInt(getString(R.string.imagessize)));
        }
        phonePath = getPhoneDirectory();
        if (phonePath.equals("")) {
            phoneButton.setEnabled(false);
            phoneButton.setChecked(false);
            phoneRadioText = getString(R.string.phonememnotavailable);
        } else {
            phoneButton.setEnabled(true);
            phoneButton.setChecked(true);
            // Bytes become MB with two decimals, e.g. 52428800 / 1024 / 1024 gives "50.00".
            phoneRadioText = getString(R.string.phonememavailable) +
                    " " + String.format("%.02f", phoneFreeSpace / 1024f / 1024f) +
                    getString(R.string.mbfree);
        }
        cardPath = getCardDirectory();
        if (cardPath.equals("")) {
            cardButton.setEnabled(false);
            cardButton.setChecked(false);
            cardRadioText = getString(R.string.cardmemnotavailable);
        } else {
            cardButton.setEnabled(true);
            cardButton.setChecked(true);
            cardRadioText = getString(R.string.cardmemavailable) +
                    " " + String.format("%.02f", cardFreeSpace / 1024f / 1024f) +
                    getString(R.string.mbfree);
        }


        dbZipInfoText = getString(R.string.downloadvolume) + ": " +
                String.format("%.02f", dictDbZipSize / 1024f / 1024f) +
                getString(R.string.mb);
        // The unzipped volume is dictionary plus images plus a 1 MiB margin: 30 MiB and 10 MiB
        // show "41.00".
        dbUnzipInfoText = getString(R.string.unzippedvolume) + ": " +
                String.format("%.02f", (dictDbSize + imagesSize + 1024 * 1024) / 1024f / 1024f) +
                getString(R.string.mb);
        // The total also counts the archive, since it stays on disk until unzipDb deletes it: 30 +
        // 10 + 20 + 1 MiB shows "61.00".
        dbInfoText = getString(R.string.spacereq) + ": " +
                String.format("%.02f", (dictDbSize + imagesSize + dictDbZipSize + 1024 * 1024) /
                                        1024f / 1024f) +
                getString(R.string.mb);

        zipInfo.setText(dbZipInfoText);
        unzipInfo.setText(dbUnzipInfoText);
        totalReqInfo.setText(dbInfoText);
        freePhoneInfo.setText(phoneRadioText);
        freeCardInfo.setText(cardRadioText);

        if ((phonePath.equals("")) && (cardPath.equals(""))) {
            ((Button) findViewById(R.id.db_download_buttonInstall)).setEnabled(false);
        } else {
            ((Button) findViewById(R.id.db_download_buttonInstall)).setEnabled(true);
        }
        // Shows the reasons gathered by the validators, replacing any network message onResume
        // set.
        statusText.setText(errorLog);
    }

    /**
     * fav.db passes when the asset can be opened, a file exists that is not shorter than the
     * asset, and SQLite opens it read-write. copyPending ends false only in the read-write case.
     */
    private boolean isFavDbValid(String path) {
        String dbFilePath = path + "/" + favDbFileName;
        File dbFile = new File(dbFilePath);
        Long dbFileLength = dbFile.length();
        try {
            InputStream assetStream;
            assetStream = this.getAssets().open(favDbFileName);
            // The asset's length is taken from available() on a freshly opened stream and kept in
            // favAssetSize for the size comparison.
            favAssetSize = Long.valueOf(assetStream.available());
            assetStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            errorLog = errorLog + "Error while opening fav.db in assets. ";
            copyPending = true;
            return false;
        }
        if (!dbFile.exists()) {
            errorLog = errorLog + "Favorites file not found. ";
            copyPending = true;
            return false;
        } else {
            // A file shorter than the asset counts as truncated and is deleted. Files of equal or
            // greater size go on to the open test.
            if (dbFileLength < favAssetSize) {
                errorLog = errorLog + "Wrong fav.db file size. ";
                dbFile.delete();
                copyPending = true;
                return false;
            } else {
                SQLiteDatabase favDatabase = null;
                try {
                    // Read-write is required because the favorites file must accept writes; a
                    // read-only or corrupt file leaves copyPending true.
                    favDatabase = SQLiteDatabase.openDatabase(dbFilePath, null,
                                                              SQLiteDatabase.OPEN_READWRITE);
                    copyPending = false;
                } catch (SQLiteException ex) {
                    errorLog = errorLog + "Error while opening fav.db file. ";
                    copyPending = true;
                }
                if (favDatabase != null) {
                    favDatabase.close();
                    return true;
                } else {
                    errorLog = errorLog + "Error while opening fav.db file (2). ";
                    return false;
                }
            }
        }
    }


    /**
     * Returns the card folder, or "" when storage is not mounted read-write, free space is too
     * small, or the folder can't be created.
     */
    private String getCardDirectory() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalReadable = true;
            externalWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            externalReadable = false;
            externalWritable = false;
        }

        if (externalReadable && externalWritable) {
            try {
                // getExternalFilesDir can return null when storage is unavailable; the broad catch
                // turns that into "" as well.
                cardFreeSpace = this.getExternalFilesDir(null).getUsableSpace();
            } catch (Exception e) {
                return "";
            }
            // The card needs dictionary, archive and images plus 8192 bytes: 60 MiB of files need
            // 62922752 usable bytes.
            if ((dictDbSize + dictDbZipSize + imagesSize + 8192) > cardFreeSpace) {
                return "";
            } else {
                // The same folder that onResume probes for a database installed earlier.
                String folderPath = Environment.getExternalStorageDirectory().getPath() + externalDataDir + getPackageName();
                File folder = new File(folderPath);
                if (folder.isDirectory()) {
                    return folderPath;
                } else {
                    // An existing folder is reused; otherwise mkdirs must succeed, or the card
                    // counts as unavailable.
                    Boolean created = folder.mkdirs();
                    if (!created) {
                        return "";
                    } else {
                        return folderPath;
                    }
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Replaces fav.db in the folder with the asset's bytes, copied in 1 KiB chunks. It returns
     * true on completion, and read or write errors reach the caller as IOException.
     */
    private boolean copyFavDb(String path) throws IOException {
        InputStream in = this.getAssets().open(favDbFileName);
        String filePath = path + "/" + favDbFileName;
        File file = new File(filePath);
        // The old file is removed before writing, so only the asset's contents remain.
        file.delete();
        OutputStream out = new FileOutputStream(filePath);
        byte[] buffer = new byte[1024];
        int readLen = 0;
        while ((readLen = in.read(buffer)) > 0) {
            out.write(buffer, 0, readLen);
        }
        out.flush();
        out.close();
        in.close();
        return true;
    }

    /**
     * Returns the phone folder, or "" when space is short or the folder can't be made.
     */
    private String getPhoneDirectory() {
        File root = new File(appDataPath);
        phoneFreeSpace = root.getUsableSpace();
        // Phone memory needs the same total plus 100000 bytes. Free space is read from appDataPath,
        // where the files go.
        if ((dictDbSize + dictDbZipSize + imagesSize + 100000) > phoneFreeSpace) {
            return "";
        } else {
            // Files go into the databases subfolder of the app data folder, which is created when
            // missing.
            String folderPath = appDataPath + databasesDir;
            File folder = new File(folderPath);
            if (folder.isDirectory()) {
                return folderPath;
            } else {
                Boolean created = folder.mkdirs();
                if (!created) {
                    return "";
                } else {
                    return folderPath;
                }
            }
        }
    }

    /**
     * One attempt from one URL. A file already on disk at exactly dictDbZipSize returns true at
     * once; otherwise the download resumes from the partial file's length. The reply's length must
     * equal the bytes still missing. Cancellation, a length mismatch or an IOException return
     * false.
     */
    public boolean downloadFile(String sURL, String destinationFileName) {
        try {
            URL url = new URL(sURL);
            HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase has a timeout (5 s); no read timeout is set here.
            myConnection.setConnectTimeout(5000);
            resumeOffset = 0L;
            File file = new File(destinationFileName);
            OutputStream out;
            InputStream in;
            // Resume a partially downloaded archive
            if (file.exists()) {
                resumeOffset = file.length();
                // The file is already complete, so the connection is never opened. After a
                // cancelled unzip this is how the archive left on disk is reused.
                if (resumeOffset.equals(dictDbZipSize)) {
                    return true;
                }
                // A file longer than the archive is stale and is downloaded again from the start.
                if (resumeOffset > dictDbZipSize) {
                    file.delete();
                    resumeOffset = 0L;
                }
                // With 1000 bytes on disk the header is "bytes=1000-".
                myConnection.setRequestProperty("Range", "bytes=" + file.length() + "-");
            } else {
                myConnection.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
            }
            myConnection.setDoInput(true);
            // No request body is sent, so the request stays a GET.
            myConnection.setDoOutput(false);
            myConnection.connect();
            // A reply other than 206 sends the whole archive, so it starts again from 0.
            if (myConnection.getResponseCode() != 206) {
                resumeOffset = 0L;
            }
            // For a 20000000-byte archive resumed at 5000000 with a 206 reply, the length must be
            // 15000000; with 200 the offset was reset, so it must be 20000000. A missing length
            // (-1) fails too.
            if (myConnection.getContentLength() != (dictDbZipSize -resumeOffset)) {
                return false;
            }
            // A 206 reply appends to the partial file; any other reply rewrites it from the start.
            if (myConnection.getResponseCode() == 206) {
                if (resumeOffset.equals(0)) {
                    out = new FileOutputStream(destinationFileName, false);
                } else {
                    out = new FileOutputStream(destinationFileName, true);
                }
            } else {
                out = new FileOutputStream(destinationFileName, false);
            }
            in = new BufferedInputStream(myConnection.getInputStream());
            BufferedOutputStream bout = new BufferedOutputStream(out);
            byte[] buffer = new byte[256];
            int n = 0;
            // Counting from the resume offset makes the percentage cover the whole archive, not
            // only this transfer.
            this.bytesDone = resumeOffset;
            Integer progressPercent = 0;
            // Cancellation is checked before the loop, around every write and after the loop. Each
            // exit closes the streams and keeps the partial file, so a later call can resume it.
            if (downloadTask.isCancelled()) {
                bout.flush();
                bout.close();
                out.flush();
                out.close();
                in.close();
                return false;
            }
            while ((n = in.read(buffer)) > 0) {
                if (downloadTask.isCancelled()) {
                    bout.flush();
                    bout.close();
                    out.flush();
                    out.close();
                    in.close();
                    return false;
                }
                bout.write(buffer, 0, n);
                this.bytesDone = this.bytesDone + n;
                // 100 / (total / done) equals done * 100 / total: 5000000 of 20000000 bytes gives
                // 25.
                double percent = 100d / (dictDbZipSize.doubleValue() /
                                         bytesDone.doubleValue());
                progressPercent = (int) Math.round(percent);
                if (downloadTask.isCancelled()) {
                    bout.flush();
                    bout.close();
                    out.flush();
                    out.close();
                    in.close();
                    return false;
                }
                // Runs on the worker thread after every chunk of up to 256 bytes.
                downloadTask.updateProgress(progressPercent);
            }
            if (downloadTask.isCancelled()) {
                bout.flush();
                bout.close();
                out.flush();
                out.close();
                in.close();
                return false;
            }
            bout.flush();
            bout.close();
            out.flush();
            out.close();
            in.close();
            if (!downloadTask.isCancelled()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Both paths are made canonical, so ".." and links are resolved before the comparison. An
     * entry such as "../x" resolves outside the folder and throws. Appending the separator also
     * rejects a sibling that only shares the prefix, such as "/data/app2" against "/data/app".
     */
    private void checkEntryInsideFolder(String destinationFolder, String entryName) throws IOException {
        File base = new File(destinationFolder).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base)
                && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
    }

    /**
     * Extracts every entry of the archive into the folder and reports progress against dictionary
     * plus images size. It deletes the archive after a finished run that was not cancelled and
     * after any exception. It returns true only when dict.db was among the entries.
     */
    public boolean unzipDb(String fileZip, String destinationFolder) {
        try {
            ZipEntry entry;
            FileInputStream fileInputStream = new FileInputStream(fileZip);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
            Boolean dbFileFound = false;
            BufferedOutputStream bufferedOutputStream = null;
            // Progress restarts at 0 because extraction is measured against a different total than
            // the download.
            bytesDone = 0L;
            Integer progressPercent = 0;
            int n = 0;
            byte[] buffer = new byte[8192];

            if (downloadTask.isCancelled()) {
                zipInputStream.close();
                return false;
            }

            while ((entry = zipInputStream.getNextEntry()) != null) {

                // Breaking here skips the archive delete below, so the archive stays for reuse.
                if (downloadTask.isCancelled()) {
                    break;
                }

                String name = entry.getName();
                if (name.equals(dictDbFileName)) {
                    dbFileFound = true;
                }
                // The path is checked before any folder or file is created, so a rejected entry
                // writes nothing; the IOException reaches the catch below.
                checkEntryInsideFolder(destinationFolder, name);
                if (entry.isDirectory()) {
                    File folder = new File(destinationFolder + "/" + entry.getName());
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    String entryPath = destinationFolder + "/" + entry.getName();
                    // Find the last '/' to get the entry's parent folder
                    int folderEndsAt = entryPath.length() - 1;
                    for (int i = folderEndsAt; i > 0; i--) {
                        if (entryPath.charAt(i) == '/') {
                            folderEndsAt = i;
                            break;
                        }
                    }
                    File subFolder = new File(entryPath.substring(0, folderEndsAt));
                    if (!subFolder.exists()) {
                        subFolder.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(destinationFolder + "/" + entry.getName());
                    bufferedOutputStream = new BufferedOutputStream(fos);
                    while ((n = zipInputStream.read(buffer)) > 0) {
                        if (downloadTask.isCancelled()) {
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                            fos.flush();
                            fos.close();
                            return false;
                        }
                        bufferedOutputStream.write(buffer, 0, n);
                        this.bytesDone = this.bytesDone + n;
                        // Percent is bytes written over dictionary plus images: 20 MiB of 40 MiB
                        // gives 50.
                        double percent = 100d / ((dictDbSize.doubleValue() + imagesSize.doubleValue()) /
                                                 bytesDone.doubleValue());
                        progressPercent = (int) Math.round(percent);
                        if (downloadTask.isCancelled()) {
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                            fos.flush();
                            fos.close();
                            return false;
                        }
                        downloadTask.updateProgress(progressPercent);

                    }
                    if (downloadTask.isCancelled()) {
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fos.flush();
                        fos.close();
                        return false;
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    fos.flush();
                    fos.close();
                }
                // Moves the stream to the end of the current entry before the next getNextEntry.
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            bufferedInputStream.close();
            fileInputStream.close();
            File fileZipToDelete = new File(fileZip);
            // A cancel that ended the loop keeps the archive; downloadFile later finds it at full
            // size and skips the network.
            if (!downloadTask.isCancelled()) {
                fileZipToDelete.delete();
            }
            // Success needs an entry named exactly "dict.db" at the archive root and no cancel. An
            // archive that unpacks cleanly without it still counts as a failure.
            if (dbFileFound && !downloadTask.isCancelled()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // On any failure, including an entry outside the folder, the archive is removed so the
            // next attempt downloads it anew.
            File fileZipToDelete = new File(fileZip);
            fileZipToDelete.delete();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onResume runs, because the storage probes there need it.
        appDataPath = getBaseContext().getFilesDir().getParentFile().getPath();
        // The title feature must be requested before setContentView, so the order of these two
        // calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_db_download);
        Button buttonInstall = findViewById(R.id.db_download_buttonInstall);

        ((TextView) findViewById(R.id.db_download_status)).setText("");
        ((ProgressBar) findViewById(R.id.db_download_progressBar)).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.db_download_url)).setText(
                getString(R.string.dictweblocation));

        // The button starts a download into the selected folder or cancels the running one.
        buttonInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton cardButton = (RadioButton) findViewById(R.id.db_download_cardRadioButton);
                RadioButton phoneButton = (RadioButton) findViewById(R.id.db_download_memRadioButton);
                Button installButton = ((Button) findViewById(R.id.db_download_buttonInstall));
                ProgressBar progressBar = ((ProgressBar) findViewById(R.id.db_download_progressBar));
                TextView statusText = (TextView) findViewById(R.id.db_download_status);

                // The same button starts and cancels. While downloading it cancels the task, and the
                // task's onCancelled restores the button once runDownload has stopped.
                if (downloading) {
                    // The button stays disabled until onCancelled enables it again.
                    installButton.setEnabled(false);
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }
                } else {
                    statusText.setText(getString(R.string.downloading));
                    installButton.setText(R.string.cancel);
                    // The card is tried first; phone is used only when the card is not checked or
                    // its path is empty.
                    if (((cardButton.isChecked()) && (!cardPath.equals("")))) {
                        cardButton.setEnabled(false);
                        phoneButton.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        // A new task is made for each start, and downloadFile and unzipDb read
                        // their cancel flag from this field.
                        downloadTask = new DownloadTask();
                        downloadTask.execute(new String[]{cardPath});
                    } else {
                        if (((phoneButton.isChecked()) && (!phonePath.equals("")))) {
                            cardButton.setEnabled(false);
                            phoneButton.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            downloadTask = new DownloadTask();
                            downloadTask.execute(new String[]{phonePath});
                        }
                    }
                    downloading = true;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancelling here stops the worker when the activity leaves the screen; clearing the flag
     * makes the next onResume run its checks again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloading = false;
        }
    }

    /**
     * Unless a download is running, it looks for a usable install and opens MainActivity when it
     * finds one. Otherwise it shows the download choices through refreshDownloadInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!downloading) {
            errorLog = "";
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            dbPath = settings.getString("dbpath", "");
            Boolean isDbCreated = settings.getBoolean("basewascreated", false);

            ((Button) findViewById(R.id.db_download_buttonInstall)).setText(getString(R.string.install));
            ((ProgressBar) findViewById(R.id.db_download_progressBar)).setVisibility(View.GONE);
            // This message is only a hint; each path that stays on this screen calls
            // refreshDownloadInfo, which replaces it with errorLog.
            if (!isNetworkAvailable(getBaseContext())) {
                ((TextView) findViewById(R.id.db_download_status)).setText(getString(R.string.no_internet_connection));
            } else {
                ((TextView) findViewById(R.id.db_download_status)).setText("");
            }


            // A saved install is checked at "dbpath"; an empty path or an invalid dict.db leads to
            // the download choices.
            if (isDbCreated.equals(true)) {
                if (!dbPath.equals("")) {
                    boolean isDbValid;
                    boolean isFavDbValid;
                    isDbValid = isDictDbValid(dbPath);
                    // fav.db is checked even when dict.db fails, so copyPending is current for a
                    // later download.
                    isFavDbValid = isFavDbValid(dbPath);
                    if (isDbValid) {
                        try {
                            if (!isFavDbValid) {
                                // A broken favorites file is replaced from assets before moving
                                // on; a copy error keeps the user here.
                                copyFavDb(dbPath);
                            }
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            this.finish();
                            return;
                        } catch (Exception ex) {
                            refreshDownloadInfo();
                        }
                    } else {
                        refreshDownloadInfo();
                    }
                } else {
                    refreshDownloadInfo();
                }
            } else {
                // With no saved install, the folder that getCardDirectory uses is probed for a
                // dictionary installed there earlier.
                String toVerifyPath = Environment.getExternalStorageDirectory().getPath()
                        + externalDataDir + getPackageName();
                dbPath = toVerifyPath;
                boolean isDbValid;
                boolean isFavDbValid;
                isDbValid = isDictDbValid(dbPath);
                isFavDbValid = isFavDbValid(dbPath);
                if (isDbValid) {
                    try {
                        if (!isFavDbValid) {
                            copyFavDb(toVerifyPath);
                        }
                        // Saving the found path makes later resumes take the first branch.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("dbpath", toVerifyPath);
                        editor.putBoolean("basewascreated", true);
                        editor.commit();
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                        this.finish();
                        return;
                    } catch (Exception ex) {
                        refreshDownloadInfo();
                    }
                } else {
                    refreshDownloadInfo();
                }
            }
        } else {
            ((Button) findViewById(R.id.db_download_buttonInstall)).setText(getString(R.string.cancel));
        }
    }

    /**
     * The current task. downloadFile and unzipDb call isCancelled and updateProgress on it, so it
     * must be set before either runs.
     */
    DownloadTask downloadTask;

    /**
     * Runs runDownload on a worker thread and returns 0 for success, -1 for a failed fav.db copy,
     * -2 when no mirror delivered the archive and -3 for a failed unzip. onPostExecute passes the
     * code to showResult, and onCancelled handles the cancelled case instead.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Integer> {

        ProgressBar progressBar;
        TextView statusText;
        TextView volumeText;
        Button installButton;


        /**
         * Gets the current version and sizes, tries mirrors until one download succeeds, then
         * unzips into the folder and copies fav.db if copyPending. Only a full success saves the
         * folder to preferences.
         */
        protected Integer runDownload(String... dbPath) {
            Integer downloadResult = 0;
            Boolean downloadStatus;
            Boolean unzipStatus;
            // The views are cached here for updateProgress and showResult, so this must run before
            // either is used.
            progressBar = ((ProgressBar) findViewById(R.id.db_download_progressBar));
            volumeText = ((TextView) findViewById(R.id.db_download_status_vol));
            statusText = ((TextView) findViewById(R.id.db_download_status));
            installButton = ((Button) findViewById(R.id.db_download_buttonInstall));

            String dictDbPath = dbPath[0] + "/" + dictDbFileName;
            downloadStatus = false;
            Boolean tryOrigin = false;
            Boolean tryOrigin2 = false;
            Boolean tryOrigin3 = false;
            String originURL = "https://www.primary-mirror.example/" + getString(R.string.appfolder) + "/" + getString(R.string.appid) + "/" +
                    getString(R.string.dbversion) + "/dict.db.zip";

            MyApp myApp = (MyApp) getApplicationContext();
            DictionaryUpdater dictionaryUpdater = new DictionaryUpdater(myApp);
            // A positive version from the updater replaces the sizes loaded by
            // refreshDownloadInfo, including the dictDbZipSize that downloadFile checks.
            dictionaryUpdater.refreshDictInfo();
            int latestDbVersion = dictionaryUpdater.dbVersion;
            // A positive version from the updater, with its sizes, overrides any value from the
            // preferences or resources.
            if (latestDbVersion>0) {
                updatedDbVersion = latestDbVersion;
                dictDbSize = Long.valueOf(dictionaryUpdater.dictDbSize);
                dictDbZipSize = Long.valueOf(dictionaryUpdater.dictDbZipSize);
                imagesSize = Long.valueOf(dictionaryUpdater.imagesSize);
            }
            if (updatedDbVersion > 0) {
                // The numeric folder before the file name becomes the version: ".../5/dict.db.zip"
                // with version 7 turns into ".../7/dict.db.zip".
                originURL = originURL.replaceAll("/[0-9]+/dict.db.zip", "/"+ updatedDbVersion.toString()+ "/dict.db.zip");
            }

            String origin = "";
            int download_origin = 0;
            Random rand = new Random();
            // Pick a random mirror among those that have not failed yet
            while ((!tryOrigin || !tryOrigin2 || !tryOrigin3) && (!downloadStatus) && (!downloadTask.isCancelled())) {
                if (!tryOrigin) {
                    if (tryOrigin2) {
                        if ((!tryOrigin3) && (rand.nextInt(100) <= 50)) {
                            origin = "https://www.primary-mirror.example/";
                            download_origin = 3;
                        } else {
                            origin = "https://www.primary-mirror.example/";
                            download_origin = 1;
                        }
                    } else if (tryOrigin3) {
                        if (rand.nextInt(100) <= 50) {
                            origin = "https://www.backup-mirror.example/";
                            download_origin = 2;
                        } else {
                            origin = "https://www.primary-mirror.example/";
                            download_origin = 1;
                        }
                    } else {
                        // First pick: 0–100 gives choice 3, 101–200 gives choice 2 and 201–299
                        // gives choice 1; for example 150 picks the backup host.
                        int originRandom = rand.nextInt(300);
                        if (originRandom<=200) {
                            if (originRandom > 100) {
                                origin = "https://www.backup-mirror.example/";
                                download_origin = 2;
                            } else {
                                origin = "https://www.primary-mirror.example/";
                                download_origin = 3;
                            }
                        } else {
                            origin = "https://www.primary-mirror.example/";
                            download_origin = 1;
                        }
                    }
                } else {
                    if ((tryOrigin2) || (!tryOrigin3 && (rand.nextInt(100) <= 50))) {
                        origin = "https://www.primary-mirror.example/";
                        download_origin = 3;
                    } else {
                        origin = "https://www.backup-mirror.example/";
                        download_origin = 2;
                    }
                }
                String verifiedURL = originURL.replaceAll("https://([a-z0-9\\-\\.]*?)/", origin);
                downloadStatus = downloadFile(verifiedURL, dictDbPath + ".zip");
                // The failed choice is flagged so that no later pick returns to it.
                if (!downloadStatus) {
                    if (download_origin == 1) {
                        tryOrigin = true;
                    }
                    if (download_origin == 2) {
                        tryOrigin2 = true;
                    }
                    if (download_origin == 3) {
                        tryOrigin3 = true;
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    volumeText.setText("");
                }
            });
            // Failure codes are returned without touching preferences, so onResume still finds no
            // install.
            if (!downloadStatus) {
                downloadResult = -2;
                downloading = false;
                return downloadResult;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(getString(R.string.unzipping));
                }
            });

            File dictDbFile = new File(dictDbPath);
            // The old dict.db is removed first, so a dict.db present after extraction comes from
            // this archive.
            dictDbFile.delete();
            unzipStatus = unzipDb(dictDbPath + ".zip", dbPath[0]);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    volumeText.setText("");
                }
            });
            if (!unzipStatus) {
                downloadResult = -3;
                downloading = false;
                return downloadResult;
            }
            try {
                // copyPending holds the last isFavDbValid result, or its initial true if no check
                // ran.
                if (copyPending) {
                    copyFavDb(dbPath[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                downloadResult = -1;
                downloading = false;
                return downloadResult;
            }
            // Saving the folder and flag lets onResume open MainActivity next time.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("dbpath", dbPath[0]);
            editor.putBoolean("basewascreated", true);
            editor.commit();
            downloadResult = 0;
            downloading = false;
            return downloadResult;
        }

        /**
         * Called from the worker thread. The label shows bytesDone with grouping, e.g. 1234567
         * appears as "1,234,567" in an English locale.
         */
        protected final void updateProgress(Integer... progress) {
            progressBar.setProgress(progress[0]);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setGroupingUsed(true);
                    String bytesDoneFormat = numberFormat.format(bytesDone);
                    volumeText.setText((bytesDoneFormat + " " + getString(R.string.bytes)));
                }
            });
        }

        @Override
        protected Integer doInBackground(String... dbPaths) {
            return runDownload(dbPaths);
        }

        /**
         * On 0 it resets the updated_* preferences to 0, so refreshDownloadInfo falls back to
         * resource sizes, and then opens MainActivity. Any other code shows an error and enables
         * each storage button that still has a path.
         */
        protected void showResult(Integer result) {
            if (result.equals(0)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        volumeText.setText("");
                        statusText.setText("");
                        progressBar.setVisibility(View.GONE);
                        installButton.setText(R.string.install);
                    }
                });
                downloading = false;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("updated_dbversion", 0);
                editor.putInt("updated_dictdbsize", 0);
                editor.putInt("updated_dictdbzipsize", 0);
                editor.putInt("updated_imagessize", 0);
                editor.commit();
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                DBDownloadActivity.this.finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        statusText.setText(getString(R.string.copydberror));
                        volumeText.setText("");
                        installButton.setText(R.string.install);

                        RadioButton cardButton = (RadioButton) findViewById(R.id.db_download_cardRadioButton);
                        RadioButton phoneButton = (RadioButton) findViewById(R.id.db_download_memRadioButton);
                        if (cardPath.equals("")) {
                            cardButton.setEnabled(false);
                        } else {
                            cardButton.setEnabled(true);
                        }
                        if (phonePath.equals("")) {
                            phoneButton.setEnabled(false);
                        } else {
                            phoneButton.setEnabled(true);
                        }
                        if ((cardPath.equals("")) && (phonePath.equals(""))) {
                            installButton.setEnabled(false);
                        } else {
                            installButton.setEnabled(true);
                        }
                    }
                });
                downloading = false;
            }
        }

        /**
         * Runs instead of onPostExecute after cancel; it enables the button that the click handler
         * disabled.
         */
        @Override
        protected void onCancelled() {
            downloading = false;
            Button installButton = (Button) findViewById(R.id.db_download_buttonInstall);
            installButton.setText(R.string.install);
            ((TextView) findViewById(R.id.db_download_status)).setText(R.string.cancelled);
            ((TextView) findViewById(R.id.db_download_status_vol)).setText("");
            installButton.setEnabled(true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);

        }

    }

    /**
     * Same cancellation as onPause, for when the activity stops without a pause callback having
     * cancelled already.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloading = false;
        }
    }

}
