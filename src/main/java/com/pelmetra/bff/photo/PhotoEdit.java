/*
 * Lets the user pick an image through a content picker, edit it in the Aviary FeatherActivity, and
 * upload it through FbApp. Each step is a startActivityForResult call, and onActivityResult
 * dispatches on its request code. A picked or edited image becomes mImageUri and is shown by
 * setImageURI. The upload button opens a stream on mImageUri and launches PhotoInfo, whose
 * returned caption and album id feed the UploadPhoto task. The session, key, secret, user id and
 * access token arrive as intent extras and are handed on to PhotoInfo, and uploaded images are
 * also copied into a folder on external storage.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.log.Logger;
import com.aviary.android.feather.library.utils.ImageLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * Used to edit images from the file system and launch the aviary sdk.
 */
public class PhotoEdit extends Activity {
    /**
     * Request codes that onActivityResult uses to tell results apart, so they must differ from
     * each other and from UPLOAD_PHOTO.
     */
    private static final int ACTION_REQUEST_FEATHER = 100;
    private static final int ACTION_REQUEST_GALLERY = 99;
    /**
     * Subfolder that createFolders makes under the pictures directory to hold editor output files.
     */
    private static final String FOLDER_NAME = "aviary";

    View mImageContainer;
    ImageView mImage;
    Button mPick;
    Button mEdit;
    Button mUpload;
    Uri mImageUri;

    int imageWidth;
    int imageHeight;

    /**
     * Chosen once in onCreate; startFeather creates its output files here.
     */
    private File mGalleryFolder;
    /**
     * Empty file created before the editor starts; it is deleted if the editor is cancelled.
     */
    File mOutputFile;
    
    private static final int UPLOAD_PHOTO = 4;
    
    /**
     * Dialog id handled by onCreateDialog.
     */
    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
    
	// ****** Aviary API credentials ********
	private static final String API_KEY = "YOUR_API_KEY";
	/**
	 * These constants go only to the editor in startFeather; the FbApp client uses the key and
	 * secret from the launching intent instead.
	 */
	private static final String API_SECRET = "YOUR_API_SECRET";
    
    private String accessToken;
	
    String session = null;
    String secret = null;
    String key = null;
    /**
     * Built in onCreate from the intent extras; UploadPhoto uses it to send photoStream.
     */
    FbApp fb;
    /**
     * Set from PhotoInfo's result before UploadPhoto starts; a null caption is replaced with a
     * default at upload time.
     */
    String photoCaption = null;
    String albumId = null;
    AssetFileDescriptor photoFile;
    FileDescriptor photoFileDescriptor;
    /**
     * Opened on mImageUri by the upload button before PhotoInfo is shown, and consumed by
     * UploadPhoto after PhotoInfo returns.
     */
    InputStream photoStream;
    
    NotificationManager notificationManager;
    /**
     * One Notification serves both upload outcomes; UploadPhoto sets its time, flags and text just
     * before each notify.
     */
    Notification notification;
    
    String user;
    
