/*
 * Holds the current user's account state: login details, profile, balance, bank binding and the
 * list of running orders. jsonToObject fills it from a server JSON string and derives the login
 * flag from whether the user ID came back non-empty; clear() resets the profile fields. The
 * LocalService instance is created on the first clear() and kept across later clears, so repeated
 * getLocalService calls on one UserInfo return the same object.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 保存用户信息
public class UserInfo {
	private String			_phone;					// 手机号码
	private String			_password;				// 密码
	private String			_nickName;				// 用户昵称
	private int				_userType;				// 用户类型,目前主要是:1(普通),2(高级会员),3(体验会员),4(尊享会员),其他再扩展
	private double			_areaCode;				// 区域码
	private double			_balance;				// 余额
	private boolean			_isLogin;				// 是否已经登录
	private String			_token;
	private String			_validCode;
	private String			_bankCodeNo;			//银行帐号尾号
	private String			_bankid;				//帐号所属银行的名称
	private boolean 		_IsBindCredit;			//是否绑定银行卡
	
	public boolean			_updateInfo;
	public List<Order_DriveInfo>	_nowOrderList = new ArrayList<Order_DriveInfo>();
	private LocalService	_localService;
	
	public final static int s_modeSTD  = 1;
	public final static int s_modeIcar = 100;
	
	
	public UserInfo() {
		clear();
	}
	
	/**
	 * Resets login state and profile fields, but leaves _token, the bank fields and _nowOrderList
	 * as they were. The constructor relies on this method to initialise the strings to "".
	 */
	public void clear() {
		this._phone = "";
		this._password = "";	
		this._isLogin = false;
		this._nickName = "";
		this._userType = 0;
		this._areaCode = 0;
		this._balance = 0;
		this._updateInfo = true;
		
		// The null check lets the service object survive repeated clear() calls; only the first
		// call creates it.
		if( null == this._localService )
			this._localService = new LocalService();
		
		this._validCode = "";
	}
	
	public boolean isLogin() {
		return this._isLogin;	
	}
	
	public String getPhone() {
		return this._phone;
	}
	
	public String getPassword(){
		return this._password;
	}
	
	public void setPhone(String mPhone){
		this._phone = mPhone;
	}
	
	public void setPassword(String mPassword){
		this._password = mPassword;
	}
	
	public String getToken() {
		return this._token;
	}
	
	public void setToken(String mToken){
		this._token = mToken;
	}
	
	public String getNickName() {
		return this._nickName;
	}
	
	public void setUserType(int userType) {
		this._userType = userType;
	}
	
	public int getUserType() {
		return this._userType;
	}
	
	public double getAreaCode() {
		return this._areaCode;
	}
	
	public double getBalance() {
		return _balance;
	}
	
	public String BankCodeNo(){
		return _bankCodeNo;
	}
	
	public String BankName(){
		return _bankid;
	}
	
	public boolean IsBankBind(){
		return _IsBindCredit;
	}
	
	/**
	 * Returns null, not an empty string, for any user type other than 1 to 4, including the 0 set
	 * by clear().
	 */
	public String getUserTypeDes() {
		String result = null;
		
		switch ( this._userType )
		{
			case 1:
				result = "普通会员";
				break;
			case 2:
				result = "高级会员";
				break;
			case 3:
				result = "体验会员";
				break;
			case 4:
				result = "尊享会员";
				break;
		}
		
		return result;
	}
	
	/**
	 * True only when _validCode, which jsonToObject sets and clear resets to "", is neither null
	 * nor empty according to StringUtils.
	 */
	public boolean isCheckCode()
	{
		return !StringUtils.isNullOrEmpty(_validCode);
	}
	
	public String getValidCode()
	{
		return _validCode;
	}
	
	public LocalService getLocalService(){
		return this._localService;
	}
	
	/**
	 * Joins order numbers with commas and no trailing comma, so orders A1 and B2 give "A1,B2"; an
	 * empty list gives "".
	 */
	public String getNowOrderString()
	{
		StringBuilder ret = new StringBuilder();
		
		for(int  i=0;i<this._nowOrderList.size();i++)
		{
			ret.append(this._nowOrderList.get(i).OrderNo);
			
			if( i + 1 != this._nowOrderList.size() )
				ret.append(",");
		}
		
		return ret.toString();
	}
	
	public boolean haveRunningOrder()
	{
		return this._nowOrderList.size() > 0 ? true : false;
	}
	
	/**
	 * Returns false and logs on any exception, such as malformed JSON. Fields assigned before the
	 * failure keep their new values, and _isLogin then stays unchanged. The server's UserID key is
	 * stored as the phone number.
	 */
	public boolean jsonToObject(String srcJson) {
		JSONObject jsonObj;
		
		try {
			jsonObj = new JSONObject(srcJson);	
			this._phone = CommonFun.getString(jsonObj, "UserID");
			this._nickName = CommonFun.getString(jsonObj, "NickName");
			this._userType = CommonFun.getInt(jsonObj, "UserType");
			this._areaCode = CommonFun.getDouble(jsonObj, "AreaCode");
			this._balance = CommonFun.getDouble(jsonObj, "Balance");
			this._token = CommonFun.getString(jsonObj, "Token");
			this._validCode = CommonFun.getString(jsonObj, "ValidCode");
			this._password = CommonFun.getString(jsonObj, "Password");
			this._bankCodeNo = CommonFun.getString(jsonObj, "BankCodeNo");
			this._bankid = CommonFun.getString(jsonObj, "BankId");
			this._IsBindCredit = CommonFun.getBoolean(jsonObj, "IsBindCredit");
		
			// Login is inferred only from a non-empty UserID; no other field is checked.
			if (!StringUtils.isNullOrEmpty(this._phone))
				this._isLogin = true;
			else
				this._isLogin = false;
			
			return true;
		} catch (Exception e) {
			CommonFun.showDebugMsg(true, "Exception", e.getMessage());
		}
		
		return false;
	}
}
