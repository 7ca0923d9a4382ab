package database;

import android.content.Context;
import android.database.Cursor;
import app.database.CipherHookFactory;
import app.database2.DataSource;
import app.database2.SqlCipherDataSource;
import evolution.studio.evoclubuserseries.application.utils.LogUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.sqlcipher.database.SQLiteDatabase;
import storage.FileManager;

/**
 * Holds the connection to the catalogue database. It opens on first use and again after close(),
 * so a file copied in place of the old one is picked up by the next query.
 */
public class DatabaseProvider {
	private static final String DATABASE_NAME = "evoclubuserserires.sqlite";

	private static final String SERVER_DATABASE_NAME = "evoclubuserserires_server.db";

	/**
	 * No key for the catalogue file is carried in the app, so the file is opened with the empty
	 * passphrase, which SQLCipher takes as an unencrypted file.
	 */
	private static final String PASSWORD = "";

	/**
	 * The tables the user writes; the rest of the file is the catalogue the server builds.
	 */
	private static final String[] USER_TABLES = {"favorites", "favorites_settings", "order_history", "search_history"};

	private final Context context;

	private final FileManager fileManager;

	private SQLiteDatabase database;

	private DataSource dao;

	public DatabaseProvider(Context context, FileManager fileManager) {
		this.context = context;
		this.fileManager = fileManager;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = open(fileManager.getFile(DATABASE_NAME));
			dao = new SqlCipherDataSource(database);
		}
		return database;
	}

	public synchronized DataSource getDao() {
		getDatabase();
		return dao;
	}

	private SQLiteDatabase open(File file) {
		SQLiteDatabase.loadLibs(context);
		return SQLiteDatabase.openOrCreateDatabase(file, PASSWORD, null, CipherHookFactory.createHook());
	}

	/**
	 * Opens the downloaded database and carries the user tables of the current one over into it,
	 * since the downloaded file replaces the current one. False when it cannot be opened or
	 * written.
	 */
	public boolean prepareServerDatabase() {
		File localFile = fileManager.getFile(DATABASE_NAME);
		SQLiteDatabase server = null;
		try {
			server = open(fileManager.getFile(SERVER_DATABASE_NAME));
			if (localFile.exists()) {
				server.execSQL("ATTACH DATABASE ? AS local", new Object[]{localFile.getPath()});
				// Only the user tables the current file has: it may be an empty file made before the first download.
				List<String> tables = new ArrayList<>();
				Cursor cursor = server.rawQuery("SELECT name FROM local.sqlite_master WHERE type = 'table' AND name IN (?, ?, ?, ?)", USER_TABLES);
				while (cursor.moveToNext()) {
					tables.add(cursor.getString(0));
				}
				cursor.close();
				for (String table : tables) {
					server.execSQL("INSERT OR REPLACE INTO main." + table + " SELECT * FROM local." + table);
				}
				server.execSQL("DETACH DATABASE local");
			}
			return true;
		} catch (Exception e) {
			LogUtils.logThrowable(e);
			return false;
		} finally {
			if (server != null) {
				server.close();
			}
		}
	}

	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
			dao = null;
		}
	}
}
