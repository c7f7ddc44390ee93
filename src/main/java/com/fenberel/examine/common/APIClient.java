/*
 * Runs the app's server requests on one background HandlerThread. Each public request method packs
 * its arguments into a Bundle and posts a Message to mHandler. That Message's what is a TASK_ code
 * and its obj is the caller's reply Message. handleMessage switches on the code, builds and runs a
 * GET or POST, and writes the body or status into the reply's obj and RCODE_SUCCESS or RCODE_FAIL
 * into arg1 before sending the reply back to its own target. Several login cases fill the shared
 * cookies list and static sessionID, which SetSessionID then attaches to later requests, and the
 * PersistentCookieStore methods save and restore that list. getInstance must run before any
 * request method, because mHandler is only assigned by the constructor.
 */
package com.fenberel.examine.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.fenberel.examine.activity.BaseActivity;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * A singleton reached through getInstance; callers never construct it, since the constructor is
 * private and starts the worker thread.
 */
public class APIClient
{
    /**
     * Filled on the first getInstance call. Creating it also builds mHttpClient and assigns the
     * static mHandler, so both exist only once this is non-null.
     */
    static private APIClient mInstance = null;

    //RESULT CODE
    public static final int RCODE_SUCCESS   = 0;
    public static final int RCODE_FAIL      = -1;

    public static final String TYPE_GET     = "GET";
    public static final String TYPE_POST    = "POST";

    /**
     * Task codes are the msg.what values that handleMessage switches on. Each must stay unique and
     * must not equal ManagerDefine.Msg_ImageFinish, which handleMessage handles as its own case.
     */
    private static final int TASK_GET_LOGIN = 1;
    private static final int TASK_GET_LOGIN_EX = 2;
    private static final int TASK_GET_SCHE_LIST = 3;
    private static final int TASK_GET_LOGOUT = 4;
    private static final int TASK_GET_ACCNO_LIST = 5;
    private static final int TASK_GET_REPORT_LIST = 6;
    private static final int TASK_GET_REGISTER = 7;
    private static final int TASK_SEND_QUESTION = 8;
    private static final int TASK_GET_MESSAGE_LIST = 9;
    private static final int TASK_GET_NEWS_LIST = 10;
    private static final int TASK_GET_CHECKITEM_LIST = 11;
    private static final int TASK_GET_PUSH_MSG = 12;
    private static final int TASK_GET_FinishClinic = 13;
    /**
     * Codes from 901 to 925 are routed to form-encoded POSTs on mHttpClient. 950 and 951 are
     * routed to GETs built by httpGETPopMsg. The low codes 1 to 13 use JSON POSTs or plain GETs.
     */
    private static final int TASK_LOGIN_A1 = 901;
    private static final int TASK_LOGOUT_A2 = 902;
    private static final int TASK_BIND_A3 = 903;
    private static final int TASK_UPDATEPROFILE_A4 = 904;
    private static final int TASK_PROFILE_A5 = 905;
    private static final int TASK_USERHOSPITAL_A6 = 906;
    private static final int TASK_LISTREPORT_A8 = 908;
    private static final int TASK_REPORTINFO_A9 = 909;
    private static final int TASK_ISLOGIN_A10 = 910;
    private static final int TASK_NEWS_LIST_A11 = 911;
    private static final int TASK_LISTCONSULT_A12 = 912;
    private static final int TASK_ADDMSG_A13 = 913;
    private static final int TASK_KMUSERID_A15 = 915;
    private static final int TASK_KMREADTYPE_A16 = 916;
    private static final int TASK_GETWEBKEY_A18 = 918;
    private static final int TASK_LOGINHOSPITAL_A19 = 919;
    private static final int TASK_LOGOUT_PUBLIC_A20 = 920;
    private static final int TASK_Login_V2_A23 = 923;
    private static final int TASK_Get_VerifyCode_A24 = 924;
    private static final int TASK_Login_V3_A25 = 925;
    private static final int TASK_KM_SEARCH = 950;
    private static final int TASK_KM_CONTENT = 951;

    /**
     * Shared client built by MySSLSocketFactory.createMyHttpClient in the constructor. Its cookie
     * store collects the cookies set by responses, and the login cases read that store into
     * cookies. The ACCNO case and the 9xx POST cases run on it. The JSON POST cases create a fresh
     * DefaultHttpClient per request, and httpGETPopMsg creates its own client, so neither uses
     * this store.
     */
    protected DefaultHttpClient mHttpClient = null;
    /**
     * Set by the login cases to the cookie store's list, or by RestoreCookieStore to the persisted
     * one; null until then. While null, both SetSessionID overloads add nothing and GetCookie
     * returns an empty string. setPersistentCookieStore iterates it directly, so it must be
     * non-null before that call.
     */
    public List<Cookie> cookies = null;
    protected HttpResponse response;
    protected HttpEntity entity;
    private final BasicResponseHandler mResponseHandler = new BasicResponseHandler();

    /**
     * Static but assigned only in the constructor, so every request method and sendMSG need
     * getInstance to have run. Its looper belongs to the single APIClient thread, so requests run
     * one at a time in the order they were posted, and a slow request delays every request queued
     * after it.
     */
    private static Handler mHandler = null;
    public Cookie session = null;
    /**
     * Receives the value of the first cookie in mHttpClient's store after A1, V2, V3 or A19 runs.
     * When the store is empty it keeps whatever value it held before.
     */
    public static String sessionID;
    /**
     * Forwards each check to whatever HttpsURLConnection reports as its default verifier at the
     * moment of the call, so a default installed later is the one used.
     */
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Activities kept in the order AddActivity is called. Vector synchronizes each individual
     * call, but a loop over it, as in ClearALLActivity, is not one atomic step.
     */
    public Vector<BaseActivity> activityVec = new Vector<BaseActivity>();
    /**
     * Each method looks up the platform X509TrustManager afresh through platformTrustManager and
     * forwards to it. If none can be obtained, the two check methods throw CertificateException.
     * getAcceptedIssuers returns an empty array instead, since its signature cannot throw a
     * checked exception.
     */
    final X509TrustManager defaultTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

