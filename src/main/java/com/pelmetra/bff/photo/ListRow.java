/*
 * Holds the image and the two texts that ListRowAdapter binds into one fancyrow row.
 */
package com.pelmetra.bff.photo;

import android.graphics.drawable.Drawable;

public class ListRow
{
  public Drawable drawable;
  public String title;
  public String description;
  
  public ListRow(Drawable drawable, String title, String description)
  { 
	  this.drawable = drawable;
	  this.title = title;
	  this.description = description;
  }
  
}
