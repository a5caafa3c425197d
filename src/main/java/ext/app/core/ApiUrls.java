/*
 * Holds constant endpoint addresses, each built by putting one host in front of a path. The
 * aliases hold the same string as their partner, for example BOOK_DETAIL_LIST equals BOOK_DETAILS.
 * Changing the host or a path in one place therefore moves every alias along with it.
 */
package ext.app.core;

/**
 * 接口地址：app-server endpoints that the screens post to by name (YcPostBuild.post().url(ApiUrls.X, params)).
 * Paths follow the literal URLs the other screens use for the same job; an endpoint that callers know
 * under two names keeps both names.
 */
public final class ApiUrls {
    private static final String HOST = "https://api.app.example/";

    // 用户
    public static final String USER_DETAILS = HOST + "api_user/get";
    public static final String LEISURE_TIME = HOST + "api_user/leisure";
    public static final String EXCHANGE_TIME = HOST + "api_user/exchange";

    // 好友
    public static final String ADD_FRIEND = HOST + "api_friend/add";
    public static final String DELETE_FRIEND = HOST + "api_friend/delete";
    public static final String FRIEND_LIST = HOST + "api_friend/list";
    public static final String UPDATE_REAL_NAME = HOST + "api_friend/realname";

    // 群组
    public static final String CREATE_GROUP = HOST + "api_group/create";
    public static final String GROUP_LIST = HOST + "api_group/list";
    public static final String GROUP_SEARCH = HOST + "api_group/search";
    public static final String GROUP_MESSAGE_LIST = HOST + "api_group/request";

    // 教材
    public static final String BOOK_DETAILS = HOST + "api_product/course";
    /**
     * An alias of BOOK_DETAILS: both names post to api_product/course.
     */
    public static final String BOOK_DETAIL_LIST = BOOK_DETAILS;
    public static final String READ_LIST = HOST + "api_product/newpractice";
    public static final String FINISH_BOOK = HOST + "api_product/finish";
    public static final String GRADE_LIST_URL = HOST + "api_product/mybook";
    public static final String SUBMIT_CUSTOM_BOOK = HOST + "api_product/custom";
    public static final String SAVE_DESCRIPTION = HOST + "api_product/description";
    public static final String RECOMMEND_BOOK = HOST + "api_product/recbook";
    /**
     * RECOMMEND_BOOK_URL and RECOMMEND_BOOK are the same address under two names.
     */
    public static final String RECOMMEND_BOOK_URL = RECOMMEND_BOOK;
    /**
     * Listed with the books but under the api_group path; ADD_BOOK_URL below is the same address.
     */
    public static final String ADD_TO_GROUP = HOST + "api_group/addbook";
    public static final String ADD_BOOK_URL = ADD_TO_GROUP;
    public static final String GROUP_RECOMMEND_BOOKS = HOST + "api_group/books";
    public static final String DELETE_GROUP_BOOKS = HOST + "api_group/delbook";
    public static final String FRIEND_RECOMMEND_BOOKS = HOST + "api_friend/books";
    public static final String DELETE_FRIEND_BOOKS = HOST + "api_friend/delbook";
    public static final String SET_IMPORTANT_BOOK = HOST + "api_friend/setimportant";
    public static final String CANCEL_IMPORTANT_BOOK = HOST + "api_friend/cancelimportant";

    // 题目
    public static final String HOME_STUDY = HOST + "api_question/count";
    public static final String QUESTION_TYPE = HOST + "api_question/has";
    /**
     * The question content comes from an api_product path, not api_question; QUESTION_GROUP_URL
     * below is the same address.
     */
    public static final String QUESTION_CONTENT_URL = HOST + "api_product/question";
    public static final String QUESTION_GROUP_URL = QUESTION_CONTENT_URL;
    public static final String ERROR_LIST = HOST + "api_question/errorlist";
    /**
     * ERROR_LIST_URL is another name for api_question/errorlist.
     */
    public static final String ERROR_LIST_URL = ERROR_LIST;
    public static final String ERROR_UPDATE_URL = HOST + "api_question/errorupdate";

    // 汉字
    public static final String CHINA_WORD_GIF_URL = HOST + "api_word/gif";

    /**
     * Constants only: the private constructor keeps the class from being created.
     */
    private ApiUrls() {
    }
}
