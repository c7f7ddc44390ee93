/*
 * Shows a health-check report as a scrolling list with a footer of doctor's advice and
 * attachments. Users of type "2" load at once; other users first accept a consent dialog (skipped
 * for "sshc") and then type a password that must match the stored "LPP" setting. Loading is two
 * chained requests: the A8 reply gives report ids, the first id is sent as an A9 request, and the
 * A9 reply fills the row and attachment vectors that the adapter and footer views read. Both
 * replies are handled in onDataRecovery under their message codes. A tap on the background sets
 * m_iTouch, which changeView2 uses to choose between closing the screen and waiting longer.
 */
package com.fenberel.examine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;
import com.fenberel.examine.common.ReportInfo;
import com.fenberel.examine.common.ReportItemInfo;
import com.fenberel.examine.common.attachInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Report2Activity  extends BaseActivity
{
	public ImageView imvBack = null;
	public String m_ID = "";
	/**
	 * List rows, rebuilt on each successful A9 reply; the adapter counts and draws from it, and
	 * image taps look rows up by position.
	 */
	public Vector<ReportInfo> ReportInfo_Vec = new Vector<ReportInfo>();
	public ListView list_accno = null;
	public ReportListAdapter m_adapter = null;
	public ConstraintLayout bkLayout = null;
	/**
	 * Set to 1 by a tap on bkLayout and reset to 0 by changeView2.
	 */
	public int m_iTouch = 0;
	public TextView m_textViewbar2;
	public TextView tvTitle;
	public TextView tvMoreReport = null;
	/**
	 * Attachments from the A9 reply; each footer attachment row stores its index here as its tag.
	 */
	public Vector<attachInfo> attachInfo_Vec = new Vector<attachInfo>();
	public LinearLayout attach_linear = null;
	public LinearLayout m_lihc = null;
	/**
	 * Report ids from the A8 reply; only the first one is requested in detail.
	 */
	private Vector<ReportItemInfo> m_vecReportItemInfo = new Vector<>();
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		if(getSupportActionBar() != null)
			getSupportActionBar().hide();
		
		imvBack = findViewById(R.id.imvBack);
		imvBack.setOnClickListener(this);
		bkLayout = findViewById(R.id.bkLayout);
		bkLayout.setOnClickListener(this);
		//**** 初始化變數
		m_ID = getShareSetting("LPP");
		list_accno = findViewById(R.id.list_accno);
        m_adapter = new ReportListAdapter(this);
        list_accno.setAdapter(m_adapter);
        
		// The footer holds the advice text, the lihc link row and the attachment container, and
		// scrolls as the last item of the list.
		View vListFooter = getLayoutInflater().inflate(R.layout.lisy_report_foot, null);
		m_textViewbar2  = vListFooter.findViewById(R.id.textViewbar2);
		tvTitle  = findViewById(R.id.tvTitle);
		m_lihc  = vListFooter.findViewById(R.id.lihc);
		TextView textViewbar4  = vListFooter.findViewById(R.id.textViewbar4);
		TextView textViewbar6  = vListFooter.findViewById(R.id.textViewbar6);
		textViewbar4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textViewbar6.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textViewbar6.setVisibility(View.GONE);

		// Only the HMC101 and xinyi builds make the lihc row open a web page; every other build
		// hides it.
		if(ManagerDefine.HEALTHY_VERSION.equals("HMC101") || ManagerDefine.HEALTHY_VERSION.equals("xinyi"))
		{
			m_lihc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The URL is built at tap time from three shared settings, so it uses whatever
					// values are stored then.
					String url="https://report.example/101Transfer/Trans.aspx?Type=2&Token="+getShareSetting("LPP")+"&HisNo="+getShareSetting("HI")+"&Barcode="+getShareSetting("HBEE");
					bundle.putSerializable("IMGURL",url);
					bundle.putString("Title","輕鬆享瘦");
					intent.putExtras(bundle);
					intent.setClass(Report2Activity.this, WebviewActivity.class);
					startActivity(intent);
				}
			});
		}
		else {
			m_lihc.setVisibility(View.GONE);
		}
		tvMoreReport = findViewById(R.id.tvMoreReport);
		tvMoreReport.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvMoreReport.setOnClickListener(this);
		list_accno.addFooterView(vListFooter);
		attach_linear = vListFooter.findViewById(R.id.attach_linear);

		// All three vectors start empty before any request, so the list shows no rows until A9
		// data arrives.
		ReportInfo_Vec.clear();
		attachInfo_Vec.clear();
		m_vecReportItemInfo.clear();
		// User type "2" skips both the consent and the password steps.
		if(ManagerDefine.APP_USER_TYPE.equals("2"))
		{
			tvMoreReport.setVisibility(View.VISIBLE);
			// The message carries FG_MSG_REPORTLIST_A8, the code onDataRecovery checks for to
			// parse the id list.
			APIClient.getInstance().getReportListA8(m_handler.obtainMessage(ManagerDefine.FG_MSG_REPORTLIST_A8));
			showProgressDlg("Loading...");
			Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
		}
		else
		{			
			// The "sshc" build goes straight to the password prompt without the consent dialog.
			if(ManagerDefine.HEALTHY_VERSION.equals("sshc"))
			{
				CheckDlg();
			}
			else
			{
				// Only the positive button goes on to the password prompt; the null negative
				// handler just closes the dialog, and nothing is loaded.
				AlertDialog.Builder MyAlertDialog = newAlertDialog2("聲明事項", "1.授權取得健檢機構之健檢報告.\n2.授權同意健檢報告儲存資料分析使用.", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	CheckDlg();
	                }
	            },null);
	            MyAlertDialog.show();
			}
		}
	}

	public void CheckDlg()
	{
		APIClient.getInstance().RestoreCookieStore(Report2Activity.this);
		final EditText et = new EditText(this);
		et.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Not cancelable, so only the two buttons close it; "取消" leaves the screen without
		// loading.
		new AlertDialog.Builder(Report2Activity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("请輸入驗證密碼(身分證ID大寫)").setView(et).setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
			{
				String input = et.getText().toString();
				// Empty input shows a hint, and nothing is checked or sent.
				if (input.equals(""))
				{
					Toast.makeText(getApplicationContext(), "請輸入(身分證ID,大寫)" + input, Toast.LENGTH_LONG).show();
				}
				else
				{
					vCheckID(input);
				}
			}
		}).setNegativeButton("取消",null).show();
	}

	public void vCheckID(String accID)
	{
		// An empty stored value is treated as "not logged in" before any comparison.
		String CheckPwd = getShareSetting("LPP");
		if(CheckPwd.equals(""))
		{
			Toast.makeText(this, "請重新登入.", Toast.LENGTH_SHORT).show();
			return;
		}
		else if( !accID.equals(CheckPwd) )
		{
			Toast.makeText(this, "密碼錯誤.", Toast.LENGTH_SHORT).show();
			return;
		}

		// On a match this follows the same load path as user type "2".
		tvMoreReport.setVisibility(View.VISIBLE);
		APIClient.getInstance().getReportListA8(m_handler.obtainMessage(ManagerDefine.FG_MSG_REPORTLIST_A8));
		showProgressDlg("Loading...");
		Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
	}

	@Override protected void changeView2()
	{
		// Example: with no background tap since the last run the screen closes; after a tap the
		// flag is cleared and message 888 is posted 180000 ms (three minutes) later.
		if(m_iTouch == 0)
			finish();
		else
		{
			m_iTouch = 0;
			m_handler.sendEmptyMessageDelayed(888, 180000);
		}
	}

	@Override public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.imvBack:
			{
				Intent intent = new Intent();
				// Back goes to HomeActivity as a new start, and finish removes this screen rather
				// than returning through the stack.
				intent.setClass(Report2Activity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
			case R.id.bkLayout:
			{
				// Only records the tap; changeView2 acts on it later.
				m_iTouch = 1;
			}
			break;
			case R.id.tvMoreReport:
			{
				Intent intent = new Intent();
				intent.setClass(Report2Activity.this, Report3Activity.class);
				startActivity(intent);
				// Finishing here means leaving Report3Activity does not return to this screen.
				finish();
			}
			break;
			default:
				break;
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			// The hardware back key behaves like imvBack and returns true, so the default back
			// handling is skipped.
			case KeyEvent.KEYCODE_BACK:
				{
					Intent intent = new Intent();
					intent.setClass(Report2Activity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Adapter over ReportInfo_Vec; getItem and getItemId both return the position, not the row
	 * object.
	 */
	class ReportListAdapter extends BaseAdapter 
	{
		private LayoutInflater m_Inflater = null;

		public ReportListAdapter(Context context)
		{
			m_Inflater = LayoutInflater.from(context);
		}

		@Override public int getCount()
		{
			return ReportInfo_Vec.size();
		}

		@Override public Object getItem(int position)
		{
			return position;
		}

		@Override public long getItemId(int position)
		{
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh view is inflated for every row and convertView is ignored, so tags, colours
			// and listeners never carry over from another row.
			View view = m_Inflater.inflate(R.layout.list_report_item2, null);
			ReportInfo tmpOpt = ReportInfo_Vec.get(position);

			TextView tvCat01 = view.findViewById(R.id.tvCat01);
			// The category header shows only on the first row of each run of equal checkCategory
			// values, as flagged while parsing.
			if (tmpOpt.bIsCat01_Show) {
				tvCat01.setVisibility(View.VISIBLE);
				tvCat01.setText("*" + tmpOpt.checkCategory);
			} else {
				tvCat01.setText("");
				tvCat01.setVisibility(View.GONE);
			}

			TextView tvCat02 = view.findViewById(R.id.tvCat02);
			if (tmpOpt.bIsCat02_Show) {
				tvCat02.setText("*" + tmpOpt.itemCategory);
				tvCat02.setVisibility(View.VISIBLE);

			} else {
				tvCat02.setText("");
				tvCat02.setVisibility(View.GONE);
			}

			TextView tvItem = view.findViewById(R.id.tvItem);
			tvItem.setText(tmpOpt.itemName);

			TextView tvValue = view.findViewById(R.id.tvValue);
			tvValue.setText(tmpOpt.value);

			// err "1" draws the value in red and underlined, and stores the item name as the tag
			// the click handler reads.
			if(tmpOpt.err.equals("1"))
			{
				tvValue.setTextColor(Color.RED);
				tvValue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tvValue.setTag(tmpOpt.itemName);
				if(ManagerDefine.HEALTHY_VERSION.equals("HMC101") || ManagerDefine.HEALTHY_VERSION.equals("xinyi"))
				{
					tvValue.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							String tag=(String)v.getTag();
							Bundle bundle = new Bundle();
							String url="https://report.example/101Transfer/Trans.aspx?Type=2&Token="+getShareSetting("LPP")+"&HisNo="+getShareSetting("HI")+"&Barcode="+getShareSetting("HBEE");
							// Example: an itemName of "GOT (AST)" contains "GOT", so Type=5 is
							// opened; any name without one of these four substrings keeps Type=2.
							if(tag.contains("GOT") ||tag.contains("GPT") ||tag.contains("腹部超音波") ||tag.contains("麩氨轉移"))
								url="https://report.example/101Transfer/Trans.aspx?Type=5&Token="+getShareSetting("LPP")+"&HisNo="+getShareSetting("HI")+"&Barcode="+getShareSetting("HBEE");
							bundle.putSerializable("IMGURL",url);
							bundle.putString("Title","輕鬆享瘦");
							intent.putExtras(bundle);
							intent.setClass(Report2Activity.this, WebviewActivity.class);
							startActivity(intent);
						}
					});
				}
			}

			TextView tvRef = view.findViewById(R.id.tvRef);
			tvRef.setText(tmpOpt.ref);
							
			ImageView imagePNG = view.findViewById(R.id.imagePNG);
			// With no images the icon is INVISIBLE rather than GONE, so it still takes its space
			// in the row.
			if(tmpOpt.Img_Vec.size() > 0)
			{
				imagePNG.setVisibility(View.VISIBLE);
				// The position tag lets the shared listener find the tapped row and pass the whole
				// ReportInfo to ReportPhotoActivity.
				imagePNG.setTag(position);
				imagePNG.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						int js_pos = (int)v.getTag();
						ReportInfo js_data = ReportInfo_Vec.elementAt(js_pos);
						
						Intent intent = new Intent();
	                    Bundle bundle = new Bundle();
	                    bundle.putSerializable("ReportInfo", js_data);
	                    intent.putExtras(bundle);
	            		intent.setClass(Report2Activity.this, ReportPhotoActivity.class);
	            		startActivity(intent);
					}
				});
			}
			else
			{
				imagePNG.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	}
	
	@Override protected void onDataRecovery(Message msg)
	{
		// The progress dialog is closed for every message, before either branch runs.
		dismissProgressDlg();
		if( msg.what == ManagerDefine.FG_MSG_REPORTLIST_A8)
		{
			// arg1 0 means the request succeeded. Parse or field errors fall to the catch, which
			// shows the load failure.
			if(msg.arg1 == 0)
			{
				String JsonString = (String)msg.obj;
				try
				{
					JSONObject jsonObject = new JSONObject(JsonString);
					// getString throws if "code" or "msg" is missing, which sends control to the
					// catch.
					String code = jsonObject.getString("code");
					String msgstr = jsonObject.getString("msg");
					if( code.equals("0"))
					{
						JSONArray data = jsonObject.getJSONArray("data");
						// Every rid is collected, but only the first is used below.
						for(int i=0;i<data.length();++i)
						{
							JSONObject r = data.getJSONObject(i);
							ReportItemInfo tmp = new ReportItemInfo();
							tmp.rid = r.getString("rid");
							Log.i("r.rid", tmp.rid);
							m_vecReportItemInfo.add(tmp);
						}

						// Example: data [{"rid":"R1"},{"rid":"R2"}] sends an A9 request for "R1"
						// only; an empty array shows the no-data toast.
						if(m_vecReportItemInfo.size() > 0)
						{
							APIClient.getInstance().getReportInfoA9(m_handler.obtainMessage(ManagerDefine.FG_MSG_REPORTINFO_A9),m_vecReportItemInfo.get(0).rid);
							// A new progress dialog is needed because the earlier one was closed
							// at the top of this method.
							showProgressDlg("Loading...");
						}
						else
						{
							Toast.makeText(this, "無報告資料..", Toast.LENGTH_SHORT).show();
						}

					}
					else
					{
						Toast.makeText(this, msgstr, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if( msg.what == ManagerDefine.FG_MSG_REPORTINFO_A9)
		{
			// A non-zero arg1 shows the failure toast only in this branch; in the A8 branch it
			// just leaves the progress dialog closed.
			if(msg.arg1 == 0)
			{
				String JsonString = (String)msg.obj;
				try
				{
					// These hold the previous row's categories, so the loop below can flag where a
					// new header starts.
					String category = "";
					String itemCatTmp = "";
					JSONObject jsonObject = new JSONObject(JsonString);
					String code = jsonObject.getString("code");
					String msgstr = jsonObject.getString("msg");
					if( code.equals("0"))
					{
						JSONObject dr = jsonObject.getJSONObject("data");
						JSONObject report = dr.getJSONObject("report");


						String drAdvice = report.getString("drAdvise");

						// API 24 and later need the overload with a mode flag; older versions use
						// the single-argument form.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							m_textViewbar2.setText(Html.fromHtml(drAdvice,Html.FROM_HTML_MODE_COMPACT));
						}
						else
						{
							m_textViewbar2.setText(Html.fromHtml(drAdvice));
						}

						String checkDate = report.getString("checkDate");
						// An empty checkDate leaves the title text as it was.
						if(checkDate.length() > 0)
						{
							tvTitle.setText("(體檢日-"+checkDate+")");
						}

						//附件
						JSONArray AttachList = report.optJSONArray("attachList");
						attachInfo_Vec.clear();
						// optJSONArray returns null when "attachList" is absent, so a report
						// without attachments does not fall into the catch.
						if(AttachList!=null)
						{
							for(int i=0;i<AttachList.length();++i)
							{
								JSONObject r = AttachList.getJSONObject(i);
								attachInfo tmpOpt = new attachInfo();
								tmpOpt.AttachName=r.getString("AttachName");
								tmpOpt.AttachUrl = r.getString("AttachUrl");

								attachInfo_Vec.add(tmpOpt);
							}
							// Rows are added to attach_linear without removing earlier ones.
							SetAttachInfo();
						}

						JSONArray data = dr.getJSONArray("itemdata");
						ReportInfo_Vec.clear();

						if(data!=null)
						{
							for(int i=0;i<data.length();++i)
							{
								JSONObject r = data.getJSONObject(i);
								ReportInfo tmpOpt = new ReportInfo();
								tmpOpt.checkCategory=r.getString("checkCategory");
								// Example: checkCategory values A, A, B give header flags true,
								// false, true. itemCatTmp is tracked on its own, so rows (A,x)
								// then (B,x) show the second row's checkCategory header but not
								// its itemCategory header.
								if(!category.equals(tmpOpt.checkCategory))
								{
									category = tmpOpt.checkCategory;
									tmpOpt.bIsCat01_Show = true;
								}

								tmpOpt.itemCategory = r.getString("itemCategory");
								if(!itemCatTmp.equals(tmpOpt.itemCategory))
								{
									itemCatTmp = tmpOpt.itemCategory;
									tmpOpt.bIsCat02_Show = true;
								}
								tmpOpt.itemNo = r.getString("itemNo");
								tmpOpt.itemName = r.getString("itemName");
								tmpOpt.value = r.getString("value");
								tmpOpt.ref = r.getString("ref");
								tmpOpt.err = r.getString("err");
								tmpOpt.imgUrl = r.getString("imgUrl");
								tmpOpt.Img_Vec.clear();

								// Brackets, quotes and backslashes are stripped so array-like text
								// becomes a plain comma list. Example: ["a.png","b.png"] becomes
								// a.png,b.png, which splits into two entries.
								tmpOpt.imgUrl = tmpOpt.imgUrl.replace("[","");
								tmpOpt.imgUrl = tmpOpt.imgUrl.replace("]","");
								tmpOpt.imgUrl = tmpOpt.imgUrl.replace("\"","");
								tmpOpt.imgUrl = tmpOpt.imgUrl.replace("\\","");
								
								// Text of length 0 or 1 adds no images, so the row shows no image
								// icon.
								if(tmpOpt.imgUrl.length() > 1)
								{
									String[] tmpImg = tmpOpt.imgUrl.split(",");
									for(String l : tmpImg)
									{
										tmpOpt.Img_Vec.add(l);
									}
								}						
								ReportInfo_Vec.add(tmpOpt);
							}
						}
						// The list is refreshed only after the rows are rebuilt; a non-zero code
						// leaves the old rows and shows the server message.
						m_adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, msgstr, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					// Rows parsed before a missing field stay, and the list is told of them.
					e.printStackTrace();
					m_adapter.notifyDataSetChanged();
					Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
			}
		}
	}	

	/**
	 * Each attachment becomes a horizontal row, 90 px high, with a 50x60 px icon and underlined
	 * blue text, added to the footer container.
	 */
	public void SetAttachInfo()
	{
		for(int i=0;i<attachInfo_Vec.size();++i)
		{
			TextView text = new TextView(this);
			text.setText(attachInfo_Vec.get(i).AttachName);
			text.setTextSize(18);
			text.setPadding(20,0,0,0);
			text.setTextColor(Color.BLUE);
			text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.ico_home_reserve_press);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(50,60);
			image.setLayoutParams(p2);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 90);
			linearLayout.setLayoutParams(p);

			linearLayout.addView(image);
			linearLayout.addView(text);
			// The index tag is resolved at tap time, so it reads whatever attachInfo_Vec holds at
			// that moment.
			linearLayout.setTag(i);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (int) v.getTag();
					String url = attachInfo_Vec.get(tag).AttachUrl;

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The WebView opens the attachment through the Google Docs viewer, with the
					// attachment URL appended as its url parameter.
					bundle.putSerializable("IMGURL", "https://docs.google.com/viewer?url=" + url);
					bundle.putString("Title", attachInfo_Vec.get(tag).AttachName);
					intent.putExtras(bundle);
					intent.setClass(Report2Activity.this, WebviewActivity.class);
					startActivity(intent);
				}
			});

			attach_linear.addView(linearLayout);
		}
	}
}
