package fi.jalbevia.foursquare.api.entities.notifications;

/**
 * A notification of a response: its type and the item parsed for that type.
 */
public class Notification<T> {

	private NotificationType type;
	private T object;

	public Notification(NotificationType type, T object) {
		this.type = type;
		this.object = object;
	}

	public NotificationType getType() {
		return type;
	}

	public T getObject() {
		return object;
	}
}
