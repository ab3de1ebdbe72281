/*
 * Shows a small panel with the app version and the player id, closed by its one button. The
 * version comes from the app singleton and the id from the launcher activity, both read when the
 * dialog is first created.
 */
package de.belrivex.thewall.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.jumpthewall.R;
import de.belrivex.jumpthewall.TheWallApp;

public class OptionsDialog extends CustomDialog {
    private final AndroidLauncher context;

    public static OptionsDialog create(final AndroidLauncher context) {
        OptionsDialog dialog = new OptionsDialog(context);
        dialog.show();
        return dialog;
    }

    public OptionsDialog(final AndroidLauncher context) {
        super(context, R.layout.optionsdialog);
        this.context = context;
        // The title feature is requested here, before any content exists, and again in the base
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.versioninfo)).setText("Version :" + TheWallApp.getInstance().getVersionNumber());
        ((TextView) findViewById(R.id.playerid)).setText("Player-ID :" + context.getId());

        // The button only closes the panel; nothing is saved.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                dismiss();
            }
        });

    }
}
