/*
 * Holds the four strings an IM login needs: account type, a key, the SDK app id and the user
 * signature, each empty by default. The four-argument constructor and the setters store values
 * exactly as given, with no null or format checks.
 */
package com.elviro.annetconsultation.bean;

/** 
 * <summary>  腾讯 IM 账号类型
 */
public class TimSignatureBean {

	private String AccountType  = "";            // 同腾讯平台字段
	private String PowerKey 	= "";           // 腾讯平台私钥，使用sdk必须校验这个值，也可以理解为token
	private String SdkAppId 	= "";            // IM 平台的账号，与用户无关。
	private String UserSig 		= "";            // 用户签名，用于验证该登录的用户是否合法
	
	public TimSignatureBean() {
		super();
	}

	/**
	 * Parameters start lower case while fields start upper case, so the assignments need no this
	 * prefix.
	 */
	public TimSignatureBean(String accountType, String powerKey,
			String sdkAppId, String userSig) {
		super();
		AccountType = accountType;
		PowerKey = powerKey;
		SdkAppId = sdkAppId;
		UserSig = userSig;
	}

	public String getAccountType() {
		return AccountType;
	}

	public void setAccountType(String accountType) {
		AccountType = accountType;
	}

	public String getPowerKey() {
		return PowerKey;
	}

	public void setPowerKey(String powerKey) {
		PowerKey = powerKey;
	}

	public String getSdkAppId() {
		return SdkAppId;
	}

	public void setSdkAppId(String sdkAppId) {
		SdkAppId = sdkAppId;
	}

	public String getUserSig() {
		return UserSig;
	}

	public void setUserSig(String userSig) {
		UserSig = userSig;
	}

	@Override
	public String toString() {
		// Includes all four fields, the key and user signature among them, as plain text between
		// single quotes.
		return "TimSignatureBean{" +
				"AccountType='" + AccountType + '\'' +
				", PowerKey='" + PowerKey + '\'' +
				", SdkAppId='" + SdkAppId + '\'' +
				", UserSig='" + UserSig + '\'' +
				'}';
	}
}
