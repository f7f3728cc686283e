/*
 * Volley image callback that shows a downloaded bitmap in one ImageView, falling back to resource
 * ids for failures and for responses without a bitmap. If the view has a tag, it must equal the
 * listener's url, so a reused view does not receive an image requested for an earlier item.
 */
package zenvetra.library.common.network;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import zenvetra.library.common.utils.StringUtils;

@Deprecated
public class ZenvetraImageDownListener implements ImageLoader.ImageListener{

	private String url;
	private int errorID;
	private int defaultID;
	private ImageView view;	//图片显示控件
	
	
	public ZenvetraImageDownListener(String url, int defaultid,int errorid,ImageView v)
	{
		this.url = url;
		view = v;
		errorID = errorid;
		defaultID = defaultid;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if (errorID != 0 && view != null) 
		{
			view.setImageResource(errorID);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null) 
		{
			if(view != null)
			{
				String tag = (String) view.getTag();//获取ViewTag属性
				// The tag must be a String or null for the cast above. An untagged view accepts
				// any bitmap.
				if(StringUtils.isNullOrEmpty(tag))//此控件是否设置有URL标签
				{
					view.setImageBitmap(response.getBitmap());
				}
				else//检查此url标签是否和当前服务器获取到的标签相同
				{if (tag.equals(url)) view.setImageBitmap(response.getBitmap());}
			}
		}
		else
		{
			if (defaultID != 0 && view !=null) 
			{
				view.setImageResource(defaultID);
			}
			
		}
	}

	
}
