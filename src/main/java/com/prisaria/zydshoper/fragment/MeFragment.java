/*
 * Profile screen fragment that shows the cached user's name, phone-based ID and avatar, and opens
 * account-related screens and dialogs. onCreateView only inflates the layout. onActivityCreated
 * then binds views and listeners in bindViews, after which initData parses the "user_info" JSON
 * from shared preferences into the user field. onClick depends on that field: the QR-code and
 * superior entries do nothing while it is null. showQrCode reads the QR image name from it to
 * build a dialog sized to 60% of the screen height.
 */
package com.prisaria.zydshoper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.Access_bank_ardsActivity;
import com.prisaria.zydshoper.activity.EditUserActivity;
import com.prisaria.zydshoper.activity.Recommend_Activity;
import com.prisaria.zydshoper.activity.ShoppingNameActivity;
import com.prisaria.zydshoper.bean.Result_UserInfo;
import com.prisaria.zydshoper.bean.UserInfo;
import com.prisaria.zydshoper.dialog.ExitScoreDialog;
import com.prisaria.zydshoper.fragment.base.BaseFragment;
import com.prisaria.zydshoper.image.CircularImage;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XyActivity;
import com.prisaria.zydshoper.view.YsActivity;

import java.io.File;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private RelativeLayout recommend, bank_card, person_qrcode, personal_information;
    private CircularImage img;
    private Button btn_unlogin_sure;
    private TextView tv_shop_uid, tv_shop_name,title_bar_back;
    private TextView yhxy, ys, shopping_name;
    private UserInfo user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_me, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews has to come first because initData writes into tv_shop_name, tv_shop_uid and
        // img.
        bindViews();
        initData();
    }

    public void initData() {
        String userinfo = com.prisaria.zydshoper.utils.SharePreUtil.GetShareString(mContext, "user_info");
        Log.i("devtag", userinfo);
        // With no cached entry, user stays null, which disables the QR-code and superior actions
        // in onClick. There is no try block here, so a parse exception propagates out of
        // onActivityCreated.
        if (!TextUtils.isEmpty(userinfo)) {
            Gson gson = new Gson();
            Result_UserInfo lr = gson.fromJson(userinfo, Result_UserInfo.class);
            user = lr.getList();
            tv_shop_name.setText("" + user.getName());
            tv_shop_uid.setText("ID:" + user.getTel());
            // Same URL scheme as the home screen: HandlerCode.getImage followed directly by the
            // image name, with the launcher icon as placeholder and error image.
            Picasso.with(mContext).load(HandlerCode.getImage + user.getImgName())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into(img);
            Log.i("dove", "请求头像路径--" + HandlerCode.getImage + File.separator + user.getImgName());
        }
    }

    private void bindViews() {
        btn_unlogin_sure = (Button) mView.findViewById(R.id.btn_unlogin_sure);
        tv_shop_uid = (TextView) mView.findViewById(R.id.tv_shop_uid);
        tv_shop_name = (TextView) mView.findViewById(R.id.tv_shop_name);
        img = (CircularImage) mView.findViewById(R.id.imageView);
        personal_information = (RelativeLayout) mView.findViewById(R.id.personal_information);
        person_qrcode = (RelativeLayout) mView.findViewById(R.id.personal_qucode);
        bank_card = (RelativeLayout) mView.findViewById(R.id.bank_card);
        recommend = (RelativeLayout) mView.findViewById(R.id.recommend);
        title_bar_back = (TextView) mView.findViewById(R.id.title_bar_back);
        ys = (TextView) mView.findViewById(R.id.ys);
        yhxy = (TextView) mView.findViewById(R.id.yhxy);
        shopping_name = (TextView) mView.findViewById(R.id.shopping_name);

        ys.setOnClickListener(this);
        yhxy.setOnClickListener(this);

        bank_card.setOnClickListener(this);
        recommend.setOnClickListener(this);
        shopping_name.setOnClickListener(this);
        person_qrcode.setOnClickListener(this);
        personal_information.setOnClickListener(this);
        btn_unlogin_sure.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.yhxy:
                startActivity(new Intent(mActivity, XyActivity.class));
                break;
            case R.id.ys:
                startActivity(new Intent(mActivity, YsActivity.class));
                break;
            case R.id.personal_information://个人信息

                Intent intentRB = new Intent(mActivity, EditUserActivity.class);

                startActivity(intentRB);

                break;
            case R.id.personal_qucode://个人二维码

                if (user == null) {// 用户信息取到之前没有二维码
                    break;
                }
                showQrCode();

                break;
            case R.id.bank_card://银行卡

                startActivity(new Intent(mActivity, Access_bank_ardsActivity.class));

                break;
            case R.id.recommend://查看上级

                if (user == null) {// 用户信息取到之前没有上级
                    break;
                }
                // user is non-null here because of the check above; Recommend_Activity receives
                // the parent id under the "pid" extra.
                Intent intentRA = new Intent(mActivity, Recommend_Activity.class);
                intentRA.putExtra("pid", user.getParentUid());
                startActivity(intentRA);

                break;
            case R.id.shopping_name://推广会员
                startActivity(new Intent(mActivity, ShoppingNameActivity.class));
                break;
            case R.id.btn_unlogin_sure://确定退出
                // Logout confirmation is handled inside ExitScoreDialog; this fragment only
                // constructs and shows it.
                new ExitScoreDialog(mContext, 0).show();
                break;
            default:
                break;
        }

    }

    private void showQrCode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.qrcode, null);
        Button bu = (Button) view.findViewById(R.id.closebtn);
        ImageView qrimg = (ImageView) view.findViewById(R.id.qrimg);
        // user is non-null here because onClick checks it before calling showQrCode; the QR image
        // URL is HandlerCode.getImage plus the user's QR image name.
        Picasso.with(mContext).load(HandlerCode.getImage + user.getQrcodeName()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(qrimg);
        builder.setTitle("我的二维码").setView(view).create();
        // The dialog returned by builder.show() is the one resized and dismissed below; its window
        // exists only after showing, which is why the size is set afterwards.
        final AlertDialog show = builder.show();

        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = show.getWindow().getAttributes();  //获取对话框当前的参数值
        // Worked example: on a display 1920 px tall the dialog height becomes (int)(1920 × 0.6) =
        // 1152 px, while the width keeps the dialog default.
        p.height = (int) (d.getHeight() * 0.6);   //高度设置为屏幕的0.6
        show.getWindow().setAttributes(p);

        bu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; nothing is kept, so each tap on the QR entry
                // builds a new dialog and requests the image through Picasso again.
                show.dismiss();
            }
        });
    }
}
