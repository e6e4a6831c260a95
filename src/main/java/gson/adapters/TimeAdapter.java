package gson.adapters;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

/**
 * Adapter for java.sql.Time. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has to
 * synchronize its read and write methods.
 */
final class TimeAdapter extends TypeAdapter<Time> {
	static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
		@Override
		public <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> typeToken) {
			// Returns null for other types so that gson tries the next factory.
			return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new TimeAdapter() : null;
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
	public synchronized Time read(JsonReader in) {
		// A JSON null is consumed and read as a null Time.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}

		try {
			// The pattern has no date fields, so the parsed instant falls on the epoch day in the
			// local time zone.
			Date date = format.parse(in.nextString());
			return new Time(date.getTime());
		} catch (ParseException e) {
			throw new JsonSyntaxException(e);
		}
	}

	@Override
	public synchronized void write(JsonWriter out, Time value) {
		out.value(value == null ? null : format.format(value));
	}
}
