/*
 * Robolectric tests that drive the answer page, its comment list and the comment screens through
 * real taps. They use the accounts U1 and U2 and helpers such as ask, answer, open, follow,
 * settle, shown and returnTo imported from QuestionPageJobsTest. Each test logs users in, creates
 * questions and answers through service calls and opens screens by following started intents. It
 * then asserts on views, toasts, result codes and what server has recorded. The qualifier gives a
 * narrow, very tall window.
 */
package com.valmelor.qa;

import static com.valmelor.qa.QuestionPageJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.SimpleWebViewActivity;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.http.ServiceRequest.API;
import com.valmelor.qa.Activity.QaAnswerCommentActivity;
import com.valmelor.qa.Activity.QaAnswerCommentListActivity;
import com.valmelor.qa.Activity.QaAnswerCommentUsersearchActivity;
import com.valmelor.qa.Activity.QaAnswerDetailActivity;
import com.valmelor.qa.Activity.QaReportAnswerActivity;

/** The answer page and its comments, against the backend stand-in. */
@Config(qualifiers = "w360dp-h1400dp")
public class AnswerPageJobsTest extends AppTest {

	@Test
	public void answerPageShowsTheAnswerTheAskerAcceptsOthersReportAndTheAuthorDeletes() throws Exception {
		// Two accounts are needed: U1 asks and U2 answers. When U1 logs in again, the page is seen
		// by the asker, who may accept but not delete.
		loginByEmail(U1, U1_PWD);
		String q = ask("人民广场附近哪家火锅适合约会？", "");
		loginByEmail(U2, U2_PWD);
		String a = answer(q, "r1", "蜀香火锅(人民广场店)", "锅底很香，服务也好", "r1a", "r1b");
		loginByEmail(U1, U1_PWD);
		MainFrameActivity question = (MainFrameActivity) open(q, 0);
		MainFrameActivity page = openAnswer(question);

		String shown = shown(page);
		// The offer and price per head are not in the answer text; they come with restaurant r1's
		// data from the server.
		for (String s : new String[] { "用户u2 回答", "采纳答案", "蜀香火锅(人民广场店)", "满100减20", "人均¥120", "锅底很香，服务也好", "在1个问题中被推荐" }) {
			assertTrue(shown, shown.contains(s));
		}
		// 0xFF666666 is an opaque grey in ARGB.
		assertEquals(0xFF666666, ((TextView) page.findViewById(R.id.qa_answer_detail_time_tv)).getCurrentTextColor());
		assertEquals(2, ((ListView) page.findViewById(R.id.qa_answer_detail_image_lv)).getAdapter().getCount());
		((ViewGroup) page.findViewById(R.id.an_detail_content_res_fl)).getChildAt(0).performClick();
		// The expected address has the same form that URLExecutor builds for openRest: the base
		// without appwap/qa, then shop/qadetail/ and the restaurant id.
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "shop/qadetail/r1", web.getStringExtra("url"));

		// Helpful, then not helpful
		page.findViewById(R.id.qa_answer_detail_thank_layout).performClick();
		settle();
		assertEquals("有帮助1", text(page, R.id.qa_answer_detail_thank_tv));
		// The not-helpful vote undoes the helpful one, so the thank label goes from a count of 1
		// back to no number.
		page.findViewById(R.id.qa_answer_detail_no_help_layout).performClick();
		settle();
		assertEquals("有帮助", text(page, R.id.qa_answer_detail_thank_tv));

		// The asker accepts it; back, the question page reloads and shows the badge and the counts the server kept
		page.findViewById(R.id.qa_accept_ll).performClick();
		settle();
		assertEquals("已采纳", text(page, R.id.qa_accept_tv));
		page.getBtnGoBack().performClick();
		// The answer page closes with this result code, and the question page's reload after
		// returnTo is checked next.
		assertEquals(2000, shadowOf(page).getResultCode());
		returnTo(question, page);
		shown = shown(question);
		// The not-helpful count of 1 shows the server kept that vote, although the thank label had
		// lost its number.
		assertTrue(shown, shown.contains("最佳答案") && shown.contains("没有帮助1"));

