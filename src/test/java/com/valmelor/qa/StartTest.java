/*
 * Builds the launcher QAHomeActivity in Robolectric and checks where it leads with and without a
 * login. It also opens every activity declared in the package, giving each one the same set of
 * extras that its callers pass. Static state that some activities read instead of extras is set
 * first. Failures are gathered rather than thrown, so one run names every activity that would not
 * open.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.fg114.main.app.activity.NewFeaturesLoginActivity;
import com.fg114.main.service.dto.RestRecomPicData;
import com.fg114.main.service.dto.QaAnswerData2;
import com.fg114.main.service.dto.UploadImageDataList;
import com.fg114.main.util.JsonUtils;
import com.fg114.main.weibo.WeiboUtilFactory;
import com.fg114.main.weibo.activity.AuthWebActivity;
import com.fg114.main.weibo.activity.SinaSSOAuthActivity;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.valmelor.qa.Activity.QaAnswerDetailActivity;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensTheGuideWhenNobodyIsLoggedIn() throws Exception {
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		// With no login the launcher's next screen is the guide, not the feed.
		assertEquals(NewFeaturesLoginActivity.class, follow(home).getClass());
	}

	@Test
	public void launcherShowsTheFeedWithTheServersQuestionsWhenLoggedIn() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		// The question is asked before the launcher is built, so the feed's first load already
		// contains it.
		ask("周末约会吃什么日料好？", "");
		Activity home = Robolectric.buildActivity(QAHomeActivity.class).setup().get();
		settle();
		String shown = texts(home.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("周末约会吃什么日料好？"));
	}

	@Test
	public void everyDeclaredActivityOpensOnTheExtrasItsCallersGive() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.valmelor.qa", PackageManager.GET_ACTIVITIES).activities;
		// The count pins the declared list, so a new activity fails here until this number is
		// raised with it.
		assertEquals(37, declared.length);
		// The answer screen reads its data from this static field, set before the loop, rather
		// than from the intent.
		QaAnswerDetailActivity.setAnswerDTO(JsonUtils.fromJson("{uuid:'a1',recomList:[{restData:{},picList:[]}],"
				+ "shareInfo:{},userActionData:{}}", QaAnswerData2.class));
		SinaSSOAuthActivity.currentWeiboUtil = WeiboUtilFactory.getWeiboUtil(1);
		AuthWebActivity.currentWeiboUtil = WeiboUtilFactory.getWeiboUtil(2);
		StringBuilder failed = new StringBuilder();
		for (ActivityInfo info : declared) {
			Bundle extras = new Bundle();
			// Gallery screens take a list of pictures under "content"; all others take text.
			if (info.name.endsWith("GalleryActivity")) {
				ArrayList<RestRecomPicData> pics = new ArrayList<RestRecomPicData>();
				pics.add(new RestRecomPicData());
				extras.putSerializable("content", pics);
			} else {
				extras.putString("content", "内容");
			}
			// Every activity gets the whole set of extras, so each finds the keys it reads
			// whichever of them those are.
			extras.putString("fromSmsLoginActivity", "");
			extras.putSerializable("picture_data_selected", new ArrayList<String[]>());
			extras.putSerializable("picture_data", new ArrayList<String[]>());
			extras.putSerializable("uploadImageDataList", new UploadImageDataList());
			android.content.Intent intent = new android.content.Intent().setClassName("com.valmelor.qa", info.name).putExtras(extras);
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				settle();
			} catch (Throwable e) {
				failed.append(info.name).append(": ").append(e).append('\n');
			}
		}
		assertEquals("", failed.toString());
	}
}
