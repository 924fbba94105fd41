/*
 * Finishes the host activity when its dialog is cancelled, for example with the back key.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.content.DialogInterface;

final class DrawDialogCancelListener implements DialogInterface.OnCancelListener {

	private DrawDialog dialog;
	
	DrawDialogCancelListener(DrawDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		dialog.finish();
	}

}
