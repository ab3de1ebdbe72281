/*
 * Maps the episode table to Episode objects for the shared DAO base. The three columns are listed
 * in the order cursorToObject reads them by index. Storing writes the episode as one row under its
 * id and replaces any row already under that id. The database must be opened through the base
 * class before any read or write.
 */
package de.belrivex.thewall.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;

import com.galderio.catapultbase.pojo.Episode;

public class EpisodeDAO extends GenericDAO<Episode> {

	/**
	 * Order matters: index 0 is the id, 1 the timestamp and 2 the score.
	 */
	private String[] allColumns = { MBSQLiteHelper.COLUMN_ID, MBSQLiteHelper.COLUMN_TIMESTAMP, MBSQLiteHelper.COLUMN_SCORE };

	public EpisodeDAO(MultiDexApplication launcher) {
		super(launcher);
		tableName = MBSQLiteHelper.TABLE_EPISODE;
	}

	@Override
	public Episode cursorToObject(Cursor cursor) {
		final Episode episode = new Episode();

		// The id column is varchar, so the id comes back as a string and is parsed here; a
		// non-numeric id would throw NumberFormatException.
		episode.id = Integer.parseInt(cursor.getString(0));
		episode.setUnlocked(cursor.getLong(1));
		episode.score = cursor.getLong(2);
		return episode;
	}

	@Override
	public String[] getColumns() {
		return allColumns;
	}

	@Override
	public void store(Episode episode) {
		ContentValues values = new ContentValues();
		values.put(MBSQLiteHelper.COLUMN_ID, Integer.toString(episode.id));
		values.put(MBSQLiteHelper.COLUMN_TIMESTAMP, episode.getUnlocked());
		values.put(MBSQLiteHelper.COLUMN_SCORE, episode.score);

		database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);

	}

}
