package com.pelmetra.bff.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * What AlbumDBHelper, PhotoDBHelper and FriendDBHelper share: like PageDBHelper, one table in its
 * own SQLite database, whose columns are the given fields as text, "id" first and not null. open()
 * must be called before any other method.
 */
abstract class CacheDBHelper
{
	   private static final String TAG = "CacheDBHelper";
	   private static final String KEY_ROWID = "_id";

	   private final Context mCtx;
	   private final String databaseName;
	   private final String table;
	   private final String[] fields;
	   private DatabaseHelper mDbHelper;
	   private SQLiteDatabase mDb;

	   /**
	    * Creates the table on first open; a change of version drops it, erasing every row.
	    */
	   private static class DatabaseHelper extends SQLiteOpenHelper
	   {
		private final String table;
		private final String create;

		DatabaseHelper(Context context, String name, String table, String[] fields)
	    { super(context, name, null, 1);
	      this.table = table;
	      this.create = "create table " + table + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	          + TextUtils.join(" text,", fields) + " text, check (id is not null));";
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db)
	    { db.execSQL(create); }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	    {
	      Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	      db.execSQL("DROP TABLE IF EXISTS " + table);
	      onCreate(db);
	    }
	   }

	   CacheDBHelper(Context ctx, String databaseName, String table, String[] fields)
	   { this.mCtx = ctx;
	     this.databaseName = databaseName;
	     this.table = table;
	     this.fields = fields;
	   }

	   /**
	    * Opens the database, creating it when missing.
	    * @throws SQLException if the database could be neither opened or created
	    */
	   public void open() throws SQLException
	   { this.mDbHelper = new DatabaseHelper(this.mCtx, databaseName, table, fields);
	     this.mDb = this.mDbHelper.getWritableDatabase();
	   }

	   /**
	    * Closing the helper also closes mDb; open() must be called again before further use.
	    */
	   public void close()
	   { if (this.mDbHelper != null)
	     {	this.mDbHelper.close();  }
	   }

	   /**
	    * @return rowId or -1 if failed (a null id fails)
	    */
	   long insert(ContentValues values)
	   { return this.mDb.insert(table, null, values); }

	   /**
	    * The rows matching where, with its values bound as arguments; a null where gives all rows.
	    * The caller closes the cursor.
	    */
	   Cursor fetch(String where, String... args)
	   { return this.mDb.query(table, fields, where, args, null, null, null); }

	   /**
	    * The cursor on the row with that id, or null when there is none. String.valueOf turns a
	    * null id into the text "null", as PageDBHelper does.
	    */
	   Cursor fetchRowById(String id)
	   { Cursor mCursor = fetch("id=?", String.valueOf(id));
	     if (mCursor.moveToFirst())
	     { return mCursor; }
	     mCursor.close();
	     return null;
	   }

	   /**
	    * The text of the named column in the cursor's current row.
	    */
	   static String text(Cursor dbCursor, String column)
	   { return dbCursor.getString(dbCursor.getColumnIndex(column)); }
}
