/*
 * Holds the app's fixed values in one place. These include server address pieces that end in "="
 * or "/" so an id, signature or page name can be appended, stored-key names paired with default
 * values, and numeric codes for help screens, server message types, invitation states and send
 * methods. It also holds names for passing values between screens, large view ids, and unit
 * factors. Every member is static, so any class reads them without an instance, and all but
 * pearlHostStr are final. Nothing here runs; the values only gain meaning where other code joins
 * or compares them.
 */
package com.pridalor.nm.model;

public class Constants {
    /**
     * Unlike the fields around it this one is not final, so code may reassign it at run time and
     * every later reader sees the new value. It ends with a slash, so appending a relative name
     * such as pearlHostUrlStr needs no separator.
     */
    public static String pearlHostStr = "https://api.service.example/apps/mobile/";
    public static final String pearlHostUrlStr = "api-v1.0.php";
    /**
     * youTubeUrl is a prefix to which a video id is appended directly. For thumbnails the id goes
     * between youTubeThumbnailURL_1, which ends in a slash, and youTubeThumbnailURL_2, which
     * starts with one, giving part 1 + id + "/0.jpg".
     */
    public static final String youTubeUrl = "http://youtu.be/";
    public static final String youTubeThumbnailURL_1 = "http://img.youtube.com/vi/";
    public static final String youTubeThumbnailURL_2 = "/0.jpg";
    /**
     * Multiplying a distance in kilometers by this factor gives miles: 10 × 0.621371 ≈ 6.21. It
     * agrees with METERS_IN_KM / METERS_IN_MILE, since 1000 / 1609.34 ≈ 0.62137.
     */
    public static final float KILOMETERS_IN_MILES = 0.621371f;
    public static final int EVENTLIST_MSG_NOT_SET = -1;

