// Stand-in for AdMob's banner AdView (not served): a plain, empty View.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * The banner loads nothing that could be drawn here.
     */
    public void loadAd(AdRequest request) {
    }
}
