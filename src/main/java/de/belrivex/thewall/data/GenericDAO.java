/*
 * Shared SQLite access for the table-specific DAOs. Each subclass sets tableName in its
 * constructor and supplies its column list and a row-to-object mapper, while this class runs the
 * queries. open() must be called before any query, because the database handle is only assigned
 * there; close() releases the helper. Single and list lookups both query tableName with a where
 * clause and bound parameters, then map each row through cursorToObject.
 */
package de.belrivex.thewall.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.galderio.catapultbase.domain.Database;

import de.belrivex.thewall.TheWall;

import java.util.LinkedList;
import java.util.List;

public abstract class GenericDAO<T> implements Database<T> {

    protected SQLiteDatabase database;
    protected String tableName;
	protected MBSQLiteHelper dbHelper;
	protected MultiDexApplication launcher;


	public GenericDAO(MultiDexApplication launcher) {
		dbHelper = new MBSQLiteHelper(launcher);
		this.launcher = launcher;
	}

	public abstract T cursorToObject(Cursor cursor);
	public abstract String[] getColumns();

	public void close() {
		dbHelper.close();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public T findObjectByQuery(String query, String... params) {
		final Cursor cursor = database.query(tableName, getColumns(), query, params, null, null, null, null);
		// An empty result leaves the cursor after the last row, which means no match and returns
		// null; with several matches only the first row is mapped.
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		}

		final T object = cursorToObject(cursor);
		cursor.close();
		return object;
	}

	@Override
	public List<T> findListByQuery(String query, String... parameters) {
		if (TheWall.doDebug)
			Log.i("THEWALL", "Querying: select from "+tableName+" where " + query);
		// A null where clause returns every row of the table.
		final Cursor cursor = database.query(tableName, getColumns(), query, parameters, null, null, null, null);
		cursor.moveToFirst();

		final List<T> objects = new LinkedList<T>();
		while (!cursor.isAfterLast()) {
			objects.add(cursorToObject(cursor));
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return objects;
	}

	@Override
	public T load(String id) {
		// Matches the _id primary key that all three tables share, so at most one row can match.
		return findObjectByQuery("_id = ?", id);
	}
}
