/*
 * Shows the pictures chosen for upload in a grid and sends them to the server when the title bar's
 * submit button is pressed. picture_data holds one String[] per picture (a 1-based index string,
 * the file path, then "0"). uploadImageDataList.list holds one UploadImageData at the same index,
 * and both lists grow together. Each picture is first copied under targetPicPath by
 * ActivityUtil.getGPSPicturePath with a numbered name. A background thread, the add-picture
 * callbacks and the upload share the lists and fileNameCount under the activity's lock. Tapping a
 * picture opens QAPhotoEditorActivity, which returns both lists through request code 9990.
 */
package com.valmelor.qa.Activity;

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
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.listener.OnProcessPictureListener;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.CommonPicData;
import com.fg114.main.service.dto.QaUploadPicResultListDTO;
import com.fg114.main.service.dto.SimpleData;
import com.fg114.main.service.dto.UploadImageData;
import com.fg114.main.service.dto.UploadImageDataList;
import com.fg114.main.service.http.ServiceRequest;
import com.fg114.main.service.task.CommonTask;
import com.fg114.main.service.task.ProcessPictureTask;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.SessionManager;
import com.fg114.main.util.UnitUtil;
import com.fg114.main.util.UploadPicFileInputStream;
import com.fg114.main.util.UploadPicFileInputStreamForWap;
import com.valmelor.qa.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片首页
 */
public class QAUploadPhotoActivity extends MainFrameActivity {
	/** 上传图片的筛选的最大允许张数 */
	public static final String KEY_MAX_ALLOWED_COUNT = "KEY_MAX_ALLOWED_COUNT";
	/** 上传图片的已选择的图片张数 */
	public static final String KEY_CURRENT_COUNT = "KEY_CURRENT_COUNT";

	private View contentView;
	private String restId = "";//餐厅id
	private String foodId = "";//推荐菜品id
	private int typeTag = 2;//（html5的）
	private String uuid ="";//（html5的）
	private GridView upload_picture_grid;
	/** 已选定图片列表数据集 */
	public ArrayList<String[]> picture_data = new ArrayList<String[]>(256);
	/**
	 * Limit on the total number of pictures. With the default of 0, once any picture is present
	 * the grid's trailing add cell is left blank.
	 */
	private int maxSelectedCount = 0;
	private int currentSelectedCount=0;
	private PictureAdapter adapter;
	/**
	 * Runs parallel to picture_data. The adapter reads list.get(position) for the picture at the
	 * same position.
	 */
	private UploadImageDataList uploadImageDataList;
	private Button upload_picture_chkShareSina,upload_picture_chkShareTX;
	private View upload_picture_share;

	/**
	 * executeUpload overwrites this from SessionManager before choosing the upload branch.
	 */
	private int uploadType;//上传类型（1：原生；2：h5）
	

	// 将图片保存在外部存储器上的根目录下，目录的名称是DiningSecretaryV3。
	String targetPicPath = Environment.getExternalStorageDirectory()
			+ File.separator + "DiningSecretaryV3" + File.separator;
	
	//文件名的计数器
	int fileNameCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this page with the application-wide activity list.
		Fg114Application.getInstance().addActivity(this);
		OpenPageDataTracer.getInstance().enterPage("上传图片", "");
		Bundle bundle = getIntent().getExtras();
		// The passed-in selection, if any, replaces the empty default list. Every later step reads and
		// grows this same list.
		if (getIntent().hasExtra("picture_data_selected")) picture_data = (ArrayList<String[]>) getIntent().getSerializableExtra("picture_data_selected");
		// Without extras, maxSelectedCount and currentSelectedCount keep 0.
		if (bundle != null) {
			maxSelectedCount = bundle.getInt(KEY_MAX_ALLOWED_COUNT, maxSelectedCount);
			currentSelectedCount = bundle.getInt(KEY_CURRENT_COUNT, currentSelectedCount);
		}
		uploadImageDataList = new UploadImageDataList();
		// Each optional extra is read only when present, so a missing key keeps the field default
		// (uploadType 0, typeTag 2, empty strings), as does a missing bundle.
		if(bundle != null && bundle.containsKey("uploadType")) uploadType = bundle.getInt("uploadType");
		if(bundle != null && bundle.containsKey("restId")) restId = bundle.getString("restId");
		if(bundle != null && bundle.containsKey("foodId")) foodId = bundle.getString("foodId");
		if(bundle != null && bundle.containsKey("typeId")) typeTag = bundle.getInt("typeId");
		if(bundle != null && bundle.containsKey("uuid")) uuid = bundle.getString("uuid");
		
