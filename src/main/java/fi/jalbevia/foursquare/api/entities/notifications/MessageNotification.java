package fi.jalbevia.foursquare.api.entities.notifications;

/**
 * The item of a "message" notification: the text to show.
 */
public class MessageNotification {

	private String message;

	public String getMessage() {
		return message;
	}
}
