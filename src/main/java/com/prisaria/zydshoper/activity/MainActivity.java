/*
 * Hosts a three-tab pager and offers public entry points for user data, location, photo picking,
 * phone dialing and the stored user id. On creation it builds the views and fetches user and
 * account data with the stored user_id. It also starts one location request and sets up the push
 * SDK with that id as alias. Asynchronous results go back through ResultCallback objects held in
 * fields and are mostly posted to okHandler, so each kind of request has one pending callback that
 * a newer request replaces. Location and image work first check runtime permissions, park the
 * callback in a field while the prompt is up, and resume from onRequestPermissionsResult. IsTab
 * tracks the visible tab and decides which fragment receives refreshed data and how the back key
 * behaves.
 */
package com.prisaria.zydshoper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.squareup.okhttp.Request;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseFragmentActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.dialog.HeadPortraitDialog;
import com.prisaria.zydshoper.dialog.MapPortraitDialog;
import com.prisaria.zydshoper.fragment.HomeFragment;
import com.prisaria.zydshoper.fragment.MeFragment;
import com.prisaria.zydshoper.fragment.ShopFragment;
import com.prisaria.zydshoper.fragment.base.BaseFragment;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.server.DemoIntentService;
import com.prisaria.zydshoper.server.DemoPushService;
import com.prisaria.zydshoper.utils.CacheFileUtils;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.ImageTools;
import com.prisaria.zydshoper.utils.SharePreUtil;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, TencentLocationListener,HeadPortraitDialog.OnPortraitClickListener {
	/**
	 * Request code for the storage and phone-state prompt made by requestPermission.
	 */
	private static final int REQUEST_PERMISSION = 0;
	private TextView txt_menu_bottom_home, txt_menu_bottom_me,
			txt_menu_bottom_shop;
	private ImageView title_bar_more,title_bar_change;
	// =========================界面变量===========================//
	private ViewPager viewPager_content;
	private View bottom_layout;
	public HeadPortraitDialog mHeadPortraitDialog;
	// =========================界面变量===========================//

	// ========================适配器================================//
	// adapter
	private FragmentAdapter adapter;

	// ========================模块变量================================//
	// 用户模块
	private HomeFragment homeFragment;
	private ShopFragment shopFragment;
	private MeFragment meFragment;
	// 模块变量
	private final int TAB_HOME = 0, TAB_SHOP = 1, TAB_ME = 2;
	private RelativeLayout progress;
	/**
	 * IsTab holds the visible tab as 1, 2 or 3 and starts at 0. The other ints are request codes:
	 * 1001 and 1002 serve as permission codes here, and the same values appear as literals for the
	 * camera and album activity results.
	 */
	private int IsTab,REQUEST_TAKE_UPDATA = 1001,INSTALL_PACKAGES_REQUESTCODE=1005,GET_UNKNOWN_APP_SOURCES=1006,REQUEST_TAKE_IMAGE = 1002,REQUEST_LOCATION = 1003,REQUEST_CODE_ASK_CALL_PHONE=1004;//头像获取
	/**
	 * Path of the image being produced: the camera writes straight to it, and the album branch
	 * reuses it as the target of the compressed copy.
	 */
	private String fileName;
	/**
	 * Static, so shared across instances; takeImage replaces it with an empty list each time, and
	 * only camera captures add to it.
	 */
	public static ArrayList<String> filePaths;
	// ========================适配器================================//
	// ========================功能变量================================//
	// 定位变量
	public TencentLocation latLng;
	/**
	 * firstTime is the last back press on the home tab, used for the two-second exit window;
	 * timeLocation is stamped on each successful fix.
	 */
	private long firstTime = 0,timeLocation;
	/**
	 * Created once in location and reused for every later request.
	 */
	private TencentLocationRequest request;
	private TencentLocationManager locationManager;

	/**
	 * Set to the live activity in onCreate.
	 */
	private static MainActivity mainActivity;
	/**
	 * Returns the instance recorded by onCreate once one has run.
	 */
	public static MainActivity initMainActity() {
		if (mainActivity == null) {
			mainActivity = new MainActivity();
		}
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		initID();
		initView();
		initListner();
		getUserInfo();
		getAccountInfo();
		// Runs a first fix with a no-op callback so that latLng gets filled and takeMapIntent can
		// skip a fresh request.
		getLocation(new ResultCallback() {
			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onFailed(String becase) {

			}
		});//最初加载定位
		String uid = SharePreUtil.GetShareString(mContext, "user_id");
		PackageManager pkgManager = getPackageManager();
		// 读写 sd card 权限
		boolean sdCardWritePermission =
				pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		// read phone state 权限
		boolean phoneSatePermission =
				pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

		// Push starts only when phone state is granted and, from Android M on, storage write is
		// granted too; the intent service below is registered either way.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || sdCardWritePermission) && phoneSatePermission) {
			PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		}
		// 注册 DemoIntentService 接收推送数据
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		// Hyphens become underscores before the id is bound as push alias, so ab-12 becomes ab_12.
		if(uid.contains("-")){
			uid=uid.replaceAll("-","_");
		}
		PushManager.getInstance().bindAlias(mContext,uid);
	}

	private void test() {
		Double.parseDouble("int");
	}
	private void requestPermission() {

		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION);

	}

	private void initListner() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * F,获取用户信息
	 */
	public void getUserInfo() {
		// Reads user_id from shared preferences; the reply either caches user_info and refreshes
		// the visible page or sends the user back to login.
		String uid = SharePreUtil.GetShareString(mContext, "user_id");
		final OkHttpManager.Param[] params = {
				new OkHttpManager.Param("user_id", uid) };
		Log.i("dove", HandlerCode.getUSERINFO+"-"+uid);
		OkHttpManager.getInstance().postNet(HandlerCode.getUSERINFO,
				new OkHttpManager.ResultCallback() {

					@Override
					public void onFailed(Request request, Exception e) {
						// On a network failure the cached user_info decides the outcome: with a
						// cached copy the user stays, without one they are logged out.
						progress.setVisibility(View.GONE);
						Toast.makeText(mContext, "用户信息获取失败，请重新登录",
								Toast.LENGTH_SHORT).show();
						String userInfo = SharePreUtil.GetShareString(
								mContext, "user_info");
						if (TextUtils.isEmpty(userInfo)) {
							Toast.makeText(mContext, "用户信息获取失败，请重新登录",
									Toast.LENGTH_SHORT).show();
							jumpBackLogin();
						}
					}

					@Override
					public void onSuccess(String response) {
						Log.i("sunjian", "用户信息" + response);
						progress.setVisibility(View.GONE);
						Gson gson = new Gson();
						try {
							Result result = gson.fromJson(response,
									Result.class);
							if (result != null) {
								// Error 0 caches the raw response. Error 1 shows the server
								// message and logs out. Any other code, a null parse or a parse
								// exception also logs out.
								if (result.getError() == 0) {
									SharePreUtil.SetShareString(mContext,
											"user_info", response);
									Log.i("dove", "展示用户信息模块"+IsTab);
									// IsTab is 1 (home) or 2 (shop), or 0 before any tab is chosen.
									if(IsTab!=3){
										homeFragment.getUserInfo();
									}
									// On the settings tab the me page reloads its data instead of
									// the home page.
									if(IsTab==3){
										meFragment.initData();
									}
								} else if (result.getError() == 1) {

									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);
									Toast.makeText(mContext,
											er.getMsg() + ",请重新登录",
											Toast.LENGTH_SHORT).show();
									jumpBackLogin();
								} else {
									Toast.makeText(mContext, "用户信息获取失败，请重新登录",
											Toast.LENGTH_SHORT).show();
									jumpBackLogin();
								}
							} else {
								Toast.makeText(mContext, "用户信息获取失败，请重新登录",
										Toast.LENGTH_SHORT).show();
								jumpBackLogin();
								Log.i("dove", "2获取用户信息请求数据解析异常");
							}
						} catch (Exception e) {
							Toast.makeText(mContext, "用户信息获取失败，请重新登录",
									Toast.LENGTH_SHORT).show();
							jumpBackLogin();
							Log.i("dove", "获取用户信息请求数据解析异常");
							e.printStackTrace();
						}

					}
				}, params);

	}

	private void jumpBackLogin() {
		// Blanking user_id drops the stored login before LoginActivity opens and this activity
		// finishes.
		SharePreUtil.SetShareString(mContext, "user_id", "");
		startActivity(new Intent(mContext, LoginActivity.class));
		finish();
	}

	/**
	 * F,获取用户帐户资金信息
	 */
	public void getAccountInfo() {
		// Same request shape as getUserInfo but against the score endpoint; failures here only
		// toast or log and never log the user out.
		String uid = SharePreUtil.GetShareString(mContext, "user_id");
		Log.i("dove", "uid--"+uid);
		final OkHttpManager.Param[] params = {
				new OkHttpManager.Param("user_id", uid)};
		Log.i("dove", ""+HandlerCode.getUserScore);
		OkHttpManager.getInstance().postNet(HandlerCode.getUserScore,
				new OkHttpManager.ResultCallback() {

					@Override
					public void onFailed(Request request, Exception e) {
						progress.setVisibility(View.GONE);
						Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(String response) {
						Log.i("sunjian", response);
						progress.setVisibility(View.GONE);
						Gson gson = new Gson();
						try {
							Result result = gson.fromJson(response, Result.class);
							if (result != null) {
								if (result.getError() == 0) {
									// Cached as user_AccountInfo; the home page is refreshed
									// unless the settings tab is showing.
									SharePreUtil.SetShareString(mContext,
											"user_AccountInfo", response);
									if(IsTab!=3)
									homeFragment.getAccountInfo();

								} else if(result.getError() == 1){
									ErrorResult er = gson.fromJson(response,ErrorResult.class);
									Log.i("dove", "获取账户信息"+er.getMsg());

								} else {
									Log.i("dove", "获取账户信息失败");
								}
							} else {
								Log.i("dove", "2获取账户信息请求数据解析异常");
							}
						} catch (Exception e) {
							Log.i("dove", "获取账户信息请求数据解析异常");
							e.printStackTrace();
						}
					}
				}, params);

	}
	/**
	 * Opens the map dialog for the given target coordinates, using the cached fix when there is
	 * one and otherwise fetching a fresh fix first.
	 */
	public void takeMapIntent(final String lat, final String lon) {
		okHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					MapPortraitDialog mMapPor = null;
					progress.setVisibility(View.VISIBLE);
					// A cached fix opens the dialog at once; without one, getLocation stores this
					// callback as the single pending location callback.
					if(latLng!=null){
						progress.setVisibility(View.GONE);
						mMapPor = new MapPortraitDialog(mContext, latLng, lat, lon);
						mMapPor.show();

					}else{
						getLocation(new ResultCallback() {
							@Override
							public void onSuccess(String response) {
								progress.setVisibility(View.GONE);
								// onLocationChanged sets latLng before it posts this success
								// callback, so latLng is non-null here.
								MapPortraitDialog mMapPor = new MapPortraitDialog(mContext,latLng,lat,lon);
								mMapPor.show();
							}

							@Override
							public void onFailed(String becase) {
								progress.setVisibility(View.GONE);
							}
						});
					}

				}catch (Exception e){
					progress.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * F,选择头像
	 */
	private ResultCallback tiCallback,reCallback,lcreCallback;
	/**
	 * Callback of the most recent location request, replaced by each call to location; it is
	 * package-visible so LocalLocationRunnable can answer it from the cached fix.
	 */
	ResultCallback lcCallback;
	/**
	 * Without storage permission the callback waits in reCallback, and the REQUEST_TAKE_IMAGE
	 * result calls takeImage again; with permission, tiCallback is set and the source dialog is
	 * shown.
	 */
	public void takeImage(final ResultCallback callback) {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			this.reCallback=callback;
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_TAKE_IMAGE);
		} else {
			this.tiCallback = callback;
			// A new list per pick, so paths from earlier picks are not carried over.
			filePaths=new ArrayList<>();
			// The page asks from the bridge's thread: the dialog is shown on okHandler's looper.
			okHandler.post(new Runnable() {
				@Override
				public void run() {
					mHeadPortraitDialog = new HeadPortraitDialog(MainActivity.this,0);
					mHeadPortraitDialog.show();
				}
			});
		}
	}
	/**
	 * F,获取定位
	 */
	public void getLoc(final ResultCallback callback){
		// Same as getLocation under a shorter name.
		getLocation(callback);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Dispatches on the request code: a grant resumes the operation that asked, a denial
		// toasts, and unknown codes go to the superclass.
		if (requestCode == REQUEST_CODE_ASK_CALL_PHONE) {
			if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// mUrlPhone holds the number that onCallPhone received before it raised the
				// prompt.
				onCallPhone(mUrlPhone);
			} else {
				Toast.makeText(mContext, "请您开启权限拨打电话", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == REQUEST_TAKE_UPDATA){
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Log.i("dove", "隐私权限开启失败");
			}
		}else if(requestCode == REQUEST_TAKE_IMAGE){
			if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takeImage(reCallback);
			}else{
				Toast.makeText(mContext, "请先开启权限",Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == REQUEST_LOCATION){
			// Only the coarse location permission, checked afresh rather than read from
			// grantResults, decides whether to go on, so phone state and storage may be denied.
			// Before M there are no runtime grants, so location starts directly.
			String[] mpermissions = {
					Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (mContext.checkSelfPermission(mpermissions[0]) == PackageManager.PERMISSION_GRANTED){
					location(lcreCallback);
				} else {
					Toast.makeText(mContext, "请先开启权限",Toast.LENGTH_SHORT).show();
				}
			}else {
				location(lcreCallback);
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void hideBottom(boolean hb){
		Log.i("dove", "hideBottom--"+hb);
	}
	/**
	 * Goes straight to location when coarse location is already granted; otherwise it prompts for
	 * location, phone state and storage together.
	 */
	public void getLocation(final ResultCallback callback) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// The callback waits in lcreCallback; the REQUEST_LOCATION branch starts location with it.
			this.lcreCallback = callback;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_LOCATION);
		} else {
			location(callback);
		}
	}
	private String mUrlPhone;
	/**
	 * On M and later without CALL_PHONE, the number is kept and the permission result dials it.
	 * ACTION_DIAL opens the dialer with the URI and does not place the call itself.
	 */
	public void onCallPhone(String urlPhone) {
		mUrlPhone=urlPhone;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.CALL_PHONE);
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mActivity,
						new String[] { Manifest.permission.CALL_PHONE },
						REQUEST_CODE_ASK_CALL_PHONE);
			} else {
				Intent mIntent = new Intent();
				mIntent.setAction(Intent.ACTION_DIAL);
				mIntent.setData(Uri.parse(urlPhone));
				startActivity(mIntent);
			}
		} else {
			Intent mIntent = new Intent();
			mIntent.setAction(Intent.ACTION_DIAL);
			mIntent.setData(Uri.parse(urlPhone));
			startActivity(mIntent);
		}
	}

	public void initID() {
		bottom_layout=findViewById(R.id.layout_menu_bottom);
		// The shared title bar from the layout is hidden on this screen.
		findViewById(R.id.title_up_layout).setVisibility(View.GONE);
		progress = (RelativeLayout) findViewById(R.id.loading);
		viewPager_content = (ViewPager) findViewById(R.id.viewPager_content);
		txt_menu_bottom_home = (TextView) findViewById(R.id.txt_menu_bottom_home);
		txt_menu_bottom_shop = (TextView) findViewById(R.id.txt_menu_bottom_shop);
		txt_menu_bottom_me = (TextView) findViewById(R.id.txt_menu_bottom_me);

		title_bar_more = (ImageView) findViewById(R.id.title_bar_more);
		title_bar_change = (ImageView) findViewById(R.id.title_bar_change);

		// 添加部分监听事件
		txt_menu_bottom_home.setOnClickListener(this);
		txt_menu_bottom_shop.setOnClickListener(this);
		txt_menu_bottom_me.setOnClickListener(this);
		title_bar_more.setOnClickListener(this);
		title_bar_change.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	public void initView() {
		// The shop and me instances made here are the ones the adapter hands out; getItem replaces
		// the home one.
		homeFragment = new HomeFragment();
		shopFragment = new ShopFragment();
		meFragment = new MeFragment();
		adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager_content.setAdapter(adapter);
		setSelected(txt_menu_bottom_home);
		viewPager_content.setCurrentItem(TAB_HOME, false);
		// ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept alive.
		viewPager_content.setOffscreenPageLimit(0);
		// This first title differs from the one set when the home tab is selected later.
		setTitleName("首页");
		viewPager_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.i("dove", "当前模块"+position);
				// Swiping mirrors onClick: positions 0, 1 and 2 set IsTab to 1, 2 and 3, with the
				// matching title bar buttons and title.
				switch (position) {
					case 0:
						IsTab = 1;
						title_bar_more.setVisibility(View.GONE);//当前界面不显示更多
						title_bar_change.setVisibility(View.GONE);
						setSelected(txt_menu_bottom_home);
						viewPager_content.setCurrentItem(TAB_HOME, false);
						setTitleName("商家中心");
						break;

					case 1:
						IsTab = 2;
						title_bar_more.setVisibility(View.VISIBLE);
						title_bar_change.setVisibility(View.VISIBLE);
						setSelected(txt_menu_bottom_shop);
						viewPager_content.setCurrentItem(TAB_SHOP, false);
						setTitleName("店铺管理");
						break;
					case 2:
						IsTab = 3;
						title_bar_more.setVisibility(View.GONE);//当前界面不显示更多
						title_bar_change.setVisibility(View.GONE);
						setSelected(txt_menu_bottom_me);
						viewPager_content.setCurrentItem(TAB_ME, false);
						setTitleName("设置");
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each bottom tab sets IsTab, shows the more and change buttons only on the shop tab,
		// highlights its label and jumps without animation.
		switch (v.getId()) {
			case R.id.txt_menu_bottom_home:
				IsTab = 1;
				title_bar_more.setVisibility(View.GONE);//当前界面不显示更多
				title_bar_change.setVisibility(View.GONE);
				setSelected(txt_menu_bottom_home);
				viewPager_content.setCurrentItem(TAB_HOME, false);
				setTitleName("商家中心");
				break;
			case R.id.txt_menu_bottom_shop:
				IsTab = 2;
				title_bar_more.setVisibility(View.VISIBLE);
				title_bar_change.setVisibility(View.VISIBLE);
				setSelected(txt_menu_bottom_shop);
				viewPager_content.setCurrentItem(TAB_SHOP, false);
				setTitleName("店铺管理");
				break;
			case R.id.txt_menu_bottom_me:
				IsTab = 3;
				title_bar_more.setVisibility(View.GONE);//当前界面不显示更多
				title_bar_change.setVisibility(View.GONE);
				setSelected(txt_menu_bottom_me);
				viewPager_content.setCurrentItem(TAB_ME, false);
				setTitleName("设置");
				break;
		}
	}

	/**
	 * Clears all three labels first so that only the given one shows as selected.
	 */
	public void setSelected(TextView textView) {
		txt_menu_bottom_home.setSelected(false);
		txt_menu_bottom_shop.setSelected(false);
		txt_menu_bottom_me.setSelected(false);
		textView.setSelected(true);
	}

	/**
	 * Supplies the pager's three fixed pages by position.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {

		private final int TAB_COUNT = 3;

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int id) {
			// FragmentPagerAdapter asks for an item only when it holds no fragment for that
			// position. The home case builds a new HomeFragment and stores it in homeFragment, so
			// user and account refreshes reach the page on screen.
			BaseFragment baseFragment = null;
			switch (id) {
				case TAB_HOME:
					baseFragment =homeFragment = new HomeFragment();
					break;
				case TAB_SHOP:
					baseFragment = shopFragment;
					break;
				case TAB_ME:
					baseFragment = meFragment;
					break;
			}
			return baseFragment;
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

	}
	@Override
	public void OnPortraitClick(int id) {
		// Called by the source dialog to choose camera or album; exceptions are printed and no
		// callback is sent.
		switch (id) {
			case R.id.pop_ll_camera:
				// 执行拍照
				try {
					goTakePhoto();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.pop_ll_phone_album:
				try {
					goChoosePics();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}


	/**
	 * 从相册中获取图片数据
	 */
	protected void goChoosePics() {
		// The result comes back in onActivityResult under request code 1002.
		try {
			Intent picture = new Intent(Intent.ACTION_PICK);
			picture.setType("image/*");
			startActivityForResult(picture, 1002);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行拍照操作
	 */
	protected void goTakePhoto() {
		// The camera writes the full image to a fresh cache path shared through FileProvider,
		// whose authority is the package name plus .provider. onActivityResult then reads fileName
		// rather than the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileName = CacheFileUtils.getUpLoadPhotosPath();
		Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()+".provider",
				new File(fileName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, 1001);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return without calling tiCallback at all.
		if (requestCode != GET_UNKNOWN_APP_SOURCES && resultCode == RESULT_OK) {
			switch (requestCode) {
				// Camera branch: the captured file goes through ImageTools with 640 by 640 and is
				// written back over itself. A non-null bitmap adds the path to filePaths and
				// returns HandlerCode.imgStr2String of that path.
				case 1001:
					try {
						Log.i("dove", "fileName-"+fileName);
						// 压缩图片文件
						if (!TextUtils.isEmpty(fileName)) {
							// 进行压缩处理
							Bitmap bitmap = ImageTools.convertToBitmap(fileName,
									640, 640);
							ImageTools.saveBitmap(bitmap,
									fileName);

							Log.i("dove", "path : " + fileName);
							if (bitmap != null) {
								filePaths.add(fileName);
								okHandler.post(new Runnable() {
									@Override
									public void run() {
										tiCallback.onSuccess(HandlerCode.imgStr2String(fileName));
									}
								});

							} else {
								okHandler.post(new Runnable() {
									@Override
									public void run() {
										tiCallback.onFailed("图片访问失败");
									}
								});
							}
						} else {
							okHandler.post(new Runnable() {
								@Override
								public void run() {
									tiCallback.onFailed("图片访问失败");
								}
							});
						}
					} catch (Exception e) {
						okHandler.post(new Runnable() {
							@Override
							public void run() {
								tiCallback.onFailed("图片访问失败");
							}
						});
						e.printStackTrace();
					}
					break;

				case 1002:
					try {
						// Album branch: the picked URI is resolved to a file path through the
						// MediaStore DATA column. With no cursor the URI path itself is used, and
						// a missing row or column yields an empty path.
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = mActivity.getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						String picturePath = "";
						if (cursor != null) {
							boolean found = cursor.moveToFirst();
							int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
							picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : "";
							Log.i("dove", "path : " + picturePath);
							cursor.close();
						} else {
							picturePath = selectedImage.getPath();
						}
						// 压缩图片文件
						if (!TextUtils.isEmpty(picturePath)) {
							// The picked file is left untouched; its compressed copy goes to a new
							// cache path, and that copy is what gets returned.
							fileName = CacheFileUtils.getUpLoadPhotosPath();
							// 进行压缩处理
							Bitmap bitmap = ImageTools.convertToBitmap(picturePath,
									640, 640);
							ImageTools.saveBitmap(bitmap,
									fileName);
							okHandler.post(new Runnable() {
								@Override
								public void run() {
									tiCallback.onSuccess(HandlerCode.imgStr2String(fileName));
								}
							});
						} else {
							Toast.makeText(mContext, "图片获取失败",
									Toast.LENGTH_SHORT).show();
							okHandler.post(new Runnable() {
								@Override
								public void run() {
									tiCallback.onFailed("图片访问失败");
								}
							});
						}
					} catch (Exception e) {
						okHandler.post(new Runnable() {
							@Override
							public void run() {
								tiCallback.onFailed("图片访问失败");
							}
						});
						e.printStackTrace();
					}
					break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Stops updates in case a request is still running when the activity goes away.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		super.onDestroy();
	}
	/**
	 * Bound to the looper of the thread that creates the activity; every posted callback runs
	 * there.
	 */
	private Handler okHandler=new Handler(Looper.myLooper());
	/**
	 * Callback that carries results as strings: onSuccess gets the value and onFailed gets a
	 * message.
	 */
	public static abstract class ResultCallback {
		/**
		 * 失败时的调用
		 *
		 * @param reason 失败信息
		 */
		public abstract void onFailed(String reason);

		/**
		 * 成功时的调用
		 *
		 * @param response 返回的结果
		 */
		public abstract void onSuccess(String response);
	}
	/**
	 * F,获取UID
	 */
	public void getUid(ResultCallback callback) {
		// The id is read now and delivered through okHandler, so the callback runs on that looper
		// rather than inside the caller's stack.
		final String uid=SharePreUtil.GetShareString(mContext, "user_id");
		okHandler.post(new Runnable(){
			@Override
			public void run() {
			callback.onSuccess(uid);
			}
		});
	}
	/**
	 * F,android 定位
	 * 回调结果: 纬度+经度+区 latLng.getLatitude()+","+latLng.getLongitude()+","+latLng.getDistrict();
	 */
	private void location(ResultCallback callback){
		// Stores the callback first, because both the failure path here and onLocationChanged
		// answer lcCallback.
		this.lcCallback=callback;
		if (request == null)
			request = TencentLocationRequest.create();
		locationManager = TencentLocationManager.getInstance(this);
		// A non-zero return means the request was not registered, so the failure is reported at
		// once; 0 leaves the answer to onLocationChanged.
		int error = locationManager.requestLocationUpdates(request, this);
		switch (error) {
			case 0:
				break;
			default:
				Toast.makeText(mContext, error+"-定位失败，请检查权限或类库", Toast.LENGTH_SHORT)
						.show();
				lcCallback.onFailed( "定位失败");
				break;
		}
	}
	/**
	 * 腾讯定位结果回调
	 */
	@Override
	public void onLocationChanged(final TencentLocation tencentLocation, int errorNo, String reason) {
		// A good fix is cached in latLng with its time and sent as latitude,longitude,district;
		// for example, 30.5 and 114.3 give 30.5,114.3, followed by the district name.
		if (errorNo == TencentLocation.ERROR_OK) {
			timeLocation=System.currentTimeMillis();
			latLng=tencentLocation;
			okHandler.post(new Runnable(){
				@Override
				public void run() {
					lcCallback.onSuccess(tencentLocation.getLatitude()+","+tencentLocation.getLongitude()+","+tencentLocation.getDistrict());
					Log.i("dove", "返回定位-"+latLng.getLatitude()+","+latLng.getLongitude()+","+tencentLocation.getDistrict());
				}
			});
		} else {
			Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
			okHandler.post(new Runnable(){
				@Override
				public void run() {
					lcCallback.onFailed("定位失败");
				}
			});
			Log.i("dove", errorNo+"onStatusUpdate"+"定位失败");
		}
		// Removing updates after the first result, good or bad, makes each request one-shot.
		locationManager.removeUpdates(this);
	}
	/**
	 * 定位状态回调
	 */
	@Override
	public void onStatusUpdate(String name, int status, String statusDesc) {
		// Statuses 0, 2, 4, 5 and -1 report failure to lcCallback directly, not through okHandler.
		// Statuses 1 and 3 are only logged, and any other value logs desc as 1.
		String desc = "1";
		switch (status) {
			case 0:
				desc = "模块关闭";
				lcCallback.onFailed(desc);
				break;

			case 1:
				desc = "模块开启";
				break;
			case 2:
				desc = "权限被禁止";
				lcCallback.onFailed(desc);
				break;
			case 3:
				desc = "GPS可用，代表GPS开关打开，且搜星定位成功";
				break;
			case 4:
				desc = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
				lcCallback.onFailed(desc);
				break;
			case 5:
				desc = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
				lcCallback.onFailed(desc);
				break;
			case -1:
				desc = "未知错误";
				lcCallback.onFailed(desc);
				break;
		}
		Log.i("dove", status+"onStatusUpdate"+desc);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home first let the shop page consume the key through backUrl. Any tab other
		// than home, including the initial IsTab of 0, switches to home.
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME) {
			if(IsTab==2){
				if(shopFragment.backUrl()){
					return true;
				}
			}
			if (IsTab != 1) { // 不在首页时返回首页
				IsTab = 1;
				title_bar_more.setVisibility(View.GONE);//当前界面不显示更多
				title_bar_change.setVisibility(View.GONE);
				setSelected(txt_menu_bottom_home);
				viewPager_content.setCurrentItem(TAB_HOME, false);
				setTitleName("商家中心");
				return true;
			} else {
				long secondTime = System.currentTimeMillis();
				// Two presses within 2000 ms exit. With firstTime at 10000, a press at 11500 gives
				// 1500 and exits. A press at 12500 gives 2500, toasts and becomes the new
				// firstTime.
				if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2000毫秒，则不退出
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					firstTime = secondTime; // 更新firstTime
					return true;
				} else { // 两次按键小于2秒时，退出应用
					System.exit(0);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
