package com.fg114.main.app.activity.resandfood;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.adapter.AutoCompleteAdapter;
import com.fg114.main.service.dto.RestListDTO;
import com.fg114.main.service.dto.RestListData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.URLExecutor;
import com.valmelor.qa.R;

/**
 * Restaurant search by keyword. With AutoCompleteAdapter.isRecomRest set, picking a restaurant
 * returns it to the caller (result 12345 with "restId" and "restName"); otherwise it opens the
 * restaurant's web page.
 */
public class RestaurantSearchActivity extends MainFrameActivity {
	private EditText input;
	/**
	 * The adapter's only data; it is replaced as a whole by showRestaurants.
	 */
	private final List<RestListData> restList = new ArrayList<RestListData>();
	private RestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		// The title is chosen once at creation, so the flag must be set before this screen starts.
		getTvTitle().setText(AutoCompleteAdapter.isRecomRest ? "选择餐厅" : "搜索餐厅");
		getBtnGoBack().setVisibility(View.VISIBLE);

		View contextView = getLayoutInflater().inflate(R.layout.restaurant_search, null);
		input = (EditText) contextView.findViewById(R.id.restaurant_search_input);
		ListView list = (ListView) contextView.findViewById(R.id.restaurant_search_list);
		adapter = new RestAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match restList because the adapter reads the same list.
				RestListData rest = restList.get(position);
				if (AutoCompleteAdapter.isRecomRest) {
					setResult(12345, new Intent().putExtra("restId", rest.restId).putExtra("restName", rest.restName));
					finish();
				} else {
					URLExecutor.execute("xmsqa://openRest/" + rest.restId, RestaurantSearchActivity.this, 0);
				}
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit, even one that only adds spaces, starts a search with the trimmed
				// text.
				search(s.toString().trim());
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void search(final String keywords) {
		// Empty text clears the list without sending a request.
		if (keywords.length() == 0) {
			showRestaurants(null);
			return;
		}
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getRestListByKeywords);
		request.addData("keywords", keywords);
		// Asks for the first page of 20 results, starting at index 1.
		request.addData("startIndex", 1);
		request.addData("pageSize", 20);
		CommonTask.requestMutely(request, new CommonTask.TaskListener<RestListDTO>() {
			@Override
			protected void onSuccess(RestListDTO dto) {
				// An answer to an older text is dropped.
				if (keywords.equals(input.getText().toString().trim())) {
					// A null result list empties the shown results; for example, answers for "du"
					// after the input has become "duck" are dropped.
					showRestaurants(dto.list);
				}
			}

			@Override
			protected void onError(int code, String message) {
			}
		});
	}

	private void showRestaurants(List<RestListData> list) {
		// Cleared and refilled in place, then the list view is told to redraw.
		restList.clear();
		if (list != null) {
			restList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	private class RestAdapter extends BaseAdapter {
		public int getCount() {
			return restList.size();
		}

		public Object getItem(int position) {
			return restList.get(position);
		}

		public long getItemId(int position) {
			// The item id is just the position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and both of its texts are overwritten below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_restaurant_search, parent, false);
			}
			RestListData rest = restList.get(position);
			((TextView) convertView.findViewById(R.id.restaurant_search_name)).setText(rest.restName);
			StringBuilder info = new StringBuilder();
			// The describe text is followed by two spaces and then the average price, and the
			// result is trimmed; for example, describe "Sichuan" with no price shows "Sichuan".
			if (rest.describe != null) {
				info.append(rest.describe).append("  ");
			}
			if (rest.avgPrice != null) {
				info.append(rest.avgPrice);
			}
			((TextView) convertView.findViewById(R.id.restaurant_search_info)).setText(info.toString().trim());
			return convertView;
		}
	}
}
