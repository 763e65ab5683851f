package com.pelmetra.bff.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps drawables keyed by URL in soft references, so the VM can reclaim them under memory
 * pressure, and keeps a JPEG copy of each image on external storage.
 */
public class ImageCache
{
	Context appContext;
	public ImageCache (Context context) {appContext = context; }
	/**
	 * The map is static, so every ImageCache shares it, while numImages belongs to each instance.
	 */
	private static HashMap <String, SoftReference <Drawable>> mCache = new HashMap <String, SoftReference <Drawable>>();
	public int numImages = 12;
    public static final int SMALL = 0;
    public static final int LARGE = 1;
    public static final int FULL  = 2;
    
	public void setNumImages(int _num) { numImages = _num; }

    public Drawable fetch (String url)
    {
    	// The bound is coarse: when more than numImages entries are held, the whole map is dropped
    	// instead of evicting one. With the default of 12, the fetch after a 13th entry is stored
    	// starts empty.
    	if(mCache.size() > numImages) { mCache.clear(); mCache = new HashMap <String, SoftReference <Drawable>>();}
    	
    	Drawable d = null;
    	
    	if(url != null)
    	{ 
    		SoftReference<Drawable> ref = mCache.get(url);
    		if(ref != null) { d = ref.get();}
    		// A reclaimed soft reference also yields null, so a reclaimed image is loaded again.
    		if(d == null)
    		{ 
    			try
    			{
    				Bitmap bm = this.loadBitmap(url);
    				if(bm != null)
    				{  d = new BitmapDrawable(bm);
    					// Only successful loads are stored; a failure returns null and the next
    					// call tries again.
    					mCache.put(url, new SoftReference <Drawable> (d));
    				}
    			}
    			 
    			catch (IOException e) 
    			{
    				System.out.println("LoadBitmap error");
    				e.printStackTrace();
    			}
    			
    			catch (OutOfMemoryError e) 
    			{
    				System.out.println("LoadBitmap memory error");
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	return d;
    }
        
    /**
     * Clears the callbacks so that cached drawables stop referring to the views that drew them;
     * the entries stay in the map.
     */
    public static void cleanupCache ()
    {
    	Iterator<SoftReference<Drawable>> iter = (mCache.values()).iterator();
    	while (iter.hasNext())
    	{
    		SoftReference <Drawable> ref = iter.next();
    		Drawable d = ref.get();
    		if(d != null) { d.setCallback(null); }
    	}
    }
    
    /**
     * Looks only in memory and never loads; returns null when the entry is missing or has been
     * reclaimed.
     */
    public Drawable get (String url)
    {
    	if(url != null)
    	{
    		SoftReference<Drawable> ref = mCache.get(url);
    		if(ref != null) { return ref.get(); }
    	}
    	return null;
    }
    
    public void remove (String url)
    {
    	mCache.remove (url);
    }
    
    
	private Bitmap loadBitmap (String url) 
	throws IOException
	{

 		System.out.println("LOADING " +  url);
 		
 		//size suffix: "album" when requested, otherwise none
 		String sizeSuffix = "";
 		// Album-size URLs get their own file name, so both sizes of one image can be stored side
 		// by side.
 		if(url.contains("type=album")) { sizeSuffix = "album"; }
 		
		String outName = url;
		
		//pick up the id
		int endOfId = outName.indexOf("/picture");
		// The URL must contain "/picture" at index 27 or later, or substring throws. The file name
		// is the text between index 27 and "/picture": a 27-character prefix followed by
		// "123/picture?type=album" gives "123album.jpg".
		outName = outName.substring(0, endOfId);
		outName = outName.substring(27); //lop off the facebook url, id is always the tail
		outName += sizeSuffix; //append the size
				
		//create the directory in Android filesystem if it doesn't exist to hold the saved copies
		String packageName = appContext.getPackageName();
		Bitmap bm = null;
		  
		  //first check if we have this one saved
		  
		  String storageState = Environment.getExternalStorageState();
		  System.out.println("external storage state" + storageState);
		  boolean mExternalStorageAvailable = false;

		  if (Environment.MEDIA_MOUNTED.equals(storageState)) 
		  {
			  mExternalStorageAvailable = true;
		  }
		  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) 
		  {
			  mExternalStorageAvailable = true;
		  }
		  
		String dirName =  Environment.getExternalStorageDirectory() + "/" + "Android/data" + "/" + 
			  packageName + "/" + "cache";
		
		File localDir = new File (dirName); 
		
		if(!localDir.exists())
		{
			localDir.mkdirs();
		}
		
		
		//stick in a nomedia, keeps the scanner from going to this directory and saving the pix to the media dir
		File nomediaFile = new File (localDir, ".nomedia");
		if(Environment.MEDIA_MOUNTED.equals(storageState) && !nomediaFile.exists())
		{
			nomediaFile.createNewFile();
		}
		  
		// A saved copy that decodes is used without any network request; a file that fails to
		// decode is overwritten by a fresh download.
		File imageFile = new File (localDir, outName + ".jpg"); 
		if(mExternalStorageAvailable && imageFile.exists())
		{
			bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		}
			
		if(bm == null)
		{
			// Opening the stream creates or empties the file before the download. If the download
			// fails, the empty file decodes to null on the next call and triggers another
			// download. Without writable storage the image is only downloaded.
			FileOutputStream imageOS = Environment.MEDIA_MOUNTED.equals(storageState) ? new FileOutputStream(imageFile) : null;
			URLConnection conn = null;
			InputStream is= null;
			BufferedInputStream bis = null;
	
	        try
	        { conn = new URL(url).openConnection();
	          conn.connect();
	          is = conn.getInputStream();
		      bis = new BufferedInputStream(is, 8192);
		      bm = BitmapFactory.decodeStream(bis);
		      if (bm != null && imageOS != null)
		      { bm.compress(Bitmap.CompressFormat.JPEG, 100, imageOS); }
	        }
	        catch(IOException e)
	        {  bm = null; }
	      
	        catch (OutOfMemoryError e)
	        {  bm = null; }
	        
	        finally
	        {
	          if (bis != null)
	          { bis.close(); }
	          if (is != null)
	          {is.close(); }
	          if(imageOS != null) { imageOS.close(); }
	        }
		}
		return bm;
		}
}
