package fi.jalbevia.foursquare.api.entities.notifications;

import org.json.JSONArray;

/**
 * The item of a "leaderboard" notification: the leaderboard entries around the user, a
 * message, the scores of this check-in and their total.
 */
public class LeaderboardNotification {

	private JSONArray leaderboard;
	private String message;
	private JSONArray scores;
	private Integer total;

	public JSONArray getLeaderboard() {
		return leaderboard;
	}

	public String getMessage() {
		return message;
	}

	public JSONArray getScores() {
		return scores;
	}

	public Integer getTotal() {
		return total;
	}
}
