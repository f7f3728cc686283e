/*
 * Feeds a list of drivers into a list view, one inflated row per driver, and recycles rows through
 * a ChildItem holder kept in each row's view tag. itemShow fills a row. Row 0 also shows a header
 * with the address given to setHeadAddr. Each driver photo is downloaded through the application's
 * downloadImage with a MyImageListener. That listener applies the bitmap only while the
 * ImageView's tag still matches the requested URL. Tapping a row's info area reads the driver id
 * stored in that area's tag and passes it to the activity's jumpToDriverDetail.
 */
package com.misara.android.caraidex.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.misara.android.caraidex.activity.drive.ActivityDriverList;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ConstFun;
import com.misara.android.caraidex.struct.DriverInfo;
import com.misara.android.zdj.R;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Drive_DriverList extends BaseAdapter
{
	private LayoutInflater _layout;
	private List<DriverInfo> _list;
	private ActivityDriverList _rootActivity;
	private CarAidApplication _app;
	/**
	 * Header address for row 0. It stays null until setHeadAddr is called.
	 */
	private String _addr;
	
	public Adapter_Drive_DriverList(ActivityDriverList context,CarAidApplication app)
	{
		_list=new ArrayList<DriverInfo>();
		_rootActivity=context;
		_layout=LayoutInflater.from(_rootActivity);
		_app=app;
	}
	/**
	 * Keeps the caller's list reference rather than copying it, so rows built later read whatever
	 * that list holds at the time.
	 */
	public Adapter_Drive_DriverList(ActivityDriverList context,List<DriverInfo> list,CarAidApplication app)
	{
		_list=list;
		_rootActivity=context;
		_layout=LayoutInflater.from(_rootActivity);
		_app=app;
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as zero rows.
		return (_list==null)?0:_list.size();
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
		if (_list.size()==0)
		{
			return null;
		}
		
		ChildItem item=null;
		// On first inflation every subview is looked up once and the holder is stored in the
		// view's tag. A recycled view reuses that holder, so itemShow must reset every visibility,
		// text and tag, because the view may still carry another position's values.
		if(convertView==null)
		{
			item=new ChildItem();
			convertView=_layout.inflate(R.layout.adapter_driverlist, null);
			item._layoutInfo=(LinearLayout)convertView.findViewById(R.id.lvdriveritem_layout_info);
			item._imageHead=(ImageView)convertView.findViewById(R.id.lvdriveritem_image_head);
			item._textName=(TextView)convertView.findViewById(R.id.lvdriveritem_text_name);
			item._ratingBarStars=(RatingBar)convertView.findViewById(R.id.lvdriveritem_ratingbar_stars);
			item._textDistance=(TextView)convertView.findViewById(R.id.lvdriveritem_text_distance);
			item._textState=(TextView)convertView.findViewById(R.id.lvdriveritem_text_state);
			item._layoutHead=(LinearLayout)convertView.findViewById(R.id.lvdriveritem_layout_head);
			item._textHint=(TextView)convertView.findViewById(R.id.lvdriveritem_text_hint);
			item._textAddr=(TextView)convertView.findViewById(R.id.lvdriveritem_text_addr);
			item._progressBar=(ProgressBar)convertView.findViewById(R.id.lvdriveritem_progressbar_load);
			item._textPolice=(TextView)convertView.findViewById(R.id.lvdriveritem_text_police);
			convertView.setTag(item);
		}
		else
		{
			item=(ChildItem)convertView.getTag();
		}
		
		item._imageHead.setImageResource(R.drawable.driver_icon);
		itemShow(position, item);
		
		return convertView;
	}
	
	private ChildItem itemShow(int position,ChildItem item)
	{
		DriverInfo info=_list.get(position);
		// Only the first row shows the header with the address. Every other row hides it. The hint
		// gets ArriveTime, but both branches keep it hidden.
		if (position==0)
		{
			item._textHint.setText(info.ArriveTime);
			item._textAddr.setText(_addr);
			item._layoutHead.setVisibility(View.VISIBLE);
			item._textHint.setVisibility(View.GONE);
			item._progressBar.setVisibility(View.GONE);
		}
		else
		{
			item._layoutHead.setVisibility(View.GONE);
			item._textHint.setVisibility(View.GONE);
			item._progressBar.setVisibility(View.GONE);
		}
		// The click listener below reads this driver id back from the tag. It is not captured from
		// info.
		item._layoutInfo.setTag(info.DriverID);
		item._textName.setText(info.TrueName+" 已代驾"+info.DriverTimes+"次");
	    item._ratingBarStars.setRating(info.Score);
	    item._ratingBarStars.setIsIndicator(true);
	    item._textDistance.setText(ConstFun.getDistanceFromDouble(info.Distance));
	    item._textState.setText("驾龄 "+info.DriverAge+"年 安全行驶"+info.SafeDriveKM+"万公里");
    
	    //显示图标
	    item._imageHead.setBackgroundResource(R.drawable.driver_icon);
	    // The default icon becomes the background, with the circle image drawn on top. A
	    // downloaded photo later replaces only the background, so the circle stays over it.
	    item._imageHead.setImageResource(R.drawable.circle);

	    // The URL in the tag marks which request this view is waiting for. If the row is recycled
	    // for another driver before the download finishes, the tag changes and MyImageListener
	    // drops the late bitmap.
	    if (!StringUtils.isNullOrEmpty(info.Picture))
	    {
	    	item._imageHead.setTag(info.Picture);
	    	// Default and error ids of 0 mean that neither a pending load nor a failed load
	    	// changes the image, so the default icon stays.
	    	MyImageListener myls = new MyImageListener(info.Picture,0,0,item._imageHead); // 监听事件
	    	_app.downloadImage(info.Picture, item._imageHead, myls);
	    }
	    else
	    {
	    	// No photo expected: the tag takes the driver id, which no download's URL matches.
	    	item._imageHead.setTag(info.DriverID);
	    }
	    
	    // Only an IsPolice value of 1 selects the police-certification label. Any other value gets
	    // the app's own certification label.
	    if (info.IsPolice==1)
	    {
			item._textPolice.setText("贵阳交警部门认证");
		}
	    else
	    {
	    	 item._textPolice.setText("车友助理认证");
		}
	    // The id is read from the clicked view's tag at click time. A null or empty id only logs a
	    // debug message and does not navigate.
	    item._layoutInfo.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				String account = (String)v.getTag();
				if(account == null || account.length() == 0){
					CommonFun.showDebugMsg(null, "account is null");
				}else{
					_rootActivity.jumpToDriverDetail(account, R.anim.move_in_right, R.anim.move_out_left);
				}
			}
		});
	    return item;
	}
	
	public List<DriverInfo> get_list() {
		return _list;
	}
	public void set_list(List<DriverInfo> _list) {
		this._list = _list;
	}
	/**
	 * A null address is replaced by a fixed failure text, so the header never shows null.
	 */
	public void setHeadAddr(String addr)
	{
		if (addr==null)
		{
			_addr="定位失败";
		}
		else
		{
			_addr=addr;
		}
	}
	public String getHeadAddr()
	{
		return _addr;
	}
	
	private final class ChildItem
	{
		LinearLayout _layoutInfo;
		ImageView _imageHead;
		TextView _textName;
		RatingBar _ratingBarStars;
		TextView _textDistance;
		TextView _textState;
		
		LinearLayout _layoutHead;
		TextView _textHint;
		TextView _textAddr;
		ProgressBar _progressBar;
		TextView _textPolice;
	}
	
	/**
	 * Volley image callback for one ImageView. It remembers the URL it was created for so it can
	 * tell whether the view has since been bound to a different image.
	 */
	private class MyImageListener implements ImageLoader.ImageListener
	{
		private String _url;
		private int _defaultID;
		private int _errorID;
		private ImageView _view;
		
		public MyImageListener(String url,int defaultRes,int errorRes,ImageView view)
		{
			_url=url;
			_errorID=errorRes;
			_defaultID=defaultRes;
			_view=view;
		}
		@Override
		public void onErrorResponse(VolleyError error)
		{
			if(_errorID != 0 && _view!= null){
				_view.setImageResource(_errorID);
			}
		}

	    @Override
	    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
	    {
	        // Volley's ImageLoader can call onResponse first with a null bitmap while the request
	        // is still loading. In that case only a non-zero default id changes the view.
	        if (response.getBitmap() != null) {
	        	if(_view!= null){
	        		Bitmap bitmap = response.getBitmap();
	        		BitmapDrawable d = new BitmapDrawable(_rootActivity.getResources(),bitmap);
	        		String tag = (String)_view.getTag();
	        		// A null or empty tag accepts any bitmap. Otherwise the bitmap is applied only
	        		// when the tag still equals this listener's URL.
	        		if (StringUtils.isNullOrEmpty(tag)) 
	        		{
	        			_view.setBackgroundDrawable(d);
	            		_view.setImageResource(R.drawable.circle);
					}
	        		else 
	        		{
	        			if (tag.equals(_url)) 
	        			{
	        				_view.setBackgroundDrawable(d);
	                		_view.setImageResource(R.drawable.circle);
						}
					}
	        		
	        	}
	        } else if(_defaultID != 0 && _view!= null){
	                _view.setImageResource(_defaultID);
	        }
	    }
	}
	

}
