/*
 * Looks up a flight by number and date through an external flight API and, once the user accepts a
 * result, stores it in the hosting ActivityUseCarDetail's _useCarInfo before going back. The date
 * button opens a date-only picker that replaces _cal. Submit checks the number and that the date
 * is not before today, then disables itself and sends the query. The shared _network callback
 * handles the flight reply and, when the service type is UseCarPriceMgr.s_fromAir, a follow-up
 * GetOpenService check of the arrival city. showMsgDlg then shows the flight, and its OK button
 * hands _airPlan back to the activity.
 */
package com.misara.android.caraidex.activity.usecar;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.caraidex.struct.AirPlan;
import com.misara.android.caraidex.struct.CityInfo;
import com.misara.android.caraidex.struct.LocalService;
import com.misara.android.caraidex.struct.UseCarPriceMgr;
import com.misara.android.zdj.R;
import com.umeng.analytics.MobclickAgent;

import zenvetra.library.common.base.BaseFragment;
import zenvetra.library.common.customui.GuideButton;
import zenvetra.library.common.dialog.DateTimeDlgFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 航班查询
 */
public class FragmentAirQuery extends BaseFragment
{
	private EditText _editAirNum;
	private GuideButton _btnTime;
	private Button _btnSubmit;
	private TextView _textResult;
	private CustomTitle _customTitle;

