package com.pelmetra.bff.photo;

import android.app.Application;

import java.util.ArrayList;

/**
 * Holds what the screens share: the signed-in Facebook client, the friends for tag suggestions,
 * and the photo list with the tapped position that the gallery pages through.
 */
public class BffApp extends Application {

	// Facebook application credentials: placeholders, like the AdMob publisher id in BFFPhotoTab.
	public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
	public static final String FACEBOOK_APP_SECRET = "FACEBOOK_APP_SECRET";

	FbApp globalFacebook;
	// Never null: the tag screens read its size before the friends are loaded.
	ArrayList<Friend> globalFriendList = new ArrayList<Friend>();
	ArrayList<Photo> globalPhotoList;
	int globalSelectedPosition;

	@Override
	public void onCreate() {
		super.onCreate();
		globalFacebook = new FbApp(FACEBOOK_APP_ID, FACEBOOK_APP_SECRET);
	}
}
