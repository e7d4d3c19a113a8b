/*
 * Tests NotificationsParser.parseNotifications on JSON arrays of type and item pairs. Each item
 * becomes a Notification whose NotificationType and payload class follow the type string. The
 * boolean picks lenient or strict parsing: lenient drops an entry of unknown type and leaves a
 * badly typed field null, while strict throws FoursquareApiException for either.
 */
package fi.jalbevia.foursquare.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import fi.jalbevia.foursquare.api.entities.notifications.MayorshipNotification;
import fi.jalbevia.foursquare.api.entities.notifications.MessageNotification;
import fi.jalbevia.foursquare.api.entities.notifications.Notification;
import fi.jalbevia.foursquare.api.entities.notifications.NotificationType;
import fi.jalbevia.foursquare.api.entities.notifications.ScoreNotification;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class NotificationsParserTest {

	@Test
	public void parsesEachItemToItsType() throws Exception {
		JSONArray array = new JSONArray("[{\"type\":\"message\",\"item\":{\"message\":\"OK! You're here.\"}},"
				+ "{\"type\":\"mayorship\",\"item\":{\"type\":\"nochange\",\"checkins\":3,\"daysBehind\":2,"
				+ "\"user\":{\"id\":\"u1\"},\"message\":\"Almost mayor\",\"image\":\"https://img/m.png\"}}]");

		// false selects strict parsing; nothing in this input needs rejecting.
		List<Notification<?>> notifications = NotificationsParser.parseNotifications(array, false);

		assertEquals(2, notifications.size());
		assertEquals(NotificationType.Message, notifications.get(0).getType());
		assertEquals("OK! You're here.", ((MessageNotification) notifications.get(0).getObject()).getMessage());
		assertEquals(NotificationType.Mayorship, notifications.get(1).getType());
		MayorshipNotification mayorship = (MayorshipNotification) notifications.get(1).getObject();
		assertEquals("nochange", mayorship.getType());
		assertEquals(Integer.valueOf(3), mayorship.getCheckins());
		assertEquals(Integer.valueOf(2), mayorship.getDaysBehind());
		// The mayorship's user stays a JSON object, read here with getString.
		assertEquals("u1", mayorship.getUser().getString("id"));
		assertEquals("https://img/m.png", mayorship.getImage());
	}

	@Test
	public void lenientSkipsWhatStrictRejects() throws Exception {
		JSONArray unknownType = new JSONArray("[{\"type\":\"special\",\"item\":{}},"
				+ "{\"type\":\"tipAlert\",\"item\":{\"tip\":{\"id\":\"t1\"}}}]");
		// The unknown type "special" is dropped and the tipAlert is kept, which gives one entry.
		List<Notification<?>> lenient = NotificationsParser.parseNotifications(unknownType, true);
		assertEquals(1, lenient.size());
		assertEquals(NotificationType.TipAlert, lenient.get(0).getType());
		assertStrictThrows(unknownType);

		JSONArray badValue = new JSONArray("[{\"type\":\"score\",\"item\":{\"scores\":[],\"total\":\"many\"}}]");
		List<Notification<?>> skipped = NotificationsParser.parseNotifications(badValue, true);
		assertEquals(1, skipped.size());
		// Lenient parsing keeps the score entry but leaves the non-numeric total null.
		assertNull(((ScoreNotification) skipped.get(0).getObject()).getTotal());
		assertStrictThrows(badValue);
	}

	private static void assertStrictThrows(JSONArray array) {
		// fail throws an AssertionError, which this catch does not take, so acceptance fails the
		// test while the expected exception passes it.
		try {
			NotificationsParser.parseNotifications(array, false);
			fail("strict parsing accepted " + array);
		} catch (FoursquareApiException expected) {
		}
	}
}
