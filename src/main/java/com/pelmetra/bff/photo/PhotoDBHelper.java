package com.pelmetra.bff.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Caches photos, each under the album (or the subject) that Photo.album names, so that they are
 * read back by that id.
 */
public class PhotoDBHelper extends CacheDBHelper
{
	   private static final String[] PHOTO_FIELDS =
		{ "id", "name", "album", "picture", "square" };

	   public PhotoDBHelper(Context ctx)
	   { super(ctx, "BFFPHOTO_PHOTOS", "photo", PHOTO_FIELDS); }

	   /**
	    * Stores the photo; its picture addresses are built from the id with an empty token, which
	    * the readers append.
	    * @return rowId or -1 if failed
	    */
	   public long createPhoto(Photo photoToCreate)
	   { ContentValues initialValues = new ContentValues();
		 initialValues.put("id", photoToCreate.id);
		 initialValues.put("name", photoToCreate.name);
		 initialValues.put("album", photoToCreate.album);
		 initialValues.put("picture", FbApp.graphUrl() + photoToCreate.id + "/picture?type=normal&access_token=");
		 initialValues.put("square", FbApp.graphUrl() + photoToCreate.id + "/picture?type=album&access_token=");
		 return insert(initialValues);
	   }

	   /**
	    * The photos stored under albumId; the caller closes the cursor.
	    */
	   public Cursor fetchByAlbumId(String albumId)
	   { return fetch("album=?", String.valueOf(albumId)); }

	   /**
	    * @return the stored photo, or null for an unknown id
	    */
	   public Photo fetchPhotoById(String photoId)
	   { Cursor dbCursor = fetchRowById(photoId);
	     if (dbCursor == null) { return null; }
	     Photo returnPhoto = getPhotoFromCursor(dbCursor);
	     dbCursor.close();
	     return returnPhoto;
	   }

	   /**
	    * The cursor must be on a row of this table.
	    */
	   public static Photo getPhotoFromCursor(Cursor dbCursor)
	   { Photo photoWeJustFound = new Photo();
	     photoWeJustFound.id = text(dbCursor, "id");
	     photoWeJustFound.name = text(dbCursor, "name");
	     photoWeJustFound.album = text(dbCursor, "album");
	     photoWeJustFound.picture = text(dbCursor, "picture");
	     photoWeJustFound.square = text(dbCursor, "square");
	     return photoWeJustFound;
	   }
}
