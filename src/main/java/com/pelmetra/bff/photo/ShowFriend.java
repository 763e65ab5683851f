/*
 * Lists a user's friends sorted by name and opens the albums of the friend tapped. onCreate reads
 * the credentials and starts GetFriends on a worker thread. That task first fetches the friend
 * list, then fetches uid, name and small picture for those friends, sorts them with
 * FriendNameComparator and replaces friendList. onPostExecute binds a FriendRowAdapter or shows a
 * toast for error codes 1 to 3, and the scroll state turns row images off while flinging.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowFriend extends Activity implements AbsListView.OnScrollListener {
    ArrayList<Friend> friendList;
    ProgressBar progress;
    FriendRowAdapter friendAdapter;
    ListView friendListView;
    String session = null;
    String secret = null;
    String key = null;
    String userId = null;
    
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Reuses the album layout, so the AlbumList and ProgressBar ids come from that layout.
        setContentView(R.layout.showalbum);
        
        Bundle b = getIntent().getExtras();
        
        this.session = b.getString("SESSION");
        this.secret = b.getString("API_SECRET");
        this.key = b.getString("API_KEY");
        this.userId = b.getString("USER_ID");
        
        setTitle("BFF Photo: Friends");
        
        friendList = new ArrayList<Friend>();
        friendListView = (ListView) findViewById(R.id.AlbumList);
        progress = (ProgressBar) findViewById(R.id.ProgressBar);
        
            // The task is not cancelled on pause, so it finishes even if the user leaves the
            // screen.
            new GetFriends().execute("");
        
    }
    
    private class GetFriends extends AsyncTask<String, String, Long> {
        
        protected void onPreExecute(){     
        }
      
        protected void onPostExecute(Long result){
          // update the main GUI with the result
            if (result > 0){
                // do something different based on error code
                if (result == 1) {
                    Toast.makeText(getBaseContext(), "Facebook Error", Toast.LENGTH_LONG).show();
                } else if (result == 2) {
                    Toast.makeText(getBaseContext(), "An error occurred", Toast.LENGTH_LONG).show();
                } else if (result == 3) {
                    Toast.makeText(getBaseContext(), "No Friend Data Returned", Toast.LENGTH_LONG).show();
                }
                
            } else {
                
                // Only reached when result is 0, after doInBackground has replaced friendList with
                // the sorted list.
                friendAdapter = new FriendRowAdapter(ShowFriend.this, friendList, friendListView);
                friendListView.setAdapter(friendAdapter);
                friendListView.setOnScrollListener(ShowFriend.this);
                
                friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                    
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                    {
                        // Reads friendList when the click happens, so the position matches the
                        // sorted order that is shown.
                        Friend selected = friendList.get(position);
    
                        Bundle b = new Bundle();
                        Intent i = new Intent();
                            
                         b.putString("API_KEY", key);
                         b.putString("SESSION", session);
                         b.putString("API_SECRET", secret);
                         // The friend's id becomes USER_ID for ShowAlbum. No ACCESS_TOKEN extra is
                         // added, so that screen reads null for it.
                         b.putString("USER_ID", selected.id);
                         
                         i = new Intent(".ShowAlbum");
                    
                         i.putExtras(b);
                         startActivity(i);
                    } 

                });
            }
            // The spinner is hidden after both success and failure.
            progress.setVisibility(View.GONE);
        }
      
        protected Long doInBackground(String... name){
            Long result = 0L; // 0 = OK, > 0 = Error
              
            try {   
               
            	// The string returned here is passed unchanged as the friend set for the second
            	// call.
            	String friendsList = Friend.getFriends(key, secret, session, userId);
                
            	// Serialized by toString as the JSON array text ["uid","name","pic_small"].
            	JSONArray fieldArray = new JSONArray();
            	fieldArray.put("uid");
            	fieldArray.put("name");
            	fieldArray.put("pic_small");
            	
            	
                ArrayList<Friend> friList = Friend.getFriendDataList(key, secret, session, friendsList, fieldArray.toString());
                
                // sort by name
                Collections.sort(friList, new FriendNameComparator());
                
                // Assigned on the worker thread, and read on the UI thread only after
                // onPostExecute.
                friendList = friList;
                
            } catch (FbAppException e) {
                e.printStackTrace();
                result = 1L;
            } catch (IOException iOException){
                iOException.printStackTrace();
                result = 2L;  
            } catch (JSONException jException){
                jException.printStackTrace();
                result = 3L;
            } 
        
          return result;
        }
    }

  //custom comparator
    public class FriendNameComparator implements Comparator<Friend> {
        @Override
        public int compare(Friend o1, Friend o2) {
           // Names compare case-insensitively by upper-casing both. Example: "alice" and "Bob"
           // become "ALICE" and "BOB", which gives a negative result.
           String name1;
           String name2;
           
           if (o1.name != null) {
        	   name1 = o1.getName().toUpperCase();
           } else {
        	   // A null name is treated as "ZZZZZZ", which sorts it after most names. A name such
        	   // as "Zzzzzzz" still sorts after it.
        	   name1 = "ZZZZZZ";
           }
           
           if (o2.name != null) {
        	   name2 = o2.getName().toUpperCase();
           } else {
        	   name2 = "ZZZZZZ";
           }
           
           
           // Compares with String.compareTo on the upper-cased values, so the order is by
           // character code.
           return name1.compareTo(name2);
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The boxed 0 carries no state, so a recreated activity fetches the friends again.
    	return 0;
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// do nothing
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	  switch (scrollState) {
	  case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		  // friendAdapter is set before this listener is attached, so it is non-null here.
		  friendAdapter.setShowImages(true);
		  break;
	  case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	       // SCROLL_STATE_TOUCH_SCROLL matches no case and leaves the image setting unchanged.
	       friendAdapter.setShowImages(false);
	       break;
	 }
	}
}
