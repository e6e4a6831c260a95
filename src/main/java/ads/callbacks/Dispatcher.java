/*
 * Declares a poll call that takes a clear flag, and a dispatch call for a_2 events.
 */
package ads.callbacks;

import ads.callbacks.a_2;

import w4.l_2;

public interface Dispatcher {
	l_2<b6.a_2> poll(boolean clear);
	void dispatch(a_2 event);
}
