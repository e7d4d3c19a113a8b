package fi.jalbevia.foursquare.api.entities.notifications;

import org.json.JSONObject;

/**
 * The item of a "tipAlert" notification: the tip alerted.
 */
public class TipAlertNotification {

	private JSONObject tip;

	public JSONObject getTip() {
		return tip;
	}
}