    /** The on create. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the listener setup below, because the view fields are assigned from
        // within this call.
        setContentView(R.layout.photoedit);
        
        // The launching intent must carry extras, since b is used without a check.
        Bundle b = this.getIntent().getExtras();

        session = b.getString("SESSION");
        secret = b.getString("API_SECRET");
        key = b.getString("API_KEY");
        user = b.getString("USER_ID");
        accessToken = b.getString("ACCESS_TOKEN");
        
		fb = new FbApp(key,secret);
		fb.setSession(session);
		fb.setFormat("JSON");
		fb.setAccessToken(accessToken);
		
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	int icon = android.R.drawable.stat_sys_download_done;
    	CharSequence tickerText = "";
    	long when = 0;
    	// Placeholder with no ticker text and time 0; UploadPhoto fills in the real values before
    	// posting it.
    	notification = new Notification(icon,tickerText,when);
    	
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Screen size is only a starting value; setImageURI replaces both with the container's
        // inner size before loading.
        this.imageWidth = metrics.widthPixels;
        this.imageHeight = metrics.heightPixels; 
        
        mPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickFromGallery();
            }
        });

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to edit until an image has been picked or returned by the
                // editor.
                if (mImageUri == null) {
                    return;
                }
                
                startFeather(mImageUri);
               
            }
        });
        
        mUpload.setOnClickListener(new View.OnClickListener() {
           @Override
        public void onClick(final View v) {
        	try {
        		// Opened here rather than in the task, so a missing or unreadable file is reported
        		// before PhotoInfo is shown.
        		photoFile = getContentResolver().openAssetFileDescriptor(mImageUri, "r");
				photoStream = photoFile.createInputStream();

				Bundle extras = new Bundle();
				Intent intent = new Intent();
				extras.putString("API_KEY", key);
				extras.putString("SESSION", session);
				extras.putString("API_SECRET", secret);
				extras.putString("USER_ID", user);
				extras.putString("ACCESS_TOKEN", accessToken);

				// Replaces the empty intent created above; PhotoInfo needs these extras to build
				// its own FbApp and to look up the user's albums.
				intent = new Intent(PhotoEdit.this, PhotoInfo.class);
				intent.putExtras(extras);

				PhotoEdit.this.startActivityForResult(intent, UPLOAD_PHOTO);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(),
						"Could not find Photo file", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(getBaseContext(),
						"Could not read Photo file", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}         
         }
       });
        
        mImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        
        // Chosen once per activity instance; startFeather relies on it being set.
        mGalleryFolder = createFolders();

    }
    
    @Override
    public void onPause() {
    	System.out.println("Calling OnPause in PhotoEdit");
    	
    	super.onPause();
    }
    
    @Override
    public void onDestroy(){
    	System.out.println("Calling onDestroy in PhotoEdit");
    	
    	super.onDestroy();
    }
    
    /**
     * After the view has been inflated we can access the UI elements
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        System.out.println("Calling onContentChanged in PhotoEdit");
        // Runs from inside setContentView in onCreate, so these fields exist before onCreate
        // attaches listeners to them.
        mPick = (Button) findViewById(R.id.Pick);
        mEdit = (Button) findViewById(R.id.Edit);
        mUpload = (Button) findViewById(R.id.Upload);
        mImage = (ImageView) findViewById(R.id.image);
        mImageContainer = findViewById(R.id.image_container);
    }
    
    /**
     * On create dialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case EXTERNAL_STORAGE_UNAVAILABLE:
                // Shown by startFeather when external storage is not mounted.
                dialog =
                        new AlertDialog.Builder(this).setTitle("").setMessage("").create();

                break;
            default:
                break;
        }

        return dialog;
    }
    
    /**
     * On activity result.
     */
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only OK and CANCELED are handled; a cancelled gallery pick or upload form leaves
        // everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_GALLERY:
                    mImageUri = data.getData();
                    setImageURI(mImageUri);
                    break;

