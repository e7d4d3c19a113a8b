package fi.jalbevia.foursquare.api.entities.notifications;

import org.json.JSONObject;

/**
 * The item of a "tip" notification: the tip.
 */
public class TipNotification {

	private JSONObject tip;

	public JSONObject getTip() {
		return tip;
	}
}
