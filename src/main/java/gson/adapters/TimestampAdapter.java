/*
 * Gson adapter for java.sql.Timestamp that leaves all text handling to whatever adapter Gson has
 * for java.util.Date. Reading goes through the parsed Date's millisecond value, so the result has
 * only millisecond precision, and a null Date gives null.
 */
package gson.adapters;

import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

/**
 * Adapter for {@link java.sql.Timestamp}.
 */
class TimestampAdapter extends TypeAdapter<Timestamp> {
	static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		@Override
		public <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
			if (typeToken.getRawType() == Timestamp.class) {
				// The delegate comes from the Gson instance making the request, so a custom
				// java.util.Date adapter registered there also governs timestamps.
				TypeAdapter<java.util.Date> dateTypeAdapter = gson.getAdapter(Date.class);
				return (TypeAdapter<T>) new TimestampAdapter(dateTypeAdapter);
			} else {
				return null;
			}
		}
	};

	private final TypeAdapter<Date> dateAdapter;

	@Override
	public Timestamp read(JsonReader in) {
		Date date = dateAdapter.read(in);
		return (date != null) ? new Timestamp(date.getTime()) : null;
	}

	private TimestampAdapter(TypeAdapter<Date> dateAdapter) {
		this.dateAdapter = dateAdapter;
	}

	@Override
	public void write(JsonWriter out, Timestamp value) {
		// A Timestamp is a java.util.Date, so it is passed to the delegate unchanged.
		dateAdapter.write(out, value);
	}
}
