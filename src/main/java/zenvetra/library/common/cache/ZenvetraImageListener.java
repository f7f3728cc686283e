package zenvetra.library.common.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import zenvetra.library.common.base.Logger;
import zenvetra.library.common.utils.StringUtils;

/**
 * Binds one URL to an ImageView for Volley responses and for CacheMgr local loads.
 */
public class ZenvetraImageListener implements ImageLoader.ImageListener, CacheMgr.OnBitmapListener{

	protected String _url;
	private ImageView _view;
	private int _errorID;
	private int _defaultID;
	private int _viewWidth;
	private int _viewHeight;
	
	
	public ZenvetraImageListener(String url, ImageView view){
		this(url, view, 0, 0);
	}
	
	public ZenvetraImageListener(String url, ImageView view, int width, int height){
		_url = url;
		_view = view;
		_viewWidth = width;
		_viewHeight = height;
	}
	
	public int getErrorID() {
		return _errorID;
	}

	public void setErrorID(int errorID) {
		_errorID = errorID;
	}

	public int getDefaultID() {
		return _defaultID;
	}

	/**
	 * Applies the default as the background at once, so it shows before any load finishes.
	 */
	public void setDefaultID(int defaultID) {
		_defaultID = defaultID;
		if(_defaultID != 0 && _view != null){
			_view.setBackgroundResource(defaultID);
		}
	}

	public int getViewWidth() {
		return _viewWidth;
	}

	public int getViewHeight() {
		return _viewHeight;
	}

	public String getUrl() {
		return _url;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(_errorID != 0 && _view!=null){
			_view.setBackgroundResource(_errorID);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		
		if(_view != null){
			if(response.getBitmap() != null){
				Bitmap bitmap = response.getBitmap();
				// The view tag must be a String. An empty or null tag accepts any result. A tag
				// naming another URL means the view was rebound, so the stale result is dropped.
				String value = (String) _view.getTag();
				if(StringUtils.isNullOrEmpty(value)){
					_view.setImageBitmap(bitmap);
				}
				else{
					if(value.equals(_url)){
						_view.setImageBitmap(bitmap);
					}
					else{
						
						// A stale result for an earlier URL leaves the view as it is.
					}
				}
			}
			else{
				
				//设置图片为空，
				_view.setImageBitmap(null);
				
				//如果设置了默认图片，则设置背景为默认图片
				if(_defaultID != 0 && _view!=null){
					_view.setBackgroundResource(_defaultID);
				}
			}
			
		}
		
	}

	@Override
	public void onError(String content) {
		
		Logger.showDebugMsg(content);
		
		if(_errorID != 0 && _view!=null){
			_view.setBackgroundResource(_errorID);
		}
		
	}

	@Override
	public void onSuccess(Bitmap bitmap) {
		if(_view != null){
			if(bitmap == null){
				
				//设置图片为空
				_view.setImageBitmap(null);
				
				//如果设置了默认图片，则设置背景为默认图片
				if(_defaultID != 0 && _view!=null){
					_view.setBackgroundResource(_defaultID);
				}
				
				return;
			}
			
			String value = (String) _view.getTag();
			// Applies the same tag rule as onResponse.
			if(StringUtils.isNullOrEmpty(value)){
				_view.setImageBitmap(bitmap);
			}
			else{
				if(value.equals(_url)){
					_view.setImageBitmap(bitmap);
				}
				else{
					
					// A stale result for an earlier URL leaves the view as it is.
				}
			}
		}
	}

}
