/*
 * Lists candidate drivers for a car order, with each row showing the driver's name and number of
 * accepted orders, the vehicle type and colour, a read-only star rating and a selection highlight.
 * The head image gets a default drawable and is then filled asynchronously through the
 * application's downloadImage. The view's tag records which thumbnail URL a row currently expects,
 * so MyImageListener can discard a bitmap that arrives after the row has been recycled for another
 * driver.
 */
package com.misara.android.caraidex.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.struct.UseCarInfo;
import com.misara.android.zdj.R;

import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Adapter_CarList extends BaseAdapter {
	private BaseActivity _context;
	private List<UseCarInfo> _list = new ArrayList<UseCarInfo>();
	private LayoutInflater _layout;

	public Adapter_CarList(BaseActivity context) {
		_context = context;
		_layout = LayoutInflater.from(_context);
	}

	public Adapter_CarList(BaseActivity context, List<UseCarInfo> list) {
		_list = list;
		_context = context;
		_layout = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return (_list == null ? 0 : _list.size());
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ListViewItem {
		TextView _textCarInfo;
		TextView _textDriverName;
		TextView _textSelect;

		RatingBar _rbScore;
		ImageView _imageHead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (_layout == null || _list.size() == 0)
			return null;

		ListViewItem holder = null;
		if (convertView == null) {
			holder = new ListViewItem();

			convertView = _layout.inflate(R.layout.adapter_carlist, null);

			holder._textCarInfo = (TextView) convertView.findViewById(R.id.carlistitem_text_carno);
			holder._rbScore = (RatingBar) convertView.findViewById(R.id.carlistitem_ratingbar_stars);
			holder._imageHead = (ImageView) convertView.findViewById(R.id.carlistitem_image_head);
			holder._textDriverName = (TextView) convertView.findViewById(R.id.carlistitem_text_drivername);
			holder._textSelect=(TextView)convertView.findViewById(R.id.carlistitem_text_select);

			convertView.setTag(holder);
		} else {
			holder = (ListViewItem) convertView.getTag();
		}

		UseCarInfo info = _list.get(position);
		// UseCarTimes follows the name as the count of orders the driver has accepted.
		holder._textDriverName.setText(info.FamilyName + " 已接单:"+info.UseCarTimes + "次");
		holder._textCarInfo.setText(info.VehicleType + "   " + info.CarColor);
		holder._rbScore.setRating(info.Score);
		// Indicator mode makes the bar display-only, so the user cannot change the score.
		holder._rbScore.setIsIndicator(true);

		// Select comes from the data item, so the highlight (blue background with white text,
		// otherwise white with black) follows the item and not the recycled view.
		if(info.Select)
		{
			holder._textSelect.setBackgroundColor(Color.rgb(66, 165, 239));
			holder._textSelect.setTextColor(Color.WHITE);
		}
		else
		{
			holder._textSelect.setBackgroundColor(Color.WHITE);
			holder._textSelect.setTextColor(Color.BLACK);			
		}

		// The driver icon is set as the background and the circle drawable is overlaid as the
		// foreground, so a reused row shows the default until a download replaces the background.
		holder._imageHead.setBackgroundResource(R.drawable.usecar_drivericon);
		holder._imageHead.setImageResource(R.drawable.circle);

		// The tag is written before the download starts. For example, if a row first shows
		// thumbnail A and is reused for thumbnail B, the tag becomes B, and a late reply for A
		// fails the equality check in onResponse.
		if (StringUtils.isNullOrEmpty(info.Thumbnail) == false) {
			holder._imageHead.setTag(info.Thumbnail);
			MyImageListener myls = new MyImageListener(info.Thumbnail, 0, 0,holder._imageHead);
			CarAidApplication app = (CarAidApplication) _context.getApplication();
			app.downloadImage(info.Thumbnail,holder._imageHead,myls);
		}
		else
		{
			// No thumbnail expected: the tag takes the driver id, which no download's URL matches.
			holder._imageHead.setTag(info.DriverID);
		}

		CarAidApplication app = (CarAidApplication) _context.getApplication();
		// When Picture is present it is loaded into the same ImageView through the two-argument
		// downloadImage, independently of the thumbnail listener.
		if (StringUtils.isNullOrEmpty(info.Picture) == false)
			app.downloadImage(info.Picture,holder._imageHead);

		return convertView;
	}

	public List<UseCarInfo> getList() {
		return _list;
	}

	public void setList(List<UseCarInfo> list) {
		this._list = list;
	}

	/**
	 * Applies a downloaded bitmap as the view's background with the circle drawable on top, but
	 * only when the view's tag is empty or equals this listener's URL.
	 */
	private class MyImageListener implements ImageLoader.ImageListener {
		private String _url;
		private ImageView _view;
		private int _errorID;
		private int _defaultID;

		public MyImageListener(String url, int defaultRes, int errorRes,ImageView view) {
			_url = url;
			_errorID = errorRes;
			_defaultID = defaultRes;
			_view = view;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Zero ids mean no replacement image; getView passes 0 for both, so failed or empty
			// replies leave the default icon in place.
			if (_errorID != 0 && _view != null)
				_view.setImageResource(_errorID);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response.getBitmap() != null) {
				// 加载图片成功,显示
				if (_view != null) {
					Bitmap bitmap = response.getBitmap();
					BitmapDrawable d = new BitmapDrawable(_context.getResources(),bitmap);
					String tag = (String) _view.getTag();
					if (StringUtils.isNullOrEmpty(tag)) {
						_view.setBackgroundDrawable(d);
						_view.setImageResource(R.drawable.circle);
					} else if (tag.equals(_url)) {
						_view.setBackgroundDrawable(d);
						_view.setImageResource(R.drawable.circle);
					}
				}
			} else {
				if (_defaultID != 0 && _view != null)
					_view.setImageResource(_defaultID);
			}
		}
	}
}
