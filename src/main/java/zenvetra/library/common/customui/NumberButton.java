/*
 * Provides a stepper: an add button and a subtract button change an integer held in the widget and
 * show it in an edit field, with an optional secondary number. The value, its bounds and the step
 * are fields shared by both click handlers and updateContent. updateContent writes the value to
 * the field and then calls the registered ContentChangeNotify. In the default mode the value is
 * clamped to the bounds; after setDateTimeType it wraps around instead and is shown with at least
 * two digits. The value starts at 0, and the field is not written until a click or setContentText
 * calls updateContent.
 */
package zenvetra.library.common.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvetra.library.common.R;

public class NumberButton extends LinearLayout
{
	private Button		_btnAdd, _btnSub;
	private EditText	_editNum;
	/**
	 * Bounds are inclusive; initView sets the defaults to 0 and Integer.MAX_VALUE.
	 */
	private int			_minValue, _maxValue, _nowValue;
	private ContentChangeNotify _notify;
	private TextView	_textSubNum;
	private int			_stepValue;
	
	/**
	 * 0 means clamp at the bounds; s_datetimeType means wrap around and pad to two digits.
	 */
	private int 		_specialType;
	public final static int s_datetimeType = 1;
	
	/**
	 * 构造函数
	 */
	public NumberButton(Context context) {
		super(context);
		initView(context);
	}
	public NumberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 初始化view
	 * 
	 * @param context 上下文
	 */
	private void initView(Context context) {
		_maxValue = Integer.MAX_VALUE;
		_minValue = 0;
		_notify = null;
		_stepValue = 1;
		_specialType = 0;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.btn_number, this);
        _btnAdd = (Button) findViewById(R.id.btnnumber_btn_add);
        _btnSub = (Button) findViewById(R.id.btnnumber_btn_sub);
        _editNum = (EditText) findViewById(R.id.btnnumber_edit_content);
        _textSubNum = (TextView) findViewById(R.id.btnnumber_text_subcontent);
        _textSubNum.setVisibility(View.GONE);
        
        _btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default mode: with max 10, step 3 and value 9, the sum 12 is clamped to 10.
				// Datetime mode: with min 0 and max 59, value 59 plus 1 gives 60, which wraps to
				// 0, while a sum equal to max is kept.
				_nowValue += _stepValue;
				if(_nowValue >= _maxValue) {
					switch(_specialType) {
					case s_datetimeType:
						if(_nowValue > _maxValue) {
							_nowValue = _minValue;
						}
						break;
					default:
						_nowValue = _maxValue;
					}
				}
				updateContent();
			}
		});
        _btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Datetime mode wraps by the range size: with min 0, max 59 and step 5, value 2
				// minus 5 gives -3, and adding 60 gives 57. Default mode clamps, so the same step
				// from 2 stops at 0.
				_nowValue -= _stepValue;
				if(_nowValue <= _minValue) {
					switch(_specialType) {
					case s_datetimeType:
						if(_nowValue < _minValue) {
							_nowValue += (_maxValue - _minValue + 1);
						}
						break;
					default:
						_nowValue = _minValue;
					}
				}
				updateContent();
			}
		});
	}
	
	/**
	 * 更新内容
	 */
	private void updateContent() {
		switch(_specialType) {
		case s_datetimeType:
			// Pads single digits for clock-style display, so 5 shows as "05" and 12 as "12".
			if(_nowValue < 10) {
				_editNum.setText("0" + String.valueOf(_nowValue));
			} else {
				_editNum.setText(String.valueOf(_nowValue));
			}
			break;
		default:
			_editNum.setText(String.valueOf(_nowValue));
		}
		
		// The listener is called on every update, including values set through setContentText, not
		// only on clicks.
		if(_notify != null) {
			_notify.onContentChangeNotify(this, _nowValue);
		}
	}
	
	/**
	 * 设置内容可见性
	 * 
	 * @param visibity 是否可见
	 */
	public void setSubContentVisibility(int visibity) {
		_textSubNum.setVisibility(visibity);
	}
	
	/**
	 * 获取内容可见性
	 * @return 是否可见
	 */
	public int getSubContentVisibility() {
		return _textSubNum.getVisibility();
	}
	
	/**
	 * 设置最大数字
	 * @param maxValue 最大值
	 */
	public void setMaxNumber(int maxValue) {
		// Neither bound setter re-checks or redraws the current value; the value is next compared
		// with the bounds on a click.
		_maxValue = maxValue;
	}
	/**
	 * 设置最小值
	 * @param minValue 最小值
	 */
	public void setMinNumber(int minValue) {
		_minValue = minValue;
	}
	/**
	 * 设置内容改变的通知事件
	 * 
	 * @param n 改变通知接口
	 */
	public void setContentChangeNotify(ContentChangeNotify n) {
		_notify = n;
	}
	
	/**
	 * 设置内容文本
	 * 
	 * @param value 内容值
	 */
	public void setContentText(int value) {
		// A value outside the inclusive bounds is silently ignored: the field keeps its old text
		// and no notification is sent.
		if(value <= _maxValue &&
			value >= _minValue) {
			_nowValue = value;
			updateContent();
		} 
	}
	/**
	 * 设置副标题文本
	 * @param value 副标题值
	 */
	public void setSubContentText(int value) {
		_textSubNum.setText(String.valueOf(value));
	}
	
	/**
	 * 设置步长值
	 * 
	 * @param step 步长值
	 */
	public void setStepValue(int step) {
		_stepValue = step;
	}
	
	/**
	 * 设置日期时间类型
	 */
	public void setDateTimeType() {
		_specialType = s_datetimeType;
	}
	
	// 内容改变的通知事件
	public interface ContentChangeNotify
	{
		/**
		 * 内容改变的通知
		 * @param sender 发送者
		 * @param nowValue 内容
		 */
		public void onContentChangeNotify(View sender, int nowValue);
	}
}
