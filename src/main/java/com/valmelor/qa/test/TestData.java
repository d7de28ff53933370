/*
 * Builds hard-coded sample DTOs for the question-and-answer screens: a home page, question lists,
 * a question with its answers, an answer's recommended restaurants, pictures, a question form,
 * comment lists and a user list. Every method is static and builds fresh top-level objects on each
 * call, with no shared state between calls. Larger objects are assembled from smaller builders,
 * for example question info, then answers, then recommendations, then restaurant and picture data,
 * so changing a leaf builder changes every screen that nests it. Lists often repeat one object
 * reference, and one question list is filled at random.
 */
package com.valmelor.qa.test;

import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaAnswerCommentData;
import com.fg114.main.service.dto.QaAnswerCommentListDTO;
import com.fg114.main.service.dto.QaAnswerData2;
import com.fg114.main.service.dto.QaAnswerRecomData2;
import com.fg114.main.service.dto.QaBubbleData;
import com.fg114.main.service.dto.QaMainPage2DTO;
import com.fg114.main.service.dto.QaPostQuestionFormData;
import com.fg114.main.service.dto.QaQuestionInfo2DTO;
import com.fg114.main.service.dto.QaQuestionList2DTO;
import com.fg114.main.service.dto.QaQuestionListData2;
import com.fg114.main.service.dto.QaTagData;
import com.fg114.main.service.dto.QaUserActionData;
import com.fg114.main.service.dto.QaUserListDTO;
import com.fg114.main.service.dto.RestListData;
import com.fg114.main.service.dto.ShareInfoData;
import com.fg114.main.service.dto.TopRestListDTO;

import java.util.ArrayList;
import java.util.List;

