/*
 * Android host activity for the game, built on the GamesBase activity, that supplies the platform
 * services the shared game code calls through ICallback and MultiplayerComm. Settings, the no-ads
 * flag, uncommitted coins and the device id are kept in a private shared-preferences file; level
 * and episode progress go through the application's DAOs, and progress and spending are logged to
 * Firebase Analytics. Rewarded videos (with an interstitial fallback), Facebook game requests and
 * app invites grant rewards by calling back into the game. Google Play Games sign-in creates the
 * real-time multiplayer and invitations clients. Creating, joining and leaving rooms drives room
 * callbacks that feed a MultiplayerManager, which also receives every incoming message and sends
 * through sendMessage.
 */
package de.belrivex.jumpthewall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerComm;
import com.galderio.catapultbase.communication.multiplayer.MultiplayerManager;
import com.galderio.catapultbase.communication.multiplayer.messages.MultiplayerMessage;
import com.galderio.catapultbase.component.ConfirmationDialog;
import com.galderio.catapultbase.component.InputReceiver;
import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.Level;
import com.galderio.catapultbase.screens.StagedScreen;

import de.belrivex.thewall.GamesBase;
import de.belrivex.thewall.ICallback;
import de.belrivex.thewall.TheWall;
import de.belrivex.thewall.communication.CoinsRequest;
import de.belrivex.thewall.communication.WinCoinsRequest;
import de.belrivex.thewall.dialogs.OptionsDialog;
import de.belrivex.thewall.pojo.ItemHolder;
import de.belrivex.thewall.pojo.ShopArticle;
import de.belrivex.thewall.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AndroidLauncher extends GamesBase<TheWall> implements ICallback,
        RewardedVideoAdListener, MultiplayerComm {
    /**
     * Firebase event names for losing a level and for winning an already won level; both events
     * carry a "level" value computed as in sendLooseEvent.
     */
    private static final String EVENT_LEVEL_LOST = "Level_Lost";
    private static final String EVENT_LEVEL_REWON = "Level_Rewon";
    /**
     * Request code for the app invite activity; onActivityResult matches it to grant the invite
     * reward.
     */
    private static final int REQUEST_INVITE = 9013;
    /**
     * Debug builds use the first rewarded video unit id and release builds use the second one.
     */
    protected static final String ADMOB_VIDEO = TheWall.doDebug ? "ca-app-pub-3940256099942544/5224354917" : "YOUR_ADMOB_VIDEO_UNIT_ID";
    /**
     * Digit lookup table for bytesToHex, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Replaced by createRoom and acceptInviteToRoom and set to null in onDisconnected; the room
     * callbacks and the message listener call it directly, so it has to be set before any room
     * callback arrives.
     */
    protected MultiplayerManager multiplayerManager;
    /**
     * Stays null if Facebook initialisation throws in onCreate; onActivityResult checks for null
     * before forwarding results to it.
     */
    private CallbackManager callbackManager;
    private GameRequestDialog requestDialog;
    /**
     * Set by onRewardedVideoStarted and cleared whenever a reward is paid, the video is closed or
     * left, or loading fails.
     */
    private boolean videoStarted;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Starts true, is cleared when a video starts or showVideo runs, and is set again by
     * onRewardedVideoAdLoaded; while it is false, isVideoAvailable() falls back to interstitial
     * availability.
     */
    private boolean isVideoAvailable = true;
    /**
     * Both clients are null until onConnected creates them for the signed-in account, and
     * onDisconnected resets them to null.
     */
    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
    private InvitationsClient mInvitationsClient = null;

    // Room ID where the currently active game is taking place; null if we're
    // not playing.
    String mRoomId = null;

    // Are we playing in multiplayer mode?
    boolean mMultiplayer = false;

    // The participants in the currently active game
    ArrayList<Participant> mParticipants = null;

    // My participant ID in the currently active game
    String mMyId = null;

    // If non-null, this is the id of the invitation we received via the
    // invitation listener
    String mIncomingInvitationId = null;
    /**
     * Filled in asynchronously by onConnected; onConnectedToRoom turns it into this device's
     * participant id.
     */
    private String mPlayerId;
    /**
     * Remembers only the most recent incoming invitation id and shows a toast; registered in
     * onConnected and unregistered in onPause.
     */
    private InvitationCallback mInvitationCallback =
            new InvitationCallback() {
                @Override
                public void onInvitationReceived(@NonNull Invitation invitation) {
                    mIncomingInvitationId = invitation.getInvitationId();
                    Toast.makeText(AndroidLauncher.this, R.string.invitation_received, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInvitationRemoved(@NonNull String invitationId) {
                    // Clears the stored id only when the removed invitation is the one remembered,
                    // so removing an older invitation keeps the newer one.
                    if (mIncomingInvitationId != null
                            && mIncomingInvitationId.equals(invitationId)) {
                        mIncomingInvitationId = null;
                    }
                }
            };
    /**
     * Configuration of the room being created or joined. It is kept so leave() can be called with
     * it, and it is cleared once leaving completes or the room disconnects.
     */
    RoomConfig mRoomConfig;

    // Request codes we use when invoking an external activity
    final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_INVITATION_INBOX = 10001;
    final static int RC_WAITING_ROOM = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class fields, and the product ids added to the base class's products list,
        // are assigned before super.onCreate, so they are already set while GamesBase's onCreate
        // runs.
        TAG = "THEWALL";
        products.add("jtw100");
        products.add("jtw1000");
        products.add("jtw5000");
        products.add("jtw15000");
        products.add("jtw100000");
        products.add("jtwnoads");
        products.add("jtwpromo");

        ADMOB_ID = "YOUR_ADMOB_APP_ID";
        ADMOB_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
        ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        super.onCreate(savedInstanceState);

        // The rewarded video instance reports back through the RewardedVideoAdListener methods of
        // this class, and the first load starts right away.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        // Any exception during Facebook setup is swallowed, so the game still starts;
        // callbackManager and requestDialog may then stay null.
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            requestDialog = new GameRequestDialog(this);
            requestDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            result.getRequestId();
                            // A completed game request with at least one recipient triggers the
                            // game's video reward with amount 0; cancelled or failed requests
                            // grant nothing.
                            if (!result.getRequestRecipients().isEmpty()) {
                                game.rewardForVideo(0);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    protected void forwardPurchase(Purchase purchase) {
        // Sends the purchase's original JSON to the server through CoinsRequest. The runnable
        // given to send hides the banner and stores the no-ads flag, whichever product was bought;
        // the other callback is null.
        new CoinsRequest((TheWall) game).send(purchase.getOriginalJson(), new Runnable() {
            @Override
            public void run() {
                AndroidLauncher.this.hideAd();
                AndroidLauncher.this.hideSmartBanner();
                AndroidLauncher.this.setNoAds(true);
            }
        }, null);
    }

    @Override
    protected void forwardPurchase(String purchase) {
        // Same as the Purchase overload, but for a purchase that is already a string.
        new CoinsRequest((TheWall) game).send(purchase, new Runnable() {
            @Override
            public void run() {
                AndroidLauncher.this.hideAd();
                AndroidLauncher.this.hideSmartBanner();
                AndroidLauncher.this.setNoAds(true);
            }
        }, null);
    }

    @Override
    protected TheWall createGame() {
        return new TheWall(this);
    }

    @Override
    protected boolean isDebug() {
        return TheWall.doDebug;
    }

    @Override
    public void showAd() {
        // Skips the base class completely in debug mode or when the no-ads flag is stored.
        if (game.isDebug()) {
            return;
        }
        if (getNoAds()) {
            return;
        }
        super.showAd();
    }

    @Override
    public void showSmartBanner() {
        // Unlike showAd, only the no-ads flag suppresses the banner; debug mode still shows it.
        if (getNoAds()) {
            return;
        }
        super.showSmartBanner();
    }

    @Override
    public void sendInvites() {
        // Without sign-in, stores a runnable that repeats this call in signInRunner and starts
        // sign-in through clickSignIn; no invite is sent during this call.
        if (!isSignedIn()) {
            signInRunner = new Runnable() {
                @Override
                public void run() {
                    AndroidLauncher.this.sendInvites();
                }
            };
            clickSignIn();
            return;
        }
        // The deep link carries gift=100; processDeepLink on the receiving device parses that
        // number and grants it as coins.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link) + "?gift=100"))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void processDeepLink(Uri deepLink) {
        // Reads the "gift" query value from an incoming link and credits that many coins once the
        // game has finished initialising.
        super.processDeepLink(deepLink);
        try {
            // A link without a numeric gift value makes parseInt throw; the catch below logs it,
            // so such links grant nothing here.
            final int addedCoins = Integer.parseInt(deepLink.getQueryParameter("gift"));
            // runWhenInitialized defers the coin request, because WinCoinsRequest and the dialog
            // both need getGame() and its current screen.
            runWhenInitialized(new Runnable() {
                @Override
                public void run() {
                    new WinCoinsRequest(getGame(), addedCoins, -1).send(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only gifts above 1 coin show the congratulation dialog; the 100-coin
                            // invite gift, for example, shows the "receiveCoins" message formatted
                            // with 100.
                            if (addedCoins > 1) {
                                new ConfirmationDialog(getGame(), (StagedScreen) getGame().getScreen(), "congratz", "",
                                        getGame().getMsg().format("receiveCoins", addedCoins)).show();
                            }
                        }
                    }, new Runnable() {
                                @Override
                                public void run() {
                                    // The second callback of send adds the gift to the game's
                                    // uncommitted coins instead of showing the dialog.
                                    getGame().addUncommittedCoins(addedCoins);
                                }
                            });
                }
            });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; the Facebook callback manager then sees every
        // result too, so game request results reach the callback registered in onCreate.
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        if (requestCode == REQUEST_INVITE) {
            // Rewards only when the invite activity returned OK and reports at least one sent
            // invitation id.
            if (resultCode == RESULT_OK && AppInviteInvitation.getInvitationIds(resultCode, data).length > 0) {
                game.rewardForVideo(0);
            }
        } else if (requestCode == RC_SELECT_PLAYERS) {
            handleSelectPlayersResult(resultCode, data);
        }
        else if (requestCode == RC_INVITATION_INBOX) {
            handleInvitationInboxResult(resultCode, data);
        } else if (requestCode == RC_WAITING_ROOM)
        {
            // Of the waiting-room results, only OK keeps the room; leaving from the UI and
            // cancelling both call leaveRoom.
            if (resultCode == Activity.RESULT_OK) {
                // (start game)
                Log.d(TAG, "Starting game (waiting room returned OK).");
            }
            else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM)
            {
                // player indicated that they want to leave the room
                leaveRoom();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // Dialog was canceled (user pressed `back` button); leave the room.
                leaveRoom();
            }
        }
    }

    /**
     * Leaves the current room, if there is one. mRoomId and mRoomConfig are cleared only in the
     * completion listener, so until leave completes they still describe the old room. onStop calls
     * this, so stopping the activity always ends multiplayer.
     */
    void leaveRoom() {
        Log.d(TAG, "Leaving room.");
        mSecondsLeft = 0;
        if (mRoomId != null) {
            mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            mRoomId = null;
                            mRoomConfig = null;
                        }
                    });

        }

    }
    
    @Override
    public boolean isAdShown() {
        // Ads count as shown only when no-ads is not stored, the game is not in debug mode and the
        // device is not a TV.
        if (getNoAds()) {
            return false;
        }
        if (getGame().isDebug()) {
            return false;
        }
        return !isOnTv();
    }

    @Override
    public boolean getNoAds() {
        try {
            // All preference accessors below use the same private file "de.belrivex.thewall"; any
            // exception while reading falls back to the default, false here.
            return getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).getBoolean("noads", false);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getUncommittedCoins() {
        try {
            // Coins not yet confirmed by the server, under key "ucc"; the value is 0 when never
            // set or when reading fails.
            return getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).getInt("ucc", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setUncommittedCoins(int coins) {
        try {
            // commit writes synchronously on the calling thread; a failed write is ignored, so the
            // caller gets no signal.
            getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).edit().putInt("ucc", coins).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void logBug(String bug) {
        // Bug text is sent as the content parameter of a standard select_content analytics event.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT, bug);
        mFirebaseAnalytics.logEvent("select_content", params);
    }

    @Override
    public void sendBuyEvent(ShopArticle article) {
        // Only some projectile ids (1, 2, 6, 8, 9, 10) and the powerup with id -1 get their own
        // counter event, and ids 8 and 9 share the food event; article.amount is passed as the
        // event's count.
        if (article.id == 2 && article.type == ItemHolder.TYPE_PROJECTILE) {
            event(getString(R.string.event_bought_tomatoes), article.amount);
        } else if (article.id == 8 && article.type == ItemHolder.TYPE_PROJECTILE) {
            event(getString(R.string.event_bought_food), article.amount);
        } else if (article.id == 9 && article.type == ItemHolder.TYPE_PROJECTILE) {
            event(getString(R.string.event_bought_food), article.amount);
        } else if (article.id == 1 && article.type == ItemHolder.TYPE_PROJECTILE) {
            event(getString(R.string.event_bought_stones), article.amount);
        } else if (article.id == 6 && article.type == ItemHolder.TYPE_PROJECTILE) {
            event(getString(R.string.event_bought_bomb), article.amount);
        } else if (article.id == 10 && article.type == ItemHolder.TYPE_PROJECTILE) {
            event(getString(R.string.event_bought_tnt), article.amount);
        } else if (article.id == -1 && article.type == ItemHolder.TYPE_POWERUP) {
            event(getString(R.string.event_bought_diamond), article.amount);
        }
        // Every purchase, whether mapped above or not, is also logged as spend_virtual_currency.
        // The item name is looked up in the game's messages under "itemname_" + type + "_" + id.
        String id = "itemname_" + article.type + "_" + article.id;
        String itemName = game.getMsg().get(id);
        Bundle params = new Bundle();
        params.putString("item_name", itemName);
        params.putLong("value", article.amount);
        params.putString("virtual_currency_name", "coins");
        mFirebaseAnalytics.logEvent("spend_virtual_currency", params);
    }

    @Override
    public void sendLooseEvent() {
        // Counts the loss with the event helper, then logs EVENT_LEVEL_LOST with a level number
        // that is unique across episodes.
        event(getString(R.string.event_level_lost), 1);
        Bundle bundle = new Bundle();
        long levelId = game.getLevel() == null ? 0 : game.getLevel().id;
        // Offsets the level id by 100 per episode using the episode modulo 100. For example,
        // episode 3, level 5 gives 5 + (3 - 1) * 100 = 205, while episode 101, level 5 gives 5.
        // Without a current level the value stays 0.
        levelId = game.getLevel() == null ? levelId : levelId + ((game.getLevel().getEpisode() % 100) - 1) * 100;
        bundle.putLong("level", levelId);
        mFirebaseAnalytics.logEvent(EVENT_LEVEL_LOST, bundle);
    }

    @Override
    public void sendWinFirstEvent() {
        event(getString(R.string.event_level_won_1st), 1);
        Bundle params = new Bundle();
        // Same cross-episode level number as in sendLooseEvent, logged as the standard level_up
        // event.
        long levelId = game.getLevel() == null ? 0 : game.getLevel().id;
        levelId = game.getLevel() == null ? levelId : levelId + ((game.getLevel().getEpisode() % 100) - 1) * 100;
        params.putLong("level", levelId);
        mFirebaseAnalytics.logEvent("level_up", params);
    }

    @Override
    public void sendWinEpisode(int episode) {
        Bundle params = new Bundle();
        // The episode number itself is logged as the "level" of a level_end event.
        long levelId = episode;
        params.putLong("level", levelId);
        mFirebaseAnalytics.logEvent("level_end", params);
    }

    @Override
    public void sendWinAgainEvent() {
        event(getString(R.string.event_level_rewon), 1);
        Bundle bundle = new Bundle();
        // Same level formula as in sendLooseEvent, logged under EVENT_LEVEL_REWON.
        long levelId = game.getLevel() == null ? 0 : game.getLevel().id;
        levelId = game.getLevel() == null ? levelId : levelId + ((game.getLevel().getEpisode() % 100) - 1) * 100;
        bundle.putLong("level", levelId);
        mFirebaseAnalytics.logEvent(EVENT_LEVEL_REWON, bundle);
    }

    @Override
    public void sendLuckyBuy() {
        // Logs the lucky wheel price as coins spent, using the same spend_virtual_currency shape
        // as sendBuyEvent.
        event(getString(R.string.event_lucky_wheel_bought), 1);
        Bundle params = new Bundle();
        params.putString("item_name", "LUCKY");
        params.putLong("value", game.wheel.price);
        params.putString("virtual_currency_name", "coins");
        mFirebaseAnalytics.logEvent("spend_virtual_currency", params);
    }

    @Override
    public void sendLuckyFree() {
        // A free spin spends nothing, so only the counter event is sent.
        event(getString(R.string.event_lucky_wheel_free), 1);
    }

    @Override
    public void silentLogin() {
        // Does nothing when already signed in; silent sign-in is attempted only if
        // checkPlayServices succeeds.
        if (isSignedIn()) {
            return;
        }
        if (checkPlayServices()) {
            super.signInSilently();
        }
    }

    @Override
    public void setNoAds(boolean noads) {
        try {
            // Written by forwardPurchase after a successful purchase request and read by getNoAds.
            getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).edit().putBoolean("noads", noads).commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void setMusicVolume(float volume) {
        try {
            // Persists the volume first and then applies it to the running music manager, so the
            // change takes effect even if the write fails.
            getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).edit().putFloat("music", volume).commit();
        } catch (Exception e) {
        }
        getGame().getMusicManager().setVolume(volume);
    }

    @Override
    public float getMusicVolume() {
        try {
            // Defaults to 0.8 when no volume is stored or reading fails.
            return getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).getFloat("music", 0.8f);
        } catch (Exception e) {
            return 0.8f;
        }
    }

    @Override
    public void setSfxVolume(float volume) {
        try {
            getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).edit().putFloat("sfx", volume).commit();
        } catch (Exception e) {
        }
        getGame().getSoundManager().setVolume(volume);
    }

    @Override
    public float getSfxVolume() {
        try {
            // Defaults to 0.6 when no value is stored, but returns 1 if reading the preferences
            // throws.
            return getSharedPreferences("de.belrivex.thewall", MODE_PRIVATE).getFloat("sfx", 0.6f);
        } catch (Exception e) {
            return 1f;
        }
    }

    @Override
    public void fill(final Episode episode) {
        // Completes an episode with stored progress: unlock time and score come from the episode
        // DAO, and the number of finished levels comes from the level DAO.
        Episode stored = TheWallApp.getInstance().getEpisodeDAO().load(Integer.toString(episode.id));
        if (stored != null) {
            episode.setUnlocked(stored.getUnlocked());
            episode.score = (stored.score);
        }

        episode.done = (TheWallApp.getInstance().getLevelDAO().countDonePerEpisode(episode.id));

        // Unlocks when a past, positive unlock time is stored or when any score exists. Because &&
        // binds tighter than ||, a score above 0 alone is enough. An episode that was never stored
        // keeps its current locked value.
        if (episode.getUnlocked() < System.currentTimeMillis() && episode.getUnlocked() > 0 || episode.score > 0) {
            episode.locked = false;
        }
    }

    @Override
    public Level fill(Level level) {
        // Looks the level up by episode and by its number parsed as an int; a non-numeric number
        // makes parseInt throw. Without a stored record, the level is returned unchanged.
        Level stored = TheWallApp.getInstance().getLevelDAO().load(level.episode, Integer.parseInt(level.getNumber()));
        if (stored != null) {
            level.setScore(stored.getScore());
            level.setStars(stored.getStars());
            level.setFood(stored.getFood());
            level.setUnlock(stored.getUnlock());
        }
        return level;
    }

    @Override
    public String getId() {
        // Creates a random UUID on first use and stores it under "id", so later calls on this
        // install return the same value.
        String id = getPrefValue("id", "");
        if ("".equals(id)) {
            id = UUID.randomUUID().toString();
            setPrefValue("id", id);
        }
        return id;
    }

    @Override
    public boolean isRegistered() {
        // True once a non-empty value is stored under the "pass" preference.
        return !"".equals(getPrefValue("pass", ""));
    }

    @Override
    public void fetchInput(final String name, final InputReceiver inputReceiver) {
        // Builds the dialog on the UI thread, because this is called from the game thread. OK
        // passes the edited text and Cancel reports cancellation. Closing the dialog any other
        // way, such as with back, calls neither method, because no cancel listener is set.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
                final EditText edittext = new EditText(AndroidLauncher.this);
                edittext.setText(name);
                builder.setMessage(R.string.dialog_message).setTitle(R.string.dialog_title).setView(edittext);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        inputReceiver.inputReceived(edittext.getText().toString());
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        inputReceiver.inputCancelled();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void showOptions() {
        // The options dialog is an Android view, so it must be created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OptionsDialog dialog = new OptionsDialog(AndroidLauncher.this);
                dialog.show();
            }
        });
    }

    @Override
    public boolean saveLevel(Level level) {
        // Stores the level, then recomputes and stores its episode's total score, creating the
        // episode record if none exists yet. Returns true only when this save newly unlocks the
        // next episode.
        TheWallApp.getInstance().getLevelDAO().store(level);
        Episode episode = TheWallApp.getInstance().getEpisodeDAO().load(Integer.toString(level.episode));
        if (episode == null) {
            episode = new Episode();
            episode.id = level.episode;
        }
        episode.score = (TheWallApp.getInstance().getLevelDAO().scorePerEpisode(level.episode));
        TheWallApp.getInstance().getEpisodeDAO().store(episode);
        // unlock the next episode once all 12 levels are done with enough food
        int food = 0;
        // Checks levels with ids 1 to 12 of this episode. Any level scoring below 100 returns
        // false at once, so the food total only matters when every level has reached 100.
        for (int i = 0; i < 12; i++) {
            Level episodeLevel = new Level();
            episodeLevel.episode = level.episode;
            episodeLevel.id = i + 1;
            fill(episodeLevel);
            if (episodeLevel.getScore() < 100) {
                return false;
            }
            food += episodeLevel.getFood();
        }
        // For example, twelve levels with 2 food each give 24 and do not unlock; one more food
        // anywhere gives 25 and passes.
        if (food < 25) {
            return false;
        }

        // fill decides whether the next episode is already open. Only a still-locked episode gets
        // the current time as its unlock time and a score of 0, so an episode that is already open
        // is never reset.
        Episode nextEpisode = new Episode();
        nextEpisode.id = level.episode + 1;
        fill(nextEpisode);
        if (nextEpisode.locked) {
            nextEpisode.locked = false;
            nextEpisode.setUnlocked(System.currentTimeMillis());
            nextEpisode.score = 0;
            TheWallApp.getInstance().getEpisodeDAO().store(nextEpisode);
            return true;
        }
        return false;
    }

    @Override
    public String getPrefValue(String id, String value) {
        // Both preference helpers delegate to the application instance, under the same keys used
        // by getId, isRegistered and the rating code.
        return TheWallApp.getInstance().getPrefValue(id, value);
    }

    @Override
    public void setPrefValue(String id, String value) {
        TheWallApp.getInstance().setPrefValue(id, value);
    }

    @Override
    public void onResume() {
        try {
            // A failing resume of the video ad is only logged, so the base class's onResume still
            // runs.
            mRewardedVideoAd.resume(this);
        } catch (Exception e) {
            Gdx.app.log("THEWALL", e.getMessage(), e);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregisters the invitation callback while paused; onConnected registers it again.
        mRewardedVideoAd.pause(this);
        super.onPause();
        if (mInvitationsClient != null) {
            mInvitationsClient.unregisterInvitationCallback(mInvitationCallback);
        }
    }

    @Override
    protected void onConnected(GoogleSignInAccount account) {
        // Both clients are created from the signed-in account before the base class is notified,
        // so the multiplayer entry points find them set.
        mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(this, account);
        mInvitationsClient = Games.getInvitationsClient(this, account);
        // The player id arrives asynchronously; on failure it stays unset and the problem is only
        // logged.
        Games.getPlayersClient(this, account).getCurrentPlayer()
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        mPlayerId = player.getPlayerId();
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem getting the player id!"));
        mInvitationsClient.registerInvitationCallback(mInvitationCallback);
        // Checks the activation hint for a room invitation, but only logs that one was found.
        Games.getGamesClient(this, account)
                .getActivationHint()
                .addOnSuccessListener(new OnSuccessListener<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (bundle != null) {
                            Invitation invitation =
                                    bundle.getParcelable(Multiplayer.EXTRA_INVITATION);

                            if (invitation != null
                                    && invitation.getInvitationId() != null) {
                                Log.d(TAG, "onConnected: connection hint has a room invite!");
                            }
                        }
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem getting the activation hint!"));
        // The base class's onConnected runs last, after both clients exist and the callback is
        // registered.
        super.onConnected(account);
    }

    @Override
    public void onDisconnected() {
        // Drops both clients and the manager, so showInviteUi, showInvitations and createRoom turn
        // into no-ops until the next connection.
        super.onDisconnected();
        Log.d(TAG, "onDisconnected()");
        mRealTimeMultiplayerClient = null;
        mInvitationsClient = null;
        multiplayerManager = null;
    }

    /**
     * Builds a Task failure listener that logs the exception together with the given details text.
     */
    private OnFailureListener createFailureListener(final String details) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, details);
            }
        };
    }

    private void handleException(Exception e, String details) {
        Log.w(TAG, details, e);
    }

    @Override
    public boolean showQuickGame() {
        if (!isSignedIn()) {
            signInRunner = new Runnable() {
                @Override
                public void run() {
                    AndroidLauncher.this.showQuickGame();
                }
            };
            clickSignIn();
            return true;
        }
        // Automatch with exactly one opponent and variant 0 and no invitees, so this is always a
        // two-player room.
        int minOpponents = 1, maxOpponents = 1;
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minOpponents, maxOpponents, 0);
        createRoom(autoMatchCriteria, null);
        return true;
    }

    private void createRoom(Bundle autoMatchCriteria, ArrayList<String> invitees)
    {
        Log.d(TAG, "Creating room...");
        // Both branches register the same three callbacks; only invited players are added when
        // invitees is non-null.
        if (invitees != null) {
            mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                    .addPlayersToInvite(invitees)
                    .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                    .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                    .setAutoMatchCriteria(autoMatchCriteria)
                    .build();
        }
        else {
            mRoomConfig =
                    RoomConfig.builder(mRoomUpdateCallback)
                            .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                            .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                            .setAutoMatchCriteria(autoMatchCriteria)
                            .build();
        }
        // Without a client the new config stays stored, but no room is created and the previous
        // manager is kept.
        if (mRealTimeMultiplayerClient == null) {
            return;
        }
        mRealTimeMultiplayerClient.create(mRoomConfig);
        // A fresh manager is created for each room; onRoomCreated later calls startWaiting on this
        // instance.
        multiplayerManager = new MultiplayerManager(this);
    }

    @Override
    public boolean showInvitations() {
        if (!isSignedIn()) {
            signInRunner = new Runnable() {
                @Override
                public void run() {
                    AndroidLauncher.this.showInvitations();
                }
            };
            clickSignIn();
            return true;
        }
        // Returns false when signed in but the invitations client is not ready yet.
        if (mInvitationsClient == null) {
            return false;
        }
        // The inbox result comes back through onActivityResult with RC_INVITATION_INBOX and ends
        // in handleInvitationInboxResult.
        mInvitationsClient.getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, RC_INVITATION_INBOX);
            }
        }).addOnFailureListener(createFailureListener("There was a problem getting the inbox."));
        return true;
    }

    @Override
    public boolean showInviteUi() {
        if (!isSignedIn()) {
            signInRunner = new Runnable() {
                @Override
                public void run() {
                    AndroidLauncher.this.showInviteUi();
                }
            };
            clickSignIn();
            return true;
        }
        if (mRealTimeMultiplayerClient == null) {
            return false;
        }
        // Lets the player pick exactly one opponent, with automatch allowed to fill the slot; the
        // result arrives under RC_SELECT_PLAYERS.
        mRealTimeMultiplayerClient.getSelectOpponentsIntent(1, 1, true).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, RC_SELECT_PLAYERS);
            }
        }).addOnFailureListener(createFailureListener("There was a problem selecting opponents."));
        return true;
    }

    @Override
    public void abortPvp() {
       // Leaves only when client, room id and config are all present, and does not wait for
       // completion; mRoomId is cleared at once, but mRoomConfig is kept.
       if (mRealTimeMultiplayerClient != null && mRoomId != null && mRoomConfig != null) {
            mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId);
        }
        mRoomId = null;
    }

    // Handles the result of the select players UI: collects the invitees and
    // automatch criteria and creates a room for them.
    private void handleSelectPlayersResult(int response, Intent data) {
        if (response != Activity.RESULT_OK)
        {
            Log.w(TAG, "*** select players UI cancelled, " + response);
            return;
        }

        Log.d(TAG, "Select players UI succeeded.");

        // get the invitee list
        ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        // Players picked in the selection UI; their ids are passed as invitees to createRoom.
        Log.d(TAG, "Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

        // Automatch criteria are built only when the UI reported automatch slots. With min 0 and
        // max 0 the criteria stay null, and the room invites only the chosen players.
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        createRoom(autoMatchCriteria, invitees);
    }

    // Handles the result of the invitation inbox and accepts the selected
    // invitation, if any.
    private void handleInvitationInboxResult(int response, Intent data)
    {
        if (response != Activity.RESULT_OK)
        {
            Log.w(TAG, "*** invitation inbox UI cancelled, " + response);
            return;
        }

        Log.d(TAG, "Invitation inbox UI succeeded.");
        // The chosen invitation comes as a parcelable extra; when none is present, nothing is
        // joined.
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation
        if (inv != null) {
            acceptInviteToRoom(inv.getInvitationId());
        }
    }

    // Joins the room of the given invitation and waits for the other player.
    void acceptInviteToRoom(String invId) {
        Log.d(TAG, "Accepting invitation: " + invId);
        // The config accepts the invitation by id and registers the same message and status
        // callbacks as createRoom.
        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setInvitationIdToAccept(invId)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .build();
        mRealTimeMultiplayerClient.join(mRoomConfig).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Room Joined Successfully!");
            }
        });
        // Unlike createRoom, waiting starts right away here instead of in onRoomCreated, since
        // joining an invitation does not trigger room creation.
        multiplayerManager = new MultiplayerManager(this);
        multiplayerManager.startWaiting();
    }

    /**
     * Reacts to room lifecycle results: any non-OK status sends the player back to the main menu,
     * and leaving the room does the same.
     */
    private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            Log.d(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode + " - " + GamesStatusCodes.getStatusString(statusCode));
                showGameError();
                return;
            }
            // The room id is stored only after successful creation, then the manager starts
            // waiting for the opponent.
            mRoomId = room.getRoomId();
            multiplayerManager.startWaiting();
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            Log.d(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
                showGameError();
                return;
            }
        }

        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            // we have left the room; return to main screen.
            Log.d(TAG, "onLeftRoom, code " + statusCode);
            // Every completed leave returns to the main menu, whether it came from leaveRoom,
            // abortPvp or the waiting room.
            game.showMainMenu();
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            Log.d(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
                showGameError();
                return;
            }
            // On a successful connection only the participant list is refreshed; the handshake is
            // started in onConnectedToRoom.
            updateRoom(room);
        }
    };

    private RoomStatusUpdateCallback mRoomStatusUpdateCallback = new RoomStatusUpdateCallback() {

        // Called when we are connected to the room. We're not ready to play yet! (maybe not everybody
        // is connected yet).
        @Override
        public void onConnectedToRoom(Room room) {
            Log.d(TAG, "onConnectedToRoom.");

            //get participants and my ID:
            mParticipants = room.getParticipants();
            // Maps the Play Games player id from onConnected to this room's participant id;
            // sendMessage uses mMyId to skip itself when choosing a recipient.
            mMyId = room.getParticipantId(mPlayerId);

            // save room ID if its not initialized in onRoomCreated() so we can leave cleanly before the game starts.
            if(mRoomId == null) {
                mRoomId = room.getRoomId();
            }

            // print out the list of participants (for debug purposes)
            Log.d(TAG, "Room ID: " + mRoomId);
            Log.d(TAG, "My ID " + mMyId);
            Log.d(TAG, "<< CONNECTED TO ROOM>>");

            // state 0: still waiting for the other player
            if (multiplayerManager.getState() == 0 && mParticipants.size() > 1) {
                multiplayerManager.startHandshake();
            }
        }

        // Called when we got disconnected from the room.
        @Override
        public void onDisconnectedFromRoom(Room room) {
            // show error message and return to main screen
            mRoomId = null;
            mRoomConfig = null;
            showGameError();
        }

        // Most room update callbacks just update our list of participants.
        @Override
        public void onPeerDeclined(Room room, @NonNull List<String> participantIds) {
            updateRoom(room);
            // After refreshing participants, the manager is told that a peer declined.
            multiplayerManager.peerDeclined();
        }

        @Override
        public void onPeerInvitedToRoom(Room room, @NonNull List<String> participantIds) {
            updateRoom(room);
        }

        @Override
        public void onP2PDisconnected(@NonNull String participant) {
        }

        @Override
        public void onP2PConnected(@NonNull String participant) {
        }

        @Override
        public void onPeerJoined(Room room, @NonNull List<String> participantIds) {
            updateRoom(room);
        }

        @Override
        public void onPeerLeft(Room room, @NonNull List<String> peersWhoLeft) {
            updateRoom(room);
            // After refreshing participants, the manager is told that a peer left.
            multiplayerManager.peerLeft();
        }

        @Override
        public void onRoomAutoMatching(Room room) {
            updateRoom(room);
        }

        @Override
        public void onRoomConnecting(Room room) {
            updateRoom(room);
        }

        @Override
        public void onPeersConnected(Room room, @NonNull List<String> peers) {
            updateRoom(room);
        }

        @Override
        public void onPeersDisconnected(Room room, @NonNull List<String> peers) {
            updateRoom(room);
        }
    };

    // Return to main screen after a multiplayer error.
    private void showGameError() {
        game.showMainMenu();
    }

    private int mSecondsLeft;

    // Refreshes the list of participants from the room.
    void updateRoom(Room room) {
        // A null room leaves the previous participant list untouched.
        if (room != null) {
            mParticipants = room.getParticipants();
        }
        if (mParticipants != null && room != null) {
            String roomId = mRoomId;
        }
    }

    // Sends a message to the other players. Large messages are split into
    // reliable chunks of up to 999 bytes, each prefixed with '_' (more follows)
    // or '+' (last chunk).
    @Override
    public void sendMessage(MultiplayerMessage message) {
        try {
            // Messages longer than 1168 bytes are sent reliably in chunks to a single recipient;
            // shorter ones go unreliably to all others in one call.
            if (message.toBytes().length > 1168) {
                String recipient = null;
                // The recipient is the last participant whose id differs from mMyId, which in a
                // two-player room is the opponent.
                for (Participant rcpt : mParticipants) {
                    if (!rcpt.getParticipantId().equals(mMyId)) {
                        recipient = rcpt.getParticipantId();
                    }
                }
                // Each chunk is sent while holding this lock and then waits on it. The sent
                // callback notifies the lock, so chunks go out one after another.
                final Object lock = new Object();
                int index = 0;
                while (index < message.toBytes().length) {
                    // Worked example for 2500 bytes: chunks start at 0, 999 and 1998. The first
                    // two are 1000 bytes each with the '_' marker. The last is min(1000, 2500 -
                    // 1998 + 1) = 503 bytes with the '+' marker, because 1998 + 999 is not below
                    // 2500.
                    byte[] msgBits = new byte[Math.min(1000, message.toBytes().length - index + 1)];
                    if (index + 999 < message.toBytes().length) {
                        msgBits[0] = '_';
                    } else {
                        msgBits[0] = '+';
                    }
                    // Copies one byte fewer than the chunk length, after the marker byte; in the
                    // example above the last chunk carries bytes 1998 to 2499.
                    System.arraycopy(message.toBytes(), index, msgBits, 1, msgBits.length - 1);
                    synchronized (lock) {
                        mRealTimeMultiplayerClient.sendReliableMessage(msgBits, mRoomId, recipient, new RealTimeMultiplayerClient.ReliableMessageSentCallback()       {
                            @Override
                            public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        });
                        // Waits at most 5 seconds for the sent callback. The next chunk follows
                        // afterwards whatever the status code was.
                        lock.wait(5000);
                        index += 999;
                    }
                }
            } else {
                mRealTimeMultiplayerClient.sendUnreliableMessageToOthers(message.toBytes(), mRoomId);
            }
            // Every sent message is logged as hex, after a single or chunked send.
            Log.d(TAG, "Sent: " + bytesToHex(message.toBytes()));
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Hands every received payload unchanged to the manager, including chunk marker bytes; the
     * sender id is read but not used.
     */
    OnRealTimeMessageReceivedListener mOnRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
            byte[] buf = realTimeMessage.getMessageData();
            String sender = realTimeMessage.getSenderParticipantId();

            multiplayerManager.processMessage(buf);
        }
    };

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits, high half first; for example, the bytes 0x0A
        // and 0xFF give "0AFF".
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "**** got onStop");
        // Leaves any room before the activity stops, so multiplayer does not continue in the
        // background.
        leaveRoom();
        super.onStop();
    }

    private void loadRewardedVideoAd() {
        // Every load registers the configured test device, and each reward, close, leave or failed
        // load calls this again.
        mRewardedVideoAd.loadAd(ADMOB_VIDEO,
                new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build());
    }

    @Override
    public boolean showVideo() {
        // Prefers the rewarded video. Otherwise, if an interstitial is loaded, it shows that and
        // pays a fixed reward of 50 straight away through onRewarded. If neither is loaded,
        // nothing is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    onRewarded(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return 50;
                        }

                        @Override
                        public String getType() {
                            return "Replacement";
                        }
                    });
                }
                // Clears the flag even when nothing was shown, so the next isVideoAvailable() call
                // starts a reload.
                isVideoAvailable = false;
            }
        });
        // Returns true at once, before the UI-thread runnable has run.
        return true;
    }

    /**
     * Creates the interstitial and its listener on first use; closing an ad requests a new one and
     * calls beginPlayingGame.
     */
    protected boolean isInterstitialAvailable() {
        try {
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL);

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

            // Loads an interstitial if none is loaded, or marks one as available.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mInterstitialAd.isLoaded()) {
                        requestNewInterstitial();
                    } else {
                        mInterstitialAvailable = true;
                    }
                }
            });
            // Returns the flag as it stands now; when called off the UI thread, the posted check
            // may update it only afterwards.
            return mInterstitialAvailable;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void hideAd() {
        // Hiding ads here only hides the smart banner.
        hideSmartBanner();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        if (TheWall.doDebug) {
            Log.i("THEWALL", "onRewarded! currency: " + reward.getType() + "  amount: " +
                    reward.getAmount());
        }

        boolean hadVideoStarted = videoStarted;
        // The reward amount goes straight to the game; for the interstitial fallback in showVideo
        // it is 50. A new video is loaded afterwards.
        game.rewardForVideo(reward.getAmount());
        videoStarted = false;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        videoStarted = false;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        videoStarted = false;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        videoStarted = false;
        // Retries loading after 10 seconds through the base class handler, instead of immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewardedVideoAd();
            }
        }, 10000);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Only a finished load makes videos available again; onRewardedVideoStarted clears the
        // flag while one is playing.
        isVideoAvailable = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
        videoStarted = true;
        isVideoAvailable = false;
    }

    @Override
    public void showRating() {
        // Marks the app as rated once the rating UI has been shown; canRate reads this flag.
        super.showRating();
        setPrefValue("rated", "true");
    }

    @Override
    public boolean canRate() {
        // Blocks rating when the app was not installed from Google Play and the review URL uses
        // the market scheme, unless in debug mode.
        if (!isInstalledFromGoogle() && reviewUrl.startsWith("market") && !game.isDebug()) {
            return false;
        }
        // Otherwise rating is allowed until "rated" is stored, and always allowed in debug mode.
        return !"true".equals(getPrefValue("rated", "false")) || game.isDebug();
    }

    @Override
    public boolean isVideoAvailable() {
        // While no video is available, starts another load and reports whether an interstitial can
        // stand in, which showVideo then uses.
        if (!isVideoAvailable) {
            try {
                loadRewardedVideoAd();
            } catch (Exception e) {
            }
            return isInterstitialAvailable();
        }
        return isVideoAvailable;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void facebookInvite() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shows the Facebook game request dialog only if the SDK says it can show this
                    // content; the outcome is handled by the callback registered in onCreate.
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setMessage(getString(R.string.invitation_message)).build();
                    if (requestDialog.canShow(content)) {
                        requestDialog.show(content);
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public boolean preferFreeCoins() {
        // No payment plugin means false; otherwise free coins are preferred unless the plugin
        // class has the one simple name checked here.
        if (paymentPlugin == null) {
            return false;
        }
        return !paymentPlugin.getClass().getSimpleName().equals("AptoidePaymentPlugin");
    }

    @Override
    public void startVideo(String url) {
        if (isOnTv()) {
            return;
        }
        if (!isOnTv()) {
            return;
        }
        Intent intent = new Intent(this, WebVideo.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Does nothing here; the interstitial close handler calls it.
     */
    @Override
    protected void beginPlayingGame() {
    }

    @Override
    protected void showQuest(Event event) {
    }
}