    public static final String hostUrlStr = "api.php";
    public static final String crashReportUrlStr = "crash-report.php";
    /**
     * Each _part1 ends with "Signature=" and each _part2 with "&UserId=", so a full page address
     * is part1 + signature + part2 + userId; with signature abc and user 42 the help pair gives
     * contact.php?Signature=abc&UserId=42. Nothing here escapes the values, so any character that
     * needs escaping in a query must be escaped before joining.
     */
    public static final String helpUrlStr_part1 = "contact.php?Signature=";
    public static final String helpUrlStr_part2 = "&UserId=";
    /**
     * The products and free-sample pairs follow the same two-part pattern as the help pair, and
     * all three _part2 strings hold identical text.
     */
    public static final String productsUrlStr_part1 = "products.php?Signature=";
    public static final String productsUrlStr_part2 = "&UserId=";
    public static final String freeSampleUrlStr_part1 = "free-sample.php?Signature=";
    public static final String freeSampleUrlStr_part2 = "&UserId=";
    public static final String GCM_APP_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Each of the three service addresses ends with "?SessionId=", so the session id is appended
     * directly with no separator; any further parameter would need "&" before it.
     */
    public static final String enrollServiceName = "https://api.service.example/apps/mobile/enroll-v1.0?SessionId=";
    public static final String shopServiceName = "https://api.service.example/apps/mobile/shop-v1.0?SessionId=";
    public static final String specialOfferServiceName = "https://api.service.example/apps/mobile/specialoffer-v1.0?SessionId=";
    public static final String DeviceType = "Android";
    /**
     * SharedPreferencesName names the preference store, and the key constants that follow are the
     * strings written into it. Renaming a field is harmless, but changing a key's text means a
     * value saved under the old text is no longer found under the new one.
     */
    public static final String SharedPreferencesName = "Preferences";
    public static final String SharedPreferencesEmail = "Email";
    public static final String SharedPreferenceVersion = "SharedPreferenceVersion";
    /**
     * Key-and-default pairs: each ...Str field holds the key text and the int beside it is the
     * value to use when nothing is stored. The three defaults are 60, 600 and 1800 seconds, that
     * is 1, 10 and 30 minutes. The key text of GetLocationDurationDefaultInSecStr keeps its Str
     * suffix while the other two drop it, so code must use the constant rather than retype the
     * key.
     */
    public static final String MaxTimeWaitForLocationServicesSecStr = "MaxTimeWaitForLocationServicesSec";
    public static final int DefaultMaxTimeWaitForlocationServicesSec = 60;
    public static final String GetLocationDurationDefaultInSecStr = "GetLocationDurationDefaultInSecStr";
    public static final int getLocationDurationDefaultInSec = 600;
    public static final String autoLoginDefaultInSecStr = "AutoLoginDefaultInSec";
    public static final int autoLoginDefaultInSec = 1800;
    public static final String SharedPreferencesLoginId = "LoginId";
    public static final String SharedPreferencesHideInfoPage = "HideInfoPage";
    public static final String SharedPreferencesSessionId = "SessionId";
    public static final String SharedPreferencesAppMode = "AppMode";
    /**
     * Three distinct int codes, 0, 1 and 2, for the app mode; a new mode needs a number other than
     * these three or it will compare equal to an existing one.
     */
    public static final int appModeCust = 0;
    public static final int appModeDist = 1;
    public static final int appModePros = 2;
    /**
     * Help screen ids run from 0 to 67 with no gaps, and HELP_NO_HELP holds the last value. That
     * makes 68 ids, each of which can serve directly as an index into an array or string of that
     * length. A new screen id should take the next unused number, because reusing one makes two
     * names compare equal.
     */
    public static final int HELP_MAIN_VIEW = 0;
    public static final int HELP_ALERT_LIST = 1;
    public static final int HELP_ALERT_VIEW = 2;
    public static final int HELP_MEMBER_LIST = 3;
    public static final int HELP_MEMBER_VIEW = 4;
    public static final int HELP_MEMBER_EDIT = 5;
    public static final int HELP_MEMBER_NOTE_EDIT = 6;
    public static final int HELP_INVITATION_RECIPIENT_INFO = 7;
    public static final int HELP_INVITATION_PREVIEW_LIST = 8;
    public static final int HELP_INVITATION_PREVIEW = 9;
    public static final int HELP_INVITATION_METHOD = 10;
    public static final int HELP_INVITATION_REMINDER = 11;
    public static final int HELP_INVITATION_EDIT_TEMPLATE = 12;
    public static final int HELP_HELPER_LIST = 13;
    public static final int HELP_HELPER_ADD = 14;
    public static final int HELP_EVENT_LIST = 15;
    public static final int HELP_EVENT_VIEW = 16;
    public static final int HELP_EVENT_EDIT = 17;
    public static final int HELP_EVENT_SHARE_RECIPIENT_INFO = 18;
    public static final int HELP_EVENT_SHARE_PREVIEW_LIST = 19;
    public static final int HELP_EVENT_SHARE_PREVIEW = 20;
    public static final int HELP_EVENT_SHARE_METHOD = 21;
    public static final int HELP_EVENT_SHARE_REMINDER = 22;
    public static final int HELP_EVENT_SHARE_EDIT_TEMPLATE = 23;
    public static final int HELP_EVENT_TITLE_EDIT = 24;
    public static final int HELP_EVENT_DESCRIPTION_EDIT = 25;
    public static final int HELP_REPORT_VIEW = 26;
    public static final int HELP_ENROLL_WEB_VIEW = 27;
    public static final int HELP_ENROLL_TYPE_LIST = 28;
    public static final int HELP_ENROLL_PACKAGE_LIST = 29;
    public static final int HELP_ENROLL_PACKAGE_VIEW = 30;
    public static final int HELP_ENROLL_PACKAGE_OPTION_VIEW = 31;
    public static final int HELP_ENROLL_LICENSE_VIEW = 32;
    public static final int HELP_ENROLL_SPONSOR_EDIT = 33;
    public static final int HELP_ENROLL_NAME_EDIT = 34;
    public static final int HELP_ENROLL_ADDRESS_EDIT = 35;
    public static final int HELP_ENROLL_TAXID_EDIT = 36;
    public static final int HELP_ENROLL_CC_EDIT = 37;
    public static final int HELP_ENROLL_SIGNATURE_EDIT = 38;
    public static final int HELP_VIDEO_LIST = 39;
    public static final int HELP_VIDEO_VIEW = 40;
    public static final int HELP_VIDEO_SHARE_RECIPIENT_INFO = 41;
    public static final int HELP_VIDEO_SHARE_PREVIEW_LIST = 42;
    public static final int HELP_VIDEO_SHARE_PREVIEW = 43;
    public static final int HELP_VIDEO_SHARE_METHOD = 44;
    public static final int HELP_VIDEO_SHARE_REMINDER = 45;
    public static final int HELP_VIDEO_SHARE_EDIT_TEMPLATE = 46;
    public static final int HELP_QUICK_VIDEO_VIEW = 47;
    public static final int HELP_PRODUCT_VIEW = 48;
    public static final int HELP_CONTACT_VIEW = 49;
    public static final int HELP_PROFILE_EDIT = 50;
    public static final int HELP_LOGOUT_VIEW = 51;
    public static final int HELP_WEIGHT_PROGRESS_MAIN = 52;
    public static final int HELP_WEIGHT_PROGRESS_LIST = 53;
    public static final int HELP_WEIGHT_PROGRESS_VIEW = 54;
    public static final int HELP_WEIGHT_PROGRESS_EDIT = 55;
    public static final int HELP_WEIGHT_SHAKE_RECIPE_LIST = 56;
    public static final int HELP_WEIGHT_FOOD_CHART_VIEW = 57;
    public static final int HELP_WEIGHT_MEAL_PLANNER_VIEW = 58;
    public static final int HELP_NEWS_FEED_VIEW = 59;
    public static final int HELP_BENEFIT_VIEW = 60;
    public static final int HELP_ABOUT_US_VIEW = 61;
    public static final int HELP_TESTIMONIAL_VIEW = 62;
    public static final int HELP_PRESENTATION_VIEW = 63;
    public static final int HELP_MEMBER_SHARE = 64;
    public static final int HELP_PRODUCT_BROCHURE = 65;
    public static final int HELP_SUBMAIN_VIEW = 66;
    public static final int HELP_NO_HELP = 67;
    public static final String SharedPreferencesUserId = "UserId";
    public static final String SharedPreferencesUserName = "UserName";
    public static final String SharedPreferencesUserSignature = "UserSignature";
    public static final String SharedQuickVideoId = "QuickVideoId";
    public static final String SharedQuickVideoVideoId = "QuickVideoVideoId";
    /**
     * The defaults for these three keys are declared below as defaultConnectRetryWaitSec = 3,
     * defaultMaxConnectTotalRetryCnt = 10 and defaultMaxConnectAllowRetryWithoutCancelCnt = 3.
     * With those values, ten tries spaced three seconds apart add at least 30 seconds of waiting.
     */
    public static final String SharedPreferencesConnectRetryWaitSec = "SharedPreferencesConnectRetryWaitSec";
    public static final String SharedPreferencesMaxConnectTotalRetryCnt = "SharedPreferencesMaxConnectTotalRetryCnt";
    public static final String SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt = "SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt";
    public static final String SharedPreferencesAutoLoginDate = "SharedPreferencesAutoLoginDate";
    /**
     * Server push defaults to on. The polling timeout default, 60000, has the same numeric value
     * as MILLISECONDS_IN_MINUTE.
     */
    public static final String SharedPreferencesAlertUseServerPush = "SharedPreferencesAlertUseServerPush";
    public static final boolean defaultAlertUseServerPush = true;
    public static final String SharedPreferencesAlertPollingTimeOut = "SharedPreferencesAlertPollingTimeOut";
    public static final int defaultAlertPollingTimeOut = 60000;
    /**
     * The allow-without-cancel default, 3, is lower than the total count, 10, so the first count
     * is reached well before the second.
     */
    public static final int defaultConnectRetryWaitSec = 3;
    public static final int defaultMaxConnectTotalRetryCnt = 10;
    public static final int defaultMaxConnectAllowRetryWithoutCancelCnt = 3;
    /**
     * One first-time key per screen, each stored separately, so clearing or setting one leaves the
     * others as they were.
     */
    public static final String SharedPreferencesEventListViewIndex = "SharedPreferencesEventListViewIndex";
    public static final String SharedPreferencesFirstTimeAlertListView = "SharedPreferencesFirstTimeAlertListView";
    public static final String SharedPreferencesFirstTimeViewAlertView = "SharedPreferencesFirstTimeViewAlertView";
    public static final String SharedPreferencesFirstTimeMemberListView = "SharedPreferencesFirstTimeMemberListView";
    public static final String SharedPreferencesFirstTimeSendInvitationView = "SharedPreferencesFirstTimeSendInvitationView";
    public static final String SharedPreferencesFirstTimeViewInvitationView = "SharedPreferencesFirstTimeViewInvitationView";
    public static final String SharedPreferencesFirstTimeEventListView = "SharedPreferencesFirstTimeEventListView";
    public static final String SharedPreferencesFirstTimeSendAlertView = "SharedPreferencesFirstTimeSendAlertView";
    public static final String SharedPreferencesFirstTimeReportView = "SharedPreferencesFirstTimeReportView";
    public static final String SharedPreferencesFirstTimeEnrollView = "SharedPreferencesFirstTimeEnrollView";
    public static final String SharedPreferencesFirstTimeSocialMediaView = "SharedPreferencesFirstTimeSocialMediaView";
    public static final String SharedPreferencesFirstTimeShopView = "SharedPreferencesFirstTimeShopView";
    public static final String SharedPreferencesFirstTimeProfileView = "SharedPreferencesFirstTimeProfileView";
    public static final String SharedPreferencesFirstTimeQuickVideoView = "SharedPreferencesFirstTimeQuickVideoView";
    public static final String SharedPreferencesFirstTimeNewsFeedView = "SharedPreferencesFirstTimeNewsFeedView";
    public static final String SharedPreferencesFirstTimeThreeWayCallListView = "SharedPreferencesFirstTimeThreeWayCallListView";
    public static final String SharedPreferencesFirstTimeVideoListView = "SharedPreferencesFirstTimeVideoListView";
    public static final String SharedPreferencesResultTrackingIsSetupStr = "SharedPreferencesResultTrackingIsSetupStr";
    /**
     * The key text here ends in "Str" although the field name does not; only the text reaches the
     * store.
     */
    public static final String SharedPreferencesFirstTimeSendSms = "SharedPreferencesFirstTimeSendSmsStr";
    public static final String SharedPreferencesActivationComplete = "ActivationComplete";
    /**
     * Two pairs of package names, a Pros and a Dist for each product. NaturespearlDistAppPackage
     * equals this class's own package root, com.pridalor.nm.
     */
    public final static String NaturespearlProsAppPackage = "com.pridalor.nmprospect";
    public final static String NaturespearlDistAppPackage = "com.pridalor.nm";
    public final static String UniveraProsAppPackage = "com.pridalor.univeraproducts";
    public final static String UniveraDistAppPackage = "com.pridalor.univerabusiness";
    /**
     * Three invitation states numbered 0 to 2 in declaration order; code that stores or compares a
     * state should use these names.
     */
    public static final int InvitationNotActivated = 0;
    public static final int InvitationUndeliverable = 1;
    public static final int InvitationActivated = 2;
    /**
     * The field name is spelled "Trasck" but the key text reads
     * "SharedPreferenceWeightTrackLanguage"; code refers to the field, and the store sees only the
     * text.
     */
    public static final String SharedPreferenceWeightTrasckLanguage = "SharedPreferenceWeightTrackLanguage";
    public static final String SharedPreferenceFlipPhoto = "SharedPreferenceFlipPhoto";
    public static final int defaultMaxPhotoSize = 720;
    /**
     * Fifteen view ids counting down from 2147483646 to 2147483632, so index i holds 2147483646 -
     * i; for example menuBtnIds[5] is 2147483641. footerBtnId takes Integer.MAX_VALUE itself, one
     * above the first entry.
     */
    public static final int[] menuBtnIds = {2147483646, 2147483645, 2147483644, 2147483643, 2147483642,
            2147483641,
            2147483640,
            2147483639,
            2147483638,
            2147483637,
            2147483636,
            2147483635,
            2147483634,
            2147483633,
            2147483632,
    };
    public static final String videoListShowShare = "videoListShowShare";
    /**
     * Each send method pairs a name string with an int tag. The nine tags are 0x1 to 0x6 and 0x9
     * to 0xb (9, 10, 11), and 7 and 8 are not assigned. The text pair is declared last though its
     * tag is the lowest, so a new method needs a tag outside this set.
     */
    public static final String sendToMethodTypeEmailServer = "sendToMethodTypeEmailServer";
    public static final int sendToMethodTypeEmailServerTag = 0x2;
    public static final String sendToMethodTypeWhatsApp = "sendToMethodTypeWhatsApp";
    public static final int sendToMethodTypeWhatsAppTag = 0x3;
    public static final String sendToMethodTypeFacebookMessenger = "sendToMethodTypeFacebookMessenger";
    public static final int sendToMethodTypeFacebookMessengerTag = 0x4;
    public static final String sendToMethodTypeLineChat = "sendToMethodTypeLineChat";
    public static final int sendToMethodTypeLineChatTag = 0x5;
    public static final String sendToMethodTypeWeChat = "sendToMethodTypeWeChat";
    public static final int sendToMethodTypeWeChatTag = 0x6;
    public static final String sendToMethodEmailGmail = "sendToMethodEmailGmail";
    public static final int sendToMethodEmailGmailTag = 0x9;
    public static final String sendToMethodEmailYahoo = "sendToMethodEmailYahoo";
    public static final int sendToMethodEmailYahooTag = 0xa;
    public static final String sendToMethodEmailOther = "sendToMethodEmailOther";
    public static final int sendToMethodEmailOtherTag = 0xb;
    public static final String sendToMethodTypeText = "sendToMethodTypeText";
    public static final int sendToMethodTypeTextTag = 0x1;
    public static final String awsCognitoKey = "YOUR_COGNITO_IDENTITY_POOL_ID";

