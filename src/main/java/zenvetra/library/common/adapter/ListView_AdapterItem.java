package zenvetra.library.common.adapter;

import android.content.Context;
import android.view.View;

/**
 * 框架的列表项目接口类
 *
 */
public interface ListView_AdapterItem {

    /**
     * 初始化界面布局
     */
    public View initView(Context myContext);

    /**
     * 更新列表项目视图
     * @param obj
     */
    public void updateView(Object obj);
}
