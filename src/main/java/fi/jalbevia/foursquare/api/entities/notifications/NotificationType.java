package fi.jalbevia.foursquare.api.entities.notifications;

/**
 * Notification types, each with the name the API gives it in a notification's "type".
 */
public enum NotificationType {

	Badge("badge"),
	Leaderboard("leaderboard"),
	Mayorship("mayorship"),
	Message("message"),
	Tip("tip"),
	TipAlert("tipAlert"),
	Score("score");

	private String name;

	private NotificationType(String name) {
		this.name = name;
	}

	/**
	 * Returns the type with this API name, or null for an unknown one.
	 */
	public static NotificationType getByName(String name) {
		for (NotificationType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
