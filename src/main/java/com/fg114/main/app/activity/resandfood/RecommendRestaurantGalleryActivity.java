/*
 * Pages through the pictures of a recommendation, one full-size image per ViewPager page, starting
 * at the "keyId" index. The adapter builds a MyImageView for each page and removes it when the
 * page is destroyed. showPage runs once at start-up and again on every page change; it updates the
 * "n/total" title and shows the description only when it has text. With no "content" extra the
 * list stays empty, the pager has no pages and the title is left unchanged.
 */
package com.fg114.main.app.activity.resandfood;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.RestRecomPicData;
import com.fg114.main.util.CheckUtil;
import com.valmelor.qa.R;

/**
 * Full-size pictures of a recommendation. Extras: "content" (ArrayList&lt;RestRecomPicData&gt;) and
 * "keyId" (index of the picture to start at). Swiping pages through them; the title shows the
 * position and the text below the picture its description.
 */
public class RecommendRestaurantGalleryActivity extends MainFrameActivity {
	private List<RestRecomPicData> picList = new ArrayList<RestRecomPicData>();
	private TextView detail;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		int start = 0;
		if (bundle != null) {
			if (bundle.getSerializable("content") != null) {
				// The extra must be a List of RestRecomPicData; otherwise the empty default is
				// kept.
				picList = (List<RestRecomPicData>) bundle.getSerializable("content");
			}
			start = bundle.getInt("keyId", 0);
		}
		getBtnGoBack().setVisibility(View.VISIBLE);

		View contextView = getLayoutInflater().inflate(R.layout.recommend_restaurant_image_gallery, null);
		ViewPager pager = (ViewPager) contextView.findViewById(R.id.gallery_pager);
		detail = (TextView) contextView.findViewById(R.id.gallery_detail);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return picList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own image view, so the view and the object are
				// compared by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				RestRecomPicData pic = picList.get(position);
				MyImageView image = new MyImageView(RecommendRestaurantGalleryActivity.this);
				// The big picture is used when its URL is present, falling back to the small
				// picture URL.
				image.setImageByUrl(CheckUtil.isEmpty(pic.bigPicUrl) ? pic.picUrl : pic.bigPicUrl, true,
						position, ScaleType.FIT_CENTER);
				container.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager discards are removed, so the container holds only the pages it
				// needs.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// An index of 0 or one past the end leaves the pager on the first picture; for example,
		// keyId 7 with 5 pictures opens picture 1.
		if (start > 0 && start < picList.size()) {
			pager.setCurrentItem(start, false);
		}
		// This call covers the starting page, for which no page-change callback comes, for example
		// when starting at index 0.
		showPage(pager.getCurrentItem());
	}

	private void showPage(int position) {
		// Without pictures there is neither a title nor a detail to show.
		if (picList.isEmpty()) {
			return;
		}
		// Position 2 of 5 pictures shows "3/5".
		getTvTitle().setText((position + 1) + "/" + picList.size());
		String text = picList.get(position).detail;
		detail.setText(text);
		detail.setVisibility(CheckUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
