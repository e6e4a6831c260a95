/*
 * loadAd calls nz.c(context) first. When both checked flags are true, it hands a LoadAdTask to
 * cm0.b.execute; otherwise it builds the qf0 and calls b(callback) at once on the caller's thread.
 * Instances only hold an e3_2 and report its a() as the ad unit id.
 */
package ads.loader;

import android.content.Context;

import com.google.android.gms.internal.ads.c10;
import com.google.android.gms.internal.ads.cm0;
import com.google.android.gms.internal.ads.nz;
import com.google.android.gms.internal.ads.qf0;

import ads.loader.c_2;

import l2.b_2;
import l2.g_2;

import t2.e3_2;
import t2.t_2;

public class AdLoader {
	private final e3_2 adConfig;

	public static void loadAd(Context context, b_2 adRequest,
	                          final g_2 requestOptions, final c_2 callback) {
		nz.c(context);
		// Because && short-circuits, t_2.c() is consulted only when the first flag is true.
		if (((Boolean) c10.k.e()).booleanValue() && ((Boolean) t_2.c().b(nz.M8)).booleanValue()) {
			cm0.b.execute(new LoadAdTask(context, adRequest, requestOptions, callback));
		} else {
			// A null requestOptions passes null in place of requestOptions.a().
			new qf0(context, adRequest, requestOptions == null ? null : requestOptions.a()).b(callback);
		}
	}

	public AdLoader(final e3_2 adConfig) {
		this.adConfig = adConfig;
	}

	public String getAdUnitId() {
		return adConfig.a();
	}
}