    public static final String helpBitArrayDefault = "00000000000000000000000000000000000000000000000000000000000000000000";
    public static final String SharedPreferenceBannerArrayStr = "SharedPreferenceBannerArrayStr";
    public static final String SharedPreferenceFirstTimeYouTubeUpdateAlert = "SharedPreferenceFirstTimeYouTubeUpdateAlert";
    public static final int SEND_INVITATION_LBL_LENGTH = 130;
    /**
     * The action text begins with the package root com.pridalor.nm, which keeps it apart from
     * action names used by other apps.
     */
    public static final String NotificationIntentAction = "com.pridalor.nm.poll";

    /**
     * BroadcastType's text is "PendingAlerts" while BroadcastTypePendingAlerts's text is
     * "BroadcastTypePendingAlerts", so the two never compare equal and cannot stand in for each
     * other.
     */
    public static final String BroadcastType = "PendingAlerts";
    public static final String BroadcastTypeAlertMsg = "BroadcastTypeAlertMsg";
    public static final String BroadcastTypePendingAlerts = "BroadcastTypePendingAlerts";
    public static final String NotificationMessagArg = "message";
    public static final String SharedPreferenceHelpBitArrayStr = "SharedPreferenceHelpBitArrayStr";
    public static final String SharedPreferenceInviteSendToKeyDefaultServerTag = "SharedPreferenceInviteSendToKeyDefaultServerTag";
    public static final String SharedPreferenceUnreadAlertCount = "SharedPreferenceUnreadAlertCount";
    public static final String SharedPreferenceAppStoreUrlStr = "SharedPreferenceAppStoreUrlStr";
    public static final String SharedPreferenceChatSoundNo = "SharedPreferenceChatSoundNo";
    public static final String SharedPreferenceEnrollByServer = "SharedPreferenceEnrollByServer";
    public static final String SharedPreferenceMediaGridCellCacheSize = "SharedPreferenceMediaGridCellCacheSize";
    /**
     * The field names say webView, but two of the values say webScreen, so the text that gets
     * matched is "webScreenType" and "webScreenLoadUrl". Always refer to the field.
     */
    public static final String webViewType = "webScreenType";
    public static final String webViewPageName = "webViewPageName";
    public static final String webViewHelpPageName = "webViewHelpPageName";
    public static final String webViewLoadUrl = "webScreenLoadUrl";
    /**
     * Several values differ from their field names in spelling or case. For example,
     * MEMBER_SEND_INVITATION_INTENT holds "MEMEBER_SEND_INVITATION_INTENT" and MSG_GALLARY_INTENT
     * holds "messageGallaryIntent". Whoever sends and whoever receives must both use the field,
     * not retyped text.
     */
    public static final String NAME_CHANGE_INTENT = "nameChangeIntent";
    public static final String MEMBER_SEND_INVITATION_INTENT = "MEMEBER_SEND_INVITATION_INTENT";
    public static final String MSG_RECEIVE_INTENT = "messageReceiveIntent";
    public static final String MSG_ERROR_INTENT = "messageErrorIntent";
    public static final String MSG_PROGRESS_INTENT = "messageProgressIntent";
    public static final String MSG_PHOTO_INTENT = "messagePhotoIntent";
    public static final String MSG_PHOTO_ADD_INTENT = "MSG_PHOTO_ADD_INTENT";
    public static final String MSG_PHOTO_REMOVE_INTENT = "MSG_PHOTO_REMOVE_INTENT";
    public static final String MSG_NEW_BANNER_INTENT = "MSG_NEW_BANNER_INTENT";
    public static final String MSG_GALLARY_INTENT = "messageGallaryIntent";
    public static final String MSG_BACK_INTENT = "messageBackIntent";
    public static final String BACK_KEY_INTENT = "backKeyIntent";
    public static final String MSG_ALERT_DELETE_ALERT_ID = "MSG_ALERT_DELETE_ALERT_ID";
    public static final String MSG_ALERT_DELETE = "MSG_ALERT_DELETE";
    public static final String MSG_ALERT_BADGE_CHANGE = "MSG_ALERT_BADGE_CHANGE";
    public static final String MSG_NEW_GCM = "MSG_NEW_GCM";
    public static final String PHOTO_GALLERY_CANCEL = "PHOTO_GALLERY_CANCEL";
    public static final String MSG_PDF_FILE_READY = "msgPdfFileReady";
    public static final String MSG_PDF_FILE_MEDIAGRID_READY = "msgPdfFileMediaGridReady";
    public static final String MSG_PDF_READY_FILENAME_ARG = "MSG_PDF_READY_FILENAME_ARG";
    /**
     * These four names hold camelCase text although their field names are upper case; matching is
     * on the text.
     */
    public static final String MSG_MSG = "msgMsg";
    public static final String MSG_TYPE = "msgType";
    public static final String MSG_PHOTO_URI = "msgPhotoUri";
    public static final String MSG_PROGRESS_TYPE = "msgProgressType";
    /**
     * Each product is computed in int, where it fits (86,400,000 for a day is far below
     * Integer.MAX_VALUE), then widened to float, and all three results are exact in float. Because
     * the fields are float, MILLISECONDS_IN_DAY * DAYS_IN_YEAR is done in float and gives about
     * 3.15e10 instead of overflowing int, though the result may round.
     */
    public static final float MILLISECONDS_IN_HOUR = (60 * 60 * 1000);
    public static final float MILLISECONDS_IN_DAY = (24 * 60 * 60 * 1000);
    public static final float MILLISECONDS_IN_MINUTE = (60 * 1000);
    /**
     * DAYS_IN_YEAR has no leap day, so a year built from it is always 365 × 86,400,000 ms.
     */
    public static final float DAYS_IN_YEAR = 365;
    public static final float METERS_IN_KM = 1000;
    /**
     * Dividing meters by METERS_IN_MILE gives miles and dividing by METERS_IN_KM gives kilometers:
     * 5000 / 1609.34 ≈ 3.11 miles, and 5000 / 1000 = 5 km.
     */
    public static final float METERS_IN_MILE = 1609.34f;
    public static final int HELPER_CALL_STATUS_DEFAULT_DELAY = 10;
    /**
     * Several page name texts differ from their field suffix (Help holds "VIEWHELP", Shop holds
     * "PRODUCTS", Recipes holds "SHAKE RECIPES", Report holds "REPORTS"), and most contain spaces.
     * A comparison must match the exact text, so refer to the field.
     */
    public static final String webViewPageNameHelp = "VIEWHELP";
    public static final String webViewPageNameAboutUs = "ABOUT US";
    public static final String webViewPageNameEnroll = "ENROLL";
    public static final String webViewPageNameMemberBenefit = "MEMBER BENEFITS";
    public static final String webViewPageNameShop = "PRODUCTS";
    public static final String webViewPageNameRecipes = "SHAKE RECIPES";
    public static final String webViewPageNameFoodChart = "FOOD CHART";
    public static final String webViewPageNameReport = "REPORTS";
    public static final String webViewPageNameTestimonials = "TESTIMONIALS";
    public static final String webViewPageNameContact = "CONTACT US";
    public static final String webViewPageNameDailyMealPlanner = "DAILY MEAL PLANNER";
    public static final String WEIGHT_PROGRESS_FORMAT_STR = "%d %@";
    public static final String invitationDefaultFirstName = "invitationDefaultFirstName";
    public static final String invitationDefaultLastName = "invitationDefaultLastName";
    public static final String invitationDefaultEmail = "invitationDefaultEmail";
    public static final String invitationDefaultTelephone = "invitationDefaultTelephone";