		// ... and cancels it from the panel; the asker may report but not delete
		page = openAnswer(question);
		// For the asker, the panel's end-question button reads as cancel acceptance, and the
		// report button is INVISIBLE, hidden but keeping its space, rather than GONE.
		View panel = panel(page);
		assertEquals("取消该采纳", text(panel, R.id.qa_question_detail_share_end_question));
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.qa_question_detail_share_btn_report).getVisibility());
		panel.findViewById(R.id.qa_question_detail_share_end_question).performClick();
		settle();
		assertEquals("采纳答案", text(page, R.id.qa_accept_tv));
		// The panel reuses the question page's ids: here start_anonymous opens the report screen,
		// and for the author btn_report deletes.
		panel(page).findViewById(R.id.qa_question_detail_share_btn_start_anonymous).performClick();
		Activity report = follow(page);
		assertEquals(QaReportAnswerActivity.class, report.getClass());
		((TextView) report.findViewById(R.id.qa_report_memo)).setText("与问题无关");
		report.findViewById(R.id.qa_report_sumbit).performClick();
		settle();
		// reportsAbout lists the memos filed against answer a, one per report, so one report gives
		// a one-element list.
		assertEquals(Arrays.asList("与问题无关"), server.reportsAbout(a));

		// The author deletes it after confirming; the question page then has no answer and tells the feed to reload
		loginByEmail(U2, U2_PWD);
		question = (MainFrameActivity) open(q, 0);
		page = openAnswer(question);
		// The author gets no accept control at all (GONE), unlike the asker.
		assertEquals(View.GONE, page.findViewById(R.id.qa_accept_ll).getVisibility());
		panel(page).findViewById(R.id.qa_question_detail_share_btn_report).performClick();
		confirm("确定删除该回答？");
		assertTrue(page.isFinishing());
		returnTo(question, page);
		assertEquals(View.VISIBLE, question.findViewById(R.id.qa_no_answer_hint).getVisibility());
		question.getBtnGoBack().performClick();
		// The deletion is passed back as the question page's result code when its back button is
		// pressed.
		assertEquals(888, shadowOf(question).getResultCode());
	}

	@Test
	public void answerPageShowsARichTextAnswerInItsWebView() throws Exception {
		loginByEmail(U1, U1_PWD);
		String q = ask("想吃日料，有推荐吗？", "");
		loginByEmail(U2, U2_PWD);
		// The rich-text answer is posted straight to qaPostHtmlAnswer with POST. The restId on the
		// link is what makes the page show the restaurant, named without the link's leading '@'.
		ServiceRequest post = new ServiceRequest(API.qaPostHtmlAnswer);
		post.setCanUsePost(true);
		post.addData("questionId", q);
		post.addData("detail", "<a href='#' restId='r2'>@樱花日本料理</a> 刺身新鲜");
		post.addData("anonymousTag", false);
		call(post);
		MainFrameActivity page = openAnswer((MainFrameActivity) open(q, 0));
		assertEquals("樱花日本料理", text(page, R.id.an_detail_content_res_name));
		assertEquals(View.VISIBLE, page.findViewById(R.id.an_detail_content_web_ly).getVisibility());
		WebView body = (WebView) page.findViewById(R.id.an_detail_content_web);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("刺身新鲜"));

		// Recreated after the process was killed, the page has lost its answer and closes
		QaAnswerDetailActivity.setAnswerDTO(null);
		Intent again = new Intent(RuntimeEnvironment.getApplication(), QaAnswerDetailActivity.class).putExtra("TAG", 0);
		assertTrue(Robolectric.buildActivity(QaAnswerDetailActivity.class, again).setup().get().isFinishing());
	}

	@Test
	public void commentsPageByPageRepliesWithAMentionDeletesOwnAndTheCountFollows() throws Exception {
		loginByEmail(U1, U1_PWD);
		String q = ask("徐家汇哪里的川菜正宗？", "");
		loginByEmail(U2, U2_PWD);
		String a = answer(q, "r1", "蜀香火锅(人民广场店)", "够辣");
		loginByEmail(U1, U1_PWD);
		// 21 comments make the list load more than its first batch: the row count grows from 21 to
		// 22 once the last row is selected.
		for (int i = 1; i <= 21; i++) {
			comment(a, "第" + i + "条评论");
		}
		loginByEmail(U2, U2_PWD);
		MainFrameActivity answerPage = openAnswer((MainFrameActivity) open(q, 0));
		assertEquals("去评论21", text(answerPage, R.id.qa_answer_detail_answer_tv));
		answerPage.findViewById(R.id.qa_answer_detail_commentbt).performClick();
		MainFrameActivity list = (MainFrameActivity) follow(answerPage);
		ListView rows = (ListView) list.findViewById(R.id.qa_answer_detail_comment);
		assertEquals(21, rows.getAdapter().getCount());
		rows.setSelection(20);
		settle();
		assertEquals(22, rows.getAdapter().getCount());
		rows.setSelection(0);
		settle();

		// Another's comment offers reply; the reply names a user picked by "@"
		clickText(rows, "第21条评论");
		assertEquals(View.GONE, list.getQa_commentlist_delete_tv().getVisibility());
		list.getQa_commentlist_reply_tv().performClick();
		MainFrameActivity write = (MainFrameActivity) follow(list);
		assertEquals(QaAnswerCommentActivity.class, write.getClass());
		assertEquals("回复小美的评论", write.getTvTitle().getText().toString());
		// An empty submit only shows a toast and keeps the screen open.
		write.getBtnOption().performClick();
		settle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		((TextView) write.findViewById(R.id.qa_comment_input_et)).setText("同意");
		write.findViewById(R.id.qa_user_at_iv).performClick();
		Activity search = follow(write);
		assertEquals(QaAnswerCommentUsersearchActivity.class, search.getClass());
		((TextView) search.findViewById(R.id.qa_comment_inputuser)).setText("小");
		settle();
		clickText((ListView) search.findViewById(R.id.user_search_listview), "小美");
		returnTo(write, search);
		// Picking a user appends the name with '@' and spaces around it to the text already typed.
		assertEquals("同意 @小美 ", text(write, R.id.qa_comment_input_et));
		// Ticking anonymous makes the list show the new comment under the anonymous label instead
		// of the author's name.
		write.findViewById(R.id.qa_recommand_res_anonymous_checkbox).performClick();
		write.getBtnOption().performClick();
		settle();
		returnTo(list, write);
		String shown = shown(list);
		assertTrue(shown, shown.contains("匿名的评论") && shown.contains("同意 @小美"));

		// One's own comment offers delete
		clickText(rows, "同意 @小美");
		assertEquals(View.GONE, list.getQa_commentlist_reply_tv().getVisibility());
		list.getQa_commentlist_delete_tv().performClick();
		settle();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// After the delete toast, the row is gone from the list without reopening it.
		assertFalse(shown(list).contains("同意 @小美"));

		// A comment written afresh; back, the answer page shows the new count
		list.getBtnOption().performClick();
		write = (MainFrameActivity) follow(list);
		// Opened from the option button rather than from a row, the screen is titled for a new
		// comment rather than a reply.
		assertEquals("添加评论", write.getTvTitle().getText().toString());
		((TextView) write.findViewById(R.id.qa_comment_input_et)).setText("周末去试试");
		write.getBtnOption().performClick();
		settle();
		returnTo(list, write);
		list.getBtnGoBack().performClick();
		returnTo(answerPage, list);
		// The count went 21, plus the reply, minus the deleted reply, plus the new comment, giving
		// 22.
		assertEquals("去评论22", text(answerPage, R.id.qa_answer_detail_answer_tv));

		// Someone not logged in is offered login; a comment still offers reply
		logout();
		// The list is started straight from an intent carrying answerid and TAG 5 while nobody is
		// logged in.
		Intent guest = new Intent(RuntimeEnvironment.getApplication(), QaAnswerCommentListActivity.class)
				.putExtra("answerid", a).putExtra("TAG", 5);
		list = (MainFrameActivity) Robolectric.buildActivity(QaAnswerCommentListActivity.class, guest).setup().get();
		settle();
		assertEquals("登录", list.getBtnOption().getText().toString());
		clickText((ListView) list.findViewById(R.id.qa_answer_detail_comment), "周末去试试");
		// Reply stays visible for a guest, unlike delete, which needs the comment's own author.
		assertEquals(View.VISIBLE, list.getQa_commentlist_reply_tv().getVisibility());
	}

	@Test
	public void answerPageSharesBySmsAndMailAndSaysWeiboAndWeixinAreAbsent() throws Exception {
		loginByEmail(U1, U1_PWD);
		String q = ask("外滩看夜景的餐厅？", "");
		answer(q, "r2", "樱花日本料理", "窗边能看江景");
		// Reuses the question page's share checks on the answer page; here U1 both asks and
		// answers.
		sharesBySmsAndMailAndSaysWeiboAndWeixinAreAbsent(openAnswer((MainFrameActivity) open(q, 0)), "外滩看夜景的餐厅？");
	}

	/** Taps the question page's first answer and opens the answer page. */
	static MainFrameActivity openAnswer(MainFrameActivity question) throws Exception {
		// findViewById returns the first matching view, which is the first answer's row.
		question.findViewById(R.id.qa_question_detail_item_layout).performClick();
		Activity page = follow(question);
		assertEquals(QaAnswerDetailActivity.class, page.getClass());
		return (MainFrameActivity) page;
	}

	/** Comments on the answer as the logged-in user, as the comment screen does. */
	static void comment(String answerId, String text) throws Exception {
		ServiceRequest post = new ServiceRequest(API.qaPostAnswerComment);
		post.addData("answerId", answerId);
		post.addData("commentId", "");
		post.addData("detail", text);
		// With anonymousTag false the comment carries its author's name, which the reply screen's
		// title then shows.
		post.addData("anonymousTag", false);
		call(post);
	}
}
