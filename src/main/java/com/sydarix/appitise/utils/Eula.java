/*
 * Shows a licence dialog that can't be cancelled until the user accepts it once. show checks a
 * private preference and reads the text from the asset named EULA, using the downloaded copy if
 * there is one. Accept stores the flag and calls promptCustomization on activities that implement
 * OnEulaAgreedTo. Refuse finishes the activity. checkAccepted runs show and ignores its result.
 */
package com.sydarix.appitise.utils;

import java.io.IOException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.elgin.appitise.R;
import com.sydarix.appitise.models.downloads.DownloadableAsset;
import com.sydarix.appitise.models.downloads.DownloadableManager;

/**
 * The licence agreement shown at first start. Refusing closes the activity; accepting is stored
 * and reported to the activity when it implements OnEulaAgreedTo.
 */
public final class Eula {

	private static final String PREFERENCES = "eula";
	private static final String ACCEPTED = "eula.accepted";

	public interface OnEulaAgreedTo {
		void promptCustomization();
	}

	private Eula() {
	}

	/**
	 * @return true when the agreement was already accepted, so nothing is shown
	 */
	public static boolean show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		if (preferences.getBoolean(ACCEPTED, false)) {
			return true;
		}
		String text;
		try {
			// A failed read leaves the message empty. The dialog is still shown, so the user can
			// still accept or refuse.
			text = DownloadableManager.getInstance().readAssetText(new DownloadableAsset("EULA"));
		} catch (IOException e) {
			text = "";
		}
		new AlertDialog.Builder(activity).setTitle(R.string.eula_title).setMessage(text).setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the flag is stored before
						// promptCustomization runs.
						preferences.edit().putBoolean(ACCEPTED, true).commit();
						if (activity instanceof OnEulaAgreedTo) {
							((OnEulaAgreedTo) activity).promptCustomization();
						}
					}
				}).setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
		// False means the dialog is up and the answer arrives later through the buttons.
		return false;
	}

	public static void checkAccepted(Activity activity) {
		show(activity);
	}
}
