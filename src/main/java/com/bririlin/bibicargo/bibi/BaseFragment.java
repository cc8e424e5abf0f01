/*
 * Base for the app's fragments, giving them a title setter, a right-hand button whose click
 * handling subclasses add by overriding rightListener, and the same lazily created wait dialog as
 * BaseActivity.
 */
package com.bririlin.bibicargo.bibi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bririlin.bibicargo.utils.WaitDialog;

public abstract class BaseFragment extends Fragment {
	protected Resources res;
	protected WaitDialog dialog;

    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	protected void setTitle(View view, String title) {
		((TextView) view.findViewById(R.id.title)).setText(title);
	}

	protected void setTitle(View view, int resid) {
		// res is never assigned in this class, so a subclass must set it before using this
		// overload.
		setTitle(view, res.getString(resid));
	}

	protected void showWait(boolean b) {
		if (b) {
			if (dialog == null) {
				// The dialog is tied to the host activity, so showing it needs the fragment to be
				// attached.
				dialog = new WaitDialog(getActivity());
			}
			dialog.show();
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 清除緩存的話
	 */
	public static void clearCache(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("jrdr.setting", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	protected void setRight(View view, int resId) {
		Button btnRight = (Button) view.findViewById(R.id.right);
		btnRight.setBackground(getResources().getDrawable(resId));
		// Called after the background is set; the default hook does nothing, so the button has no
		// click handler unless a subclass adds one.
		rightListener(btnRight);
	}

	protected void rightListener(Button btnRight) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}


}