		// When offline, the error page is opened but onCreate does not return, so the page below
		// it is still built.
		boolean isNetAvailable = ActivityUtil.isNetWorkAvailable(getApplicationContext());
		if(!isNetAvailable){
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		initComponent();
		
	}

	@Override
	protected void onRestart() {
		// 界面统计数据的上传。
		super.onRestart();
		// Logs a page entry again each time the user comes back to this page.
		OpenPageDataTracer.getInstance().enterPage("上传图片", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editor's result (request 9990 with result -9990) is taken. It replaces both
		// lists wholesale, so the index pairing comes from the editor. Any other result leaves the
		// lists unchanged.
		if(requestCode == 9990&&resultCode == -9990){
			picture_data = (ArrayList<String[]>) data.getSerializableExtra("picture_data");
			uploadImageDataList = (UploadImageDataList) data.getSerializableExtra("uploadImageDataList");
			if(adapter != null) adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode,data);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Builds the title bar and content, creates one empty UploadImageData per preselected picture,
	 * attaches the adapter, then starts the background copy of the preselected files.
	 */
	private void initComponent() {

		// 跟显示title有关系的
		getTvTitle().setText("上传图片");
		getBtnGoBack().setVisibility(View.VISIBLE);
		// 右（取后）按钮部分的控制
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setText("提交");
		// 正文内容的控制
		contentView = View.inflate(this, R.layout.upload_photo_actvity, null);

		// 找到主要的视图
		upload_picture_grid = (GridView) contentView.findViewById(R.id.upload_picture_grid);
		upload_picture_share = contentView.findViewById(R.id.upload_picture_share);
		upload_picture_chkShareSina = (Button) contentView.findViewById(R.id.upload_picture_chkShareSina);
		upload_picture_chkShareTX = (Button) contentView.findViewById(R.id.upload_picture_chkShareTX);
		getBtnOption().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				executeUpload();
			}
		});

		// 内容加到界面
		getMainLayout().addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// 为每张已选图片准备一条上传信息
		for (int i = 0; i < picture_data.size(); i++) {
			UploadImageData uploadImageData = new UploadImageData();
			uploadImageDataList.list.add(uploadImageData);
		}

		adapter = new PictureAdapter();

		upload_picture_grid.setAdapter(adapter);

