/*
 * Shows one-button alert dialogs. The caller's listener runs when OK is pressed; with a null
 * listener the button just closes the dialog.
 */
package it.torino.ciclopi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogManager {

	/**
	 * Shows a dialog with one OK button, which calls listener.
	 */
	public static void createDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", listener).show();
	}
}
