/*
 * Holds the form data of a phone-number registration or password-reset flow: the number, the code
 * the system sent and the code the user typed, the password, and an ExecutionType that takes
 * s_register or s_forgetpwd.
 */
package com.misara.android.caraidex.struct;

public class RegisterInfo {
	
	public static final int s_register = 1;
	public static final int s_forgetpwd = 2;
	
	public String Phone;//电话号码
	public String Code;//系统生成的验证码
	public String Password;//密码
	public String InputCode;//用户输入的验证码
	public boolean HasPwd;//是否有密码
	public int ExecutionType;//操作类型 
	public String Name;
	public String NickName;//用户昵称

	public RegisterInfo() {
		
		clear();
	}
	
	/**
	 * Name and NickName are not reset, so they stay null after construction until set elsewhere.
	 */
	public void clear() {
		
		Phone = "";
		Code = "";
		Password = "";
		InputCode = "";
		HasPwd = false;
		ExecutionType = 0;
	}
}
