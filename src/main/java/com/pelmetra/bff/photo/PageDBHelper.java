package com.pelmetra.bff.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the SQLite page table. open() must be called before any other method, because mDb is set
 * only there or in upgrade().
 */
public class PageDBHelper
{
	   private static final String DATABASE_NAME = "BFFPHOTO_PAGES";
	   private static final String DATABASE_TABLE = "page";
	   private static final int DATABASE_VERSION = 1;
	   public static String TAG = "PageDBHelper";

	   public static final String KEY_ROWID = "_id";

	   private DatabaseHelper mDbHelper;
	   private SQLiteDatabase mDb;

	   /**
	    * This is the same schema that onCreate runs; the two must change together.
	    */
	   private static final String DATABASE_CREATE =
	    "create table " + DATABASE_TABLE + " (" +
	        KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
	        "id" + " text not null," +
	        "name" + " text," +
	        "picture" + " text," +
	        "category" + " text" +
	        ");";  

	   private final Context mCtx;
	   
	   /**
	    * Creates the table on first open; a change to DATABASE_VERSION runs onUpgrade, which
	    * erases every page.
	    */
	   private static class DatabaseHelper extends SQLiteOpenHelper 
	   {
		DatabaseHelper(Context context) 
	    { super(context, DATABASE_NAME, null, DATABASE_VERSION); }

	    @Override
	    public void onCreate(SQLiteDatabase db) 
	    { db.execSQL("create table " + DATABASE_TABLE + " (" +
	            KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
	            "id" + " text not null," +
	            "name" + " text," +
	            "picture" + " text," +
	            "category" + " text" +	            
	            ");");
	    }
	    

		/**
		* Drops the page table and creates it again; all stored pages are lost.
		*
		* @param db The database.
		* @param oldVersion The old database version.
		* @param newVersion The new database version.
		*/
	  	@Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	    {
	      Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	      db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	      onCreate(db);
	    }
	   }  

	   /**
	    * Constructor - takes the context to allow the database to be
	    * opened/created
	    * @param ctx the Context within which to work
	    */
	   public PageDBHelper(Context ctx) 
	   { this.mCtx = ctx; }

	   /**
	    * Open the page database. If it cannot be opened, try to create a new
	    * instance of the database. If it cannot be created, throw an exception to
	    * signal the failure
	    * 
	    * @return this (self reference, allowing this to be chained in an
	    *         initialization call)
	    * @throws SQLException if the database could be neither opened or created
	    */
	   public PageDBHelper open() throws SQLException 
	   { this.mDbHelper = new DatabaseHelper(this.mCtx);
	     // getWritableDatabase creates the file or runs onCreate or onUpgrade as needed, and
	     // throws if the database cannot be opened.
	     this.mDb = this.mDbHelper.getWritableDatabase();
	     
	     return this;
	   }

	   /**
	    * Closing the helper also closes mDb; open() must be called again before further use.
	    */
	   public void close() 
	   { if (this.mDbHelper != null)
	     {	this.mDbHelper.close();  }
	   }
	   
	   /**
	    * Drops and recreates the table whatever the stored version, erasing all pages; the numbers
	    * passed only appear in the log line.
	    */
	   public void upgrade() throws SQLException
	   {
		   this.mDbHelper = new DatabaseHelper(this.mCtx);
		   this.mDb = this.mDbHelper.getWritableDatabase();
		   this.mDbHelper.onUpgrade(mDb, 1, 0);
	   }
	   
       /**
        * getPageFromCursor maps columns by these names, so a renamed column has to change in both
        * the table and this list.
        */
       public static final String [] PAGE_FIELDS =
		{ "_id", "id", "name","picture", "category"};
       
       
	   /**
	    * Create a new page using the specified fields. If the creation is
	    * successful, then return the new rowId for that page, otherwise return a -1
	    * to indicate failure.
	    * 
	    * @param pageToCreate the page to store
	    * @return rowId or -1 if failed
	    */
	   public long createPage(Page pageToCreate) 
	   { ContentValues initialValues = new ContentValues();
		 // "id" is NOT NULL, so a Page without an id makes the insert fail and return -1.
		 if(pageToCreate.id != null) { initialValues.put("id", pageToCreate.id); }
		 if(pageToCreate.name != null) { initialValues.put ("name", pageToCreate.name); }
		 if(pageToCreate.category != null) { initialValues.put ("category", pageToCreate.category); }
		 // The stored picture URL is built from the id with an empty token; pageToCreate.picture
		 // is never written here.
		 if(pageToCreate.id != null) { initialValues.put ("picture", FbApp.graphUrl() + pageToCreate.id + "/picture/?access_token="); }
		 return this.mDb.insert(DATABASE_TABLE, null, initialValues);
	   }

