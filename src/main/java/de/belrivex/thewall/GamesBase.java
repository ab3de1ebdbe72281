/*
 * Base activity that hosts a libGDX game and wires it to ads, Play Games sign-in, Firebase
 * analytics and dynamic links, and an optional payment plugin. onCreate builds the game through
 * createGame, places its view under an optional banner and sets up the ad, sign-in and analytics
 * clients; onResume then tries a silent sign-in each time, and a successful sign-in fills the
 * achievement, leaderboard, event and player clients that achieve, event and fetchQuests use. Game
 * code calls the public methods (showAd, showSmartBanner, clickSignIn, buyItem, getPrice) from any
 * thread, and they hop to the UI thread through runOnUiThread or the banner handler. Work queued
 * with runWhenInitialized waits until initialized() is called and is then posted to the libGDX
 * render loop.
 */
package de.belrivex.thewall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.galderio.catapultbase.screens.BackListener;
import com.galderio.catapultbase.screens.GameInterface;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.jumpthewall.R;
import de.belrivex.thewall.dialogs.InfoDialog;
import de.belrivex.thewall.util.IabBroadcastReceiver;
import de.belrivex.thewall.util.Purchase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the game, the debug flag, quest display and what happens after an
 * interstitial; T is the game type, whose instance onBackPressed also casts to BackListener.
 */
