/*
 * Holds the app's shared constants: feature IDs, short keys, integer message codes, string result
 * codes, "View_" screen names, web page addresses, and API path names that are joined to the
 * server base addresses. Many fields are public static but not final, so any class can reassign
 * them at runtime and every reader sees the new value. A few names share a value or pair up by
 * suffix, as noted below.
 */
package com.fenberel.examine.common;

public class ManagerDefine {

    /**
     * These six are not final, so the values here are only starting values, and a change made
     * anywhere is seen by all readers.
     */
    public static boolean HEALTHY_bMapFlag = true;
    public static  String HEALTHY_PHONE_TYPE = "2";
    public static  String HEALTHY_VERSION = "HMC101";
    public static String APP_IS_DEBUG = "1";
    public static String APP_USER_TYPE = "1";
    public static String APP_USER_VERSION = "1";

    /**
     * Feature IDs are the decimal strings "1" to "13", one per feature, so they compare as text
     * and not as numbers.
     */
    public static final String Function_1_Sch = "1";
    public static final String Function_2_Checkitem = "2";
    public static final String Function_3_Report = "3";
    public static final String Function_4_Order = "4";
    public static final String Function_5_Message = "5";
    public static final String Function_6_Question = "6";
    public static final String Function_7_Morning = "7";
    public static final String Function_8_News = "8";
    public static final String Function_9_HRA = "9";
    public static final String Function_10_KM = "10";
    public static final String Function_11_MySch = "11";
    public static final String Function_12_HealthSave = "12";
    public static final String Function_13_PreHra = "13";

    public static final String HEALTHY_SETTING = "H2U_Examine";
    /**
     * Holds the same text as HEALTHY__LPP below, so the two names are interchangeable wherever the
     * value is used.
     */
    public static final String HEALTHY__LOGIN_ID = "LPP";
    public static final String HEALTHY__LOGIN_ISBIND = "LI";
    public static final String HEALTHY__HOSPITAL_ADDRESS = "HAD";
    public static final String HEALTHY__HOSPITAL_ICON = "Hos_icon";
    public static final String HEALTHY__HOSPITAL_NAME = "HN";
    public static final String HEALTHY__HOSPITAL_REPORT = "HR";
    public static final String HEALTHY__HOSPITAL_SURVEY = "HS";
    /**
     * "HS2" stays distinct from HEALTHY__HOSPITAL_SURVEY's "HS" only through the trailing digit.
     */
    public static final String HEALTHY__HOSPITAL_SATISFY = "HS2";
    public static final String HEALTHY__HOSPITAL_PROCESS = "HP";
    public static final String HEALTHY__HOSPITAL_PUBLIC_PHONE_ID = "Hos_public_id";
    public static final String HEALTHY__HOSPITAL_FUNCTION = "Hf";
    public static final String HEALTHY__HOSPITAL_BARCODE = "HBEE";
    public static final String HEALTHY__HOSPITAL_ID = "HI";
    public static final String HEALTHY__HOSPITAL_RESERVE = "HRE";
    public static final String HEALTHY__PRIVATE_ALLOW = "PRA";
    public static final String HEALTHY__LPP = "LPP";
    public static final String HEALTHY__LOGIN_PHONEID = "pp";
    public static final String HEALTHY__LOGIN_name = "LN";
    public static final String HEALTHY__LOGIN_sex = "Login_sex";
    public static final String HEALTHY__LOGIN_birthday = "LB";
    public static final String HEALTHY__LOGIN_sogi = "Login_sogi";
    public static final String HEALTHY__LOGIN_barcode = "LBE";
    public static final String HEALTHY__LOGIN_CODE = "aCode";
    /**
     * These three hold the same text as PATH_LISTCONSULT_API_A12, PATH_LISTNEWS_API_A11 and
     * PATH_ADDMSG_API_A13.
     */
    public static final String HEALTHY__MESSAGE_LIST = "ListConsult";
    public static final String HEALTHY__NEWS_LIST = "ListNews";
    public static final String HEALTHY__ADDQUESTION = "AddConsult";

