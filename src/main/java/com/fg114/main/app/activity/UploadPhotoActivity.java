/*
 * Lets the user review, tag and submit a batch of photos for a restaurant or dish. Photos arrive
 * from the starting intent as a serializable list of string arrays, and each path is replaced with
 * a copy in a folder on external storage. A parallel UploadImageDataList holds one info record per
 * photo at the same index. A grid shows the photos plus a trailing add cell: tapping a photo hands
 * both lists to PhotoEditorActivity, whose result replaces them, and the add cell appends camera
 * or batch picks. Submitting wraps both lists in one upload stream together with the share
 * choices. The copy thread, the add callbacks and submit all lock on the activity, which keeps the
 * counter-based file names distinct.
 */
package com.fg114.main.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.Settings;
import com.fg114.main.app.listener.OnProcessPictureListener;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.UploadImageData;
import com.fg114.main.service.dto.UploadImageDataList;
import com.fg114.main.service.dto.UserInfoDTO;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.ProcessPictureTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.CommonObservable;
import com.fg114.main.util.CommonObserver;
import com.fg114.main.util.ContextUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.UnitUtil;
import com.fg114.main.util.UploadPicFileInputStream;
import com.fg114.main.util.ViewUtils;
import com.fg114.main.weibo.WeiboUtilFactory;
import com.valmelor.qa.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen content goes into the main layout supplied by MainFrameActivity, whose title bar back and
 * option buttons serve as back and submit.
 */
public class UploadPhotoActivity extends MainFrameActivity {
	/** 最大允许的数量 */
	public static final String KEY_MAX_ALLOWED_COUNT = "KEY_MAX_ALLOWED_COUNT";

	/**
	 * Extras key for the number of photos already chosen; onCreate reads it into
	 * currentSelectedCount.
	 */
	public static final String KEY_CURRENT_COUNT = "KEY_CURRENT_COUNT";

	/** 父视图 */
	private View contentView;

	/** 图片列表 */
	private GridView upload_picture_grid;

	/** 微博分享 */
	private View upload_picture_share;
	/**
	 * Share toggles whose background drawable shows the choice, gray for off and highlighted for
	 * on; the matching boolean flag is what getShareString sends.
	 */
	private Button upload_picture_chkShareSina;
	private Button upload_picture_chkShareTX;
	/**
	 * Fetched again in every onResume, so the click handlers test bind and expiry state as of the
	 * last time the screen came to the front.
	 */
	private UserInfoDTO infoDTO;

	/** 餐厅ID */
	private String restId = "";
	/** 菜品ID */
	private String foodId = "";

	/** 最大允许选择的图片 */
	private int maxSelectedCount = 0;
	/** 已经选择的图片数量 */
	private int currentSelectedCount = 0;

	/** 图片信息 */
	public ArrayList<String[]> picture_data = new ArrayList<String[]>(256);

	/** 图片的适配器 */
	private PictureAdapter adapter;

	/** 图片上传输的数据 */
	private UploadImageDataList uploadImageDataList;

	/**
	 * Folder for the copies made by getGPSPicturePath; each copy is named uploadPic plus
	 * fileNameCount, e.g. uploadPic1, then uploadPic2.
	 */
	String targetPicPath = Environment.getExternalStorageDirectory()
			+ File.separator + "DiningSecretaryV3" + File.separator;
	/**
	 * Next file number; it is read and advanced only inside blocks synchronized on the activity,
	 * so two copies never get the same name.
	 */
	int fileNameCount = 1;
	
	//新浪微博绑定状态
	private boolean isSINAWBbinding= false;
	//QQ微博绑定状态
	private boolean isQQWBbinding= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list.
		Fg114Application.getInstance().addActivity(this);
		
		// The page visit is logged here and again in onRestart, so each return to the screen
		// counts as an entry.
		OpenPageDataTracer.getInstance().enterPage("上传图片","");

		// 获取已选择的图片
		Bundle bundle = this.getIntent().getExtras();

		// The selected photos replace the empty list created at field initialization; the adapter
		// and the copy thread both work on this list.
		picture_data = (ArrayList<String[]>) this.getIntent()
				.getSerializableExtra("picture_data_selected");

		// 最大允许选择的图片数量
		if (bundle != null) {
			// Missing keys keep the default of zero; maxSelectedCount later caps how many photos
			// the add cell allows.
			maxSelectedCount = bundle.getInt(KEY_MAX_ALLOWED_COUNT,
					maxSelectedCount);
			currentSelectedCount = bundle.getInt(KEY_CURRENT_COUNT,
					currentSelectedCount);
		}

