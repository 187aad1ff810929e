/*
 * Opens the area SQLite database in the app's database directory and, on the first open only,
 * fills it from the area.txt asset inside a single transaction. Call openDatabase before
 * getDatabase, which returns null until then, and call closeDatabase when done. Each asset line
 * holds pipe-separated fields in this order: table name, code, parent code, name. Lines that start
 * with # or have fewer than four fields are skipped.
 */
package activity.com.packetvision.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 省市区数据库: tables province, city and district (code, parent code pcode, name as GBK bytes in column 2),
 * built from assets/area.txt on first use.
 */
public class AreaDbHelper {
	private static final String DB_NAME = "area.db";
	private final Context context;
	private SQLiteDatabase database;

	public AreaDbHelper(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		// This is checked before opening because openOrCreateDatabase creates the file, after
		// which it would always exist.
		boolean exists = file.exists();
		// On a fresh install the database directory may not exist yet.
		file.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		if (!exists) {
			build();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	private void build() {
		// On any exception setTransactionSuccessful is skipped, so endTransaction rolls back every
		// row and no partial table set is committed.
		database.beginTransaction();
		try {
			for (String table : new String[] { "province", "city", "district" }) {
				database.execSQL("create table " + table + " (_id integer primary key, code text, name blob, pcode text)");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// For example, the line "city|A1|P1|name" becomes f = [city, A1, P1, name], which
				// inserts code A1 and parent code P1 into the city table.
				String[] f = line.split("\\|");
				if (line.startsWith("#") || f.length < 4) {
					continue;
				}
				SQLiteStatement insert = database.compileStatement("insert into " + f[0] + " (code, name, pcode) values (?, ?, ?)");
				insert.bindString(1, f[1]);
				// The name is stored as GBK bytes rather than text, so readers must decode it as
				// GBK.
				insert.bindBlob(2, f[3].getBytes("GBK"));
				insert.bindString(3, f[2]);
				insert.executeInsert();
			}
			reader.close();
			database.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			database.endTransaction();
		}
	}
}
