/*
 * Starts the Groups screen by its action against a seed of three groups, checks which of them it
 * lists, then taps one and checks the photo screen that the tap opens.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

/** The Groups screen. */
public class GroupTest extends AppRun {

	static final String COOKS = "100000000024002";

	@Test
	public void theGroupsScreenListsTheUsersGroupsAndOpensTheirPhotos() throws Exception {
		seed("{'me':'" + ME + "','users':[{'id':'" + ME + "','name':'Sam'},{'id':'" + FRIEND + "','name':'Bo'}],"
				+ "'groups':[{'id':'100000000024001','name':'Hikers','members':['" + ME + "'],"
				+ "'photos':[{'id':'100000000024101','name':'Summit'}]},"
				+ "{'id':'" + COOKS + "','name':'Cooks','members':['" + FRIEND + "','" + ME + "'],"
				+ "'photos':[{'id':'100000000024102','name':'Pie'},{'id':'100000000024103','name':'Soup'}]},"
				+ "{'id':'100000000024003','name':'Bo only','members':['" + FRIEND + "']}]}");
		ShowGroup screen = start(ShowGroup.class, signedIn().setAction(".ShowGroup"));
		final ListView groups = (ListView) screen.findViewById(R.id.AlbumList);
		waitFor(() -> groups.getAdapter() != null);
		// Only the two groups that include Sam are listed; both text views in each row show the
		// group's name.
		assertEquals(Arrays.asList("Hikers | Hikers", "Cooks | Cooks"), rows(groups));

		groups.performItemClick(null, 1, 1);
		ShowPhoto photos = (ShowPhoto) next(screen);
		// The tapped group's id goes to the photo screen as SUBJECT, and that screen lists the
		// group's two photos by name.
		assertEquals(COOKS, photos.getIntent().getStringExtra("SUBJECT"));
		final ListView list = (ListView) photos.findViewById(R.id.PhotoList);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Pie", "Soup"), rows(list));
	}
}
