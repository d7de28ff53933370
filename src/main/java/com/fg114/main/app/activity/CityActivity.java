/*
 * Lists the cities from a string-array resource and marks the current one. Picking a city writes
 * it to the session and closes the screen. Nothing is returned to the caller, because
 * MainFrameActivity.onResume compares city ids and calls onCityChanged when they differ.
 */
package com.fg114.main.app.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.data.CityInfo;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.R;

/**
 * City choice. The cities come from R.array.city_list; the picked one is stored in the session
 * and the screen closes. The calling screen notices the change when it resumes.
 */
public class CityActivity extends MainFrameActivity {
	/**
	 * Filled in the same order as the adapter, so a list position is also an index into this list.
	 */
	private final List<CityInfo> cities = new ArrayList<CityInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		getTvTitle().setText(R.string.text_title_city_select);
		getBtnGoBack().setVisibility(View.VISIBLE);

		String currentId = SessionManager.getInstance().getCityInfo(this).getId();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_text);
		for (String item : getResources().getStringArray(R.array.city_list)) {
			// Each resource item is split on commas, and the first three fields go to CityInfo in
			// order, so every item must have at least three fields.
			String[] fields = item.split(",");
			CityInfo city = new CityInfo(fields[0], fields[1], fields[2]);
			cities.add(city);
			// The current city is marked
			adapter.add(city.getId().equals(currentId) ? city.getName() + "（当前）" : city.getName());
		}

		View contextView = getLayoutInflater().inflate(R.layout.city_select_list, null);
		ListView list = (ListView) contextView.findViewById(R.id.city_select_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position selects the matching CityInfo because both lists were
				// filled in the same loop.
				SessionManager.getInstance().setCityInfo(CityActivity.this, cities.get(position));
				// Closing the screen is enough to report the choice; the screen underneath notices
				// the new city id when it resumes.
				finish();
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