                case ACTION_REQUEST_FEATHER:
                	// The editor's result URI replaces the original, so a later edit or upload
                	// works on the edited image.
                	mImageUri = data.getData();
                	setImageURI(mImageUri);
                	this.saveToGallery(mImageUri);
                    break;
                case UPLOAD_PHOTO:
                	Bundle b = data.getExtras();
                	// PhotoInfo returns CAPTION and ALBUM_ID; the upload task reads them from
                	// these fields.
                	this.photoCaption = b.getString("CAPTION");
                	this.albumId = b.getString("ALBUM_ID");
                	new UploadPhoto().execute("testing");
                	break;
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // mOutputFile was created empty by startFeather; without this delete it would stay
                // behind after a cancelled edit.
                case ACTION_REQUEST_FEATHER:
                    // delete the temporary file
                    if (mOutputFile != null)
                        mOutputFile.delete();
                    break;
            }
        }

    }
    
    private void setImageURI(final Uri uri) {
        // The old bitmap is recycled before the new one loads, so two full bitmaps are not held at
        // once; after this the old drawable must not be drawn again.
        Drawable toRecycle = mImage.getDrawable();
        if (toRecycle != null && toRecycle instanceof BitmapDrawable) {
            // recycle the current bitmap
            if (((BitmapDrawable) mImage.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) mImage.getDrawable()).getBitmap().recycle();
            }
        }

        try {
            
            // Inner size of the container, passed to ImageLoader as the target size; for example,
            // 720 px wide with 16 px padding on each side gives 688.
            imageWidth = mImageContainer.getWidth() - (mImageContainer.getPaddingLeft() + mImageContainer.getPaddingRight());
            imageHeight = mImageContainer.getHeight() - (mImageContainer.getPaddingTop() + mImageContainer.getPaddingBottom());
            
            Bitmap bitmap = ImageLoader.loadFromUri(this, uri, imageWidth, imageHeight, null);
            
            mImage.setImageBitmap(bitmap);
            mImage.setBackgroundDrawable(null);

        } catch (IOException e) {
            // the recycled bitmap must not be drawn again
            mImage.setImageDrawable(null);
            e.printStackTrace();
        }

        // Enabled even when loading failed, because mImageUri is still set.
        mEdit.setEnabled(true);
        mUpload.setEnabled(true);
    }

    private void startFeather(final Uri uri) {

        // The output file lives on external storage, so editing is refused with the dialog when
        // storage is not mounted.
        if (!isExternalStorageAvailable()) {
            showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
        }
        else {

            try {
                // Named aviary_ followed by the current time in milliseconds.
                File file = new File(mGalleryFolder, "aviary_" + System.currentTimeMillis() + ".jpg");
                
                // Created empty now so the editor has a target; mOutputFile is assigned only if
                // creation did not throw.
                file.createNewFile();
                mOutputFile = file;
            } catch (IOException e) {
                e.printStackTrace();
                new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(e.getMessage())
                .show();
                // The editor is never started without an output file.
                return;
            }

            Intent newIntent = new Intent(this, FeatherActivity.class);
            newIntent.setData(uri);
            newIntent.putExtra("API_KEY", API_KEY);
            newIntent.putExtra("API_SECRET", API_SECRET);
            // The editor writes its JPEG result, at quality 100, to this file URI.
            newIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mOutputFile.getAbsolutePath()));
            newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
            newIntent.putExtra("output-quality", 100);

            startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
        }
    }
    
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only the read-write mounted state counts; read-only and other states are rejected.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    private void pickFromGallery() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any image MIME type; the result comes back under ACTION_REQUEST_GALLERY.
        intent.setType("image/*");
        startActivityForResult(intent, ACTION_REQUEST_GALLERY);
    }
    
    private File createFolders() {
        File baseDir;

        // Before API 8 there is no public Pictures directory call, so the storage root is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        }
        else {
            baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        
        if (baseDir == null)
            return Environment.getExternalStorageDirectory();

        File aviaryFolder = new File(baseDir, FOLDER_NAME);

        // An existing folder is reused; if mkdirs fails, the storage root is returned instead of
        // the aviary folder.
        if (aviaryFolder.exists())
            return aviaryFolder;
        if (aviaryFolder.mkdirs())
            return aviaryFolder;

        return Environment.getExternalStorageDirectory();

    }
    
    /**
     * Copies the image at the URI (a file or a gallery content URI) into BFFPhoto_Uploads. Also
     * runs from UploadPhoto on a background thread. Any exception is only printed.
     */
    private void saveToGallery(Uri path) {
    	Logger.info(this, "saveToGallery: " + path);
        // The upload folder sits directly under the storage root, separate from the editor's
        // folder.
        String BFFPhotoString = Environment.getExternalStorageDirectory()+"/BFFPhoto_Uploads";
        File bFile = new File(BFFPhotoString);
        if(!bFile.exists()) {
        	bFile.mkdirs();
        }
        
        try { 
        // Named upload_ followed by the current time in milliseconds.
        File file = new File(bFile, "upload_" + System.currentTimeMillis() + ".jpg"); 
        
        FileOutputStream fos = new FileOutputStream(file); 
        InputStream fis = getContentResolver().openInputStream(path); 
        int len; 
        byte buf[] = new byte[1024]; 
        // Copies 1 KB at a time until read returns -1 at the end of the stream.
        while((len=fis.read(buf)) > 0) 
        { 
          fos.write(buf, 0, len); 
        } 
        fis.close(); 
        fos.close(); 
        } catch (Exception e) { 
        e.printStackTrace(); 
        } 
        }
    
	/**
	 * Runs the upload off the UI thread and returns 0 for success or 2 for failure; errorMsg is
	 * set in doInBackground and shown in onPostExecute.
	 */
	private class UploadPhoto extends AsyncTask<String, String, Long> {

		String errorMsg = "Error uploading photo.";
		String errorInfo;

		@Override
		protected void onPreExecute() {

			Toast.makeText(getBaseContext(), "Starting Photo Upload",
					Toast.LENGTH_LONG).show();

		}

		@Override
		protected void onPostExecute(Long result) {
			// On failure, shows the message chosen in doInBackground, then posts a notification.
			if (result == 2) {
				Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_LONG)
						.show();
				
		    	notification.when = System.currentTimeMillis();
		    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    	CharSequence contentTitle = "BFF Photo";
		    	CharSequence contentText = "Photo Upload Failed";
		    	Intent notificationIntent = new Intent(PhotoEdit.this, FbLoginActivity.class);
		    	PendingIntent contentIntent = PendingIntent.getActivity(PhotoEdit.this, -1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	notification.setLatestEventInfo(PhotoEdit.this, contentTitle, contentText, contentIntent);
		    	final int NOTIFICATION_ID = 0;
		    	// Both outcomes post with id 0, so a later upload's notification replaces an
		    	// earlier one; tapping it opens FbLoginActivity, and auto-cancel then removes it.
		    	notificationManager.notify(NOTIFICATION_ID, notification);
			}

			else if (result == 0) {
				
				notification.when = System.currentTimeMillis();
		    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    	CharSequence contentTitle = "BFF Photo";
		    	CharSequence contentText = "Photo Uploaded";
		    	Intent notificationIntent = new Intent(PhotoEdit.this, FbLoginActivity.class);
		    	PendingIntent contentIntent = PendingIntent.getActivity(PhotoEdit.this, -1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    	notification.setLatestEventInfo(PhotoEdit.this, contentTitle, contentText, contentIntent);
		    	final int NOTIFICATION_ID = 0;
		    	notificationManager.notify(NOTIFICATION_ID, notification);			
		    	
		    	Toast.makeText(getBaseContext(), "Photo Upload Complete",
						Toast.LENGTH_LONG).show();

			}

		}

		@Override
		protected Long doInBackground(String... params) {
			
			// A copy of the current image goes to the upload folder before sending, whether or not
			// the upload then succeeds.
			saveToGallery(mImageUri);
			
			Long success;
			try {
				try {
					// Default caption used when PhotoInfo returned none.
					if (photoCaption == null)
						photoCaption = "BFF Android Upload";
					// Reads photoStream, which was opened when the upload button was pressed.
					fb.photosUpload(photoCaption, albumId, photoStream);
					success = 0l;
				} catch (IOException e) {
					e.printStackTrace();

					// The error text includes the exception message only when one exists.
					if (e.getMessage() != null) {
						errorMsg = "An error occurred connecting to Facebook "
								+ e.getMessage();
					} else {
						errorMsg = "An error occurred connecting to Facebook ";
					}

					success = 2l;
				} catch (FbAppException e) {
					if (e.getFbErrorMessage() != null) {
						errorMsg = "Facebook Error: " + e.getFbErrorMessage();
					} else {
						errorMsg = "A Facebook error occurred";
					}
					e.printStackTrace();
					success = 2l;
				} catch (KeyManagementException e) {
					errorMsg = "An error occurred";
					e.printStackTrace();
					success = 2l;
				} catch (NoSuchAlgorithmException e) {
					errorMsg = "An error occurred";
					e.printStackTrace();
					success = 2l;
				}
			} catch (java.lang.OutOfMemoryError e) {
				// A large image can exhaust memory during the upload; catching it lets the task
				// still report failure.
				if (e.getMessage() != null) {
					errorMsg = "Not enough memory for operation "
							+ e.getMessage();
				} else {
					errorMsg = "Not enough memory for operation ";
				}
				success = 2l;
			}

			return success;
		}
		
	}

}
