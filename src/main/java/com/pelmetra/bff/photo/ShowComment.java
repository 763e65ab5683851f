/*
 * Shows the comments on one object, whose id comes from the OBJECT_ID extra, and lets the user
 * post a new one. onCreate sets up an FbApp client, wires the Add button to commentsAdd and starts
 * GetComments. That task fetches the list on a worker thread and replaces commentList.
 * onPostExecute binds an adapter only when the result is 0, and the scroll state then turns row
 * images off while flinging and back on when idle.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShowComment extends Activity implements AbsListView.OnScrollListener {

    ArrayList<Comment> commentList;
    ProgressBar progress;
    CommentRowAdapter commentAdapter;
    ListView commentListView;
    EditText comment;
    Button addComment;
    String session = null;
    String secret = null;
    String key = null;
    String objectId = null;
    String accessToken = null;
    FbApp fb;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.showcomment);
        
        Bundle b = getIntent().getExtras();
        
        this.session = b.getString("SESSION");
        this.secret = b.getString("API_SECRET");
        this.key = b.getString("API_KEY");
        this.objectId = b.getString("OBJECT_ID");
        this.accessToken = b.getString("ACCESS_TOKEN");
        
        System.out.println("in comments");
        
        setTitle("BFF Photo: Comments");
        
        fb = new FbApp(key, secret);
        fb.setSession(session);
        fb.setFormat("JSON");
        fb.setAccessToken(accessToken);
        
        
        this.commentList = new ArrayList<Comment>();
        // Reuses the AlbumList view id, so the showcomment layout must define a view with that id.
        this.commentListView = (ListView) findViewById(R.id.AlbumList);
        this.progress = (ProgressBar) findViewById(R.id.ProgressBar);
        this.comment = (EditText) findViewById(R.id.Comment);
        this.addComment = (Button) findViewById(R.id.AddComment);
        
        addComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The post is made on the UI thread inside the click handler. The text field is
                // not cleared and the list is not reloaded afterwards.
                String commentString = comment.getText().toString();
                try {
                    // Any failure other than FbAppException or IOException is not caught here.
                    fb.commentsAdd(objectId, commentString);
                    Toast.makeText(getBaseContext(), "Comment Added!", Toast.LENGTH_LONG).show();
                } catch (FbAppException e) {
                    Toast.makeText(getBaseContext(), "Facebook Error", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } catch (IOException e) {
                    Toast.makeText(getBaseContext(), "Error adding comment", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        
        new GetComments().execute("");
    }
    
    
    private class GetComments extends AsyncTask<String, String, Long> {
        
        protected void onPreExecute(){     
        }
      
        protected void onPostExecute(Long result){
          // update the main GUI with the result
            if (result > 0){
                // errors are not reported to the user
            } else {
                
                // Wraps the list that doInBackground assigned, which is visible here because
                // AsyncTask hands results from the worker to the UI thread.
                ShowComment.this.commentAdapter = new CommentRowAdapter(ShowComment.this, ShowComment.this.commentList, ShowComment.this.commentListView);
                commentListView.setAdapter(commentAdapter);
                commentListView.setOnScrollListener(ShowComment.this);
                
                commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
                    
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                    {
                        Comment comment = ShowComment.this.commentList.get(position);
    
                        Bundle b = new Bundle();
                        Intent i = new Intent();
                            
                        b.putString("API_KEY", ShowComment.this.key);
                        b.putString("SESSION", ShowComment.this.session);
                        b.putString("API_SECRET", ShowComment.this.secret);
                         
                        i.putExtras(b);
                    } 
    
                });
            }
            // The spinner is hidden after both success and failure.
            ShowComment.this.progress.setVisibility(View.GONE);
        }
      
        protected Long doInBackground(String... name){
            Long result = 0L; // 0 = OK, > 0 = Error
              
            try {   
                // Assigned from the worker thread, and read on the UI thread only in
                // onPostExecute.
                ShowComment.this.commentList = Comment.getCommentList(fb, objectId);
                     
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
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The boxed 0 carries no state, so a recreated activity loads the comments again.
        return 0;
    }
    
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
    }


    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // SCROLL_STATE_TOUCH_SCROLL leaves the current image setting as it is.
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // commentAdapter is never null here, because the scroll listener is set in the same
            // block that creates the adapter.
            commentAdapter.setShowImages(true);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            // hide images while flinging
            commentAdapter.setShowImages(false);
            break;
        }
    }
}
