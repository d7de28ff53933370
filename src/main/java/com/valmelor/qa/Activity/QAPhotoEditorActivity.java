/*
 * Shows the pictures chosen for upload in a swipeable pager and lets the user tag each one as
 * dish, environment or other, give it a name (and a price for dishes), or delete it. Three lists
 * stay in step by index: picture_data holds the image rows, uploadImageDataList.list holds each
 * picture's tag, name and price, and listViewPage holds one inflated page per picture. When the
 * page changes, setOtherInfoView and setOnEditorLostener rebind the shared buttons to the selected
 * entry, so every edit goes straight into that UploadImageData object. Save, or the confirming
 * choice in the back dialog, returns both lists to the caller with result code -9990; the other
 * exits finish without setting a result.
 */
package com.valmelor.qa.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fg114.main.analytics.OpenPageDataTracer;
import com.fg114.main.app.Fg114Application;
import com.fg114.main.app.activity.MainFrameActivity;
import com.fg114.main.app.activity.ShowErrorActivity;
import com.fg114.main.app.view.MyImageView;
import com.fg114.main.service.dto.UploadImageData;
import com.fg114.main.service.dto.UploadImageDataList;
import com.fg114.main.util.ActivityUtil;
import com.fg114.main.util.CheckUtil;
import com.fg114.main.util.DialogUtil;
import com.fg114.main.util.UnitUtil;
import com.fg114.main.util.ViewUtils;
import com.valmelor.qa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑界面
 */
public class QAPhotoEditorActivity extends MainFrameActivity {

	/**
	 * Adapter over listViewPage. It is built only after the first addViewPageItem call has filled
	 * that list, and it is handed the list again after each delete.
	 */
	private MyPagerAdapter mPagerAdapter;
	private ViewPager viewpage;
	private View contentView;
	/**
	 * Page views, one per picture, in the same order as picture_data and uploadImageDataList.list.
	 * addViewPageItem clears and refills this list.
	 */
	private ArrayList<View> listViewPage = new ArrayList<View>();
	private static int screenWidth = 0;
	// 三种usercoment
	private Button photo_editor_dishes, photo_editor_environment,
			photo_editor_other;
	/**
	 * Set by any type change or delete, and by opening the name or price dialog. When true, the
	 * back button asks before leaving instead of finishing at once.
	 */
	private boolean isEditorPicInfo = false;
	private View photo_editor_pic_info_layout;
	private TextView photo_editor_pic_info;
	private Button photo_editor_name, photo_editor_price;
	private View pitcure_layout;
	private Button delete_picture;

	/**
	 * Shown only when no pictures remain, in place of the type buttons and the delete button.
	 */
	private TextView pic_hint;

	// 后退返回的键值
	private UploadImageDataList uploadImageDataList;

	/**
	 * Replaced in onCreate by the list sent in the intent. Element 1 of each row is the image
	 * address that addViewPageItem loads into the page.
	 */
	public ArrayList<String[]> picture_data = new ArrayList<String[]>(256);
	/**
	 * Index of the page on screen. onPageSelected keeps it current, and delete uses it to choose
	 * which entry to remove from all three lists.
	 */
	private int select_pic = 0;// 默认选择第一张

	String targetPicPath = Environment.getExternalStorageDirectory()
			+ File.separator + "DiningSecretaryV3" + File.separator
			+ "pictemp";

