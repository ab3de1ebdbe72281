package de.belrivex.thewall;

import com.galderio.catapultbase.component.InputReceiver;
import com.galderio.catapultbase.pojo.Episode;
import com.galderio.catapultbase.pojo.Level;

import de.belrivex.thewall.pojo.ShopArticle;

/**
 * What the game asks of the platform: ads, store, sign-in and sharing, analytics events, the
 * stored progress and preferences, and the Android dialogs.
 */
public interface ICallback {
    void initialized();

    boolean isOnTv();

    void hideAd();

    void showSmartBanner();

    void hideSmartBanner();

    boolean isAdShown();

    boolean getNoAds();

    void setNoAds(boolean noads);

    boolean isVideoAvailable();

    boolean showVideo();

    void startVideo(String url);

    void buyItem(String sku);

    String getPrice(String sku);

    boolean preferFreeCoins();

    void showRating();

    boolean canRate();

    void sendInvites();

    void facebookInvite();

    void silentLogin();

    boolean showQuickGame();

    boolean showInvitations();

    boolean showInviteUi();

    void abortPvp();

    void logBug(String bug);

    void sendBuyEvent(ShopArticle article);

    void sendLooseEvent();

    void sendWinFirstEvent();

    void sendWinEpisode(int episode);

    void sendWinAgainEvent();

    void sendLuckyBuy();

    void sendLuckyFree();

    int getUncommittedCoins();

    void setUncommittedCoins(int coins);

    void setMusicVolume(float volume);

    float getMusicVolume();

    void setSfxVolume(float volume);

    float getSfxVolume();

    void fill(Episode episode);

    Level fill(Level level);

    /**
     * Stores the level and its episode score; true when this unlocked the next episode.
     */
    boolean saveLevel(Level level);

    String getId();

    boolean isRegistered();

    void fetchInput(String name, InputReceiver inputReceiver);

    void showOptions();

    String getPrefValue(String id, String value);

    void setPrefValue(String id, String value);
}
