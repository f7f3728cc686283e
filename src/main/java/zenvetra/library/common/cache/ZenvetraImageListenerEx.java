/*
 * Shows an image in an ImageView for one URL, as a callback for both Volley's ImageLoader and
 * CacheMgr's local loads, with resource IDs for default and error backgrounds. For a Volley
 * bitmap, the view's height can first be set from the bitmap's aspect ratio, and the bitmap is
 * then copied with rounded corners or cut to a circle before it is shown. The view's String tag
 * guards each result: a bitmap is shown only when the tag is empty or equals _url. The options are
 * plain fields read when a callback arrives, so they take effect only if set before the result is
 * delivered.
 */
package zenvetra.library.common.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

/**
 * Works like ZenvetraImageListener, plus optional aspect-fit height and a rounded-corner or circle
 * crop. These extras apply to Volley results only; onSuccess shows bitmaps unchanged.
 */
public class ZenvetraImageListenerEx implements ImageLoader.ImageListener, CacheMgr.OnBitmapListener{

	protected String _url;
	private ImageView _view;
	private int _errorID;
	private int _defaultID;
	private int _viewWidth;
	private int _viewHeight;
	/**
	 * When set, onResponse computes the height from _viewWidth. A width of zero, as the
	 * two-argument constructor leaves it, yields a height of 0.
	 */
	private boolean _autoHeight = false;
	
	/**
	 * -1 means no rounding. Any other value is the corner radius in pixels and takes precedence
	 * over _circleInfo.
	 */
	private int _bitmapCorner = -1;
	private CircleInfo _circleInfo = null;
	
	
	public ZenvetraImageListenerEx(String url, ImageView view){
		this(url, view, 0, 0);
	}
	
	public ZenvetraImageListenerEx(String url, ImageView view, int width, int height){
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

	public void setAutoHeight(boolean autoHeight){
		_autoHeight = autoHeight;
	}
	
	public void setBitmapCorner(int corner){
		_bitmapCorner = corner;
	}
	
	/**
	 * Resetting the center to -1 makes checkCorner take it from the next bitmap.
	 */
	public void setCircleInfo(int r){
		if(_circleInfo == null){
			_circleInfo = new CircleInfo();
		}
		_circleInfo._radius = r;
		_circleInfo._cx = -1;
		_circleInfo._cy = -1;
	}
	
	private Bitmap checkCorner(Bitmap bitmap){
		Bitmap map = bitmap;
		if(_bitmapCorner != -1){
			map = cornerBitmap(bitmap);
		}
		else if(_circleInfo != null){
			
			// The center is taken once, from the first bitmap, and kept for later bitmaps until
			// setCircleInfo resets it. A 200 x 100 bitmap gives a center of (100, 50).
			if(_circleInfo._cx == -1 || _circleInfo._cy == -1){
				_circleInfo._cx = bitmap.getWidth()/2;
				_circleInfo._cy = bitmap.getHeight()/2;
			}
			
			map = circleBitmap(_circleInfo._cx, _circleInfo._cy, _circleInfo._radius,bitmap);
		}
		
		return map;
	}
	
	private Bitmap cornerBitmap(Bitmap bitmap){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// Only this color's full alpha matters. SRC_IN keeps bitmap pixels where the mask is
		// opaque, so the area outside the rounded rectangle stays transparent from drawARGB.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = _bitmapCorner;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	private Bitmap circleBitmap(int cx, int cy, int radius,Bitmap bitmap){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		// This is the square bounding the circle, used as both source and destination so pixels
		// stay in place. Radius 50 at (100, 50) gives 50, 0, 150, 100. The output keeps the
		// input's size, with everything outside the circle transparent.
		final Rect rect = new Rect(cx - radius, cy - radius, cx - radius + radius * 2, cy - radius + radius * 2);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectF, paint);

		return output;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if(_errorID != 0 && _view!=null){
			_view.setBackgroundResource(_errorID);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		
		// Volley's ImageLoader calls back with a null bitmap while the image is not yet cached, so
		// the else branch shows the default image during the request.
		if(response.getBitmap() != null){
			
			if(_view != null){
				Bitmap bitmap = response.getBitmap();
				String value = (String) _view.getTag();
				
				//重新计算高度
				if(_autoHeight){
					// The height is the bitmap's height divided by its width, times the view
					// width. An 800 x 600 bitmap in a 400-wide view gives 0.75 * 400 = 300. The
					// double division keeps the fraction until the final cast truncates it.
					_viewHeight = (int) ((double) bitmap.getHeight()/ bitmap.getWidth() * _viewWidth);
					// Existing params are changed in place. A view without params gets new ones of
					// _viewWidth by _viewHeight.
					if(_view.getLayoutParams() != null){
						_view.getLayoutParams().height = _viewHeight;
					}
					else{
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(_viewWidth, _viewHeight);
						_view.setLayoutParams(lp);;
					}
				}
				
				// Resizing and cropping run before the tag check. The crop returns a new bitmap
				// and leaves the one Volley delivered unchanged.
				bitmap = checkCorner(bitmap);
				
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
		else{
			
			//设置图片为空，
			if(_view != null){
				_view.setImageBitmap(null);
			}
			
			//如果设置了默认图片，则设置背景为默认图片
			if(_defaultID != 0 && _view!=null){
				_view.setBackgroundResource(_defaultID);
			}
		}
		
	}

	@Override
	public void onError(String content) {
		
		CommonFun.showDebugMsg(null, content);
		
		if(_errorID != 0 && _view!=null){
			_view.setBackgroundResource(_errorID);
		}
		
	}

	@Override
	public void onSuccess(Bitmap bitmap) {
		if(_view != null){
			// CacheMgr in this document passes only non-null bitmaps here and sends misses to
			// onError instead.
			if(bitmap == null){
				
				//设置图片为空
				_view.setImageBitmap(null);
				
				//如果设置了默认图片，则设置背景为默认图片
				if(_defaultID != 0 && _view!=null){
					_view.setBackgroundResource(_defaultID);
				}
			}
			else{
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
			
			
		}
	}
	
	/**
	 * -1 in _cx or _cy marks the center as unset.
	 */
	private class CircleInfo{
		int _cx = -1;
		int _cy = -1;
		int _radius = -1;
	}

}
