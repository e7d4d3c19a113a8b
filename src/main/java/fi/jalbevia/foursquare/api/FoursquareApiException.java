package fi.jalbevia.foursquare.api;

/**
 * Thrown when a Foursquare API response cannot be read.
 */
public class FoursquareApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public FoursquareApiException(String message) {
		super(message);
	}

	public FoursquareApiException(Throwable cause) {
		super(cause);
	}
}