	   /**
	    * Delete the page with the given rowId
	    * 
	    * @param rowId id of page to delete
	    * @return true if deleted, false otherwise
	    */
	   public boolean deletePage(long rowId) 
	   { return this.mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0; }
	   
	   /**
	    * The id is passed as a bound argument, so it needs no quoting. String.valueOf turns a null
	    * id into the text "null", which matches only rows storing that text.
	    */
	   public boolean deletePage(String idToDelete)
	   { return this.mDb.delete(DATABASE_TABLE, "id" + "=?", new String[] { String.valueOf(idToDelete) }) > 0; }

	   /**
	    * Return a Cursor over the list of all pages in the database
	    * 
	    * @return Cursor over all pages
	    */
	   public Cursor fetchPages() 
	   { return this.mDb.query(DATABASE_TABLE, PAGE_FIELDS,
	                       null, null, null, null, null);
	   }

	   /**
	    * Return a Cursor positioned at the page that matches the given rowId
	    * 
	    * @param rowId id of page to retrieve
	    * @return Cursor positioned to matching page, if found
	    * @throws SQLException if page could not be found/retrieved
	    */
	   public Cursor fetchById(long rowId) throws SQLException 
	   {	   Cursor mCursor =
	            this.mDb.query(true, DATABASE_TABLE, PAGE_FIELDS,
	                    KEY_ROWID + "=" + rowId, null,
	                    null, null, null, null);
	     // Leaves the cursor on the match. When there is none, getCount is 0 and the cursor is not
	     // on a row. The caller closes the cursor.
	     if (mCursor != null)
	     { mCursor.moveToFirst(); }
	     
	     return mCursor;
	   }
	   
	   public Cursor fetchByPageId(String pageId) throws SQLException
	   { Cursor mCursor =
           this.mDb.query(true, DATABASE_TABLE, PAGE_FIELDS,
                   "id" + "=?", new String[] { String.valueOf(pageId) },
                   null, null, null, null);
			if (mCursor != null)
			{ mCursor.moveToFirst(); }
			return mCursor;
	   }
	   
	   public Page fetchPageById (String pageId)
	   { 
		   Cursor dbCursor = this.fetchByPageId(pageId);

		   Page returnPage;
		   // An unknown id gives null, not an empty Page; the cursor is closed on both paths.
		   if(dbCursor.getCount() == 0) { dbCursor.close(); return null;}
		   returnPage = PageDBHelper.getPageFromCursor(dbCursor);	 
		   dbCursor.close();
		   return returnPage;
		   
	   }
	   
	   /**
	    * The cursor must be on a row. Only the PAGE_FIELDS columns the cursor holds are copied and
	    * the rest stay null, so a cursor from the three-argument fetchSelection fills only dbId
	    * and one other field.
	    */
	   public static Page getPageFromCursor(Cursor dbCursor)
	       {
	    	  Page pageWeJustFound = new Page();
	  	   	  for (int onField = 0; onField < PAGE_FIELDS.length; onField++)
	  	   	  {
	  	   		String currentFieldName = PageDBHelper.PAGE_FIELDS[onField];
	  	   		int dbColumnIndexForCurrentField = dbCursor.getColumnIndex(currentFieldName);
	  	   		if(dbColumnIndexForCurrentField >=0)
	   	   		{
	  	   			if(currentFieldName.equalsIgnoreCase(PageDBHelper.KEY_ROWID))
	  	   			{ 
			   			int index = dbCursor.getColumnIndex(KEY_ROWID);
			   			Long val = dbCursor.getLong(index);
			   			pageWeJustFound.dbId = val;
	  	   			}
	  	   			
	  	   			else if(currentFieldName.equalsIgnoreCase("id"))
	  	   			{
	  	   				int index = dbCursor.getColumnIndex("id");
	  			   		String val = dbCursor.getString(index);
	  			   		pageWeJustFound.id = val;	  	   				
	  	   			}
	  	   			
	  	   			else if (currentFieldName.equalsIgnoreCase("name"))
	  	   			{
	  	   				int index = dbCursor.getColumnIndex("name");
	  			   		String val = dbCursor.getString(index);
	  			   		pageWeJustFound.name = val;
	  	   			}
	  	   			
	  	   			else if (currentFieldName.equalsIgnoreCase("picture"))
	  	   			{
	  	   				int index = dbCursor.getColumnIndex("picture");
	  			   		String val = dbCursor.getString(index);
	  			   		pageWeJustFound.picture = val;  	   				
	  	   			}
	  	   			
	  	   			else if (currentFieldName.equalsIgnoreCase("category"))
	  	   			{

	  	   				int index = dbCursor.getColumnIndex("category");
	  			   		String val = dbCursor.getString(index);
	  			   		pageWeJustFound.category = val;
	  	   			}
	  	   		}
	  	   	}
	  	      return pageWeJustFound;
	   }
	   
