/*
 * Checks the Wall screen: Share finishes with RESULT_OK and the typed text under WALL_POST, while
 * Cancel finishes with RESULT_CANCELED and no result intent.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** The Wall screen. */
public class WallTest extends AppRun {

	/**
	 * Each call starts a new Wall with an intent whose action is ".Wall" and types the text into
	 * its Caption field.
	 */
	static Wall typeIn(String text) {
		Wall wall = start(Wall.class, new Intent(".Wall"));
		((EditText) wall.findViewById(R.id.Caption)).setText(text);
		return wall;
	}

	@Test
	public void shareReturnsTheTypedTextAndCancelReturnsNothing() {
		Wall shared = typeIn("Hello wall");
		shared.findViewById(R.id.Share).performClick();
		assertTrue(shared.isFinishing());
		// Share finishes the screen and sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(shared).getResultCode());
		assertEquals("Hello wall", shadowOf(shared).getResultIntent().getStringExtra("WALL_POST"));

		Wall cancelled = typeIn("Never mind");
		cancelled.findViewById(R.id.Cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Cancel sets no result intent, so the typed text is not returned.
		assertNull(shadowOf(cancelled).getResultIntent());
	}
}
