/*
 * Runs a screen for sending P points to another user. Typing a long enough phone number triggers a
 * server lookup, and picking a match from the list sets the recipient. The typed amount is
 * converted with a rate fetched on start. Up to three photos can be added from the camera or
 * gallery, and one is needed for amounts of 5000 or more. The send button opens a confirmation
 * popup, whose confirm calls buyP; the button's visibility and clickability are handed between
 * onClick, the popup's dismiss listener and buyP's callbacks.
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.adapter.ImageAdapter;
import com.prisaria.zydshoper.adapter.SelectionUserAdapter;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Rate;
import com.prisaria.zydshoper.bean.Result_SelectUser;
import com.prisaria.zydshoper.bean.Result_sendp_suc;
import com.prisaria.zydshoper.bean.SelectUser;
import com.prisaria.zydshoper.dialog.HeadPortraitDialog;
import com.prisaria.zydshoper.dialog.ImageDialog;
import com.prisaria.zydshoper.dialog.ResultToBack;
import com.prisaria.zydshoper.dialog.SendPDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.CacheFileUtils;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.ImageTools;
import com.prisaria.zydshoper.utils.SharePreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements the dialog's portrait-click listener, so the camera/gallery choice made in
 * HeadPortraitDialog comes back through OnPortraitClick.
 */