	/**
	 * Reads the picture rows, the starting index and the tag list from the intent, then builds the
	 * screen. If the network check fails, the error screen is opened, and the rest of onCreate
	 * still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fg114Application.getInstance().addActivity(this);

		// Records entry into this page for the analytics tracer; onRestart records it again when
		// the screen comes back.
		OpenPageDataTracer.getInstance().enterPage("上传图片编辑", "");
		Bundle bundle = getIntent().getExtras();
		picture_data = (ArrayList<String[]>) getIntent().getSerializableExtra(
				"picture_data");

		if (bundle != null) {
			// A missing key keeps the default of 0, the first picture.
			select_pic = bundle.getInt("select_pic", select_pic);
		}

		uploadImageDataList = new UploadImageDataList();
		// The tag list from the intent replaces the empty one created just above. Its entries are
		// edited in place and sent back unchanged in identity on save.
		uploadImageDataList = (UploadImageDataList) getIntent()
				.getSerializableExtra("uploadImageDataList");

		boolean isNetAvailable = ActivityUtil
				.isNetWorkAvailable(getApplicationContext());
		if (!isNetAvailable) {
			Bundle bund = new Bundle();
			bund.putString("content", getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class,
					0, bund);
		}
		// Kept in a static field, so all instances of this screen share it.
		screenWidth = UnitUtil.getScreenWidthPixels();// 动态获取屏幕的宽度
		initComponent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		OpenPageDataTracer.getInstance().enterPage("上传图片编辑", "");
	}

	/**
	 * Sets up the title bar, finds the views of photo_editor_activity, wires back, save and
	 * delete, then fills the pager. The order matters. addViewPageItem must fill listViewPage
	 * before the adapter is built on it. The page listener must be attached before setCurrentItem,
	 * so that a jump to a later picture binds that picture's fields.
	 */
	private void initComponent() {
		getTvTitle().setText("编辑图片");
		getBtnGoBack().setVisibility(View.VISIBLE);
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setText("保存");
		contentView = View.inflate(this, R.layout.photo_editor_activity, null);
		viewpage = (ViewPager) contentView.findViewById(R.id.viewpage);
		pitcure_layout = contentView.findViewById(R.id.pitcure_layout);
		photo_editor_pic_info = (TextView) contentView
				.findViewById(R.id.photo_editor_pic_info);
		photo_editor_pic_info_layout = contentView
				.findViewById(R.id.photo_editor_pic_info_layout);
		photo_editor_dishes = (Button) contentView
				.findViewById(R.id.photo_editor_dishes);
		photo_editor_environment = (Button) contentView
				.findViewById(R.id.photo_editor_environment);
		photo_editor_other = (Button) contentView
				.findViewById(R.id.photo_editor_other);
		photo_editor_name = (Button) contentView
				.findViewById(R.id.photo_editor_name);
		photo_editor_price = (Button) contentView
				.findViewById(R.id.photo_editor_price);
		delete_picture = (Button) contentView.findViewById(R.id.delete_picture);
		pic_hint = (TextView) contentView.findViewById(R.id.pic_hint);

		getBtnGoBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the tap before anything else, so the event is recorded whichever way the
				// user then leaves.
				OpenPageDataTracer.getInstance().addEvent("返回按钮");
				// 返回参数之前,先判断一下用户是否修改过内容
				if (isEditorPicInfo) {

					// With edits pending the user chooses. The first listener finishes with no
					// result, so the caller keeps its own lists. The second returns both edited
					// lists, the same way the save button does.
					DialogUtil.showAlert(QAPhotoEditorActivity.this, true,
							"图片信息已改动,是否保存", "不保存", "保存", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}

							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("picture_data",
											QAPhotoEditorActivity.this.picture_data);
									intent.putExtra("uploadImageDataList",
											QAPhotoEditorActivity.this.uploadImageDataList);
									setResult(-9990,
											intent);
									finish();
								}
							});

				} else {
					// Nothing was marked as changed, so the screen closes with no result set.
					finish();
				}

			}
		});
		getBtnOption().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().addEvent("保存按钮");
				// Save always returns, even with no edits. The caller receives result code -9990
				// together with both lists.
				Intent intent = new Intent();
				intent.putExtra("picture_data", QAPhotoEditorActivity.this.picture_data);
				intent.putExtra("uploadImageDataList",
						QAPhotoEditorActivity.this.uploadImageDataList);
				setResult(-9990, intent);
				finish();

			}
		});

		delete_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation; the first listener only closes the dialog, and the second
				// performs the removal.
				DialogUtil.showAlert(QAPhotoEditorActivity.this, true,
						"你是否要删除此张照片？", "取消", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes the same index from all three parallel lists so they
								// stay aligned; removing from only one would pair pictures with
								// the wrong tags.
								isEditorPicInfo = true;
								picture_data.remove(select_pic);
								uploadImageDataList.list.remove(select_pic);
								listViewPage.remove(select_pic);
								mPagerAdapter.setList(listViewPage);
								// The old page views are taken off the pager and fresh views are
								// inflated for the remaining rows. Because getItemPosition returns
								// POSITION_NONE, notifyDataSetChanged then rebuilds every page
								// from the new list.
								viewpage.removeAllViews();
								addViewPageItem(picture_data);
								mPagerAdapter.notifyDataSetChanged();
								// Rebinds the info area to whichever picture now sits at the old
								// index.
								setOtherInfoView(select_pic);
								// The type buttons too: when the pager keeps its index, no onPageSelected rebinds them
								setOnEditorLostener(select_pic);
								// Picks the page to show next. Example: with four pictures,
								// deleting index 1 leaves three. 1 is neither the new last index 2
								// nor 0, so the pager moves to 0. Deleting index 0 of three leaves
								// two, and the pager moves to the last page, index 1. When the old
								// index equals the new last index, the pager stays where it is.
								if (select_pic != listViewPage.size() - 1) {
									if (select_pic == 0) {
										viewpage.setCurrentItem(listViewPage
												.size() - 1);
									} else
										viewpage.setCurrentItem(select_pic - 1);
								}
								dialog.dismiss();
							}
						});

			}
		});

		addViewPageItem(picture_data);

		mPagerAdapter = new MyPagerAdapter(listViewPage);
		viewpage.setAdapter(mPagerAdapter);
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
		// onPageSelected fires only when the index actually changes, so a starting index above 0
		// binds the info area through the listener.
		viewpage.setCurrentItem(select_pic);

		// Index 0 is the pager's own starting page, so no page change is reported and the bindings
		// must be made here by hand.
		if (select_pic == 0) {
			setOtherInfoView(select_pic);
			setOnEditorLostener(select_pic);
		}

		// The whole editor view is placed into the frame's main layout, filling it in both
		// directions.
		getMainLayout().addView(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
	}

	/**
	 * 初始化是要把其他三种布局弄好
	 */
	private void setOtherInfoView(final int positon) {
		// Paints the three type buttons and the name and price fields for the entry at positon,
		// and rebinds the name and price click handlers to that entry. typeTag 0 means no type yet
		// and hides the info area. typeTag 1 is dish and shows the price; 2 is environment and 3
		// is other, and both hide it. An empty list shows only the hint and hides the editing
		// controls.
		if (uploadImageDataList.list != null) {
			if (uploadImageDataList.list.size() == 0) {
				pitcure_layout.setVisibility(View.GONE);
				delete_picture.setVisibility(View.GONE);
				pic_hint.setVisibility(View.VISIBLE);
			} else {
				pic_hint.setVisibility(View.GONE);
				pitcure_layout.setVisibility(View.VISIBLE);
				delete_picture.setVisibility(View.VISIBLE);
				// Captured by the handlers set below, so their edits land on this entry. Calling
				// the method again for another index replaces those handlers.
				final UploadImageData imageData = uploadImageDataList.list
						.get(positon);
				// The selected type gets the checked background with white text; the other two
				// buttons get the plain background with dark gray text.
				if (imageData.typeTag == 0) {
					photo_editor_pic_info_layout.setVisibility(View.GONE);
					photo_editor_pic_info.setVisibility(View.GONE);
					photo_editor_dishes
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_dishes.setTextColor(getResources().getColor(
							R.color.text_color_new_deep_gray));
					photo_editor_environment
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_environment.setTextColor(getResources()
							.getColor(R.color.text_color_new_deep_gray));
					photo_editor_other
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_other.setTextColor(getResources().getColor(
							R.color.text_color_new_deep_gray));
				} else if (imageData.typeTag == 1) {// 菜品
					photo_editor_dishes
							.setBackgroundResource(R.drawable.upload_pic_button_gou);
					photo_editor_dishes.setTextColor(getResources().getColor(
							R.color.text_color_white));
					photo_editor_environment
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_environment.setTextColor(getResources()
							.getColor(R.color.text_color_new_deep_gray));
					photo_editor_other
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_other.setTextColor(getResources().getColor(
							R.color.text_color_new_deep_gray));
					if (CheckUtil.isEmpty(imageData.name)) {
						photo_editor_name.setText("输入菜品名称");
					} else
						photo_editor_name.setText(imageData.name);
					photo_editor_price.setVisibility(View.VISIBLE);
					// -1.0 marks a price that was never entered. Any other value is shown as the
					// double's text, so a stored 12 appears as "12.0".
					if (imageData.price == -1.0)// 未填写价格
						photo_editor_price.setText("输入价格");
					else
						photo_editor_price.setText(imageData.price + "");

					photo_editor_pic_info.setVisibility(View.VISIBLE);
					photo_editor_pic_info_layout.setVisibility(View.VISIBLE);

				} else if (imageData.typeTag == 2) {// 环境
					photo_editor_environment
							.setBackgroundResource(R.drawable.upload_pic_button_gou);
					photo_editor_environment.setTextColor(getResources()
							.getColor(R.color.text_color_white));
					photo_editor_dishes
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_dishes.setTextColor(getResources().getColor(
							R.color.text_color_new_deep_gray));
					photo_editor_other
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_other.setTextColor(getResources().getColor(
							R.color.text_color_new_deep_gray));
					photo_editor_pic_info.setVisibility(View.VISIBLE);
					photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
					if (CheckUtil.isEmpty(imageData.name)) {
						photo_editor_name.setText("输入环境名称");
					} else
						photo_editor_name.setText(imageData.name);
					photo_editor_price.setVisibility(View.GONE);
				} else if (imageData.typeTag == 3) {// 其他
					photo_editor_environment
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_environment.setTextColor(getResources()
							.getColor(R.color.text_color_new_deep_gray));
					photo_editor_dishes
							.setBackgroundResource(R.drawable.upload_pic_button);
					photo_editor_dishes.setTextColor(getResources().getColor(
							R.color.text_color_new_deep_gray));
					photo_editor_other
							.setBackgroundResource(R.drawable.upload_pic_button_gou);
					photo_editor_other.setTextColor(getResources().getColor(
							R.color.text_color_white));
					photo_editor_pic_info.setVisibility(View.VISIBLE);
					photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
					if (CheckUtil.isEmpty(imageData.name)) {
						photo_editor_name.setText("输入图片描述");
					} else
						photo_editor_name.setText(imageData.name);
					photo_editor_price.setVisibility(View.GONE);
				}
				// 给名称进行监听
				photo_editor_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marked as edited as soon as the dialog opens, even if the user then
						// cancels it.
						isEditorPicInfo = true;

						// 弹出对话框

						DialogUtil.showDialog(QAPhotoEditorActivity.this,
								R.layout.upload_pic_dialong_layout,
								new DialogUtil.DialogEventListener() {

									@Override
									public void onInit(View contentView,
											final PopupWindow dialog) {
										TextView title = (TextView) contentView
												.findViewById(R.id.title);
										final EditText content = (EditText) contentView.findViewById(R.id.content);
										Button cancel = (Button) contentView.findViewById(R.id.cancel);
										Button confirm = (Button) contentView.findViewById(R.id.confirm);
										// The dialog's title and hint follow the entry's type at
										// the moment the dialog opens; a later type change is not
										// reflected in an open dialog.
										if(imageData.typeTag==1){
											title.setText("输入菜品名称");
										content.setHint("输入菜品名称");
										}
										else if(imageData.typeTag==2){
											title.setText("输入环境名称");
											content.setHint("输入环境名称");
										}
										else if(imageData.typeTag==3){
											title.setText("输入图片描述");
											content.setHint("输入图片描述");
										}
										confirm.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												ViewUtils.preventViewMultipleClick(view, 1000);
												String namestr = content
														.getText()
														.toString();
												// The text is stored exactly as typed, including an
												// empty string. An empty name brings back the prompt
												// for the entry's current type.
												imageData.name = namestr;
												if (!CheckUtil.isEmpty(namestr)) {
													photo_editor_name
															.setText(namestr);
												} else {
													if (imageData.typeTag == 1) {
														photo_editor_name
																.setText("输入菜品名称");
													} else if (imageData.typeTag == 2) {
														photo_editor_name
																.setText("输入环境名称");
													} else if (imageData.typeTag == 3) {
														photo_editor_name
																.setText("输入图片描述");
													}

												}
												dialog.dismiss();
											}
										});

										cancel.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												ViewUtils.preventViewMultipleClick(view,1000);
												dialog.dismiss();
											}
										});

									}

								});

					}
				});

				// Rebound for every entry, but the price button is visible only for dish entries
				// (typeTag 1).
				photo_editor_price.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// As with the name, opening the price dialog alone marks the screen as
						// edited.
						isEditorPicInfo = true;

						// 弹出对话框

						DialogUtil
								.showDialog(
										QAPhotoEditorActivity.this,
										R.layout.upload_pic_price_dialog_layout,
										new DialogUtil.DialogEventListener() {

											@Override
											public void onInit(
													View contentView,
													final PopupWindow dialog) {
												TextView title = (TextView) contentView
														.findViewById(R.id.title);
												final EditText content = (EditText) contentView
														.findViewById(R.id.content);
												Button cancel = (Button) contentView
														.findViewById(R.id.cancel);
												Button confirm = (Button) contentView
														.findViewById(R.id.confirm);
												title.setText("输入价格");
												content.setHint("输入价格");
												confirm.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														ViewUtils.preventViewMultipleClick(view, 1000);
														String pricestr = content
																.getText()
																.toString();
														// Only a number is taken as the price, so text such as a lone
														// "." counts as no price.
														if (!CheckUtil
																.isEmpty(pricestr) && pricestr.matches("\\d+\\.?\\d*|\\.\\d+")) {
															// The pattern allows only digits with at most one
															// dot, so parseDouble accepts it. Example: "12."
															// becomes 12.0, and the button keeps showing "12."
															// until the page is painted again.
															imageData.price = Double
																	.parseDouble(pricestr);
															photo_editor_price
																	.setText(pricestr);
														} else {
															photo_editor_price
																	.setText("输入价格");
															// Empty input, or no number, puts the price back to the
															// -1.0 "not entered" mark.
															imageData.price = -1.0;
														}
														dialog.dismiss();
													}
												});

												cancel.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View view) {
														ViewUtils.preventViewMultipleClick(view,1000);
														dialog.dismiss();
													}
												});
											}
										});

					}
				});

			}
		}
	}

	// 为按钮设置监听程序
	private void setOnEditorLostener(final int position) {
		// Rebinds the dish, environment and other buttons to the entry at position. Each handler
		// reads the entry's current typeTag, repaints the three buttons and the name and price
		// fields for the new type, and then writes the new typeTag. A tap on the type already
		// chosen does nothing. Name and price stay on the entry across type changes, so a price
		// entered as a dish comes back if the picture is switched back to dish.
		if (uploadImageDataList != null) {
			if (uploadImageDataList.list.size() != 0) {
				// 菜品的监视
				final UploadImageData imageData = uploadImageDataList.list
						.get(position);
				photo_editor_dishes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						isEditorPicInfo = true;
						// The switch is on the old type. The new type is written at the end of
						// each case, after the fields have been refilled.
						switch (imageData.typeTag) {
						case 0:// 未选类型变为菜品类型
							photo_editor_dishes
									.setBackgroundResource(R.drawable.upload_pic_button_gou);
							photo_editor_dishes.setTextColor(getResources()
									.getColor(R.color.text_color_white));
							photo_editor_environment
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_environment.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_other
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_other.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							if (CheckUtil.isEmpty(imageData.name))
								photo_editor_name.setText("输入菜品名称");
							else
								photo_editor_name.setText(imageData.name);
							photo_editor_price.setVisibility(View.VISIBLE);
							if (imageData.price == -1.0)
								photo_editor_price.setText("输入价格");
							else
								photo_editor_price
										.setText(imageData.price + "");

							photo_editor_pic_info.setVisibility(View.VISIBLE);
							photo_editor_pic_info_layout
									.setVisibility(View.VISIBLE);
							// From here on the entry counts as a dish, so the price dialog and the
							// price display apply to it.
							imageData.typeTag = 1;
							break;
						case 1:// 已经是此种类型就不需要做什么改动
							break;
						case 3:// 变为菜品类型,需要一些改变，例如描述价格等
							photo_editor_dishes
									.setBackgroundResource(R.drawable.upload_pic_button_gou);
							photo_editor_dishes.setTextColor(getResources()
									.getColor(R.color.text_color_white));
							photo_editor_environment
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_environment.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_other
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_other.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							// 把菜品的数据填上
							if (CheckUtil.isEmpty(imageData.name))
								photo_editor_name.setText("输入菜品名称");
							else
								photo_editor_name.setText(imageData.name);
							photo_editor_price.setVisibility(View.VISIBLE);
							if (imageData.price == -1.0)
								photo_editor_price.setText("输入价格");
							else
								photo_editor_price
										.setText(imageData.price + "");
							
							photo_editor_pic_info.setVisibility(View.VISIBLE);
							photo_editor_pic_info_layout
									.setVisibility(View.VISIBLE);
							imageData.typeTag = 1;
							break;
						case 2:// 环境变为菜品类型
							photo_editor_dishes
									.setBackgroundResource(R.drawable.upload_pic_button_gou);
							photo_editor_dishes.setTextColor(getResources()
									.getColor(R.color.text_color_white));
							photo_editor_environment
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_environment.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_other
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_other.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_pic_info.setVisibility(View.VISIBLE);
							photo_editor_pic_info_layout
									.setVisibility(View.VISIBLE);
							if (CheckUtil.isEmpty(imageData.name))
								photo_editor_name.setText("输入菜品名称");
							else
								photo_editor_name.setText(imageData.name);
							photo_editor_price.setVisibility(View.VISIBLE);
							if (imageData.price == -1.0)
								photo_editor_price.setText("输入价格");
							else
								photo_editor_price
										.setText(imageData.price + "");
							imageData.typeTag = 1;
							break;
						}

					}
				});

				// Environment hides the price button but leaves imageData.price unchanged on the
				// entry.
				photo_editor_environment
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								isEditorPicInfo = true;
								switch (imageData.typeTag) {
								case 0:// 未选类型变成环境
									photo_editor_environment
											.setBackgroundResource(R.drawable.upload_pic_button_gou);
									photo_editor_environment
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_white));
									photo_editor_dishes
											.setBackgroundResource(R.drawable.upload_pic_button);
									photo_editor_dishes
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_new_deep_gray));
									photo_editor_other
											.setBackgroundResource(R.drawable.upload_pic_button);
									photo_editor_other
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_new_deep_gray));
									photo_editor_pic_info
											.setVisibility(View.VISIBLE);
									photo_editor_pic_info_layout
											.setVisibility(View.VISIBLE);
									if (CheckUtil.isEmpty(imageData.name)) {
										photo_editor_name.setText("输入环境名称");
									} else
										photo_editor_name.setText(imageData.name);
									photo_editor_price
											.setVisibility(View.GONE);
									// The name prompt now asks for an environment name when no
									// name is stored.
									imageData.typeTag = 2;
									break;
								case 2:// 已经是此种类型无需改变
									break;
								case 1:
									photo_editor_environment
											.setBackgroundResource(R.drawable.upload_pic_button_gou);
									photo_editor_environment
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_white));
									photo_editor_dishes
											.setBackgroundResource(R.drawable.upload_pic_button);
									photo_editor_dishes
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_new_deep_gray));
									photo_editor_other
											.setBackgroundResource(R.drawable.upload_pic_button);
									photo_editor_other
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_new_deep_gray));
									photo_editor_pic_info
											.setVisibility(View.VISIBLE);
									photo_editor_pic_info_layout
											.setVisibility(View.VISIBLE);
									if (CheckUtil.isEmpty(imageData.name)) {
										photo_editor_name.setText("输入环境名称");

									} else
										photo_editor_name.setText(imageData.name);
									photo_editor_price
											.setVisibility(View.GONE);
									imageData.typeTag = 2;
									break;
								case 3:// 如果是其他的种类,那么就变成环境，那么就需要进行改变
									photo_editor_environment
											.setBackgroundResource(R.drawable.upload_pic_button_gou);
									photo_editor_environment
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_white));
									photo_editor_dishes
											.setBackgroundResource(R.drawable.upload_pic_button);
									photo_editor_dishes
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_new_deep_gray));
									photo_editor_other
											.setBackgroundResource(R.drawable.upload_pic_button);
									photo_editor_other
											.setTextColor(getResources()
													.getColor(
															R.color.text_color_new_deep_gray));
									photo_editor_pic_info
											.setVisibility(View.VISIBLE);
									photo_editor_pic_info_layout
											.setVisibility(View.VISIBLE);
									if (CheckUtil.isEmpty(imageData.name)) {
										photo_editor_name.setText("输入环境名称");
									} else
										photo_editor_name.setText(imageData.name);
									photo_editor_price
											.setVisibility(View.GONE);
									imageData.typeTag = 2;
									break;
								}

							}
						});
				// Other, like environment, hides the price; when no name is stored, the button
				// prompts for a description.
				photo_editor_other.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						isEditorPicInfo = true;
						switch (imageData.typeTag) {
						case 0:// 未选类型变成图片描述
							photo_editor_environment
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_environment.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_dishes
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_dishes.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_other
									.setBackgroundResource(R.drawable.upload_pic_button_gou);
							photo_editor_other.setTextColor(getResources()
									.getColor(R.color.text_color_white));
							photo_editor_pic_info.setVisibility(View.VISIBLE);
							photo_editor_pic_info_layout
									.setVisibility(View.VISIBLE);
							if (CheckUtil.isEmpty(imageData.name)) {
								photo_editor_name.setText("输入图片描述");
							} else
								photo_editor_name.setText(imageData.name);
							photo_editor_price.setVisibility(View.GONE);
							imageData.typeTag = 3;
							break;
						case 2:// 环境变成图片描述
							photo_editor_environment
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_environment.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_dishes
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_dishes.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_other
									.setBackgroundResource(R.drawable.upload_pic_button_gou);
							photo_editor_other.setTextColor(getResources()
									.getColor(R.color.text_color_white));
							photo_editor_pic_info.setVisibility(View.VISIBLE);
							photo_editor_pic_info_layout
									.setVisibility(View.VISIBLE);
							if (CheckUtil.isEmpty(imageData.name)) {
								photo_editor_name.setText("输入图片描述");
							} else
								photo_editor_name.setText(imageData.name);
							photo_editor_price.setVisibility(View.GONE);
							imageData.typeTag = 3;
							break;
						case 1:// 菜品变成图片描述
							photo_editor_environment
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_environment.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_dishes
									.setBackgroundResource(R.drawable.upload_pic_button);
							photo_editor_dishes.setTextColor(getResources()
									.getColor(R.color.text_color_new_deep_gray));
							photo_editor_other
									.setBackgroundResource(R.drawable.upload_pic_button_gou);
							photo_editor_other.setTextColor(getResources()
									.getColor(R.color.text_color_white));
							photo_editor_pic_info.setVisibility(View.VISIBLE);
							photo_editor_pic_info_layout
									.setVisibility(View.VISIBLE);
							if (CheckUtil.isEmpty(imageData.name)) {
								photo_editor_name.setText("输入图片描述");
							} else
								photo_editor_name.setText(imageData.name);
							photo_editor_price.setVisibility(View.GONE);
							imageData.typeTag = 3;
							break;
						case 3:// 已经是此种类型,不需要做任何改变
							break;
						}

					}
				});
			}
		}

	}

	// 动态添加图片
	private void addViewPageItem(ArrayList<String[]> picture_data) {
		// Rebuilds listViewPage from scratch, one inflated page per row, so page i shows row i. It
		// is called at start and after each delete. The adapter holds this same list object, so
		// clearing and refilling it changes what the adapter serves.
		if (listViewPage != null && listViewPage.size() > 0) {
			listViewPage.clear();
		}
		for (int i = 0; i < picture_data.size(); i++) {
			View view = View.inflate(this, R.layout.photo_editor_viewpage_item,
					null);
			MyImageView photo_editor_image = (MyImageView) view
					.findViewById(R.id.photo_editor_image);
			String[] data = picture_data.get(i);
			// Loads row element 1 into the page's MyImageView, scaled to fit and centered, passing
			// the row index as well.
			photo_editor_image.setImageByUrl(data[1], true, i,
					ImageView.ScaleType.FIT_CENTER);
			listViewPage.add(view);
		}
	}

	/**
	 * Keeps select_pic and the shared buttons in step with the page on screen. The scroll
	 * callbacks are left empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// 记录当前位置,并刷新对应图片的信息和按钮状态
			select_pic = arg0;
			setOtherInfoView(arg0);
			setOnEditorLostener(arg0);
		}
	}

	/**
	 * PagerAdapter适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Page views served to the pager; after construction this is the same object as
		 * listViewPage.
		 */
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		/**
		 * When the pager has one page or none, the view is left attached. Otherwise the view is
		 * removed only if position is still inside the list, which may have become shorter after a
		 * delete.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)

		{
			if (getCount() <= 1) {
			} else {
				// 只有图片大于1张的时候才移除视图
				if (position < list.size()) {
					ViewPager pViewPager = ((ViewPager) container);
					pViewPager.removeView(list.get(position));
				}
			}
		}

		/**
		 * Each page's key object is its own view, as returned by instantiateItem.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Adds the stored page view to the pager and returns that view as the page's key.
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so no pager state is kept when the screen is recreated.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

		/**
		 * POSITION_NONE tells the pager that every page is gone on each notifyDataSetChanged, so
		 * after a delete all pages are created again from the new list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Replaces the list read by getCount and instantiateItem. Call notifyDataSetChanged
		 * afterwards so the pager picks up the change.
		 */
		public void setList(ArrayList<View> list) {
			this.list = list;
		}
	}

}
