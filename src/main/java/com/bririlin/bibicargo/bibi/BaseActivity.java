/*
 * Shared base for the app's screens: it locks them to portrait, fills in a common title bar
 * (title, back control, right-hand text), shows one reusable wait dialog, and wraps toasts and
 * intent extras. Placing a phone call takes two steps. call stores the number and asks for
 * CALL_PHONE if it is missing; the answer comes back to onRequestPermissionsResult, which calls
 * call again with the stored number. clearCache and loginAgain are static so they can run from any
 * Context.
 */
package com.bririlin.bibicargo.bibi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bririlin.bibicargo.utils.ToastUtil;
import com.bririlin.bibicargo.utils.ValidateHelper;
import com.bririlin.bibicargo.utils.WaitDialog;

public class BaseActivity extends AppCompatActivity {

	protected WaitDialog dialog;
	public static final int REQUEST_CALL_PERMISSION = 10111;
	// The number asked for while the call permission is requested.
	private String callNumber;
	public int REQUEST_TAKE_PHOTO_PERMISSION = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before subclasses set their content, so every screen extending this one is
		// portrait unless it changes the orientation later.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// 經由intent跳轉活動
	public void startActivityByClass(Class clazz, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void setRightImage(OnClickListener listener) {
		TextView textView = (TextView) findViewById(R.id.tv_right);
		textView.setVisibility(View.VISIBLE);
		if (listener != null) {
			textView.setOnClickListener(listener);
		}
	}

	/**
	 * Returns null for an empty key or when the intent carries no extras; otherwise it returns the
	 * raw extra, which the caller must cast.
	 */
	public Object getValue4Intent(String key) {
		if (ValidateHelper.isEmptyString(key)) {
			return null;
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return null;
		}

		return bundle.get(key);
	}

	public void setBackButtonVISIBLE() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setBackButtonGone() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.iv_back);
		ivBack.setVisibility(View.GONE);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTopTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	public void setRightTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.tv_right);
		textView.setText(title);
		textView.setVisibility(View.VISIBLE);
	}

	protected void showWait(boolean b) {
		if (b) {
			// The dialog is built on the first show and reused afterwards; a hide request before
			// any show does nothing.
			if (dialog == null) {
				dialog = new WaitDialog(this);
			}
			dialog.show();
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 清除缓存的话
	 */
	public static void clearCache(Context context) {
		// Wipes every key in the jrdr.setting preferences file, the same file
		// BaseFragment.clearCache clears; commit writes synchronously before returning.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"jrdr.setting", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public static void loginAgain(Context context) {
		// The settings are cleared before the login screen opens, so it starts with an empty
		// preferences file.
		clearCache(context);
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		Toast.makeText(context, "登錄失效，請重新登錄", Toast.LENGTH_SHORT).show();
	}



    /* 權限管理 START */

	// 拨打电话
	public void call(String phoneNum) {
		// Kept so that onRequestPermissionsResult can retry with the same number once the user
		// answers the permission prompt.
		callNumber = phoneNum;

		boolean flag = checkReadPermission(Manifest.permission.CALL_PHONE,
				REQUEST_CALL_PERMISSION);

		if (flag) {
			// phoneNum is passed unchanged to Uri.parse, so the caller supplies the full call URI.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse(phoneNum));
			startActivity(intent);
		}

	}

	/**
	 * 检测是否获取权限
	 *
	 * @param permision
	 * @param requestCode
	 */
	public boolean checkReadPermission(String permision, int requestCode) {
		boolean flag = false;
		// Returns true only when the permission is already held; otherwise it starts the
		// asynchronous request and returns false, and the answer arrives in
		// onRequestPermissionsResult under requestCode.
		if (ContextCompat.checkSelfPermission(BaseActivity.this,
				permision) == PackageManager.PERMISSION_GRANTED) {
			flag = true;
		} else {
			ActivityCompat.requestPermissions(BaseActivity.this,
					new String[] { permision }, requestCode);
		}
		return flag;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CALL_PERMISSION:
			// A denial shows a toast; a grant, or an empty permissions array, re-enters call,
			// which checks the permission again before dialing.
			if (permissions.length != 0
					&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// 申请的权限没有被赋予
				Toast.makeText(this, "請允許撥號權限后再試", Toast.LENGTH_SHORT).show();
			} else {
				call(callNumber);
			}
			break;
		default:
			break;
		}

	}

    /* 權限管理 END */

	public void showToast(String msg) {
		// Empty messages are dropped instead of showing a blank toast.
		if (ValidateHelper.isEmptyString(msg)) {
			return;
		}
		ToastUtil.showShortToast(msg);
	}

    public void showToast(int msgResId) {
	    ToastUtil.showShortToast(msgResId);
	}

}
