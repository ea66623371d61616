package com.android.inputmethod.latin.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.android.inputmethod.latin.manglish.models.Prediction;
import com.example.android.softkeyboard.Helpers.FeatureFlags;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens a prebuilt word map database copied from assets, read only, and serves prefix lookups.
 */
public class DBHelper extends SQLiteOpenHelper {

  private static String DB_PATH;
  private static String DB_NAME = "manglish_db.db";

  private SQLiteDatabase myDataBase;
  private final Context myContext;

  private boolean isInitializing = false;
  private boolean failedToInitialize = false;
  private boolean initialized = false;

  private FeatureFlags rcClient;

  // Used to store the version of the offline db that is currently installed
  private static final String PREF_NAME = "SETTINGS";
  private static final String PREF_KEY_DB_VERSION = "offline_db_version";

  public DBHelper(Context context, FeatureFlags rcClient) {
    super(context, DB_NAME, null, 1);

    this.rcClient = rcClient;

    // The int SDK level is widened to double for this comparison, so the condition holds for every
    // level of 5 and above.
    if (Build.VERSION.SDK_INT >= 4.2) {
      DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    } else {
      DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
    }
    this.myContext = context;
  }

  /** Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transferring bytestream. */
  private void copyDataBase() throws IOException {
    // Open your local db as the input stream
    InputStream myInput = myContext.getAssets().open(DB_NAME);

    // Path to the just created empty db
    String outFileName = DB_PATH + DB_NAME;

    // Open the empty db as the output stream
    OutputStream myOutput = new FileOutputStream(outFileName);

    // transfer bytes from the inputfile to the outputfile
    byte[] buffer = new byte[1024];
    int length;
    // A read of 0 or less ends the copy; for streams, -1 marks end of file.
    while ((length = myInput.read(buffer)) > 0) {
      myOutput.write(buffer, 0, length);
    }

    // Close the streams
    myOutput.flush();
    myOutput.close();
    myInput.close();

    myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    // Builds the word_en index after the copy so that prefix lookups on word_en can use it; this
    // fails if the index already exists.
    myDataBase.execSQL(
        "CREATE INDEX " + "word_en_index" + " ON " + Db.WordMapPhone.TABLE_NAME + " (" + Db.WordMapPhone.COLUMN_WORD_EN + ");");
    myDataBase.close();
  }

  @Override
  public synchronized void close() {
    if (myDataBase != null) myDataBase.close();
    super.close();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {}

  /**
   * Creates a empty database on the system and rewrites it with your own database.
   */
  public void createDataBase() throws IOException {
    SharedPreferences sp = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    // Defaults to 0 when nothing is stored; -1 is written after a copy.
    int version = sp.getInt(PREF_KEY_DB_VERSION, 0);

    // Because the stored value is only ever 0 or -1, this condition never holds and the copy never
    // runs.
    if (version < -1) {
      Trace myTrace = FirebasePerformance.getInstance().newTrace("db_migration");
      myTrace.start();

      // Opening then closing makes the framework create the databases folder and file before the
      // asset bytes overwrite it.
      getReadableDatabase();

      close();

      copyDataBase();

      SharedPreferences.Editor editor = sp.edit();
      editor.putInt(PREF_KEY_DB_VERSION, -1);
      editor.apply();

      myTrace.stop();
    }
  }


  public Pair<ArrayList<Prediction>, Boolean> getTransliteration(String searchString) {
    // The stored word_en values are encrypted, so the search prefix has to be encrypted the same
    // way before matching.
    String encryptedSearchString = SubstitutionCipher.getInstance().encrypt(searchString);
    ArrayList<Prediction> results = new ArrayList<>();

    Cursor cursor = null;
    boolean exactMatch = false;
    try {
      cursor =
          myDataBase.rawQuery(
              "select word_en,word_ml from word_map_phone where word_en like ? order by count desc limit 12",
              new String[] {encryptedSearchString + "%"});
      while (cursor.moveToNext()) {
        String predictedTransliteration =
            cursor.getString(cursor.getColumnIndex(Db.WordMapPhone.COLUMN_WORD_ML));
        String trail =
            SubstitutionCipher.getInstance()
                .decrypt(cursor.getString(cursor.getColumnIndex(Db.WordMapPhone.COLUMN_WORD_EN)));
        Prediction prediction =
            new Prediction(
                Prediction.PredictionType.OFFLINE,
                searchString,
                trail,
                predictedTransliteration);

        // Only the first row whose decrypted key equals the input, ignoring case, moves to the
        // front; later equal rows are appended.
        if (!trail.toLowerCase().equals(searchString.toLowerCase()) || exactMatch) {
          results.add(prediction);
        } else {
          results.add(0, prediction);
          exactMatch = true;
        }
      }
    } catch (Exception e) {
      // table not found . map need to be reimported
    } finally {
      // Closed on an exception too.
      if (cursor != null) cursor.close();
    }

    // The flag tells the caller whether results[0] is an exact match.
    return new Pair<>(results, exactMatch);
  }


  /** Copies the DB from assets and opens it for reading, on a background thread */
  public void initializeIfRequired() {

    // These flags are plain fields set from a background thread, so two quick calls can both start
    // initialization.
    if (!failedToInitialize && !isInitializing && !initialized && shouldUseDb()) {
      AsyncTask.execute(
          () -> {
            isInitializing = true;

            try {
              DBHelper myDBHelper = this;
              myDBHelper.createDataBase();
            } catch (IOException ioe) {

              // Once set, initialization is never retried during this instance's lifetime.
              failedToInitialize = true;

              isInitializing = false;
              FirebaseCrashlytics.getInstance().recordException(ioe);

              return;
            }

            // Opens read only, after the copy has finished.
            openDataBase();

            initialized = true;
            isInitializing = false;
          });
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void openDataBase() {
    // Open the database
    String myPath = DB_PATH + DB_NAME;
    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  /**
   * Always returns false, so initializeIfRequired never starts; the feature flag is read but its
   * result is not used.
   */
  public boolean shouldUseDb() {
    rcClient.isMarisaEnabled();
    return false;
  }
}
