/*
 * Reads and writes highscore rows keyed by the level identifier stored in the _id column. The
 * column order here is id, score, timestamp, which differs from the episode DAO, and
 * cursorToObject relies on it by index. Storing replaces any existing row for the same level, so
 * each level keeps one entry and the last write wins.
 */
package de.belrivex.thewall.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;

import com.galderio.catapultbase.domain.Highscore;

public class HighscoreDAO extends GenericDAO<Highscore> {

	// Database fields

	private String[] allColumns = { MBSQLiteHelper.COLUMN_ID, MBSQLiteHelper.COLUMN_SCORE, MBSQLiteHelper.COLUMN_TIMESTAMP };

	public HighscoreDAO(MultiDexApplication launcher) {
		super(launcher);
		tableName = MBSQLiteHelper.TABLE_HIGHSCORE;
	}

	@Override
	public Highscore cursorToObject(Cursor cursor) {
		final Highscore highscore = new Highscore();

		// Index 0 is _id, read as a string because the level key is stored as text.
		highscore.setLevel(cursor.getString(0));
        highscore.setScore(cursor.getLong(1));
		highscore.setTimestamp(cursor.getLong(2));
		return highscore;
	}
	
	@Override
	public String[] getColumns() {
		return allColumns;
	}

	@Override
	public void store(Highscore object) {
		ContentValues values = new ContentValues();
		values.put(MBSQLiteHelper.COLUMN_ID, object.getLevel());
		values.put(MBSQLiteHelper.COLUMN_SCORE, object.getScore());
		values.put(MBSQLiteHelper.COLUMN_TIMESTAMP, object.getTimestamp());
	
		database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
	}


}
