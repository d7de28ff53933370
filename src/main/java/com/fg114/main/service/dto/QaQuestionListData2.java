package com.fg114.main.service.dto;

import java.util.List;

/**
 * QA: one row of a question list. A row with questionId "-1" is a local footer row.
 */
public class QaQuestionListData2 {

    // Question id
    public String questionId;

    // Answer id
    public String answerId;

    // Asker action data
    public QaUserActionData userActionData;

    // Question text
    public String detail;

    // Whether the last-answer panel is shown
    public boolean showLastAnswerPanelTag;

    // Action data of the last answer's user
    public QaUserActionData lastAnswerUserActionData;

    // Last answer text
    public String lastAnswerDetail;

    // Last answer id
    public String lastAnswerId;

    // Tags
    public List<QaTagData> tagList;

    // Whether the answer and favourite counts are shown
    public boolean showAnswerAndFavTag;

    // Answer count, display text
    public String answerNum;

    // Favourite count, display text ("0" hides it)
    public String favNum;
}
