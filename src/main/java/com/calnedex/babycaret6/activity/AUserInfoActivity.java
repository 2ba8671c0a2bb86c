/*
 * Shows the user's portrait, name and mobile number plus a paged grid menu, and lets the user
 * replace the portrait from the gallery or the camera. onCreate looks up the views, attaches the
 * page listener and fills mMenuList with twelve entries before it builds the pager, because the
 * page count and each page's slice come from that list. Each page is a GridView of up to columns
 * entries with a matching dot in mDotLayout, and PageChange keeps one dot selected. Portrait
 * changes use startActivityForResult with request codes 1 (gallery), 2 (camera) and 3 (crop of the
 * camera photo), all handled in onActivityResult.
 */
package com.calnedex.babycaret6.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.adapter.MenuPagerAdapter;
import com.calnedex.babycaret6.adapter.UserGridViewAdapter;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.MenuBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.utils.BabyActivityManager;
import com.calnedex.babycaret6.utils.ScreenUtils;
import com.calnedex.babycaret6.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AUserInfoActivity extends ABaseActivity {

	private TextView mTitle;
	private RoundedImageView mUserPortrait;
	private TextView mUserName;
	private TextView mUserMobile;

	private Bitmap mBitmap;
	private Dialog mDialog = null;

	/**
	 * Menu entries in display order; initViewPager cuts this list into pages of columns items
	 * each.
	 */
	private List<MenuBean> mMenuList = new ArrayList<MenuBean>();
	
	private ViewPager mUserPager;
	private LinearLayout mDotLayout;
	private List<View> mViewList = new ArrayList<View>();
	
	/**
	 * Items per page and grid columns per page; getPagerCount, viewPagerItem and setNumColumns all
	 * read this value, so changing it reshapes both the paging and the grid.
	 */
	private int columns = 3;
	
	private RequestBean mRequestBean;
	private DataBean reqDataBean, ackDataBean ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initViews();
		setListeners();
		setItem();
		initViewPager();
	}
	
	private void initViews(){
		mTitle = (TextView)findViewById(R.id.title_name);
		mUserPortrait = (RoundedImageView)findViewById(R.id.user_portrait);
		mUserName = (TextView)findViewById(R.id.user_name);
		mUserMobile = (TextView)findViewById(R.id.user_mobile);
		mUserPager = (ViewPager)findViewById(R.id.user_viewpager);
		mDotLayout = (LinearLayout) findViewById(R.id.dots_container);
		
		mTitle.setText(getString(R.string.user_info));
	}
	
	private void setListeners(){
		mUserPager.setOnPageChangeListener(new PageChange());
	}
	
	private void setItem(){
		mMenuList.add(new MenuBean(0, getString(R.string.call), R.drawable.menu_call));
		mMenuList.add(new MenuBean(1, getString(R.string.talk), R.drawable.menu_talk));
		mMenuList.add(new MenuBean(2, getString(R.string.listener), R.drawable.menu_listener));
		mMenuList.add(new MenuBean(3, getString(R.string.shoot), R.drawable.menu_shoot));
		mMenuList.add(new MenuBean(4, getString(R.string.set), R.drawable.menu_set));
		mMenuList.add(new MenuBean(5, getString(R.string.contact), R.drawable.menu_contact));
		mMenuList.add(new MenuBean(6, getString(R.string.cost), R.drawable.menu_cost));
		mMenuList.add(new MenuBean(7, getString(R.string.alarm), R.drawable.menu_alarm));
		mMenuList.add(new MenuBean(8, getString(R.string.fence), R.drawable.menu_fence));
		mMenuList.add(new MenuBean(9, getString(R.string.find), R.drawable.menu_find));
		mMenuList.add(new MenuBean(10, getString(R.string.reroot), R.drawable.menu_reroot));
		mMenuList.add(new MenuBean(11, getString(R.string.poweroff), R.drawable.menu_poweroff));
		
	}
	
	/**
	 * The dialog and its three buttons are built on the first call and kept in mDialog; later
	 * calls show the same instance again.
	 */
	public void updateUserPortrait(View view){
		if (mDialog == null){
			mDialog = new Dialog(this, R.style.content_dialog);
			mDialog.setCanceledOnTouchOutside(false);
			View mView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_img, null);
			Button photoBtn = (Button)mView.findViewById(R.id.photo_btn);
			Button takePhotoBtn = (Button)mView.findViewById(R.id.take_photo_btn);
			Button cancelBtn = (Button)mView.findViewById(R.id.cancle_btn);
			 
			View.OnClickListener mDialogClickListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					switch (v.getId()){
					case R.id.photo_btn:
						// Request code 1 asks a content picker for an image with crop extras and
						// asks for the bitmap to come back inline under "data", which
						// onActivityResult reads.
						Intent intentpho = new Intent(Intent.ACTION_GET_CONTENT,null);
						intentpho.setType("image/*");
						intentpho.putExtra("crop", "true");
						intentpho.putExtra("aspectX", 1);// 裁剪框比例
						intentpho.putExtra("aspectY", 1);
						intentpho.putExtra("outputX", 200);// 输出图片大小
						intentpho.putExtra("outputY", 200);
						intentpho.putExtra("scale", true);
						intentpho.putExtra("return-data", true);
						intentpho.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						intentpho.putExtra("noFaceDetection", true); // no face detection
						startActivityForResult(intentpho, 1);
						mDialog.dismiss();
						break;
					case R.id.take_photo_btn:
						// Camera capture is offered only when external storage is mounted;
						// otherwise nothing happens and the dialog stays open. The photo path here
						// must match the path onActivityResult reads for request code 2.
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/babycare.png");
							Uri uri = Uri.fromFile(file);
							Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent1, 2);
							mDialog.dismiss();
						}
						break;
					case R.id.cancle_btn:
						mDialog.dismiss();
						break;
					default:
						break;
					}
				}
				
			};
			photoBtn.setOnClickListener(mDialogClickListener);
			takePhotoBtn.setOnClickListener(mDialogClickListener);
			cancelBtn.setOnClickListener(mDialogClickListener);
			mDialog.setContentView(mView);
			mDialog.show();
		}else{
			mDialog.show();
		}
	}
	
	/**
	 * This handler and the next three all open ACaptureActivity, whichever button was tapped.
	 */
	public void addChildren(View view){
		Intent intent = new Intent(this, ACaptureActivity.class);
		startActivity(intent);
	}
	
	public void updateUserInfo(View view){
		Intent intent = new Intent(this, ACaptureActivity.class);
		startActivity(intent);
	}
	
	public void clear(View view){
		Intent intent = new Intent(this, ACaptureActivity.class);
		startActivity(intent);
	}
	
	public void aboutCalnedex(View view){
		Intent intent = new Intent(this, ACaptureActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Calls popAllActivityExceptOne on the shared BabyActivityManager, opens the login screen and
	 * then finishes this activity.
	 */
	public void loginout(View view){
		BabyActivityManager.getBabyActivityManager().popAllActivityExceptOne();
		Intent intent = new Intent(this, ALoginActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	
	private void initViewPager() {
		// One page view and one dot per page are added in the same order, so dot child i stands
		// for page i, as PageChange expects.
		for (int i = 0; i < getPagerCount(); i++) {
			mViewList.add(viewPagerItem(i));
			// The dot's width and height both come from the main_dot_wid dimension read as text:
			// the part before "dip" is parsed, cut to an int and passed to ScreenUtils.dpTopx. The
			// margins of 5 are set directly as pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ScreenUtils.dpTopx(this,
							(int) Double.parseDouble(
									getResources().getString(R.dimen.main_dot_wid).split("dip")[0])),
							ScreenUtils.dpTopx(this, 
									(int) Double.parseDouble(
											getResources().getString(R.dimen.main_dot_wid).split("dip")[0]))));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			mDotLayout.addView(dotsItem(i), layoutParams);

		}
		MenuPagerAdapter mVpAdapter = new MenuPagerAdapter(mViewList);
		mUserPager.setAdapter(mVpAdapter);
		// The pager starts on page 0, so the first dot is marked selected before any page change
		// fires.
		mDotLayout.getChildAt(0).setSelected(true);
	}
	
	/**
	 * Ceiling division of entries by columns: 12 entries with 3 columns give 4 pages, while 13
	 * entries would give 4 full pages plus 1 for the leftover entry, 5 in all.
	 */
	private int getPagerCount() {
		int count = mMenuList.size();
		return count % columns == 0 ? count / columns : count / columns + 1;
	}

	private ImageView dotsItem(int position) {
		View layout = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_dots_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.user_dot);
		// The dot's id is set to its page index.
		iv.setId(position);
		return iv;
	}

	private View viewPagerItem(int position) {
		View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.menu_gridview);
		List<MenuBean> subList = new ArrayList<MenuBean>();
		// Takes entries from position*columns up to the smaller of (position+1)*columns and the
		// list size; with 13 entries, page 4 holds only index 12. Copying into a new ArrayList
		// means the adapter does not hold a subList view of mMenuList.
		subList.addAll(mMenuList.subList(position * columns, (columns * (position+1)) > mMenuList.size() ? mMenuList.size() : columns * (position+1)));
		UserGridViewAdapter mGvAdapter = new UserGridViewAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		//将GridView中的内容包含在mViewPager中
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item on every page opens the same ABabyInfoActivity; the clicked position
				// and id are not used.
				Intent intent = new Intent(AUserInfoActivity.this, ABabyInfoActivity.class);
				startActivity(intent);
			}
		});
		// Returns the GridView rather than the inflated root, and the pager shows that GridView as
		// the page.
		return gridview;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				// Request codes 1 and 3 both expect the cropped bitmap inline as the "data" extra;
				// a null intent, as on cancel, leaves the current portrait unchanged.
				mBitmap = data.getParcelableExtra("data");
				mUserPortrait.setImageBitmap(mBitmap);
			}
			break;
		case 2:
			// A camera given EXTRA_OUTPUT writes the file and usually returns no data, so the
			// saved file is sent to crop with request code 3. A cancelled camera leaves any file
			// of an earlier photo, so only RESULT_OK goes on to crop.
			if (resultCode == RESULT_OK && data == null){
				try {
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/babycare.png");
					if (file.exists()){
						// The crop request uses the same 1:1 ratio and 200 by 200 output as the
						// gallery path and comes back as request code 3. Any exception while
						// building or starting it is logged and shown as a toast rather than
						// passed on.
						Intent intent4 = new Intent("com.android.camera.action.CROP");  
		                intent4.setDataAndType(Uri.fromFile(file), "image/*");
		                intent4.putExtra("crop", "true");
		                intent4.putExtra("aspectX", 1);
		                intent4.putExtra("aspectY", 1);
		                intent4.putExtra("outputX", 200);
		                intent4.putExtra("outputY", 200);
		                intent4.putExtra("return-data", true);
		                startActivityForResult(intent4, 3); 	
					}
	            } catch (Exception ex) {  
	            	ex.printStackTrace();
	            	showMessageToast("无法裁剪照片");
	            }  
			}
			break;
		case 3:
			if (data != null){
				mBitmap = data.getParcelableExtra("data"); 
				mUserPortrait.setImageBitmap(mBitmap);
			}
			break;
		default:
			break;
		}
	}
	
	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Clears every dot, then selects the dot at the new page index, relying on one dot per
			// page in page order.
			for (int i = 0; i < mDotLayout.getChildCount(); i++) {
				mDotLayout.getChildAt(i).setSelected(false);
		                }
			mDotLayout.getChildAt(position).setSelected(true);
		        }
	   }
}
