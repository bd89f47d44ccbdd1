/*
 * Shows one row per Receive record with its tel, wallet, score and uid, plus a button that starts
 * a WeChat payment for that row. A click passes HandlerCode.isFastClick(), then requires the row's
 * score text to parse as a number above zero and WeChat to be installed. It then posts the row's
 * uid through OkHttpManager to HandlerCode.getWalletByCzdy. A response with error 0 is read again
 * as Result_PayWX_suc, and genPayReq copies its payment fields into a PayReq and sends it through
 * wxapi. The fields vh, wxapi, request and pey_money are overwritten by each bind or click rather
 * than kept per row.
 */
package com.prisaria.zydshoper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Receive;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_PayWX_suc;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;

import java.util.List;

public class ReceiveAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to show every toast and to create the WeChat API object.
     */
    private Context mContxt = null;
    private List<Receive> list;
    /**
     * Set from the tapped row's score text on each click. It is only checked for emptiness and for
     * being positive; receiveData sends only the uid.
     */
    private String pey_money = "0";
    /**
     * A field rather than a local, so it is reassigned on every getView call.
     */
    private ViewHolder vh = null;
    /**
     * Created again on each getView call, so every click handler and genPayReq use the instance
     * from the most recent bind.
     */
    private IWXAPI wxapi;
    /**
     * Replaced by a new PayReq each time genPayReq gets a non-null payment list.
     */
    private PayReq request;

    public ReceiveAdapter(Context mContxt, List<Receive> list) {
        this.mContxt = mContxt;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Logs the row count on each call, and the list view calls this often.
        Log.i("dove", "储值条数：" + list.size());
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and looks up views only for a new row; a recycled row gets its cached holder
        // back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContxt).inflate(R.layout.item_receive, null);
            vh.tel = (TextView) convertView.findViewById(R.id.receive_id);
            vh.number = (TextView) convertView.findViewById(R.id.receive_number);
            vh.btn_receive = (Button) convertView.findViewById(R.id.btn_receive);
            vh.id = (TextView) convertView.findViewById(R.id.id_id);
            vh.id_socre = (TextView) convertView.findViewById(R.id.id_socre);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Receive rd = list.get(position);
        Log.i("dove", rd.toString());
        vh.tel.setText(rd.getTel());
        // The wallet value is shown with a fixed suffix after it.
        vh.number.setText(rd.getWallet() + "储值");
        vh.id_socre.setText(rd.getScore());
        vh.id.setText(rd.getUid());
        // A null app id is passed here; the real app id is supplied later in genPayReq through
        // registerApp.
        wxapi = WXAPIFactory.createWXAPI(mContxt, null);
        // The click reads this row's own holder, not the field vh, which holds the row bound last.
        final ViewHolder holder = vh;
        vh.btn_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes ahead only when isFastClick() returns true; otherwise it only
                // shows a toast.
                if (HandlerCode.isFastClick()) {
                    // The amount comes from this row's displayed score text, trimmed. An empty string
                    // stops here with a toast.
                    pey_money=holder.id_socre.getText().toString().trim();
                    if (TextUtils.isEmpty(pey_money)) {
                        holder.btn_receive.setClickable(true);
                        Toast.makeText(mContxt,"支付金额不能为空",Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // For example "12.5" parses to 12.5 and goes on to the install check,
                            // "0" or "-3" reach the else toast, and "abc" throws
                            // NumberFormatException, which is handled by the catch below.
                            if (Double.parseDouble(pey_money) > 0) {
                                if (!wxapi.isWXAppInstalled()) {
                                    holder.btn_receive.setClickable(true);
                                    Toast.makeText(mContxt,"尚未安装微信，无法支付",Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // The uid is read from the list at the position captured when
                                    // the row was bound.
                                    receiveData(list.get(position).getUid(), holder);
                                }
                            } else  {
                                holder.btn_receive.setClickable(true);
                                Toast.makeText(mContxt,"支付金额有误，请返回重试",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Catches a failed parse and any exception thrown by the WeChat check
                            // or by setting up the request, then makes the button clickable again.
                            holder.btn_receive.setClickable(true);
                            Toast.makeText(mContxt,"支付金额有误，请返回重试",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(mContxt, "操作频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    private void receiveData(String uid, final ViewHolder holder) {
        // The request body has a single parameter, the uid.
        OkHttpManager.Param params[] = {
                new OkHttpManager.Param("uid", uid),
        };
        Log.i("dove", HandlerCode.getWalletByCzdy + uid);
        OkHttpManager.getInstance().postNet(HandlerCode.getWalletByCzdy, new OkHttpManager.ResultCallback() {

            @Override
            public void onFailed(Request request, Exception e) {
                // Only a toast is shown here; the button's clickable state is not changed.
                Toast.makeText(mContxt, "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                try {
                    // The response is parsed twice: first as the generic Result to read the error
                    // code, then as the type that matches that code.
                    Result result = gson.fromJson(response, Result.class);
                    if (result != null) {
                        // Code 0 carries payment parameters, code 1 carries a message shown
                        // through ErrorResult, and any other code shows an empty toast.
                        if (result.getError() == 0) {
                            Result_PayWX_suc rss = gson.fromJson(response, Result_PayWX_suc.class);
                            if (rss != null) {
                                genPayReq(rss, holder);
                            } else {
                                holder.btn_receive.setClickable(true);
                                Toast.makeText(mContxt, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (result.getError() == 1) {
                            ErrorResult er = gson.fromJson(response, ErrorResult.class);
                            Toast.makeText(mContxt, "" + er.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContxt, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContxt, "后台数据异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContxt, "后台数据异常", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, params);
    }

    //获取支付信息
    private void genPayReq(Result_PayWX_suc rss, ViewHolder holder) {
        // The tapped row's button is made unclickable before WeChat is invoked, so a second tap
        // cannot send a duplicate request.
        holder.btn_receive.setClickable(false);
        // The new PayReq is stored in the field and filled only when the response has a payment
        // list.
        request = new PayReq();
        // With no payment list, the button is enabled again and a failure toast is shown, so the
        // user can retry.
        if (rss
                .getList() != null) {
            // The seven fields WeChat needs for a payment are copied unchanged from the server's
            // response.
            request.appId = rss
                    .getList()
                    .getAppid();
            request.partnerId = rss
                    .getList()
                    .getPartnerid();
            request.prepayId = rss
                    .getList()
                    .getPrepayid();
            request.packageValue = rss
                    .getList().getPackageX();
            request.nonceStr = rss
                    .getList()
                    .getNoncestr();
            request.timeStamp = rss
                    .getList()
                    .getTimestamp();
            request.sign = rss
                    .getList()
                    .getSign();
            // wxapi was created with a null app id, so it is registered here with the server's app
            // id before sendReq.
            wxapi.registerApp(rss
                    .getList()
                    .getAppid());
            wxapi.sendReq(request);
            // Rebinds the visible rows, which also recreates wxapi. getView never sets the
            // clickable flag, so the disabled button keeps that state.
            notifyDataSetChanged();
        } else {
            holder.btn_receive.setClickable(true);
            Toast.makeText(mContxt, "支付失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the five views of item_receive for one row so they are looked up only once.
     */
    class ViewHolder {
        TextView tel;
        TextView number;
        TextView id;
        TextView id_socre;
        Button btn_receive;
    }
}
