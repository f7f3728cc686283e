/*
 * Shows a driver's reviews in a list view, with rows recycled through a ListViewItem holder. Each
 * row's header combines info.getHead() with the comment date. When the review text is empty, the
 * body shows a fixed phrase picked by the integer part of the score. The rating bar always shows
 * the raw score. getCommentTime separately formats a comment's month and day.
 */
package com.misara.android.caraidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misara.android.caraidex.struct.DiscussInfo;
import com.misara.android.zdj.R;

import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Adapter_DriverDetailDiscuss extends BaseAdapter
{
	private Context _context;
	private LayoutInflater _layout;
	private List<DiscussInfo> _list;
	
	public Adapter_DriverDetailDiscuss(Context context)
	{
		_list=new ArrayList<DiscussInfo>();
		_context=context;
		_layout=LayoutInflater.from(_context);
	}
	public Adapter_DriverDetailDiscuss(Context context,List<DiscussInfo> list)
	{
		_list=list;
		_context=context;
		_layout=LayoutInflater.from(_context);
	}
	@Override
	public int getCount()
	{
		return _list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// With no inflater or no reviews, no row view is built.
		if (_layout==null || _list.size()==0)
		{
			return null;
		}
		ListViewItem viewItem=null;
		if (convertView==null)
		{
			viewItem=new ListViewItem();
			convertView=_layout.inflate(R.layout.listview_discuss_item, null);
			
			viewItem._textHead=(TextView)convertView.findViewById(R.id.discussitem_text_head);
			viewItem._textContent=(TextView)convertView.findViewById(R.id.discussitem_text_content);
			viewItem._ratingStar=(RatingBar)convertView.findViewById(R.id.discussitem_ratingbar_stars);
			
			convertView.setTag(viewItem);
		}
		else
		{
			viewItem=(ListViewItem)convertView.getTag();
		}
		DiscussInfo info=_list.get(position);
		Calendar cal=Calendar.getInstance();
		// CommentTime is treated as epoch milliseconds and read in the device's default time zone.
		cal.setTimeInMillis((long)info.CommentTime);
		viewItem._textHead.setText("来至\""+info.getHead()+"\" "+StringUtils.getDateStr(cal));
		if (StringUtils.isNullOrEmpty(info.CommentContent))
		{
			// The score is truncated before the switch, so 4.5 picks case 4. A score outside 1 to
			// 5 matches no case and leaves the body text as it was.
			switch ((int)(info.Score))
			{
			case 1:
				viewItem._textContent.setText("服务很差");
				break;
			case 2:
				viewItem._textContent.setText("服务较差");
				break;
			case 3:
				viewItem._textContent.setText("服务一般");
				break;
			case 4:
				viewItem._textContent.setText("服务很好");
				break;
			case 5:
				viewItem._textContent.setText("非常满意");
				break;
			}
		}
		else
		{
			viewItem._textContent.setText(info.CommentContent);
		}
		
		viewItem._ratingStar.setRating(info.Score);
		return convertView;
	}
	public List<DiscussInfo> getList() {
		return _list;
	}
	public void setList(List<DiscussInfo> list) {
		this._list = list;
	}
	private final class ListViewItem
	{
		TextView _textHead;
		TextView _textContent;
		RatingBar _ratingStar;
	}
	/**
	 * Builds a two-digit month and day from CommentTime. Calendar.MONTH is zero-based, hence the
	 * +1. For 5 March the result is "03月05日".
	 */
	public String getCommentTime(DiscussInfo info)
	{
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis((long)info.CommentTime);
		String str="";
		if (cal.get(Calendar.MONTH)+1>=10)
		{
			str+=(cal.get(Calendar.MONTH)+1)+"月";
		}
		else
		{
			str+="0"+(cal.get(Calendar.MONTH)+1)+"月";
		}
		if (cal.get(Calendar.DAY_OF_MONTH)>=10)
		{
			str+=cal.get(Calendar.DAY_OF_MONTH)+"日";
		}
		else
		{
			str+="0"+cal.get(Calendar.DAY_OF_MONTH)+"日";
		}
		return str;
	}
}
