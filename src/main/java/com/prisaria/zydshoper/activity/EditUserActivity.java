/*
 * Lets the signed-in user edit a profile (name, ID number, detail address, region, avatar and two
 * ID-card photos) and posts it to the server. onCreate binds the views, then fills them from the
 * user-info JSON cached in shared preferences. Tapping the avatar or a card row sets img_type and,
 * after a storage-permission check, opens a source dialog; onActivityResult scales the chosen or
 * captured image into the file that getFileName picks for that img_type, and setImage shows it.
 * The region popup stores the picked names and code in regionName and regionCode, and the submit
 * button posts them with the text fields and the three image paths. img_type is shared state: it
 * must stay unchanged from takeImage until setImage runs for that pick.
 */
package com.prisaria.zydshoper.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_UserInfo;
import com.prisaria.zydshoper.bean.UserInfo;
import com.prisaria.zydshoper.dialog.HeadPortraitDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.CacheFileUtils;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.ImageTools;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.PromoteView;

import java.io.File;
import java.util.ArrayList;

public class EditUserActivity extends BaseActivity implements View.OnClickListener, HeadPortraitDialog.OnPortraitClickListener {
    private RelativeLayout rl_edit_head;
    /**
     * iv_card_zheng and iv_card_fan show the two card photos; each has a hint TextView
     * (tv_card_zheng, tv_card_fan) that is hidden once a photo is shown.
     */
    private ImageView iv_edit_head,iv_card_zheng,iv_card_fan;
    private RelativeLayout rl_edit_name;
    private EditText et_edit_name;
    private RelativeLayout rl_edit_phone;
    private RelativeLayout rl_edit_card;
    private EditText et_edit_card;
    private Button btn_edit_sure;
    private LinearLayout li_card_fan;
    private LinearLayout li_card_zheng;
    private RelativeLayout progress;
    private EditText et_edit_address;
    /**
     * Submit reads user_id again into a local of the same name, so this field is not the value
     * that gets posted.
     */
    private String uid;
    /**
     * et_edit_phone is a TextView; the text that getUserInfo puts in it is what submit checks and
     * sends as Tel.
     */
    private TextView et_edit_phone,tv_card_zheng,tv_card_fan,tv_select_p,tv_select_c,tv_select_a,tv_select_j;
    private LinearLayout li_select_areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        setTitleName("设置");
        // initView must run before initData because getUserInfo writes into the views it binds; an
        // exception from either is only printed, which can leave the form partly filled.
        try {
            initView();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initData() {
        uid = SharePreUtil.GetShareString(mContext,"user_id");
        getUserInfo();
    }

    /**
     * Reads the cached user_info JSON rather than calling the server, parses it as Result_UserInfo
     * and copies its UserInfo into the form; if nothing is cached, every field keeps its layout
     * default.
     */
    private void getUserInfo() {
        Gson gson = new Gson();
        String response = SharePreUtil.GetShareString(mContext, "user_info");
        if (!TextUtils.isEmpty(response)) {
            Log.i("dove", response);
            Result_UserInfo lr = gson.fromJson(response, Result_UserInfo.class);
            UserInfo ui = lr.getList();
            // setText(null) leaves a box empty, so a missing field is not shown or sent as "null".
            et_edit_name.setText(ui.getName());
            et_edit_phone.setText(ui.getTel());
            et_edit_card.setText(ui.getIdCard());
            et_edit_address.setText(ui.getRegionAddressDetail());
            if(!TextUtils.isEmpty(ui.getRegionName())){
                // The stored region is comma-separated and its parts fill tv_select_p, tv_select_c
                // and tv_select_a in order; for example "A,B,C,D" shows A, B and C, and no part
                // goes to tv_select_j. regionName and regionCode are not set from this value, so
                // they stay empty unless the picker is used.
                String[] spca = ui.getRegionName().split(",");
                Log.i("dove",spca.length+"-"+spca.toString());
                if(spca.length>0){
                    tv_select_p.setText(spca[0]);
                    if(spca.length>1){
                        tv_select_c.setText(spca[1]);
                        if(spca.length>2){
                            tv_select_a.setText(spca[2]);
                        }
                    }

                }
            }

            // Server images load from HandlerCode.getImage plus the stored name, with the same
            // icon shown while loading and on error; the hint text is swapped for the image view.
            if(!TextUtils.isEmpty(ui.getIdCardFan())){
                Picasso.with(mContext)
                        .load(HandlerCode.getImage + ui.getIdCardFan())
                        .placeholder(R.mipmap.title_icon)
                        .error(R.mipmap.title_icon)
                        .into(iv_card_fan);
                iv_card_fan.setVisibility(View.VISIBLE);
                tv_card_fan.setVisibility(View.GONE);
                Log.i("dove",HandlerCode.getImage + ui.getIdCardFan());
            }
            if(!TextUtils.isEmpty(ui.getIdCardZheng())){
                Picasso.with(mContext)
                        .load(HandlerCode.getImage + ui.getIdCardZheng())
                        .placeholder(R.mipmap.title_icon)
                        .error(R.mipmap.title_icon)
                        .into(iv_card_zheng);
                iv_card_zheng.setVisibility(View.VISIBLE);
                tv_card_zheng.setVisibility(View.GONE);
                Log.i("dove",HandlerCode.getImage + ui.getIdCardZheng());
            }
            // The avatar has no hint text to hide, so only the image is loaded.
            if(!TextUtils.isEmpty(ui.getImgName())){
                Picasso.with(mContext)
                        .load(HandlerCode.getImage + ui.getImgName())
                        .placeholder(R.mipmap.title_icon)
                        .error(R.mipmap.title_icon)
                        .into(iv_edit_head);
                Log.i("dove",HandlerCode.getImage + ui.getImgName());
            }
        }
    }

    private void initView() {
        li_select_areas = (LinearLayout) findViewById(R.id.li_select_areas);
        tv_select_p = (TextView) findViewById(R.id.tv_select_p);
        tv_select_c = (TextView) findViewById(R.id.tv_select_c);
        tv_select_a = (TextView) findViewById(R.id.tv_select_a);
        progress = (RelativeLayout) findViewById(R.id.loading);
        rl_edit_head = (RelativeLayout) findViewById(R.id.rl_edit_head);
        iv_edit_head = (ImageView) findViewById(R.id.iv_edit_head);
        rl_edit_name = (RelativeLayout) findViewById(R.id.rl_edit_name);
        et_edit_name = (EditText) findViewById(R.id.et_edit_name);
        rl_edit_phone = (RelativeLayout) findViewById(R.id.rl_edit_phone);
        et_edit_phone = (TextView) findViewById(R.id.et_edit_phone);
        rl_edit_card = (RelativeLayout) findViewById(R.id.rl_edit_card);
        et_edit_card = (EditText) findViewById(R.id.et_edit_card);
        btn_edit_sure = (Button) findViewById(R.id.btn_edit_sure);
        li_card_zheng = (LinearLayout) findViewById(R.id.li_card_zheng);
        li_card_fan = (LinearLayout) findViewById(R.id.li_card_fan);
        iv_card_zheng = (ImageView) findViewById(R.id.iv_card_zheng);
        iv_card_fan = (ImageView) findViewById(R.id.iv_card_fan);
        tv_card_zheng = (TextView) findViewById(R.id.tv_card_zheng);
        tv_card_fan = (TextView) findViewById(R.id.tv_card_fan);
        et_edit_address = (EditText) findViewById(R.id.et_edit_address);
        tv_select_j = (TextView) findViewById(R.id.tv_select_j);

        rl_edit_head.setOnClickListener(this);
        rl_edit_name.setOnClickListener(this);
        rl_edit_phone.setOnClickListener(this);
        rl_edit_card.setOnClickListener(this);
        btn_edit_sure.setOnClickListener(this);
        li_card_zheng.setOnClickListener(this);
        li_card_fan.setOnClickListener(this);
        li_select_areas.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // img_type 0 is the avatar, 1 is iv_card_zheng and 2 is iv_card_fan; it is set before
        // takeImage because getFileName and setImage read it only when the picked image comes
        // back.
        switch (v.getId()) {
            case R.id.rl_edit_head:
                img_type = 0;
                takeImage();
                break;
            case R.id.li_card_zheng:
                img_type = 1;
                takeImage();
                break;
            case R.id.li_card_fan:
                img_type = 2;
                takeImage();
                break;
            case R.id.li_select_areas:
                // The keyboard from the text boxes is closed first so it is not left over the
                // full-screen region picker.
                HandlerCode.hideKeyboard(mActivity);
                showPopwindow();
                break;
            case R.id.btn_edit_sure:
                Log.i("dove", "提交用户信息");
                // Submission goes ahead only when HandlerCode.isFastClick returns true; otherwise
                // the user gets a toast to wait.
                if (HandlerCode.isFastClick()) {
                    try {
                        String uid = SharePreUtil.GetShareString(mContext, "user_id");
                        String name = et_edit_name.getText().toString().trim();
                        String phone = et_edit_phone.getText().toString().trim();
                        String card = et_edit_card.getText().toString().trim();
                        String address = et_edit_address.getText().toString().trim();
                        // Phone format is checked only when the phone is non-empty; an empty phone
                        // is sent as an empty string.
                        if(!TextUtils.isEmpty(phone)){
                            if(!HandlerCode.isMobile(phone)){
                                Toast.makeText(mContext,"输入手机号格式不正确",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        Log.i("dove","获取参数信息"+regionName+"--"+regionCode);
                        // The three image params come from HandlerCode.imgStr2String on the slot
                        // paths; the leading "" turns its return value into a String, so a null
                        // return would be sent as the text null.
                        OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                                new OkHttpManager.Param("uid", uid),
                                new OkHttpManager.Param("idCard", card),
                                new OkHttpManager.Param("imgName_base64",""+ HandlerCode.imgStr2String(fileName)),
                                new OkHttpManager.Param("idCardZheng_base64",""+HandlerCode.imgStr2String(card_zheng)),
                                new OkHttpManager.Param("idCardFan_base64",""+HandlerCode.imgStr2String(card_fan)),
                                new OkHttpManager.Param("Name", name),
                                new OkHttpManager.Param("Tel", phone),
                                new OkHttpManager.Param("regionName", regionName),
                                new OkHttpManager.Param("regionCode", regionCode),
                                new OkHttpManager.Param("regionAddressDetail", address),
                        };
                        Log.i("dove","封装参数信息");
                        // The loading overlay shown here is hidden again in both onFailed and
                        // onSuccess.
                        progress.setVisibility(View.VISIBLE);
                        Log.i("dove",HandlerCode.setUSERINFO+"");
                        OkHttpManager.getInstance().postNet(HandlerCode.setUSERINFO, new OkHttpManager.ResultCallback() {
                            @Override
                            public void onFailed(Request request, Exception e) {
                                progress.setVisibility(View.GONE);
                                Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String response) {
                                progress.setVisibility(View.GONE);
                                Log.i("dove", response);
                                Gson gson = new Gson();
                                try {
                                    // The body is parsed as Result for its error code: 0 refreshes
                                    // the main screen's user info and closes this screen, 1 shows
                                    // the server message, 403 opens login and closes, and any
                                    // other code shows an empty toast. A null parse result (as
                                    // Gson gives for an empty body) and a parse exception each get
                                    // their own toast.
                                    Result result = gson.fromJson(response, Result.class);
                                    if (result != null) {
                                        if (result.getError()==0) {
                                            Toast.makeText(mContext, "信息更新成功", Toast.LENGTH_SHORT).show();
                                            MainActivity.initMainActity().getUserInfo();
                                            finish();
                                        } else if (result.getError()==1) {
                                            // The same response is parsed a second time as
                                            // ErrorResult only to read its message.
                                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                                        } else if (result.getError()==403) {
                                            startActivity(new Intent(EditUserActivity.this, LoginActivity.class));
                                            finish();
                                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                                            Toast.makeText(mContext, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }, params);
                    } catch (Exception e) {
                        Log.i("dove", "保存信息异常");
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "操作频繁 请稍后", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * 弹出框
     */
    private String regionName="", regionCode="";
    /**
     * Inflates a full-screen popup holding a PromoteView address picker. Focusable,
     * outside-touchable and a background drawable together let an outside tap or back press close
     * it; the backdrop is ARGB black with alpha 0xB0, about 69% opaque.
     */
    private void showPopwindow() {
        LayoutInflater infla = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 父布局
        View popView = infla.inflate(R.layout.pop_address_picker, null);
        // 初始化popupWindow
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        //苹果那种动画弹出
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        PromoteView addressPicker = (PromoteView) popView.findViewById(R.id.apvAddress);

        // The picker returns four names and one code string; the names are joined with commas, for
        // example "p,c,a,j", the same format getUserInfo splits when reading the cached region.
        addressPicker.setOnAddressPickerSure(new PromoteView.OnAddressCity() {
            @Override
            public void onCityClick(String p, String c, String a, String j,String codes) {
                regionCode = codes;
                tv_select_p.setText(p);
                tv_select_c.setText(c);
                tv_select_a.setText(a);
                tv_select_j.setText(j);
                String names = p+","+c+","+a+","+j;
                regionName=names;
                Log.i("dove","str-----"+names);
                Log.i("dove","date-----"+codes);
                window.dismiss();
            }
        });
        // The popup is anchored at the bottom of root_layout and the window is dimmed right after;
        // the dismiss listener undims it, so closing by a pick or by an outside tap both restore
        // brightness.
        window.showAtLocation((View) mActivity.findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
        changeLightShow(mActivity);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLightclose(mActivity);
                window.dismiss();
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param activity
     */

    public void changeLightShow(Activity activity) {
        // Animates the activity window alpha from 1 to 0.6 over 200 ms, writing each value into
        // the same LayoutParams object and applying it again on every frame.
        ValueAnimator animation = ValueAnimator.ofFloat(1f, 0.6f);
        animation.setDuration(200);
        animation.start();
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
    }

    /**
     * 关闭
     *
     * @param activity
     */
    public void changeLightclose(Activity activity) {
        // Reverses changeLightShow, taking the window alpha from 0.6 back to 1 over 200 ms.
        ValueAnimator animation = ValueAnimator.ofFloat(0.6f, 1f);
        animation.setDuration(200);
        animation.start();
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Static list that takeImage resets each time the source dialog opens; the camera branch of
     * onActivityResult appends paths to it, and gallery picks are not added.
     */
    public static ArrayList<String> filePaths;
    private int img_type = 0;

    private static final int REQUEST_TAKE_IMAGE = 1002;
    /**
     * Without WRITE_EXTERNAL_STORAGE this only asks for it and returns; onRequestPermissionsResult
     * calls takeImage again on grant, so the dialog opens then. The activity implements
     * HeadPortraitDialog.OnPortraitClickListener, whose OnPortraitClick handles the dialog
     * options.
     */
    public void takeImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_TAKE_IMAGE);
        } else {
            //用户已授予权限
            filePaths = new ArrayList<>();
            mHeadPortraitDialog = new HeadPortraitDialog(this, 0);
            mHeadPortraitDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because a single permission is requested; an empty
        // grantResults array, as when the request is interrupted, counts as denied.
        if (requestCode == REQUEST_TAKE_IMAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                takeImage();
            } else {
                // Permission Denied
                Toast.makeText(this, "请先开启权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 选择图片来源
     */
    @Override
    public void OnPortraitClick(int clickId) {
        // Cancel does nothing here, so img_type keeps its value until the next tap sets it again.
        switch (clickId) {
            case R.id.pop_ll_phone_album: // 相册
                goChoosePics();
                break;
            case R.id.pop_ll_camera: // 拍照
                goTakePhoto();
                break;
            case R.id.pop_ll_cancel: // 取消

                break;
        }
    }

    public HeadPortraitDialog mHeadPortraitDialog;

    /**
     * 选择相册中照片
     */
    private static final int REQUEST_PIC = 1002;

    protected void goChoosePics() {
        try {
            Intent picture = new Intent(Intent.ACTION_PICK);
            picture.setType("image/*");
            startActivityForResult(picture, REQUEST_PIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拍照
     */
    protected void goTakePhoto() {
        // The camera writes the full photo to the current slot's path from getFileName through a
        // FileProvider whose authority is the package name plus ".provider", which must match the
        // provider declared in the manifest. onActivityResult reads the same path back, so
        // img_type must not change while the camera is open.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(getFileName()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, REQUEST_LINE_PHOTO);
    }

    private String fileName;
    private String card_zheng;
    private String card_fan;
    private final int REQUEST_LINE_PHOTO = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the slot's image unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LINE_PHOTO://拍照
                // The photo is decoded with 640 by 640 bounds and saved over the same file, so the
                // file posted later is the scaled one; only a non-null bitmap is added to
                // filePaths and shown.
                if (!TextUtils.isEmpty(getFileName())) {
                    Bitmap bitmap = ImageTools.convertToBitmap(getFileName(), 640, 640);
                    ImageTools.saveBitmap(bitmap, getFileName());
                    Log.i("dove", "path : " + getFileName());
                    if (bitmap != null) {
                        filePaths.add(getFileName());
                        setImage();
                    }
                }
                break;
            case REQUEST_PIC:// 图库
                // Asks the content resolver for the MediaStore DATA column to turn the picked URI
                // into a file path, falling back to the URI's own path when the query returns no
                // cursor. An empty result or a missing column gives a null path, which leads to
                // the failure toast below.
                Uri selectedImage = data.getData();
                String picturePath;
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    boolean found = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
                    Log.i("dove", "path : " + picturePath);
                    cursor.close();
                } else {
                    picturePath = selectedImage.getPath();
                }

                if (!TextUtils.isEmpty(picturePath)) {
                    getFileName();
                    // The gallery image is scaled into the current slot's own file instead of
                    // being used in place, so the original picture is left alone and setImage
                    // reads the copy.
                    Bitmap bitmap = ImageTools.convertToBitmap(picturePath, 640, 640);
                    ImageTools.saveBitmap(bitmap, getFileName());
                    setImage();
                } else {
                    Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Decodes the current slot's file at full size into its image view; the card slots also swap
     * their hint text for the image. An img_type outside 0 to 2 does nothing.
     */
    public void setImage(){
        switch (img_type){
            case 0:
                iv_edit_head.setImageBitmap(BitmapFactory.decodeFile(fileName));
                break;
            case 1:
                iv_card_zheng.setImageBitmap(BitmapFactory.decodeFile(card_zheng));
                tv_card_zheng.setVisibility(View.GONE);
                iv_card_zheng.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_card_fan.setImageBitmap(BitmapFactory.decodeFile(card_fan));
                tv_card_fan.setVisibility(View.GONE);
                iv_card_fan.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Fills each empty slot path with its own call to CacheFileUtils.getUpLoadPhotosPath, so the
     * first call sets up all three and later calls reuse them; picking a slot again overwrites the
     * same file. It returns card_zheng for 1, card_fan for 2 and fileName for 0 or any other
     * value.
     */
    public String getFileName() {
        if(TextUtils.isEmpty(fileName)) {
            fileName = CacheFileUtils.getUpLoadPhotosPath();
        }
        if(TextUtils.isEmpty(card_zheng)) {
            card_zheng = CacheFileUtils.getUpLoadPhotosPath();
        }
        if(TextUtils.isEmpty(card_fan)) {
            card_fan = CacheFileUtils.getUpLoadPhotosPath();
        }
        switch (img_type){
            case 1:
                return card_zheng;
            case 2:
                return card_fan;
        }
        return fileName;
    }
}
