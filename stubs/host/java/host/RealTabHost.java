// Robolectric's own TabHost and TabSpec shadows keep the tab indicators out of the TabWidget (getTabWidget().getChildAt(i)
// is null) and never switch tabs as the real TabHost does; registered in robolectric.properties, these
// let the real TabHost run.
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
