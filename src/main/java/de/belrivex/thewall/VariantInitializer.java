/*
 * Wires the store variant into GamesBase: initialize sets the review link and installs StorePlugin
 * as the payment plugin. StorePlugin binds the billing service in its constructor. When the
 * connection arrives, it registers the purchase broadcast receiver, loads product details into the
 * game's price, name and description maps, refreshes the shop and then delivers purchases the
 * store still holds. Purchases from the buy flow come back through onActivityResult and take the
 * same deliver path, which hands them to the game once it is initialized and consumes them at the
 * store. onDestroy undoes the registration and the binding.
 */
package de.belrivex.thewall;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import de.belrivex.thewall.util.IabBroadcastReceiver;
import de.belrivex.thewall.util.Purchase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the Play Store variant: its review link and a payment plugin that buys through the
 * store's in-app billing service.
 */
public class VariantInitializer {

    public static void initialize(GamesBase game) {
        game.reviewUrl = "market://details?id";
        game.paymentPlugin = new StorePlugin(game);
    }

    /**
     * Binds the billing service, reads the details of the game's products into its price and name
     * maps, and buys through the store. Each purchase goes to forwardPurchase and game.consume
     * once the game is initialized, and is then consumed at the store.
     */
    static class StorePlugin implements GamesBase.PaymentPlugin, ServiceConnection {
        /**
         * Billing API version passed to every service call.
         */
        private static final int API = 3;
        private final GamesBase base;
        private final IabBroadcastReceiver receiver;
        /**
         * Whether bindService accepted the binding; onDestroy unbinds only when it did.
         */
        private final boolean bound;
        private IInAppBillingService service;

        StorePlugin(GamesBase base) {
            this.base = base;
            receiver = new IabBroadcastReceiver(base);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package makes the intent explicit, so only the store app can take the
            // binding.
            intent.setPackage("com.android.vending");
            bound = base.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // No binder means no store on this device: nothing can be bought.
            service = IInAppBillingService.Stub.asInterface(binder);
            // Nothing is registered or queried without a service.
            if (service == null) return;
            base.registerReceiver(receiver, new IntentFilter(IabBroadcastReceiver.ACTION));
            try {
                Bundle skus = new Bundle();
                // Asks for the details of every product id the game lists.
                skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(base.products));
                Bundle details = service.getSkuDetails(API, base.getPackageName(), "inapp", skus);
                List<String> list = details.getStringArrayList("DETAILS_LIST");
                // A RESPONSE_CODE of 0 means success; on any other code, or a missing list, the
                // price and name maps keep what they held.
                if (details.getInt("RESPONSE_CODE") == 0 && list != null) {
                    for (String json : list) {
                        JSONObject o = new JSONObject(json);
                        String sku = o.getString("productId");
                        base.prices.put(sku, o.getString("price"));
                        base.skuNames.put(sku, o.getString("title"));
                        base.skuDesc.put(sku, o.getString("description"));
                    }
                }
                // The shop is refreshed whether or not details arrived, unless a call above threw.
                base.game.updateShop();
            } catch (Exception e) {
                Log.w(GamesBase.TAG, e.getMessage(), e);
            }
            // Runs once details are loaded, so purchases still open at the store reach the game as
            // soon as the service is connected.
            receiveBroadcast();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        /**
         * Delivers the purchases the store holds unconsumed, such as those made outside the game.
         */
        @Override
        public void receiveBroadcast() {
            try {
                // The null continuation token asks for the first page of owned in-app items.
                Bundle owned = service.getPurchases(API, base.getPackageName(), "inapp", null);
                List<String> list = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (owned.getInt("RESPONSE_CODE") == 0 && list != null) {
                    for (String json : list) deliver(new Purchase(json));
                }
            } catch (Exception e) {
                Log.w(GamesBase.TAG, e.getMessage(), e);
            }
        }

        @Override
        public boolean onActivityResult(int request, int response, Intent data) {
            // Results of other requests are left to other handlers; a purchase result is claimed
            // here even when it was cancelled or failed.
            if (request != GamesBase.PURCHASE) return false;
            // getIntExtra falls back to 0, so a result without a RESPONSE_CODE extra counts as
            // success.
            if (response == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
                try {
                    deliver(new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
                } catch (Exception e) {
                    Log.w(GamesBase.TAG, e.getMessage(), e);
                }
            }
            return true;
        }

        private void deliver(final Purchase purchase) throws RemoteException {
            // The hand-off to the game waits until the game is initialized, while the consume call
            // below runs at once.
            base.runWhenInitialized(new Runnable() {
                @Override
                public void run() {
                    base.forwardPurchase(purchase);
                    base.game.consume(purchase.getSku());
                }
            });
            // Consuming removes the purchase from what getPurchases returns, so receiveBroadcast
            // will not deliver it again.
            service.consumePurchase(API, base.getPackageName(), purchase.getToken());
        }

        @Override
        public void onResume() {
            // Looks for new purchases on every resume once connected.
            if (service != null) receiveBroadcast();
        }

        @Override
        public void buySku(final GamesBase gamesBase, final String sku) {
            // The buy flow is started on the UI thread.
            gamesBase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing service yields a null bundle, which falls through to the
                        // complaint below like a failed response code.
                        Bundle buy = service == null ? null : service.getBuyIntent(API, gamesBase.getPackageName(), sku, "inapp", "");
                        if (buy != null && buy.getInt("RESPONSE_CODE") == 0) {
                            PendingIntent intent = buy.getParcelable("BUY_INTENT");
                            // The store's result returns to onActivityResult under the request
                            // code GamesBase.PURCHASE.
                            gamesBase.startIntentSenderForResult(intent.getIntentSender(), GamesBase.PURCHASE, new Intent(), 0, 0, 0);
                            return;
                        }
                    } catch (Exception e) {
                        Log.w(GamesBase.TAG, e.getMessage(), e);
                    }
                    // Reached on a null service, a nonzero response code, or any exception.
                    gamesBase.complain("The store cannot sell " + sku + " now.");
                }
            });
        }

        @Override
        public void onDestroy() {
            // The receiver was registered only once a service arrived, so it is unregistered only
            // when one is present.
            if (service != null) base.unregisterReceiver(receiver);
            if (bound) base.unbindService(this);
        }
    }
}
