/*
 * Immutable pairing of a payload with its Class token; the constructor rejects null for either
 * with NullPointerException, and toString shows both.
 */
package events;

import java.util.Objects;

public class Event<Type> {
	private final Class<Type> type;
	private final Type payload;

	public Event(Class<Type> type, Type payload) {
		this.type = Objects.requireNonNull(type);
		this.payload = Objects.requireNonNull(payload);
	}

	public Type getPayload() {
		return this.payload;
	}


	public Class<Type> getType() {
		return this.type;
	}

	@Override
	public String toString() {
		return String.format("Event{type: %s, payload: %s}", type, payload);
	}
}
