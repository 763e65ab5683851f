/*
 * Dialog for entering a photo tag, with name autocomplete drawn from the application's global
 * friend list. onCreate copies each friend's name into the suggestion list and a name-to-id map.
 * On Add, typed text that exactly matches a known name with a non-null id is returned as that id
 * with tagIsUser true; any other text is returned as typed with false. The result and the photo id
 * from the constructor go to the ReadyListener, and then the dialog closes. Cancel closes it
 * without calling the listener.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

public class AddTagDialog extends Dialog{
	Button		 addTag;
	Button		 cancel;
	AutoCompleteTextView tag;

	String session = null;
	String secret = null;
	String key = null;
	String pid = null;
	/**
	 * Receives the result; tagIsUser tells whether tagString is a friend id or free text.
	 */
	public interface ReadyListener {
		public void ready(String tagString, Boolean tagIsUser, String pid);
	}
	ArrayList<String> friends = new ArrayList<String>();
	HashMap<String, String> friendMap = new HashMap<String, String>();
	String SORT_CHOICES[] = {
		"By Release Date",
		"By Rating",
		"Alphabetically"
	};

	/**
	 * context must be an Activity whose application is a BffApp, because onCreate casts both; pid
	 * is handed back unchanged through ready.
	 */
	public AddTagDialog(Activity context,  String pid, ReadyListener readyListener) {
		super(context);
		this.pid = pid;
		System.out.println("PID in CONSTRUCTOR: " + pid);
		this.readyListener = readyListener;
		this.context = context;
	}
	Context context = null;
	private ReadyListener readyListener;
	
/** Called when the dialog is first created. */
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle); 
	    setContentView(R.layout.addtag);
	    setTitle("BFF Photo: Add Photo Tag");

		BffApp application = (BffApp)((Activity) context).getApplication();
		 
		if (application != null) {
			if (application.globalFriendList.size() != 0) {
		 	for (Friend currentFriend : application.globalFriendList) {
		 		friends.add(currentFriend.getName());
		 		// If two friends share a name, the list shows it twice but the map keeps only the
		 		// last friend's id.
		 		friendMap.put(currentFriend.getName(), currentFriend.id);
		 	}
			}
		} 
		 tag = (AutoCompleteTextView) findViewById(R.id.Tag);
		 
		 tag.addTextChangedListener(new TextWatcher() {
				 
			   public void afterTextChanged(Editable s) {
			   }
	 
			   public void	beforeTextChanged(CharSequence s, int start, int count, int after) {
			   }
	 
			   public void	onTextChanged(CharSequence s, int start, int before, int count) {
			   }
		  });
		  // The adapter is built after the loop, so it starts with every friend name.
		  tag.setAdapter(new ArrayAdapter<String>(context,
				  android.R.layout.simple_dropdown_item_1line,
		    friends));
		  
	     addTag = (Button) findViewById(R.id.AddTag);
		 addTag.setOnClickListener(new TagListener());
	    cancel = (Button) findViewById(R.id.Cancel);
	    cancel.setOnClickListener(new CancelListener());
	    
	}
	
	private int selected;
	private class TagListener implements View.OnClickListener {		
	     public void onClick(View v) { 
	    	 // A known friend's name is returned as that friend's user id.
	    	 Boolean user = false;
	    	 String tagString = tag.getText().toString();
	    	 String returnString = tagString;
	    	 // The match is exact and case-sensitive: with a friend "John", typing "john" is sent
	    	 // as free text with user false.
	    	 if (friendMap.containsKey(tagString)) {
	    		String userId =  friendMap.get(tagString);
	    		if (userId != null) {
	    			returnString = userId;
	    			user = true;
	    		}
	    	 }
	    	 System.out.println("PID READY: " + pid);
	    	 // The listener runs before dismiss, so it gets the result while the dialog is still
	    	 // showing.
	    	 readyListener.ready(returnString, user, pid);
	    	 dismiss();
	     } 
   }
	
	 private class CancelListener implements android.view.View.OnClickListener {
		   public void onClick(View v) {
			 // No call to readyListener is made here, so the caller gets no result on cancel.
			 dismiss();   
		   } 
	 }
	    
}
