package gson.adapters;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import d8.a_2;
import d8.b_2;
import d8.c_2;

import w7.e_2;
import w7.s_2;
import w7.w_2;
import w7.x_2;

final class DateAdapter extends w_2<Date> {
	static final x_2 FACTORY = new x_2() {
		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		@Override
		public <T> w_2<T> create(e_2 gson, com.google.gson.reflect.TypeToken<T> typeToken) {
			return typeToken.getRawType() == Date.class ? (w_2<T>) new DateAdapter() : null;
		}
	};

	/**
	 * With no explicit locale, MMM month names follow the device's default locale, so text written
	 * under one locale may not parse under another.
	 */
	private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

	private DateAdapter() {
	}

	@Override
	public synchronized Date read(a_2 in) {
		if (in.I() == b_2.NULL) {
			in.D();
			return null;
		}

		try {
			// The pattern has no time fields, so the result is local midnight of that day.
			long utilDate = format.parse(in.G()).getTime();
			return new Date(utilDate);
		} catch (ParseException e) {
			// Text that does not match the pattern surfaces as s_2 wrapping the ParseException.
			throw new s_2(e);
		}
	}

	@Override
	public synchronized void write(c_2 out, Date value) {
		out.P(value == null ? null : format.format(value));
	}
}
