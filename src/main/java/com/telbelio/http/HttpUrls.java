/*
 * Holds the service's endpoint addresses as absolute strings, each built by appending a path
 * ending in ".shtml" to BASE_URL. The Chinese comments group them by area: ads, login and
 * registration, push messages, user, subjects, videos and tags. RetrofitHelper also uses BASE_URL
 * as the Retrofit base URL.
 */
package com.telbelio.http;

public class HttpUrls {

    /**
     * All these fields are static final Strings made from constant expressions, so Java inlines
     * their values into every class that uses them. After changing BASE_URL, those classes must be
     * recompiled as well as this one.
     */
    public static final String BASE_URL = "http://api.videoservice.example";
    /**
     * These endpoints cover app start-up and settings: the splash picture, feedback, the app
     * version check, and reading and updating the user config.
     */
    public static final String GET_SPLASH_URL = BASE_URL + "/ad/getPic.shtml";
    public static final String FEEDBACK_URL = BASE_URL + "/suggestion/addSuggestionByUid.shtml";
    public static final String GET_APP_VERSION_URL = BASE_URL + "/app/getAppVersion.shtml";
    public static final String GET_USER_CONFIG_URL = BASE_URL + "/user/getUserConfig.shtml";
    public static final String UPDATE_USER_CONFIG_URL = BASE_URL + "/user/updateUserConfig.shtml";

//    广告
    public static final String GET_AD_SCHEDULE_URL = BASE_URL + "/adSchedule/getAdScheduleForShow.shtml";

//    登录注册
    public static final String USER_LOGIN_URL = BASE_URL + "/user/customerLoginByUId.shtml";
    /**
     * The paths are kept exactly as the server expects them; changing a path's spelling here
     * changes the request sent.
     */
    public static final String LOG_OUT_URL = BASE_URL + "/user/custermerLogout.shtml";
    public static final String USER_GET_VERIFY_URL = BASE_URL + "/auth/sendAuthCode.shtml";
    public static final String USER_PHONE_REGISTER_URL = BASE_URL + "/user/registerByMobileByUId.shtml";
    public static final String USER_FIND_PASSWORD_URL = BASE_URL + "/user/findPasswordByMobile.shtml";



//    消息推送
    public static final String GET_PUSH_MESSAGE_URL = BASE_URL + "/pushMessage/getPushMessage.shtml";



    //    用户
    public static final String USER_EDIT_AVATAR_URL = BASE_URL + "/user/uploadPicByUId.shtml";
    /**
     * These endpoints cover the user's profile, with avatar upload just above.
     */
    public static final String USER_EDIT_USERINFO_URL = BASE_URL + "/user/updateUserBaseInfo.shtml";
    public static final String GET_USER_BASE_INFO_URL = BASE_URL + "/user/getBaseInfo.shtml";
    //    用户喜欢的视频
    public static final String GET_USER_LIKE_MATERIAL_URL = BASE_URL + "/material/findByUserLikes.shtml";
    /**
     * These two endpoints match the actions in H5PlayActivity: the like toggle and the share
     * count.
     */
    public static final String SET_LIKE_MATERIAL_TYPE_URL = BASE_URL + "/material/setLikeType.shtml";
    public static final String UPDATE_SHARE_NUM_URL = BASE_URL + "/material/updateSharenum.shtml";

    //    主题
    public static final String GET_USER_SUBSCRIBE_SUBJECT_URL = BASE_URL + "/subject/getByUserId.shtml";
    /**
     * Grouped under subjects, although its path is under /user.
     */
    public static final String USER_CREATE_USER_URL = BASE_URL + "/user/creatUserAndDeviec.shtml";
    public static final String GET_SUBJECT_MATERIALS_URL = BASE_URL + "/material/getSubjectMaterials.shtml";
    public static final String GET_ALL_SUBJECT_URL = BASE_URL + "/subject/getAllSubject.shtml";
    public static final String GET_MORE_SUBJECT_URL = BASE_URL + "/subject/getMoreSubjects.shtml";
    public static final String CHANGE_SUBJECT_FOCUS_URL = BASE_URL + "/subject/changeFocusOfSubject.shtml";
    public static final String GET_COUNT_LIKE_AND_FOCUS_URL = BASE_URL + "/subject/getCountOfLikeAndFocus.shtml";
    public static final String GET_NOT_FOCUS_SUBJECT_URL = BASE_URL + "/subject/getNotfocusSubjectsRandom.shtml";
    public static final String SEARCH_SUBJECT_URL = BASE_URL + "/subject/searchSubject.shtml";
    public static final String GET_WEMEDIA_SUBJECT_URL = BASE_URL + "/subject/getWeMediaSubject.shtml";
    public static final String GET_SELECTED_SUBJECTS_URL = BASE_URL + "/subject/getSelectedSubjects.shtml";


    //    视频
    public static final String GET_MATERIALS_RANDOM_URL = BASE_URL + "/material/getMaterialsRandom.shtml";
    public static final String GET_RELATED_MATERIALS_URL = BASE_URL + "/material/getRelatedMaterials.shtml";
    public static final String SEARCH_MATERIAL_URL = BASE_URL + "/material/searchMaterial.shtml";
    /**
     * Grouped under videos, although its path is under /subject; the same holds for the two
     * subject endpoints below it.
     */
    public static final String GET_RELATIVE_SUBJECT = BASE_URL + "/subject/getRelativeSubject.shtml";
    public static final String GET_BY_TAGS_URL = BASE_URL + "/material/getByTag.shtml";
    public static final String GET_SUBSCRIBE_URL = BASE_URL + "/material/getSubscriptionMaterials.shtml";
    public static final String GET_CHOICENESS_SUBJECT_URL = BASE_URL + "/subject/getChoicenessSubjects.shtml";
    public static final String FOCUS_SUBJECT_URL = BASE_URL + "/subject/setFocusSubjects.shtml";

    //    标签
    public static final String GET_MAIN_TAGS_URL = BASE_URL + "/tags/getMainTags.shtml";
    /**
     * Declared under tags, although its path is under /material.
     */
    public static final String GET_MATERIAL_PLAYINFO_URL = BASE_URL + "/material/getMaterialPlayInfo.shtml";
}
