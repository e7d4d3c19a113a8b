/*
 * Turns a JSON array of notification objects, each holding a "type" name and an "item" object,
 * into a list of typed Notification wrappers in input order. The type name is looked up in
 * NotificationType. The item is then passed, with the lenient flag, to JSONFieldParser for the
 * matching entity class, and the result is wrapped together with its type. Any JSON access error
 * is reported as FoursquareApiException.
 */
package fi.jalbevia.foursquare.api;

import fi.jalbevia.foursquare.api.entities.notifications.BadgeNotification;
import fi.jalbevia.foursquare.api.entities.notifications.LeaderboardNotification;
import fi.jalbevia.foursquare.api.entities.notifications.MayorshipNotification;
import fi.jalbevia.foursquare.api.entities.notifications.MessageNotification;
import fi.jalbevia.foursquare.api.entities.notifications.Notification;
import fi.jalbevia.foursquare.api.entities.notifications.NotificationType;
import fi.jalbevia.foursquare.api.entities.notifications.ScoreNotification;
import fi.jalbevia.foursquare.api.entities.notifications.TipAlertNotification;
import fi.jalbevia.foursquare.api.entities.notifications.TipNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the logic to parse notifications objects from JSON response
 * 
 */
public class NotificationsParser {

	private NotificationsParser() {
		// Prevent instantiation of a utility class
	}

	/**
	 * Parses notifications list from JSON response
	 * 
	 * @param responseNotifications JSON response containing notifications
	 * @param lenient whether exceptions should be ignored or not
	 * @return list of notifications from a JSON response
	 * @throws FoursquareApiException thrown when notifications cannot be read
	 */
	public static List<Notification<?>> parseNotifications(JSONArray responseNotifications, boolean lenient) throws FoursquareApiException {
		// An empty input array yields this empty list.
		List<Notification<?>> notifications = new ArrayList<Notification<?>>();
		
		try {
			int responseNotificationsLength = responseNotifications.length();
			for (int i = 0; i < responseNotificationsLength; i++) {
				JSONObject notification = responseNotifications.getJSONObject(i);
				// getString and getJSONObject throw when the key is missing or holds the wrong
				// kind of value, so a malformed entry aborts the whole parse even when lenient is
				// true.
				String typeStr = notification.getString("type");
				JSONObject item = notification.getJSONObject("item");
				
				// Null means the name is not known; lenient mode skips such an entry, so three
				// entries with an unknown middle one give a list of two.
				NotificationType notificationType = NotificationType.getByName(typeStr);
				if (notificationType != null) {
					// Each case ties the entity class to the wrapper's type parameter, so a
					// constant added to NotificationType also needs a case here.
					switch (notificationType) {
					case Badge:
						BadgeNotification badgeNotification = JSONFieldParser.parseEntity(BadgeNotification.class, item, lenient);
						notifications.add(new Notification<BadgeNotification>(notificationType, badgeNotification));
					break;
					case Leaderboard:
						LeaderboardNotification leaderboardNotification = JSONFieldParser.parseEntity(LeaderboardNotification.class, item, lenient);
						notifications.add(new Notification<LeaderboardNotification>(notificationType, leaderboardNotification));
					break;
					case Mayorship:
						MayorshipNotification mayorshipNotification = JSONFieldParser.parseEntity(MayorshipNotification.class, item, lenient);
						notifications.add(new Notification<MayorshipNotification>(notificationType, mayorshipNotification));
					break;
					case Message:
						MessageNotification messageNotification = JSONFieldParser.parseEntity(MessageNotification.class, item, lenient);
						notifications.add(new Notification<MessageNotification>(notificationType, messageNotification));
					break;
					case Tip:
						TipNotification tipNotification = JSONFieldParser.parseEntity(TipNotification.class, item, lenient);
						notifications.add(new Notification<TipNotification>(notificationType, tipNotification));
					break;
					case TipAlert:
						TipAlertNotification tipAlertNotification = JSONFieldParser.parseEntity(TipAlertNotification.class, item, lenient);
						notifications.add(new Notification<TipAlertNotification>(notificationType, tipAlertNotification));
					break;
          case Score:
            ScoreNotification scoreNotification = JSONFieldParser.parseEntity(ScoreNotification.class, item, lenient);
            notifications.add(new Notification<ScoreNotification>(notificationType, scoreNotification));
          break;
					// Reached for a type that getByName knows but that has no case above; unlike
					// an unknown name, this throws even in lenient mode.
					default:
						throw new FoursquareApiException("Unknown notification type: " + typeStr);
					}
				} else {
					if (!lenient) {
						throw new FoursquareApiException("Unknown notification type: " + typeStr);
					}
				}
			}
		} catch (JSONException e) {
			// Keeps the JSON error as the cause; entries already parsed are discarded along with
			// the list.
			throw new FoursquareApiException(e);
		}
		
		return notifications;
	}

}
