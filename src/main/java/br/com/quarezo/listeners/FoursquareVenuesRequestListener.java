package br.com.quarezo.listeners;

import java.util.ArrayList;

import br.com.quarezo.models.Venue;

/**
 * Gets the answer of a venue search on the main thread: the venues, or a readable error.
 */
public interface FoursquareVenuesRequestListener {

    void onError(String errorMsg);

    void onVenuesFetched(ArrayList<Venue> venues);
}
