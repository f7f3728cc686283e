/*
 * Base fragment that logs each lifecycle callback through CommonFun, tagged with the subclass's
 * simple name, then keeps the support Fragment behavior. The _active flag is set in onResume and
 * cleared in onPause, so it marks the span in which the fragment is in the foreground.
 */
package zenvetra.library.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenvetra.library.common.utils.CommonFun;

public class BaseFragment extends Fragment {
	protected boolean _active = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onCreateView");
		// The base Fragment returns null here, so a subclass that needs a UI must override this
		// and return its own view; calling super.onCreateView from the override still logs the
		// step.
		return super.onCreateView(inflater, container, savedInstanceState); 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onActivityCreated");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		_active = true;
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		_active = false;
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onPause");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		

		CommonFun.showDebugMsg(this.getClass().getSimpleName(), "onDetach");
	}
}
