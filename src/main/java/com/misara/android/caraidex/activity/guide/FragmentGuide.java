/*
 * Builds the welcome screen: an outer horizontal ViewPager holds a single page, and that page
 * hosts a vertical pager of four welcome pages built by index in getWelcomeView. Login and
 * register buttons hand navigation to the host ActivityGuide, passing the same slide-in and
 * slide-out animation pair. Views are found through the host activity inside onActivityCreated,
 * after the fragment layout is attached, so initView depends on that call order. Analytics page
 * start and end calls bracket onResume and onPause under the class simple name.
 */
package com.misara.android.caraidex.activity.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misara.android.caraidex.customtool.verticalviewpager.BasePagerAdapter;
import com.misara.android.caraidex.customtool.verticalviewpager.VerticalAdapter;
import com.misara.android.caraidex.customtool.verticalviewpager.VerticalViewPager;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentGuide extends BaseFragment {

	/**
	 * Host activity, cast in onActivityCreated; it performs all navigation, so hosting this
	 * fragment in any other activity fails that cast with ClassCastException.
	 */
	private ActivityGuide _rootActivity;
	
	private ViewPager _viewPager;
	
	private LayoutInflater _inflater;
	
	/**
	 * _pageViews feeds the outer pager and only ever holds one entry; _verticalViews holds the
	 * four welcome pages, in display order.
	 */
	private List<View> _pageViews;
	private List<View> _verticalViews;
	
	private VerticalViewPager _verticalPager;
	private VerticalAdapter _verticalAdapter;
	
	private BasePagerAdapter _baseAdapter;
	
	private Button _btnRegister,_btnLogin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide, container,false);
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    _rootActivity = (ActivityGuide)getActivity();
	    initView();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName()); 
		super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	private void initView(){
		// Looked up on the activity rather than on the fragment's root view; this works because by
		// onActivityCreated the inflated fragment layout is part of the activity's hierarchy.
		_viewPager = (ViewPager)_rootActivity.findViewById(R.id.guide_viewpager_pic);
		// Must be set before the getWelcomeView calls below, which inflate through this field.
		_inflater = _rootActivity.getLayoutInflater();
		
		_verticalViews = new ArrayList<View>();
		_pageViews = new ArrayList<View>();
		
		// The add order is the vertical page order, so index 0 is the first page shown and index 3
		// the last.
		_verticalViews.add(getWelcomeView(0));
		_verticalViews.add(getWelcomeView(1));
		_verticalViews.add(getWelcomeView(2));
		_verticalViews.add(getWelcomeView(3));
		
		View view1 = _inflater.inflate(R.layout.viewpager_verticalpage_main, null);
		_pageViews.add(view1);
		_verticalPager = (VerticalViewPager)view1.findViewById(R.id.viewpager_verticalpage_view);
		_verticalAdapter = new VerticalAdapter(_verticalViews);
		_verticalPager.setAdapter(_verticalAdapter);
		
		// With a single container page the outer pager has nothing to swipe to horizontally; the
		// paging the user sees comes from the vertical pager inside it.
		_baseAdapter = new BasePagerAdapter(_pageViews);
		_viewPager.setAdapter(_baseAdapter);
		
		_btnLogin = (Button) _rootActivity.findViewById(R.id.guide_btn_login);
		_btnRegister = (Button) _rootActivity.findViewById(R.id.guide_btn_register);
		
		_btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.jumpToLogin(R.anim.move_in_right,R.anim.move_out_left);
			}
		});
		
		_btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rootActivity.jumpToRegister(R.anim.move_in_right,R.anim.move_out_left);
			}
		});
	}
	
	/**
	 * Inflates a new copy of the shared page layout on every call and customizes it by index. It
	 * highlights the matching indicator dot (point1 for id 0, point4 for id 3) so each page marks
	 * its own position, and it sets the description text. Ids 1 to 3 also swap the background
	 * image, so id 0 keeps the layout's default background. An id outside 0 to 3 returns the
	 * layout unchanged.
	 */
	private View getWelcomeView(int id){
		View view = _inflater.inflate(R.layout.item_viewpager_verticalpage, null);
		if (id == 0) {
			ImageView img1 = (ImageView) view.findViewById(R.id.verticalpage_image_point1);
			img1.setBackgroundResource(R.drawable.point_select);
			TextView text = (TextView) view.findViewById(R.id.verticalpage_text_des);
			text.setText("信用卡支付\n先用后付等您来体验");
		} else if (id == 1) {
			ImageView img2 = (ImageView) view.findViewById(R.id.verticalpage_image_point2);
			img2.setBackgroundResource(R.drawable.point_select);
			ImageView imgBg = (ImageView) view.findViewById(R.id.verticalpage_image_backbg);
			imgBg.setBackgroundResource(R.drawable.welcome2);
			TextView text = (TextView) view.findViewById(R.id.verticalpage_text_des);
			text.setText("每次选择   都是美好");
		} else if (id == 2) {
			ImageView img3 = (ImageView) view.findViewById(R.id.verticalpage_image_point3);
			img3.setBackgroundResource(R.drawable.point_select);
			ImageView imgBg = (ImageView) view.findViewById(R.id.verticalpage_image_backbg);
			imgBg.setBackgroundResource(R.drawable.welcome3);
			TextView text = (TextView) view.findViewById(R.id.verticalpage_text_des);
			text.setText("以前你等车 现在车等你!");
		} else if (id == 3) {
			ImageView img4 = (ImageView) view.findViewById(R.id.verticalpage_image_point4);
			img4.setBackgroundResource(R.drawable.point_select);
			// Only the last page replaces this arrow image.
			ImageView imgNext = (ImageView) view.findViewById(R.id.verticalpage_image_next);
			imgNext.setBackgroundResource(R.drawable.login_prev);
			ImageView imgBg = (ImageView) view.findViewById(R.id.verticalpage_image_backbg);
			imgBg.setBackgroundResource(R.drawable.welcome4);
			TextView text = (TextView) view.findViewById(R.id.verticalpage_text_des);
			text.setText("车友助理   更美好  更自然");
		}
		return view;
	}
}
