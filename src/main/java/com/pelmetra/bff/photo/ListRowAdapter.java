/*
 * Adapts a list of ListRow values to fancyrow views, binding each row's title, description and
 * drawable directly, with no background loading. getView reuses a recycled row when the list
 * offers one and takes its ListRowViewHolder from the view tag. It inflates and tags a new row
 * only when there is nothing to recycle.
 */
package com.pelmetra.bff.photo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListRowAdapter extends BaseAdapter
{
  private final Activity context;
  private final ArrayList<ListRow> listRows;

  
  public ListRowAdapter(Activity context, ArrayList<ListRow> listRows)
  {
    this.context = context;
    this.listRows = listRows;
  }

  @Override
  public int getCount()
  { return listRows.size(); }
  
  
  @Override
  public Object getItem(int position)
  { return listRows.get(position); }
  
  
  @Override
  public long getItemId(int position)
  { return position; }
  

  @Override
  public View getView(int position, View convertView, final ViewGroup parent)
  { 
    
	ListRow currentListRow = listRows.get(position);
    View listRow = convertView;
    ListRowViewHolder wrapper = null;

    // A new holder is only needed for a fresh inflation; a recycled row carries one in its tag.
    if (listRow == null)
    { final LayoutInflater inflater = context.getLayoutInflater();
    
      listRow = inflater.inflate(R.layout.fancyrow, null);

      wrapper = new ListRowViewHolder(listRow);
      listRow.setTag(wrapper);
      
    }
    
    else
    { wrapper = (ListRowViewHolder) listRow.getTag(); }
    
    wrapper.getTitle().setText(currentListRow.title);
    wrapper.getDescription().setText(currentListRow.description);
    // The stored drawable is set as is; a null drawable leaves the image view empty.
    wrapper.getNavImage().setImageDrawable(currentListRow.drawable);
    return listRow;	  
  }

  
 /**
  * Each getter looks up its child view once and returns the cached view on later calls.
  */
 class ListRowViewHolder
  { View base;
    TextView title  = null;
	TextView description = null;
	ImageView navImage = null;
	  
    ListRowViewHolder(View base)
    { this.base = base; }

    TextView getTitle()
    { if (title == null)
    	{ title = (TextView) base.findViewById(R.id.Title);}
    	return title;
    }

    TextView getDescription()
    { if (description == null)
    	{ description = (TextView) base.findViewById(R.id.Description);}
    	return description;
    }
    
	ImageView getNavImage()
    { if (navImage == null)
    	{ navImage = (ImageView) base.findViewById(R.id.NavImage);
    	}
    	return navImage;
    }
 }
}
