/*
 * Turns an IBinder into an ObjectWrapper: null stays null, a same-process binder whose local
 * interface implements ObjectWrapper is returned as is, and any other binder is wrapped in a d_2.
 * Stub hands the same descriptor string to its superclass.
 */
package ads.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import ads.dynamic.d_2;

import k4.b_2;

public interface ObjectWrapper extends IInterface {
	abstract class Stub extends b_2 implements ObjectWrapper {

		public static ObjectWrapper asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (queryLocalInterface instanceof ObjectWrapper) {
				return (ObjectWrapper) queryLocalInterface;
			}
			return new d_2(iBinder);
		}

		public Stub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}
	}
}
