package events;

import e6.e0_2;

public class Event<Type> {
	private final Class<Type> type;
	private final Type payload;

	public Event(Class<Type> type, Type payload) {
		this.type = e0_2.b(type);
		this.payload = e0_2.b(payload);
	}

	public Type getPayload() {
		return this.payload;
	}


	public Class<Type> getType() {
		return this.type;
	}

	@Override
	public String toString() {
		// The text form relies on the toString of both the Class and the payload.
		return String.format("Event{type: %s, payload: %s}", type, payload);
	}
}
