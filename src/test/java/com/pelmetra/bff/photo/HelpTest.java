/*
 * Checks that the Help item of the menu on five screens starts a view intent for an http address
 * whose host ends in ".example". The screens are all started first and then tested one by one, and
 * the test ends only after their loading indicators are gone.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Help in each screen's menu. */
public class HelpTest extends AppRun {

	@Test
	public void helpOpensTheHelpAddressFromEveryMenu() throws Exception {
		seed("{" + AlbumsTest.USERS + "}");
		((BffApp) RuntimeEnvironment.getApplication()).globalPhotoList = new ArrayList<Photo>();
		// ShowPhoto alone gets a SUBJECT extra, set to the signed-in user ME.
		final Activity[] screens = { start(BFFPhotoTab.class, signedIn()), start(ShowAlbum.class, signedIn()),
				start(ShowPage.class, signedIn()), start(ShowPhoto.class, signedIn().putExtra("SUBJECT", ME)),
				start(ShowPhotoGallery.class, signedIn()) };
		for (Activity screen : screens) {
			menu(screen, "Help");
			Intent help = shadowOf(screen).getNextStartedActivity();
			// The screen's class name is the assertion message, so a failure names the screen
			// whose menu went wrong.
			assertEquals(screen.getLocalClassName(), Intent.ACTION_VIEW, help.getAction());
			assertEquals("http", help.getData().getScheme());
			assertTrue(help.getData().getHost().endsWith(".example"));
		}
		// A screen without a ProgressBar view counts as finished, as does one whose bar is GONE;
		// INVISIBLE would not pass.
		waitFor(() -> Arrays.stream(screens).<View>map(s -> s.findViewById(R.id.ProgressBar))
				.allMatch(p -> p == null || p.getVisibility() == View.GONE));
	}
}
