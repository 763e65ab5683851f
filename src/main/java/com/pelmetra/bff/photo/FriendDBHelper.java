package com.pelmetra.bff.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Caches the signed-in user's friends.
 */
public class FriendDBHelper extends CacheDBHelper
{
	   private static final String[] FRIEND_FIELDS =
		{ "id", "name", "picture" };

	   public FriendDBHelper(Context ctx)
	   { super(ctx, "BFFPHOTO_FRIENDS", "friend", FRIEND_FIELDS); }

	   /**
	    * Stores the friend; the picture address is built from the id with an empty token, which the
	    * readers append.
	    * @return rowId or -1 if failed
	    */
	   public long createFriend(Friend friendToCreate)
	   { ContentValues initialValues = new ContentValues();
		 initialValues.put("id", friendToCreate.id);
		 initialValues.put("name", friendToCreate.name);
		 initialValues.put("picture", FbApp.graphUrl() + friendToCreate.id + "/picture?type=square&access_token=");
		 return insert(initialValues);
	   }

	   /**
	    * Every stored friend; the caller closes the cursor.
	    */
	   public Cursor fetchFriends()
	   { return fetch(null); }

	   /**
	    * @return the stored friend, or null for an unknown id
	    */
	   public Friend fetchFriendById(String friendId)
	   { Cursor dbCursor = fetchRowById(friendId);
	     if (dbCursor == null) { return null; }
	     Friend returnFriend = getFriendFromCursor(dbCursor);
	     dbCursor.close();
	     return returnFriend;
	   }

	   /**
	    * The cursor must be on a row of this table.
	    */
	   public static Friend getFriendFromCursor(Cursor dbCursor)
	   { Friend friendWeJustFound = new Friend();
	     friendWeJustFound.id = text(dbCursor, "id");
	     friendWeJustFound.name = text(dbCursor, "name");
	     friendWeJustFound.picture = text(dbCursor, "picture");
	     return friendWeJustFound;
	   }
}
