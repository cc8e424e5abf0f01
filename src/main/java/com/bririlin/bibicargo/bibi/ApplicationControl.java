/*
 * Holds app-wide state for the process. onCreate publishes the Application object through a static
 * instance, which screens use to reach a single lazily built Volley request queue. Alongside it
 * sit static flags and a per-instance network flag; these keep their initial values here and
 * change only through their setters.
 */
package com.bririlin.bibicargo.bibi;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ApplicationControl extends Application {
	public static Context applicationContext;
	public static ApplicationControl instance;
	public static boolean isException = false;
	public static boolean isFirstIn = true;
	private static final String TAG = "JPush";

	// 檢測網路是否通的標誌
	private boolean netWorkEnable = true;

	public boolean isNetWorkEnable() {
		return netWorkEnable;
	}

	public void setNetWorkEnable(boolean netWorkEnable) {
		this.netWorkEnable = netWorkEnable;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// getInstance returns null until this line runs, so callers must not reach it before the
		// Application has been created.
		instance = this;
	}

	public static ApplicationControl getInstance() {
		return instance;
	}

	private RequestQueue requestQueue;

	/** The one request queue of the app, started on first use; every screen's requests go through it. */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	public static boolean isException() {
		return isException;
	}

	public static void setException(boolean isException) {
		ApplicationControl.isException = isException;
	}
}