public class TestData {
    /**
     * ---------------------------------------------------------------------------------
     * 获取QA首页个性化有用户数据
     * ----------------------------------------------------------------------------------
     */
    public static QaMainPage2DTO getQaMainPage2DTO() {
        // The question list is built with tag 0, which setTitle maps to an empty title, so the
        // page title must be assigned after that call or it would stay empty.
        QaMainPage2DTO dto = new QaMainPage2DTO();

        QaBubbleData bubbleData = new QaBubbleData();
        bubbleData.mailNum = 5;
        dto.bubbleData = bubbleData;
        // The list returned here has 20 entries drawn at random from two sample items, so the home
        // page content differs between calls.
        dto.questionDTO = getQaQuestionList2DTO(0);
        dto.questionDTO.pageTitle = "首页";
        return dto;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取单个用户行为区域数据
     * ----------------------------------------------------------------------------------
     */
    public static QaUserActionData getQaUserActionData() {
        QaUserActionData userActionData = new QaUserActionData();
        // Each call returns a new instance, which lets callers such as getQaAnswerCommentListDTO
        // change fields on the result without affecting other entries.
        userActionData.userId = "123456";
        userActionData.userPicUrl = "http://g.hiphotos.baidu.com/image/pic/item/3bf33a87e950352ab058f60e5043fbf2b2118bff.jpg";
        userActionData.actionName = "<font color='#ff0000'>魑魅魍魉</font>问";
        userActionData.actionTime = "2015/3/19";
        userActionData.showLikeNumTag = true;
        userActionData.likeNum = "100人觉得很赞";
        return userActionData;
    }

    /**
     * Second sample user, used for the last-answer panel of the first list item and as the author
     * of the second. It hides the like-number tag, unlike getQaUserActionData.
     */
    public static QaUserActionData getLastAnswerUserActionData() {
        QaUserActionData userActionData = new QaUserActionData();
        userActionData.userId = "654321";
        userActionData.userPicUrl = "http://f.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e82a21d0b73cf3bc79f3d5626.jpg";
        userActionData.actionName = "<font color='#ff0000'>李小明</font>说";
        userActionData.actionTime = "2015/3/20";
        userActionData.showLikeNumTag = false;
        userActionData.likeNum = "5";
        return userActionData;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA问题标签数据
     * ----------------------------------------------------------------------------------
     */
    public static QaTagData getQaTagData1() {
        QaTagData qaTagData = new QaTagData();
        qaTagData.name = "我吃";
        qaTagData.uuid = "1";
        return qaTagData;
    }

    public static QaTagData getQaTagData2() {
        QaTagData qaTagData = new QaTagData();
        qaTagData.name = "沧海桑田";
        qaTagData.uuid = "2";
        return qaTagData;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA问题列表数据
     * ----------------------------------------------------------------------------------
     */
    public static QaQuestionList2DTO getQaQuestionList2DTO(int tag) {
        // The list holds only two distinct item objects, each added many times by reference, so
        // changing any entry changes every entry that shares that object.
        QaQuestionList2DTO dto = new QaQuestionList2DTO();
        List<QaQuestionListData2> list = new ArrayList<QaQuestionListData2>();
        // First item: it shows the last-answer panel and carries two tags, with uuids "1" and "2".
        QaQuestionListData2 qaQuestionListData2 = new QaQuestionListData2();
        qaQuestionListData2.userActionData = getQaUserActionData();
        qaQuestionListData2.questionId = "123";
        qaQuestionListData2.answerId = "321";

        qaQuestionListData2.detail = "越害怕 越孤单 谁的付出多一点越躲藏 越相爱 越怕输越长大 越怀念 少年时有多勇敢骑单车 摔多疼也笑着越单纯 越幸福 心像开满花的树";
        qaQuestionListData2.showLastAnswerPanelTag = true;

        qaQuestionListData2.lastAnswerUserActionData = getLastAnswerUserActionData();
        // The detail text contains a CRLF line break, so a screen showing it sees two lines.
        qaQuestionListData2.lastAnswerDetail = "风会带来关于你的消息\r\n也知道烂漫天真终会远离";
        qaQuestionListData2.lastAnswerId = "789";

        List<QaTagData> tagList = new ArrayList<QaTagData>();
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        qaQuestionListData2.tagList = tagList;
        qaQuestionListData2.showAnswerAndFavTag = true;
        qaQuestionListData2.answerNum = "1";
        qaQuestionListData2.favNum = "2";

        // Second item: it swaps the two users of the first item, hides the last-answer panel, and
        // reuses the same question, answer and last-answer ids. Only its content differs.
        QaQuestionListData2 qaQuestionListData2Tem = new QaQuestionListData2();
        qaQuestionListData2Tem.userActionData = getLastAnswerUserActionData();
        qaQuestionListData2Tem.questionId = "123";
        qaQuestionListData2Tem.answerId = "321";

        qaQuestionListData2Tem.detail = "那些情歌 是我 为你唱过我们都该快乐";
        qaQuestionListData2Tem.showLastAnswerPanelTag = false;

        qaQuestionListData2Tem.lastAnswerUserActionData = getQaUserActionData();
        qaQuestionListData2Tem.lastAnswerDetail = "你怎么看\r\n我只能呵呵了";
        qaQuestionListData2Tem.lastAnswerId = "789";

        // Four tags are added, three of them separate instances that all have uuid "2", so tag
        // lists here can hold duplicates.
        List<QaTagData> tagList1 = new ArrayList<QaTagData>();
        tagList1.add(getQaTagData1());
        tagList1.add(getQaTagData2());
        tagList1.add(getQaTagData2());
        tagList1.add(getQaTagData2());
        qaQuestionListData2Tem.tagList = tagList1;
        qaQuestionListData2Tem.showAnswerAndFavTag = true;
        qaQuestionListData2Tem.answerNum = "1";
        qaQuestionListData2Tem.favNum = "2";


        // 随机混合两种条目
        for (int i = 0; i < 20; i++) {
            // Math.random() is in [0, 1), so randomNum is an integer from 0 to 9 and odd and even
            // values are equally likely. For example, 0.73 gives 7 (odd, first item) and 0.41
            // gives 4 (even, second item).
            int randomNum = (int) (Math.random() * 10);
            if (randomNum % 2 == 1) {
                list.add(qaQuestionListData2);
            } else {
                list.add(qaQuestionListData2Tem);
            }
        }

        // The title comes from tag, and only values 1 to 6 give a non-empty result.
        dto.pageTitle = setTitle(tag);
        dto.list = list;
        return dto;
    }

    /**
     * Maps a list tag to its page title. Each of the six known titles ends with a trailing space,
     * and any other value, including 0 and negatives, falls through the switch without a default
     * and leaves the empty string.
     */
    private static String setTitle(int tag) {
        String title = "";
        switch (tag) {
            case 1:
                title = "最新的问题 ";
                break;
            case 2:
                title = "附近的问题 ";
                break;
            case 3:
                title = "感兴趣的问 ";
                break;
            case 4:
                title = "我的关注 ";
                break;
            case 5:
                title = "随便看看 ";
                break;
            case 6:
                title = "标签搜索 ";
                break;
        }

        return title;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA问题（方法一）
     * ----------------------------------------------------------------------------------
     */
    public static QaQuestionInfo2DTO getQaQuestionInfo2DTO() {
        QaQuestionInfo2DTO dto = new QaQuestionInfo2DTO();
        dto.pageTitle = "lxm";

        // Twelve tags are added, each a new instance, alternating uuid "1" and "2" six times each.
        List<QaTagData> tagList = new ArrayList<QaTagData>();
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        tagList.add(getQaTagData1());
        tagList.add(getQaTagData2());
        dto.tagList = tagList;
        // Sets a fixed question type of 1. Which type that is depends on code that reads it.
        dto.questionTypeTag = 1;

        dto.questionId = "q1";
        dto.questionTitle = "谁给我推荐一首歌吧？";
        // The detail is HTML text that mixes font colour tags, line breaks, a div, img tags and
        // anchors whose href uses the xmsqa scheme with openRest and openPic paths. The openPic
        // links carry image addresses and caption text in the link itself.
        dto.questionDetail = "<a href='xmsqa://openRest/123456'><font color='#ff0000'>@示例餐馆</font></a>越躲藏 越相爱 越怕原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语<br><div><img src='http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'/><br/>测试数据<br/><a href='xmsqa://openPic/http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690|原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语'><img src='http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'/></a>原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语<br/><a href='xmsqa://openPic/http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690|原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语;http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690|原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语/1'><img src='http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'/></a>原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语</div>";
        dto.questionThread = "越害怕 越<font color='#ff0000'>孤单</font>\r\n谁的付出多一点越躲藏 越相爱 越怕";

        List<QaAnswerData2> tempList = new ArrayList<QaAnswerData2>();

        // Each of the four calls builds a separate answer object, so unlike the question lists,
        // these entries do not share references.
        tempList.add(getQaAnswerData2());
        tempList.add(getQaAnswerData2());
        tempList.add(getQaAnswerData2());
        tempList.add(getQaAnswerData2());
        dto.answerList = tempList;
        dto.answerBtnEnableTag = true;
        dto.favTag = true;
        dto.favNum = 22;
        // ShareInfoData is created with only its default constructor and no fields set here, as
        // also happens for each answer.
        dto.shareInfo = new ShareInfoData();

        dto.nickNameVisibleTag = true;
        dto.nickNameEnableTag = true;
        dto.closeBtnVisibleTag = true;
        dto.closeBtnEnableTag = true;
        dto.reportBtnEnableTag = true;
        return dto;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA问题（方法一）列表中的回复
     * ----------------------------------------------------------------------------------
     */

    public static QaAnswerData2 getQaAnswerData2() {
        // Every answer this builds has the same uuid "123" and the same user, so a screen
        // receiving several of them cannot tell them apart by id.
        QaAnswerData2 answerData = new QaAnswerData2();
        answerData.uuid = "123";
        answerData.userActionData = getQaUserActionData();
        answerData.pageTitle = "这个问题";
        // The best-answer button is visible and enabled, and the answer is already marked as best.
        // The delete button is visible but not enabled.
        answerData.bestAnswerBtnVisibleTag = true;
        answerData.bestAnswerBtnEnableTag = true;
        answerData.isSetBestAnswerTag = true;
        answerData.delAnswerBtnVisibleTag = true;
        answerData.delAnswerBtnEnableTag = false;
        answerData.reportBtnEnableTag = true;
        ArrayList<QaAnswerRecomData2> list = new ArrayList<QaAnswerRecomData2>();
        list.add(getQaAnswerRecomData2());
        answerData.recomList = list;
        // Both the liked and disliked flags are set, with counts 12 and 34.
        answerData.likedTag = true;
        answerData.likeNum = 12;
        answerData.dislikedTag = true;
        answerData.dislikeNum = 34;
        // The badge is hidden and its colour and title are left as empty strings.
        answerData.showBadgeIconTag = false;
        answerData.badgeIconColor = "";
        answerData.badgeIconTitle = "";
        answerData.shareInfo = new ShareInfoData();
        answerData.showStatPanelTag = true;
        // The two button names are filler text.
        answerData.recomInQuestionBtnName = "BBBBBBBBBBBBB";
        answerData.recomByUserBtnName = "AAAAAAAAAAAAA";
        return answerData;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA问题（方法一）回复列表中的餐厅
     * ----------------------------------------------------------------------------------
     */

    public static QaAnswerRecomData2 getQaAnswerRecomData2() {
        // Holds one recommended restaurant. Its name and detail contain font colour markup, the ad
        // variants carry longer markup, and the ad detail has openRest and openPic links like the
        // question detail.
        QaAnswerRecomData2 answerRecomData2 = new QaAnswerRecomData2();
        answerRecomData2.restId = "123";
        answerRecomData2.restName = "我要飞得更高，<font color='#ff0000'>呵呵</font>";
        answerRecomData2.detail = "不管他处于什么样的环境他都能让自己，<font color='#ff0000'>安静</font>，他有着自我的追求和思想，他是脱离凡俗站在更高处的地方，是能看见别人眼中看不见的世界的人";
        answerRecomData2.restNameForAd = "<font color='#ff0000'>不管他处于什么样的环境他都能让自己安静</font>，他有着自我的追求和思想，他是脱离凡俗站在更高处的地方，是能看见别人眼中看不见的世界的人";
        // Nests the restaurant built by getRestListData, so the recommendation and restaurant ids
        // differ ("123" here, "123456" there).
        answerRecomData2.restData = getRestListData();
        answerRecomData2.detailForAd = "<a href='xmsqa://openRest/123456'><font color='#ff0000'>@示例餐馆</font></a>越躲藏 越相爱 越怕原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语<br><div><img src='http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'/><br/>测试数据<br/><a href='xmsqa://openPic/http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'><img src='http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'/></a>原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语<br/><a href='xmsqa://openPic/http://g.hiphotos.baidu.com/image/pic/item/3bf33a87e950352ab058f60e5043fbf2b2118bff.jpg'><img src='http://s14.sinaimg.cn/bmiddle/62398c33ncc9d9a058a2d&690'/></a>原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语原来最疼痛的表情竟是没有情绪原来最残忍的画面可以甜言蜜语</div>";
        // With this flag false, the detail is not limited to the HTML form; reading of the flag
        // happens outside this class.
        answerRecomData2.onlyShowHtmDetailTag = false;
        // Three separate picture objects are added, and all share the same id, URL and index 0.
        List<CommonPicData> picList = new ArrayList<CommonPicData>();
        picList.add(getCommonPicData());
        picList.add(getCommonPicData());
        picList.add(getCommonPicData());
        answerRecomData2.picList = picList;
        return answerRecomData2;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA餐厅
     * ----------------------------------------------------------------------------------
     */

    public static RestListData getRestListData() {
        RestListData restListData = new RestListData();
        restListData.picUrl = "http://f.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e82a21d0b73cf3bc79f3d5626.jpg";
        // The nested TopRestListDTO is created with its default constructor and no fields set.
        restListData.dto = new TopRestListDTO();
        restListData.restId = "123456";
        restListData.restName = "哈哈哈餐厅";
        restListData.iconTag = 1;
        // The discount and distance are display strings rather than numbers, for example "15%" and
        // "<100m", so any code reading them gets text.
        restListData.iconTitle = "15%";
        restListData.overallNum = 3;
        restListData.avgPrice = "80-100";
        restListData.describe = "发现我吧";
        restListData.distance = "<100m";

        return restListData;
    }


    /**
     * ---------------------------------------------------------------------------------
     * 获取QA图片数据
     * ----------------------------------------------------------------------------------
     */
    public static CommonPicData getCommonPicData() {
        // Returns a 256 by 256 picture whose small and large URLs are the same address. It is not
        // selected and its index is 0.
        CommonPicData commonPicData = new CommonPicData();
        commonPicData.picId = "123";
        commonPicData.picUrl = "http://f.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e82a21d0b73cf3bc79f3d5626.jpg";
        commonPicData.bigPicUrl = "http://f.hiphotos.baidu.com/image/pic/item/d0c8a786c9177f3e82a21d0b73cf3bc79f3d5626.jpg";
        commonPicData.picWidth = 256;
        commonPicData.picHeight = 256;
        commonPicData.detail = "当初怎么错过你的害你哭了几年";
        commonPicData.isSelect = false;
        commonPicData.index = 0;
        return commonPicData;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA发提问表单数据
     * ----------------------------------------------------------------------------------
     */
    public static QaPostQuestionFormData QaPostQuestionFormData() {
        QaPostQuestionFormData qaPostQuestionFormData = new QaPostQuestionFormData();
        qaPostQuestionFormData.questionId = "1010";
        // The delay value is 4000, stored as given with no conversion, and the shake view is
        // enabled.
        qaPostQuestionFormData.shakeDelayHideSec = 4000;
        qaPostQuestionFormData.showShakeTag = true;
        return qaPostQuestionFormData;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA获取点评评论数据
     * ----------------------------------------------------------------------------------
     */
    public static QaAnswerCommentListDTO getQaAnswerCommentListDTO() {
        // Builds a comment list of 31 entries: one distinct comment first, then one other comment
        // object added 30 times by reference.
        QaAnswerCommentListDTO qaAnswerCommentListDTO = new QaAnswerCommentListDTO();
        QaAnswerCommentData qd = new QaAnswerCommentData();
        // The detail has three lines and ends with a trailing newline.
        qd.detail = "呵呵哒\n" +
                "呵呵哒 呵呵哒\n" +
                "呵呵哒 呵呵哒 呵呵哒\n";
        qd.userActionData = getQaUserActionData();
        qd.uuid = "111";

        QaAnswerCommentData qd1 = new QaAnswerCommentData();
        qd1.detail = "呵呵哒\n" +
                "呵呵哒 呵呵哒\n" +
                "呵呵哒 呵呵哒 呵呵哒\n";
        qd1.userActionData = getQaUserActionData();
        // The user object here comes from a fresh getQaUserActionData call, so changing its id and
        // action name does not touch the user of the repeated comment.
        qd1.userActionData.userId = "6005743";
        qd1.userActionData.actionName = "<font color='#ff0000'>呵呵哒</font>问";
        qd1.uuid = "2142342";

        List<QaAnswerCommentData> answerCommentList = new ArrayList<QaAnswerCommentData>();
        answerCommentList.add(qd1);
        for (int i = 0; i < 30; i++) {
            answerCommentList.add(qd);
        }
        qaAnswerCommentListDTO.list = answerCommentList;
        // totalNum is a fixed 10 and is not taken from the list size, which is 31.
        qaAnswerCommentListDTO.totalNum = 10;

        return qaAnswerCommentListDTO;
    }

    /**
     * ---------------------------------------------------------------------------------
     * 获取QA获取用户数据
     * ----------------------------------------------------------------------------------
     */
    public static QaUserListDTO getQaUserListDTO() {
        QaUserListDTO qaUserListDTO = new QaUserListDTO();
        // Only the id, name and picture URL are set on this user. The other fields keep whatever
        // values the QaUserActionData constructor gives.
        QaUserActionData qaUserActionData = new QaUserActionData();
        qaUserActionData.userId = "11111";
        qaUserActionData.actionName = "张三";
        qaUserActionData.userPicUrl = "http://g.hiphotos.baidu.com/image/pic/item/3bf33a87e950352ab058f60e5043fbf2b2118bff.jpg";
        List<QaUserActionData> list = new ArrayList<QaUserActionData>();
        // The same user instance is added 10 times, so the list has ten entries but only one
        // object.
        for (int i = 0; i < 10; i++) {
            list.add(qaUserActionData);

        }
        qaUserListDTO.list = list;
        return qaUserListDTO;
    }
}
