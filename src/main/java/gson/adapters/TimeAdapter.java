package gson.adapters;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import d8.a_2;
import d8.b_2;
import d8.c_2;

import w7.e_2;
import w7.s_2;
import w7.w_2;
import w7.x_2;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has to
 * synchronize its read and write methods.
 */
final class TimeAdapter extends w_2<Time> {
	static final x_2 FACTORY = new x_2() {
		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		@Override
		public <T> w_2<T> create(e_2 gson, com.google.gson.reflect.TypeToken<T> typeToken) {
			// Returns null for other types so that gson tries the next factory.
			return typeToken.getRawType() == Time.class ? (w_2<T>) new TimeAdapter() : null;
		}
	};

	/**
	 * hh is the 12-hour clock and a is the AM/PM marker. For example, 03:15:00 PM reads back as
	 * 15:15. Without a, afternoon times would come back twelve hours early.
	 */
	private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

	private TimeAdapter() {
	}

	@Override
	public synchronized Time read(a_2 in) {
		// A JSON null is consumed and read as a null Time.
		if (in.I() == b_2.NULL) {
			in.D();
			return null;
		}

		try {
			// The pattern has no date fields, so the parsed instant falls on the epoch day in the
			// local time zone.
			Date date = format.parse(in.G());
			return new Time(date.getTime());
		} catch (ParseException e) {
			throw new s_2(e);
		}
	}

	@Override
	public synchronized void write(c_2 out, Time value) {
		out.P(value == null ? null : format.format(value));
	}
}
