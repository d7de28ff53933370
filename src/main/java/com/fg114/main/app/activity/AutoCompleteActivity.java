package com.fg114.main.app.activity;

import com.fg114.main.app.activity.resandfood.RestaurantSearchActivity;

/**
 * The restaurant search under the name the restaurant home screen opens (with
 * AutoCompleteAdapter.isRecomRest false, so a pick opens the restaurant's page).
 */
public class AutoCompleteActivity extends RestaurantSearchActivity {
}
