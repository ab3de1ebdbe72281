/*
 * Persists levels as one row per episode and level number, holding the level data as JSON plus
 * stars, unlock time, score and food. Reading maps the eight columns by position and then passes
 * the level to parseJson, a hook with an empty body here. Besides the base class's single and list
 * lookups, it offers two per-episode aggregates: the number of level rows an episode has and the
 * sum of their scores.
 */
package de.belrivex.thewall.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDexApplication;

import com.galderio.catapultbase.pojo.Level;

public class LevelDAO extends GenericDAO<Level> {

	private String[] allColumns = { MBSQLiteHelper.COLUMN_ID, MBSQLiteHelper.COLUMN_JSON, MBSQLiteHelper.COLUMN_STARS , MBSQLiteHelper.COLUMN_UNLOCK, MBSQLiteHelper.COLUMN_EPISODE, MBSQLiteHelper.COLUMN_SCORE, MBSQLiteHelper.COLUMN_LEVEL, MBSQLiteHelper.COLUMN_FOOD};

	public LevelDAO(MultiDexApplication launcher) {
		super(launcher);
		tableName = MBSQLiteHelper.TABLE_LEVELS;
	}

	@Override
	public Level cursorToObject(Cursor cursor) {
		final Level level = new Level();

		// Index 0, the composite _id, is not read back; episode and number come from their own
		// columns.
		level.setJson(cursor.getString(1));
        level.setStars(cursor.getInt(2));
		level.setUnlock(cursor.getLong(3));
		level.setEpisode(cursor.getInt(4));
		level.setScore(cursor.getInt(5));
		// The lvl column has integer affinity, so the number is read back as an int and turned
		// into its decimal string.
		level.setNumber(Integer.toString(cursor.getInt(6)));
		level.setFood(cursor.getInt(7));
		parseJson(level);
		return level;
	}
	
	@Override
	public String[] getColumns() {
		return allColumns;
	}

	@Override
	public void store(Level object) {
		ContentValues values = new ContentValues();
		// Rows are keyed on episode and number with a separator, so episode 1 level 12 and episode
		// 11 level 2 keep their own rows; the level's row under an earlier key goes first.
		database.delete(tableName, MBSQLiteHelper.COLUMN_EPISODE + "=? and " + MBSQLiteHelper.COLUMN_LEVEL + "=?",
				new String[] { Integer.toString(object.getEpisode()), object.getNumber() });
		// For example, episode 3 level 7 is stored under "3_7".
		values.put(MBSQLiteHelper.COLUMN_ID, object.getEpisode() + "_" + object.getNumber());
		values.put(MBSQLiteHelper.COLUMN_JSON, object.getJson());
		values.put(MBSQLiteHelper.COLUMN_STARS, object.getStars());
		values.put(MBSQLiteHelper.COLUMN_UNLOCK, object.getUnlock());
		values.put(MBSQLiteHelper.COLUMN_EPISODE, object.getEpisode());
		values.put(MBSQLiteHelper.COLUMN_SCORE, object.getScore());
		values.put(MBSQLiteHelper.COLUMN_LEVEL, object.getNumber());
		values.put(MBSQLiteHelper.COLUMN_FOOD, object.getFood());

		database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void parseJson(Level object) {
	}

	public Level load(Integer episode, Integer level) {

		// Queries the episode and lvl columns rather than _id, so the row is found whatever key it
		// was stored under.
		return findObjectByQuery( "episode = ? and lvl=?", episode.toString(), level.toString());
	}
	
	
	public int countDonePerEpisode(int episode)
	{
		// A row exists only for a level that has been stored, so this counts an episode's stored
		// levels; count over no rows gives 0.
		Cursor cursor=database.rawQuery("select count("+MBSQLiteHelper.COLUMN_ID+") from "+tableName+" where "+MBSQLiteHelper.COLUMN_EPISODE+"=?", new String[]{Integer.toString(episode)});
		cursor.moveToFirst();
		int val= cursor.getInt(0);
		cursor.close();
		return val;
	}
	
	public long scorePerEpisode(int episode)
	{
		Cursor cursor=database.rawQuery("select sum("+MBSQLiteHelper.COLUMN_SCORE+") from "+tableName+" where "+MBSQLiteHelper.COLUMN_EPISODE+"=?", new String[]{Integer.toString(episode)});
		cursor.moveToFirst();
		// The total is read with getInt, so the returned long holds at most an int's range.
		int val= cursor.getInt(0);
		cursor.close();
		return val;
	}
}
