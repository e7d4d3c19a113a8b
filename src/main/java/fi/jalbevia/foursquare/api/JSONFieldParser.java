package fi.jalbevia.foursquare.api;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills entities from JSON objects by field name.
 */
public class JSONFieldParser {

	private JSONFieldParser() {
		// Prevent instantiation of a utility class
	}

	/**
	 * Makes a T and fills each declared field whose name is a key of the object: strings, numbers,
	 * booleans, JSON values, nested entities and arrays of them.
	 * 
	 * @param entityClass class of the entity, with a no-argument constructor
	 * @param object JSON object to read
	 * @param lenient whether a value that does not fit its field is skipped instead of thrown
	 * @return the entity
	 * @throws FoursquareApiException when the entity cannot be made, or a value does not fit its
	 *           field and lenient is false
	 */
	public static <T> T parseEntity(Class<T> entityClass, JSONObject object, boolean lenient) throws FoursquareApiException {
		T entity;
		try {
			Constructor<T> constructor = entityClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new FoursquareApiException(e);
		}

		for (Field field : entityClass.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
				continue;
			}
			try {
				Object value = parseValue(field.getType(), object.get(field.getName()), lenient);
				field.setAccessible(true);
				field.set(entity, value);
			} catch (FoursquareApiException e) {
				if (!lenient) {
					throw e;
				}
			} catch (Exception e) {
				if (!lenient) {
					throw new FoursquareApiException(e);
				}
			}
		}

		return entity;
	}

	private static Object parseValue(Class<?> type, Object value, boolean lenient) throws FoursquareApiException, JSONException {
		if (value == JSONObject.NULL && !type.isPrimitive()) {
			return null;
		}
		if (type.isInstance(value)) {
			return value;
		}
		if (value instanceof Integer || value instanceof Long) {
			long number = ((Number) value).longValue();
			if ((type == int.class || type == Integer.class) && number == (int) number) {
				return (int) number;
			}
			if (type == long.class || type == Long.class) {
				return number;
			}
		}
		if (value instanceof Number && (type == double.class || type == Double.class)) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean && type == boolean.class) {
			return value;
		}
		if (value instanceof JSONArray && type.isArray()) {
			JSONArray array = (JSONArray) value;
			Object result = Array.newInstance(type.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, parseValue(type.getComponentType(), array.get(i), lenient));
			}
			return result;
		}
		if (value instanceof JSONObject && !type.isPrimitive() && !type.getName().startsWith("java.")) {
			return parseEntity(type, (JSONObject) value, lenient);
		}
		throw new FoursquareApiException("Value " + value + " does not fit a field of " + type);
	}
}