		//打完水印后的图片地址存到picture_data里
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// fileNameCount and picture_data are shared with later additions and the upload,
				// which take the same lock, so copies are named uploadPic1, uploadPic2, … and a
				// later added picture continues the sequence without reusing a name.
				synchronized (QAUploadPhotoActivity.this) {
					// Replaces each entry's path in place with the copy's path. The string array
					// itself stays in the list, so the grid shows the copy after the refresh
					// below.
					for(int i = 0;i<picture_data.size();i++){
						picture_data.get(i)[1] = ActivityUtil.getGPSPicturePath(picture_data.get(i)[1],targetPicPath+"uploadPic"+fileNameCount++);
					}
				}
				// The grid shows the new paths
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Asks the picker for at most the remaining slots. For example, maxSelectedCount 9 with 4
	 * pictures passes 5. New pictures are appended to both lists under the lock.
	 */
	private void takeBatchPicture() {
		int maxAllowedCount = maxSelectedCount-picture_data.size();
		Bundle data = new Bundle();
		data.putInt(KEY_MAX_ALLOWED_COUNT, maxAllowedCount);
		data.putInt("TAG_upLoad", 1);
		takeBatchPic(new OnShowUploadImageListener() {

			@Override
			public void onGetPic(Bundle bundle) {
				// A single picture arrives through the global Settings.uploadPictureUri rather
				// than the bundle. An empty value means nothing was taken.
				String path = Settings.uploadPictureUri;
				if (CheckUtil.isEmpty(path)) {
					return;
				}
				
				synchronized (QAUploadPhotoActivity.this) {
					path = ActivityUtil.getGPSPicturePath(path,targetPicPath+"uploadPic"+fileNameCount++);
					// Cleared after it is read, so the same picture is not added twice on a later
					// callback.
					Settings.uploadPictureUri = "";
					// The index string is one past the current size. With two pictures already
					// listed, the new entry is {"3", path, "0"}.
					String[] data = new String[] {picture_data.size() + 1 + "",path, "0" };
					picture_data.add(data);
					
					UploadImageData uploadImageData = new UploadImageData();
					uploadImageDataList.list.add(uploadImageData);
				}
				
				// The grid is refreshed outside the lock, after both lists have grown.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onGetBatchPic(ArrayList<String[]> picture_data_selected) {
				// A null or empty batch adds nothing.
				if (picture_data_selected == null || picture_data_selected.size() == 0) {
					return;
				}
				ProcessPictureTask task =new ProcessPictureTask("正在处理图片...", QAUploadPhotoActivity.this,
						picture_data_selected,new OnProcessPictureListener() {
							
							@Override
							public void onProcessPicture(String[] data) {
								// Each processed picture gets its own copy and appends one entry
								// to each list in the same order, keeping the indexes paired.
								synchronized (QAUploadPhotoActivity.this) {
									//重新加水印，使用新路径
									String tempPath = ActivityUtil.getGPSPicturePath(data[1],targetPicPath+"uploadPic"+fileNameCount++);
									String[] newData = new String[] {picture_data.size() + 1 + "", tempPath, "0" };
									UploadImageData uploadImageData = new UploadImageData();
									uploadImageDataList.list.add(uploadImageData);
									picture_data.add(newData);
								}
							}
				});
				
				task.execute(new Runnable() {
					
					@Override
					public void run() {
						// The grid is redrawn through the Runnable handed to execute.
						adapter.notifyDataSetChanged();
					}
				});
			}
		}, data);

	}

