/*
 * Base for the app's dialogs: applies the custom dialog style, inflates the layout id given by the
 * subclass when the dialog is created, and sets the window animation.
 */
package de.belrivex.thewall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import de.belrivex.jumpthewall.R;

public class CustomDialog extends Dialog {

	protected final Context context;
	private final int layout;

	public CustomDialog(Context context, int layout) {
		super(context, R.style.customdialog);
		this.context = context;
		this.layout = layout;
		// Taps outside the dialog do not close it; the back key can still cancel it because the
		// dialog stays cancelable.
		setCanceledOnTouchOutside(false);

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		getWindow().setWindowAnimations(R.style.DialogAnimation);
	}
}
