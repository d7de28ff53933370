/*
 * Builds a question search screen inside MainFrameActivity's frame: a text field, a list of
 * matching titles and an option button. Every text change calls search. search clears the list for
 * blank text, or else sends getQaQuestionListByKeywords for the first 20 matches through
 * CommonTask.requestMutely. The reply is shown only if the field still holds the same text.
 * showQuestions keeps questions and the adapter in step, so a tapped row's position gives the
 * question whose uuid goes to the detail screen.
 */
package com.valmelor.qa.Activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.service.dto.QaKeywordsSearchQuestionListDTO;
import com.fg114.main.service.dto.QaKeywordsSearchQuestionListData;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

/**
 * Question search: each change of the text asks the server for matching questions; a tap opens
 * the question. The option button asks the typed text as a new question ("Keyword").
 */
public class QASearchQuestionActivity extends MainFrameActivity {
	private EditText input;
	/**
	 * Runs parallel to adapter: entry i is the question whose title is row i, and the item click
	 * depends on that.
	 */
	private final List<QaKeywordsSearchQuestionListData> questions = new ArrayList<QaKeywordsSearchQuestionListData>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);
		getTvTitle().setText("搜索问题");
		getBtnGoBack().setVisibility(View.VISIBLE);
		getBtnOption().setText("提问");
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button for a second keeps a double tap from opening the ask screen
				// twice.
				ViewUtils.preventViewMultipleClick(v, 1000);
				Bundle bundle = new Bundle();
				bundle.putString("Keyword", input.getText().toString().trim());
				ActivityUtil.jump(QASearchQuestionActivity.this, QaQusetionAddActivity.class, 0, bundle);
			}
		});

		// Inflated without a parent; it is added to the main layout at full size at the end of
		// onCreate.
		View contextView = getLayoutInflater().inflate(R.layout.qa_auto_complete, null);
		input = (EditText) contextView.findViewById(R.id.qa_search_question_input);
		ListView list = (ListView) contextView.findViewById(R.id.qa_search_question_list);
		adapter = new ArrayAdapter<String>(this, R.layout.list_item_text);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("questionId", questions.get(position).uuid);
				bundle.putString("keywords", input.getText().toString().trim());
				ActivityUtil.jump(QASearchQuestionActivity.this, QaQusetionDetailActivity.class, 0, bundle);
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// This fires on every edit, so typing three letters can send three requests. The check
			// in onSuccess drops every reply but the one for the current text.
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		getMainLayout().addView(contextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void search(final String keywords) {
		// Blank or spaces-only text empties the list without any request.
		if (keywords.length() == 0) {
			showQuestions(null);
			return;
		}
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getQaQuestionListByKeywords);
		request.addData("keywords", keywords);
		// Always the first page of 20; this screen fetches no further pages.
		request.addData("startIndex", 1);
		request.addData("pageSize", 20);
		CommonTask.requestMutely(request, new CommonTask.TaskListener<QaKeywordsSearchQuestionListDTO>() {
			@Override
			protected void onSuccess(QaKeywordsSearchQuestionListDTO dto) {
				// An answer to an older text is dropped.
				if (keywords.equals(input.getText().toString().trim())) {
					showQuestions(dto.list);
				}
			}

			@Override
			protected void onError(int code, String message) {
			}
		});
	}

	/**
	 * Both lists are cleared before filling so results never pile up across searches; null means
	 * show nothing.
	 */
	private void showQuestions(List<QaKeywordsSearchQuestionListData> list) {
		questions.clear();
		adapter.clear();
		if (list != null) {
			questions.addAll(list);
			for (QaKeywordsSearchQuestionListData data : list) {
				adapter.add(data.title);
			}
		}
	}
}