public abstract class GamesBase<T extends GameInterface> extends AndroidApplication implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Number of showAd calls needed before an interstitial is shown; the counter resets only after
     * an ad is actually shown.
     */
    protected static final int MIN_NO_ADS = 3;
    private static final int RC_SIGN_IN = 9501;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 9001;
    /**
     * Log tag used by every Log call here; empty unless a subclass assigns it.
     */
    public static String TAG = "";
    static final int PURCHASE = 8991;
    /**
     * Store address used by showRating; the package name is appended after an equals sign, so it
     * must end right where a query parameter value begins.
     */
    public String reviewUrl = "";
    protected RelativeLayout mainLayout;
    protected GoogleSignInClient mGoogleSignInClient;
    public PaymentPlugin paymentPlugin;
    private AdView adView;
    private boolean mSignInClicked = false;
    protected InterstitialAd mInterstitialAd;
    protected boolean mInterstitialAvailable = false;
    /**
     * Ad unit settings stay null unless a subclass sets them before onCreate runs; with ADMOB_ID
     * null no ad object is created at all, and the interstitial and banner each also need their
     * own id.
     */
    protected String ADMOB_ID = null;
    protected String ADMOB_INTERSTITIAL = null;
    protected String ADMOB_BANNER = null;
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    /**
     * Purchasable SKUs; onCreate calls VariantInitializer only when this list is non-empty, so a
     * subclass fills it before onCreate.
     */
    public List<String> products = new LinkedList<String>();
    /**
     * Maps keyed by SKU holding the store price text, display name and description; getPrice
     * reformats the price text, the other getters return null for an unknown SKU.
     */
    public Map<String, String> prices = new HashMap<String, String>();
    public Map<String, String> skuNames = new HashMap<String, String>();
    public Map<String, String> skuDesc = new HashMap<String, String>();
    protected FirebaseAnalytics mFirebaseAnalytics;
    private AndroidApplicationConfiguration config;
    protected T game;
    protected Handler handler;
    /**
     * One-shot action run by onConnected after the next successful sign-in, then cleared.
     */
    protected Runnable signInRunner;
    protected AchievementsClient mAchievementsClient;
    protected LeaderboardsClient mLeaderboardsClient;
    protected EventsClient mEventsClient;
    protected PlayersClient mPlayersClient;
    private int adcounter;
    /**
     * Set by initialized(); until then runWhenInitialized buffers work in runList.
     */
    private boolean initialized;
    private List<Runnable> runList;
    private static final int REQUEST_CODE_RESOLVE_ERR = 8999;

    public GamesBase() {
        super();
        // The handler belongs to the thread that builds the activity, so banner visibility changes
        // requested from the render thread are applied there; SHOW_ADS is ignored on television
        // devices.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_ADS:
                        if (isOnTv()) return;
                        adView.setVisibility(View.VISIBLE);
                        break;
                    case HIDE_ADS:
                        adView.setVisibility(View.GONE);
                        break;
                }
            }
        };
        initialized = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The configuration is kept because onResume needs it again to rebuild libGDX input.
        config = new AndroidApplicationConfiguration();
        game = createGame();
        // Window features and flags are set before setContentView, as requestWindowFeature only
        // works before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        mainLayout = new RelativeLayout(this);

        RelativeLayout layout = new RelativeLayout(this);


        View gameView = null;

        try {
            // Creates the libGDX graphics and view; if that throws, a forced alert is shown and
            // onCreate returns early, leaving the ad, sign-in and analytics fields null.
            gameView = initializeForView(game, config);
        } catch(Exception e) {
            alert("Your device does not support Open GL 2.0", true);
            return;
        }

        if (ADMOB_ID != null) {
            MobileAds.initialize(getApplicationContext(), ADMOB_ID);
            if (ADMOB_INTERSTITIAL != null) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL);
                // After an interstitial closes, the next one starts loading and beginPlayingGame
                // resumes the game; the load callbacks keep mInterstitialAvailable in step with
                // what is ready.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        beginPlayingGame();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialAvailable = true;
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        mInterstitialAvailable = false;
                    }
                });
            }
            if (ADMOB_BANNER != null) {
                adView = new AdView(this);
                adView.setAdUnitId(ADMOB_BANNER);
                adView.setAdSize(AdSize.SMART_BANNER);
                // The banner starts hidden and loads in the background so showSmartBanner can
                // reveal it at once.
                adView.setVisibility(View.GONE);
                requestBanner();
            }
        }

        layout.addView(gameView);

        // The banner is added after the game view, so the RelativeLayout draws it on top, pinned
        // to the bottom-right corner.
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (ADMOB_BANNER != null) layout.addView(adView, bannerParams);

        setContentView(layout);

        if (!products.isEmpty()) {
            VariantInitializer.initialize(this);
        }


        try {
            // A failure here only logs, leaving mGoogleSignInClient null; onResume then skips its
            // restart when that is the case.
            mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Reads any dynamic link in the launch intent; a link with a deep link Uri is handed
            // to processDeepLink, and a null result just means the app was opened without one.
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData data) {
                            try {
                                if (data == null) {
                                    Log.d(TAG, "getInvitation: no data");
                                    return;
                                } else {
                                    Uri deepLink = data.getLink();
                                    FirebaseAppInvite invite = FirebaseAppInvite.getInvitation(data);
                                    if (invite != null) {
                                        String invitationId = invite.getInvitationId();
                                    }
                                    if (deepLink != null) {
                                        processDeepLink(deepLink);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e.getMessage(), e);
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Tries to sign in without UI; success leads to onConnected and failure to onDisconnected, so
     * the game client fields follow each attempt made from onResume.
     */
    public void signInSilently() {
        Log.d(TAG, "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * The result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void startSignInIntent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    /**
     * Always logs the error, but the dialog from alert only appears in debug builds.
     */
    void complain(String message) {
        Log.e(TAG, "**** JumpTheWall Error: " + message);
        alert("Error: " + message, false);
    }

    /**
     * Builds the dialog on the calling thread and shows it on the UI thread; it is shown only when
     * override is true or isDebug() returns true, otherwise only the log line is written.
     */
    void alert(String message, boolean override) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        if (override || isDebug()) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bld.create().show();
            }
        });
    }


    /**
     * Loads a fresh banner on the UI thread; a load failure is only logged and the banner keeps
     * its current visibility.
     */
    private void requestBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }

        });
    }

    /**
     * Does nothing when no interstitial unit was configured; otherwise loads the next ad on the UI
     * thread.
     */
    protected void requestNewInterstitial() {
        if (mInterstitialAd == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                    mInterstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Counts calls and shows an interstitial on every MIN_NO_ADS-th call once one is loaded. With
     * MIN_NO_ADS 3: calls one and two only raise the counter; on call three a loaded ad is shown
     * and the counter goes back to 0, while an unloaded ad triggers a new load and
     * beginPlayingGame, leaving the counter at 3 so the next call tries again. Debug games,
     * television devices and a missing unit skip everything.
     */
    public void showAd() {
        if (game.isDebug()) return;
        if (isOnTv()) return;
        if (mInterstitialAd == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adcounter++;
                    if (adcounter >= MIN_NO_ADS) if (mInterstitialAd.isLoaded()) {
                        mInterstitialAvailable = false;
                        mInterstitialAd.show();
                        adcounter = 0;
                    } else {
                        requestNewInterstitial();
                        beginPlayingGame();
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Visibility is changed by message because the caller may be off the UI thread; debug games
     * never show the banner.
     */
    public void showSmartBanner() {
        if (game.isDebug()) return;
        handler.sendEmptyMessage(SHOW_ADS);

    }

    /**
     * Hiding also starts loading a new banner, so the next showSmartBanner shows fresh content.
     */
    public void hideSmartBanner() {
        handler.sendEmptyMessage(HIDE_ADS);
        requestBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            SharedPreferences sharedPref = this.getSharedPreferences(
                    "de.belrivex.jumpthewall", Context.MODE_PRIVATE);

            sharedPref.getBoolean("autosignin", false);
        } catch (Exception ex) {
            if (isDebug()) Log.w(TAG, ex);
        }

    }


    @Override
    protected void onResume() {
        // libGDX input is rebuilt if missing, and it must exist before super.onResume. A failure
        // while resuming restarts the process, unless onCreate failed to set up the view or the
        // sign-in client, which a restart would fail to set up again.
        try {
            if (getInput() == null)
                input = createInput(this, this, graphics.getView(), config);

            super.onResume();
            signInSilently();
            if (paymentPlugin != null) paymentPlugin.onResume();
        } catch (Exception e) {
            if (graphics != null && mGoogleSignInClient != null) restart();
        }

    }

    /**
     * Schedules the launcher activity for about 100 ms from now with AlarmManager and then ends
     * the process, so the app comes back in a fresh process; FLAG_CANCEL_CURRENT replaces any
     * pending intent already held under the same request code.
     */
    public void restart() {

        Intent mStartActivity = new Intent(this, AndroidLauncher.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

        System.exit(0);
    }


    @Override
    public void onBackPressed() {
        // The game gets the back key first; only when its onBackPressed returns false does the
        // activity handle it as usual.
        if (!((BackListener) game).onBackPressed()) super.onBackPressed();
    }

    /**
     * Returns true only when Play services report SUCCESS; a fixable problem shows the system
     * error dialog, any other problem is logged, and both return false, as does any exception.
     */
    public boolean checkPlayServices() {
        try {
            final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS) {
                return true;
            } else {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.showErrorDialogFragment(this, resultCode, REQUEST_GOOGLE_PLAY_SERVICES);
                } else {
                    Log.i(TAG, "This device is not supported by Google Play Services, let's run without.");
                }
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Like checkPlayServices, but a fixable problem shows both a notification and an error dialog,
     * and an unfixable one shows the app's own InfoDialog; exceptions are logged and return false.
     */
    public boolean forcePlayServices() {
        try {
            final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(GamesBase.this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    GoogleApiAvailability.getInstance().showErrorNotification(GamesBase.this, resultCode);
                    GoogleApiAvailability.getInstance().getErrorDialog(GamesBase.this, resultCode, 9999).show();
                } else {
                    InfoDialog.create(GamesBase.this, getString(R.string.error), getString(R.string.noGooglePlay));
                }
                return false;
            }
            return true;
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * True when the sign-in library has a cached account, which can be the case before onConnected
     * has built the game clients.
     */
    public boolean isSignedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return account != null;
    }

    /**
     * Builds the four game clients for the account, runs any waiting signInRunner once, and stores
     * autosignin as true. The current player is then requested, and a failure to load it goes to
     * complain.
     */
    protected void onConnected(GoogleSignInAccount googleSignInAccount) {

        Log.d(TAG, "onConnected(): connected to Google APIs");

        mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mEventsClient = Games.getEventsClient(this, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

        // run the action that was waiting for the sign-in
        if (signInRunner != null) {
            if (isDebug()) Log.i(TAG, "Running signInRunner");
            signInRunner.run();
            signInRunner = null;
        }

        SharedPreferences sharedPref = this.getSharedPreferences(
                "de.belrivex.jumpthewall", Context.MODE_PRIVATE);

        SharedPreferences.Editor edi = sharedPref.edit();
        edi.putBoolean("autosignin", true);
        edi.apply();


        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        String displayName;
                        if (task.isSuccessful()) {
                            displayName = task.getResult().getDisplayName();

                        } else {
                            Exception e = task.getException();
                            complain(e.getMessage());
                        }
                    }
                });

        // Quests are loaded last, since fetchQuests uses mEventsClient created above.
        fetchQuests();
    }

    /**
     * Clears the clients used for achievements, leaderboards and players so later calls see them
     * as unavailable.
     */
    protected void onDisconnected() {

        Log.d(TAG, "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }


    // loads the events and shows every visible one
    protected void fetchQuests() {
        try {
            // Passing true asks for fresh data rather than cached data; a null buffer counts as
            // zero events.
            mEventsClient.load(true)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<com.google.android.gms.games.event.EventBuffer>>() {
                        @Override
                        public void onSuccess(AnnotatedData<com.google.android.gms.games.event.EventBuffer> eventBufferAnnotatedData) {

                            final com.google.android.gms.games.event.EventBuffer eventBuffer = eventBufferAnnotatedData.get();
                            int count = eventBuffer != null ? eventBuffer.getCount() : 0;
                            for (int i = 0; i < count; i++) {
                                final Event event = eventBuffer.get(i);
                                if (event.isVisible()) {
                                    // Each visible event is handed to showQuest through
                                    // runOnUiThread, so subclasses may touch views there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showQuest(event);
                                        }
                                    });


                                }
                            }


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Called once for each visible event that fetchQuests loads.
     */
    protected abstract void showQuest(Event event);

    public boolean supportsGoogle() {
        return checkPlayServices();
    }

    public void clickSignIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forcePlayServices()) {
                    mSignInClicked = true;
                    startSignInIntent();
                }
            }
        });

    }

    /**
     * Reveals the achievement named by the string resource when signed in, and logs an
     * unlock_achievement analytics event whether or not the user is signed in; any exception is
     * only logged.
     */
    public void achieve(final int resid) {
        try {
            if (isSignedIn()) mAchievementsClient.reveal(getString(resid));
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, getString(resid));
            mFirebaseAnalytics.logEvent("unlock_achievement", bundle);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Same as achieve(int) but increments the achievement by amount instead of revealing it.
     */
    public void achieve(final int resid, int amount) {
        try {
            if (isSignedIn())
                mAchievementsClient.increment(getString(resid), amount);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, getString(resid));
            mFirebaseAnalytics.logEvent("unlock_achievement", bundle);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Adds amount to the Play Games event with this id, only when signed in; errors are logged and
     * not passed on.
     */
    public void event(String item, int amount) {
        try {
            if (isSignedIn()) {
                mEventsClient.increment(item, amount);
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }

    }

    /**
     * Hook for subclasses; receives the deep link found in the launch intent by onCreate and does
     * nothing by default.
     */
    protected void processDeepLink(Uri deepLink) {

    }

    public T getGame() {
        return game;
    }


    /**
     * Compares the installer package with the Play Store's package name; a missing installer or
     * any exception yields false.
     */
    public boolean isInstalledFromGoogle() {
        try {
            return "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Opens reviewUrl for the app; when no activity can handle it, the built-in web store address
     * is used instead.
     */
    public void showRating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent rateIntent = rateIntentForUrl(reviewUrl);
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details?id");
                    startActivity(rateIntent);
                }
            }
        });
    }


    /**
     * Builds a view intent from url plus "=" and the package name; NO_HISTORY keeps the store page
     * out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it in its own task.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * True when the current UI mode is television, or when the device declares the television or
     * leanback feature.
     */
    public boolean isOnTv() {
        UiModeManager uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            return true;
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) ||
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    protected abstract boolean isDebug();

    /**
     * Needs paymentPlugin to be set; the plugin runs the purchase flow and reports back through
     * onActivityResult and receivedBroadcast.
     */
    public void buyItem(String sku) {
        paymentPlugin.buySku(this, sku);
    }

    /**
     * Returns a bare price for display, or an empty string for an unknown SKU. Text with spaces is
     * split and the last piece starting with a digit is run through num, so "EUR 1,99" gives
     * "1,99"; if no piece starts with a digit, the text comes back unchanged. Text without spaces
     * goes through num as a whole, so "$2.49" gives "2.49".
     */
    public String getPrice(String sku) {
        if (prices == null || !prices.containsKey(sku)) {
            return "";
        }
        String text = prices.get(sku);
        if (text.contains(" ")) {
            for (String t : text.split(" ")) {
                if (t.length() > 0 && "1234567890".indexOf(t.charAt(0)) >= 0) {
                    text = num(t);
                }
            }
        } else {
            text = num(text);
        }
        return text;
    }

    /**
     * Keeps only digits, commas and periods, writing each zero as the letter O; for example "1.00"
     * becomes "1.OO".
     */
    protected String num(String t) {
        StringBuilder pr = new StringBuilder();
        for (int j = 0; j < t.length(); j++) {
            if ("1234567890,.".indexOf(t.charAt(j)) >= 0) {
                pr.append(t.charAt(j) == '0' ? 'O' : t.charAt(j));
            }
        }
        return pr.toString();
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        // Sign-in results are handled here; a success calls onConnected and returns at once, so
        // the payment plugin never sees that request.
        if (request == RC_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    onConnected(result.getSignInAccount());
                    return;
                } else {
                    // A status that carries a resolution has its PendingIntent sent so the user
                    // can act on the problem.
                    if (result.getStatus().hasResolution()) {
// The user must take an action to fix the issue
                        try {
                            result.getStatus().getResolution().send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                    }

                    String message = result.getStatus().getStatusMessage();
                    if (message != null && !message.isEmpty())
                        ;
                    // getResult throws the failure as ApiException, which moves control into the
                    // catch blocks below; ResolvableApiException is a subclass of ApiException, so
                    // it has to be caught first.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    onConnected(account);
                }
            } catch (ResolvableApiException e) {
                try {
                    // The resolution screen reports back under REQUEST_CODE_RESOLVE_ERR.
                    e.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e1) {
                    e1.printStackTrace();
                }
            } catch (ApiException e) {

                if (GoogleApiAvailability.getInstance().isUserResolvableError(e.getStatusCode())) {
                    // there is an error message associated with the error code that can be shown to the user

                    GoogleApiAvailability.getInstance().getErrorDialog(this, e.getStatusCode(), REQUEST_CODE_RESOLVE_ERR).show();
                } else
                {
                    // For an error the user cannot fix, the localized message is shown, with the
                    // app's no-Google-Play text when it is empty, and the game clients are
                    // cleared.
                    String errorMessage = e.getMessage();
                    String local = e.getLocalizedMessage();
                    Log.i(TAG, e.toString(), e);
                    if (local == null || local.isEmpty())
                        local = getString(R.string.noGooglePlay);
                    onDisconnected();
                    new AlertDialog.Builder(this)
                            .setMessage(local)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }

            }
        }
        // Every request that did not return above is offered to the payment plugin first; only
        // requests it does not handle reach the default handling.
        if (!paymentPlugin.onActivityResult(request, response, data))
            super.onActivityResult(request, response, data);
    }


    /**
     * Called by the IAB broadcast receiver and passed on to the payment plugin.
     */
    @Override
    public void receivedBroadcast() {
        paymentPlugin.receiveBroadcast();
    }

    /**
     * True once at least one price has been stored, which is what the game uses to decide whether
     * buying is possible.
     */
    public boolean canBuy() {
        return (!prices.isEmpty());
    }


    public List<String> getProducts() {
        return products;
    }

    public String getProductName(String id) {
        return skuNames.get(id);
    }

    public String getProductDesc(String id) {
        return skuDesc.get(id);
    }

    public String getProductPrice(String id) {
        return prices.get(id);
    }

    protected void forwardPurchase(String sku) {
    }

    protected void forwardPurchase(Purchase p) {
    }

    /**
     * Contract for the purchase code: it gets the activity's resume, destroy, broadcast and
     * activity-result callbacks, and onActivityResult returns true for requests it consumed.
     */
    public interface PaymentPlugin {
        void receiveBroadcast();

        boolean onActivityResult(int request, int response, Intent data);

        void onResume();

        void buySku(GamesBase gamesBase, String sku);

        void onDestroy();
    }

    @Override

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // getNumber gives the digit character of the key, so a '1' key is also sent to the game
        // before normal key handling goes on.
        if (event.getNumber() == '1') game.pressKey('1');


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy and expects paymentPlugin to be set.
        paymentPlugin.onDestroy();
    }

    /**
     * Logs the throwable only in debug builds; other builds drop it.
     */
    public void debugLog(Throwable e) {
        if (isDebug()) Log.w(TAG, e.getMessage(), e);
    }

    /**
     * Before initialized() the runnable is stored in order; afterwards it is posted to the libGDX
     * loop at once, which runs it on the render thread.
     */
    public void runWhenInitialized(Runnable runnable) {
        if (initialized) {
            postRunnable(runnable);
        } else {
            if (runList == null) runList = new LinkedList<Runnable>();
            runList.add(runnable);
        }
    }

    /**
     * Called once from onCreate, before the libGDX view is built.
     */
    protected abstract T createGame();

    /**
     * Called when an interstitial closes, or in showAd when no loaded ad is ready, to let play
     * continue.
     */
    protected abstract void beginPlayingGame();

    /**
     * Marks the game ready and posts each queued runnable in the order it was added; the list is
     * cleared so none runs twice.
     */
    public void initialized() {
        initialized = true;
        if (runList != null) {
            for (Runnable r : runList) {
                postRunnable(r);
            }
            runList.clear();
        }

    }
}
