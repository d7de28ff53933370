/*
 * Runs an SMS login for the phone number passed in the intent. It loads form data for that number,
 * shows the preselected carrier, lets the user pick another carrier from a dropdown, and sends a
 * prewritten SMS to that carrier's number. When the user comes back after sending, a background
 * countdown runs and then the server is asked whether the login succeeded. A failed check is
 * retried after a delay unless the activity is paused. Success stores login flags and opens either
 * a web profile-completion page or the QA home screen. Worker threads reach the UI only through
 * myHandler.
 */
package com.fg114.main.app.activity.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Settings;
import com.valmelor.qa.Activity.QAHomeActivity;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.view.ItemData;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.app.view.SelectionListView;
import com.fg114.main.service.dto.CarrierData;
import com.fg114.main.service.dto.RfTypeDTO;
import com.fg114.main.service.dto.SmsLoginChkData;
import com.fg114.main.service.dto.SmsLoginFormData;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.valmelor.qa.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SmsLoginActivity extends MainFrameActivity
{
	TextView phonenum_tv;

	TextView carrier_tv;

	MyImageView carrier_icon;

	RelativeLayout phonenum_login_layout;

	TextView notice_msg_tv;

	TextView carrier_msg_tv;

	LinearLayout carrier_layout;

	LinearLayout carrier_bt_layout;
	
	private TextView phonenum_login_tv;
	
	/**
	 * Text for the "说明" option button's alert; null until the form data arrives.
	 */
	private String detail;

	private String hint;

	/**
	 * Dropdown rows built by updateSmsFilter. Row 0 is a prompt, and row k maps to carrierList
	 * entry k-1.
	 */
	private List<RfTypeDTO> carrierRfTypeList = new ArrayList<RfTypeDTO>();

	/**
	 * Replaced by the server's list in initViewAndData, so it can become null.
	 */
	private List<CarrierData> carrierList = new ArrayList<CarrierData>();

	String phoneNum;

	String carrierName;

	/**
	 * Destination number for the SMS, set from the selected carrier. It stays null if no carrier
	 * is flagged selTag and none is picked.
	 */
	String sendToPhoneNum;

	String carrierIconUrl;

	String sendMsg;
	
	// 请求时延
	private int beginReqDelaySec = 1;
	
	/**
	 * Seconds to wait before re-checking after a check that did not succeed; overwritten by the
	 * server value.
	 */
	private int reqIntervalSec = 1;
	
	/**
	 * Once true, the back key and back button ask for confirmation before leaving.
	 */
	private boolean isSendSms = false;
	
	/**
	 * One-shot flag that onResume consumes, so the countdown starts only after returning from a
	 * send.
	 */
	private boolean isSendSmsOnResume = false;
	
	/**
	 * Read by the retry thread so that no check is started while the activity is paused.
	 */
	private boolean isOnpause = false;

	private Thread thread;

	private Thread timer;

	/**
	 * Built during activity construction, so it runs on the main thread. Each message's what is
	 * the seconds left, shown as "N 秒" on a grey background.
	 */
	public Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			phonenum_login_tv.setText(msg.what + " 秒");//秒
			phonenum_login_layout.setBackgroundResource(R.drawable.bg_gary_new);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		OpenPageDataTracer.getInstance().enterPage("发送短信登录", "");

		// Assumes the intent carries extras with phoneNum; without extras this line throws.
		phoneNum = getIntent().getExtras().getString("phoneNum");

		boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(SmsLoginActivity.this);

		// Setup and the form request still run after the error page is opened.
		if (!isNetAvailable)
		{
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));// 提示网络不可用
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}

		initComponent();
		// Until this request succeeds, sendToPhoneNum and sendMsg are null.
		excuteSmsInfoTask();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("发送短信登录", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initComponent()
	{
		getTvTitle().setText("发送短信登陆");
		getBtnOption().setText("说明");
		getBtnOption().setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contextView = (LinearLayout) inflater.inflate(R.layout.sms_login, null);
		phonenum_tv = (TextView) contextView.findViewById(R.id.phonenum_tv);
		notice_msg_tv = (TextView) contextView.findViewById(R.id.notice_msg_tv);
		carrier_msg_tv = (TextView) contextView.findViewById(R.id.carrier_msg_tv);
		carrier_icon = (MyImageView) contextView.findViewById(R.id.carrier_icon);
		carrier_tv = (TextView) contextView.findViewById(R.id.carrier_tv);
		carrier_bt_layout = (LinearLayout) contextView.findViewById(R.id.carrier_bt_layout);
		carrier_layout = (LinearLayout) contextView.findViewById(R.id.carrier_layout);
		phonenum_login_layout = (RelativeLayout) contextView.findViewById(R.id.phonenum_login_layout);
		phonenum_login_tv = (TextView) contextView.findViewById(R.id.phonenum_login_tv);
		// The send button starts enabled on a red background; the check callback restores this
		// state after each check.
		phonenum_login_layout.setClickable(true);
		phonenum_login_layout.setBackgroundResource(R.drawable.bg_red_new);
		
		getBtnGoBack().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OpenPageDataTracer.getInstance().addEvent("返回按钮");
				backActivity();
			}
		});
		
		// 顶部按钮点击
		getBtnOption().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OpenPageDataTracer.getInstance().addEvent("说明按钮");
				DialogUtil.showAlert(SmsLoginActivity.this, "", detail);
			}
		});

		carrier_bt_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showCarrierDialog();
			}
		});

		phonenum_login_layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				OpenPageDataTracer.getInstance().addEvent("发短信按钮");
				try
				{
				    // Both flags are set before sending, so they stay set even if sendSMS throws.
				    isSendSms = true;
				    isSendSmsOnResume = true;
					ActivityUtil.sendSMS(SmsLoginActivity.this,sendToPhoneNum, sendMsg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		getMainLayout().addView(contextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void excuteSmsInfoTask()
	{
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.getSmsLoginFormInfo);
		request.addData("tel", phoneNum);
		// Success fills the view; any error shows the message and leaves the page.
		CommonTask.request(request, "", new CommonTask.TaskListener<SmsLoginFormData>()
		{
			@Override
			protected void onSuccess(SmsLoginFormData dto)
			{
				initViewAndData(dto);
			}

			@Override
			protected void onError(int code, String message)
			{
				DialogUtil.showToast(ContextUtil.getContext(), message);
				backActivity();
			}
		});
	}

	/**
	 * Called from worker threads. It restores the send and back buttons before acting on the
	 * result. A failed login shows the hint and schedules another check, so checks repeat until
	 * success, an error, a pause or an interrupt. An error schedules nothing.
	 */
	private void excuteSmsChkInfoTask()
	{
		ServiceRequest request = new ServiceRequest(ServiceRequest.API.chkSmsLoginInfo);
		request.addData("tel", phoneNum);
		OpenPageDataTracer.getInstance().addEvent("页面查询");
		CommonTask.request(request, "", new CommonTask.TaskListener<SmsLoginChkData>()
		{
			@Override
			protected void onSuccess(SmsLoginChkData dto)
			{
				OpenPageDataTracer.getInstance().endEvent("页面查询");
				
				phonenum_login_layout.setBackgroundResource(R.drawable.bg_red_new);
				phonenum_login_layout.setClickable(true);
				getBtnGoBack().setClickable(true);
				phonenum_login_tv.setText("发短信");//发短信
				
				SessionManager.getInstance().getUserInfo(SmsLoginActivity.this);

				// succTag marks a login confirmed by the server.
				if (dto.succTag)
				{
					SessionManager.getInstance().setIsUserLogin(SmsLoginActivity.this, true);
					
					 UserInfoDTO infoDTO = SessionManager.getInstance().getUserInfo(SmsLoginActivity.this);
					 // needCompleteNickNameTag decides the target: the web completion page with
					 // the real-login flag false, or home with it true.
					 if (infoDTO.needCompleteNickNameTag){
				       // 完善个人信息页面
			    		OpenPageDataTracer.getInstance().endEvent("进入信息完善页面");
					    SessionManager.getInstance().setIsRealUserLogin(SmsLoginActivity.this, false);
					    String title = "完善个人信息";
					    String[] s = { "showtopbar", "takeovertopbar",
						    	"hidebottombar", "noparams" };
						    // The URL is APP_WAP_BASE_URL + "qaCompleteUserInfo/" + the user's
						    // uuid, and the string array holds the web page's bar options.
						    ActivityUtil.jumpToWeb(Settings.APP_WAP_BASE_URL
    								+ "qaCompleteUserInfo/" + infoDTO.getUuid(), title, s, new NameValuePair[0]);
					 }
					 else
					 {
						 OpenPageDataTracer.getInstance().endEvent("进入主页面");
						 SessionManager.getInstance().setIsRealUserLogin(SmsLoginActivity.this, true);
						 Bundle bundle = new Bundle();
						 ActivityUtil.jump(SmsLoginActivity.this, QAHomeActivity.class, 0, bundle);
					 }
				}
				else
				{
					notice_msg_tv.setVisibility(View.VISIBLE);
					
					if (!CheckUtil.isEmpty(dto.hint)){// 提示
						notice_msg_tv.setText(Html.fromHtml(dto.hint));
					}
					
					afterPostTasksetRemainderTime();
				}
			}

			@Override
			protected void onError(int code, String message)
			{
				OpenPageDataTracer.getInstance().endEvent("页面查询");
				DialogUtil.showToast(ContextUtil.getContext(), message);
				notice_msg_tv.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		isOnpause = false;
		if (isSendSmsOnResume){//当点击发送短信时会激活onResume事件
			// Clearing the flag afterwards stops later resumes from starting a second countdown.
			setRemainderTime();
			isSendSmsOnResume = false;
		}
	}
	
    @Override
    protected void onPause()
    {
    	super.onPause();
    	isOnpause = true;
    }

	/**
	 * Disables send and back on the main thread, then counts down one second per step and checks
	 * after the last sleep. For example, beginReqDelaySec 3 shows 3, 2 and 1, and the check runs
	 * about 3 seconds in. A value of 0 or less skips the loop, so no check runs.
	 */
	private void setRemainderTime()
	{
		timer = new Thread(new Runnable()
		{
			public void run()
			{
				myHandler.post(new Runnable()
				{
					public void run()
					{
						phonenum_login_layout.setClickable(false);
						getBtnGoBack().setClickable(false);
					}
				});
				try
				{
					// The check is fired from this worker thread after the final one-second sleep.
					for (int i = beginReqDelaySec; i >= 1; i--)
					{
						myHandler.sendEmptyMessage(i);
						Thread.sleep(1000);
						if (i==1){
							excuteSmsChkInfoTask();
						}
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		});
		timer.start();
	}
	
	/**
	 * Waits reqIntervalSec seconds without showing a countdown, then checks once. For example, 2
	 * gives a 2000 ms sleep.
	 */
	private void afterPostTasksetRemainderTime()
	{
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				myHandler.post(new Runnable()
				{
					public void run()
					{
						phonenum_login_layout.setClickable(false);
						getBtnGoBack().setClickable(false);
					}
				});
				try
				{
					Thread.sleep(reqIntervalSec*1000);
					
					// If the activity is paused at this moment, this thread schedules no further
					// check.
					if (!isOnpause){
						excuteSmsChkInfoTask();
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Before any send, the activity simply finishes. After a send, only "确定" leaves, and it
	 * interrupts any sleeping worker thread. The interrupt raises InterruptedException, which ends
	 * that thread before its check.
	 */
	private void backActivity()
	{
        if (isSendSms){
        	DialogUtil.showAlert(this, true, 
        			"当前操作将无法继续短信登陆，确定要返回吗？", "取消", "确定", 
        			new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
							arg0.dismiss();
						}
					}, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
							arg0.dismiss();
							finish();
							isSendSms = false;
							// Leaving ends the countdown or the wait, so no check runs after finish
							if (timer != null){
								timer.interrupt();
							}
							if (thread != null){
								thread.interrupt();
							}
						}
					});
        }
        else
        {
			finish();
			isSendSms = false;
        }
	}

	/**
	 * A null dto leaves every field and view unchanged.
	 */
	private void initViewAndData(SmsLoginFormData smsLoginFormData)
	{

		if (smsLoginFormData != null)
		{

			hint = smsLoginFormData.hint;
			detail = smsLoginFormData.detail;
			// 初始化数据
			carrierList = smsLoginFormData.carrierList;
			// Must follow the carrierList assignment, because the dropdown rows are built from it.
			updateSmsFilter();
			// These server values replace the defaults of 1 second used by the countdown and the
			// retry thread.
			beginReqDelaySec = smsLoginFormData.beginReqDelaySec;
			reqIntervalSec = smsLoginFormData.reqIntervalSec;

			phonenum_tv.setText(phoneNum);

			// Only a carrier flagged selTag fills the SMS fields; otherwise they stay null until
			// the user picks one.
			CarrierData carrierData = getCrraierFromList(carrierList);

			if (carrierData != null)
			{
				carrierName = carrierData.name;
				sendToPhoneNum = carrierData.tel;
				carrierIconUrl = carrierData.iconUrl;
				sendMsg = carrierData.smsMsg;
				carrier_tv.setText(carrierName);

				// 运营商提示信息
				if (!CheckUtil.isEmpty(hint))
				{
					// The hint is rendered as HTML and is shown only when a carrier is
					// preselected.
					carrier_msg_tv.setText(Html.fromHtml(hint));
				}

				carrier_icon.setImageByUrl(carrierIconUrl, true, 0, ImageView.ScaleType.FIT_XY);
			}

		}

	}

	/**
	 * Returns the first carrier with selTag set, or null if the list is null or none is flagged.
	 */
	private CarrierData getCrraierFromList(List<CarrierData> carrierList)
	{
		CarrierData carrierData = null;
		if (carrierList == null)
		{
			return carrierData;
		}
		for (CarrierData carrier : carrierList)
		{
			if (carrier.selTag)
			{
				carrierData = carrier;
				break;
			}
		}
		return carrierData;
	}

	private void showCarrierDialog()
	{
		// Stops the dropdown from opening with only the prompt row.
		if (carrierList == null || carrierList.size() == 0)
		{
			DialogUtil.showAlert(this, "提示", "获取运营商信息错误");
			return;
		}
		DialogUtil.showSelectionListViewDropDown(carrier_layout, carrierRfTypeList, new SelectionListView.OnSelectedListener()
		{
			public void onSelected(ItemData mainData, ItemData subData, int mainPosition, int subPosition)
			{
				// 第一项为提示文字，其后依次对应运营商列表
				int position = mainPosition - 1;

				CarrierData carrierData;
				// Choosing the prompt row gives position -1 and changes nothing. For example,
				// mainPosition 2 selects carrierList index 1.
				if (position >= 0)
				{
					carrierData = carrierList.get(position);
					if (carrierData != null)
					{
						carrierName = carrierData.name;
						sendToPhoneNum = carrierData.tel;
						carrierIconUrl = carrierData.iconUrl;
						sendMsg = carrierData.smsMsg;
						carrier_tv.setText(carrierName);
						// The icon is made visible only on this path; the preselection path leaves
						// its visibility as laid out.
						carrier_icon.setVisibility(View.VISIBLE);
						carrier_icon.setImageByUrl(carrierIconUrl, true, 0, ImageView.ScaleType.FIT_XY);

					}
				}
			}
		}, new PopupWindow.OnDismissListener()
		{
			// Closing the dropdown without a choice keeps the current carrier.
			public void onDismiss()
			{
			}
		});
	}

	/**
	 * Rebuilds the dropdown rows: the prompt first, then one row per carrier with its name as n,
	 * its uuid as u and the select tag copied from selTag. For example, two carriers give three
	 * rows.
	 */
	private void updateSmsFilter()
	{
		carrierRfTypeList.clear();
		if (carrierRfTypeList.size() != 0)
		{
			carrierRfTypeList.clear();
		}
		RfTypeDTO rfTypeDTO = new RfTypeDTO();
		rfTypeDTO.n = "请选择手机运营商";//请选择手机运营商
		carrierRfTypeList.add(rfTypeDTO);
		int i = 1;

		if (carrierList != null)
		{
			// i starts at 1 because of the prompt row, so each carrier is read at index i-1.
			for (; i - 1 < carrierList.size(); i++)
			{
				RfTypeDTO rfTypeListDTO = new RfTypeDTO();
				rfTypeListDTO.n = carrierList.get(i - 1).name;
				rfTypeListDTO.u = carrierList.get(i - 1).uuid;
				rfTypeListDTO.setSelectTag(carrierList.get(i - 1).selTag);
				carrierRfTypeList.add(rfTypeListDTO);
			}
		}
	}
}
