/*
 * Lets the user edit a stored profile: name, phone, ID-card number, a province/city/area region, a
 * detail address, and three images (head, card_zheng, card_fan). initData loads the region tree
 * from Cityutils into three cascading spinners, then getUserInfo fills the form from the
 * "user_info" JSON in shared preferences. The selection indices p, c and a are shared by the
 * spinner listeners, the prefill code and the submit handler. img_type is set by onClick before an
 * image is taken, and getFileName and setImage read it to pick which of the three file paths to
 * write and show. On submit, the fields, region and base64 images are posted to
 * HandlerCode.setUSERINFO.
 */
package com.prisaria.zydshoper.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.Areas;
import com.prisaria.zydshoper.bean.CityList;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Province;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_UserInfo;
import com.prisaria.zydshoper.bean.UserInfo;
import com.prisaria.zydshoper.dialog.HeadPortraitDialog;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.CacheFileUtils;
import com.prisaria.zydshoper.utils.Cityutils;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.ImageTools;
import com.prisaria.zydshoper.utils.SharePreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles both view taps and the choice made in HeadPortraitDialog, which reports back through
 * OnPortraitClick.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener, HeadPortraitDialog.OnPortraitClickListener {

    private RelativeLayout rl_edit_head,rl_edit_name,rl_edit_phone,rl_edit_card;
    private LinearLayout li_card_zheng,li_card_fan;
    private ImageView iv_edit_head,iv_card_zheng,iv_card_fan;
    private TextView tv_card_zheng,tv_card_fan;
    private EditText et_edit_name,et_edit_phone,et_edit_card,et_edit_address;
    private Button btn_edit_sure;
    //进度条和提示框
    public HeadPortraitDialog mHeadPortraitDialog;
    /**
     * Reset to an empty list each time the image dialog is opened; only camera results are added
     * to it.
     */
    public static  ArrayList<String> filePaths;
    /**
     * Loading overlay, shown while the save request is in flight and hidden in both network
     * callbacks.
     */
    private RelativeLayout progress;
    /**
     * Image slot for the next take: 0 for the head image, 1 for card_zheng, 2 for card_fan;
     * getFileName and setImage switch on it.
     */
    private int img_type=0;
    /**
     * fileName, card_zheng and card_fan are local image paths that getFileName assigns lazily, and
     * the submit handler base64-encodes them.
     */
    private String fileName,card_zheng,card_fan,uid;
    /**
     * Used both as the permission request code and as the gallery request code; onActivityResult
     * matches the literal 1002, so the two must stay equal.
     */
    private int REQUEST_TAKE_IMAGE = 1002;  //请求码
    private Spinner sp_edit_p,sp_edit_c,sp_edit_a;
    private ArrayList<Province> pro;
    /**
     * Selected province, city and area indices into pro; -1 means none has been chosen yet, and
     * submit skips that level.
     */
    private int p=-1,c=-1,a=-1;
    private int length=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        setTitleName("设置");
        initView();
        initData();
    }

    /**
     * Builds the province name list, seeds the city and area spinners with the first province and
     * first city, installs the cascade listeners, then prefills from stored data. Everything is
     * wrapped in one try, so an exception, for example from an empty province list at
     * getCityList(0), is only printed and the rest of the setup is skipped.
     */
    private void initData() {
        try{
            pro=Cityutils.getCityDatas(mContext);
            Log.i("dove",pro.toString());
            final ArrayList<String> spinner_p=new ArrayList<>();
            for(int pr=0;pr<pro.size();pr++){
                Province province=pro.get(pr);
                String pname=province.getName();
                spinner_p.add(pname);
            }
            sp_edit_p.setAdapter(getAdapter(spinner_p));
            // Gives the lower spinners content for province 0 and city 0, so they are not empty
            // before any selection event arrives.
            sp_edit_c.setAdapter(getAdapter(getCityList(0)));
            sp_edit_a.setAdapter(getAdapter(getAreaList(0,0)));
            sp_edit_p.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // On a province change, rebuilds the city list and the areas of its first city. It
                // then reapplies the remembered city index c only if the new province has more
                // than c cities. This is how the city chosen in getUserInfo survives the adapter
                // reset that setSelection(p) causes.
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    p=position;
                    String pstr=spinner_p.get(p);
                    if(pstr.length()>length){

                    }
                    sp_edit_c.setAdapter(getAdapter(getCityList(p)));
                    sp_edit_a.setAdapter(getAdapter(getAreaList(p,0)));
                    if(c>=0&&getCityList(p).size()>c)sp_edit_c.setSelection(c);
                    Log.i("dove","position-p-"+p);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            sp_edit_c.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Records the city, rebuilds the areas for (p, c) and reapplies the remembered
                // area index a when it is in range. This completes the cascade started by the
                // province listener.
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    c = position;
                    sp_edit_a.setAdapter(getAdapter(getAreaList(p,c)));
                    if(a>=0&&getAreaList(p,c).size()>a)sp_edit_a.setSelection(a);
                    Log.i("dove","position-c-"+c);

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            sp_edit_a.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Only records the area index; submit reads it later.
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    a = position;
                    Log.i("dove","position-a-"+a);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Called after the listeners are installed, so the setSelection calls inside
            // getUserInfo drive the cascade above.
            uid= SharePreUtil.GetShareString(mContext,"user_id");
            getUserInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the area names under city ci of province pi; the third level is the nested
     * getCityList of a CityList. Both indices must be valid, otherwise get throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> getAreaList(int pi,int ci){
        ArrayList<String> spinner_a = new ArrayList<>();
        List<Areas> areas=pro.get(pi).getCityList().get(ci).getCityList();
        for(int c=0;c<areas.size();c++){
            Areas cityList=areas.get(c);
            String pname=cityList.getName();
            spinner_a.add(pname);
        }
        return spinner_a;
    }
    /**
     * Returns the city names of province p, in the order the data holds them, so a list index
     * equals the spinner position.
     */
    private ArrayList<String> getCityList(int p){
        ArrayList<String> spinner_c = new ArrayList<>();
        List<CityList> cityLists=pro.get(p).getCityList();
        for(int c=0;c<cityLists.size();c++){
            CityList cityList=cityLists.get(c);
            String pname=cityList.getName();
            spinner_c.add(pname);
        }
        return spinner_c;
    }

    /**
     * Uses simple_spinner_item for both the closed view and the drop-down rows.
     */
    public ArrayAdapter<String> getAdapter(ArrayList<String> spinners){
        ArrayAdapter<String> adapter_p =new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinners);
        adapter_p.setDropDownViewResource(android.R.layout.simple_spinner_item);
        return adapter_p;
    }

    /**
     * Does nothing when no "user_info" JSON is stored. Otherwise it parses the JSON into
     * Result_UserInfo, fills the text fields, and restores the region. The region is stored as
     * comma-joined names in the same "province,city,area" form that submit builds; for example
     * "A,B,C" splits into three names matched level by level.
     */
    private void getUserInfo() {
        Gson gson=new Gson();
        String response=SharePreUtil.GetShareString(mContext,"user_info");
        if(!TextUtils.isEmpty(response)){
            Log.i("dove",response);
            Result_UserInfo lr = gson.fromJson(response, Result_UserInfo.class);
            UserInfo ui=lr.getList();
            et_edit_name.setText(ui.getName());
            et_edit_phone.setText(ui.getTel());
            et_edit_card.setText(ui.getIdCard());
            et_edit_address.setText(ui.getRegionAddressDetail());
            if(!TextUtils.isEmpty(ui.getRegionName())){
                String[] spca=ui.getRegionName().split(",");
                Log.i("dove",spca.length+"-"+spca.toString());
                // A region string made only of commas splits into an empty array, so this check
                // prevents reading spca[0].
                if(spca.length>0){
                    // The loops do not break, so if names repeat, the last match sets the index.
                    for(int pi=0;pi<pro.size();pi++){
                        if(pro.get(pi).getName().equals(spca[0])){
                            p=pi;
                            // Adapters are replaced right away so the city and area lists match
                            // the matched province even before the province listener fires.
                            sp_edit_c.setAdapter(getAdapter(getCityList(p)));
                            sp_edit_a.setAdapter(getAdapter(getAreaList(p,0)));
                            if(spca.length>1){
                                Log.i("dove",pro.get(pi).getName()+"-"+spca[0]+"p-"+p);
                                List<CityList> cl=pro.get(p).getCityList();
                                for(int ci=0;ci<cl.size();ci++){
                                    if(cl.get(ci).getName().equals(spca[1])){
                                        c=ci;
                                        sp_edit_a.setAdapter(getAdapter(getAreaList(p,c)));
                                        if(spca.length>2){
                                            Log.i("dove",cl.get(ci).getName()+"-"+spca[1]+"c-"+c);
                                            List<Areas> al=pro.get(p).getCityList().get(c).getCityList();
                                            for(int ai=0;ai<al.size();ai++){
                                                if(al.get(ai).getName().equals(spca[2])){
                                                    a=ai;
                                                    Log.i("dove",al.get(ai).getName()+"-"+spca[2]+"a-"+a);
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        }
                    }
                }
                // Selecting the province triggers its listener, which reapplies c, and that in
                // turn triggers the city listener, which reapplies a. If no province name matched,
                // p stays -1 and the spinners keep their defaults.
                if(p>=0)sp_edit_p.setSelection(p);
            }
            // Server image names are appended to HandlerCode.getImage to form the load URL;
            // title_icon is shown while loading and on error. Showing a card image hides its text
            // label.
            if(!TextUtils.isEmpty(ui.getIdCardFan())){
                Picasso.with(mContext).load(HandlerCode.getImage+ui.getIdCardFan())
                        .placeholder(R.mipmap.title_icon)
                        .error(R.mipmap.title_icon)
                        .into(iv_card_fan);
                iv_card_fan.setVisibility(View.VISIBLE);
                tv_card_fan.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(ui.getIdCardZheng())){
                Picasso.with(mContext).load(HandlerCode.getImage+ui.getIdCardZheng())
                        .placeholder( R.mipmap.title_icon)
                        .error( R.mipmap.title_icon)
                        .into(  iv_card_zheng);
                iv_card_zheng.setVisibility(View.VISIBLE);
                tv_card_zheng.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(ui.getImgName())){
                Picasso.with(mContext).load(HandlerCode.getImage+ui.getImgName())
                        .placeholder(R.mipmap.title_icon)
                        .error(R.mipmap.title_icon)
                        .into(iv_edit_head);
            }
        }

    }

    /**
     * Binds every view and registers this activity as the click listener; onClick dispatches on
     * the view id.
     */
    private void initView() {
        sp_edit_a = (Spinner) findViewById(R.id.sp_edit_a);
        sp_edit_c = (Spinner) findViewById(R.id.sp_edit_c);
        sp_edit_p = (Spinner) findViewById(R.id.sp_edit_p);
        progress= (RelativeLayout) findViewById(R.id.loading);
        rl_edit_head = (RelativeLayout) findViewById(R.id.rl_edit_head);
        iv_edit_head = (ImageView) findViewById(R.id.iv_edit_head);
        rl_edit_name = (RelativeLayout) findViewById(R.id.rl_edit_name);
        et_edit_name = (EditText) findViewById(R.id.et_edit_name);
        rl_edit_phone = (RelativeLayout) findViewById(R.id.rl_edit_phone);
        et_edit_phone = (EditText) findViewById(R.id.et_edit_phone);
        rl_edit_card = (RelativeLayout) findViewById(R.id.rl_edit_card);
        et_edit_card = (EditText) findViewById(R.id.et_edit_card);
        btn_edit_sure = (Button) findViewById(R.id.btn_edit_sure);
        li_card_zheng= (LinearLayout) findViewById(R.id.li_card_zheng);
        li_card_fan= (LinearLayout) findViewById(R.id.li_card_fan);
        iv_card_zheng= (ImageView) findViewById(R.id.iv_card_zheng);
        iv_card_fan= (ImageView) findViewById(R.id.iv_card_fan);
        tv_card_zheng= (TextView) findViewById(R.id.tv_card_zheng);
        tv_card_fan= (TextView) findViewById(R.id.tv_card_fan);
        et_edit_address= (EditText) findViewById(R.id.et_edit_address);
        rl_edit_head.setOnClickListener(this);
        rl_edit_name.setOnClickListener(this);
        rl_edit_phone.setOnClickListener(this);
        rl_edit_card.setOnClickListener(this);
        btn_edit_sure.setOnClickListener(this);
        li_card_zheng.setOnClickListener(this);
        li_card_fan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_edit_head:
                img_type=0;
                takeImage();
                break;
            case R.id.li_card_zheng:
                img_type=1;
                takeImage();
                break;
            case R.id.li_card_fan:
                img_type=2;
                takeImage();
                break;
            // Validates the phone only when one is entered; on a bad format, break leaves the
            // switch before any request is made.
            case R.id.btn_edit_sure:
                Log.i("dove","提交用户信息");
                try {
                    String uid=SharePreUtil.GetShareString(mContext,"user_id");
                    String name=et_edit_name.getText().toString().trim();
                    String phone=et_edit_phone.getText().toString().trim();
                    String card=et_edit_card.getText().toString().trim();
                    String address=et_edit_address.getText().toString().trim();
                    if(!TextUtils.isEmpty(phone)) {
                        if (!HandlerCode.isMobile(phone)) {
                            Toast.makeText(mContext, "输入手机号格式不正确", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // Builds comma-joined names from the chosen levels, and regionCode ends up as
                    // the id of the deepest chosen level. For example, p=1, c=2, a=0 gives "P,C,A"
                    // with the area's id. An index failure here is caught by the outer catch, so
                    // nothing is posted.
                    String regionName="",regionCode="";
                    if(p>=0){
                        regionName=pro.get(p).getName() ;
                        regionCode=pro.get(p).getId();
                    }
                    if(c>=0){
                        regionName += "," + pro.get(p).getCityList().get(c).getName();
                        regionCode=pro.get(p).getCityList().get(c).getId();
                    }
                    if(a>=0){
                        regionName += "," + pro.get(p).getCityList().get(c).getCityList().get(a).getName();
                        regionCode=pro.get(p).getCityList().get(c).getCityList().get(a).getId();
                    }

                    Log.i("dove","获取参数信息");
                    // The three image paths are sent through HandlerCode.imgStr2String, and the ""
                    // + concatenation turns whatever it returns into a String. getFileName assigns
                    // all three paths together, so after one image is taken, all three paths are
                    // non-empty.
                    OkHttpManager.Param[] params = new OkHttpManager.Param[]{
                            new OkHttpManager.Param("uid", uid),
                            new OkHttpManager.Param("idCard", card),
                            new OkHttpManager.Param("imgName_base64", ""+ HandlerCode.imgStr2String(fileName)),
                            new OkHttpManager.Param("idCardZheng_base64", ""+ HandlerCode.imgStr2String(card_zheng)),
                            new OkHttpManager.Param("idCardFan_base64", ""+ HandlerCode.imgStr2String(card_fan)),
                            new OkHttpManager.Param("Name", name),
                            new OkHttpManager.Param("Tel", phone),
                            new OkHttpManager.Param("regionName", regionName),
                            new OkHttpManager.Param("regionCode", regionCode),
                            new OkHttpManager.Param("regionAddressDetail",address)};

                    Log.i("dove","封装参数信息");
                    progress.setVisibility(View.VISIBLE);
                    Log.i("dove",""+ HandlerCode.setUSERINFO);
                    // The server's error field selects the outcome. 0 refreshes MainActivity's
                    // user info and closes this screen; 1 shows the server message; 403 opens
                    // LoginActivity, closes this screen and shows the message; any other value
                    // shows an empty toast. A null parse result and a parse exception show two
                    // different data-error toasts.
                    OkHttpManager.getInstance().postNet(HandlerCode.setUSERINFO,new OkHttpManager.ResultCallback(){
                        @Override
                        public void onFailed(Request request, Exception e) {
                            progress.setVisibility(View.GONE);
                            Toast.makeText(mContext, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String response) {
                            progress.setVisibility(View.GONE);
                            Log.i("dove",response);

                            Gson gson=new Gson();
                            try {
                                Result result = gson.fromJson(response, Result.class);
                                if (result!=null) {
                                    if(result.getError()==0){
                                        Toast.makeText(mContext, "信息更新成功", Toast.LENGTH_SHORT).show();
                                        MainActivity.initMainActity().getUserInfo();
                                        UserEditActivity.this.finish();
                                    }else if(result.getError()==1){
                                        ErrorResult er= gson.fromJson(response,ErrorResult.class);
                                        Toast.makeText(mContext,""+er.getMsg(), Toast.LENGTH_SHORT).show();
                                    }else if(result.getError()==403){
                                        UserEditActivity.this.startActivity(new Intent(UserEditActivity.this,LoginActivity.class));
                                        UserEditActivity.this.finish();
                                        ErrorResult er= gson.fromJson(response,ErrorResult.class);
                                        Toast.makeText(mContext,""+er.getMsg(), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(mContext,"", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mContext,"2后台数据异常", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext,"1后台数据异常", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    },params);
                }catch (Exception e){
                    Log.i("dove","保存信息异常");
                    e.printStackTrace();
                }
                break;
        }
    }

    //跳转获取图片
    public void takeImage() {
        // Without the storage write permission, it requests the permission;
        // onRequestPermissionsResult calls takeImage again once it is granted. Otherwise it opens
        // the source dialog, which answers through OnPortraitClick.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_TAKE_IMAGE);
        } else {
            filePaths = new ArrayList<>();
            mHeadPortraitDialog = new HeadPortraitDialog(this,0);
            mHeadPortraitDialog.show();
        }
    }

    //获取权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so only the first grant result is checked; an empty
        // result array counts as a denial.
        if (requestCode == REQUEST_TAKE_IMAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeImage();
            } else {
                Toast.makeText(this, "请先开启权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void OnPortraitClick(int id) {
        if (R.id.pop_ll_cancel == id) {
        } else if (R.id.pop_ll_camera == id) {
            goTakePhoto();
        } else if (R.id.pop_ll_phone_album == id) {
            goChoosePics();
        }
    }

    /**
     * Request code 1002 routes the picked image to the gallery branch of onActivityResult. An
     * exception from starting the picker is only printed.
     */
    protected void goChoosePics() {
        try {
            Intent picture = new Intent(Intent.ACTION_PICK);
            picture.setType("image/*");
            startActivityForResult(picture, REQUEST_TAKE_IMAGE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The camera writes straight to the current slot's path through a FileProvider URI. The
     * authority is the package name plus ".provider", and it must match a provider declared for
     * the app, or getUriForFile throws. Request code 1001 selects the camera branch.
     */
    protected void goTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = FileProvider.getUriForFile(mContext,
                mContext.getApplicationContext().getPackageName()+ ".provider", new File(getFileName()));


        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                //拍照
                case 1001:
                    // The camera wrote to getFileName(), so that same path is re-encoded through
                    // ImageTools.convertToBitmap with 640 and 640 and saved back in place. The
                    // path is recorded and shown only if a bitmap came back.
                    if(!TextUtils.isEmpty(getFileName())){
                        Bitmap bitmap= ImageTools.convertToBitmap(getFileName(),640,640);
                        ImageTools.saveBitmap(bitmap,getFileName());
                        Log.i( "dove", "path : " + getFileName());
                        if (bitmap != null) {
                            filePaths.add(getFileName());
                            setImage();
                        }
                    }
                    break;
                //相册选择
                case 1002:
                    // Asks the content resolver for the DATA column to get a file path. When the
                    // cursor is null, it falls back to the URI path. An empty cursor or a missing
                    // column gives a null path, which ends in the failure toast.
                    Uri selectedImage = data.getData();
                    String picturePath;
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        boolean found = cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
                        Log.i( "dove", "path : " + picturePath);
                        cursor.close();
                    } else {
                        picturePath = selectedImage.getPath();
                    }

                    // The picked image is re-encoded and saved into the slot path, so setImage and
                    // submit read that copy rather than the original file.
                    if(!TextUtils.isEmpty(picturePath)){
                        String path=getFileName();
                        Bitmap bitmap= ImageTools.convertToBitmap(picturePath,640,640);
                        ImageTools.saveBitmap(bitmap,path);
                        setImage();
                    }else {
                        Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();
                    }


                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Decodes the file of the current slot; for the card slots, it also swaps the placeholder text
     * for the image view.
     */
    public void setImage() {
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
     * On the first call, assigns all three paths from CacheFileUtils.getUpLoadPhotosPath, then
     * returns the one for img_type; an unknown type falls back to fileName. The paths then stay
     * fixed for the life of the activity, so taking a slot's image again overwrites the same file.
     */
    public String getFileName() {
        if(TextUtils.isEmpty(fileName)){
            fileName= CacheFileUtils.getUpLoadPhotosPath();
        }
        if(TextUtils.isEmpty(card_zheng)){
            card_zheng= CacheFileUtils.getUpLoadPhotosPath();
        }
        if(TextUtils.isEmpty(card_fan)){
            card_fan= CacheFileUtils.getUpLoadPhotosPath();
        }
        String path=fileName;
        switch (img_type){
            case 0:
                path=fileName;
                break;
            case 1:
                path=card_zheng;
                break;
            case 2:
                path=card_fan;
                break;
            default:
                break;
        }
        return path;
    }

}
