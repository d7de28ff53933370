/*
 * Shows the device's images in a grid and lets the user tick up to maxAllowedCount of them. paths
 * holds every image path from MediaStore, loaded once read permission is held; on API 23 and later
 * the permission is asked for at runtime. selected holds the ticked paths in tick order, which
 * becomes the order numbers of the result. Each tap toggles a path, refreshes the button's count
 * and redraws the grid so the check boxes follow selected. The option button returns the result
 * and closes.
 */
package com.valmelor.qa.Activity;

import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.util.DialogUtil;
import com.valmelor.qa.R;

/**
 * Picks several pictures from the device's album. Extra KEY_MAX_ALLOWED_COUNT (int) limits how
 * many may be ticked. "完成" returns RESULT_OK with "picture_data_selected", an
 * ArrayList&lt;String[]&gt; of {1-based order, file path, "0"}.
 */
public class QASelectMultiplePictureActivity extends MainFrameActivity {
	/**
	 * API 33 moved image reading to READ_MEDIA_IMAGES, so the permission that applies to the
	 * running version is chosen once.
	 */
	private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
			? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
	private final List<String> paths = new ArrayList<String>();
	private final List<String> selected = new ArrayList<String>();
	/**
	 * Stays 9 when the caller passes no extras or no KEY_MAX_ALLOWED_COUNT.
	 */
	private int maxAllowedCount = 9;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			maxAllowedCount = bundle.getInt(QAUploadPhotoActivity.KEY_MAX_ALLOWED_COUNT, maxAllowedCount);
		}
		getTvTitle().setText("选择图片");
		getBtnGoBack().setVisibility(View.VISIBLE);
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String[]> picture_data_selected = new ArrayList<String[]>();
				for (int i = 0; i < selected.size(); i++) {
					// The order number is the 1-based position in selected, so the second picture
					// ticked gets "2". The third field is always "0".
					picture_data_selected.add(new String[] { (i + 1) + "", selected.get(i), "0" });
				}
				setResult(RESULT_OK, new Intent().putExtra("picture_data_selected", picture_data_selected));
				finish();
			}
		});
		// Runs before any tap, so the button shows a count of 0 out of the maximum from the start.
		refreshOption();

		View contextView = getLayoutInflater().inflate(R.layout.select_mutiple_picture, null);
		GridView grid = (GridView) contextView.findViewById(R.id.select_picture_grid);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A ticked picture can always be unticked, even at the limit. A new tick past the
				// limit only shows a toast and leaves selected unchanged.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxAllowedCount) {
					DialogUtil.showToast(QASelectMultiplePictureActivity.this, "最多只能选择" + maxAllowedCount + "张图片");
				} else {
					selected.add(path);
				}
				refreshOption();
				adapter.notifyDataSetChanged();
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Below API 23 permissions are granted at install time, and checkSelfPermission and
		// requestPermissions on Activity exist only from 23.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED) {
			// onRequestPermissionsResult does not check the request code 1, so it treats any
			// result alike.
			requestPermissions(new String[] { PERMISSION }, 1);
		} else {
			loadPictures();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as denied and leaves
		// the grid empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPictures();
		} else {
			DialogUtil.showToast(this, "无法读取手机相册");
		}
	}

	/** Lists the album's pictures, newest first. */
	private void loadPictures() {
		// Only the DATA column, the file path, is read; that same path is shown and returned in
		// the result.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty without an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The grid already exists when the paths arrive, so it must be told that the data changed.
		adapter.notifyDataSetChanged();
	}

	private void refreshOption() {
		getBtnOption().setText("完成(" + selected.size() + "/" + maxAllowedCount + ")");
	}

	private class PictureAdapter extends BaseAdapter {
		public int getCount() {
			return paths.size();
		}

		public Object getItem(int position) {
			return paths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid reuses rows. The thumbnail flag is set once when a row is inflated, but the
			// image and check box are set for every position, because a reused row shows another
			// picture.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_select_multiple_picture, parent, false);
				((MyImageView) convertView.findViewById(R.id.select_picture_image)).isThumbnail = true;
			}
			String path = paths.get(position);
			((MyImageView) convertView.findViewById(R.id.select_picture_image)).setImageByUrl(path, true, position,
					ImageView.ScaleType.CENTER_CROP);
			((CheckBox) convertView.findViewById(R.id.select_picture_check)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
