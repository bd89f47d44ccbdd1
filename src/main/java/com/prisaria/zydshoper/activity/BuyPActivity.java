/*
 * Lets the user buy P points through four fixed money tiers or a custom points field, each opening
 * PayActivity with a points count and a money amount worked out from a rate the server returns.
 * getPRate runs from onCreate and runs again whenever a purchase or a price preview finds rate
 * still at its -1024 marker; on success it fills in the points shown on each tier. The chosen
 * points are kept in number_pay. onActivityResult then checks the paid amount returned under
 * request code 1001 against getPMoney(number_pay, rate) before refreshing the account through
 * MainActivity and closing.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_Rate;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;
import com.prisaria.zydshoper.utils.SharePreUtil;

public class BuyPActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout li_buy_pa;
	private LinearLayout li_buy_pb;
	private LinearLayout li_buy_pc;
	private LinearLayout li_buy_pd;
	private TextView tv_buy_p_50;// 价格显示
	private TextView tv_buy_p_100;// 价格显示
	private TextView tv_buy_p_1000;// 价格显示
	private TextView tv_buy_p_5000;// 价格显示

	private TextView tv_buy_histroy;
	private RelativeLayout progress;

	private EditText et_buy_p;// 自定义金额
	private TextView tv_money_show;// 转换后的P的显示（千，4000P）
	private Button btn_sure;// 确定购买
	/**
	 * The code compares this value with == to -1024 to mean the rate has not been fetched yet. The
	 * first successful getPRate replaces it, and nothing here sets it back.
	 */
	private double rate = -1024;// 倍数是变化的，以后台返回的为准；-1024 表示尚未获取

	/**
	 * Set on every purchase click before PayActivity starts. For a tier it holds the points
	 * computed from the tier's money; for the custom button it holds the text as typed.
	 * onActivityResult recomputes the expected money from it, so it must still describe the
	 * payment that comes back.
	 */
	private String number_pay = "";// 存储购买的积分数

	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_buy_p);
		 setTitleName("购买P积分");

		 initView();
		 initData();
	 }
	 
	 
	 
	private void initData() {
		getPRate();// 获取倍数
	}
	
	private void initView() {

		tv_buy_p_50 = (TextView) findViewById(R.id.tv_buy_p_50);
		tv_buy_p_100 = (TextView) findViewById(R.id.tv_buy_p_100);
		tv_buy_p_1000 = (TextView) findViewById(R.id.tv_buy_p_1000);
		tv_buy_p_5000 = (TextView) findViewById(R.id.tv_buy_p_5000);

		li_buy_pa = (LinearLayout) findViewById(R.id.li_buy_pa);
		li_buy_pb = (LinearLayout) findViewById(R.id.li_buy_pb);
		li_buy_pc = (LinearLayout) findViewById(R.id.li_buy_pc);
		li_buy_pd = (LinearLayout) findViewById(R.id.li_buy_pd);

		tv_buy_histroy = (TextView) findViewById(R.id.tv_buy_histroy);

		progress = (RelativeLayout) findViewById(R.id.loading);

		et_buy_p = (EditText) findViewById(R.id.et_buy_p);
		tv_money_show = (TextView) findViewById(R.id.tv_money_show);
		btn_sure = (Button) findViewById(R.id.btn_money_sure);

		tv_buy_histroy.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		li_buy_pa.setOnClickListener(this);
		li_buy_pb.setOnClickListener(this);
		li_buy_pc.setOnClickListener(this);
		li_buy_pd.setOnClickListener(this);

		et_buy_p.addTextChangedListener(new TextWatcher() {
			
			private int editStart;
			private int editEnd;
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the sequence passed in before the edit; afterTextChanged reads its length
				// to decide whether the input has grown past the limit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				//获取位置
				editStart = et_buy_p.getSelectionStart();
				editEnd = et_buy_p.getSelectionEnd();
				//判断购买的P分不能过多
				String number = et_buy_p.getText().toString().trim();

				
				// Past 8 characters, the range from just before the selection start to the
				// selection end is deleted. With 9 digits typed and the cursor after the last one,
				// this is s.delete(8, 9), which drops the 9th digit. setText then runs this
				// watcher again on the shortened text.
				if(temp.length()>8){
					Toast.makeText(mActivity, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT).show();
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart;
					et_buy_p.setText(s);
					et_buy_p.setSelection(tempSelection);

				}else{
					// Empty input shows 0元 without needing a rate.
					if(TextUtils.isEmpty(number)){
						tv_money_show.setText("0元");
					}else{
						// Without a rate, the preview keeps its old text and a fetch is started.
						// getPRate only updates the four tier labels, so the preview changes on
						// the user's next edit.
						if (rate == -1024) {

							getPRate();

						} else {
							
							// getPMoney turns the typed points into money at the current rate. Any
							// exception from it is only logged, and the previous preview stays on
							// screen.
							try {
								tv_money_show.setText(HandlerCode
										.doubleToString(HandlerCode.getPMoney(number, rate))
										+ "元");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
					
					
				}

				
			}
		});

	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_buy_histroy:
			// 历史记录
			startActivity(new Intent(mActivity, BuyPHistroyActivity.class));

			break;

		case R.id.li_buy_pa:

			// Every purchase case first needs a fetched rate. Without one it starts the fetch
			// again and shows a toast instead of opening payment.
			if (rate == -1024) {

				getPRate();
				Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();

			} else {
				/** 50 **/
				number_pay = HandlerCode.getPScore("50", rate) + "";
				// Rewrites the tier label with the same points figure that is sent, so the label
				// matches what PayActivity receives.
				tv_buy_p_50.setText(HandlerCode.stringToString(number_pay)
						+ "积分");
				Intent intent_pa = new Intent(mActivity, PayActivity.class);
				intent_pa.putExtra("number", number_pay);
				intent_pa.putExtra("money", "50");
				// 1001 is the only request code onActivityResult handles. The tier's money goes as
				// a fixed string and its points as number_pay.
				startActivityForResult(intent_pa, 1001);

			}

			break;

		case R.id.li_buy_pb:

			if (rate == -1024) {
				getPRate();
				Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();

			} else {
				/** 100 **/

				number_pay = HandlerCode.getPScore("100", rate) + "";
				tv_buy_p_100.setText(HandlerCode.stringToString(number_pay)
						+ "积分");

				Intent intent_pb = new Intent(mActivity, PayActivity.class);
				intent_pb.putExtra("number", number_pay);
				intent_pb.putExtra("money", "100");
				startActivityForResult(intent_pb, 1001);

			}

			break;

		case R.id.li_buy_pc:

			if (rate == -1024) {
				getPRate();
				Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();

			} else {
				/** 1000 **/
				number_pay = HandlerCode.getPScore("1000", rate) + "";
				tv_buy_p_1000.setText(HandlerCode.stringToString(number_pay)
						+ "积分");

				Intent intent_pc = new Intent(mActivity, PayActivity.class);
				intent_pc.putExtra("number", number_pay);
				intent_pc.putExtra("money", "1000");
				startActivityForResult(intent_pc, 1001);

			}

			break;

		case R.id.li_buy_pd:

			if (rate == -1024) {
				getPRate();
				Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();

			} else {
				/** 5000 **/
				number_pay = HandlerCode.getPScore("5000", rate) + "";
				tv_buy_p_5000.setText(HandlerCode.stringToString(number_pay)
						+ "积分");

				Intent intent_pd = new Intent(mActivity, PayActivity.class);
				intent_pd.putExtra("number", number_pay);
				intent_pd.putExtra("money", "5000");
				startActivityForResult(intent_pd, 1001);

			}

			break;

		case R.id.btn_money_sure:
			// 自定义
			if (rate == -1024) {

				getPRate();
				Toast.makeText(mContext, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			} else {
				// In this case number_pay holds the points typed and the money is derived from
				// them, the reverse of the tier cases.
				number_pay = et_buy_p.getText().toString().trim();

				try {
					
					Intent intent_pay = new Intent(mActivity, PayActivity.class);
					if(TextUtils.isEmpty(number_pay)){
						Toast.makeText(mContext, "购买分数不能为空", Toast.LENGTH_SHORT).show();
					}else{
						intent_pay.putExtra("number", number_pay);
						// If getPMoney throws, control jumps to the catch below, so no payment
						// screen opens and 输入额度有误 is shown.
						intent_pay.putExtra("money", HandlerCode.getPMoney(number_pay, rate) + "");
						startActivityForResult(intent_pay, 1001);
					}
					
				} catch (Exception e) {
					Toast.makeText(mContext, "输入额度有误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
			break;

		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful payment for this screen's request is handled; any other result leaves
		// the screen open with nothing shown.
		if(requestCode == 1001 && resultCode == HandlerCode.PAY_SUC_BAC){
			String pay_money = data.getStringExtra("data");
			String type_name = data.getStringExtra("type_name");
			
			Log.i("dove", pay_money+"-"+number_pay);
			// For this pay type the activity closes at once, with no amount check and no account
			// refresh.
			if("储值支付".equals(type_name)){
				finish();
				
			}else{
				// Recomputing the expected money needs the points from the click, a returned
				// amount and a fetched rate; if any of these is missing, an error toast is shown
				// instead.
				if(TextUtils.isEmpty(number_pay)||TextUtils.isEmpty(pay_money)||rate == -1024){
					Toast.makeText(mContext, "支付异常，请联系客服人员", Toast.LENGTH_LONG).show();
					
				}else{
					Log.i("dove", Double.parseDouble(pay_money) +"-"+HandlerCode.getPMoney(number_pay, rate));
					// The paid amount and the money recomputed from number_pay are compared as
					// doubles with ==, so both sides must give exactly the same value. On a match,
					// the main screen refreshes the account before this one closes.
					if(Double.parseDouble(pay_money) == HandlerCode.getPMoney(number_pay, rate)){
						//调用一次账户接口
						MainActivity.initMainActity().getAccountInfo();
						finish();
						
					}else{
						Toast.makeText(mContext, "支付异常，请联系客服人员", Toast.LENGTH_LONG).show();
						
					}
					
				}
				
				
			}
			
			
			
		}
		
	}
	
	/** 
	 * @param pScore:购买的P分
	 * @param pay_money：支付的金额
	 * @param pay_type：支付类型（支付宝，银联。。。。）
	 */
	private void buyP(String pScore,String pay_money,String pay_type){
		progress.setVisibility(View.VISIBLE);
		String uid = SharePreUtil.GetShareString(mContext, "user_id");
		
		OkHttpManager.Param[] params = new OkHttpManager.Param[] {
				new OkHttpManager.Param("user_id", uid),
				new OkHttpManager.Param("pscore", pScore),
				new OkHttpManager.Param("pay_money", pay_money),
				new OkHttpManager.Param("pay_type", pay_type),
				
				};
		
		
		Log.i("dove", HandlerCode.payPScore+"-"+pScore+"-"+pay_money+"--"+pay_type+"购买P积分");
		OkHttpManager.getInstance().postNet(HandlerCode.payPScore,

				new OkHttpManager.ResultCallback() {

					@Override
					public void onFailed(Request request, Exception e) {
						progress.setVisibility(View.GONE);
						Toast.makeText(mContext, "服务连接异常，登录失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(String response) {
						progress.setVisibility(View.GONE);
						Log.i("dove", response);
						
						Gson gson = new Gson();
						try {
							Result result = gson
									.fromJson(response, Result.class);

							if (result != null) {
								if (result.getError() == 0) {
									
									//调用一次账户接口
									MainActivity.initMainActity().getAccountInfo();
									
									Toast.makeText(mContext, "购买P积分成功", Toast.LENGTH_SHORT).show();
									finish();
									
									
								} else if (result.getError() == 1) {

									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);

									Toast.makeText(mContext, "" + er.getMsg(),
											Toast.LENGTH_LONG).show();

					
								} else if(result.getError() == 403){
									startActivity(new Intent(BuyPActivity.this, LoginActivity.class));
									finish();
									
									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);

									Toast.makeText(mContext, "" + er.getMsg(),
											Toast.LENGTH_SHORT).show();
									
								}else{
									Toast.makeText(mContext, "购买P积分失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, "2后台数据异常",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Toast.makeText(mContext, "1后台数据异常",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

				}, params);
	}

	/** 
	 * 获取购买P积分的倍数，并刷新各档位显示的积分
	 */
	private void getPRate() {

		progress.setVisibility(View.VISIBLE);
		String uid = SharePreUtil.GetShareString(mContext, "user_id");
		
		OkHttpManager.Param[] params = new OkHttpManager.Param[] {
				new OkHttpManager.Param("", ""),
				
				
				};
		
		
		Log.i("dove", ""+HandlerCode.getBuyPRate);
		OkHttpManager.getInstance().getNet(HandlerCode.getBuyPRate,

				new OkHttpManager.ResultCallback() {

					@Override
					public void onFailed(Request request, Exception e) {
						progress.setVisibility(View.GONE);
						Toast.makeText(mContext, "服务连接异常，登录失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(String response) {
						progress.setVisibility(View.GONE);
						Log.i("dove", response);
						
						Gson gson = new Gson();
						// The body is first read as the generic Result only to get its error code.
						// JSON that fails to parse goes to the catch and shows 1后台数据异常; a null
						// parse shows 2后台数据异常.
						try {
							Result result = gson
									.fromJson(response, Result.class);

							if (result != null) {
								// On error code 0 the same body is read again as Result_Rate. Its
								// value becomes rate, and each of the four tiers shows the points
								// its money buys at that rate.
								if (result.getError() == 0) {
									Result_Rate rr = gson.fromJson(response,Result_Rate.class);
									
									
									rate = rr.getVal();
									tv_buy_p_5000.setText(HandlerCode.getPScore("5000", rate) + "积分");
									tv_buy_p_1000.setText(HandlerCode.getPScore("1000", rate) + "积分");
									tv_buy_p_100.setText(HandlerCode.getPScore("100", rate) + "积分");
									tv_buy_p_50.setText(HandlerCode.getPScore("50", rate) + "积分");
									
								} else if (result.getError() == 1) {

									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);

									Toast.makeText(mContext, "" + er.getMsg(),
											Toast.LENGTH_SHORT).show();

					
								} else if(result.getError() == 403){
									startActivity(new Intent(BuyPActivity.this, LoginActivity.class));
									finish();
									
									ErrorResult er = gson.fromJson(response,
											ErrorResult.class);

									Toast.makeText(mContext, "" + er.getMsg(),
											Toast.LENGTH_SHORT).show();
									
								}else{
									Toast.makeText(mContext, "后台数据异常",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, "2后台数据异常",
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Toast.makeText(mContext, "1后台数据异常",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

				});
		
		
		
	}

}
