/*
 * Collects the server endpoint URLs, the parameter and preference key names, share-text templates
 * and request codes used elsewhere in the app. Every URL except URL_PUZZLE_SHARE_PAGE is API_BASE
 * plus a fixed path, joined once when the class initializes, so the gallery.api.base property must
 * be set before the class is first used, and later changes have no effect. Because API_BASE comes
 * from a method call it is not a compile-time constant, so the URL fields are read at run time
 * rather than copied into other classes.
 */
package com.cyroren.gallery.utils;

public class GalleryConstants {

    /** Base address of every API request; the system property gallery.api.base points it elsewhere (runs here: a local server). */
    public static final String API_BASE = System.getProperty("gallery.api.base", "https://api.photogallery.example");
    /** Storage upload host (host:port) for QiniuUploader; the system property gallery.upload.host gives it, else the SDK finds its own. */
    public static final String UPLOAD_HOST = System.getProperty("gallery.upload.host", "");

    /**
     * With a base of B this field becomes B followed by /user/getUserInfo; the other API_BASE
     * fields are built the same way, and each path is kept exactly as the server names it, letter
     * case included.
     */
    public static final String URL_GET_USER_INFO = API_BASE + "/user/getUserInfo";
    public static final String URL_GET_USER_SHARE = API_BASE + "/share/getUserShareByTransId";
    public static final String URL_GET_UPLOAD_TOKEN = API_BASE + "/qiniuApi/getUploadToken";
    public static final String URL_SAVE_SHARE_INFO = API_BASE + "/share/saveShareInfo";
    public static final String URL_GET_SHARE_LIST = API_BASE + "/share/getShareList";
    public static final String URL_GET_SHARE_INFO = API_BASE + "/share/getShareInfo";
    public static final String URL_SHARE_LIKED = API_BASE + "/share/shareLiked";
    public static final String URL_GET_PUZZLE_LIST = API_BASE + "/share/getPuzzleList";
    public static final String URL_FINISH_GAME_TIME = API_BASE + "/share/finshGameTime";
    public static final String URL_SAVE_MESSAGE = API_BASE + "/message/savemessage";
    public static final String URL_GET_MESSAGE_LIST = API_BASE + "/message/getMessageList";
    public static final String URL_DELETE_MESSAGE = API_BASE + "/message/del";
    public static final String URL_READ_MESSAGE = API_BASE + "/message/read";
    /**
     * A full address of its own, not built from API_BASE, so the base property never redirects it.
     */
    public static final String URL_PUZZLE_SHARE_PAGE = "http://m.photogallery.example/share/puzzle";

    public static final String URL_CANCEL_SHARE = API_BASE + "/share/cancelShare";
    public static final String URL_GET_MESSAGE_STATUS = API_BASE + "/message/getStatus";
    public static final String URL_GET_ALBUM_AUTO_NAME = API_BASE + "/userimage/getAlbumAutoName";
    public static final String URL_SAVE_IMAGE_COUNT = API_BASE + "/stats/saveImageCount";
    public static final String URL_STARTUP = API_BASE + "/user/startup";
    public static final String URL_GET_LUNAR_ALL = API_BASE + "/utils/getLunarAll";
    public static final String URL_GET_IMAGE_ADDRESS = API_BASE + "/userImage/getImageAddressByCoordinate";

    /**
     * KEY_XKAUTH and KEY_XK_AUTH hold the same string, as do KEY_PUZZLE_IMG and
     * KEY_PUZZLE_IMG_ALT, so either name of a pair reads and writes the same entry, while
     * KEY_U_ID, KEY_UID and KEY_USER_ID are three different keys.
     */
    public static final String KEY_U_ID = "u_id";
    public static final String KEY_XKAUTH = "xkauth";
    public static final String KEY_D_ID = "d_id";

    public static final String KEY_C_T = "c_t";
    public static final String KEY_D_T = "d_t";
    public static final String KEY_OS_VER = "os_ver";

    public static final String PLATFORM_WECHAT = "wechat";
    public static final String VALUE_NATIVE = "native";
    public static final String VALUE_USER = "user";
    public static final String VALUE_LUNAR_VERSION = "lunarv";
    public static final String KEY_VERSION = "version";
    /**
     * Templates for String.format: the invite and video texts take one value, a user name, while
     * the puzzle share text takes two in order, the seconds taken and then the photo owner's name.
     */
    public static final String FORMAT_PUZZLE_INVITE_TEXT = "%s用自己的照片制作了拼图游戏，来挑战一下吧！";
    public static final String FORMAT_PUZZLE_SHARE_TEXT = "我用%s秒拼出了%s的照片，请叫我拼图小能手，快来超越我吧！";
    public static final String FORMAT_VIDEO_SHARE_TEXT = "%s用他的照片了一个视频";
    public static final String FESTIVAL_JSON_FILE = "festival.json";
    public static final String CALENDAR_TYPE = "calendar";

    public static final String KEY_CH_ID = "ch_id";
    public static final String KEY_C_VER = "c_ver";
    public static final String KEY_P_T = "p_t";
    public static final String KEY_NET = "net";
    public static final String KEY_THIRD_TYPE = "third_type";
    public static final String KEY_THIRD_TOKEN = "third_token";
    public static final String KEY_THIRD_UID = "third_uid";
    public static final String KEY_SHARE_ID = "share_id";
    public static final String KEY_SHARE_TITLE = "share_title";
    public static final String KEY_SHARE_TYPE = "share_type";
    public static final String KEY_SHARE_CHANNEL = "share_channel";
    public static final String KEY_TRANS_ID = "trans_id";
    public static final String KEY_CONTENT_KEY = "content_key";
    public static final String KEY_SHARE_IMG = "share_img";
    public static final String KEY_PUZZLE_IMG = "puzzle_img";
    public static final String KEY_PUZZLE_IMG_ALT = "puzzle_img";
    public static final String KEY_SHARE_IMG_TYPE = "share_img_type";
    public static final String KEY_LAST_TIME = "last_time";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_COUNT = "count";
    public static final String KEY_CITY = "city";
    public static final String KEY_POI_TYPE = "poiType";
    public static final String KEY_POI_NAME = "poiName";
    public static final String KEY_DATE = "date";
    public static final String KEY_FROM = "from";
    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_WEIBO = "weibo";
    public static final String KEY_OPENID = "openid";
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_USER_AUTH = "user_auth";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_XK_AUTH = "xkauth";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_HEAD_URL = "head_url";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LAST_SCAN_DATE = "last_scan_date";
    public static final String KEY_LAST_SCAN_SIZE = "last_scan_size";
    public static final String KEY_FEST_VERSION = "fest_version";
    public static final String KEY_LAST_PHOTO_ID = "last_photo_id";
    public static final String KEY_HAS_PULLED_LOCATION = "has_pulled_location";

    public static final String URL_LOGIN_USER = API_BASE + "/user/loginuser";
    /**
     * Written as a long multiplication: 86,400,000 ms per day times 30 is 2,592,000,000, which
     * exceeds the int maximum of 2,147,483,647 and would wrap if both operands were int.
     */
    public static final long EXPIRE_DURATION_MS = 86400000L * 30; // 30 days
    public static final String URL_GET_WEIXIN_TOKEN = API_BASE + "/tokenapi/getWeixinUserToken";
    public static final String URL_SET_WEIXIN_TOKEN = API_BASE + "/tokenapi/setWeixinUserToken";
    public static final String URL_UPDATE_USER_INFO = API_BASE + "/user/updateUserInfo";
    /**
     * Three distinct codes, so code that receives a result can tell which request it answers.
     */
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_CODE_103 = 103;
}