	   /**
	    * where is raw SQL used as it stands, with no bound arguments, so callers quote any
	    * literals themselves; null selects every page.
	    */
	   public Cursor fetchSelection(String where) throws SQLException 
	   {

       Cursor mCursor =

              this.mDb.query(true, DATABASE_TABLE, PAGE_FIELDS
                      , where, null,
                      null, null, null, null);
       if (mCursor != null)
       { 

         mCursor.moveToFirst();

       }
       return mCursor;

}

	   /**
	    * Return a Cursor over the pages matching the selection, in the given order
	    * 
	    * @param where selection clause
	    * @param order order-by clause
	    * @return Cursor positioned to the first matching page, if any
	    */
	   public Cursor fetchSelection(String where, String order) throws SQLException 
	   {

       Cursor mCursor =

              this.mDb.query(true, DATABASE_TABLE, PAGE_FIELDS,
                      where, null,
                      null, null, order, null);
       if (mCursor != null)
       { 

         mCursor.moveToFirst();

       }
       return mCursor;

	   }

	   /**
	    * groupby is raw SQL like where and order; null disables grouping.
	    */
	   public Cursor fetchSelectionWithGroupBy(String where, String order, String groupby) throws SQLException 
	   {

        Cursor mCursor =

               this.mDb.query(true, DATABASE_TABLE, PAGE_FIELDS,
                       where, null,
                       groupby, null, order, null);
        if (mCursor != null)
        { 

          mCursor.moveToFirst();

        }
        return mCursor;

	   }

	   public Cursor fetchSelection(String where, String order, String column) throws SQLException 
	   {

       // Returns only _id and the named column, keeping _id because Android cursor adapters
       // require it.
       String field[] = new String [2];
       field[0] = KEY_ROWID;
       field[1] = column;
       
       Cursor mCursor =

              this.mDb.query(true, DATABASE_TABLE, field,
                      where, null,
                      null, null, order, null);
       if (mCursor != null)
       { 

         mCursor.moveToFirst();

       }
       return mCursor;

	   }

	   
	   /**
	    * Update the page using the details provided. The page to be updated is
	    * specified using the rowId, and only its non-null fields are written
	    *
	    * @param rowId id of page to update
	    * @param pageToUpdate values to store
	    * @return true if the page was successfully updated, false otherwise
	    */
	   public boolean updatePage(long rowId, Page pageToUpdate) 
	   { 
		   // Null fields are left out and keep their stored values. If every field is null, the
		   // values are empty and SQLiteDatabase.update throws IllegalArgumentException.
		   ContentValues args = new ContentValues();
		   if(pageToUpdate.id != null) { args.put("id", pageToUpdate.id); }
		   if(pageToUpdate.name != null) { args.put ("name", pageToUpdate.name); }
		   if(pageToUpdate.category != null) { args.put ("category", pageToUpdate.category); }
		   if(pageToUpdate.picture != null) { args.put ("picture", pageToUpdate.picture); }
		   return this.mDb.update(DATABASE_TABLE, args, 
	           KEY_ROWID + "=" + rowId, null) > 0; }
	   
	   /**
	    * Matches on the text id column, so every row sharing that id is updated; a null pageId
	    * becomes the text "null".
	    */
	   public boolean updatePage(String pageId, Page pageToUpdate) 
		   { 
			   ContentValues args = new ContentValues();
			   if(pageToUpdate.id != null) { args.put("id", pageToUpdate.id); }
			   if(pageToUpdate.name != null) { args.put ("name", pageToUpdate.name); }
			   if(pageToUpdate.category != null) { args.put ("category", pageToUpdate.category); }
			   if(pageToUpdate.picture != null) { args.put ("picture", pageToUpdate.picture); }
			   return this.mDb.update(DATABASE_TABLE, args, 
		           "id" + "=?", new String[] { String.valueOf(pageId) }) > 0; }
	}
