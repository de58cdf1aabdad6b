/*
 * Shows saved places on two pager pages, history and favorites, with tabs placed in the toolbar,
 * and imports and exports those places. Pages register tab callbacks keyed by HistoryType ordinal,
 * favorite-change listeners and refreshables, and the activity passes page changes, inserts,
 * updates and post-import refreshes on to them. An import starts from the launching intent or from
 * a picked document. Content URIs are first copied into the files directory on a background task.
 * The file is then read as text, or converted from GPX/KML to JSON, and merged into HistoryStore
 * after the user chooses to keep or discard existing items. An export writes the history as JSON,
 * GPX or KML on a background task and offers the file through a FileProvider share chooser.
 */
package sands.mapCoordinates.android.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import sands.mapCoordinates.android.NavigationDrawerController;
import sands.mapCoordinates.android.core.ErrorReporter;
import sands.mapCoordinates.android.core.dialog.GettingLocationDialog;
import sands.mapCoordinates.android.core.dialog.MessageDialog;
import sands.mapCoordinates.android.core.items.Place;
import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.resources.R;

/**
 * Also the pager listener, so page changes arrive in onPageSelected and are forwarded to the
 * registered page callbacks.
 */
public class HistoryActivity extends sands.mapCoordinates.android.BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Indexed by the position picked in the export dialog: 0 is .mcb, 1 is .gpx and 2 is .kml. The
     * order must match both the export_file_types array and the switch in exportToFormat.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {".mcb", ".gpx", ".kml"};
    /**
     * Passed with the share chooser; onActivityResult acts only on the import code, so this result
     * is ignored.
     */
    private static final int EXPORT_FOLDER_REQUEST_CODE = 12;
    private static final int IMPORT_DOCUMENT_REQUEST_CODE = 13;
    /**
     * Preference key under which the visible page index is kept between sessions.
     */
    private static final String SELECTED_TAB_PREFERENCE_KEY = "history_selected_tab_preference_key";

    /**
     * Keyed by HistoryType ordinal (HISTORY 0, FAVORITE 1). notifyTabSelected reads these keys as
     * pager positions, so the ordinals and the page order have to agree.
     */
    private SparseArray<TabSelectionListener> pageCallbacks;
    /**
     * Every listener here receives each insertLocation and updateLocation call, in the order the
     * listeners were added.
     */
    private Vector<FavoriteChangeListener> favoriteChangeListeners;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Starts as RESULT_CANCELED (0), becomes 1 once data changes, and returnLocation ORs in 2. A
     * caller therefore sees 2 for a picked place with no changes and 3 for a picked place after
     * changes.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    /**
     * Refreshed after an import merges data into the store.
     */
    private ArrayList<Refreshable> refreshables;

    /**
     * Implemented by a page that reacts to becoming visible or hidden; calls are posted from
     * notifyTabSelected.
     */
    public interface TabSelectionListener {
        void onTabSelected();

        void onTabDeselected();
    }

    /**
     * Implemented by pages that keep their own copy of places in sync when a place is added or
     * edited elsewhere.
     */
    public interface FavoriteChangeListener {
        void insert(Place place);

        void update(Place place);
    }

    /**
     * Implemented by pages that reload their contents after a backup is imported.
     */
    public interface Refreshable {
        void refresh();
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The layout comes from an overridable method, so a subclass can supply another layout
        // that still holds R.id.viewPager.
        setContentView(getLayoutId());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Tabs for the pages; they are added to the toolbar in setupToolbar().
        tabLayout = new TabLayout(this);
        // Centred tabs; setupWithViewPager below then builds one tab per adapter page and keeps
        // tab and page selection in step.
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setupWithViewPager(viewPager);
        // Handles an activity started to open a document; an intent without data returns at once,
        // so a normal launch imports nothing.
        importFromIntent(getIntent());
    }

    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // tabLayout must already exist here, because the tabs are built in initialize and this
        // line only attaches them.
        toolbar.addView(tabLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore selected tab from previous session.
        viewPager.setCurrentItem(readInt(SELECTED_TAB_PREFERENCE_KEY, 0));
    }

    @Override
    protected void onPause() {
        // Store selected tab until next session.
        writeInt(SELECTED_TAB_PREFERENCE_KEY, viewPager.getCurrentItem());

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null checks let teardown run even if initialize never assigned the fields.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }

        if (pageCallbacks != null) {
            // Dropping the page callbacks and listeners releases the fragment references held by
            // this activity.
            pageCallbacks.clear();
            pageCallbacks = null;
        }

        if (favoriteChangeListeners != null) {
            favoriteChangeListeners.clear();
            favoriteChangeListeners = null;
        }

        super.onDestroy();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Routes action modes to the toolbar so they replace the tabs area instead of using the
        // window's default bar.
        return toolbar.startActionMode(callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both menu actions start asynchronous flows; the superclass still receives the item
        // afterwards.
        if (id == R.id.exportMenuItem) {
            showExportDialog();
        } else if (id == R.id.importMenuItem) {
            showImportChooser();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getCheckedNavItemId() {
        return NavigationDrawerController.historyNavItemId;
    }

    /**
     * Lazily created with room for two entries, one per HistoryType. Registering the same type
     * again replaces the earlier callback.
     */
    public void registerPageCallback(HistoryType tabKind, TabSelectionListener callback) {
        if (pageCallbacks == null) {
            pageCallbacks = new SparseArray<>(2);
        }

        pageCallbacks.put(tabKind.ordinal(), callback);
    }

    public enum HistoryType {
        HISTORY, FAVORITE
    }

    public void addFavoriteChangeListener(FavoriteChangeListener listener) {
        if (favoriteChangeListeners == null) {
            favoriteChangeListeners = new Vector<>();
        }

        // No duplicate check is made, so a listener added twice is notified twice per change.
        favoriteChangeListeners.add(listener);
    }

    public void addRefreshable(Refreshable refreshable) {
        if (refreshables == null) {
            refreshables = new ArrayList<>();
        }

        refreshables.add(refreshable);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fired by the pager, including when the user taps a tab linked by setupWithViewPager.
        notifyTabSelected(position);
    }

    // Passes the specified Place back to the calling activity and finishes this one.
    public void returnLocation(Place place) {
        Intent data = new Intent();
        data.putExtra("location", place);
        setResult(resultCode | 2, data);
        finish();
    }

    protected void markResultPending() {
        // Only the first change calls setResult. It sets a result without data, so leaving with
        // back still tells the caller that something changed.
        if (resultCode != 1) {
            resultCode = 1;
            setResult(1);
        }
    }

    /**
     * @param position position of the page which the user sees.
     * Triggers the onTabSelected callback of the page at the provided position and
     * onTabDeselected of all other pages.
     */
    private void notifyTabSelected(final int position) {
        // Nothing is scheduled until at least one page has registered.
        if (pageCallbacks == null) return;

        // Notify the callbacks later from the main thread's message queue.
        Handler threadHandler = new Handler();
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Position and loop index are used as SparseArray keys. Example: position 1
                // selects the FAVORITE callback, and the loop deselects key 0, HISTORY.
                pageCallbacks.get(position).onTabSelected();
                for (int i = 0; i < pageCallbacks.size(); i++) {
                    if (i != position) {
                        pageCallbacks.get(i).onTabDeselected();
                    }
                }
            }
        });
    }

    public void insertLocation(Place place) {
        // With no listener registered the call returns early and the result is not marked as
        // changed.
        if (favoriteChangeListeners == null || favoriteChangeListeners.size() <= 0) return;

        for (FavoriteChangeListener listener : favoriteChangeListeners) {
            listener.insert(place);
        }
        markResultPending();
    }

    public void updateLocation(Place place) {
        // Same fan-out as insertLocation, but every listener gets update instead of insert.
        if (favoriteChangeListeners == null || favoriteChangeListeners.size() <= 0) return;

        for (FavoriteChangeListener listener : favoriteChangeListeners) {
            listener.update(place);
        }
        markResultPending();
    }

    public void refreshAll() {
        // Called after each import merge so every registered page reloads from the store.
        if (refreshables != null) {
            for (int i = 0; i < refreshables.size(); i++) {
                refreshables.get(i).refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful import pick with an intent is handled; canceled picks and the share
        // chooser's result end here.
        if (requestCode != IMPORT_DOCUMENT_REQUEST_CODE || resultCode != Activity.RESULT_OK
                || intent == null) return;

        importFromIntent(intent);
    }

    private void importFromIntent(final Intent intent) {
        // URI to the requested document file.
        Uri documentUri = intent.getData();
        if (documentUri == null) return;

        // Confirm that the Uri is a file.
        String filePath = documentUri.getPath();
        File file = new File(filePath);
        if (!file.exists()) {
            // Not a local file; it may be content that needs to be copied first.
            ContentResolver contentResolver = getContentResolver();
            try {
                // A null projection returns all columns; only the first row's display name is
                // used.
                Cursor cursor = contentResolver.query(documentUri, null, null,
                        null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    try {
                        // Get info about the file from metadata.
                        cursor.moveToFirst();
                        String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                        // Generate a new path in the app's data folder and
                        // prepare to download the file there.
                        String fileName = displayName == null ? null : new File(displayName).getName();
                        String path =  getFilesDir() + "/" + fileName;
                        // The extension is checked on the display name before copying, so
                        // unsupported files are never copied.
                        if (isSupportedFile(path)) {
                            // The copy is asynchronous; the import continues in downloadFile's
                            // onPostExecute.
                            downloadFile(documentUri, path);
                        } else {
                            showUnsupportedFileToast();
                        }
                    } finally {
                        cursor.close();
                    }

                    // Returning here keeps a content URI with metadata away from the path-based
                    // check below.
                    return;
                }
                // A null or empty cursor falls through to the path-based check with the original
                // URI path.
                if (cursor != null) cursor.close();
            } catch (Exception e) {
                // Any failure of the query, such as a denied permission, ends with the
                // unsupported-file toast.
                logException(e, false);
                showUnsupportedFileToast();
                return;
            }
        }

        if (isSupportedFile(filePath)) {
            importFile(filePath);
        } else {
            showUnsupportedFileToast();
        }
    }

    private boolean isSupportedFile(String filePath) {
        // The match is case-sensitive, so a name ending in ".GPX" is rejected.
        return filePath.endsWith(".mcb") || filePath.endsWith(".gpx") || filePath.endsWith(".kml");
    }

    private void showUnsupportedFileToast() {
        Toast.makeText(this, R.string.file_type_not_supported, Toast.LENGTH_LONG).show();
    }

    private void importFile(String path) {
        // The whole file is read before any dialog appears, so an unreadable file changes nothing.
        final String backupData = readBackupData(path);
        if (backupData == null) {
            Log.d("AHistoryListFragment", "Backup data is null so we can't update history and favorites");
            showUnsupportedFileToast();
            return;
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                // Only the negative (discard) button clears existing data; any other button counts
                // as keep. Example: keep calls mergeBackup(data, true), while discard clears and
                // then calls mergeBackup(data, false).
                boolean shouldModify = choice != DialogInterface.BUTTON_NEGATIVE;
                if (!shouldModify) {
                    // The user chose to discard the existing items.
                    clearExistingData();
                }
                mergeBackup(backupData, shouldModify);
                // Runs for both choices, so the caller learns that data changed after either path.
                markResultPending();
            }
        };

        // Ask the user what to do with the existing items.
        MessageDialog.newInstance(
                R.string.keep_existing_data, R.string.keep, R.string.discard, onClickListener)
                .show(getSupportFragmentManager(), "keep_existing_data_dialog_tag");
    }

    private void clearExistingData() {
        // On the discard path this runs before mergeBackup, so the reset store is saved before new
        // items arrive.
        HistoryStore.reset();
        HistoryStore.saveToPrefs(this);
    }

    private void mergeBackup(String backupData, boolean shouldMerge) {
        // Import new items to existing data, either merge or replace
        HistoryStore.importJson(this, backupData, shouldMerge);
        // Pages keep their own views, so they must be refreshed to show the imported items.
        refreshAll();
    }

    /**
     * @param path Path to the backup file.
     * Read the file and return the backup data contained inside the file.
     * @apiNote This method works with plain text files and also supports xml files.
     *          Supported extensions are those of kml and gpx (i.e. ".kml" and ".gpx")
     */
    private String readBackupData(String path) {
        File file = new File(path);
        // GPX and KML are turned into a JSON string; any other supported file (.mcb) is read as
        // plain text.
        if (path.endsWith(".gpx") || path.endsWith(".kml")) {
            try {
                return parseXmlFile(file);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                // Returning null makes importFile show the unsupported-file toast.
                ErrorReporter.getInstance().reportWithMessage(path, e, true);
                return null;
            }
        }

        String result = "";
        try {
            FileReader reader = new FileReader(file);
            // Reads in 1 MiB chunks until read returns -1, so a file larger than the buffer is
            // still read in full.
            int bufferSize = 1024 * 1024;
            char[] buffer = new char[bufferSize];
            StringBuilder out = new StringBuilder();
            while (true) {
                int count = reader.read(buffer);
                if (count < 0)
                    break;
                out.append(buffer, 0, count);
            }
            reader.close();
            result = out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().reportWithMessage(file.getName(), e, true);
            // Null, not an empty string, signals failure to importFile.
            result = null;
        }

        return result;
    }

    private String parseXmlFile(File file) throws IOException, XmlPullParserException {
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it. nextTag then moves to the root start tag
            // so parseXml can read the root name.
            parser.setInput(in, null);
            parser.nextTag();
            return parseXml(parser);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure is reported and falls through to return null, like a failed read.
            ErrorReporter.getInstance().report(e, true);
        } finally {
            in.close();
        }

        return null;
    }

    private String parseXml(XmlPullParser parser) throws IOException, JSONException, XmlPullParserException {
        // The key given to the parsers depends on the visible page: page 0 gives "history_key" and
        // any other page gives "favorites_key".
        String key = viewPager.getCurrentItem() == 0 ? "history_key"
                : "favorites_key";

        // Parse the xml content
        String rootTag = parser.getName();
        JSONObject jObject;
        if ("gpx".equals(rootTag)) {
            jObject = GpxParser.parseGpx(parser, key);
        } else if ("kml".equals(rootTag)) {
            jObject = KmlParser.parseDocument(parser, key);
        } else {
            // An unknown root tag yields an empty JSON object, "{}".
            jObject = new JSONObject();
        }

        // Return the JSON format of the data
        return jObject.toString();
    }

    /**
     * @param documentUri Uri to the document to be downloaded
     * @param path Path to the destination that the downloaded document
     *             should be copied into
     */
    private void downloadFile(final Uri documentUri, final String path) {
        // The varargs parameter is unused and execute passes none; the task captures documentUri
        // and path instead.
        new AsyncTask<InputStream, Void, String>() {
            @Override
            protected String doInBackground(InputStream... inputStreams) {
                try {
                    ContentResolver contentResolver = getContentResolver();
                    InputStream in = contentResolver.openInputStream(documentUri);
                    OutputStream out = new FileOutputStream(path);

                    // Write the downloaded data to disk.
                    int bufferSize = 1024 * 1024;
                    byte[] data = new byte[bufferSize];
                    if (in != null) {
                        while (true) {
                            int count = in.read(data);

                            // Execution is finished.
                            if (count == -1) break;

                            out.write(data, 0, count);
                        }

                        out.flush();
                        out.close();
                        in.close();

                        // Returning the destination path hands the copied file to onPostExecute,
                        // which imports it from there.
                        return path;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The fragment tag must match the one dismissProgressDialog looks up.
                GettingLocationDialog.newInstance(R.string.importing_data)
                        .show(getFragmentManager(), "progress_dialog_fragment_tag");
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                dismissProgressDialog();
                if (filePath == null) {
                    Toast.makeText(HistoryActivity.this, "Failed to download file: " +
                            path, Toast.LENGTH_LONG).show();
                    return;
                }

                // Runs on the UI thread, so the keep/discard dialog can be shown directly.
                importFile(filePath);
            }
        }.execute();
    }

    private void showExportDialog() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle("Select file type");

        // List positions follow export_file_types, and the tapped index goes straight to
        // exportToFormat.
        ListAdapter listAdapter = new ArrayAdapter<>(contextThemeWrapper,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.export_file_types));
        DialogInterface.OnClickListener fileTypeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportToFormat(which);
            }
        };

        builder.setAdapter(listAdapter, fileTypeClickListener);

        builder.show();
    }

    private void exportToFormat(int format) {
        // Prepare a unique name for the backup file.
        String extension = SUPPORTED_EXTENSIONS[format];
        // Built on the UI thread before the task starts, so doInBackground and onPostExecute use
        // the same file.
        final String path = buildBackupPath(extension);

        // Write the data in background.
        new AsyncTask<Integer, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                int format = params[0];

                // Clear the destination directory ready for a new file.
                File file = new File(path);
                File parentFolder = file.getParentFile();
                // mkdirs returns false when the folder already exists. In that case every file in
                // it is deleted, so the backups folder holds only the newest export.
                if (!parentFolder.mkdirs()) {
                    // The folder already exists, so remove the files in it.
                    File[] files = parentFolder.listFiles();
                    for (File cacheFile: files) {
                        cacheFile.delete();
                    }
                }

                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // 0 writes the JSON backup, 1 GPX and 2 KML, the same order as
                    // SUPPORTED_EXTENSIONS.
                    switch (format) {
                        case 0:
                            writeBackup(out);
                            break;
                        case 1:
                            writeGpx(out);
                            break;
                        case 2:
                            writeKml(out);
                            break;
                    }

                    out.flush();
                    out.close();

                    // True makes onPostExecute share the file; false shows the export-failed
                    // toast.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().reportWithMessage("Failed to export history. File" +
                            " type: " + format, e, false);
                    return false;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                GettingLocationDialog.newInstance(R.string.export_items)
                        .show(getFragmentManager(), "progress_dialog_fragment_tag");
            }

            @Override
            protected void onPostExecute(Boolean isSuccessful) {
                super.onPostExecute(isSuccessful);
                dismissProgressDialog();
                if (!isSuccessful) {
                    Toast.makeText(HistoryActivity.this, R.string.failed_to_export_items,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Runs only after a successful write, so the shared file is complete.
                shareFile(new File(path));
            }
        }.execute(format);
    }

    private void shareFile(File file) {
        // The authority has to match the FileProvider declared for this app, and the file has to
        // lie in one of its configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider",
                file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The same MIME type is used for all three formats.
        intent.setType("application/vnd.mcb");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(intent, getString(R.string.export_data_to));
        startActivityForResult(chooser, EXPORT_FOLDER_REQUEST_CODE);
    }

    private String buildBackupPath(String extension) {
        // Minute resolution, so two exports in the same minute get the same name; the folder is
        // cleared before each write anyway.
        String date = new SimpleDateFormat("yyyy-MM-dd_HH:mm").format(new Date());
        return getFilesDir() + "/backups/MapCoordinatesBackup_" + date + extension;
    }

    private void showImportChooser() {
        // Allow user to choose any file type.
        Intent fileSelectionIntent = new Intent();
        // Any type may be picked; the extension is checked only after the user chooses a file.
        fileSelectionIntent.setAction(Intent.ACTION_GET_CONTENT);
        fileSelectionIntent.setType("*/*");

        // Check if there is any application to handle the intent.
        boolean isBeingHandled = getPackageManager().queryIntentActivities(
                fileSelectionIntent, 0).size() > 0;

        if (isBeingHandled) {
            // Show the chooser only when an application (like FileManager)
            // is available to handle the requested action.
            startActivityForResult(
                    Intent.createChooser(fileSelectionIntent, "title"),
                    IMPORT_DOCUMENT_REQUEST_CODE);

            Log.d("WorkspaceActivity", "Creating chooser intent to import a document into " +
                    "workspace");
        }
    }

    /**
     * Writes every history place as a Placemark with optional name and description. A place with a
     * date gets a LookAt holding a timestamp and separate coordinates; one without a date gets a
     * Point.
     */
    private void writeKml(FileOutputStream out) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument(null, true);
        // Indentation is turned on right after the XML declaration, before the first tag.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        serializer.setPrefix("gx", "http://www.google.com/kml/ext/2.2");

        serializer.startTag(null, "kml");
        serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");

        serializer.startTag(null, "Document");

        for (Place place: HistoryStore.getHistory(this)) {
            serializer.startTag(null, "Placemark");

            String alias = place.getAlias();
            if (!alias.isEmpty()) {
                XmlParserUtils.writeTextTag(serializer, "name", alias);
            }

            String description = place.getDescription();
            if (!description.isEmpty()) {
                XmlParserUtils.writeTextTag(serializer, "description", description);
            }

            String dateTime = place.getDateTime();
            String latitude = place.getLatitudeText();
            String longitude = place.getLongitudeText();

            if (!dateTime.isEmpty()) {
                serializer.startTag(null, "LookAt");

                serializer.startTag(null, "gx:TimeStamp");
                // The stored date text is converted from the first pattern to the second before it
                // is written.
                String when = AppUtils.reformatDate(dateTime, "yyyy-MM-dd  HH:mm:ss ZZZZ",
                        "yyyy-MM-dd\'T\'HH:mm:ss\'Z\'");
                XmlParserUtils.writeTextTag(serializer, "when", when);
                serializer.endTag(null, "gx:TimeStamp");

                XmlParserUtils.writeTextTag(serializer, "longitude", longitude);
                XmlParserUtils.writeTextTag(serializer, "latitude", latitude);

                serializer.endTag(null, "LookAt");
            } else {
                serializer.startTag(null, "Point");

                // KML lists longitude first. Example: latitude "45.1" and longitude "13.6" give
                // "13.6,45.1,0".
                String coordinates = longitude + "," + latitude + "," + "0";
                XmlParserUtils.writeTextTag(serializer, "coordinates", coordinates);

                serializer.endTag(null, "Point");
            }

            serializer.endTag(null, "Placemark");
        }


        serializer.endTag(null, "Document");
        serializer.endTag(null, "kml");
        serializer.endDocument();
        serializer.flush();
    }

    /**
     * Writes every history place as a wpt element in GPX 1.1, naming the app as creator.
     */
    private void writeGpx(FileOutputStream out) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument(null, true);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.startTag(null, "gpx");
        serializer.attribute(null, "version", "1.1");
        serializer.attribute(null, "creator", getString(R.string.app_name));

        String latitude, longitude, altitude, dateTime, alias, description;
        for (Place place : HistoryStore.getHistory(this)) {
            serializer.startTag(null, "wpt");

            latitude = place.getLatitudeText();
            // lat and lon are set right after startTag, because XmlSerializer accepts attributes
            // only before any child content.
            serializer.attribute(null, "lat", latitude);

            longitude = place.getLongitudeText();
            serializer.attribute(null, "lon", longitude);

            // ele is written only for places that report an altitude.
            if (place.hasAltitude()) {
                altitude = place.getAltitudeText();
                XmlParserUtils.writeTextTag(serializer, "ele", altitude);
            }

            dateTime = place.getDateTime();
            if (!dateTime.isEmpty()) {
                // Re-format date to parseable format.
                String time = AppUtils.reformatDate(dateTime, "yyyy-MM-dd  HH:mm:ss ZZZZ",
                        "yyyy-MM-dd\'T\'HH:mm:ss\'Z\'");
                XmlParserUtils.writeTextTag(serializer, "time", time);
            }

            alias = place.getAlias();
            if (!alias.isEmpty()) {
                XmlParserUtils.writeTextTag(serializer, "name", alias);
            }

            description = place.getDescription();
            if (!description.isEmpty()) {
                XmlParserUtils.writeTextTag(serializer, "desc", description);
            }

            serializer.endTag(null, "wpt");
        }

        serializer.endTag(null, "gpx");
        serializer.endDocument();
        serializer.flush();
    }

    private void writeBackup(FileOutputStream out) throws IOException {
        // getBytes uses the platform default charset, which on Android is UTF-8.
        out.write(HistoryStore.exportJson(this).getBytes());
    }

    private void dismissProgressDialog() {
        FragmentManager fm = getFragmentManager();
        // Looks up the progress dialog shown by the import or export task, by the tag both tasks
        // use.
        GettingLocationDialog progressDialog = (GettingLocationDialog)
                fm.findFragmentByTag("progress_dialog_fragment_tag");
        progressDialog.dismissAllowingStateLoss();
    }
}
