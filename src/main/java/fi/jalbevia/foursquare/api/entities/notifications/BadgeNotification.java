package fi.jalbevia.foursquare.api.entities.notifications;

import org.json.JSONObject;

/**
 * The item of a "badge" notification: the badge earned.
 */
public class BadgeNotification {

	private JSONObject badge;

	public JSONObject getBadge() {
		return badge;
	}
}