    /**
     * Initialising the default TrustManagerFactory with a null KeyStore makes it use the system's
     * installed CA certificates. The first X509TrustManager in its list is returned. A
     * GeneralSecurityException is wrapped in CertificateException, the one checked type the
     * trust-manager methods may throw. Finding no X509 manager throws too.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    public void AddActivity( BaseActivity activity )
    {
        activityVec.add( activity );
    }
    /**
     * Index size()-1-i walks from the newest entry to the oldest. With three entries, i = 0, 1, 2
     * finishes indexes 2, 1, 0. clear runs after the loop, so the list stays intact while it is
     * being walked.
     */
    public void ClearALLActivity()
    {
        for( int i = 0; i < activityVec.size(); ++i )
        {
            activityVec.get( activityVec.size() - 1 - i ).finish();
        }
        activityVec.clear();
    }

    /**
     * Builds the shared client first, then starts a HandlerThread named APIClient at
     * Thread.MAX_PRIORITY and binds mHandler to its looper. The thread is started here and not
     * stopped anywhere in this class.
     */
    private APIClient()
    {
        mHttpClient = MySSLSocketFactory.createMyHttpClient();
        HandlerThread handlerThread = new HandlerThread("APIClient", Thread.MAX_PRIORITY);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                String result_string = "";


                // The caller's reply Message travels as obj. If obj is null the request is skipped
                // entirely and no reply is ever sent.
                Message outMSG = (Message)msg.obj;

                if(outMSG != null)
                {
                    HttpResponse httpResponse ;
                    // Request parameters set by the posting method. Most cases turn every key of
                    // this Bundle into a parameter, so whatever the method put in it is sent.
                    Bundle param = msg.getData();
                    // A what value with no matching case leaves outMSG untouched, and the reply is
                    // still sent below with whatever obj and arg1 the caller gave it.
                    switch(msg.what)
                    {
                        case TASK_GET_LOGIN:
                        {
                            // Posts the Bundle as a JSON body through a new DefaultHttpClient, so
                            // no cookies are sent and none are captured. A 200 yields the body
                            // text. Any other status becomes its number as text, such as "404",
                            // still with RCODE_SUCCESS, so the caller must tell a bare status code
                            // from a body.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/") + "AppLogin");
                            try {
                                JSONObject json = PrepareHttpPostJsonParameters(param);
                                // StringEntity built from the text alone carries the library's
                                // default text content type and character set rather than a JSON
                                // type.
                                postMethod.setEntity(new StringEntity(json.toString()));

                                httpResponse = new DefaultHttpClient().execute(postMethod);
                                Log.d("httpResponse.getStatusLine().getStatusCode()",""+httpResponse.getStatusLine().getStatusCode());
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_LOGIN_EX:
                        {
                            // Same flow as TASK_GET_LOGIN, posted to AppLoginEx. getLoginEX
                            // supplies id, token and devicetype, with no password.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/") + "AppLoginEx");
                            try {
                                JSONObject json = PrepareHttpPostJsonParameters(param);
                                postMethod.setEntity(new StringEntity(json.toString()));

                                httpResponse = new DefaultHttpClient().execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_LOGOUT:
                        {
                            // Same JSON flow as TASK_GET_LOGIN, posted to AppLogout with only the
                            // id that getLogout supplies.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/") + "AppLogout");
                            try {
                                JSONObject json = PrepareHttpPostJsonParameters(param);
                                postMethod.setEntity(new StringEntity(json.toString()));

                                httpResponse = new DefaultHttpClient().execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_SCHE_LIST:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                String url = "";
                                // The "url" key becomes the base address and every other key
                                // becomes a pair. getScheList puts only barcodeStr besides url, so
                                // exactly one pair results.
                                for(String key : param.keySet())
                                {
                                    String value = "";
                                    if(key.equals("url"))
                                    {
                                        url = param.getString(key);
                                    }
                                    else
                                    {
                                        value = param.getString(key);
                                        pairs.add(new BasicNameValuePair(key, value));
                                    }
                                }

                                // With no key besides url, pairs is empty and get(0) throws
                                // IndexOutOfBoundsException, which the catch reports as
                                // RCODE_FAIL. Otherwise the barcode text is appended directly to
                                // the base, so the base must already end where the barcode
                                // belongs.
                                String value = pairs.get(0).getValue();
                                outMSG.obj = httpGETPopMsg(url+value);
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_CHECKITEM_LIST:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                String url = "";
                                for(String key : param.keySet())
                                {
                                    String value = "";
                                    if(key.equals("url"))
                                    {
                                        url = param.getString(key);
                                    }
                                    else
                                    {
                                        value = param.getString(key);
                                        pairs.add(new BasicNameValuePair(key, value));
                                    }
                                }

                                // The url is parsed and turned back into a string. The endpoint
                                // name and '?' are then appended, and the barcode becomes the
                                // entire query with no name= part. For example, barcode A123 gives
                                // GetAllCheckItem?A123 after the base.
                                Uri build = Uri.parse(url);
                                String value = pairs.get(0).getValue();
                                String data = build.buildUpon().toString() + "GetAllCheckItem?" + value;

                                // httpGETPopMsg throws for a non-200 answer or an IOException,
                                // and the catch below reports RCODE_FAIL.
                                String strReturn = httpGETPopMsg(data);
                                if( strReturn != null )
                                {
                                    Log.d("APIClient", strReturn);
                                }
                                outMSG.obj = strReturn;
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_PUSH_MSG:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                String url = "";
                                for(String key : param.keySet())
                                {
                                    String value = "";
                                    if(key.equals("url"))
                                    {
                                        url = param.getString(key);
                                    }
                                    else
                                    {
                                        value = param.getString(key);
                                        pairs.add(new BasicNameValuePair(key, value));
                                    }
                                }

                                Uri build = Uri.parse(url);
                                String value = pairs.get(0).getValue();
                                // Same shape as the check-item case, but the barcode-only query
                                // goes to QueryClinicMsgByBarcode.
                                String data = build.buildUpon().toString() + "QueryClinicMsgByBarcode?" + value;

                                String strReturn = httpGETPopMsg(data);
                                if( strReturn != null )
                                {
                                    Log.d("APIClient", strReturn);
                                }
                                outMSG.obj = strReturn;
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_FinishClinic:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                String url = "";
                                for(String key : param.keySet())
                                {
                                    String value = "";
                                    if(key.equals("url"))
                                    {
                                        url = param.getString(key);
                                    }
                                    else
                                    {
                                        value = param.getString(key);
                                        pairs.add(new BasicNameValuePair(key, value));
                                    }
                                }

                                // pairs.get(0) is taken as the barcode and get(1) as ClinicNo, so
                                // the result depends on the Bundle's keySet order for barcodeStr
                                // and ClinicNo. With barcode B and clinic C, the URL is the base
                                // plus finishClinicItem?B&C&&APP.
                                String barcode = pairs.get(0).getValue();
                                String ClinicNo = pairs.get(1).getValue();

                                String strParam = "finishClinicItem?"+barcode+"&"+ClinicNo+"&&APP";
                                outMSG.obj = httpGETPopMsg(url+strParam);
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_ACCNO_LIST:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                String url = "";
                                for(String key : param.keySet())
                                {
                                    String value = "";
                                    if(key.equals("url"))
                                    {
                                        url = param.getString(key);
                                    }
                                    else
                                    {
                                        value = param.getString(key);
                                        pairs.add(new BasicNameValuePair(key, value));
                                    }
                                }

                                // Called without a url, getAccNo puts the HealthApi's in the
                                // Bundle. The pairs loop above only extracts url. The JSON body
                                // below is built from the whole Bundle, including the "url" key.
                                HttpPost postMethod = new HttpPost(url+"AppQueryAccno");

                                JSONObject json = PrepareHttpPostJsonParameters(param);

                                postMethod.setEntity(new StringEntity(json.toString()));

                                // Unlike the other JSON POSTs, this one runs on mHttpClient, so
                                // that client's cookie store handles cookies here. No SetSessionID
                                // header is added. A non-200 status is still returned as text with
                                // RCODE_SUCCESS.
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                }
                                else
                                {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }

                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_REPORT_LIST:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                String url = "";
                                for(String key : param.keySet())
                                {
                                    String value = "";
                                    if(key.equals("url"))
                                    {
                                        url = param.getString(key);
                                    }
                                    else
                                    {
                                        value = param.getString(key);
                                        pairs.add(new BasicNameValuePair(key, value));
                                    }
                                }

                                Uri build = Uri.parse(url);
                                String value = pairs.get(0).getValue();
                                String data = build.buildUpon().toString() + "AppQueryReport?" + value;

                                outMSG.obj = httpGETPopMsg(data);
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_REGISTER:
                        {
                            // Same JSON flow as TASK_GET_LOGIN, posted to AppRegister. The name
                            // value arrives already Base64-encoded by getRegister.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"AppRegister");
                            try {
                                JSONObject json = PrepareHttpPostJsonParameters(param);
                                postMethod.setEntity(new StringEntity(json.toString()));

                                httpResponse = new DefaultHttpClient().execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_SEND_QUESTION:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                // Every Bundle key becomes a pair, with no url key to skip.
                                // SendQuestion puts id and message, and the code reads pair 0 as
                                // id and pair 1 as message, in keySet iteration order.
                                for(String key : param.keySet())
                                {
                                    String value = param.getString(key);
                                    pairs.add(new BasicNameValuePair(key, value));
                                }

                                String id = pairs.get(0).getValue();
                                String message = pairs.get(1).getValue();

                                // id and message are placed into the query string exactly as
                                // given. getServer is applied to the base without a trailing
                                // slash, and "?action=AddConsult" follows it directly.
                                String url = getServer("https://checkup.example/HealthApi/api") + "?action=AddConsult&id="+id+"&message="+message;

                                outMSG.obj = httpGETPopMsg(url);
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_MESSAGE_LIST:
                        {
                            try{
                                final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                                for(String key : param.keySet())
                                {
                                    String value = param.getString(key);
                                    pairs.add(new BasicNameValuePair(key, value));
                                }

                                // GetMessageList puts only id, so the single pair is that id. An
                                // empty Bundle makes get(0) throw, which is reported as
                                // RCODE_FAIL.
                                String id = pairs.get(0).getValue();

                                String url = getServer("https://checkup.example/HealthApi/api");
                                String data = url + "?action=ListConsult&id="+id;

                                outMSG.obj = httpGETPopMsg(data);
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GET_NEWS_LIST:
                        {
                            try{
                                // Needs no parameters. The ListNews action GET uses only the
                                // cookies that httpGETPopMsg adds.
                                String url = getServer("https://checkup.example/HealthApi/api");
                                String data = url + "?action=ListNews";

                                outMSG.obj = httpGETPopMsg(data);
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        // Form-encoded UTF-8 POST on mHttpClient, with the cookies list added as
                        // one Cookie header by SetSessionID. Cases A8 through A20 repeat this
                        // shape, except that the login cases skip SetSessionID and read cookies
                        // instead. A non-200 status comes back as text with RCODE_SUCCESS here.
                        case TASK_ISLOGIN_A10:
                        {
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"isLogin");
                            try {
                                // Each Bundle key becomes a form field with its String value.
                                // checkisLoginA10 sends only devicetype.
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_LISTREPORT_A8:
                        {
                            // Same shape as TASK_ISLOGIN_A10, posted to ListReport with devicetype
                            // only.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"ListReport");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_REPORTINFO_A9:
                        {
                            // Same shape, posted to Report. The rid from getReportInfoA9 selects
                            // the report.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"Report");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_NEWS_LIST_A11:
                        {
                            // Same shape, posted to ListNews. GetNewsListA11 sends an empty
                            // Bundle, so the form body is empty.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"ListNews");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_LISTCONSULT_A12:
                        {
                            // Same shape, posted to ListConsult. This case also logs the result
                            // text, which is never null because both branches assign a string.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"ListConsult");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                if( result_string != null )
                                {
                                    Log.d("APIClient", result_string);
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_ADDMSG_A13:
                        {
                            // Same shape, posted to AddConsult with message and devicetype from
                            // SendQuestionA13.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"AddConsult");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_LOGIN_A1:
                        {
                            // Sent without SetSessionID, since the login creates the session.
                            // After execute, cookies is set to mHttpClient's store list and
                            // sessionID to its first cookie's value. This happens before the
                            // status check, so a non-200 answer that set cookies still updates
                            // both.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"login");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                httpResponse = mHttpClient.execute(postMethod);
                                // getCookies reads the client's store, which can hold cookies from
                                // earlier requests too, so the first entry is not necessarily the
                                // one this response set.
                                cookies = mHttpClient.getCookieStore().getCookies();
                                if(cookies.size()>0 )
                                {
                                    sessionID = cookies.get(0).getValue();
                                }
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_LOGOUT_A2:
                        {
                            // Same shape as TASK_ISLOGIN_A10, posted to logout. cookies and
                            // sessionID are not cleared here, whatever the answer.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"logout");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_BIND_A3:
                        {
                            // Same shape, posted to Bind with the idno field from getBindA3.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"Bind");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_UPDATEPROFILE_A4:
                        {
                            // Same shape, posted to UpdateUser with name, birth, sex, email and
                            // device.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"UpdateUser");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_PROFILE_A5:
                        {
                            // Same shape, posted to UserInfo with device only.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"UserInfo");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_USERHOSPITAL_A6:
                        {
                            // Same shape, posted to UserHospital, and logs the URL and then the
                            // result.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"UserHospital");
                            Log.d("APIClient",getServer("https://checkup.example/HealthApi/api/")+"UserHospital");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                Log.d("APIClient",result_string);
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                                Log.d("APIClient",e.getLocalizedMessage());
                            }
                        }
                        break;
                        case TASK_Login_V2_A23:
                        {
                            // Captures cookies and sessionID like TASK_LOGIN_A1. Unlike A1, a
                            // non-200 status is reported as RCODE_FAIL with the status number in
                            // obj, so arg1 alone tells the caller whether login succeeded.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"Login_V2");
                            Log.i("APIClient",getServer("https://checkup.example/HealthApi/api/")+"Login_V2");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                httpResponse = mHttpClient.execute(postMethod);
                                cookies = mHttpClient.getCookieStore().getCookies();
                                if(cookies.size()>0 )
                                {
                                    sessionID = cookies.get(0).getValue();
                                }
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                    outMSG.obj = result_string;
                                    outMSG.arg1 = RCODE_SUCCESS;
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                    outMSG.obj = result_string;
                                    outMSG.arg1 = RCODE_FAIL;
                                }

                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_Get_VerifyCode_A24:
                        {
                            // Sends the current cookies and, like the V2 login, sets RCODE_FAIL
                            // for a non-200 answer, with the status number in obj.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"GetVerifyCode");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                    outMSG.obj = result_string;
                                    outMSG.arg1 = RCODE_SUCCESS;
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                    outMSG.obj = result_string;
                                    outMSG.arg1 = RCODE_FAIL;
                                }
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_Login_V3_A25:
                        {
                            // Same as the V2 login, posted to Login_V3, and also logs
                            // result_string, which is either the body or the status number.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"Login_V3");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                httpResponse = mHttpClient.execute(postMethod);
                                cookies = mHttpClient.getCookieStore().getCookies();
                                if(cookies.size()>0 )
                                {
                                    sessionID = cookies.get(0).getValue();
                                }
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                    outMSG.obj = result_string;
                                    outMSG.arg1 = RCODE_SUCCESS;
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                    outMSG.obj = result_string;
                                    outMSG.arg1 = RCODE_FAIL;
                                }
                                if( result_string != null )
                                {
                                    Log.i("APIClient", result_string);
                                }
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_LOGINHOSPITAL_A19:
                        {
                            // A login case like A1: it captures cookies and sessionID after
                            // execute and sends no SetSessionID header. A non-200 status still
                            // reports RCODE_SUCCESS.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"ProgressLogin");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                httpResponse = mHttpClient.execute(postMethod);
                                cookies = mHttpClient.getCookieStore().getCookies();
                                if(cookies.size()>0 )
                                {
                                    sessionID = cookies.get(0).getValue();
                                }
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_LOGOUT_PUBLIC_A20:
                        {
                            // Same shape as TASK_ISLOGIN_A10, posted to ProgressLogout with device
                            // only. The stored cookies are left as they are.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"ProgressLogout");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_GETWEBKEY_A18:
                        {
                            // Same shape, posted to GetWebKey with devicetype only.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"GetWebKey");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_KMREADTYPE_A16:
                        {
                            // Same shape, posted to UpdateReadKmID with KMID and devicetype.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"UpdateReadKmID");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_KMUSERID_A15:
                        {
                            // Same shape, posted to GetKmUserNowID with devicetype only.
                            HttpPost postMethod = new HttpPost(getServer("https://checkup.example/HealthApi/api/")+"GetKmUserNowID");
                            try {
                                List<BasicNameValuePair> pairs = prepareHttpPara(param);
                                postMethod.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                                SetSessionID(postMethod);
                                httpResponse = mHttpClient.execute(postMethod);
                                if (httpResponse.getStatusLine().getStatusCode() == 200)
                                {
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    InputStream is = httpEntity.getContent();
                                    result_string= changeInputStream(is);
                                } else {
                                    result_string = httpResponse.getStatusLine().getStatusCode()+"";
                                }
                                outMSG.obj = result_string;
                                outMSG.arg1 = RCODE_SUCCESS;
                            } catch (Exception e) {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                        }
                        break;
                        case TASK_KM_SEARCH:
                        {
                            try{
                                String page = param.getString("page");
                                String size = param.getString("size");
                                String action = param.getString("action");
                                String strURL;
                                // action picks both the path and the query key. "search-by-tag"
                                // sends tags=, any other action sends word=. With page "2", size
                                // "10" and keyword k, the tag URL ends in
                                // search-by-tag?page=2&size=10&tags=k. A missing action throws
                                // NullPointerException here, which is reported as RCODE_FAIL.
                                if(action.equals("search-by-tag")){
                                    strURL = getServer("https://203.0.113.10:9090/km-api/v1/") + action+ "?page=" + page + "&size=" + size + "&tags=" + param.getString("tags");
                                }else{
                                    strURL = getServer("https://203.0.113.10:9090/km-api/v1/") + action + "?page=" + page + "&size=" + size + "&word=" + param.getString("word");
                                }
                                Log.d("strURL",strURL);
                                String strReturn = httpGETPopMsg(strURL);
                                if( strReturn != null )
                                {
                                    Log.d("APIClient", strReturn);
                                }
                                outMSG.obj = strReturn;
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                            break;
                        }
                        case TASK_KM_CONTENT:
                        {
                            try{
                                String id = param.getString("id");
                                // The article id is appended directly to the article path. The
                                // answer is read by httpGETPopMsg, so a non-200 reply becomes
                                // RCODE_FAIL.
                                String strURL = getServer("https://203.0.113.10:9090/km-api/v1/article/") + id;

                                String strReturn = httpGETPopMsg(strURL);
                                if( strReturn != null )
                                {
                                    Log.d("APIClient", strReturn);
                                    Log.d("APIClient", "articleID=" + id);
                                }
                                outMSG.obj = strReturn;
                                outMSG.arg1 = RCODE_SUCCESS;

                            }catch (Exception e)
                            {
                                outMSG.obj = e.getLocalizedMessage();
                                outMSG.arg1 = RCODE_FAIL;
                            }
                            break;
                        }
                        // obj is left as the caller set it. Only arg1 changes before the reply is
                        // sent back.
                        case ManagerDefine.Msg_ImageFinish:
                        {
                            // no request, only report success back
                            outMSG.arg1 = RCODE_SUCCESS;
                            break;
                        }
                    }
                    // A reply Message obtained without a Handler has no target and is dropped
                    // here, although its request has already run.
                    if(outMSG.getTarget() != null)
                        outMSG.sendToTarget();
                }
            }
        };//Handler
    }

    /**
     * Joins the pairs as name=value with "; " between entries and nothing after the last. Cookies
     * a=1 and b=2 give "a=1; b=2", and an empty list gives "". SetSessionID(HttpPost) builds its
     * own string instead, with ';' after every entry.
     */
    private String cookieHeader(List<Cookie> cookies)
    {
        StringBuilder cookieValue = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieValue.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieValue.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return cookieValue.toString();
    }

    /**
     * Registers plain http on port 80 and https on port 443 through a MySSLSocketFactory built
     * from trustStore, with HTTP/1.1 and UTF-8 content charset. A thread-safe connection manager
     * lets one client serve several threads. Any failure falls back to a plain DefaultHttpClient,
     * so the caller cannot tell which client it got.
     */
    public static DefaultHttpClient getNewHttpClient(KeyStore trustStore) {
        try {
            MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * With the system property "examine.server" set to a scheme, host and port (for example
     * "http://127.0.0.1:8080"), those parts of the given URL are replaced by it and its path is
     * kept. Unset or empty, the URL is returned exactly as written.
     */
    public String getServer(String server) {
        String target = System.getProperty("examine.server", "");
        if (target.length() == 0)
            return server;
        // The pattern matches the scheme, "://" and everything up to the first '/', which covers
        // host and port. A server string whose path is /HealthApi/api/ therefore keeps that path
        // after the swap. replaceFirst reads target as a replacement pattern, so '$' or '\' in it
        // are treated as group references.
        return server.replaceFirst("^[A-Za-z]+://[^/]+", target);
    }

    public static String unicode2String(String unicodeString)
    {
        StringBuffer sb = new StringBuffer();
        String[] hex = unicodeString.split("\\\\u");

        for (int i = 1; i < hex.length; i++) {
            // 轉換出每一個16進制數
            int index = Integer.parseInt(hex[i], 16);
            // 將unicode的值轉為char
            sb.append((char) index);
        }
        return sb.toString();
    }

    public static String string2Unicode(String string)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < string.length(); i++)
        {
            sb.append("\\u" + Integer.toHexString(string.charAt(i)));
        }
        return sb.toString();
    }
    /**
     * Each key becomes one name in the result. A value that is not a String comes back null from
     * getString, and put with null removes the name, so such keys are left out. Any exception from
     * put is swallowed, and the partly filled object is returned.
     */
    public JSONObject PrepareHttpPostJsonParameters(Bundle param)
    {
        JSONObject Json=new JSONObject();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for(String key : param.keySet())
        {
            pairs.add(new BasicNameValuePair(key, param.getString(key)));
        }

        try
        {
            for (int i = 0; i < pairs.size(); i++) {
                Json.put(pairs.get(i).getName(),pairs.get(i).getValue());
            }
        }
        catch(Exception ex)
        {

        }
        return  Json;
    }
    /**
     * Reads the stream in 1 KB chunks into memory until read returns -1, then decodes all the
     * bytes at once as UTF-8. Because decoding waits for the whole body, a multi-byte character
     * split across chunks still decodes intact. A null stream, or an IOException while reading,
     * gives "", and any bytes read before the failure are dropped.
     */
    public String changeInputStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len = 0;
        String result = "";
        if(inputStream != null){
            try {
                while ((len = inputStream.read(buff)) != -1) {
                    byteArrayOutputStream.write(buff, 0, len);
                }
                result = new String(byteArrayOutputStream.toByteArray(), "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("text", "Http_Client.changeInputStream.IOException="+e.toString());
            }
        }
        return result;
    }
    /**
     * The first call builds the instance, its HTTP client and the worker thread. Every later call
     * returns that same object.
     */
    public static APIClient getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new APIClient();
        }

        return mInstance;
    }

    /**
     * Posts a Message the caller built straight to the worker. Its what selects the case, and its
     * obj must be the reply Message, or handleMessage does nothing. This is the only method in the
     * class that can deliver Msg_ImageFinish, which no request method posts.
     */
    public void sendMSG(Message msg)
    {
        mHandler.sendMessage(msg);
    }
    public void GetNewsList(Message outMSG)
    {
        final int action = TASK_GET_NEWS_LIST;
        // obtainMessage sets what to the task code and obj to the caller's reply Message, which
        // handleMessage fills and sends back. sendToTarget queues this message on the worker
        // looper, and the method returns at once.
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    /**
     * Puts id and then message. The handler reads them back by position from keySet, not by key
     * name.
     */
    public void SendQuestion(Message outMSG, String id, String message)
    {
        final int action = TASK_SEND_QUESTION;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("id", id);
        paramHttp.putString("message", message);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void GetMessageList(Message outMSG, String id)
    {
        final int action = TASK_GET_MESSAGE_LIST;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("id", id);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    /**
     * Created lazily by whichever of the three cookie-store methods runs first, using the Context
     * passed to that call.
     */
    public PersistentCookieStore myCookieStore = null;
    /**
     * Adds each cookie from cookies to the persistent store. cookies must be non-null, so call
     * this after a login case or after RestoreCookieStore.
     */
    public void setPersistentCookieStore( Context context )
    {
        if( myCookieStore == null )
            myCookieStore = new PersistentCookieStore(context);
        for( Cookie cook : cookies )
        {
            myCookieStore.addCookie(cook);
        }
    }

    /**
     * Replaces cookies with the persisted list, so later SetSessionID calls send those cookies.
     * mHttpClient's own cookie store and sessionID are not touched.
     */
    public void RestoreCookieStore( Context context )
    {
        if( myCookieStore == null )
            myCookieStore = new PersistentCookieStore(context);
        cookies = myCookieStore.getCookies();
    }
    /**
     * Empties only the persisted store. cookies in memory and sessionID keep their values, so the
     * requests that follow still send them.
     */
    public void clearPersistentCookieStore( Context context )
    {
        if( myCookieStore == null )
            myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
    }
    /**
     * The six values go out as form fields to login. device and version come from ManagerDefine
     * constants.
     */
    public void getLoginA1(Message outMSG, String fid, String idtoken, String mobile, String token)
    {
        final int action = TASK_LOGIN_A1;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("fid", fid);
        paramHttp.putString("idtoken", idtoken);
        paramHttp.putString("mobile", mobile);
        paramHttp.putString("token", token);
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);
        paramHttp.putString("version",ManagerDefine.HEALTHY_VERSION);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The only field is device. The session itself travels in the Cookie header that the handler
     * adds.
     */
    public void LogoutA2(Message outMSG)
    {
        final int action = TASK_LOGOUT_A2;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The sfzno argument is sent under the key idno.
     */
    public void getBindA3(Message outMSG, String sfzno)
    {
        final int action = TASK_BIND_A3;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("idno", sfzno);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The Email argument is sent under the lowercase key email, alongside name, birth, sex and
     * device.
     */
    public void getupdateprofileA4(Message outMSG, String name, String birth, String sex, String Email)
    {
        final int action = TASK_UPDATEPROFILE_A4;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("name", name);
        paramHttp.putString("birth", birth);
        paramHttp.putString("sex", sex);
        paramHttp.putString("email", Email);
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void getprofileA5(Message outMSG)
    {
        final int action = TASK_PROFILE_A5;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void getCheckhospitalA6(Message outMSG)
    {
        final int action = TASK_USERHOSPITAL_A6;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }


    /**
     * This method and the A9 to A18 methods label the phone type devicetype, while A1 to A6, A19,
     * A20, A23, A24 and A25 use device.
     */
    public void getReportListA8(Message outMSG)
    {
        final int action = TASK_LISTREPORT_A8;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * reportid goes out as rid, next to devicetype.
     */
    public void getReportInfoA9(Message outMSG, String reportid)
    {
        final int action = TASK_REPORTINFO_A9;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("rid", reportid);
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void checkisLoginA10(Message outMSG)
    {
        final int action = TASK_ISLOGIN_A10;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void GetNewsListA11(Message outMSG)
    {
        final int action = TASK_NEWS_LIST_A11;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void GetMessageListA12(Message outMSG)
    {
        final int action = TASK_LISTCONSULT_A12;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    /**
     * The message text is sent as a form field, so UrlEncodedFormEntity encodes it as UTF-8. This
     * differs from SendQuestion, which places its values raw into a query string.
     */
    public void SendQuestionA13(Message outMSG, String message)
    {
        final int action = TASK_ADDMSG_A13;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("message", message);
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void GetKmUserIDA15(Message outMSG)
    {
        final int action = TASK_KMUSERID_A15;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * kmID is sent under the key KMID.
     */
    public void SetKmIDReadA16(Message outMSG, String kmID)
    {
        final int action = TASK_KMREADTYPE_A16;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("KMID", kmID);
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void GetWebKeyA18(Message outMSG)
    {
        final int action = TASK_GETWEBKEY_A18;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    /**
     * ClinicNo is sent under the key token, and verifyCode under verify, next to idno, mobile and
     * device.
     */
    public void getLoginHospitalA19(Message outMSG, String sfz,String phone, String ClinicNo, String verifyCode)
    {
        final int action = TASK_LOGINHOSPITAL_A19;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("idno", sfz);
        paramHttp.putString("mobile", phone);
        paramHttp.putString("token", ClinicNo);
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);
        paramHttp.putString("verify",verifyCode);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void Logout_public_A20(Message outMSG)
    {
        final int action = TASK_LOGOUT_PUBLIC_A20;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * id goes out as accountcode and ClinicNo as token. The Login_V2 case then reports non-200
     * answers as RCODE_FAIL.
     */
    public void getLoginV2_A23(Message outMSG, String id, String ClinicNo, String verifyCode)
    {
        final int action = TASK_Login_V2_A23;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("accountcode", id);
        paramHttp.putString("verifycode", verifyCode);
        paramHttp.putString("token", ClinicNo);
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);
        paramHttp.putString("version", ManagerDefine.HEALTHY_VERSION);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * Takes the same fields and key names as getLoginV2_A23. Only the task code, and so the
     * endpoint, differs.
     */
    public void getLoginV3_A25(Message outMSG, String id, String ClinicNo, String verifyCode)
    {
        final int action = TASK_Login_V3_A25;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("accountcode", id);
        paramHttp.putString("verifycode", verifyCode);
        paramHttp.putString("token", ClinicNo);
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);
        paramHttp.putString("version", ManagerDefine.HEALTHY_VERSION);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * deviceinfo is Build.BRAND and Build.DEVICE joined with no separator.
     */
    public void getVerifyCodeA24(Message outMSG, String phone){
        final int action = TASK_Get_VerifyCode_A24;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("mobile", phone);
        paramHttp.putString("deviceinfo", Build.BRAND+Build.DEVICE);
        paramHttp.putString("device", ManagerDefine.HEALTHY_PHONE_TYPE);
        paramHttp.putString("version", ManagerDefine.HEALTHY_VERSION);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The page size is fixed at "10". Only the one of tags or word that matches action is put in
     * the Bundle, and the handler reads that same key back.
     */
    public void GetKM_Search(Message outMSG,String keyword,String page,String action)
    {
        final int what = TASK_KM_SEARCH;

        Message msgHttp = mHandler.obtainMessage(what , outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("page", page);
        paramHttp.putString("size", "10");
        paramHttp.putString("action", action);
        if(action.equals("search-by-tag")){
            paramHttp.putString("tags",keyword);
        }else{
            paramHttp.putString("word",keyword);
        }

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The id is appended to the article path with no encoding.
     */
    public void GetKM_Content(Message outMSG,String id)
    {
        final int what = TASK_KM_CONTENT;

        Message msgHttp = mHandler.obtainMessage(what , outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("id", id);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The password goes into the JSON body exactly as given, through a fresh client with no
     * cookies.
     */
    public void getLogin(Message outMSG, String id, String password, String fcmToken )
    {
        final int action = TASK_GET_LOGIN;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("id", id);
        paramHttp.putString("password", password);
        paramHttp.putString("token", fcmToken);
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void getLoginEX(Message outMSG, String id, String fcmToken)
    {
        final int action = TASK_GET_LOGIN_EX;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("id", id);
        paramHttp.putString("token", fcmToken);
        paramHttp.putString("devicetype", ManagerDefine.HEALTHY_PHONE_TYPE);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    public void getLogout(Message outMSG, String id)
    {
        final int action = TASK_GET_LOGOUT;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("id", id);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * url must be the full base, because the handler appends the barcode right after it with
     * nothing in between.
     */
    public void getScheList(Message outMSG, String barcode, String url)
    {
        final int action = TASK_GET_SCHE_LIST;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("barcodeStr", barcode);
        paramHttp.putString("url",url);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * Puts three keys. The handler reads barcode and ClinicNo by position among the two non-url
     * keys.
     */
    public void finishClinicItem(Message outMSG, String barcode, String url, String ClinicNo)
    {
        final int action = TASK_GET_FinishClinic;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("barcodeStr", barcode);
        paramHttp.putString("url",url);
        paramHttp.putString("ClinicNo",ClinicNo);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void getPushMSG(Message outMSG, String barcode, String url)
    {
        final int action = TASK_GET_PUSH_MSG;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("barcodeStr", barcode);
        paramHttp.putString("url",url);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void getCheckItemList(Message outMSG, String barcode, String url)
    {
        final int action = TASK_GET_CHECKITEM_LIST;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("barcodeStr", barcode);
        paramHttp.putString("url",url);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    /**
     * Uses the default HealthApi base through getServer, so the handler posts to that base plus
     * AppQueryAccno.
     */
    public void getAccNo(Message outMSG, String barcode)
    {
        final int action = TASK_GET_ACCNO_LIST;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);
        Bundle paramHttp = new Bundle();
        paramHttp.putString("barcode", barcode);
        paramHttp.putString("url", getServer("https://checkup.example/HealthApi/api/"));
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    /**
     * The caller's url is the base, and the handler appends AppQueryAccno directly to it.
     */
    public void getAccNo(Message outMSG, String barcode, String url)
    {
        final int action = TASK_GET_ACCNO_LIST;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);
        Bundle paramHttp = new Bundle();
        paramHttp.putString("barcode", barcode);
        paramHttp.putString("url",url);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }


    /**
     * The id becomes the whole query after AppQueryReport?.
     */
    public void getReport(Message outMSG, String id, String url)
    {
        final int action = TASK_GET_REPORT_LIST;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();
        paramHttp.putString("id", id);
        paramHttp.putString("url",url);
        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }

    public void getRegister(Message outMSG, String id, String password, String name, String sex, String birthday,String sogi)
    {
        final int action = TASK_GET_REGISTER;
        Message msgHttp = mHandler.obtainMessage(action, outMSG);

        Bundle paramHttp = new Bundle();

        paramHttp.putString("id", id);
        paramHttp.putString("password", password);
        // name.getBytes uses the platform default charset. Base64.DEFAULT breaks lines and ends
        // with a newline, and that newline is part of the value sent.
        paramHttp.putString("name", Base64.encodeToString(name.getBytes(),Base64.DEFAULT));
        paramHttp.putString("sex", sex);
        paramHttp.putString("birthday", birthday);
        paramHttp.putString("sogi",sogi);

        msgHttp.setData(paramHttp);
        msgHttp.sendToTarget();
    }
    /**
     * Sends one GET on a new client from MySSLSocketFactory.createMyHttpClient(), so mHttpClient's
     * cookie store is not used. Only the cookies list goes out, through SetSessionID(HttpGet). A
     * 200 answer returns the body. Any other status throws an IOException with the status line,
     * and an IOException is passed on. Those, and the IllegalArgumentException with which HttpGet
     * rejects a malformed URL, reach the calling case, which replies RCODE_FAIL. The client is shut
     * down once the answer is read or has failed.
     */
    protected String httpGETPopMsg(String strURL) throws IOException
    {
        HttpGet get = new HttpGet(strURL);
        // SetSessionID(HttpGet) adds each cookie as its own header named after the cookie, not as
        // one Cookie header.
        SetSessionID(get);
        HttpClient client = MySSLSocketFactory.createMyHttpClient();
        try{
            HttpResponse response = client.execute(get);
            if(response.getStatusLine().getStatusCode() == 200)
            {
                String strResult = "";
                HttpEntity entity = response.getEntity();
                // EntityUtils.toString decodes with the response's declared charset, or ISO-8859-1
                // when none is given. changeInputStream, by contrast, always decodes UTF-8.
                strResult = EntityUtils.toString(entity);

                return strResult;
            }
            throw new IOException(response.getStatusLine().toString());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

  /**
   * Passing null key and trust managers makes SSLContext use the platform defaults. The resulting
   * factory becomes the process-wide default for HttpsURLConnection, not for the Apache clients
   * this class uses, and failures are only printed.
   */
  private static void useDefaultSslSocketFactory() {
    // Install a TLS socket factory that uses the platform's default trust managers
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * Each Bundle key becomes one pair in keySet order. A key whose value is not a String is still
     * included, with a null value.
     */
    private List<BasicNameValuePair> prepareHttpPara(Bundle param){
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        for(String key : param.keySet())
        {
            pairs.add(new BasicNameValuePair(key, param.getString(key)));
        }
        return pairs;
    }

    /**
     * Same pairs as prepareHttpPara, wrapped in a UTF-8 form entity. It returns null only when
     * UTF-8 is reported unsupported.
     */
    private UrlEncodedFormEntity prepareHttpEntity(Bundle param)
    {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for(String key : param.keySet())
        {
            pairs.add(new BasicNameValuePair(key, param.getString(key)));
        }
        try {
            return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    private UrlEncodedFormEntity prepareHttpEntity3(Bundle param)
    {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for(String key : param.keySet())
        {
            // Keys f0 through f15 are all sent under the single name filter[], so the server
            // receives their values as repeated entries. Other keys keep their own names. For
            // example, f0=a, f1=b and page=1 give filter[]=a, filter[]=b and page=1 in keySet
            // order.
            if( key.equals("f0") ||
                    key.equals("f1") ||
                    key.equals("f2") ||
                    key.equals("f3") ||
                    key.equals("f4")  ||
                    key.equals("f5")  ||
                    key.equals("f6")  ||
                    key.equals("f7")  ||
                    key.equals("f8")  ||
                    key.equals("f9")  ||
                    key.equals("f10")  ||
                    key.equals("f11")  ||
                    key.equals("f12")  ||
                    key.equals("f13")  ||
                    key.equals("f14")  ||
                    key.equals("f15") )
            {
                pairs.add(new BasicNameValuePair("filter[]", param.getString(key)));
            }
            else
            {
                pairs.add(new BasicNameValuePair(key, param.getString(key)));
            }
        }
        try {
            return new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }
    /**
     * One header per cookie, named after the cookie itself. Cookies a=1 and b=2 add headers a: 1
     * and b: 2. Null cookies adds none.
     */
    public void SetSessionID( HttpGet httpRequest )
    {
        if( cookies != null )
        {
            for( int i = 0; i < cookies.size(); ++i )
            {
                httpRequest.addHeader( cookies.get(i).getName(), cookies.get(i).getValue());
            }
        }
    }
    /**
     * Builds one Cookie header with ';' after each pair, so a=1 and b=2 give "a=1;b=2;". An empty
     * but non-null list still adds a Cookie header with an empty value.
     */
    public void SetSessionID( HttpPost httpRequest )
    {
        if( cookies != null )
        {
            String str="";
            for( int i = 0; i < cookies.size(); ++i )
            {
                str += cookies.get(i).getName()+"="+cookies.get(i).getValue()+";";
            }
            httpRequest.addHeader("Cookie",str);
        }
    }
    /**
     * Builds the same string as the POST Cookie header. It returns "" when cookies is null or
     * empty.
     */
    public String GetCookie(){
        String str="";
        if( cookies != null )
        {
            for( int i = 0; i < cookies.size(); ++i )
            {
                str += cookies.get(i).getName()+"="+cookies.get(i).getValue()+";";
            }
        }
        return str;
    }
}