	/**
	 * Re-created for each tap unless it is still visible, so repeated taps do not stack pickers.
	 */
	private DateTimeDlgFragment _dateDlg = null;
	/**
	 * Selected query date, starting at the current time; the picker's OK handler replaces it with
	 * the dialog's calendar.
	 */
	private Calendar _cal = Calendar.getInstance();
	private ActivityUseCarDetail _rootActivity;
	private CarAidApplication _app;
	private MessageDlgFragment _msgDlg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_usecar_airquery, null);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The cast ties this fragment to ActivityUseCarDetail, whose _useCarInfo and backClick are
		// used below; _app and initData need the activity, so they run here and not in
		// onCreateView.
		_rootActivity = (ActivityUseCarDetail) getActivity();
		_app = (CarAidApplication) _rootActivity.getApplication();
		initData();
	}

	@Override
	public void onResume()
	{
		// Reports page start and end to the analytics agent under the class's simple name, paired
		// with onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	private void initView(View view)
	{
		_customTitle = (CustomTitle) view.findViewById(R.id.common_customtitle);
		_editAirNum = (EditText) view.findViewById(R.id.airquery_edit_airnum);
		_btnTime = (GuideButton) view.findViewById(R.id.airquery_btn_time);
		_btnSubmit = (Button) view.findViewById(R.id.airquery_btn_submit);
		_textResult = (TextView) view.findViewById(R.id.airquery_text_result);
		_btnTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_dateDlg == null || !_dateDlg.isVisible())
				{
					_dateDlg = new DateTimeDlgFragment();
					_dateDlg.setTitle("今天 " + getDateStr());
					_dateDlg.setOkLinstener(_timeRetClick);
					_dateDlg.setCalendar(_cal);
					// Hour and minute controls are hidden, so only a date is picked.
					_dateDlg.setBtnVisibility(DateTimeDlgFragment.s_hourBit | DateTimeDlgFragment.s_minuteBit, View.GONE);
					_dateDlg.show(_rootActivity.getBaseFragmentManager(), "airdatetimeDlg");
				}
			}
		});
		_btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_textResult.setText("");
				String name = _editAirNum.getText().toString().trim();
				String date = StringUtils.getDateStr(_cal).trim();
				if (StringUtils.isNullOrEmpty(name))
				{
					CommonFun.showHintMsg(_rootActivity, "请输入要查询的航班号!");
				}
				else
				{
					// Compares year, then month, then day with now, so any time today passes. For
					// example, with the same year and month, today the 5th and the 3rd picked, day
					// 3 < 5 makes rightTime false; a later year passes whatever the month.
					int year = _cal.get(Calendar.YEAR);
					int month = _cal.get(Calendar.MONTH);
					int day = _cal.get(Calendar.DATE);
					boolean rightTime = true;
					Calendar cal = Calendar.getInstance();
					// 所选日期不能早于今天
					if (year < cal.get(Calendar.YEAR))
					{
						rightTime = false;
					}
					else if (year == cal.get(Calendar.YEAR))
					{
						if (month < cal.get(Calendar.MONTH))
						{
							rightTime = false;
						}
						else if (month == cal.get(Calendar.MONTH) && day < cal.get(Calendar.DATE))
						{
							rightTime = false;
						}
					}
					if (!rightTime)
					{
						CommonFun.showHintMsg(_rootActivity, "请输入要查询的航班号!");
						return;
					}

					// Disabled to stop repeated queries. The non-CarAid branch of onSuccess, onNoNetwork
					// and onError enable it again.
					_btnSubmit.setEnabled(false);
					_btnSubmit.setText("正在查询...");
					// Name and date are URL-encoded, and the URL is logged before the key
					// parameter is added, so the debug output leaves out the key.
					String url = "http://apis.juhe.cn/plan/s?name=" + Uri.encode(name) + "&date=" + Uri.encode(date);
					CommonFun.showDebugMsg("GET->", url);
					url += "&key=" + "YOUR_JUHE_API_KEY";
					// The reply arrives in _network as a non-CarAid package.
					_app.airNoQueryRQ(url, _network);
				}
			}
		});
	}

	private void initData()
	{
		_customTitle.setTitle("航班信息");
		// The back button shows the current service type's text and returns through the activity.
		_customTitle.setLeftButton(_rootActivity._useCarInfo.serviceTypeStr(), R.drawable.icon_back);
		_customTitle.getLeftButton().setOnClickListener(_titleLeftListener);
		_customTitle.hideRightButton();
		// The first label carries the '今天' prefix because _cal starts at now; after a pick the
		// label is the bare date.
		_btnTime.setText("今天 " + getDateStr(), Color.rgb(66, 165, 239));
		_btnTime.setLeftImage(R.drawable.icon_usecar_local_2);
		_btnTime.setRightImage(R.drawable.usecar_btn_left);
		_btnTime.setBackgroundResource(R.drawable.selector_white_s1gray);
		_btnTime.defaultSettings();
	}

	private View.OnClickListener _titleLeftListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_rootActivity.backClick();
		}
	};

	private View.OnClickListener _finishClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Acts only once the message dialog exists: it copies the looked-up flight into the
			// activity's booking info, then leaves the fragment.
			if (_msgDlg != null)
			{
				_msgDlg.dismiss();
				_rootActivity._useCarInfo.AirPlan = _airPlan;
				_rootActivity.backClick();
			}
		}
	};

	private View.OnClickListener _timeRetClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_cal = _dateDlg.getCalendar();
			_btnTime.setText(getDateStr(), Color.rgb(66, 165, 239));
			_dateDlg.dismiss();
		}
	};

	private String getDateStr()
	{
		// Calendar.MONTH is zero-based, hence the +1; for example, MONTH 0 and day 7 give
		// '01月07日'.
		return String.format(Locale.getDefault(), "%02d月%02d日", _cal.get(Calendar.MONTH) + 1, _cal.get(Calendar.DAY_OF_MONTH));
	}

	private String getAirContent()
	{
		// Needs _airPlan to be set; both callers run only after a successful flight reply.
		String content = "航     路: " + _airPlan.start + " -> " + _airPlan.end;
		content += "\n起飞时间: " + _airPlan.DepTime;
		content += "\n到达时间: " + _airPlan.ArrTime;
		return content;
	}

	private CarAidNetworkNotify _network = new CarAidNetworkNotify()
	{
		@Override
		public void onSuccess(int type, Object ret)
		{
			CarAidResponseEx response = (CarAidResponseEx) ret;
			// In the CarAid branch only GetOpenService replies are handled; any non-CarAid reply
			// is parsed as the flight API's JSON text.
			if (response.isCarAidPack())
			{
				if (response.checkMethod("GetOpenService"))
				{
					if (response.getSuccess())
					{
						// 查询开通城市
						CityInfo city = new CityInfo();
						city.jsonToObj(response.getResult());
						// Every bit of s_permissionUsecar must be set in the city's
						// OpenServiceType for the flight dialog to open; otherwise the flight
						// details show below a not-opened notice.
						if ((city.OpenServiceType & LocalService.s_permissionUsecar) == LocalService.s_permissionUsecar)
						{
							showMsgDlg();
						}
						else
						{
							_textResult.setText("该城市暂未开通用车服务!" + "\n" + getAirContent());
						}
					}
					else
					{
						_textResult.setText("查询失败," + response.getErrorDes() + "\n" + getAirContent());
					}
				}
			}
			else
			{
				// Re-enabled before parsing, so every outcome of the flight reply, including a
				// parse failure, lets the user query again.
				_btnSubmit.setEnabled(true);
				_btnSubmit.setText("查询");
				String jsonStr = response.toString();
				if (StringUtils.isNullOrEmpty(jsonStr))
				{
					CommonFun.showHintMsg(_rootActivity, "查询失败!");
				}
				else
				{
					try
					{
						JSONObject jsonObj = new JSONObject(jsonStr);
						// Success is judged by the reason text, and only the first entry of result
						// is used when several are returned.
						if (CommonFun.getString(jsonObj, "reason").equals("Successed!"))
						{
							JSONArray jsonArr = jsonObj.getJSONArray("result");
							if (jsonArr.length() > 0)
							{
								JSONObject jObj = jsonArr.getJSONObject(0);
								_airPlan = new AirPlan();
								_airPlan.jsonToObject(jObj);
								// For s_fromAir the arrival city (_airPlan.end) is checked for
								// opened service before the dialog; other service types show the
								// dialog directly.
								if (_rootActivity._useCarInfo.ServiceType == UseCarPriceMgr.s_fromAir)
								{
									_app.getOpenServiceRQ(_airPlan.end, _network);
								}
								else
								{
									showMsgDlg();
								}
							}
							else
							{
								_textResult.setText("查询失败,请检查输入的航班号和日期是否正确");
							}
						}
						else
						{
							_textResult.setText("查询失败,请检查输入的航班号和日期是否正确.");
						}
					}
					catch (Exception e)
					{
						CommonFun.showHintMsg(_rootActivity, "查询失败!");
					}
				}
			}
		}

		@Override
		public void onNoNetwork(int type, Object ret)
		{
			_btnSubmit.setEnabled(true);
			_btnSubmit.setText("查询");
			CommonFun.showHintMsg(_rootActivity, "与服务器连接超时,请稍候再重试...");
		}

		@Override
		public void onError(int type, Object ret)
		{
			_btnSubmit.setEnabled(true);
			_btnSubmit.setText("查询");
			CommonFun.showHintMsg(_rootActivity, ret.toString());
		}
	};

	/**
	 * Last flight parsed from a successful reply, read by getAirContent, showMsgDlg and
	 * _finishClick; it stays across queries until a new result replaces it.
	 */
	private AirPlan _airPlan;

	private void showMsgDlg()
	{
		// Skipped when no flight has been parsed or the dialog is already visible, so a second
		// reply does not open another dialog.
		if (_airPlan != null && (_msgDlg == null || !_msgDlg.isVisible()))
		{
			_msgDlg = new MessageDlgFragment();
			_msgDlg.setTitle(_airPlan.name);
			_msgDlg.setContent(getAirContent());
			_msgDlg.setOkButtonText("完成");
			_msgDlg.setOkLinstener(_finishClick);
			_msgDlg.show(_rootActivity.getBaseFragmentManager(), "airmsgDlg");
		}
	}
}
