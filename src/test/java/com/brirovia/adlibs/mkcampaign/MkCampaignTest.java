/*
 * Tests MkCampaign, which reads a campaign in the background into static fields and offers it
 * through an AlertDialog. Because those fields are static, clear resets them before each test and
 * sets a Japanese locale. The tests wait on isRequest and on the icon bitmap. They then compare
 * the getters, the dialog's title and message, and the activity that the positive button starts.
 */
package com.brirovia.adlibs.mkcampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.brirovia.adlibs.Wait;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MkCampaignTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The locale is captured before clear changes the default, so restore puts back the locale the
	 * run began with.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void clear() {
		Locale.setDefault(Locale.JAPAN);
		MkCampaign.isRequest = false;
		// isStatus holds a string, so it is reset to the text false rather than to a boolean.
		MkCampaign.isStatus = "false";
		MkCampaign.mTitle = "";
		MkCampaign.mIconImage = null;
	}

	@After
	public void restore() {
		Locale.setDefault(locale);
	}

	@Test
	public void campaignIsReadInsideItsPeriod() throws Exception {
		// With 99991231 as the last argument the request is made; with 20000101, as in the next
		// test, isRequest stays false.
		MkCampaign mk = new MkCampaign(activity, "com.example.game", 99991231);
		// the fields are read, then the icon is fetched
		Wait.until(() -> MkCampaign.isRequest && MkCampaign.mIconImage != null);
		assertTrue(mk.isCampaign());
		assertEquals("春の相互キャンペーン", mk.getTitle());
		assertEquals("インストールでコインをプレゼント", mk.getBody());
		assertEquals("http://ads.example/campaign/app", mk.getUrl());
		assertEquals("http://campaign-server.example/img/icon.png", mk.getIconUrl());
		assertEquals("true", mk.getIsError());
		assertSame(MkCampaign.mIconImage, ((BitmapDrawable) mk.getIconImage(activity)).getBitmap());
		// isCampaign also depends on the current locale: the same loaded data yields false once
		// the default is US.
		Locale.setDefault(Locale.US);
		assertFalse(mk.isCampaign());
	}

	@Test
	public void nothingIsRequestedAfterTheLimitDate() throws Exception {
		MkCampaign mk = new MkCampaign(activity, "com.example.game", 20000101);
		// Half a second is allowed for any background request to begin; isRequest must still be
		// false after it.
		Thread.sleep(500);
		assertFalse(MkCampaign.isRequest);
		assertFalse(mk.isCampaign());
	}

	@Test
	public void firstDialogShowsOnceAndOkOpensTheCampaign() throws Exception {
		MkCampaign mk = new MkCampaign(activity, "com.example.game", 99991231);
		Wait.until(() -> MkCampaign.isRequest);
		mk.campaignFirstDialog(activity, mk, "うなりチューブ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("春の相互キャンペーン", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("うなりチューブ"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clicking OK posts work to the main looper, which is idled before the started activity
		// and the dialog state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://ads.example/campaign/app", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		// A second call builds no new dialog, since the latest AlertDialog is still the same
		// object.
		mk.campaignFirstDialog(activity, mk, "うなりチューブ");
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dialogWithoutBodyUsesTheStringsAndCancelCloses() {
		MkCampaign mk = new MkCampaign(activity, "com.example.game", 20000101);
		// With an empty body, the dialog falls back to a default title and to a message that
		// begins with the app name and a fixed phrase.
		MkCampaign.mBody = "";
		MkCampaignDialog.show(activity, mk, "うなりチューブ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("相互キャンペーン", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("うなりチューブ をご利用"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
