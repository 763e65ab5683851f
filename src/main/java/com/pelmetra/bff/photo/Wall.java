/*
 * Lets the user type a wall post. Share returns the text under WALL_POST with RESULT_OK, and
 * Cancel returns RESULT_CANCELED with no data. Both buttons finish the activity.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Wall extends Activity{

	
	String session = null;
	String secret = null;
	String key = null;
	String userId = null;
	String captionString = null;
	EditText caption;
	Button share;
	Button cancel;
	
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.wall);

		
		//set the views
		caption = (EditText) findViewById(R.id.Caption);
		share = (Button) findViewById(R.id.Share);

		
		share.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				captionString = caption.getText().toString();				
				Bundle b = new Bundle();
				Intent i = new Intent();
				// An empty field still returns RESULT_OK, with an empty string.
				b.putString("WALL_POST", captionString);
				i.putExtras(b);            
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		cancel = (Button) findViewById(R.id.Cancel);

		
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

	}
	
	

}
