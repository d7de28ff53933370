/*
 * Lets the user page through a set of pictures, tag each one as a dish or an environment shot,
 * give it a name (and a price for dishes), delete pictures, and hand the edited data back to the
 * calling screen. Two parallel lists arrive in the launching intent: picture_data supplies each
 * page's image, and uploadImageDataList holds each picture's tag, name and price. Index i of each
 * list must match index i of the other and of the pager's page list. Whenever a page is selected,
 * setOtherInfoView and setOnEditorLostener rebind the shared editing controls to the
 * UploadImageData at that index. Save returns both lists with result code -9990, and back does the
 * same only if the user chooses to save the changes.
 */
package com.fg114.main.app.activity;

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
 * 照片编辑器
 */
public class PhotoEditorActivity extends MainFrameActivity {
	
	// 屏幕宽度
	private static int screenWidth;
	private View contentView;
	private ViewPager viewpage;
	/**
	 * Pages of the pager, one per entry of picture_data; the adapter holds this same list object,
	 * so refilling it in addViewPageItem changes what the adapter shows.
	 */
	private ArrayList<View> listViewPage = new ArrayList<View>();
	private Button photo_editor_dishes;//菜色
	private Button photo_editor_environment;//环境
	private Button photo_editor_name;
	private Button photo_editor_price;
	private Button delete_picture;//删除按钮
	private View pitcure_layout;
	private View photo_editor_pic_info_layout;
	private TextView photo_editor_pic_info;//图片信息
	/**
	 * Per-picture tags, names and prices, index-aligned with picture_data; setOtherInfoView and
	 * the button listeners edit its entries in place.
	 */
	private UploadImageDataList uploadImageDataList;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Set to true by any delete, category tap or opening of a name or price dialog, even one that
	 * is then cancelled; only the back button reads it, to decide whether to ask about saving.
	 */
	private boolean isEditorPicInfo = false;
	private TextView pic_hint;
	/**
	 * Replaced in onCreate by the list passed in the intent; element 1 of each entry is the image
	 * address that its page loads.
	 */
	public ArrayList<String[]> picture_data = new ArrayList<String[]>(256);
	/**
	 * Index of the page whose data the editing controls are bound to; starts at the "select_pic"
	 * extra and then follows onPageSelected.
	 */
	private int select_pic = 0;
	String targetPicPath = Environment.getExternalStorageDirectory() + File.separator + "DiningSecretaryV3"
			+ File.separator + "pictemp";
	
	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OpenPageDataTracer.getInstance().enterPage("上传图片编辑", "");
		// The extras bundle is read only for select_pic; the two lists come straight from the
		// intent.
		Bundle bundle = getIntent().getExtras();
		picture_data = (ArrayList<String[]>) getIntent().getSerializableExtra("picture_data");
		if(bundle != null){
			select_pic = bundle.getInt("select_pic", select_pic);
		}
		this.uploadImageDataList = new UploadImageDataList();
		// The fresh instance from the line above is discarded; the list being edited is the one
		// the caller sent, and that object goes back on save.
		this.uploadImageDataList = (UploadImageDataList) getIntent().getSerializableExtra("uploadImageDataList");
		// 检查网络状态
		boolean bNetOK = ActivityUtil
				.isNetWorkAvailable(this.getApplicationContext());
		// Without a network an error screen opens, but the method does not return, so the editor
		// is still built underneath it.
		if (!bNetOK) {
			Bundle bund = new Bundle();
			bund.putString("content", this.getString(R.string.text_info_net_unavailable));
			ActivityUtil.jump(this, ShowErrorActivity.class, 0, bund);
		}
		// 屏幕宽度
		screenWidth = UnitUtil.getScreenWidthPixels();
		