		// Starts empty; initComponent fills it with one record per incoming photo.
		uploadImageDataList = new UploadImageDataList();

		if (bundle.containsKey("restId")) {
			restId = bundle.getString("restId");
		}
		if (bundle.containsKey("foodId")) {
			foodId = bundle.getString("foodId");
		}
		// 判断网络是否可用
		boolean bNetWork = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		if (bNetWork == false) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		// initComponent runs whether or not the error screen was opened above.
		initComponent();

		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("上传图片","");
	}

	/**
	 * 编辑图片返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 判断是否是编辑图片页面的回传 */
		if (requestCode == 9990
				&& resultCode == -9990) {
			// The editor returns both lists whole, and only a result code of -9990 is taken as
			// edited data. Replacing the fields is enough because the adapter reads picture_data
			// and uploadImageDataList through the activity on every call.
			picture_data = (ArrayList<String[]>) data
					.getSerializableExtra("picture_data");
			uploadImageDataList = (UploadImageDataList) data
					.getSerializableExtra("uploadImageDataList");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		//查看微博绑定状态
		infoDTO = SessionManager.getInstance().getUserInfo(this);
		// 若没绑定或者过期，灰色按钮
		if (!infoDTO.isSinaBindTag() || infoDTO.isSinaWeiboExpired()) {
			// Bound and not expired means sharing starts switched on; otherwise it starts off with
			// the gray icon. This also resets any toggle the user made before leaving the screen.
			upload_picture_chkShareSina.setBackgroundResource(R.drawable.weibo_icon_1_gray);
			isSINAWBbinding=false;
		} else {
			upload_picture_chkShareSina.setBackgroundResource(R.drawable.weibo_icon_1_hl);
			isSINAWBbinding=true;
		}
		// 若没绑定或者过期，灰色按钮
		if (!infoDTO.isQqBindTag() || infoDTO.isQQWeiboExpired()) {
			upload_picture_chkShareTX.setBackgroundResource(R.drawable.weibo_icon_2_gray);
			isQQWBbinding =false;
		} else {
			upload_picture_chkShareTX.setBackgroundResource(R.drawable.weibo_icon_2_hl);
			isQQWBbinding=true;
		}
		
		
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		// Sets up the title bar, inflates the grid and share buttons, wires the handlers, seeds
		// the info list and starts the path-copy thread; onResume relies on the share buttons
		// assigned here.
		getTvTitle().setText("上传图片");
		getBtnGoBack().setVisibility(View.VISIBLE);
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setText("提交");

		// 父视图
		contentView = View.inflate(this, R.layout.upload_photo_actvity, null);
		upload_picture_grid = (GridView) contentView
				.findViewById(R.id.upload_picture_grid);
		
		// 微博分享
		upload_picture_share = contentView.findViewById(R.id.upload_picture_share);
		upload_picture_chkShareSina = (Button) contentView.findViewById(R.id.upload_picture_chkShareSina);
		upload_picture_chkShareTX   = (Button) contentView.findViewById(R.id.upload_picture_chkShareTX);
		
		// 上传图片
		this.getBtnOption().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeUpload();
			}
		});
		
		// 按钮事件
		upload_picture_chkShareSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				// With a bound, unexpired account a tap only flips the share flag and its icon;
				// otherwise the tap starts authorization instead.
				if (infoDTO.isSinaBindTag() && (!infoDTO.isSinaWeiboExpired())) {
					if (isSINAWBbinding) {
						isSINAWBbinding=false;
						upload_picture_chkShareSina
								.setBackgroundResource(R.drawable.weibo_icon_1_gray);
					} else {
						isSINAWBbinding=true;
						upload_picture_chkShareSina
								.setBackgroundResource(R.drawable.weibo_icon_1_hl);
					}
				}else{
					// 授权绑定
					Bundle tempBundle = new Bundle();
					tempBundle.putBoolean("BUNDLE_KEY_IS_LOGIN", false);
					// The observer only sets the flag from the auth outcome; the icon is left to
					// onResume, which recomputes both flag and icon from the stored user info.
					CommonObservable
						.getInstance()
						.addObserver(
							new CommonObserver.WeiboAuthResultObserver(
								new CommonObserver.WeiboAuthResultObserver.WeiboAuthResultListener() {
									@Override
									public void onComplete(boolean isSuccessful) {
										if (isSuccessful) {
											isSINAWBbinding = true;
										} else {
											isSINAWBbinding = false;
										}
									}
								}));
					// 1: 新浪微博
					WeiboUtilFactory.getWeiboUtil(1)
					.requestWeiboShare(null);
				}
			}
		});
		upload_picture_chkShareTX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.preventViewMultipleClick(v, 1000);
				// Mirrors the Sina handler for the QQ button, using helper type 2 and
				// isQQWBbinding.
				if (infoDTO.isQqBindTag() && (!infoDTO.isQQWeiboExpired())) {
					if (isQQWBbinding) {
						isQQWBbinding=false;
						upload_picture_chkShareTX
								.setBackgroundResource(R.drawable.weibo_icon_2_gray);
					} else {
						isQQWBbinding=true;
						upload_picture_chkShareTX
								.setBackgroundResource(R.drawable.weibo_icon_2_hl);
					}
				}else{
					// 授权绑定
					Bundle tempBundle = new Bundle();
					tempBundle.putBoolean("BUNDLE_KEY_IS_LOGIN", false);
					CommonObservable
						.getInstance()
						.addObserver(
							new CommonObserver.WeiboAuthResultObserver(
								new CommonObserver.WeiboAuthResultObserver.WeiboAuthResultListener() {

									@Override
									public void onComplete(boolean isSuccessful) {
										if (isSuccessful) {
											isQQWBbinding = true;
										} else {
											isQQWBbinding = false;
										}
									}
								}));
					// 2: 腾讯微博
					WeiboUtilFactory.getWeiboUtil(2)
					.requestWeiboShare(null);
				}
			}
		});

		getMainLayout().addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// One blank info record per incoming photo keeps uploadImageDataList.list the same length
		// as picture_data, since getView reads the record at each photo's position.
		for (int i = 0; i < picture_data.size(); i++) {
			UploadImageData uploadImageData = new UploadImageData();
			uploadImageDataList.list.add(uploadImageData);
		}

		adapter = new PictureAdapter();
		upload_picture_grid.setAdapter(adapter);

		// Each path in slot 1 is rewritten in place off the UI thread with a copy made by
		// getGPSPicturePath; the adapter is not notified from here. Adding pictures and submitting
		// wait on the same lock until the copies are made, so names and paths stay apart.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (UploadPhotoActivity.this) {
					for (int i = 0; i < picture_data.size(); i++) {
						picture_data.get(i)[1] = ActivityUtil
								.getGPSPicturePath(
										picture_data.get(i)[1],
										targetPicPath + "uploadPic" + fileNameCount++);
					}
				}
			}
		}).start();

	}

	/**
	 * 跳转至拍照-多模式
	 */
	private void takeBatchPicture() {
		// Room left for the picker; e.g. a limit of 9 with 3 photos gives 6.
		int maxAllowedCount = maxSelectedCount - picture_data.size();
		Bundle data = new Bundle();
		data.putInt(KEY_MAX_ALLOWED_COUNT, maxAllowedCount);
		data.putInt("TAG_upLoad", 1);
			takeBatchPic(new OnShowUploadImageListener() {
			@Override
			public void onGetPic(Bundle bundle) {
				// A single camera shot is delivered through Settings.uploadPictureUri rather than
				// the bundle; it is cleared after copying so a later callback cannot add the same
				// shot twice.
				String path = Settings.uploadPictureUri;
				if (!CheckUtil.isEmpty(path)) {
					synchronized (UploadPhotoActivity.this) {
						String tempPath = ActivityUtil.getGPSPicturePath(
								path, targetPicPath + "uploadPic" + fileNameCount++);
						Settings.uploadPictureUri = "";
						// New entries hold the 1-based position in slot 0, the copied path in slot
						// 1 and "0" in slot 2; e.g. with 3 photos the new entry is {"4", path,
						// "0"}.
						String[] data = new String[] {
								picture_data.size() + 1 + "",
								tempPath, "0" };
						picture_data.add(data);

						// The matching info record is appended under the same lock, so both lists
						// grow together before the grid is refreshed.
						UploadImageData uploadImageData = new UploadImageData();
						uploadImageDataList.list.add(uploadImageData);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onGetBatchPic(ArrayList<String[]> picture_data_selected) {
				// A null or empty selection leaves both lists untouched.
				if (picture_data_selected != null
						&& picture_data_selected.size() != 0) {
					// Each processed image is copied and appended with its info record under the
					// activity lock; the grid is not refreshed per image but only once, by the
					// runnable given to execute.
					ProcessPictureTask task = new ProcessPictureTask(
							"正在处理图片...", UploadPhotoActivity.this,
							picture_data_selected, new OnProcessPictureListener() {
								@Override
								public void onProcessPicture(String[] imageData) {
									synchronized (UploadPhotoActivity.this) {
										String tempPath = ActivityUtil
												.getGPSPicturePath(
														imageData[1],
														targetPicPath
																+ "uploadPic"
																+ fileNameCount++);
										String[] data = new String[] {
												picture_data.size() + 1
														+ "", tempPath, "0" };
										UploadImageData uploadImageData = new UploadImageData();
										uploadImageDataList.list.add(uploadImageData);
										picture_data.add(data);
									}
								}
							});
					// 等待处理图片结束后刷新adapter
					task.execute(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}

		}, data);
	}

	/**
	 * 提交(上传)
	 */
	private void executeUpload() {
		// tin keeps a reference for the catch block, because the final inputStream is not
		// definitely assigned there and cannot be read.
		UploadPicFileInputStream tin = null;
		final ServiceRequest request = new ServiceRequest(
				ServiceRequest.API.uploadImage2);
		final UploadPicFileInputStream inputStream;
		try {
			// Building the stream under the activity lock waits for the copy loop or an add in
			// progress, so the stream sees the lists as that work left them.
			synchronized (this) {
				inputStream = new UploadPicFileInputStream(
						uploadImageDataList.list, picture_data);
			}
			tin = inputStream;
			// Fields sent with the upload are the per-image sizes from the stream, the restaurant
			// and dish ids (empty strings when not passed), and the share flags from
			// getShareString.
			request.addData("uploadImageDataListSize",
					inputStream.getImageOtherSizeList());
			request.addData("restId", restId);
			request.addData("foodId", foodId);
			request.addData("shareTo", getShareString());

			request.addData(inputStream);
			OpenPageDataTracer.getInstance().addEvent("完成按钮");

		} catch (Exception e) {
			// Any failure while building the request shows a toast, ends the event opened for the
			// finish button and closes the stream if it was built; nothing is sent.
			DialogUtil.showToast(this, "提交没有成功，请稍后再次尝试");
			OpenPageDataTracer.getInstance().endEvent("完成按钮");	
			e.printStackTrace();
			if (tin != null) {
				try {
					tin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return;
		}
		
		OpenPageDataTracer.getInstance().addEvent("提交按钮");
		
		// The stream is closed in both outcomes. On success the global UPLOAD_PIC_NEED_REFRESH
		// flag is raised and the activity finishes through super.finish().
		CommonTask.request(request, "正在提交...", new CommonTask.TaskListener<Void>() {

			@Override
			protected void onSuccess(Void dto) {
				OpenPageDataTracer.getInstance().endEvent("提交按钮");
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				DialogUtil.showToast(UploadPhotoActivity.this, "提交成功!");
				Settings.UPLOAD_PIC_NEED_REFRESH = true;

					UploadPhotoActivity.super.finish();
			}

			@Override
			protected void onError(int errorCode, String errorMessage) {
				OpenPageDataTracer.getInstance().endEvent("提交按钮");
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// On error the screen stays open with both lists intact, so the user can submit
				// again and a new stream is built.
				DialogUtil.showToast(UploadPhotoActivity.this, errorMessage);
			}
		});
	}
	
	/**
	 * Builds the shareTo value from the two flags, with a semicolon between the pairs; e.g. Sina
	 * on and QQ off gives "sina:1;qq:0".
	 */
	private String getShareString() {
		StringBuffer sbShare = new StringBuffer();
		if (isSINAWBbinding) {
			sbShare.append("sina:1;");
		} else {
			sbShare.append("sina:0;");
		}
		if (isQQWBbinding) {
			sbShare.append("qq:1");
		} else {
			sbShare.append("qq:0");
		}
		return sbShare.toString();
	}

	/**
	 * 待上传的图片适配器
	 */
	class PictureAdapter extends BaseAdapter {
		//边长=屏幕宽度减去4个5dip间距后剩余像素的1/3
		int itemSide=(UnitUtil.getScreenWidthPixels()-UnitUtil.dip2px(5)*4)/3;

		/**
		 * Cells are the photos followed by one add cell. Each cell side is the screen width minus
		 * four 5dip gaps, divided by three; e.g. a 1080-pixel screen where dip2px(5) is 15 gives
		 * (1080 - 60) / 3 = 340.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewgroup) {
			// Photos still allowed; the add cell is hidden once this reaches zero or below, e.g. a
			// limit of 9 with 9 photos.
			int remainingNumberOfPictures = maxSelectedCount - picture_data.size();
			
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(UploadPhotoActivity.this,
						R.layout.upload_photo_gridview_item, null);
				holder.picture_container = (LinearLayout) convertView.findViewById(R.id.picture_container);
				holder.picture = (MyImageView) convertView
						.findViewById(R.id.picture);
				holder.picture.isThumbnail=true;
				holder.picture_text = (TextView) convertView
						.findViewById(R.id.picture_text);
				holder.add_picture_button = (Button) convertView
						.findViewById(R.id.add_picture_button);
				//设置父容器的高度宽度为屏幕宽度的1/3
				holder.picture_container.setLayoutParams(new RelativeLayout.LayoutParams(itemSide,itemSide));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 默认
			holder.picture_text.setText("添加图片信息");

			if (position < picture_data.size()) {
				String[] data = picture_data.get(position);
				
				holder.data = data;
				

				holder.picture.setImageByUrl(data[1],true,position,ImageView.ScaleType.CENTER_CROP);

				if (uploadImageDataList == null
						|| uploadImageDataList.list == null) {
				} else {
					if (uploadImageDataList.list.size() != 0) {
						// Indexed by the same position as the photo, which relies on both lists
						// having equal length; typeTag 1 labels a dish, 2 labels the environment,
						// and any other value keeps the prompt.
						UploadImageData uploadImageData = uploadImageDataList.list
								.get(position);
						
						if(uploadImageData!=null){
							if (uploadImageData.typeTag == 1) {
								holder.picture_text.setText("菜品");
							} else if (uploadImageData.typeTag == 2) {
								holder.picture_text.setText("环境");
							} else {
								holder.picture_text.setText("添加图片信息");
							}
						}
					}
				}
			}


			// With no photos the single cell acts as the add button, whatever the remaining count
			// is.
			if (picture_data.size() == 0) {// 一张也没有
				holder.picture.setVisibility(View.GONE);
				holder.add_picture_button.setVisibility(View.VISIBLE);
				holder.picture_text.setVisibility(View.GONE);
			} else {
				if (position == picture_data.size()) {// 添加按钮
					if (remainingNumberOfPictures > 0) {
						holder.picture_container.setBackgroundColor(getResources()
								.getColor(R.color.transparence));
						holder.picture.setVisibility(View.GONE);
						holder.add_picture_button.setVisibility(View.VISIBLE);
						holder.picture_text.setVisibility(View.GONE);
					} else {
						holder.picture_container.setBackgroundColor(getResources()
								.getColor(R.color.transparence));
						holder.picture.setVisibility(View.GONE);
						holder.add_picture_button.setVisibility(View.GONE);
						holder.picture_text.setVisibility(View.GONE);
					}
				} else {// 正常的
					holder.picture_container.setBackgroundResource(R.drawable.uploadpic_background);
					holder.picture.setVisibility(View.VISIBLE);
					holder.add_picture_button.setVisibility(View.GONE);
					holder.picture_text.setVisibility(View.VISIBLE);
				}
			}

			// Opens the editor on the tapped photo with both lists; request code 9990 is what
			// onActivityResult checks for.
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("picture_data", picture_data);
					intent.putExtra("select_pic", position);
					intent.putExtra("uploadImageDataList", uploadImageDataList);
					intent.setClass(UploadPhotoActivity.this,
							PhotoEditorActivity.class);
					startActivityForResult(intent,
							9990);
				}
			});

			holder.add_picture_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					takeBatchPicture();
				}
			});

			// Stored after binding so the next recycle of this view finds the holder through
			// getTag.
			convertView.setTag(holder);
			
			//测试版，长按显示具体数据
			if(ActivityUtil.isTestDev(ContextUtil.getContext())){
			holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (position < picture_data.size()) {
						String[] data = picture_data.get(position);						
						DialogUtil.showAlert(
								UploadPhotoActivity.getCurrentTopActivity(),
								position + "", data[1]);
					}
					return true;
				}
			});}
			return convertView;
		}

		/**
		 * 以列表位置作为ID
		 * 
		 * @return:long
		 */
		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public Object getItem(int i) {
			// Returns the position boxed as an Integer rather than the photo entry.
			return i;
		}

		/**
		 * 此方法描述的是：取得数据总数加上一个添加按钮
		 * 
		 * @return:int
		 */
		@Override
		public int getCount() {
			// One more than the photo count, so an empty list still shows one cell, the add
			// button.
			return picture_data.size() + 1;
		}

		/**
		 * Per-cell views cached in the convertView tag; data points at the bound photo entry for
		 * picture cells and keeps its previous value on the add cell.
		 */
		class ViewHolder {
			public LinearLayout picture_container;

			public String[] data;

			public TextView picture_text;

			public MyImageView picture;

			public Button add_picture_button;

		}

	}

}
