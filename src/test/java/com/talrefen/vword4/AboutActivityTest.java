/*
 * Checks the about screen opened from the player's menu. It must show the SIM serial set on the
 * shadow telephony manager and the version string. Its activate button must refuse an empty or
 * wrong code, leaving the activited flag false in the config preferences, and a later about screen
 * must still ask for a code.
 */
package com.talrefen.vword4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends PlayerTestBase {
	private static final String SIM_SERIAL = "89860012345678901234";

	@Before
	public void simCard() {
		// Granting READ_PHONE_STATE lets the activity read the SIM serial that is set next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(SIM_SERIAL);
	}

	private AboutActivity openAbout() {
		SoundWordActivity player = startPlayer();
		menu(player, R.id.menuAbout);
		return startedBy(player, AboutActivity.class);
	}

	/**
	 * Reads the saved activation flag under the key "activited"; it is false when never written.
	 */
	private static boolean activated(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("activited", false);
	}

	@Test
	public void aboutShowsTheSimSerialAndTheTrialVersion() {
		AboutActivity about = openAbout();
		assertEquals(SIM_SERIAL, text(about, R.id.txtAboutSMI));
		assertEquals(about.getString(R.string.version), text(about, R.id.txtAboutVersion));
		assertEquals(View.VISIBLE, about.findViewById(R.id.layoutActivity).getVisibility());
	}

	@Test
	public void activateWithAnEmptyFieldOnlyShowsAMessage() {
		AboutActivity about = openAbout();
		about.findViewById(R.id.btnAboutActivate).performClick();
		// An empty field gives exactly one toast and saves nothing.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(activated(about));
	}

	@Test
	public void wrongCodeIsRefusedAndStillAskedAfterARestart() {
		AboutActivity about = openAbout();
		((EditText) about.findViewById(R.id.editRegText)).setText("wrong");
		about.findViewById(R.id.btnAboutActivate).performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(activated(about));

		// A second about screen, opened from a new player, still shows the activation area, and
		// the static flag stays false.
		AboutActivity again = openAbout();
		assertFalse(SoundWordActivity.activited);
		assertEquals(View.VISIBLE, again.findViewById(R.id.layoutActivity).getVisibility());
		assertEquals(about.getString(R.string.version), text(again, R.id.txtAboutVersion));
	}
}
