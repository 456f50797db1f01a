/*
 * Small app helpers: masking a phone number, sending the user to the login screen, launching
 * another installed app, and checking whether this app's process is in the foreground.
 */
package com.quarinor.phicloud.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.activity.LoginActivity;

import java.util.List;

public class AppUtils {
	
	/**
	 * Replaces positions 3 to 6 with '*' and keeps the rest, so "13812345678" becomes
	 * "138****5678"; null, empty or strings of 6 characters or fewer return null.
	 */
	public static String maskPhone(String phone){
		String mobile = null;
		
		if(!TextUtils.isEmpty(phone) && phone.length() > 6){
			StringBuilder sb = new StringBuilder();
			
			for (int i=0; i<phone.length(); i++) {
				char c = phone.charAt(i);
				
				if (i >= 3 && i <= 6) {
					sb.append('*');
				} else {
					sb.append(c);
				}
			}
			
			mobile = sb.toString();
		}
		
		return mobile;
	}
	
	public static void redirectToLogin() {
		// Started from the application context rather than an activity, so FLAG_ACTIVITY_NEW_TASK
		// is required; the id_token_failed extra marks this start for LoginActivity.
		Intent intent = new Intent(BaseApplication.getInstance(), LoginActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("id_token_failed", true);
         BaseApplication.getInstance().startActivity(intent);
	}
	
	/**
	 * Clears the saved login (token and refresh token), so a later start no longer signs in with
	 * it, and opens the login screen to sign in again.
	 */
	public static void clearLoginState() {
		UserSession.setToken("");
		PrefsUtils.putString("refreshToken", "");
		redirectToLogin();
	}

	public static void launchApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
		// getPackageInfo throws NameNotFoundException when the package is not installed, and that
		// exception passes to the caller.
		PackageInfo pi = BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = BaseApplication.getInstance().getPackageManager().queryIntentActivities(resolveIntent, 0);
		// Takes the first launcher activity of the package; when none is found, nothing is
		// started.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		
		if (ri != null ) {
			String className = ri.activityInfo.name;
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName,className);   
			mainIntent.setComponent(cn);
			context.startActivity(mainIntent);
		}
	}
	
	public static boolean isAppInBackground(Context content){
        ActivityManager am = (ActivityManager) content.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // Matches the process named after this package and returns true for any importance other
        // than foreground; returns false when no such process is listed.
        for (RunningAppProcessInfo appProcess : list) {
            if (appProcess.processName.equals(content.getPackageName())) {
                Log.i(content.getPackageName(),"此appimportace ="+appProcess.importance+",context.getClass().getName()="+content.getClass().getName());
                return appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

}
