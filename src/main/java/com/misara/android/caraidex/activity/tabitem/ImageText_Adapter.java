/*
 * List adapter that shows ImageText_Item rows, each with a text and an image, using the
 * view-holder pattern. Row views come from adapter_imagetext; on first creation the holder caches
 * the child views and gets the shared click listener. Recycled rows only get their text and image
 * redrawn.
 */
package com.misara.android.caraidex.activity.tabitem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.zdj.R;

import java.util.ArrayList;
import java.util.List;

public class ImageText_Adapter extends BaseAdapter {
	
	private       List<ImageText_Item> _list;
	private       Context     _context;
	private       LayoutInflater _inflater;
	
	private View.OnClickListener _listener;
	
	/**
	 * _inflater is only assigned in constructors, so with this one getView always returns null.
	 */
	public ImageText_Adapter(){
		_list = new ArrayList<ImageText_Item>();
		_context = null;
		_inflater = null;
	}

	public ImageText_Adapter(Context context){
		_list = new ArrayList<ImageText_Item>();
		_context = context;
		_inflater = LayoutInflater.from(_context);
	}
	
	public ImageText_Adapter(Context context, List<ImageText_Item>  infos){
		// The caller's list is stored as given, not copied, so outside changes to it show up on
		// the next refresh.
		_list = infos;
		_context = context;
		_inflater = LayoutInflater.from(_context);
	}
	
	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null when there is no inflater or the list is empty.
		if (_inflater == null || _list.size() == 0)	return null;
		
		ListViewItem item;
		
		if (convertView == null) {
			item = new ListViewItem();
			convertView = _inflater.inflate(R.layout.adapter_imagetext, null);
			
			item._layoutItem = (LinearLayout)convertView.findViewById(R.id.imagetext_layout_item);
			item._imageView = (ImageView)convertView.findViewById(R.id.imagetext_image);
			item._textView = (TextView)convertView.findViewById(R.id.imagetext_text);
			
			// The listener is only attached when a row is first inflated, so setItemClick must be
			// called before rows are built; recycled rows keep the listener they got then.
			if (_listener != null){
				item._layoutItem.setOnClickListener(_listener);
			}
			
			convertView.setTag(item);
			
		} else {
			// A recycled row already has its holder in the tag, which avoids repeated findViewById
			// calls.
			item = (ListViewItem)convertView.getTag();
		}
		
		item._textView.setText(_list.get(position)._text);
        
        // The row is white only when both the resource and the bitmap are unset. Otherwise the
        // resource is the background (none when 0) and the bitmap the image.
        if (_list.get(position)._resID == 0 && _list.get(position)._bitmap == null) {
        	
        	item._imageView.setBackgroundColor(Color.WHITE);

        } else {	
        	item._imageView.setBackgroundResource(_list.get(position)._resID);
        	item._imageView.setImageBitmap(_list.get(position)._bitmap);
        }
		
		return convertView;
	}
	
    private final class ListViewItem {
    	ImageView _imageView;
    	LinearLayout _layoutItem;
		TextView _textView;
    }
    
    public List<ImageText_Item> getList() {
		return _list;
	}

	public void setList(List<ImageText_Item> infos) {
		_list = infos;
	}

	public void setItemClick(View.OnClickListener ls){
		_listener = ls;
	}
}
