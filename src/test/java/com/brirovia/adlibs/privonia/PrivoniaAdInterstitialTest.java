/*
 * Checks the two outcomes of PrivoniaAdInterstitial after init and show. With id 1234 the
 * interstitial appears as an AlertDialog. Pressing its positive button reports button 1 then close
 * to the GNInterstitialDialogListener. With id 0 the setting fails, a toast with the callback name
 * appears, and no dialog is shown.
 */
package com.brirovia.adlibs.privonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.privonia.gnadsdk.interstitial.GNInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivoniaAdInterstitialTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void receivedSettingShowsTheInterstitial() {
		final List<String> heard = new ArrayList<String>();
		// Each call returns an object on which the next is made, and init runs before show.
		new PrivoniaAdInterstitial(activity, 1234).setLogLevel(4)
				.setDialogListener(new GNInterstitial.GNInterstitialDialogListener() {
					public void onClose() {
						heard.add("close");
					}

					public void onButtonClick(int buttonIndex) {
						heard.add("button " + buttonIndex);
					}
				}).init().show();
		// The dialog is created through the main looper, so it must be idled before the latest
		// AlertDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click posts the listener calls, which is why a second idle is needed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[button 1, close]", heard.toString());
	}

	@Test
	public void failedSettingShowsTheToast() {
		new PrivoniaAdInterstitial(activity, 0).init().show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onFailedToReceiveSetting", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
