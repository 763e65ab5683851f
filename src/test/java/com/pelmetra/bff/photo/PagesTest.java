/*
 * Checks the Pages flow. The third Photos row opens ShowPage, which lists only the signed-in
 * user's pages. A tap on a page opens ShowAlbum with that page's album. A second ShowPage built
 * with a revoked token still shows the same page.
 */
package com.pelmetra.bff.photo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

/** Page photos. */
public class PagesTest extends AppRun {

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.AlbumList);
	}

	@Test
	public void pagePhotosListYourPagesCacheThemAndOpenTheirAlbums() throws Exception {
		// The second page has FRIEND as its owner, so it must not be listed; only "Bakery" is
		// expected.
		String page = "100000000051001", made = "','category':'Food','created_time':'2011-03-01T10:00:00+0000'";
		seed("{" + AlbumsTest.USERS + ",'pages':[{'id':'" + page + "','name':'Bakery" + made + "},{'id':'100000000051002',"
				+ "'name':'Not mine" + made + ",'owner':'" + FRIEND + "'}],'albums':[{'id':'100000000051011','name':'Cakes',"
				+ "'owner':'" + page + "'}]}");
		BFFPhotoTab tabs = start(BFFPhotoTab.class, signedIn());
		((ListView) tabs.findViewById(R.id.PhotoList)).performItemClick(null, 2, 2);
		ShowPage pages = (ShowPage) next(tabs);
		waitForRows(list(pages), 1);
		assertEquals(Arrays.asList("Bakery | Bakery"), rows(list(pages)));
		list(pages).performItemClick(null, 0, 0);
		ShowAlbum albums = (ShowAlbum) next(pages);
		// The rows arrive asynchronously, so the test waits for the one album row before reading
		// it.
		waitForRows(list(albums), 1);
		assertEquals(Arrays.asList("Cakes | 0"), rows(list(albums)));
		// the cached pages come back without the Graph
		ShowPage again = start(ShowPage.class, signedIn().putExtra("ACCESS_TOKEN", "revoked"));
		// With the token set to "revoked", only the earlier cached result can fill this list.
		waitForRows(list(again), 1);
		assertEquals(Arrays.asList("Bakery | Bakery"), rows(list(again)));
	}
}
