/*
 * Handles the dialog's positive button. It opens the store details page for the package named in
 * the URI through a view intent, then finishes the host activity.
 */
package com.synoria.wall.SkyDragonSunsetFree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DrawDialogMarketListener implements DialogInterface.OnClickListener {

	private DrawDialog dialog;
	
	DrawDialogMarketListener(DrawDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		Uri marketURI = Uri.parse("market://details?id=com.synoria.wall.SkyDragonSunset");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketURI);
		dialog.startActivity(marketIntent);
		dialog.finish();
	}

}