    /**
     * 30000 is half of defaultAlertPollingTimeOut, 60000.
     */
    public static final int HttpTimeout = 30000;
    public static final int MEDIA_IMAGE_REQUEST_CODE = 203955;

    // Server message types
    public static final int MsgTypeUnknown = -1;
    /**
     * Numbers 21, 56, 61, 67, 68 and 71 are not assigned in this list, and MsgTypeUnknown sits at
     * -1, below all of them, so a new type must take a number not used here. The MobileShield
     * codes form a separate run from 501 to 508, far above the highest MsgType value of 73, so the
     * two sets cannot collide.
     */
    public static final int MsgTypeActivate = 1;
    public static final int MsgTypeVideos = 2;
    public static final int MsgTypeReport = 3;
    public static final int MsgTypeSpecialOffer = 4;
    public static final int MsgTypeInvite = 5;
    public static final int MsgTypePushData = 6;
    public static final int MsgTypeSendAlert = 7;
    public static final int MsgTypeRetrieveAlert = 8;
    public static final int MsgTypeMemberList = 9;
    public static final int MsgTypeNewMember = 10;
    public static final int MsgTypeEventList = 11;
    public static final int MsgTypeNewEvent = 12;
    public static final int MsgTypeHelperList = 13;
    public static final int MsgTypeHelper = 14;
    public static final int MsgTypeHelperDelete = 15;
    public static final int MsgTypeHelperCallRequest = 16;
    public static final int MsgTypeHelperCallRequestCancel = 17;
    public static final int MsgTypeHelperRequestStatus = 18;
    public static final int MsgTypeAlertList = 19;
    public static final int MsgTypeAlertDelete = 20;
    public static final int MsgTypeEventAttend = 22;
    public static final int MsgTypeEventModify = 23;
    public static final int MsgTypeProfileFields = 24;
    public static final int MsgTypeProfileModify = 25;
    public static final int MsgTypeLogin = 26;
    public static final int MsgTypeInterest = 27;
    public static final int MsgTypeInvitations = 28;
    public static final int MsgTypePostToFacebook = 29;
    public static final int MsgTypeRetrieveAlertBackground = 30;
    public static final int MsgTypeEventDelete = 31;
    public static final int MsgTypeEventInvite = 32;
    public static final int MsgTypeEventInvitees = 33;
    public static final int MsgTypeContacts = 34;
    public static final int MsgTypeRetrieveAlertReceipt = 35;
    public static final int MsgTypeIdToName = 36;
    public static final int MsgTypeVideoRecipients = 37;
    public static final int MsgTypeVideoShare = 38;
    public static final int MsgTypeMemberNote = 39;
    public static final int MsgTypeNewsFeedMessage = 40;
    public static final int MsgTypeWebPage = 41;
    public static final int MsgTypeMemberModify = 42;
    public static final int MsgTypeForgotPassword = 43;
    public static final int MsgTypeTemplates = 44;
    public static final int MsgTypeTemplatePreview = 45;
    public static final int MsgTypeNewUser = 46;
    public static final int MsgTypeResultTrackingList = 47;
    public static final int MsgTypeResultTrackingGoal = 48;
    public static final int MsgTypeRESULTTRACKING_ADD = 49;
    public static final int MsgTypeResultTrackingDel = 50;
    public static final int MsgTypeResultTrackingStartOver = 51;
    public static final int MsgTypeEnroll = 52;
    public static final int MsgTypeEnrollDetail = 53;
    public static final int MsgTypeEnrollValidate = 54;
    public static final int MsgTypeEnrollAdd = 55;
    public static final int MsgTypeMemberHistory = 57;
    public static final int MsgTypeEnrollType = 58;
    public static final int MsgTypeEnrollLicenseAgreement = 59;
    public static final int MsgTypeSmsReceipt = 60;
    public static final int MsgTypeEULAUpdateAccept = 62;
    public static final int MsgTypeMemberDelete = 63;
    public static final int MsgTypeContactsToDistributors = 64;
    public static final int MsgTypeMemberChatId = 65;
    public static final int MsgTypeMemberInfo = 66;
    public static final int MsgTypeChatReceipt = 69;
    public static final int MsgTypeUpgrade = 70;
    public static final int MsgTypeMedias = 72;
    public static final int MsgTypeCountry = 73;
    public static final int MobileShieldMsgLogin = 501;
    public static final int MobileShieldMsgForgotPassword = 502;
    public static final int MobileShieldMsgTypeProfileFields = 503;
    public static final int MobileShieldMsgTypeProfileModify = 504;
    public static final int MobileShieldMsgTypeHelperList = 505;
    public static final int MobileShieldMsgTypeHelper = 506;
    public static final int MobileShieldMsgTypeHelperDelete = 507;
    public static final int MobileShieldMsgTypeTestApp = 508;

