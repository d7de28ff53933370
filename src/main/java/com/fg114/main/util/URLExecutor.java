package com.fg114.main.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.resandfood.RecommendRestaurantGalleryActivity;
import com.fg114.main.service.dto.RestRecomPicData;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * Runs the app's own links, as found in rich-text answers and the home-page buttons:
 * <ul>
 * <li>xmsqa://openRest/&lt;restId&gt; opens the restaurant's page;</li>
 * <li>xmsqa://openPic/&lt;url&gt;|&lt;text&gt;[;&lt;url&gt;|&lt;text&gt;...][/&lt;index&gt;] opens the
 * pictures in the gallery at index (default 0).</li>
 * </ul>
 */
public class URLExecutor {

	private static final String SCHEME = "xmsqa://";

	/**
	 * Returns true when url was one of the app's links and has been opened; false for any other
	 * url (a web view then loads it itself).
	 */
	public static boolean execute(String url, Context ctx, int flag) {
		if (url == null || !url.startsWith(SCHEME)) {
			return false;
		}
		// A web view hands the link over percent-encoded (e.g. the Chinese texts, '|')
		String rest = Uri.decode(url.substring(SCHEME.length()));
		// Only the first '/' separates the action, so later slashes stay in arg; openPic relies on
		// this because its picture urls contain '/'. "openRest/123" gives action "openRest" and
		// arg "123", while a bare "openRest" gives an empty arg.
		int slash = rest.indexOf('/');
		String action = slash < 0 ? rest : rest.substring(0, slash);
		String arg = slash < 0 ? "" : rest.substring(slash + 1);
		if ("openRest".equalsIgnoreCase(action)) {
			// The shop pages live beside appwap/qa/, e.g. http://host/shop/qadetail/123
			String base = Settings.APP_WAP_BASE_URL;
			ActivityUtil.jumpToWeb(base.substring(0, base.length() - "/appwap/qa".length()) + "shop/qadetail/"
					+ arg, "餐厅信息", new String[] { "showtopbar", "takeovertopbar", "hidebottombar",
					"noparams" }, new NameValuePair[0]);
			return true;
		}
		if ("openPic".equalsIgnoreCase(action)) {
			int index = 0;
			int last = arg.lastIndexOf('/');
			// Only an all-digit last segment is taken as the index, so a trailing url path stays
			// part of the list: "a.jpg|x;b.jpg|y/1" gives index 1 and arg "a.jpg|x;b.jpg|y".
			if (last >= 0 && arg.substring(last + 1).matches("\\d+")) {
				index = Integer.parseInt(arg.substring(last + 1));
				arg = arg.substring(0, last);
			}
			ArrayList<RestRecomPicData> pics = new ArrayList<RestRecomPicData>();
			for (String item : arg.split(";")) {
				// The limit of 2 splits at the first '|' only, so a text may itself contain '|'.
				// An item with no '|' gets an empty text.
				String[] parts = item.split("\\|", 2);
				RestRecomPicData pic = new RestRecomPicData();
				pic.picUrl = pic.bigPicUrl = parts[0];
				pic.detail = parts.length > 1 ? parts[1] : "";
				pics.add(pic);
			}
			Bundle bundle = new Bundle();
			// split always yields at least one item, so the list is never empty here. An index
			// past the end is clamped to the last picture: 5 with two pictures gives 1.
			bundle.putInt("keyId", Math.min(index, pics.size() - 1));
			bundle.putSerializable("content", pics);
			ActivityUtil.jump(ctx, RecommendRestaurantGalleryActivity.class, 0, bundle);
			return true;
		}
		return false;
	}
}
