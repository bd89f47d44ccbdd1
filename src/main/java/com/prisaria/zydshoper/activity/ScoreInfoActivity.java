/*
 * Shows the details of one stored-value record passed in the launching intent under "user_info",
 * with rows shown or hidden by the record's type. onCreate binds every view before initData fills
 * them, since initData writes to those fields directly. Both the confirm button and the back text
 * simply close the screen.
 */
package com.prisaria.zydshoper.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.Score_History;
import com.prisaria.zydshoper.utils.HandlerCode;

public class ScoreInfoActivity extends BaseActivity{

    private View title_line;
    private TextView title_bar_back;
    private RelativeLayout progress;
    private Button btn_sure;
    private TextView tv_info_time;
    private TextView tv_info_unitid;
    private TextView tv_info_type;
    private TextView tv_info_count;
    private TextView tv_info_money;
    private TextView tv_info_last;
    private TextView tv_zengsong;
    private TextView tv_info_unitid_time;
    private RelativeLayout rl_title_root;
    private TextView tv_phone;
    private TextView tv_info_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_info);
        initView();
        initData();
    }

    /**
     * 数据加载
     */
    private void initData() {
        try {
            // Throws ClassCastException if the extra holds another type. Any exception in this
            // block is only logged, leaving the fields filled up to that point.
            Score_History sh = (Score_History) getIntent().getSerializableExtra("user_info");
            if(sh !=null){
                tv_info_time.setText(""+sh.getCreate_date());
                tv_info_unitid.setText(""+sh.getUnit_number_date());
                tv_info_type.setText(""+sh.getType());
                tv_info_phone.setText(""+sh.getClient_tel());
                tv_info_count.setText(""+sh.getType_index());
                // Money and balance are turned into doubles and then formatted by
                // HandlerCode.doubleToString. A value Double.valueOf cannot parse ends in the
                // catch below.
                tv_info_money.setText(""+HandlerCode.doubleToString(Double.valueOf(sh.getMoney())));
                tv_info_last.setText(""+HandlerCode.doubleToString(Double.valueOf(sh.getCount_money())));

                // The type decides which rows show. Anything other than "储值赠送" hides the gift
                // label and count, while "储值赠送" instead shows the unit-number rows. The type is
                // trimmed first, so surrounding spaces don't matter; a null type throws and is
                // caught.
                if(!sh.getType().trim().equals("储值赠送")){
                    tv_zengsong.setVisibility(View.GONE);
                    tv_info_count.setVisibility(View.GONE);
                }else if(sh.getType().trim().equals("储值赠送")){
                    tv_info_unitid_time.setVisibility(View.VISIBLE);
                    tv_info_unitid.setVisibility(View.VISIBLE);
                }
                // Checked separately, so a "储值兑换" record both hides the gift rows above and shows
                // the phone rows here.
                if(sh.getType().trim().equals("储值兑换")){//储值兑换  显示电话号码
                    tv_phone.setVisibility(View.VISIBLE);
                    tv_info_phone.setVisibility(View.VISIBLE);
                }
                Log.i("ore",sh.getCreate_date()+"    "+sh.getUnit_number_date()+"   "+sh.getClient_tel());
            }else{
                Toast.makeText(mContext, "数据加载获取失败，请返回刷新数据", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Log.i("dove", "本地储值信息解析失败");
            e.printStackTrace();
        }

    }

    private void initView() {
        title_line = findViewById(R.id.view_title_line);
        // The title divider is hidden on this screen.
        title_line.setVisibility(View.GONE);
        title_bar_back = (TextView) findViewById(R.id.tv_back);
        progress = (RelativeLayout) findViewById(R.id.loading);
        btn_sure = (Button) findViewById(R.id.btn_score_info_sure);
        tv_info_time = (TextView) findViewById(R.id.tv_info_time);
        tv_info_unitid = (TextView) findViewById(R.id.tv_info_unitid);
        tv_info_type = (TextView) findViewById(R.id.tv_info_type);
        tv_info_count = (TextView) findViewById(R.id.tv_info_count);
        tv_info_money = (TextView) findViewById(R.id.tv_info_money);
        tv_info_last = (TextView) findViewById(R.id.tv_info_last);
        tv_zengsong = (TextView) findViewById(R.id.tv_zengsong);
        tv_info_unitid_time = (TextView) findViewById(R.id.tv_info_unitid_time);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_info_phone = (TextView) findViewById(R.id.tv_info_phone);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回前一页面
                finish();
            }
        });
    }
}
