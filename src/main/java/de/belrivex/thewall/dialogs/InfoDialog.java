/*
 * Shows a message dialog with a caption, some text and one button that only dismisses it. The
 * caption and text are stored at construction and placed into the inflated layout in onCreate. One
 * creator also registers a runnable that runs whenever the dialog is dismissed, whether by the
 * button or by cancelling.
 */
package de.belrivex.thewall.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.belrivex.jumpthewall.R;
import de.belrivex.thewall.GamesBase;

public class InfoDialog extends CustomDialog {

    private final String caption;
    private final String content;
    private final GamesBase context;

    public static InfoDialog create(final GamesBase context, String caption, String content) {
        InfoDialog dialog = new InfoDialog(context, caption, content);
        dialog.show();
        return dialog;
    }

    public static InfoDialog create(final GamesBase context, String caption, String content, final Runnable onDismiss) {
        InfoDialog dialog = new InfoDialog(context, caption, content);
        // The listener is set before show, so it covers every way the dialog can close, including
        // the back key.
        dialog.setOnDismissListener(new OnDismissListener()

        {

            @Override
            public void onDismiss(DialogInterface dialog) {
                    onDismiss.run();
            }});
        dialog.show();
        return dialog;
    }

    public InfoDialog(GamesBase context, String caption, String content) {
        super(context, R.layout.infodialog);
        this.context = context;
        this.caption = caption;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.caption)).setText(caption);
        ((TextView) findViewById(R.id.content)).setText(content);
        // This button is the only control in the layout that is wired; it closes the dialog and
        // fires any dismiss listener.
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                dismiss();
            }
        });


    }
}