    public static final int MapViewActivtyHomeBtn = 1;
    public static final int splashViewDelay = 3000;
    /**
     * This has the same value as menuBtnIds[5], which is 2147483646 - 5.
     */
    public static final int eventViewMonthViewId = 2147483641;
    /**
     * From here through alertsTitleFilter, each String constant holds exactly its own field name
     * as its text, so the text can be read straight off the field.
     */
    public static final String memberTemplateTemplateId = "memberTemplateTemplateId";
    public static final String memberTemplateMemberIdListArray = "memberTemplateMemberIdListArray";
    public static final String memberTemplateMemberListArray = "memberTemplateMemberListArray";
    public static final String memberTemplateExtraCloseView = "memberTemplateExtraCloseView";
    public static final String memberTemplateViewType = "memberTemplateViewType";
    public static final String memberTemplateViewTemplateId = "memberTemplateViewTemplateId";
    public static final String memberTemplateViewInvitationItem = "memberTemplateViewInvitationItem";
    public static final String memberTemplateViewRemindersEnabled = "memberTemplateViewRemindersEnabled";
    public static final String memberTemplateEventId = "memberTemplateEventId";
    public static final String memberTemplateVideoId = "memberTemplateVideoId";
    public static final String menuViewIntentNoAlertDialog = "menuViewIntentNoAlertDialog";
    public static final String menuViewIntentInvitationList = "menuViewIntentInvitationList";
    public static final String welcomeViewMsgEMail = "welcomeViewMsgEMail";
    public static final String welcomeViewMsgFirstName = "welcomeViewMsgFirstName";
    public static final String welcomeViewMsgLastName = "welcomeViewMsgLastName";
    public static final String welcomeViewMsgTelephone = "welcomeViewMsgTelephone";
    public static final String welcomeViewMsgType = "welcomeViewMsgType";
    /**
     * Integer.MAX_VALUE itself, one above menuBtnIds[0], so the footer id and the fifteen menu ids
     * are all distinct from one another.
     */
    public static final int footerBtnId = 2147483647;
    public static final String webViewFooter = "webViewFooter";
    public static final String webViewFragmentDetach = "webViewFragmentDetach";
    public static final String webPageViewHtmlStr = "webPageViewHtmlStr";
    public static final String memberSendMembers = "memberSendMembers";
    public static final String twitterMsgStr = "twitterMsgStr";
    public static final String twitterImageUriStr = "twitterImageUriStr";
    public static final String msgJsonStr = "msgJsonStr";
    public static final String alertsTitleFilter = "alertsTitleFilter";
    /**
     * Key-and-default pairs for the special offer. Each ...TextStr or ...DurationStr field holds
     * key text without the Str suffix, and its ...Default field is the value to use when nothing
     * is stored. specialOfferStr keeps the suffix in its text and has no default beside it.
     */
    public static final String specialOfferTextStr = "specialOfferText";
    public static final String specialOfferTextDefault = "SPECIAL OFFER - CLICK HERE!";
    public static final String specialOfferStr = "specialOfferStr";
    public static final String specialOfferPendingTextStr = "specialOfferPendingText";
    public static final String specialOfferPendingTextDefault = "Checking for special offer...";
    public static final String specialOfferPendingDisplayDurationStr = "specialOfferPendingDisplayDuration";
    public static final int specialOfferPendingDisplayDurationDefault = 2;
    public static final String specialOfferCheckDurationStr = "specialOfferCheckDuration";
    /**
     * 1800 is the same number as autoLoginDefaultInSec.
     */
    public static final int specialOfferCheckDurationDefault = 1800;
    /**
     * Like the names above alertsTitleFilter, this holds its own field name as its text.
     */
    public static final String infoViewMsgStr = "infoViewMsgStr";
}