    /**
     * These two are final and so usable as switch case labels; the FG_MSG_ codes below are not
     * constant expressions, so they must be compared with if/else, and reassigning one changes it
     * for every reader.
     */
    public static final int Msg_ImageFinish = 6100;
    public static final int Msg_UploadFinish = 6200;
    /**
     * Codes 3001 to 3013 run without gaps.
     */
    public static int FG_MSG_SELF = 3001;
    public static int FG_MSG_SELF2 = 3002;
    public static int FG_MSG_SCHE = 3003;
    public static int FG_MSG_LOGOUT = 3004;
    public static int FG_MSG_ACCNO = 3005;
    public static int FG_MSG_REPORT = 3006;
    public static  int FG_MSG_REGISTER = 3007;
    public static int FG_MSG_SENDQUESTION = 3008;
    public static int FG_MSG_MESSAGELIST = 3009;
    public static int FG_MSG_NEWSLIST = 3010;
    public static int FG_MSG_CHECKITEMLIST = 3011;
    public static int FG_MSG_PUSH = 3012;
    public static int FG_MSG_FINISHCLINICNO = 3013;
    /**
     * The 40xx codes follow the A-number suffix (A1 is 4001, A25 is 4025) and leave gaps where no
     * A-number is defined, such as 4007 and 4011 to 4014; the KM codes sit apart at 4040 and 4041.
     */
    public static int FG_MSG_LOGIN_A1 = 4001;
    public static int FG_MSG_LOGOUT_A2 = 4002;
    public static int FG_MSG_BIND_A3 = 4003;
    public static int FG_MSG_USERPROFILE_A4 = 4004;
    public static int FG_MSG_PROFILE_A5 = 4005;
    public static int FG_MSG_USERHOSPITAL_A6 = 4006;
    public static int  FG_MSG_REPORTLIST_A8 = 4008;
    public static int  FG_MSG_REPORTINFO_A9 = 4009;
    public static int FG_MSG_CHECKISLOGIN_A10 = 4010;
    public static int FG_MSG_GETKMID_A15 = 4015;
    public static int  FG_MSG_READKMID_A16 = 4016;
    public static int  FG_MSG_GETWEBKEY_A18 = 4018;
    public static int  FG_MSG_LOGIN_HOSPITAL_A19 = 4019;
    public static int  FG_MSG_LOGOUT_PUBLIC_A20 = 4020;
    public static int  FG_MSG_LOGIN_V2_A23 = 4023;
    public static int  FG_MSG_GETVERIFYCODE_A24 = 4024;
    public static int  FG_MSG_LOGIN_V3_A25 = 4025;
    public static int FG_MSG_KM_SEARCH = 4040;
    public static int FG_MSG_KM_CONTENT = 4041;
    /**
     * Result codes are the strings "0", "1" and "201" to "207", so they are compared as text.
     */
    public static final String CODE_0 = "0";
    public static final String CODE_1= "1";
    public static final String CODE_201= "201";
    public static final String CODE_202= "202";
    public static final String CODE_203= "203";
    public static final String CODE_204= "204";
    public static final String CODE_205= "205";
    public static final String CODE_206= "206";
    public static final String CODE_207= "207";

    /**
     * Each screen name is "View_" plus the screen, and most end in "View".
     */
    public static final String ANALYSIS_VIEW_CheckItem = "View_CheckItemListView";
    public static final String ANALYSIS_VIEW_HRA = "View_HRAView";
    public static final String ANALYSIS_VIEW_HealthBank = "View_HealthBankView";
    public static final String ANALYSIS_VIEW_KM = "View_KMView";
    public static final String ANALYSIS_VIEW_Logout = "View_Logout";
    public static final String ANALYSIS_VIEW_Message = "View_MessageView";
    public static final String ANALYSIS_VIEW_Morning = "View_MorningView";
    public static final String ANALYSIS_VIEW_MySCH = "View_MySCHView";
    public static final String ANALYSIS_VIEW_News = "View_NewsView";
    public static final String ANALYSIS_VIEW_Order = "View_OrderView";
    public static final String ANALYSIS_VIEW_Question = "View_QuestionView";
    public static final String ANALYSIS_VIEW_Report = "View_ReportView";
    public static final String ANALYSIS_VIEW_Risk = "View_RiskView";
    public static final String ANALYSIS_VIEW_Schedule = "View_ScheduleView";
    public static final String ANALYSIS_VIEW_Setting = "View_SettingView";


    /**
     * Like the FG_MSG codes these are mutable; the codes 1000, 2000 and 2001 stay clear of the
     * 3xxx, 4xxx and 6xxx ranges used above.
     */
    public static  int TIMEOUT_PROGRESS_DLG = 10000;
    public static  int FG_MSG_FORCE_NODATA = 1000;
    public static  int FG_MSG_WIFI_OK = 2000;
    public static  int FG_MSG_WIFI_FAIL = 2001;

    public static final String PRIVATE_URL = "https://portal.example/app/public/privacy.html";
    /**
     * Ends in "tag=", so a tag value is appended directly to form the page address.
     */
    public static final String LINK_MORNING_TAG_URL = "https://portal.example/app/public/KM.html?tag=";

