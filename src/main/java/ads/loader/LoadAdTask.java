/*
 * Runnable that carries the four loadAd arguments. When run, it does the same qf0 construction and
 * b(callback) call as the direct path in AdLoader, on whatever thread executes it; a null
 * requestOptions becomes null.
 */
package ads.loader;

import android.content.Context;

import com.google.android.gms.internal.ads.qf0;

import ads.loader.c_2;

import l2.b_2;
import l2.g_2;

public final class LoadAdTask implements Runnable {
	public final Context context;
	public final b_2 adRequest;
	public final g_2 requestOptions;
	public final c_2 callback;

	public LoadAdTask(Context context, b_2 adRequest, g_2 requestOptions, c_2 callback) {
		this.context = context;
		this.adRequest = adRequest;
		this.requestOptions = requestOptions;
		this.callback = callback;
	}

	@Override
	public final void run() {
		new qf0(context, adRequest, requestOptions == null ? null : requestOptions.a()).b(callback);
	}
}
