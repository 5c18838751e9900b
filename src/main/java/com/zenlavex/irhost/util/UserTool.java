/*
 * Reports whether a user counts as logged in from the UserInfo cached for the context. Both checks
 * need a non-empty name. isLogined also needs isLogined() to be true. isLoginedOrAutoLogin also
 * accepts a login status of 0. A null context or no cached user gives false.
 */
package com.zenlavex.irhost.util;

import android.content.Context;

import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.data.UserInfoCache;

public class UserTool {

	
	public static boolean isLoginedOrAutoLogin(Context context){
		boolean isLogined=false;
		if (context!=null) {
			UserInfo userInfo=UserInfoCache.getUser(context);
			if (userInfo!=null) {
				String userName=userInfo.getName();
				if (userName!=null&&userName.length()>0&&
						(userInfo.isLogined()||userInfo.getLoginStatus()==0)) {
					isLogined=true;
				}
			}
		}
		return isLogined;
	}
	
	public static boolean isLogined(Context context){
		boolean isLogined=false;
		if (context!=null) {
			UserInfo userInfo=UserInfoCache.getUser(context);
			if (userInfo!=null) {
				String userName=userInfo.getName();
				if (userName!=null&&userName.length()>0&&userInfo.isLogined()) {
					isLogined=true;
				}
			}
		}
		return isLogined;
	}

}
