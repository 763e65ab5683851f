/*
 * Holds one page's fields parsed from JSON, plus its picture URL and its local database row id.
 * makePageList gets the page data for a uid through FbApp and parses its data array. It builds a
 * Page for each entry and sets picture to a graph picture URL that carries the access token.
 */
package com.pelmetra.bff.photo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page
{
	String id;
	String name;
	String category;
	String picture;
    String createdTime;
    Long dbId;
    
    public Page (JSONObject jsonPage) throws JSONException
    {
    	this.id = jsonPage.getString("id");
    	this.name = jsonPage.getString("name");
    	this.category = jsonPage.getString("category");
    	// getString throws JSONException when a key is missing, so every entry needs id, name,
    	// category and created_time.
    	this.createdTime = jsonPage.getString("created_time");
    }
    
    public Page()
    {
    }
    
    public static ArrayList <Page> makePageList (FbApp fb, String uid) 
    	throws JSONException, FbAppException, IOException
    {
    	//pull the page data
    	ArrayList <Page> pageList = new ArrayList <Page> ();
    	
    	String pageData = fb.pagesGetInfo(uid, null);
    	System.out.println("friend data" + pageData);
    	// A bare empty array cannot be parsed as a JSONObject, so it is rewritten as an object
    	// with an empty data array.
    	if(pageData.equals("[]")) { pageData = "{\"data\":[]}"; }
    	
    	//now transform that string into a jsonobject
    	JSONObject top = new JSONObject (pageData);
    	JSONArray pageArray = top.optJSONArray("data");
    	System.out.println(pageArray);
    	
    	//now parse each object and make a page from each one
    	
    	for(int x = 0; x < pageArray.length(); x++)
    	{
    		JSONObject jsonPage = (JSONObject) pageArray.get(x);
    		System.out.println(jsonPage);
    		Page currentPage = new Page (jsonPage);
    		currentPage.picture = FbApp.graphUrl() + currentPage.id +
    			"/picture/?type=normal&access_token=" + fb.accessToken;
    		pageList.add(currentPage);
    	}
    	
    	return pageList;
    }

}
