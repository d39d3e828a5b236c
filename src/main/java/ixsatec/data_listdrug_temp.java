package ixsatec;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The drugs chosen for the prescription being written: data_listdrug_temp.db, table contact, one
 * text column per value in the order insertContact takes them. The screens read the rows back by
 * column index. Other local lists use it with their own file, table and columns.
 */
public class data_listdrug_temp extends SQLiteOpenHelper {

	protected static final String[] DRUG_COLUMNS = { "id", "code", "namefa",
			"nameen", "tedad", "noee", "price", "date", "time" };

	private final String table;
	private final String[] columns;

	public data_listdrug_temp(Context context) {
		this(context, "data_listdrug_temp.db", "contact", DRUG_COLUMNS);
	}

	protected data_listdrug_temp(Context context, String name, String table,
			String... columns) {
		super(context, name, null, 1);
		this.table = table;
		this.columns = columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + table + " ("
				+ TextUtils.join(" TEXT, ", columns) + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	public void insertContact(String... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			row.put(columns[i], values[i]);
		}
		getWritableDatabase().insert(table, null, row);
	}

	public void deleteContactall() {
		getWritableDatabase().delete(table, null, null);
	}

	public int getProfilesCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
	}
}
