package fi.jalbevia.foursquare.api.entities.notifications;

import org.json.JSONObject;

/**
 * The item of a "mayorship" notification: its type (such as "new" or "nochange"), the user's
 * check-ins, the days behind the mayor, the mayor, a message and an image URL.
 */
public class MayorshipNotification {

	private String type;
	private Integer checkins;
	private Integer daysBehind;
	private JSONObject user;
	private String message;
	private String image;

	public String getType() {
		return type;
	}

	public Integer getCheckins() {
		return checkins;
	}

	public Integer getDaysBehind() {
		return daysBehind;
	}

	public JSONObject getUser() {
		return user;
	}

	public String getMessage() {
		return message;
	}

	public String getImage() {
		return image;
	}
}