	/**
	 * 提交图片
	 */
	private void executeUpload() {
		// The upload type is read from the session on every submit. Value 1 uses the qaUploadPic
		// request, 2 the wap request, and any other value sends nothing.
		uploadType = SessionManager.getInstance().getPicUploadType(this);
		if(uploadType == 1){
			//原图片上传
			UploadPicFileInputStream tin = null;
			final ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaUploadPic);
			UploadPicFileInputStream inputStream;
			try {
				
				// This stream reads the picture files together with their info records. The
				// request keeps a reference to it, so it is closed only in the callbacks below.
				// Taken under the lock, so the copies made in the background are read
				synchronized (this) {
					inputStream = new UploadPicFileInputStream(uploadImageDataList.list, picture_data);
				}
				tin = inputStream;
				// The per-picture size list from the stream is sent as its own field next to the
				// stream.
				request.addData("uploadPicDataListSize", inputStream.getImageOtherSizeList());
				request.addData("restId", restId);
				
				request.addData(inputStream);
				OpenPageDataTracer.getInstance().addEvent("完成按钮");
			} catch (Exception e) {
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
			CommonTask.request(request, "正在提交...", new CommonTask.TaskListener<QaUploadPicResultListDTO>() {

				@Override
				protected void onSuccess(QaUploadPicResultListDTO dto) {

					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					DialogUtil.showToast(QAUploadPhotoActivity.this, "提交成功!");
					Settings.UPLOAD_PIC_NEED_REFRESH = true;
					//保存详情页面 用的 上传成功后的图片信息
					SessionManager.getInstance().setQaUploadPicResultListDTO(dto);
					Settings.isSaveQaUploadPicResultListDTO = true;
					QARecommandRestaurantSubmitActivity.isUploadSuccess = true;

					QARecommandRestaurantSubmitActivity2.isUploadSuccess = true;
					finish();
				}

				@Override
				protected void onError(int code, String message) {
					/** 添加事件 点了提交没有完成 **/
					OpenPageDataTracer.getInstance().endEvent("提交按钮");
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					DialogUtil.showToast(QAUploadPhotoActivity.this, message);
				}
			});
		}else if(uploadType == 2){
			//h5上传
			UploadPicFileInputStreamForWap tin = null;
			final ServiceRequest request = new ServiceRequest(ServiceRequest.API.qaUploadHtmlWapPic);
			UploadPicFileInputStreamForWap inputStream;
			try {
				
				synchronized (this) {
					inputStream = new UploadPicFileInputStreamForWap(picture_data);
				}
				tin = inputStream;
				// typeTag is 2 unless a "typeId" extra was passed.
				request.addData("typeTag", typeTag);
				request.addData("uuid", uuid);
				request.addData(inputStream);
				OpenPageDataTracer.getInstance().addEvent("完成按钮");
			} catch (Exception e) {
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
			CommonTask.request(request, "正在提交...", new CommonTask.TaskListener<SimpleData>() {

				@Override
				protected void onSuccess(SimpleData dto) {

					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					DialogUtil.showToast(QAUploadPhotoActivity.this, "提交成功!");
					Settings.UPLOAD_PIC_NEED_REFRESH = true;
					//保存详情页面 用的 上传成功后的图片信息
					QaUploadPicResultListDTO qaUploadPicResultListDTO = new QaUploadPicResultListDTO();//h5上传没有上传结果
					List<CommonPicData> list = new ArrayList<CommonPicData>();
					CommonPicData commonPicData = new CommonPicData();
					commonPicData.picId = dto.getUuid();
					commonPicData.picUrl = dto.getPicUrl();
					commonPicData.bigPicUrl = dto.getPicUrl();
					commonPicData.loaclPath = picture_data.get(0)[1];
					list.add(commonPicData);
					qaUploadPicResultListDTO.list = list;
					SessionManager.getInstance().setQaUploadPicResultListDTO(qaUploadPicResultListDTO);
					Settings.isSaveQaUploadPicResultListDTO = true;
					QARecommandRestaurantSubmitActivity.isUploadSuccess = true;

					QARecommandRestaurantSubmitActivity2.isUploadSuccess = true;
					finish();
				}

				@Override
				protected void onError(int code, String message) {
					/** 添加事件 点了提交没有完成 **/
					OpenPageDataTracer.getInstance().endEvent("提交按钮");
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					DialogUtil.showToast(QAUploadPhotoActivity.this, message);
				}
			});
		}
		
	}

	/**
	 * GridView适配器
	 */
	class PictureAdapter extends BaseAdapter {

		/**
		 * Caches the child views of one grid cell. It is stored on the cell with setTag so a
		 * recycled cell skips findViewById.
		 */
		class ViewHolder {
			public LinearLayout picture_container;
			public MyImageView picture;
			public Button add_picture_button;
			public TextView picture_text;
			public String[] data;
		}

		/**
		 * Side length for three square cells per row after four 5dp gaps. For example, a 1080px
		 * screen where dip2px(5) is 15 gives (1080 - 60) / 3 = 340.
		 */
		int itemSide = (UnitUtil.getScreenWidthPixels() - UnitUtil.dip2px(5) * 4) / 3;

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the picture's data.
			return i;
		}

		@Override
		public int getCount() {
			// One extra cell is kept for the add button. For example, 3 pictures give 4 cells:
			// positions 0 to 2 are pictures and position 3 is the add cell.
			return picture_data.size() + 1;
		}

		@Override
		public View getView(int position, View converView, ViewGroup viewgroup) {

			final int remainingNumberOfPictures = maxSelectedCount - picture_data.size();
			ViewHolder holder = null;
			if (converView == null) {
				holder = new ViewHolder();
				converView = View.inflate(QAUploadPhotoActivity.this, R.layout.upload_photo_gridview_item, null);
				holder.picture_container = (LinearLayout) converView.findViewById(R.id.picture_container);
				holder.picture = (MyImageView) converView.findViewById(R.id.picture);
				holder.picture.isThumbnail = true;
				holder.picture_text = (TextView) converView.findViewById(R.id.picture_text);
				holder.add_picture_button = (Button) converView.findViewById(R.id.add_picture_button);

				// Sized only when the cell is first inflated. A recycled cell keeps its size.
				holder.picture_container.setLayoutParams(new RelativeLayout.LayoutParams(itemSide, itemSide));
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			// Reset on every bind, because a recycled cell may still show another picture's label.
			holder.picture_text.setText("添加图片信息");
			if (position < picture_data.size()) {
				String[] data = picture_data.get(position);
				holder.data = data;
				holder.picture.setImageByUrl(data[1], true, position, ImageView.ScaleType.CENTER_CROP);

				// The label follows the category stored for this picture. An unknown typeTag falls
				// back to the prompt text.
				if (uploadImageDataList != null && uploadImageDataList.list != null && uploadImageDataList.list.size() != 0) {
					UploadImageData uploadImageData = uploadImageDataList.list.get(position);
					if (uploadImageData != null) {
						if (uploadImageData.typeTag == 1) {
							holder.picture_text.setText("菜品");
						} else if (uploadImageData.typeTag == 2) {
							holder.picture_text.setText("环境");
						} else if (uploadImageData.typeTag == 3) {
							holder.picture_text.setText("其它");
						} else {
							holder.picture_text.setText("添加图片信息");
						}
					}
				}
			}
			// With no pictures, the single cell is the add button.
			if (picture_data.size() == 0) {
				holder.picture.setVisibility(View.GONE);
				holder.add_picture_button.setVisibility(View.VISIBLE);
				holder.picture_text.setVisibility(View.GONE);
			} else {
				if (position == picture_data.size()) {
					// The trailing cell offers the add button only while slots remain. For
					// example, with max 9 and 9 pictures, remaining is 0 and the cell is blank.
					if (remainingNumberOfPictures > 0) {
						holder.picture_container.setBackgroundColor(getResources().getColor(R.color.transparence));
						holder.picture.setVisibility(View.GONE);
						holder.add_picture_button.setVisibility(View.VISIBLE);
						holder.picture_text.setVisibility(View.GONE);
					} else {
						holder.picture_container.setBackgroundColor(getResources().getColor(R.color.transparence));
						holder.picture.setVisibility(View.GONE);
						holder.add_picture_button.setVisibility(View.GONE);
						holder.picture_text.setVisibility(View.GONE);
					}
				} else {
					// A picture cell shows the image and its label and hides the add button.
					holder.picture_container.setBackgroundResource(R.drawable.uploadpic_background);
					holder.picture.setVisibility(View.VISIBLE);
					holder.add_picture_button.setVisibility(View.GONE);
					holder.picture_text.setVisibility(View.VISIBLE);
				}
			}

			// Listeners are set on every bind, so a recycled cell opens the editor at its current
			// position. The editor gets both lists and returns them through onActivityResult.
			holder.picture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("picture_data", picture_data);
					intent.putExtra("select_pic", position);
					intent.putExtra("uploadImageDataList", uploadImageDataList);
					intent.setClass(QAUploadPhotoActivity.this, QAPhotoEditorActivity.class);
					QAUploadPhotoActivity.this.startActivityForResult(intent, 9990);
				}
			});
			holder.add_picture_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					takeBatchPicture();
				}
			});
			// The holder is stored on every call, which also covers freshly inflated cells.
			converView.setTag(holder);
			return converView;
		}
	}

}