		// 初始化组件
		initComponent();
	}
	/**
	 * 回到图片编辑页时埋点
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Records the page visit again when the user comes back to this screen from another
		// activity, since onCreate runs only once.
		OpenPageDataTracer.getInstance().enterPage("上传图片编辑", "");
	}
	
	
	
	/**
	 * 初始化
	 */
	private void initComponent() {
		// title
		getTvTitle().setText("编辑图片");
		// Title bar: a back button on the left, and the option button relabelled as the save
		// action.
		getBtnGoBack().setVisibility(View.VISIBLE);
		getBtnOption().setVisibility(View.VISIBLE);
		getBtnOption().setText("保存");
		
		this.contentView = View.inflate(this, R.layout.photo_editor_activity, null);
		this.viewpage = (ViewPager) this.contentView.findViewById(R.id.viewpage);
		this.pitcure_layout = this.contentView.findViewById(R.id.pitcure_layout);
		this.photo_editor_pic_info = (TextView) this.contentView.findViewById(R.id.photo_editor_pic_info);
		this.photo_editor_pic_info_layout = this.contentView.findViewById(R.id.photo_editor_pic_info_layout);
		this.photo_editor_dishes = (Button) this.contentView.findViewById(R.id.photo_editor_dishes);
		this.photo_editor_environment = (Button) this.contentView.findViewById(R.id.photo_editor_environment);
		this.photo_editor_name = (Button) this.contentView.findViewById(R.id.photo_editor_name);
		this.photo_editor_price = (Button) this.contentView.findViewById(R.id.photo_editor_price);
		this.delete_picture = (Button) this.contentView.findViewById(R.id.delete_picture);
		this.pic_hint = (TextView) this.contentView.findViewById(R.id.pic_hint);
		//goback
		getBtnGoBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OpenPageDataTracer.getInstance().addEvent("返回按钮");
				// With no edits, back just closes and sends no result, so the caller keeps its own
				// data.
				if(isEditorPicInfo){
					// The negative choice closes without a result; the positive one returns the
					// same extras and result code as the save button.
					DialogUtil.showAlert(PhotoEditorActivity.this, true, "图片信息已改动,是否保存", "不保存", "保存", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							PhotoEditorActivity.this.finish();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							//图片信息传到图片上传页
							Intent intent = new Intent();
							intent.putExtra("picture_data", picture_data);
							intent.putExtra("uploadImageDataList", uploadImageDataList);
							PhotoEditorActivity.this.setResult(-9990, intent);
							PhotoEditorActivity.this.finish();
						}
					});
				}else{
					PhotoEditorActivity.this.finish();
				}
			}
		});
		//option
		getBtnOption().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OpenPageDataTracer.getInstance().addEvent("保存按钮");
				//图片信息传到图片上传页
				Intent intent = new Intent();
				// Both lists go back whole, including deletions and edited tags, names and prices;
				// the caller picks them up by result code -9990.
				intent.putExtra("picture_data", picture_data);
				intent.putExtra("uploadImageDataList", uploadImageDataList);
				PhotoEditorActivity.this.setResult(-9990, intent);
				PhotoEditorActivity.this.finish();
			}
		});
		// 删除照片
		this.delete_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogUtil.showAlert(PhotoEditorActivity.this, true, "你是否要删除此张照片？", "取消", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// Deleting counts as an edit, so leaving by back will ask whether to save.
						isEditorPicInfo = true;
						// The same index is removed from all three parallel lists, so pages and
						// tag data stay aligned.
						picture_data.remove(select_pic);
						uploadImageDataList.list.remove(select_pic);
						listViewPage.remove(select_pic);
						mPagerAdapter.setList(listViewPage);
						// Drops every page view from the pager and builds fresh ones from the
						// shortened picture_data. addViewPageItem refills the same listViewPage
						// the adapter holds, and POSITION_NONE in getItemPosition makes
						// notifyDataSetChanged recreate every page.
						viewpage.removeAllViews();
						addViewPageItem(picture_data);
						mPagerAdapter.notifyDataSetChanged();
						setOtherInfoView(select_pic);
						// The category buttons too: when the pager keeps its index, no onPageSelected rebinds them
						setOnEditorLostener(select_pic);
						// Moves the pager unless the deleted index is now the last index. With 3
						// pictures, deleting index 1 leaves 2; since 1 is the last index, the
						// pager stays and now shows the former third picture. Deleting index 0 of
						// 3 jumps to index 1, the last. With 4 pictures, deleting index 1 leaves 3
						// and goes to index 0.
						if(select_pic != listViewPage.size() - 1){
							if(select_pic == 0){
								viewpage.setCurrentItem(listViewPage.size() - 1);
							}else{
								viewpage.setCurrentItem(select_pic - 1);
							}
							
						}
						
						dialog.dismiss();
					}
				});
			}
		});
		// Pages must exist before the adapter is created, because the adapter keeps this list and
		// reports its size as the page count.
		addViewPageItem(picture_data);
		//实例化adapter
		this.mPagerAdapter = new MyPagerAdapter(listViewPage);
		//viewpage绑定adapter
		viewpage.setAdapter(this.mPagerAdapter);
		//翻页监听
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
		// Opens on the page the caller picked.
		viewpage.setCurrentItem(this.select_pic);
		
		
		// Selecting index 0 on a new pager is no change, so onPageSelected does not fire and the
		// controls are bound here instead; any other start index binds through the listener.
		if(select_pic == 0){
			setOtherInfoView(select_pic);
			setOnEditorLostener(select_pic);
		}
		
		// The editor layout goes into the frame's main area and fills it.
		this.getMainLayout().addView(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	/**
	 * 设置图片编辑信息
	 * @param position
	 */
	private void setOtherInfoView(int position){
		// A null list leaves the controls as they are. An empty list, as after the last picture is
		// deleted, hides the picture area and the delete button and shows the hint instead.
		if(this.uploadImageDataList.list != null){
			if(this.uploadImageDataList.list.size() == 0){
				this.pitcure_layout.setVisibility(View.GONE);
				this.delete_picture.setVisibility(View.GONE);
				this.pic_hint.setVisibility(View.VISIBLE);
			}else{
				this.pic_hint.setVisibility(View.GONE);
				this.pitcure_layout.setVisibility(View.VISIBLE);
				this.delete_picture.setVisibility(View.VISIBLE);
				// typeTag 0 means untagged: both category buttons are unchecked and the name and
				// price area is hidden. 1 is a dish, with name and price shown; 2 is an
				// environment shot, with the name shown and the price hidden. An empty name, or a
				// price of -1, shows placeholder text instead.
				final UploadImageData imageData = this.uploadImageDataList.list.get(position);
				if(imageData.typeTag == 0){
					this.photo_editor_pic_info_layout.setVisibility(View.GONE);
					this.photo_editor_pic_info.setVisibility(View.GONE);
					this.photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button);
					this.photo_editor_dishes.setTextColor(this.getResources().getColor(R.color.text_color_new_deep_gray));
					this.photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button);
					this.photo_editor_environment.setTextColor(this.getResources().getColor(R.color.text_color_new_deep_gray));
				}else if(imageData.typeTag == 1){
					this.photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button_gou);
					this.photo_editor_dishes.setTextColor(this.getResources().getColor(R.color.text_color_white));
					
					this.photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button);
					this.photo_editor_environment.setTextColor(this.getResources().getColor(R.color.text_color_new_deep_gray));
					
					if(CheckUtil.isEmpty(imageData.name)){
						this.photo_editor_name.setText("输入菜品名称");
					}else{
						this.photo_editor_name.setText(imageData.name);
					}
					this.photo_editor_price.setVisibility(View.VISIBLE);
					if(imageData.price == -1){
						this.photo_editor_price.setText("输入价格");
					}else{
						// A stored price shows as a double, so an entered "12" reads "12.0" when
						// the page is bound again.
						this.photo_editor_price.setText(imageData.price + "");
					}
					
					this.photo_editor_pic_info.setVisibility(View.VISIBLE);
					this.photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
				}else if(imageData.typeTag == 2){
					this.photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button_gou);
					this.photo_editor_environment.setTextColor(this.getResources().getColor(R.color.text_color_white));
					
					this.photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button);
					this.photo_editor_dishes.setTextColor(this.getResources().getColor(R.color.text_color_new_deep_gray));
					this.photo_editor_pic_info.setVisibility(View.VISIBLE);
					this.photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
					if(CheckUtil.isEmpty(imageData.name)){
						this.photo_editor_name.setText("输入环境名称");
					}else{
						this.photo_editor_name.setText(imageData.name);
					}
					this.photo_editor_price.setVisibility(View.GONE);
				}
				
				// These listeners are replaced on every bind and capture the UploadImageData at
				// this position, so they must be rebound whenever the selected page changes.
				this.photo_editor_name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Marked as edited as soon as the dialog opens, so cancelling still counts
						// as a change.
						isEditorPicInfo = true;
						DialogUtil.showDialog(PhotoEditorActivity.this, R.layout.upload_pic_dialong_layout, new DialogUtil.DialogEventListener() {
							
							@Override
							public void onInit(View contentView, final PopupWindow dialog) {
								TextView title = (TextView) contentView.findViewById(R.id.title);
								final EditText content = (EditText) contentView.findViewById(R.id.content);
								Button cancel = (Button) contentView.findViewById(R.id.cancel);
								Button confirm = (Button) contentView.findViewById(R.id.confirm);
								// typeTag is read when the dialog opens, so a category change made
								// after binding still gets the matching title.
								if(imageData.typeTag == 1){
									title.setText("输入菜品名称");
									content.setHint("输入菜品名称");
								}else if(imageData.typeTag == 2){
									title.setText("输入环境名称");
									content.setHint("输入环境名称");
								}
								
								confirm.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// Ignores repeat taps within 1000 ms, so one tap stores
										// the value and dismisses the dialog only once.
										ViewUtils.preventViewMultipleClick(arg0, 1000);
										String temp = content.getText().toString();
										// The name is stored as typed, even when empty; an empty
										// name then shows the placeholder for the current
										// category.
										imageData.name = temp;
										if(!CheckUtil.isEmpty(temp)){
											photo_editor_name.setText(temp);
										}else{
											if(imageData.typeTag == 1){
												photo_editor_name.setText("输入菜品名称");
											}else{
												photo_editor_name.setText("输入环境名称");
											}
										}
										dialog.dismiss();
									}
								});
								
								cancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v, 1000);
										dialog.dismiss();
									}
								});
							}
						});
					}
				});
				
				this.photo_editor_price.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						isEditorPicInfo = true;
						DialogUtil.showDialog(PhotoEditorActivity.this, R.layout.upload_pic_price_dialog_layout, new DialogUtil.DialogEventListener() {
							
							@Override
							public void onInit(View contentView, final PopupWindow dialog) {
								TextView title = (TextView) contentView.findViewById(R.id.title);
								final EditText content = (EditText) contentView.findViewById(R.id.content);
								Button cancel = (Button) contentView.findViewById(R.id.cancel);
								Button confirm = (Button) contentView.findViewById(R.id.confirm);
								title.setText("输入价格");
								content.setHint("输入价格");
								
								confirm.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										ViewUtils.preventViewMultipleClick(arg0, 1000);
										String temp = content.getText().toString();
										// Empty input, or input that is no number (a lone "."),
										// resets the price to the -1 "unset" marker.
										if(!CheckUtil.isEmpty(temp)){
											try{
												// The button shows the raw input text, while the
												// stored value is the parsed double.
												imageData.price = Double.parseDouble(temp);
												photo_editor_price.setText(temp);
											}catch(NumberFormatException e){
												photo_editor_price.setText("输入价格");
												imageData.price = -1;
											}
										}else{
											photo_editor_price.setText("输入价格");
											imageData.price = -1;
										}
										dialog.dismiss();
									}
								});
								
								cancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ViewUtils.preventViewMultipleClick(v, 1000);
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
	
	/**
	 * 设置菜色/环境按钮的点击监听
	 * @param position
	 */
	private void setOnEditorLostener(final int position){
		// Rebinds the two category buttons to the picture at position. Tapping dish turns a tag of
		// 0 or 2 into 1 and shows name and price. Tapping environment turns 0 or 1 into 2 and
		// hides the price. Tapping the category already chosen falls to default and only sets the
		// edited flag. The name and price are kept across a switch, so a dish changed to
		// environment keeps its name.
		if(this.uploadImageDataList != null && this.uploadImageDataList.list.size() != 0){
			final UploadImageData imageData = this.uploadImageDataList.list.get(position);
			//菜色
			this.photo_editor_dishes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					isEditorPicInfo = true;
					switch (imageData.typeTag) {
					case 0:
						PhotoEditorActivity.this.photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button_gou);
						PhotoEditorActivity.this.photo_editor_dishes.setTextColor(PhotoEditorActivity.this.getResources().getColor(R.color.text_color_white));
						PhotoEditorActivity.this.photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button);
						PhotoEditorActivity.this.photo_editor_environment.setTextColor(PhotoEditorActivity.this.getResources().getColor(R.color.text_color_new_deep_gray));
						if(CheckUtil.isEmpty(imageData.name)){
							PhotoEditorActivity.this.photo_editor_name.setText("输入菜品名称");
						}else{
							PhotoEditorActivity.this.photo_editor_name.setText(imageData.name);
						}
						photo_editor_price.setVisibility(View.VISIBLE);
						if(imageData.price == -1){
							photo_editor_price.setText("输入价格");
						}else{
							photo_editor_price.setText(imageData.price + "");
						}
						photo_editor_pic_info.setVisibility(View.VISIBLE);
						photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
						// The tag changes after the controls are updated; the name and price
						// listeners read it at click time.
						imageData.typeTag = 1;
						break;
					case 2:
						photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button_gou);
						photo_editor_dishes.setTextColor(getResources().getColor(R.color.text_color_white));
						
						photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button);
						photo_editor_environment.setTextColor(getResources().getColor(R.color.text_color_new_deep_gray));
						
						photo_editor_pic_info.setVisibility(View.VISIBLE);
						photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
						if(CheckUtil.isEmpty(imageData.name)){
							PhotoEditorActivity.this.photo_editor_name.setText("输入菜品名称");
						}else{
							PhotoEditorActivity.this.photo_editor_name.setText(imageData.name);
						}
						photo_editor_price.setVisibility(View.VISIBLE);
						if(imageData.price == -1){
							photo_editor_price.setText("输入价格");
						}else{
							photo_editor_price.setText(imageData.price + "");
						}
						imageData.typeTag = 1;
						break;

					default:
						break;
					}
				}
			});
			//环境
			this.photo_editor_environment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					isEditorPicInfo = true;
					switch (imageData.typeTag) {
					case 0:
						photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button_gou);
						photo_editor_environment.setTextColor(getResources().getColor(R.color.text_color_white));
						
						photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button);
						photo_editor_dishes.setTextColor(getResources().getColor(R.color.text_color_new_deep_gray));
						photo_editor_pic_info.setVisibility(View.VISIBLE);
						photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
						if(CheckUtil.isEmpty(imageData.name)){
							PhotoEditorActivity.this.photo_editor_name.setText("输入环境名称");
						}else{
							PhotoEditorActivity.this.photo_editor_name.setText(imageData.name);
						}
						photo_editor_price.setVisibility(View.GONE);
						imageData.typeTag = 2;
						break;
					case 1:
						photo_editor_environment.setBackgroundResource(R.drawable.upload_pic_button_gou);
						photo_editor_environment.setTextColor(getResources().getColor(R.color.text_color_white));
						
						photo_editor_dishes.setBackgroundResource(R.drawable.upload_pic_button);
						photo_editor_dishes.setTextColor(getResources().getColor(R.color.text_color_new_deep_gray));
						photo_editor_pic_info.setVisibility(View.VISIBLE);
						photo_editor_pic_info_layout.setVisibility(View.VISIBLE);
						if(CheckUtil.isEmpty(imageData.name)){
							PhotoEditorActivity.this.photo_editor_name.setText("输入环境名称");
						}else{
							PhotoEditorActivity.this.photo_editor_name.setText(imageData.name);
						}
						photo_editor_price.setVisibility(View.GONE);
						imageData.typeTag = 2;
						break;

					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 添加viewpage item
	 * @param picture_data
	 */
	private void addViewPageItem(ArrayList<String[]> picture_data)  {
		// Rebuilds every page: the shared list is emptied and refilled in order, so index i of
		// listViewPage matches index i of picture_data.
		if(this.listViewPage != null && this.listViewPage.size() >0){
			this.listViewPage.clear();
		}
		
		for(int i = 0; i < picture_data.size(); i++){
			View view = View.inflate(this,R.layout.photo_editor_viewpage_item, null);
			MyImageView photo_editor_image = (MyImageView) view.findViewById(R.id.photo_editor_image);
			String[] data = picture_data.get(i);
			// Loads element 1 of the entry, fitted inside the page, and passes the page index i
			// along with it.
			photo_editor_image.setImageByUrl(data[1], true, i, ImageView.ScaleType.FIT_CENTER);
			this.listViewPage.add(view);
		}
	}
	
	/**
	 * Keeps select_pic and the editing controls in step with the visible page; scroll events are
	 * ignored.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			select_pic = position;
			setOtherInfoView(position);
			setOnEditorLostener(position);
		}
		
	}
	
	
	
	/**
	 * Serves the prebuilt views in its list as pages, and each page's key object is the view
	 * itself; setList swaps in a new list without notifying the pager.
	 */
	public class MyPagerAdapter extends PagerAdapter{

		List<View> list = new ArrayList<View>();
		
		public MyPagerAdapter(ArrayList<View> listViewPage){
			this.list = listViewPage;
		}
		
		
		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// Nothing is removed while only one page remains, or when the position is past the end
			// of the list, which can happen after a delete has shrunk it.
			if(getCount() > 1 && position < list.size()){
				ViewPager pViewPager = (ViewPager) container;  
				pViewPager.removeView(list.get(position));
			}	
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page view itself as its
			// key.
			return view == object;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View, int)
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = (ViewPager) container;  
			// The view added is the one already stored in the list; no new view is made here.
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#saveState()
		 */
		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.View)
		 */
		@Override
		public void startUpdate(View container) {
			
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // Every existing page is reported as gone, so after notifyDataSetChanged the pager
		    // destroys and re-creates all pages from the current list.
		    return POSITION_NONE;
		}
		
		/**
		 * Called after a delete; the caller still has to call notifyDataSetChanged.
		 */
		public void setList(ArrayList<View> mlist){
			this.list = mlist;
		}
		
	}
	

}
