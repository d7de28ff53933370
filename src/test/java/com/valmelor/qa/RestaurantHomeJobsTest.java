package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.fg114.main.app.Settings;
import com.fg114.main.app.activity.AutoCompleteActivity;
import com.fg114.main.app.activity.CityActivity;
import com.fg114.main.app.activity.NewHomeActvity;
import com.fg114.main.app.activity.SimpleWebViewActivity;
import com.fg114.main.app.view.ViewFlow;
import com.fg114.main.service.dto.MainPageInfoPack5DTO;
import com.fg114.main.util.SessionManager;

/** The restaurant home page, run through their screens against the stand-in. */
public class RestaurantHomeJobsTest extends AppTest {

	private static final String NO_SERVER = "http://127.0.0.1:1/";

	@Test
	public void homeShowsTheServersPackAndItsTapsOpenTheirTargets() throws Exception {
		NewHomeActvity home = Robolectric.buildActivity(NewHomeActvity.class).setup().get();
		settle();
		String shown = texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.startsWith("上海\n搜索餐厅、菜系、地址\n蜀香火锅\n3\n樱花日料\n订餐电话\n新店尝鲜\n弄堂咖啡馆新开业\n推荐餐厅\n"
				+ "蜀香火锅(人民广场店)\n满100减20\n人均¥120\n火锅 川菜\n樱花日本料理\n"));
		ViewGroup ext = home.findViewById(R.id.grid_view_homeindex_extfuncbtn);
		assertEquals(View.VISIBLE, ext.getChildAt(0).findViewById(R.id.tv_extfuncbtn_bubble_point).getVisibility());
		ViewFlow adverts = home.findViewById(R.id.viewflow_img);
		assertEquals(2, adverts.getChildCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.circle_indicator_img).getVisibility());

		adverts.getChildAt(1).performClick();
		assertEquals(server.url() + "shop/qadetail/r2", webUrl(home));
		((ViewGroup) home.findViewById(R.id.grid_view_homeindex_mainfuncbtn)).getChildAt(0).performClick();
		assertEquals(server.url() + "shop/qadetail/r1", webUrl(home));
		ext.getChildAt(0).performClick();
		assertEquals(server.url() + "shop/qadetail/r3", webUrl(home));
		((ViewGroup) home.findViewById(R.id.grid_view_homeindex_secfuncbtn)).getChildAt(0).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4008000000", dial.getAction() + " " + dial.getData());
		((ViewGroup) home.findViewById(R.id.listview_recommend_res)).getChildAt(1).performClick();
		assertEquals(server.url() + "shop/qadetail/r2", webUrl(home));
		home.findViewById(R.id.button_search_rest).performClick();
		assertEquals(AutoCompleteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewCityRetitlesTheHomeWhoseQuietRefreshKeepsTheAdverts() throws Exception {
		ActivityController<NewHomeActvity> controller = Robolectric.buildActivity(NewHomeActvity.class).setup();
		NewHomeActvity home = controller.get();
		settle();
		int dialogs = ShadowDialog.getShownDialogs().size();
		home.findViewById(R.id.tv_home_change_city).performClick();
		Activity city = follow(home);
		assertEquals(CityActivity.class, city.getClass());
		ListView cities = city.findViewById(R.id.city_select_list);
		cities.performItemClick(null, 0, 0);
		assertTrue(city.isFinishing());
		controller.pause().stop().restart().start().resume();
		// The page shows at once; the refresh (advTimestamp current, so no adverts sent) asks without a dialog
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_lyout).getVisibility());
		settle();
		assertEquals("北京", ((TextView) home.findViewById(R.id.tv_home_change_city)).getText().toString());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(2, ((ViewFlow) home.findViewById(R.id.viewflow_img)).getChildCount());
		assertTrue(SessionManager.getInstance().getMainPageInfoPackDTO().mainPageMsgListDTO.advList.isEmpty());
	}

	@Test
	public void aFailedLoadOffersRetryOrFallsBackOnTheCachedPack() throws Exception {
		Settings.SERVER_URL = NO_SERVER;
		NewHomeActvity home = Robolectric.buildActivity(NewHomeActvity.class).setup().get();
		settle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("获取数据失败！", shadowOf(alert).getMessage().toString());
		assertEquals(View.GONE, home.findViewById(R.id.home_lyout).getVisibility());
		Settings.SERVER_URL = server.url();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_lyout).getVisibility());
		assertEquals(2, ((ViewFlow) home.findViewById(R.id.viewflow_img)).getChildCount());

		// A pack cached with a single advert stands in when the server can't be reached: no dots for one page
		MainPageInfoPack5DTO cached = SessionManager.getInstance().getMainPageInfoPackDTO();
		cached.mainPageMsgListDTO.advList.remove(1);
		SessionManager.getInstance().setMainPageInfoPackDTO(cached);
		Settings.SERVER_URL = NO_SERVER;
		home = Robolectric.buildActivity(NewHomeActvity.class).setup().get();
		settle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		String shown = texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("蜀香火锅(人民广场店)"));
		assertEquals(1, ((ViewFlow) home.findViewById(R.id.viewflow_img)).getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.circle_indicator_img).getVisibility());
	}

	/** The url of the web screen that the activity opened last. */
	private static String webUrl(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}
}
