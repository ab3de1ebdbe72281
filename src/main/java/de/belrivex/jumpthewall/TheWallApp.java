/*
 * Makes the single application object reachable from anywhere through a static field, and on
 * process start opens the episode and level data access objects that the getters then share. It
 * also reads and writes string preferences in one private preferences file, reports the installed
 * version name, and serves as the error listener for Volley requests, where a failure is only
 * logged.
 */
package de.belrivex.jumpthewall;

import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.belrivex.thewall.data.EpisodeDAO;
import de.belrivex.thewall.data.LevelDAO;

/**
 * The application: holds the opened level and episode tables, the string preferences and what
 * the Volley requests send along; it also takes their errors.
 */
public class TheWallApp extends MultiDexApplication implements Response.ErrorListener {
    private static TheWallApp instance;
    public String sessionkey;
    public String server;
    private EpisodeDAO episodeDAO;
    private LevelDAO levelDAO;

    /**
     * Null until onCreate has run, since onCreate is what sets the field.
     */
    public static TheWallApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        episodeDAO = new EpisodeDAO(this);
        episodeDAO.open();
        levelDAO = new LevelDAO(this);
        levelDAO.open();
    }

    public EpisodeDAO getEpisodeDAO() {
        return episodeDAO;
    }

    public LevelDAO getLevelDAO() {
        return levelDAO;
    }

    /**
     * Reads the same private file that setPrefValue writes; value is returned when id has no
     * entry.
     */
    public String getPrefValue(String id, String value) {
        return getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).getString(id, value);
    }

    public void setPrefValue(String id, String value) {
        // commit writes synchronously, so a read right after sees the new value.
        getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).edit().putString(id, value).commit();
    }

    public String getVersionNumber() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w("THEWALL", "Request failed", error);
    }
}
