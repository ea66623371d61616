package com.android.inputmethod.latin.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Framework open helper for the database wrapped by DatabaseHelper; write-ahead logging is forced
 * on.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
  private static final String TAG = DbOpenHelper.class.getSimpleName();

  // The Android's default system path of your application database.
  private static String DATABASE_PATH;
  public static String DATABASE_NAME = "manglish_db.db";
  /** Stored as true once the bundled database has been copied. */
  private static final String PREF_KEY_DB_COPIED = "second_time";
  private static final String PREF_NAME = "SETTINGS";

  private final Context myContext;
  public static final int DATABASE_VERSION = 1;

  /**
   * Constructor Takes and keeps a reference of the passed context in order to access
   * to the application assets and resources.
   */
  public DbOpenHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    if (Build.VERSION.SDK_INT >= 4.2) {
      DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";

    } else {
      DATABASE_PATH = "/data/data/" + context.getPackageName() + "/databases/";

    }
    this.myContext = context;
  }

  @Override
  public void setWriteAheadLoggingEnabled(boolean enabled) {
    // Ignores the argument, so write-ahead logging can only ever be turned on.
    super.setWriteAheadLoggingEnabled(true);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  // Runs in a transaction so that a failed CREATE leaves no partial schema.
  db.beginTransaction();
  try  {
    db.execSQL(Db.SessionWords.CREATE);
    db.setTransactionSuccessful();
  } finally {
    db.endTransaction();
  }
  }

  /**
   * Creates a empty database on the system and rewrites it with your own database.
   */
  public void createDataBase(SQLiteDatabase database) {
    boolean dbExist = checkDataBase(database);

    SharedPreferences prefs = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    // False until the first copy succeeds, so the first call always copies even when the database
    // already exists, and a failed copy is tried again.
    boolean isCopied = prefs.getBoolean(PREF_KEY_DB_COPIED, false);
    SharedPreferences.Editor editor = prefs.edit();

    if (!dbExist || !isCopied) {
      try {
        //Copy the database from assests
        copyDataBase(database);
        editor.putBoolean(PREF_KEY_DB_COPIED, true);
        editor.apply();

      } catch (IOException e) {
        // Wrapped in Error, so the failure is not caught by ordinary Exception handlers.
        throw new Error("Error copying database" + e.toString());
      }
    }
  }

  /**
   * Check if the database already exist to avoid re-copying the file each time you open the
   * application.
   */
  private boolean checkDataBase(SQLiteDatabase database) {
    // Only tests the handle for null, not whether the file exists on disk.
    return database != null;
  }

  /**
   * Copies your database from your local assets-folder to the just created empty database in the
   * system folder, from where it can be accessed and handled. This is done by transferring byte stream.
   */
  private void copyDataBase(SQLiteDatabase database) throws IOException {
    // Path to the just created empty db
    String outFileName = database.getPath();
    // The handle is closed first (its log checkpointed), so no open connection sees the file
    // replaced; the helper opens it again on the next request.
    database.close();

    //Open your local db as the input stream, and the empty db as the output stream
    try (InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
         OutputStream myOutput = new FileOutputStream(outFileName)) {

      //transfer bytes from the input file to the output file
      byte[] buffer = new byte[1024];
      int length;
      while ((length = myInput.read(buffer)) > 0) {
        myOutput.write(buffer, 0, length);
      }

      //The streams close as the block ends
      myOutput.flush();
    }

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public void onConfigure(SQLiteDatabase db) {
    super.onConfigure(db);
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    return super.getReadableDatabase();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    return super.getWritableDatabase();
  }
}
