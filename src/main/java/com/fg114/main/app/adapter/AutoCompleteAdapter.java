package com.fg114.main.app.adapter;

/**
 * Mode of the restaurant search (AutoCompleteActivity / RestaurantSearchActivity), set by the screen
 * that opens it.
 */
public class AutoCompleteAdapter {

    /**
     * True when a restaurant is being chosen for a recommendation: the search then hands the picked
     * restaurant back (result 12345 with "restId" and "restName") instead of opening its page.
     */
    public static boolean isRecomRest;
}