public class SendPActivity extends BaseActivity implements View.OnClickListener,HeadPortraitDialog.OnPortraitClickListener {
    private RecyclerView rv_img;
    /**
     * Static and public, so ImageAdapter and ImageDialog can work on the same list of saved photo
     * paths; initData replaces it on every onCreate.
     */
    public static ArrayList<String> filePaths;
    private View rl_root_sendp;
    private ImageAdapter imgAdapter;
    /**
     * Users returned by the last lookup; the item-click handler reads this field, so it always
     * indexes the list most recently handed to mAdapter.
     */
    private List<SelectUser> mDataList;
    private SelectionUserAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView tv_send_histroy;
    private RelativeLayout progress;
    private EditText et_u_id,et_send_count;
    private TextView tv_money_show,tv_img_text;
    private Button btn_sure;
    private LinearLayout li_img_take;
    private ImageView iv_img_info;
    /**
     * A new dialog is created on each takeImage call that passes the count and permission checks.
     */
    public HeadPortraitDialog mHeadPortraitDialog;
    /**
     * Request code for the storage permission; it goes to onRequestPermissionsResult, not
     * onActivityResult, so sharing the value 1002 with the gallery request does not mix the two
     * up.
     */
    private int REQUEST_TAKE_IMAGE = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_p);
        setTitleName("赠送P积分");
        // initView must run before initData, because initData's getRate shows the progress view
        // and the grid setup uses rv_img, both of which initView assigns.
        initView();
        initData();
    }

    private void initData() {
        getRate();
        // Starts each screen with no photos; the adapter receives this same list reference.
        filePaths = new ArrayList<>();
        filePaths = new ArrayList<>();
        rv_img.setHasFixedSize(true);
        rv_img.setNestedScrollingEnabled(false);
        // Three-column grid for the photo thumbnails.
        rv_img.setLayoutManager(new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false));
        imgAdapter = new ImageAdapter(filePaths,this);
        rv_img.setAdapter(imgAdapter);
        imgAdapter.setOnItemClick(new ImageAdapter.ResultCallback() {
            @Override
            public void onSuccess(int position) {
                // A position equal to the list size is the slot after the last photo, which opens
                // the camera/gallery chooser; any lower position opens the preview popup for that
                // photo.
                if(position == filePaths.size()){
                    takeImage();
                }else{
                    // The preview may change filePaths, so its callback redraws the grid, which
                    // falls back to the empty-state tile when no photos are left.
                    ImageDialog.showPopwindow(mContext,mActivity, filePaths, position, new ResultToBack.ResultImgBack() {
                        @Override
                        public void onSuccess(ArrayList<String> response,int position) {
                            showRVImage();
                        }
                    });
                }
            }
        });
        // Suggestion list for the recipient lookup, filled by selectUser.
        mDataList = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new SelectionUserAdapter(mDataList,this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(new SelectionUserAdapter.ResultCallback() {
            @Override
            public void onSuccess(int position) {
                // pickedText holds the exact text written into the field so the watcher can tell this
                // programmatic setText from user typing; without it, setting the text would fire
                // another lookup.
                pickedText = mDataList.get(position).getName()+"-"+mDataList.get(position).getTel();
                et_u_id.setText(""+mDataList.get(position).getName()+"-"+mDataList.get(position).getTel());
                // These three values are what onClick and the confirmation popup use; to_uid stays
                // empty until a suggestion is picked, which blocks sending.
                to_uid = mDataList.get(position).getUid();
                uNmae = mDataList.get(position).getName();
                phone = mDataList.get(position).getTel();
                // The list is hidden once a choice is made; a new lookup shows it again.
                mRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        rv_img = (RecyclerView)findViewById(R.id.rv_img);
        rl_root_sendp = findViewById(R.id.rl_root_sendp);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        tv_send_histroy = (TextView)findViewById(R.id.tv_send_histroy);
        progress = (RelativeLayout)findViewById(R.id.loading);
        et_u_id = (EditText)findViewById(R.id.et_u_id);
        et_send_count = (EditText)findViewById(R.id.et_send_count);
        tv_money_show = (TextView)findViewById(R.id.tv_money_show);
        btn_sure = (Button)findViewById(R.id.btn_money_sure);
        tv_img_text = (TextView)findViewById(R.id.tv_img_text);
        li_img_take = (LinearLayout)findViewById(R.id.li_img_take);
        iv_img_info = (ImageView)findViewById(R.id.iv_img_info);
        li_img_take.setOnClickListener(this);
        tv_send_histroy.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // Watches the recipient field and starts a server lookup as the user types.
        et_u_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String u_id = et_u_id.getText().toString().trim();
                Log.i("dove",pickedText+"-"+u_id);
                // A lookup needs text different from the last picked entry and longer than 10
                // characters; typing an 11-digit number triggers one, 10 characters do not, and
                // each later keystroke past that sends another request.
                if(!u_id.equals(pickedText)&&u_id.length()>10){
                    selectUser(u_id);
                }
            }
        });
        // Keeps the converted money preview in step with the typed amount.
        et_send_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String number = et_send_count.getText().toString().trim();
                // An empty field shows "0元" without touching the rate.
                if(TextUtils.isEmpty(number)){
                    tv_money_show.setText("0元");
                }else{
                    // -1024 means the rate has not loaded yet, so the rate is fetched again and
                    // the preview is left unchanged until the next edit.
                    if(rate==-1024){
                        getRate();
                    }else{
                        try {
                            // If conversion throws, the exception is only logged and the previous
                            // preview text stays.
                            tv_money_show.setText(""+ HandlerCode.doubleToString(HandlerCode.getMoney(number,rate)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        rl_root_sendp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the root hides the suggestion list; returning false lets the touch
                // go on to the views under it.
                mRecyclerView.setVisibility(View.GONE);
                return false;
            }
        });
    }
    /**
     * Recipient state set only by the suggestion click; pickedText is compared in the lookup
     * watcher.
     */
    private String to_uid="";
    private String uNmae="";
    private String phone="";
    private String pickedText = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_money_sure:
                // Sending goes ahead only when HandlerCode.isFastClick() returns true; otherwise
                // the user is told to wait. The button is made unclickable first, and every early
                // return below makes it clickable again.
                if(HandlerCode.isFastClick()){
                    btn_sure.setClickable(false);
                    String number = et_send_count.getText().toString().trim();
                    // Checks run in this order: rate loaded, photo present for large amounts,
                    // recipient picked, amount entered; the first failure shows its message and
                    // stops.
                    if(rate==-1024){
                        getRate();
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext,"网络连接异常，请稍后再试",Toast.LENGTH_SHORT).show();
                        return;
                    }else if((filePaths.size()<=0)&&(HandlerCode.stringToDouble(number)>=5000)){
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext,"请上传照片",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    else if(TextUtils.isEmpty(to_uid)){
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext,"请输入手机号选取赠送人",Toast.LENGTH_SHORT).show();
                        return;
                    }else if(TextUtils.isEmpty(number) ){
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext,"请输入赠送额度",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The converted value must be positive. On success the main button is
                        // hidden, not re-enabled; closing the popup any way but its confirm shows
                        // it again, and buyP keeps it hidden while the request runs.
                        if(HandlerCode.getMoney(number,rate)>0){
                            // The request carries one image: the last photo still listed in
                            // filePaths, or none once all photos are removed in the preview.
                            showPopwindow(mContext,mActivity,to_uid,""+HandlerCode.getMoney(number,rate),HandlerCode.imgStr2String(filePaths.size()>0?filePaths.get(filePaths.size()-1):""),uNmae,phone);
                            btn_sure.setVisibility(View.GONE);
                        }else{
                            // Zero or a negative converted amount is refused with the same message
                            // used for a conversion exception.
                            btn_sure.setClickable(true);
                            Toast.makeText(mContext,"输入额度有误",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception from conversion or image encoding restores the button and
                        // reports a bad amount.
                        btn_sure.setClickable(true);
                        Toast.makeText(mContext,"输入额度有误",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(mContext,"操作频繁，请稍后再试",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_send_histroy:
                // Opens the history screen; this screen stays on the back stack.
                startActivity(new Intent(mActivity,SendPHistoryActivity.class));
                break;
            case R.id.li_img_take:
                // The empty-state tile uses the same photo flow as the grid's add slot.
                takeImage();
                break;
        }

    }
    /**
     * Looks up users by the typed text, sent as the "tel" parameter, and shows the results as
     * suggestions.
     */
    private void selectUser(String ucode){
        OkHttpManager.Param[] params=new OkHttpManager.Param[1];
        params[0]=new OkHttpManager.Param("tel",ucode);
        Log.i("dove",HandlerCode.getUserByCode+"-"+ucode);
        OkHttpManager.getInstance().postNet(HandlerCode.getUserByCode, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                // A network failure hides the suggestion list.
                mRecyclerView.setVisibility(View.GONE);
                Toast.makeText(mContext,"服务连接异常，登录失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                mRecyclerView.setVisibility(View.GONE);
                Log.i("dove",response);
                Gson gson = new Gson();
                try {
                    // Each response is first parsed as Result only to read the error code, then
                    // parsed again into the bean for that code: 0 is success, 1 carries a message,
                    // 403 sends the user to login.
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError()==0){
                            // On success, the server's list replaces mDataList and is handed to
                            // the adapter, so the field and the adapter refer to the same list
                            // before the redraw.
                            Result_SelectUser rsu = gson.fromJson(response, Result_SelectUser.class);
                            mDataList.clear();
                            mDataList = rsu.getList();
                            mAdapter.setmDataList(mDataList);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }else if (result.getError()==1){
                            ErrorResult er = gson.fromJson(response,ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else if (result.getError()==403){
                            // Opens the login screen and closes this one before showing the
                            // server's message.
                            startActivity(new Intent(SendPActivity.this,LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response,ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "2后台数据异常", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Any parse error ends up here, including one thrown while building the
                    // success list.
                    Toast.makeText(mContext, "1后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },params);

    }

    /**
     * Sends the transfer. The button is hidden and locked here and only shown and unlocked on
     * failure paths; on success it stays so and the result dialog takes over.
     */
    public void buyP(String tid ,String number,String imgStr){
        btn_sure.setClickable(false);
        btn_sure.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // The sender's id comes from shared preferences under "user_id".
        String uid = SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] params=new OkHttpManager.Param[4];
        params[0]=new OkHttpManager.Param("user_id",uid);
        params[1]=new OkHttpManager.Param("to_user_id",tid);
        // number is the already converted amount string built in onClick, not the raw text typed.
        params[2]=new OkHttpManager.Param("p_score",number);
        // imgStr is the encoded image chosen in onClick, or the encoding of an empty path when no
        // photo is listed.
        params[3]=new OkHttpManager.Param("base64",imgStr);
        Log.i("dove",HandlerCode.sendPScore+"-"+uid+"-"+tid+"-"+number);
        OkHttpManager.getInstance().postNet(HandlerCode.sendPScore, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                btn_sure.setClickable(true);
                btn_sure.setVisibility(View.VISIBLE);
                Toast.makeText(mContext,"服务连接异常，登录失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                Log.i("dove",response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                            if (result.getError()==0){
                                // Refreshes the account data held by the main screen before the
                                // result dialog is shown.
                                MainActivity.initMainActity().getAccountInfo();//重新获取账户数据
                                Result_sendp_suc rss = gson.fromJson(response, Result_sendp_suc.class);
                                // The recipient's name shown in the result dialog comes from the
                                // server response, not from the picked suggestion.
                                SendPDialog.showPopwindow(mContext,mActivity,rss.getTo_user_name(),""+tid,""+number);
                            }else if (result.getError()==1){
                                btn_sure.setClickable(true);
                                btn_sure.setVisibility(View.VISIBLE);
                                ErrorResult er = gson.fromJson(response,ErrorResult.class);
                                Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                            }else if (result.getError()==403){
                                startActivity(new Intent(SendPActivity.this,LoginActivity.class));
                                finish();
                                ErrorResult er = gson.fromJson(response,ErrorResult.class);
                                Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                            }else {
                                btn_sure.setClickable(true);
                                btn_sure.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                            }
                    } else {
                        btn_sure.setClickable(true);
                        btn_sure.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    btn_sure.setClickable(true);
                    btn_sure.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },params);
    }
    /**
     * Sentinel meaning the rate is not loaded; only a successful getRate replaces it, so every
     * failure leaves it in place and later edits or send presses retry.
     */
    private double rate = -1024;
    /**
     * Fetches the conversion rate that the amount preview and onClick depend on; the progress view
     * is shown until the response or failure arrives.
     */
    private void getRate() {
        progress.setVisibility(View.VISIBLE);
        SharePreUtil.GetShareString(mContext, "user_id");
        OkHttpManager.Param[] params=new OkHttpManager.Param[1];
        params[0]=new OkHttpManager.Param("","");
        Log.i("dove",""+HandlerCode.senPRate);
        OkHttpManager.getInstance().postNet(HandlerCode.senPRate, new OkHttpManager.ResultCallback() {
            @Override
            public void onFailed(Request request, Exception e) {
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext,"服务连接异常，登录失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progress.setVisibility(View.GONE);
                Log.i("dove",response);
                Gson gson = new Gson();
                try {
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        if (result.getError()==0){
                            Result_Rate rr = gson.fromJson(response, Result_Rate.class);
                            // The only place the rate is set.
                            rate = rr.getVal();
                        }else if (result.getError()==1){
                            ErrorResult er = gson.fromJson(response,ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else if (result.getError()==403){
                            startActivity(new Intent(SendPActivity.this,LoginActivity.class));
                            finish();
                            ErrorResult er = gson.fromJson(response,ErrorResult.class);
                            Toast.makeText(mContext,""+er.getMsg(),Toast.LENGTH_SHORT).show();
                        }else {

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
        },params);
    }

    /**
     * Entry to adding a photo: it enforces the three-photo limit, then makes sure storage
     * permission is granted, then shows the camera/gallery chooser.
     */
    public void takeImage(){
        // Three listed photos already fill the limit, so a fourth is refused.
        if(filePaths.size()>2){
            Toast.makeText(mContext,"最多上传3张照片",Toast.LENGTH_SHORT).show();
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult, which calls takeImage again.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_TAKE_IMAGE);
        }else {
            mHeadPortraitDialog = new HeadPortraitDialog(mContext, 0);
            mHeadPortraitDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this screen's permission request is handled here; other codes go to the base class.
        if (requestCode == REQUEST_TAKE_IMAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling takeImage again re-runs the limit check before the chooser is shown.
                takeImage();
            } else {
                Toast.makeText(this, "请先开启权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }
    @Override
    public void OnPortraitClick(int id) {
        switch (id) {
            case R.id.pop_ll_cancel:
                break;
            case R.id.pop_ll_camera: // 拍照
                goTakePhoto();
                break;
            case R.id.pop_ll_phone_album: // 相册选择图片
                goChoosePics();
                break;
        }
    }

    protected void goChoosePics() {

        try {
            // Opens a picker for any image type; the result comes back under request code 1002.
            Intent picture = new Intent(Intent.ACTION_PICK);
            picture.setType("image/*");
            startActivityForResult(picture, 1002);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Target path of the current photo, kept in a field so onActivityResult can find the camera's
     * file after the camera returns.
     */
    private String fileName;

    protected void goTakePhoto() {

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // 指定调用相机拍照后照片的储存路径
        fileName = CacheFileUtils.getUpLoadPhotosPath();
        // The authority is the package name plus ".provider", which has to match a FileProvider
        // entry in the app's manifest for getUriForFile to return a URI.
        Uri				photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()
                + ".provider", new File(fileName));

        // With EXTRA_OUTPUT set, the camera writes the full picture to that URI, which is why the
        // result is read from fileName and not from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        intent.putExtra("orientation", 0);

        // Result code 1001 marks a camera return in onActivityResult.
        startActivityForResult(intent, 1001);



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1001: // 拍照返回
                    // The camera's file is decoded within 640×640 bounds by ImageTools and saved
                    // back over the same path.
                    if (!TextUtils.isEmpty(fileName)) {
                        Bitmap bitmap = ImageTools.convertToBitmap(fileName, 640, 640);
                        ImageTools.saveBitmap(bitmap, fileName);
                        Log.i("dove","path : " + fileName);
                        if (bitmap != null) {
                            // The path is added only when decoding gave a bitmap.
                            filePaths.add(fileName);
                            showRVImage();
                        }
                    }
                    break;

                case 1002: // 从相册返回
                    // Gallery picks are resolved to a file path through the MediaStore DATA
                    // column. Without a cursor, the URI's path is used as is; a cursor with no row
                    // or no DATA column gives no path.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                    String picturePath;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = columnIndex >= 0 && !cursor.isAfterLast() ? cursor.getString(columnIndex) : null;
                        Log.i("dove","path : " + picturePath);
                        cursor.close();
                    } else {
                        picturePath = selectedImage.getPath();
                    }

                    if (!TextUtils.isEmpty(picturePath)) { // 本地图片
                        // A gallery pick is copied to a new cache path, so the list holds only
                        // files this screen wrote.
                        fileName = CacheFileUtils.getUpLoadPhotosPath();
                        Bitmap bitmap = ImageTools.convertToBitmap(picturePath,640, 640);
                        ImageTools.saveBitmap(bitmap, fileName);
                        filePaths.add(fileName);
                        showRVImage();
                    } else {
                        Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }

    /**
     * Switches between the thumbnail grid and the single add-photo tile, depending on whether any
     * photos are listed.
     */
    public void showRVImage(){
        if(filePaths.size()>0){
            rv_img.setVisibility(View.VISIBLE);
            li_img_take.setVisibility(View.GONE);
            imgAdapter.setmDataList(filePaths);
            // The adapter is given the list again before the redraw, because the list reference
            // can change between screens.
            imgAdapter.notifyDataSetChanged();
        }else{
            rv_img.setVisibility(View.GONE);
            li_img_take.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 展示popwindow
     * @param context
     * @param activity
     */
    public  void showPopwindow(Context context, Activity activity,String tid,String money,String imgStr,String name,String phone) {
        //添加PopupWindow的布局文件，并获得view，以便获得控件
        final View popView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_send_pbe, null);
        // 创建弹出框，设置宽高
        final PopupWindow window = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //设置是否有焦点
        window.setFocusable(true);
        //响应外部点击事件
        window.setOutsideTouchable(true);
        //半透明背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // The background has to be set for outside touches to dismiss the popup.
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView tv_pop_name = (TextView)popView.findViewById(R.id.tv_pop_name);
        tv_pop_name.setText(""+name);
        TextView tv_pop_uid = (TextView)popView.findViewById(R.id.tv_pop_uid);
        tv_pop_uid.setText(""+phone);
        TextView tv_pop_number = (TextView)popView.findViewById(R.id.tv_pop_number);
        // The popup shows the converted amount, formatted by HandlerCode.stringToString, with the
        // unit "分".
        tv_pop_number.setText(""+ HandlerCode.stringToString(money)+"分");

        ImageView btnCancel = (ImageView) popView.findViewById(R.id.iv_pop_cancel);

        // The close icon and the cancel button both just close; only btn_send_sure goes on to
        // send.
        Button btn_send_cancel = (Button)popView.findViewById(R.id.btn_send_cancel);
        Button btn_send_sure = (Button)popView.findViewById(R.id.btn_send_sure);
        //为按钮设置点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLightclose(activity);
                window.dismiss();
            }
        });
        btn_send_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //恢复透明度
                changeLightclose(activity);
                window.dismiss();
                // The dismiss listener shows the button again as well, so cancel leaves it visible
                // either way.
                btn_sure.setVisibility(View.VISIBLE);
            }
        });
        btn_send_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //恢复透明度
                changeLightclose(activity);
                // Dismissing first runs the dismiss listener, which shows and unlocks the main
                // button; buyP then hides and locks it, so the button stays hidden while the
                // request runs. In the reverse order it would reappear during the send.
                window.dismiss();
                ((SendPActivity) activity).buyP(tid,money,imgStr);

            }

        });
        // Shown at the bottom of the view with id root_layout, which the activity's layout is
        // expected to contain.
        window.showAtLocation((View) activity.findViewById(R.id.root_layout), Gravity.BOTTOM,0,0);
        // Dims the activity window behind the popup; every way of closing it brightens the window
        // again.
        changeLightShow(activity);
        //弹窗消失时恢复背景亮度
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeLightclose(activity);
                // However the popup closes, the main button is back; a confirm then hides it in buyP.
                btn_sure.setVisibility(View.VISIBLE);
                // Re-enables the button that onClick made unclickable before opening the popup.
                btn_sure.setClickable(true);
                System.out.println("popWindow消失");
            };
        });
    }

    /**
     * 使背景变暗
     * @param activity
     */
    public static void changeLightShow(final Activity activity){
        //1.0是原图像，0.0是全黑图像
        ValueAnimator animation = ValueAnimator.ofFloat(1.0f, 0.6f);
        // Window alpha goes from 1.0 to 0.6 over 200 ms.
        animation.setDuration(200);
        animation.start();
        final Window window=activity.getWindow();
        // The attributes object is edited on each frame and written back with setAttributes,
        // because changing lp alone does not update the window.
        final WindowManager.LayoutParams lp = window.getAttributes();
        //添加监听方法
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            //value 从原图像逐渐变暗
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animated value becomes the whole window's alpha.
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
    }

    /**
     * 使背景高亮
     * @param activity
     */
    public static void changeLightclose(final Activity activity){
        //1.0是原图像，0.0是全黑图像
        ValueAnimator animation = ValueAnimator.ofFloat(0.6f, 1.0f);
        // The reverse of changeLightShow: alpha goes from 0.6 back to 1.0 over 200 ms.
        animation.setDuration(200);
        animation.start();
        final Window window=activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        //添加监听方法
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            //value 逐渐恢复为原图像
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Written back on each frame, the same way as in changeLightShow.
                lp.alpha = (float) valueAnimator.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
    }
}
