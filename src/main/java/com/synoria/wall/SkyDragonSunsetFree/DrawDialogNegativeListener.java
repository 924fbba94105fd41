/*
 * Handles the dialog's negative button by finishing the host activity, with no further action.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.content.DialogInterface;

final class DrawDialogNegativeListener implements DialogInterface.OnClickListener {

	private DrawDialog dialog;
	
	DrawDialogNegativeListener(DrawDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.finish();
	}

}
