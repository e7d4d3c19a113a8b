package br.com.quarezo.listeners;

import br.com.quarezo.models.Venue;

/**
 * Gets the answer of a venue details request on the main thread: the venue, or a readable error.
 */
public interface FoursquareVenueDetailsRequestListener {

    void onError(String errorMsg);

    void onVenueDetailFetched(Venue venue);
}
