package gson.adapters;

import java.sql.Timestamp;
import java.util.Date;

import d8.a_2;
import d8.c_2;

import w7.e_2;
import w7.w_2;
import w7.x_2;

/**
 * Adapter for {@link java.sql.Timestamp}.
 */
class TimestampAdapter extends w_2<Timestamp> {
	static final x_2 FACTORY = new x_2() {
		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		@Override
		public <T> w_2<T> create(e_2 gson, com.google.gson.reflect.TypeToken<T> typeToken) {
			if (typeToken.getRawType() == Timestamp.class) {
				// Delegates to whatever adapter gson holds for java.util.Date, so the text format
				// follows that adapter rather than a fixed pattern.
				w_2<java.util.Date> dateTypeAdapter = gson.k(Date.class);
				return (w_2<T>) new TimestampAdapter(dateTypeAdapter);
			} else {
				return null;
			}
		}
	};

	private final w_2<Date> dateAdapter;

	@Override
	public Timestamp read(a_2 in) {
		Date date = dateAdapter.read(in);
		// Only milliseconds carry over, so the nanos beyond the millisecond are zero.
		return (date != null) ? new Timestamp(date.getTime()) : null;
	}

	private TimestampAdapter(w_2<Date> dateAdapter) {
		this.dateAdapter = dateAdapter;
	}

	@Override
	public void write(c_2 out, Timestamp value) {
		// A Timestamp is a java.util.Date, so the date adapter writes it without its own handling
		// of nanos.
		dateAdapter.write(out, value);
	}
}
