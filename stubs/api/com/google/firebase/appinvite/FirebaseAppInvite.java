// Stand-in for Firebase App Invite's FirebaseAppInvite (com.google.firebase.appinvite, not served).
package com.google.firebase.appinvite;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public abstract class FirebaseAppInvite {
    /**
     * The links read here carry no invitation, so there is none to give.
     */
    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData data) {
        return null;
    }

    public abstract String getInvitationId();
}
