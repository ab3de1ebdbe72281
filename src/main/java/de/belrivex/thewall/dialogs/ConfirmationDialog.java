/*
 * Shows a modal dialog with a caption, a message and two buttons: one only closes it, the other
 * runs the given action and then closes it. Caption and message are kept in fields and written
 * into the views in onCreate, after the base class has inflated the layout. The static creators
 * build and show the dialog in one step, and one of them also relabels the confirm button.
 */
package de.belrivex.thewall.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.jumpthewall.AndroidLauncher;
import de.belrivex.jumpthewall.R;
import de.belrivex.thewall.GamesBase;

public class ConfirmationDialog extends CustomDialog {

    private final String caption;
    private final String content;
    private final GamesBase context;
    private final Runnable onOk;

    public static ConfirmationDialog create(final GamesBase launcher, String caption, String content, final Runnable onOk) {
        ConfirmationDialog dialog = new ConfirmationDialog(launcher, caption, content, onOk);
        dialog.show();
        return dialog;
    }

    public ConfirmationDialog(GamesBase context, String caption, String content, final Runnable onOk) {
        super(context, R.layout.confirmdialog);
        this.context = context;
        this.caption = caption;
        this.content = content;
        this.onOk = onOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.caption)).setText(caption);
        ((TextView) findViewById(R.id.content)).setText(content);
        // The plain button only dismisses; onOk never runs on this path.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                dismiss();
            }
        });
        findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The action runs before dismiss, so if it throws, dismiss is skipped.
                onOk.run();
                dismiss();
            }
        });

    }

    /**
     * Returns nothing, unlike the other creator, so callers cannot keep the dialog to dismiss it
     * later.
     */
    public static void create(AndroidLauncher wall, String caption, String content, String okTxt, final Runnable onOk) {
        ConfirmationDialog cd = new ConfirmationDialog(wall, caption, content, onOk);
        // the layout is only inflated once the dialog is shown
        cd.show();
        ((Button) cd.findViewById(R.id.okbutton)).setText(okTxt);
    }
}
