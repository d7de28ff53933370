/*
 * Checks the request path the screens use: a ServiceRequest with its data goes to
 * CommonTask.request or requestMutely, and the typed listener receives onSuccess with the parsed
 * DTO or onError with a code and message. Each call is followed by settle() before the results are
 * asserted, and results leave the anonymous listeners through final arrays or lists. The tests
 * cover paging of recent questions, server and network errors, and how a login reply and a logout
 * change the session user.
 */
package com.valmelor.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.fg114.main.app.Settings;
import com.fg114.main.service.dto.QaPostQuestionFormData;
import com.fg114.main.service.dto.QaQuestionList2DTO;
import com.fg114.main.service.dto.QaQuestionListData2;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.SessionManager;

/** The request layer as the screens call it: ServiceRequest through CommonTask to the stand-in. */
public class RequestLayerTest extends AppTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** One page of the recent questions; the titles go to titles, the page information is returned. */
	private static QaQuestionList2DTO recent(int startIndex, int pageSize, final List<String> titles) throws Exception {
		// A one-element array, so the anonymous listener can hand the DTO back to this method.
		final QaQuestionList2DTO[] got = new QaQuestionList2DTO[1];
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaRecentQuestionList);
		request.addData("startIndex", startIndex);
		request.addData("pageSize", pageSize);
		CommonTask.requestMutely(request, new CommonTask.TaskListener<QaQuestionList2DTO>() {
			@Override
			protected void onSuccess(QaQuestionList2DTO dto) {
				// Asserts that onSuccess runs on the main looper and not on a worker thread.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				got[0] = dto;
				for (QaQuestionListData2 row : dto.list) {
					titles.add(row.detail);
				}
			}
		});
		settle();
		assertNotNull("onSuccess ran", got[0]);
		return got[0];
	}

	@Test
	public void aListArrivesAsItsDtoOnTheMainThreadPageByPage() throws Exception {
		loginByEmail("xiaomei@example.com", "123456");
		ask("人民广场附近哪家火锅好？", "");
		ask("适合约会的日料店？", "");
		List<String> titles = new ArrayList<String>();
		// Paging starts at index 1: with two questions and a page size of 1, the first page
		// reports nextStartIndex 2 and lastTag false, and the second reports lastTag true.
		QaQuestionList2DTO first = recent(1, 1, titles);
		assertEquals("最新问题", first.pageTitle);
		assertEquals("小美", first.list.get(0).userActionData.nickName);
		assertFalse(first.pgInfo.lastTag);
		assertEquals(2, first.pgInfo.nextStartIndex);
		QaQuestionList2DTO second = recent(first.pgInfo.nextStartIndex, 1, titles);
		assertTrue(second.pgInfo.lastTag);
		assertEquals(2, titles.size());
		// Only membership is checked, not the order of the titles.
		assertTrue(titles.toString(), titles.contains("人民广场附近哪家火锅好？") && titles.contains("适合约会的日料店？"));
	}

	@Test
	public void errorsReachOnErrorWithTheServersMessageOrTheNetworkText() throws Exception {
		final List<String> errors = new ArrayList<String>();
		CommonTask.TaskListener<Void> listener = new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				errors.add("onSuccess");
			}

			@Override
			protected void onError(int code, String message) {
				errors.add(code + " " + message);
			}
		};
		ServiceRequest send = new ServiceRequest(ServiceRequest.API.sendVerifyCodeToTel);
		send.addData("tel", "13900000002");
		CommonTask.requestMutely(send, new CommonTask.TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
			}
		});
		settle();
		String code = server.codeFor("13900000002");
		ServiceRequest verify = new ServiceRequest(ServiceRequest.API.verifyTelCode);
		verify.addData("tel", "13900000002");
		// Picks a code that always differs from the real one: 000001 if the sent code is 000000,
		// otherwise 000000, so verification always fails.
		verify.addData("code", code.equals("000000") ? "000001" : "000000");
		CommonTask.request(verify, "正在提交", listener);
		settle();
		// No server at all
		Settings.SERVER_URL = "http://127.0.0.1:1/";
		CommonTask.requestMutely(new ServiceRequest(ServiceRequest.API.getQaRecentQuestionList), listener);
		settle();
		// Exactly two errors in call order, and onSuccess never appears.
		assertEquals("[400 验证码错误，请重新输入, 0 " + ctx.getString(R.string.text_info_net_unavailable) + "]",
				errors.toString());
		// No user has been stored, so the session's uuid is empty.
		assertEquals("", SessionManager.getInstance().getUserInfo(ctx).getUuid());
	}

	@Test
	public void aLoginAnswerStoresTheUserBeforeOnSuccessAndLogoutClearsIt() throws Exception {
		ServiceRequest send = new ServiceRequest(ServiceRequest.API.sendVerifyCodeToTel);
		send.addData("typeTag", 1L);
		send.addData("tel", "13900000001");
		CommonTask.request(send, "正在获取验证码", new CommonTask.TaskListener<SimpleData>() {
			@Override
			protected void onSuccess(SimpleData dto) {
				assertTrue(dto.isSuccTag());
			}
		});
		settle();
		ServiceRequest verify = new ServiceRequest(ServiceRequest.API.verifyTelCode);
		verify.addData("typeTag", 1L);
		verify.addData("tel", "13900000001");
		// The server's own code for this number lets the verification succeed.
		verify.addData("code", server.codeFor("13900000001"));
		final String[] seen = new String[3];
		CommonTask.request(verify, "正在提交", new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				// The uuid is read inside onSuccess, so a non-null value shows that the login
				// reply's user was stored before the listener was called.
				seen[0] = SessionManager.getInstance().getUserInfo(ctx).getUuid();
				assertNotNull("user stored before onSuccess", seen[0]);
			}
		});
		settle();
		assertNotNull("onSuccess ran", seen[0]);
		assertTrue(SessionManager.getInstance().getUserInfo(ctx).needCompleteNickNameTag);
		// Later calls carry the user: a call that needs one succeeds
		CommonTask.requestMutely(new ServiceRequest(ServiceRequest.API.getQaPostQuestionFormInfo),
				new CommonTask.TaskListener<QaPostQuestionFormData>() {
					@Override
					protected void onSuccess(QaPostQuestionFormData dto) {
						seen[1] = dto.questionId;
					}
				});
		// Both calls are queued before one settle(). The empty-string prefix turns a null uuid
		// into "null", so the assertion below fails unless logout left an empty uuid.
		CommonTask.requestMutely(new ServiceRequest(ServiceRequest.API.logout), new CommonTask.TaskListener<Void>() {
			@Override
			protected void onSuccess(Void dto) {
				seen[2] = "" + SessionManager.getInstance().getUserInfo(ctx).getUuid();
			}
		});
		settle();
		assertNotNull(seen[1]);
		assertEquals("", seen[2]);
	}
}
