package com.pelmetra.bff.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Caches albums, each under its owner's id (fromId), so that a user's, a friend's or a page's
 * albums are read back by that id.
 */
public class AlbumDBHelper extends CacheDBHelper
{
	   private static final String[] ALBUM_FIELDS =
		{ "id", "name", "count", "fromId", "coverImage" };

	   public AlbumDBHelper(Context ctx)
	   { super(ctx, "BFFPHOTO_ALBUMS", "album", ALBUM_FIELDS); }

	   /**
	    * Stores the album; its cover address is built from the id with an empty token, which the
	    * readers append.
	    * @return rowId or -1 if failed
	    */
	   public long createAlbum(Album albumToCreate)
	   { ContentValues initialValues = new ContentValues();
		 initialValues.put("id", albumToCreate.id);
		 initialValues.put("name", albumToCreate.name);
		 initialValues.put("count", albumToCreate.count);
		 initialValues.put("fromId", albumToCreate.fromId);
		 initialValues.put("coverImage", FbApp.graphUrl() + albumToCreate.id + "/picture/?type=album&access_token=");
		 return insert(initialValues);
	   }

	   /**
	    * The albums whose owner is userId; the caller closes the cursor.
	    */
	   public Cursor fetchByUserId(String userId)
	   { return fetch("fromId=?", String.valueOf(userId)); }

	   /**
	    * @return the stored album, or null for an unknown id
	    */
	   public Album fetchAlbumById(String albumId)
	   { Cursor dbCursor = fetchRowById(albumId);
	     if (dbCursor == null) { return null; }
	     Album returnAlbum = getAlbumFromCursor(dbCursor);
	     dbCursor.close();
	     return returnAlbum;
	   }

	   /**
	    * The cursor must be on a row of this table.
	    */
	   public static Album getAlbumFromCursor(Cursor dbCursor)
	   { Album albumWeJustFound = new Album(text(dbCursor, "name"), text(dbCursor, "id"));
	     albumWeJustFound.count = text(dbCursor, "count");
	     albumWeJustFound.fromId = text(dbCursor, "fromId");
	     albumWeJustFound.coverImage = text(dbCursor, "coverImage");
	     return albumWeJustFound;
	   }
}