    public static final String SERVICE_URL = "https://portal.example/app/public/App_Service.html";



    public static final String PATH_LOGIN_API = "AppLogin";
    public static final String PATH_LOGOUT_API = "AppLogout";
    public static final String PATH_LOGIN_EX_API = "AppLoginEx";
    public static final String PATH_REGISTER_API = "AppRegister";
    public static final String PATH_ACCNO_API = "AppQueryAccno";
    public static final String PATH_SCHELIST_API = "QueryClinicListByBarcode";
    public static final String PATH_REPORT_API = "AppQueryReport";
    public static final String PATH_PUSHMSG_API = "QueryClinicMsgByBarcode";
    public static final String PATH_GETCHECKLIST_API = "GetAllCheckItem";
    public static final String PATH_finishClinicItem_API = "finishClinicItem";
    /**
     * The A-suffixed paths pair by number with the FG_MSG codes above, for example
     * PATH_LOGIN_API_A1 with FG_MSG_LOGIN_A1 = 4001; A11 to A13 have no matching code.
     */
    public static final String PATH_LOGIN_API_A1 = "login";
    public static final String PATH_LOGOUT_API_A2 = "logout";
    public static final String PATH_BIND_API_A3 = "Bind";
    public static final String PATH_UPDATEPROFILE_API_A4 = "UpdateUser";
    public static final String PATH_PROFILE_API_A5 = "UserInfo";
    public static final String PATH_USERHOSPITAL_API_A6 = "UserHospital";
    public static final String PATH_GETREPORTLIST_API_A8 = "ListReport";
    public static final String PATH_GETREPORTINFO_API_A9 = "Report";
    public static final String PATH_ISLOGIN_API_A10 = "isLogin";
    public static final String PATH_GETKMID_API_A15 = "GetKmUserNowID";
    public static final String PATH_READKMID_API_A16 = "UpdateReadKmID";
    public static final String PATH_LISTNEWS_API_A11 = "ListNews";
    public static final String PATH_LISTCONSULT_API_A12 = "ListConsult";
    public static final String PATH_ADDMSG_API_A13 = "AddConsult";
    public static final String PATH_GETWEBKEY_API_A18 = "GetWebKey";
    public static final String PATH_LOGIN_HOSPITAL_API_A19 = "ProgressLogin";
    public static final String PATH_LOGOUT_PUBLIC_API_A20 = "ProgressLogout";
    public static final String PATH_LOGIN_V2_API_A23 = "Login_V2";
    public static final String PATH_GET_VERIFYCODE_API_A24 = "GetVerifyCode";
    public static final String PATH_LOGIN_V3_API_A25 = "Login_V3";


    public static final String Web_ETT_04 = "https://media.etmall.com.tw/sp/30832/m/index.html";
    public static final String Web_ETT_03 = "https://health.ettoday.net/";
    public static final String Web_ETT_02 = "https://partner.example/news.htm";
    public static final String Web_ETT_01 = "https://partner.example/team.htm";
    /**
     * Ends in "?", so a query string is appended directly.
     */
    public static final String Web_101_Sol = "https://portal.example/101Transfer/Trans.aspx?";



     /**
      * Path names carry no leading slash; SERVER_URL ends with one and SERVER_URL_PHIL does not,
      * so joining a name to the latter needs a separator.
      */
     public static final String SERVER_URL_PHIL = "https://service.example/App/api";
     public static final String SERVER_URL = "https://service.example/App/api/";
     public static final String SERVER_RESERVE_URL = "https://portal.example/app_member/Order_HospitalList.aspx";
     public static final String SERVER_QUESTION_URL = "https://portal.example/app_member/HospitalList.aspx";
     /**
      * The report and schedule bases end in a slash, so the next path segment is appended
      * directly.
      */
     public static final String SERVER_REPORT_IN = "https://service.example/App/AppWeb/reportin/";
     public static final String SERVER_REPORT_CGMH = "https://service.example/App/AppWeb/CGMHIN/";
     public static final String SERVER_REPORT_MULTYIN = "https://service.example/App/AppWeb/reportmultiin/";
     public static final String SERVER_SCHEDULE_URL = "https://service.example/App/AppWeb/schedulein/";

    /**
     * The action names search-by-tag and new are appended to this base, which ends in a slash.
     */
    public static final String SERVER_KM_URL = "https://203.0.113.10:9090/km-api/v1/";
    public static final String SERVER_KM_ACTION_SEARCH = "search-by-tag";
    public static final String SERVER_KM_ACTION_NEWS = "new";

}
