/*
 * Counts down a given duration in one-second ticks, showing the remaining seconds on a TextView
 * and keeping it unclickable until the countdown ends.
 */
package com.sh.androidptsdk.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.sh.androidptsdk.utils.MResource;

/**
 * 计时器，
 */
public class TimeCount extends CountDownTimer {
	private Context context;
	private TextView button;//获取短信IView
	private int type;
	private static final int TICK_INTERVAL = 1000;

	public TimeCount(Context context, long duration, TextView button, int type) {
		super(duration, TICK_INTERVAL);
		this.button = button;
		this.context = context;
		this.type = type;
	}

	/**
	 * 计时完毕时触发
	 */
	@Override
	public void onFinish() {
		// On finish the view shows the verification-code string resource looked up by name and
		// becomes clickable again.
		button.setText(MResource.getIdByName(context,MResource.string,"pt_get_verification_code"));
		button.setClickable(true);
	}

	/**
	 * 计时过程显示
	 *
	 * @param millisUntilFinished
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		// type 1 shows plain seconds, others append "s"
		if (type == 1) {
			// Seconds are truncated, so 4999 ms left shows 4.
			button.setText(millisUntilFinished / 1000 + "");

		} else {
			button.setText(millisUntilFinished / 1000 + "s");
		}

	}
}
