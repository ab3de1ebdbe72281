// Stand-in for Google's AppInviteInvitation (com.google.android.gms.appinvite, not served).
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    private static final String PREFIX = "com.google.android.gms.appinvite.";

    /**
     * The ids of the invitations sent, from the invite screen's result.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        return resultCode == Activity.RESULT_OK ? result.getStringArrayExtra(PREFIX + "RESULT_INVITATION_IDS") : new String[0];
    }

    /**
     * Builds the intent that opens Play services' invite screen.
     */
    public static final class IntentBuilder {
        private final Intent intent = new Intent(PREFIX + "ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra(PREFIX + "TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(PREFIX + "MESSAGE", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra(PREFIX + "DEEP_LINK_URL", deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra(PREFIX + "BUTTON_TEXT", text);
            return this;
        }

        public Intent build() {
            return intent.setPackage("com.google.android.gms");
        }
    }
}
