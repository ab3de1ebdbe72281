/*
 * Defines the app's SQLite schema, with tables for highscores, levels and episodes, and the
 * column-name constants every DAO uses to build queries and rows. The Android open helper calls
 * onCreate the first time the database file is opened and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. An upgrade drops all three tables and recreates them, so stored
 * progress does not survive a version bump.
 */
package de.belrivex.thewall.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MBSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_FRIENDS = "friends";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_JSON = "json";
    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_STARS = "stars";
    public static final String COLUMN_LEVEL = "lvl";
    public static final String COLUMN_EPISODE = "episode";
    /**
     * The score column in all three tables is named hscore, so queries must use this constant
     * rather than the word score.
     */
    public static final String COLUMN_SCORE = "hscore";
    public static final String COLUMN_FOOD = "food";


    public static final String TABLE_LEVELS = "levels";

    public static final String TABLE_HIGHSCORE = "highscore";
    public static final String TABLE_EPISODE = "episode";

    
    
    public static final String COLUMN_TIMESTAMP = "stamped";
    
    public static final String COLUMN_UNLOCK = "unlock";
    
    private static final String DATABASE_NAME = "easteres.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 6;

  
    /**
     * SQLite maps declared types loosely: long gets numeric affinity and varchar(5) gets text
     * affinity, and the length is not enforced.
     */
    private static final String CREATE_HIGHSCORE = "create table "
            + TABLE_HIGHSCORE 
            + "("
            + COLUMN_ID
            + " varchar(5) primary key, "
            + COLUMN_TIMESTAMP
            + " long not null, "
            + COLUMN_SCORE+" long default 0"
            + ");";
    
    /**
     * The columns are in a different order from LevelDAO's column array; reads go through that
     * array, so the table order here does not matter.
     */
    private static final String CREATE_LEVELS = "create table "
            + TABLE_LEVELS
            + "("
            + COLUMN_ID
            + " varchar(5) primary key, "
            + COLUMN_JSON
            + " text not null, "
            + COLUMN_STARS+" int default 0, "            
            + COLUMN_EPISODE+" int default 0, "
            + COLUMN_LEVEL+" int default 0, "
            + COLUMN_SCORE+" int default 0, "
            + COLUMN_FOOD+" int default 0, "
            + COLUMN_UNLOCK+" long not null"
            + ");";
    
    private static final String CREATE_EPISODE = "create table "
            + TABLE_EPISODE 
            + "("
            + COLUMN_ID
            + " varchar(5) primary key, "
            + COLUMN_TIMESTAMP
            + " long not null, "
            + COLUMN_SCORE+" long default 0"
            + ");";
    

    /**
     * A null cursor factory selects the default cursors.
     */
    public MBSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_HIGHSCORE);
        database.execSQL(CREATE_LEVELS);
        database.execSQL(CREATE_EPISODE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MBSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
         // Drop order does not matter because no table references another; onCreate then rebuilds
         // all three tables empty.
         db.execSQL("DROP TABLE IF EXISTS "+TABLE_HIGHSCORE);

         db.execSQL("DROP TABLE IF EXISTS "+TABLE_LEVELS);

         db.execSQL("DROP TABLE IF EXISTS "+TABLE_EPISODE);
         onCreate(db);
    }

}
