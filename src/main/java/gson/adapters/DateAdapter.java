/*
 * Gson adapter that reads and writes java.sql.Date as text: abbreviated month, day, comma,
 * four-digit year. FACTORY returns a new adapter only for that exact class; for any other type it
 * returns null, so Gson tries other factories. JSON null maps to Java null in both directions.
 */
package gson.adapters;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

final class DateAdapter extends TypeAdapter<Date> {
	static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		@Override
		public <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
			return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateAdapter() : null;
		}
	};

	/**
	 * SimpleDateFormat holds mutable state and is not thread-safe, which is why read and write are
	 * synchronized. It also fixes the default locale and time zone when the adapter is created.
	 */
	private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

	private DateAdapter() {
	}

	@Override
	public synchronized Date read(JsonReader in) {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		try {
			long utilDate = format.parse(in.nextString()).getTime();
			return new Date(utilDate);
		} catch (ParseException e) {
			// Text that does not match the pattern surfaces as JsonSyntaxException wrapping the
			// ParseException.
			throw new JsonSyntaxException(e);
		}
	}

	@Override
	public synchronized void write(JsonWriter out, Date value) {
		out.value(value == null ? null : format.format(value));
	}
}
