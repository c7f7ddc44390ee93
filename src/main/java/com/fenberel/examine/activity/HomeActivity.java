/*
 * Runs the home screen of a health-check app. It picks a layout and relabels tiles from the build
 * flags in ManagerDefine, then sends the A6 hospital request through APIClient. The reply comes
 * back on m_handler into onDataRecovery. That method saves the hospital fields as shared settings,
 * fills Function_Vec with the enabled feature tags and then sends the A15 knowledge-item request.
 * onClick checks most tiles against bGetFunction and the "LI" setting before it opens an activity,
 * an in-app web view or the browser. The logout tiles send A2 or A20, and the matching reply
 * clears cookies and, for A2, the stored hospital data before the screen finishes.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.CryptoCompatUrl;
import com.fenberel.examine.common.KMInfo;
import com.fenberel.examine.common.ManagerDefine;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Base64;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    /**
     * imvSetting and imvLogout start as null. imvDeadClick2 is bound only under the ETT1 version,
     * so its click case can only fire there.
     */
    public ImageView imvReport, imvQuestion, imvNews, imvMessage, imvOrder, imvNews2, imvUserInfo, imvSetting = null, imvLogout = null;
    public ImageView imvInformation, imvHRA, imvHealthDate, imvHealthSave, imvSch, imvschlist,imvDeadClick = null,imvDeadClick2 = null;
    public TextView tvHosName;
    /**
     * Holds the last value read from the "HBEE" setting. The schedule and check-list cases read it
     * again just before they test it for an empty string.
     */
    public String m_strBarcode = "";
    /**
     * These rows exist only in the layout used when APP_USER_VERSION is not "1", so they stay null
     * otherwise. Each row shares a click case with an icon.
     */
    public LinearLayout liReport = null,linearSch,linearCheckItem;
    public TextView tvKMread = null;
    /**
     * Filled by the A15 reply. isRead is also set to "1" here when the knowledge list is opened,
     * so the unread badge stays hidden without waiting for the server.
     */
    public KMInfo UserTagKMInfo = new KMInfo();
    /**
     * Holds the feature tags the server enabled for this user, read only through bGetFunction. It
     * is empty until the A6 reply arrives, so tapping a checked tile before then shows the
     * login_phone_hint22 toast.
     */
    public Vector<String> Function_Vec = new Vector<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When APP_USER_VERSION is "1", the layout depends on HEALTHY_VERSION, with activity_home
        // as the fallback for unlisted versions. Any other user version always uses
        // activity_home2.
        super.onCreate(savedInstanceState);
        //層分需求變數
        if (ManagerDefine.APP_USER_VERSION.equals("1")) {
            if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
                setContentView(R.layout.activity_home_sshc);
            } else if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
                setContentView(R.layout.activity_home_cgmh);
            } else if (ManagerDefine.HEALTHY_VERSION.equals("EDH")) {
                setContentView(R.layout.activity_home_edh);
            } else if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                setContentView(R.layout.activity_home_chgh);
            } else if (ManagerDefine.HEALTHY_VERSION.equals("chainyu")) {
                setContentView(R.layout.activity_home_chainyu);
            } else if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                setContentView(R.layout.activity_home_et);
            } else {
                setContentView(R.layout.activity_home);
            }
        } else {
            setContentView(R.layout.activity_home2);
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Each view found here is used at once, so every layout chosen above must contain all
        // these ids, or onCreate throws a NullPointerException.
        imvReport = this.findViewById(R.id.imvReport);
        imvReport.setOnClickListener(this);
        imvSch = this.findViewById(R.id.imvSch);
        imvSch.setOnClickListener(this);
        imvschlist = this.findViewById(R.id.imvschlist);
        imvschlist.setOnClickListener(this);
        imvQuestion = this.findViewById(R.id.imvQuestion);
        imvQuestion.setOnClickListener(this);
        imvMessage = this.findViewById(R.id.imvMessage);
        imvMessage.setOnClickListener(this);
        imvNews = this.findViewById(R.id.imvNews);
        imvNews.setOnClickListener(this);
        imvNews2 = this.findViewById(R.id.imvNews2);
        imvNews2.setOnClickListener(this);
        imvOrder = this.findViewById(R.id.imvOrder);
        imvOrder.setOnClickListener(this);
        imvUserInfo = this.findViewById(R.id.imvUserInfo);
        imvUserInfo.setOnClickListener(this);
        imvLogout = this.findViewById(R.id.imvLogout);
        imvLogout.setOnClickListener(this);
        imvHRA = this.findViewById(R.id.imvHRA);
        imvHRA.setOnClickListener(this);
        imvInformation = this.findViewById(R.id.imvInformation);
        imvInformation.setOnClickListener(this);
        imvHealthDate = this.findViewById(R.id.imvHealthDate);
        imvHealthDate.setOnClickListener(this);
        imvHealthSave = this.findViewById(R.id.imvHealthSave);
        imvHealthSave.setOnClickListener(this);
        imvDeadClick = this.findViewById(R.id.imvDeadClick);
        imvDeadClick.setOnClickListener(this);
        // HMC101 and xinyi reuse the information tile with another icon and label. onClick routes
        // these versions to the transfer page instead of the knowledge list.
        if (ManagerDefine.HEALTHY_VERSION.equals("HMC101") || ManagerDefine.HEALTHY_VERSION.equals("xinyi")) {
            imvInformation.setImageResource(R.drawable.btniconhc);
            TextView tvGood = this.findViewById(R.id.tvGood);
            tvGood.setText("瘦瘦針指南");
        }
        // Only activity_home2 has these rows. They are registered so that they reach the same
        // click cases as imvSch, imvschlist and imvReport.
        if (!ManagerDefine.APP_USER_VERSION.equals("1")) {
            linearSch=findViewById(R.id.linearSch);
            linearSch.setOnClickListener(this);
            linearCheckItem=findViewById(R.id.linearCheckItem);
            linearCheckItem.setOnClickListener(this);
            liReport = findViewById(R.id.liReport);
            liReport.setOnClickListener(this);
        }




        //層分需求title
        TextView textView11 = findViewById(R.id.textView11);
        TextView textView12 = findViewById(R.id.textView12);
        TextView textView13 = findViewById(R.id.textView13);
        imvSetting = this.findViewById(R.id.imvSetting);
        imvSetting.setOnClickListener(this);
        tvHosName = findViewById(R.id.tvHosName);
        tvKMread = findViewById(R.id.tvKMread);

        // Clearing the tags makes every checked tile count as disabled until the A6 reply refills
        // the vector.
        Function_Vec.clear();

        // The reply comes back as FG_MSG_USERHOSPITAL_A6 in onDataRecovery. That method dismisses
        // the progress dialog shown next, whatever the message type.
        APIClient.getInstance().getCheckhospitalA6(m_handler.obtainMessage(ManagerDefine.FG_MSG_USERHOSPITAL_A6));
        showProgressDlg("");
        String strSetLI = getShareSetting("LI");
        // When "LI" is "1" (the registered state, as the click cases mark it), the settings tile
        // is hidden but still takes clicks.
        if (strSetLI.equals("1")) {
            imvSetting.setVisibility(View.INVISIBLE);
        }
        //設定層分名稱
        if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
            TextView textView21 = findViewById(R.id.textView21);
            textView21.setVisibility(View.GONE);
            TextView tvOrder = findViewById(R.id.tvOrder);
            tvOrder.setText("安禾健康資訊");
            imvHRA.setVisibility(View.GONE);
        } else if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
            TextView textView21 = findViewById(R.id.textView21);
            textView21.setVisibility(View.GONE);
            TextView tvOrder = findViewById(R.id.tvOrder);
            tvOrder.setText("健康資訊");
            imvNews2.setVisibility(View.INVISIBLE);
            TextView textView17 = findViewById(R.id.textView17);
            textView17.setVisibility(View.INVISIBLE);
            imvInformation.setVisibility(View.INVISIBLE);
            tvKMread.setVisibility(View.INVISIBLE);
            TextView tvGood = this.findViewById(R.id.tvGood);
            tvGood.setVisibility(View.INVISIBLE);
            imvHRA.setVisibility(View.GONE);
        } else if (ManagerDefine.HEALTHY_VERSION.equals("EDH")) {
            imvNews2.setVisibility(View.GONE);
            imvInformation.setVisibility(View.GONE);
            imvHealthSave.setVisibility(View.GONE);
            TextView textView21 = findViewById(R.id.textView21);
            textView21.setVisibility(View.GONE);
            TextView tvOrder = findViewById(R.id.tvOrder);
            tvOrder.setText("健康資訊");
        } else if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
            TextView textView5 = findViewById(R.id.textView5);
            textView5.setText("本次健檢進度");
            TextView textView18 = findViewById(R.id.textView18);
            textView18.setText("本次檢查項目");
            TextView textView6 = findViewById(R.id.textView6);
            textView6.setText("歷次健檢報告");
            textView11.setText("檢前問卷");
            TextView textView21 = findViewById(R.id.textView21);
            textView21.setVisibility(View.GONE);
            TextView tvOrder = findViewById(R.id.tvOrder);
            tvOrder.setText("最新消息");
        }else if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
            TextView textView6 = findViewById(R.id.textView6);
            textView6.setText("我的健檢報告");
            textView12.setText("預約專區");
            textView13.setText("健康諮詢");
            TextView tvGood = findViewById(R.id.tvGood);
            tvGood.setText("康晴新知");
            TextView tvOrder = findViewById(R.id.tvOrder);
            tvOrder.setText("康晴醫療團隊");
            TextView tvOrder4 = findViewById(R.id.tvOrder4);
            tvOrder4.setText("ETtoday健康雲");
            TextView tvOrder7 = findViewById(R.id.tvOrder7);
            tvOrder7.setText("東森購物\n保健專區");
            TextView tvOrder3 = findViewById(R.id.tvOrder3);
            tvOrder3.setText("康晴官網");
            // This is the only place imvDeadClick2 gets a listener. For other versions its click
            // case is never reached.
            imvDeadClick2 = this.findViewById(R.id.imvDeadClick2);
            imvDeadClick2.setOnClickListener(this);
        }
    }

    @Override
    protected void changeView3(Message msg) {
        // Re-sends the A6 request only for registered users. A second reply refills Function_Vec
        // and the stored hospital fields the same way as the first.
        String strSetLI = getShareSetting("LI");
        if (strSetLI.equals("1")) {
            APIClient.getInstance().getCheckhospitalA6(m_handler.obtainMessage(ManagerDefine.FG_MSG_USERHOSPITAL_A6));
            showProgressDlg("");
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases follow one order. They log a select-content event with the "pp" and "HN"
        // settings, check the feature tag with bGetFunction, check that "LI" is "1" where needed,
        // and then start the target. A failed check shows a toast and returns without opening
        // anything.
        switch (v.getId()) {
            case R.id.imvReport:
            case R.id.liReport:
                // Here the feature tag is checked before the event is logged, so a disabled report
                // tile logs nothing.
                if (!bGetFunction(ManagerDefine.Function_3_Report)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                    return;
                }
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_ReportView");
                String strSetLIReport = getShareSetting("LI");
                if (strSetLIReport.equals("1")) {
                    //註冊完成
                    if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
                        // cgmh gets Report4Activity with a fixed title, and other versions get
                        // Report2Activity. Both paths call finish(), so Back does not return to
                        // this screen.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", "仁和巡檢中心");
                        intent.putExtras(bundle);
                        intent.setClass(this, Report4Activity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, Report2Activity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint19), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imvQuestion:
                // Unlike the report case, this event is logged before the feature check, so a
                // disabled tile still logs it.
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_QuestionView");

                if (!bGetFunction(ManagerDefine.Function_6_Question)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getShareSetting("LI").equals("1")) {
                    //註冊完成
                    Intent intent = new Intent();
                    intent.setClass(this, QuestionActivity.class);
                    startActivity(intent);
                } else {
                    //功能未開
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint19), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imvMessage:
                // chgh skips the user-type and feature checks and appends the "HBEE" barcode to
                // the page address. When no barcode is stored, the address just ends in
                // "barcode=".
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://hospital-b.example/order/CheckList.aspx?barcode=" + getShareSetting("HBEE"));
                    bundle.putString("Title", "追蹤提醒");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                } else {
                    // Other versions require APP_USER_TYPE "1". Within that, ETT1 opens a fixed
                    // web page with no feature check, and the rest need the Message tag and "LI"
                    // equal to "1".
                    if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                        if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                                //ett1透過webview開啟訊息
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("IMGURL", "https://www.clinic-e.example/contact.htm");
                                bundle.putString("Title", "健康諮詢");
                                intent.putExtras(bundle);
                                intent.setClass(this, WebviewActivity.class);
                                startActivity(intent);
                        } else {
                            SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_MessageView");
                            if (!bGetFunction(ManagerDefine.Function_5_Message)) {
                                Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String strSetLI2 = getShareSetting("LI");
                            if (strSetLI2.equals("1")) {
                                //註冊完成
                                Intent intent = new Intent();
                                intent.setClass(this, MessageActivity.class);
                                startActivity(intent);
                            } else {
                                //功能未開
                                Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint19), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imvOrder:
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_NewsView");
                // chgh opens its own news page before the News tag is checked. The other versions
                // all need Function_8_News, then ETT1 opens a web page and the rest open
                // NewsActivity.
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://site-b.example/%e6%9c%80%e6%96%b0%e6%b6%88%e6%81%af/" );
                    bundle.putString("Title", "最新消息");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                } else {

                    if (!bGetFunction(ManagerDefine.Function_8_News)) {
                        Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("IMGURL", "https://www.clinic-e.example/team.htm");
                        bundle.putString("Title", "康晴醫療團隊");
                        intent.putExtras(bundle);
                        intent.setClass(this, WebviewActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, NewsActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.imvNews2:
                //晨報新聞
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_MorningView");
                // chgh bypasses the Morning tag check. The other versions need it, and ETT1
                // differs from the rest only in the page address loaded.
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://site-b.example/%e5%81%a5%e5%ba%b7%e6%aa%a2%e6%9f%a5/%e5%81%a5%e6%aa%a2%e5%b0%88%e6%a1%88/");
                    bundle.putString("Title", "健檢專案");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                } else {
                    if (!bGetFunction(ManagerDefine.Function_7_Morning)) {
                        Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if(ManagerDefine.HEALTHY_VERSION.equals("ETT1")){
                        bundle.putSerializable("IMGURL", "https://www.edh.tw/");
                    }else {
                        bundle.putSerializable("IMGURL", "https://www.edh.tw/category/3/index/1");
                    }

                    bundle.putString("Title", "早安健康");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.imvNews:
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_OrderView");
                // chgh opens its booking page at once. The other versions need the Order tag, and
                // the address is then chosen from "LI", the stored "HRE" value and
                // HEALTHY_VERSION.
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://hospital-b.example/order/");
                    bundle.putString("Title", "線上預約");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                } else {

                    if (!bGetFunction(ManagerDefine.Function_4_Order)) {
                        Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String strSetLIa = getShareSetting("LI");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // When registered, a non-empty "HRE" from the A6 reply wins, except for 805
                    // and ETT1, which always use their fixed address. For example, sshc with "HRE"
                    // set to some address opens that address, but with "HRE" empty it falls back
                    // to its fixed one.
                    if (strSetLIa.equals("1")) {
                        //已認證
                        String strSetHRE = getShareSetting("HRE");
                        if (strSetHRE.equals("")) {
                            if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
                                bundle.putSerializable("IMGURL", "https://booking-s.example/");
                            } else if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
                                bundle.putSerializable("IMGURL", "http://203.0.113.30:8083/");
                            } else if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                                bundle.putSerializable("IMGURL", "https://hospital-b.example/order");
                            } else if (ManagerDefine.HEALTHY_VERSION.equals("805")) {
                                bundle.putSerializable("IMGURL", "http://203.0.113.10/");
                            } else if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                                bundle.putSerializable("IMGURL", " https://booking-e.example/order/");
                            } else {
                                bundle.putSerializable("IMGURL", "https://member-portal.example/member/Order_HospitalList.aspx");
                            }
                        } else {
                            if (ManagerDefine.HEALTHY_VERSION.equals("805")) {
                                bundle.putSerializable("IMGURL", "http://203.0.113.10/");
                            } else if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                                bundle.putSerializable("IMGURL", " https://booking-e.example/order/");
                            } else {
                                bundle.putSerializable("IMGURL", getShareSetting("HRE"));
                            }
                        }
                    } else {
                        // This unregistered list is the only place the "tah" version has its own
                        // address. Every version not listed opens the shared hospital-list page.
                        if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
                            bundle.putSerializable("IMGURL", "https://booking-s.example/");
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
                            bundle.putSerializable("IMGURL", "https://hospital-c.example/order/");
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                            bundle.putSerializable("IMGURL", "https://hospital-b.example/order");
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("805")) {
                            bundle.putSerializable("IMGURL", "http://203.0.113.10/");
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("tah")) {
                            bundle.putSerializable("IMGURL", "http://203.0.113.20:8083/");
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                            bundle.putSerializable("IMGURL", " https://booking-e.example/order/");
                        } else {
                            bundle.putSerializable("IMGURL", "https://member-portal.example/member/Order_HospitalList.aspx");
                        }
                    }
                    bundle.putString("Title", "體檢預約");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.imvSetting:
                // Only APP_USER_TYPE "1" reaches verification, with Type "0". This screen finishes
                // so that the verify flow replaces it.
                if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                    SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_SettingView");

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", "0");
                    intent.putExtras(bundle);
                    intent.setClass(this, IDCheckVerifyActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imvUserInfo:
                if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                    SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_SettingView");
                    Intent intent2 = new Intent();
                    intent2.setClass(this, UserInfoSetActivity.class);
                    startActivity(intent2);
                } else {
                        Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                    }
                break;
            case R.id.imvLogout:
                //登出
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_Logout");
                if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                    // Firebase sign-out is skipped when APP_IS_DEBUG is "1". The server logout
                    // request is still sent.
                    if(!ManagerDefine.APP_IS_DEBUG.equals("1")) {
                        FirebaseAuth.getInstance().signOut();
                    }
                    // The user type picks the logout call: A2 for type "1", A20 otherwise. Each
                    // reply is told apart by its message code in onDataRecovery, which also
                    // dismisses the dialog shown below.
                    APIClient.getInstance().LogoutA2(m_handler.obtainMessage(ManagerDefine.FG_MSG_LOGOUT_A2));
                } else {
                    APIClient.getInstance().Logout_public_A20(m_handler.obtainMessage(ManagerDefine.FG_MSG_LOGOUT_PUBLIC_A20));
                }
                showProgressDlg("Loading...");
                break;
            case R.id.imvHRA:
                //風險評估
                if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                    SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_HRAView");
                    if (!bGetFunction(ManagerDefine.Function_9_HRA)) {
                        Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent1 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://member-portal.example/HRA/");
                    bundle.putString("Title", "風險評估");
                    intent1.putExtras(bundle);
                    intent1.setClass(this, WebviewActivity.class);
                    startActivity(intent1);
                } else {
                    Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imvDeadClick2:
                // Only ETT1 acts on this tile. For any other version the case just breaks.
                if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                        Intent intent3 = new Intent();
                        Bundle bundle3 = new Bundle();
                        bundle3.putSerializable("IMGURL", "https://media.etmall.com.tw/sp/30832/m/index.html" );
                        bundle3.putString("Title", "東森購物保健專區");
                        intent3.putExtras(bundle3);
                        intent3.setClass(this, WebviewActivity.class);
                        startActivity(intent3);
                }
                break;
            case R.id.imvDeadClick:
                // Both branches end in their own break, so control never falls through into the
                // schedule case below.
                if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://health.ettoday.net/" );
                    bundle.putString("Title", "ETtoday健康雲");
                    intent.putExtras(bundle);
                    intent.setClass(this, WebviewActivity.class);
                    startActivity(intent);
                    break;
                }else{
                    if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                        //風險健檢
                        SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_RiskView");
                        if (!bGetFunction(ManagerDefine.Function_13_PreHra)) {
                            Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For non-ETT1 type "1" users with the PreHra tag, this only shows a
                        // placeholder toast and opens nothing.
                        Toast.makeText(HomeActivity.this, "施工中,敬請期待...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            case R.id.linearSch:
            case R.id.imvSch:
                //行事曆
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_ScheduleView");
                if (!bGetFunction(ManagerDefine.Function_1_Sch)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                    return;
                }
                String strSetLI = getShareSetting("LI");
                if (strSetLI.equals("1")) {
                    //註冊完成
                    m_strBarcode = getShareSetting("HBEE");
                    // An empty "HBEE" barcode stops the flow here. Otherwise cgmh opens a web
                    // locator with the barcode appended, and the rest open ScheduleActivity.
                    if (m_strBarcode.equals("")) {
                        //未完成現場報到手續。
                        Toast.makeText(HomeActivity.this, "尚未完成現場報到手續。", Toast.LENGTH_SHORT).show();
                    } else {
                        if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
                            Intent intent2 = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("IMGURL", "http://locator.example/ClinicSearch2.aspx?barcode=" + getShareSetting("HBEE"));
                            bundle.putString("Title", "仁和巡檢中心");
                            intent2.putExtras(bundle);
                            intent2.setClass(this, WebviewActivity.class);
                            startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setClass(this, ScheduleActivity.class);
                            startActivity(intent2);
                        }
                    }
                } else {
                    //功能未開
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint19), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linearCheckItem:
            case R.id.imvschlist:
                //檢查項目列表
                SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_CheckItemListView");
                if (!bGetFunction(ManagerDefine.Function_2_Checkitem)) {
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                    return;
                }
                // strSetLI is declared in the schedule case above. A switch block shares one
                // scope, so it is visible here, but it must be assigned before use because jumping
                // straight to this case skips that declaration's initializer.
                strSetLI = getShareSetting("LI");
                if (strSetLI.equals("1")) {
                    //註冊完成
                    m_strBarcode = getShareSetting("HBEE");
                    // The check list needs a stored barcode just like the schedule does. Only the
                    // toast text differs.
                    if (m_strBarcode.equals("")) {
                        Toast.makeText(HomeActivity.this, "請先預約體檢套餐.", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent3 = new Intent();
                        intent3.setClass(this, CheckItemListActivity.class);
                        startActivity(intent3);
                    }
                } else {
                    //功能未開
                    Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint19), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imvInformation:
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    Intent intent2 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://site-b.example/%e6%aa%a2%e6%9f%a5%e9%a0%88%e7%9f%a5/%e6%aa%a2%e6%9f%a5%e6%b3%a8%e6%84%8f%e4%ba%8b%e9%a0%85/");
                    bundle.putString("Title", "檢查需知");
                    intent2.putExtras(bundle);
                    intent2.setClass(this, WebviewActivity.class);
                    startActivity(intent2);
                } else {
                    // The transfer address is built by joining the "LPP", "HI" and "HBEE" settings
                    // as query values without any encoding. An empty setting leaves its parameter
                    // empty.
                    if (ManagerDefine.HEALTHY_VERSION.equals("HMC101") || ManagerDefine.HEALTHY_VERSION.equals("xinyi")) {
                        Intent Reportintent = new Intent();
                        Bundle bundle = new Bundle();
                        String strURL;
                        strURL = "https://member-portal.example/101Transfer/Trans.aspx?Type=1&Token=";
                        strURL = strURL + getShareSetting("LPP");
                        strURL = strURL + "&HisNo=" + getShareSetting("HI");
                        strURL = strURL + "&Barcode=" + getShareSetting("HBEE");
                        bundle.putSerializable("IMGURL", strURL);
                        bundle.putString("Title", "輕鬆享瘦");
                        Reportintent.putExtras(bundle);
                        Reportintent.setClass(this, WebviewActivity.class);
                        startActivity(Reportintent);
                    } else if(ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                        Intent intentETT1 = new Intent();
                        Bundle bundleETT1 = new Bundle();
                        bundleETT1.putSerializable("IMGURL", "https://www.clinic-e.example/news.htm");
                        bundleETT1.putString("Title", "康晴新知");
                        intentETT1.putExtras(bundleETT1);
                        intentETT1.setClass(this, WebviewActivity.class);
                        startActivity(intentETT1);
                    } else {
                        SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_KMView");
                        if (!bGetFunction(ManagerDefine.Function_10_KM)) {
                            Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The item is marked read and its badge hidden locally before the list
                        // opens. A later A15 reply can show the badge again if the server still
                        // reports it unread.
                        UserTagKMInfo.isRead = "1";
                        tvKMread.setVisibility(View.GONE);
                        Intent intent3 = new Intent();
                        intent3.setClass(this, KnowledgeListActivity.class);
                        startActivity(intent3);
                    }
                }
                break;
            case R.id.imvHealthDate:
                //我的健康行事曆
                if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                    SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_MySCHView");
                    // Only type "1" users get past this point. chgh then opens a survey with the
                    // barcode, and the other versions need the MySch tag.
                    if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                        Intent Reportintent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("IMGURL", "https://hospital-b.example/MobileRegister/Vote?qno=Q062&barcode=" + getShareSetting("HBEE"));
                        bundle.putString("Title", "滿意度問卷");
                        Reportintent.putExtras(bundle);
                        Reportintent.setClass(this, WebviewActivity.class);
                        startActivity(Reportintent);
                    } else {
                        if (!bGetFunction(ManagerDefine.Function_11_MySch)) {
                            Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent Reportintent = new Intent();
                        Bundle bundle = new Bundle();
                        // Both branches start their page with request code 1. ETT1 uses
                        // WebviewActivity, and the rest use IDWebviewActivity.
                        if(ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                            bundle.putSerializable("IMGURL", "https://www.clinic-e.example/philosophy.htm");
                            bundle.putString("Title", "康晴官網");
                            Reportintent.putExtras(bundle);
                            Reportintent.setClass(this, WebviewActivity.class);
                            startActivityForResult(Reportintent,1);
                        } else {
                            bundle.putSerializable("IMGURL", "https://app-portal.example/app/AppWeb/schedulein/");
                            bundle.putString("Title", "我的健康行事曆");
                            Reportintent.putExtras(bundle);
                            Reportintent.setClass(this, IDWebviewActivity.class);
                            startActivityForResult(Reportintent,1);
                        }
                    }
                } else {
                    Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imvHealthSave:
                //健康銀行
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    Intent intent2 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL", "https://site-b.example/%e8%81%af%e7%b5%a1%e6%88%91%e5%80%91/");
                    bundle.putString("Title", "服務資訊");
                    intent2.putExtras(bundle);
                    intent2.setClass(this, WebviewActivity.class);
                    startActivity(intent2);
                } else if(ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                    // The "LPP" value is encrypted by CryptoCompatUrl into URL-safe Base64 and
                    // sent as the Token. If encryption throws, tokenPass stays "" and the web view
                    // is still opened with that empty address.
                    String lpp = getShareSetting("LPP");
                    String tokenPass = "";
                    try
                    {
                        tokenPass = "https://booking-e.example/BOM/UserTicket.aspx" + "?Token=" + CryptoCompatUrl.encryptToUrlSafeBase64(lpp, "TOKEN_PASSWORD_PLACEHOLDER");
                    }
                    catch (GeneralSecurityException ex) {

                    }

                    Intent Reportintent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("IMGURL",tokenPass );
                    bundle.putString("Title", "個人票券");
                    Reportintent.putExtras(bundle);
                    Reportintent.setClass(this, WebviewActivity.class);
                    startActivityForResult(Reportintent,1);
                } else {
                    if (ManagerDefine.APP_USER_TYPE.equals("1")) {
                        SetAppSelectContentEventLog(getShareSetting("pp"), getShareSetting("HN"), "View_HealthBankView");
                        if (!bGetFunction(ManagerDefine.Function_12_HealthSave)) {
                            Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // sshc builds its address from a fixed host. Other versions need a
                        // non-empty "HRE", and the page name is appended to it directly, so that
                        // value must end with a path separator.
                        String barcode = getShareSetting("HBEE");
                        String strSetHRE = getShareSetting("HRE");
                        String str = "";
                        if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
                            str = "https://booking-s.example/healthy_education.aspx?barcode=" + barcode;
                        } else if (strSetHRE.equals("")) {
                            Toast.makeText(HomeActivity.this, getString(R.string.login_phone_hint22), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            str = strSetHRE + "healthy_education.aspx?barcode=" + barcode;
                        }
                        // Unlike the other tiles, this opens the page in an external browser
                        // through ACTION_VIEW rather than in WebviewActivity.
                        Uri httpLocation = Uri.parse(str);
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW, httpLocation);
                        startActivity(httpIntent);
                    } else {
                        Toast.makeText(HomeActivity.this, getString(R.string.public_hint), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Encrypts content with DES in CBC mode and PKCS5 padding, then returns standard (not
     * URL-safe) Base64. Any exception, such as a key shorter than 8 bytes, makes it return "".
     */
    public String encrypt(String content) {
        try {
            byte[] KEYDATA = "DES_KEY_PLACEHOLDER".getBytes("UTF-8");
            // The IV string is 8 ASCII characters, which gives the 8-byte IV that DES-CBC
            // requires.
            byte[] IVDATA = "16816816".getBytes("UTF-8");
            String strResult = "";
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DESKeySpec uses only the first 8 bytes of the key data and ignores the rest.
            DESKeySpec spec = new DESKeySpec(KEYDATA);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            IvParameterSpec iv = new IvParameterSpec(IVDATA);
            Key key = keyFactory.generateSecret(spec);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            final byte[] bytes = content.getBytes("UTF-8");
            // Padding rounds the output up to the next multiple of 8 bytes. A 5-byte input gives 8
            // bytes, or 12 Base64 characters, and an 8-byte input gives 16 bytes, or 24
            // characters.
            byte[] encoded = cipher.doFinal(bytes);
            strResult = Base64.getEncoder().encodeToString(encoded);
            return strResult;
        } catch (Exception e) {
            return "";
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly and returns true so the event is consumed. Other
        // keys use the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Does a linear, case-sensitive search for an exact match with strtag and returns false when
     * the vector is empty. For example, a server "function" value of "A, B" stores " B", so
     * bGetFunction("B") is false because split does not trim spaces.
     */
    public boolean bGetFunction(String strtag) {
        boolean bret = false;
        for (int i = 0; i < Function_Vec.size(); i++) {
            if (Function_Vec.get(i).equals(strtag)) {
                bret = true;
                break;
            }
        }
        return bret;
    }

    @Override
    protected void onDataRecovery(Message inputMessage) {
        // The progress dialog is dismissed first for every message type, including failed replies.
        dismissProgressDlg();
        // For the A6 reply, an arg1 of 0 is treated as a delivered body. Any other value shows
        // "Error" and leaves the stored settings and Function_Vec unchanged.
        if (inputMessage.what == ManagerDefine.FG_MSG_USERHOSPITAL_A6) {
            if (inputMessage.arg1 == 0) {
                String strJson = (String) inputMessage.obj;
                try {

                    // A15 is sent before the A6 body is parsed. It goes out even when that body
                    // has an error code or cannot be parsed.
                    APIClient.getInstance().GetKmUserIDA15(m_handler.obtainMessage(ManagerDefine.FG_MSG_GETKMID_A15));
                    JSONObject json = new JSONObject(strJson);
                    // A missing "code" or "msg" field throws a JSONException, which the empty
                    // catch below swallows, so nothing is stored or shown.
                    String strCode = json.getString("code");
                    String strMsg = json.getString("msg");
                    if (strCode.equals("0")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        // The server name is always saved as "HN" for event logging. The versions
                        // listed below then show app_name in the title instead.
                        if (jsonData.has("name")) {
                            String strHName = jsonData.getString("name");
                            SetShareSetting("HN", strHName);
                            tvHosName.setText(strHName);
                        }
                        //客製化
                        if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
                            tvHosName.setText(getString(R.string.app_name));
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
                            tvHosName.setText(getString(R.string.app_name));
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("chainyu")) {
                            tvHosName.setText(getString(R.string.app_name));
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("805")) {
                            tvHosName.setText(getString(R.string.app_name));
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                            tvHosName.setText(getString(R.string.app_name));
                        } else if (ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
                            tvHosName.setText(getString(R.string.app_name));
                        }
                        // Each field below is saved only when present. An absent key leaves the
                        // value from an earlier reply in place.
                        if (jsonData.has("icon")) {
                            String _icon_url = jsonData.getString("icon");
                            SetShareSetting("Hos_icon", _icon_url);
                        }
                        if (jsonData.has("hosid")) {
                            String strHI = jsonData.getString("hosid");
                            // hosid is trimmed before it is stored as "HI", which later feeds the
                            // transfer address in onClick.
                            SetShareSetting("HI", strHI.trim());
                        }
                        if (jsonData.has("reserve")) {
                            String strHR = jsonData.getString("reserve");
                            SetShareSetting("HRE", strHR);
                        }
                        if (jsonData.has("process")) {
                            String strHP = jsonData.getString("process");
                            SetShareSetting("HP", strHP);
                        }
                        if (jsonData.has("survey")) {
                            String strHS = jsonData.getString("survey");
                            SetShareSetting("HS", strHS);
                        }
                        if (jsonData.has("report")) {
                            String strHR = jsonData.getString("report");
                            SetShareSetting("HR", strHR);
                        }
                        if (jsonData.has("address")) {
                            String strHAddre = jsonData.getString("address");
                            SetShareSetting("HAD", strHAddre);
                        }
                        if (jsonData.has("barcode")) {
                            String strHBEE = jsonData.getString("barcode");
                            SetShareSetting("HBEE", strHBEE);
                        }
                        // Unlike the other fields, a missing "good" clears "HS2" instead of
                        // keeping its old value.
                        if (jsonData.has("good")) {
                            String strHS2 = jsonData.getString("good");
                            SetShareSetting("HS2", strHS2);
                        } else {
                            SetShareSetting("HS2", "");
                        }

                        // The tags are replaced only when "function" is present. Without it the
                        // vector keeps its earlier contents, which are empty on the first reply
                        // after onCreate.
                        if (jsonData.has("function")) {
                            Function_Vec.clear();
                            String strHf = jsonData.getString("function");
                            SetShareSetting("Hf", strHf);
                            // Splitting on commas gives one tag per entry, so "x,y" adds two tags.
                            // A trailing comma produces no empty entry because split drops
                            // trailing empty strings.
                            String[] strarr = strHf.split(",");
                            for (int i = 0; i < strarr.length; i++) {
                                Function_Vec.add(strarr[i]);
                            }
                        }

                    } else if (strCode.equals("301")) {
                        //清除院所資料並開放全部功能
                        SetShareSetting("HI", "");
                        // Code 301 clears the stored hospital fields except "HN", "Hos_icon" and
                        // "Hf", then enables all thirteen feature tags.
                        SetShareSetting("HRE", "");
                        SetShareSetting("HP", "");
                        SetShareSetting("HS", "");
                        SetShareSetting("HR", "");
                        SetShareSetting("HAD", "");
                        SetShareSetting("HBEE", "");
                        SetShareSetting("HS2", "");
                        Toast.makeText(HomeActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                        // The tags are added without clearing first, so repeated 301 replies add
                        // duplicates. bGetFunction still returns the same result.
                        Function_Vec.add(ManagerDefine.Function_1_Sch);
                        Function_Vec.add(ManagerDefine.Function_2_Checkitem);
                        Function_Vec.add(ManagerDefine.Function_3_Report);
                        Function_Vec.add(ManagerDefine.Function_4_Order);
                        Function_Vec.add(ManagerDefine.Function_5_Message);
                        Function_Vec.add(ManagerDefine.Function_6_Question);
                        Function_Vec.add(ManagerDefine.Function_7_Morning);
                        Function_Vec.add(ManagerDefine.Function_8_News);
                        Function_Vec.add(ManagerDefine.Function_9_HRA);
                        Function_Vec.add(ManagerDefine.Function_10_KM);
                        Function_Vec.add(ManagerDefine.Function_11_MySch);
                        Function_Vec.add(ManagerDefine.Function_12_HealthSave);
                        Function_Vec.add(ManagerDefine.Function_13_PreHra);
                    } else {
                        //出錯
                        Toast.makeText(HomeActivity.this, strMsg + strCode, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception E) {
                }
            } else {
                Toast.makeText(HomeActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }

        } else if (inputMessage.what == ManagerDefine.FG_MSG_LOGOUT_A2) {
            // On a successful A2 logout, the hospital fields and cookies are cleared and then the
            // activity finishes. Any other code, a failed arg1 or an unparsable body leaves the
            // stored state as it was.
            if (inputMessage.arg1 == 0) {
                String strJson = (String) inputMessage.obj;
                JSONObject json = null;
                try {
                    json = new JSONObject(strJson);
                    String strCode = json.getString("code");
                    String strMsg = json.getString("msg");
                    if (strCode.equals("0")) {
                        SetShareSetting("HI", "");
                        SetShareSetting("HRE", "");
                        SetShareSetting("HP", "");
                        SetShareSetting("HS", "");
                        SetShareSetting("HR", "");
                        SetShareSetting("HAD", "");
                        SetShareSetting("HBEE", "");
                        SetShareSetting("HS2", "");

                        //清Cookie
                        APIClient.getInstance().clearPersistentCookieStore(this);

                        this.finish();
                        Toast.makeText(HomeActivity.this, "已登出!", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(HomeActivity.this, "error!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception E) {
                }
            } else {
                Toast.makeText(HomeActivity.this, "error!", Toast.LENGTH_SHORT).show();
            }
        }else if (inputMessage.what == ManagerDefine.FG_MSG_LOGOUT_PUBLIC_A20) {
            // The raw A20 body is logged at info level. Unlike A2, a successful reply clears only
            // cookies and leaves the stored hospital fields.
            if (inputMessage.arg1 == 0) {
                String strJson = (String) inputMessage.obj;
                Log.i("A20",strJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(strJson);
                    String strCode = json.getString("code");
                    String strMsg = json.getString("msg");
                    if (strCode.equals("0")) {

                        //清Cookie
                        APIClient.getInstance().clearPersistentCookieStore(this);

                        this.finish();
                        Toast.makeText(HomeActivity.this, "已登出!", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(HomeActivity.this, "error!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception E) {
                }
            } else {
                Toast.makeText(HomeActivity.this, "error!", Toast.LENGTH_SHORT).show();
            }
        }else if (inputMessage.what == ManagerDefine.FG_MSG_GETKMID_A15) {
            // A failed A15 reply, with a non-zero arg1, is ignored without a toast. The badge
            // keeps whatever visibility it had.
            if (inputMessage.arg1 == 0) {
                String strJson = (String) inputMessage.obj;
                JSONObject json = null;
                try {
                    json = new JSONObject(strJson);
                    String strCode = json.getString("code");
                    String strMsg = json.getString("msg");
                    if (strCode.equals("0")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        String iid = jsonData.getString("KMID");
                        String isRead = jsonData.getString("isRead");
                        UserTagKMInfo.iid = iid;
                        UserTagKMInfo.isRead = isRead;
                        UserTagKMInfo.struserTag = jsonData.getString("usertag");
                        // The unread badge shows only when isRead is "0" and KMID is non-empty,
                        // and EDH always hides it. Any other isRead value hides it.
                        if (UserTagKMInfo.isRead.equals("0")) {
                            if (UserTagKMInfo.iid.length() > 0)
                                tvKMread.setVisibility(View.VISIBLE);
                            else
                                tvKMread.setVisibility(View.GONE);
                            if (ManagerDefine.HEALTHY_VERSION.equals("EDH")) {
                                tvKMread.setVisibility(View.GONE);
                            }
                        } else {
                            tvKMread.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }
        }
    }
}
