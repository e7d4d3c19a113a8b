package fi.jalbevia.foursquare.api.entities.notifications;

import org.json.JSONArray;

/**
 * The item of a "score" notification: the scores of this check-in and their total.
 */
public class ScoreNotification {

	private JSONArray scores;
	private Integer total;

	public JSONArray getScores() {
		return scores;
	}

	public Integer getTotal() {
		return total;
	}
}
