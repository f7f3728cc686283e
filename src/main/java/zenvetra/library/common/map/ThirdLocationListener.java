/*
 * Keeps a list of location observers through weak references, so registering an observer does not
 * keep it alive. Adding skips an observer that is already present, compared by identity, and
 * removing also drops entries whose observer has been garbage collected.
 */
package zenvetra.library.common.map;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度和高德地图的BDLocationListener和AMapLocationListener的中间监听函数，
 * 用于对外提供统一的定位回调；
 * <b>注意:使用它需要实现ThirdLocationNotify接口并 添加addNotify方法去获取百度或高德地图的数据进行从新封装成新的对象供其使用</b><br>
 */
public class ThirdLocationListener {

	/** 通知列表 */
	public List<WeakReference<ThirdLocationNotify>> _notifyList
											= new ArrayList<WeakReference<ThirdLocationNotify>>();

	/**
	 * 添加通知
	 * 
	 * @param notify ThirdLocationNotify
	 */
	public void addNotify(ThirdLocationNotify notify) {
		if(notify != null){
			// 检查已经存在的通知
			for (int i = 0; i < _notifyList.size(); i++) {
				WeakReference<ThirdLocationNotify> wf = _notifyList.get(i);
				ThirdLocationNotify f = wf.get();
				// Compares by identity, so an equal but distinct object is still added.
				if (f == notify) {
					return;
				}
			}
			WeakReference<ThirdLocationNotify> nf = new WeakReference<ThirdLocationNotify>(
					notify);
			_notifyList.add(nf);
		}
	}

	/**
	 * 移除通知
	 * 
	 * @param notify ThirdLocationNotify
	 */
	public void removeNotify(ThirdLocationNotify notify) {
		for (int i = 0; i < _notifyList.size(); i++) {
			WeakReference<ThirdLocationNotify> wf = _notifyList.get(i);
			ThirdLocationNotify f = wf.get();
			// Cleared references are pruned here as well; passing null removes only those.
			if (f == null || f == notify) {
				// Stepping the index back means the next entry, which has shifted into this slot,
				// is not skipped.
				_notifyList.remove(i--);
			}
		}
	}
	
	/**
	 * 获取通知的数量
	 * 
	 * @return 通知数量
	 */
	public int getNotifySize(){
		// The count includes cleared references that removeNotify has not yet pruned.
		return _notifyList.size();
	}

}
