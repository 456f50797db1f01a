/*
 * Reports a click as fast when it comes within 500 ms of the previous call from anywhere.
 */
package com.quarinor.phicloud.util;

public class ClickThrottle {
	private static long lastClickTime=0;
	//判断是否是快速点击
	public static boolean isFastClick(){
		long curClickTime=System.currentTimeMillis();
		long intervalTime=curClickTime-lastClickTime;
		lastClickTime=curClickTime;
		return intervalTime<=500;
	}

}
