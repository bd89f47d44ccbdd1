/*
 * Resets a forgotten password in two server calls. The code button checks the phone number and
 * posts it to HandlerCode.getSend, and the confirm button validates all four fields and posts
 * phone, code and new password to HandlerCode.getForgetPwd. The steps share rc, which is set only
 * when the send call succeeds, so confirming before a code was requested stops with a toast. A
 * successful send starts a 60-second countdown on the code button, driven one second at a time
 * through handler, whose pending posts onDestroy clears. A successful reset returns the phone and
 * new password with result code 1003 and finishes.
 */
package com.prisaria.zydshoper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.prisaria.zydshoper.R;
import com.prisaria.zydshoper.activity.base.BaseActivity;
import com.prisaria.zydshoper.bean.ErrorResult;
import com.prisaria.zydshoper.bean.Result;
import com.prisaria.zydshoper.bean.Result_cms;
import com.prisaria.zydshoper.net.OkHttpManager;
import com.prisaria.zydshoper.utils.HandlerCode;

/**
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity {
	/**
	 * et_pwds holds the repeated password, which checkInfo requires to equal et_pwd.
	 */
	private EditText et_phone, et_code, et_pwd, et_pwds;
	private TextView btn_code;
	private Button btn_sure;
	private RelativeLayout progress;
	/**
	 * Created lazily in getCode on the thread that runs the click, the UI thread; it schedules
	 * each countdown step and stays null if no code was ever requested.
	 */
	private Handler handler;
	/**
	 * Seconds left in the countdown; each run of timer lowers it by one, and it is reset to 60
	 * when it reaches zero.
	 */
	private int time = 60;
	/**
	 * Non-null only after a successful send; the confirm click uses it solely to require that a
	 * code was requested, and its contents are not read here.
	 */
	Result_cms rc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		setTitleName("找回密码");
		initView();
		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandlerCode.hideKeyboard(mActivity);
				String phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!HandlerCode.isMobile(phone)) {
					Toast.makeText(getApplicationContext(), "请检查手机格式是否正确", Toast.LENGTH_SHORT).show();
				} else {
					// Reached only for a non-empty, trimmed phone that HandlerCode.isMobile
					// accepts.
					getCode(phone);
				}
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This checks only that a send has succeeded at some point; the typed code is not
				// compared locally.
				if (rc == null) {
					Toast.makeText(mContext, "请先获取验证码", Toast.LENGTH_SHORT).show();
				} else {
					String phone = et_phone.getText().toString().trim();
					String code = et_code.getText().toString().trim();
					String pwd = et_pwd.getText().toString().trim();
					String pwds = et_pwds.getText().toString().trim();
					final Boolean b = checkInfo(phone, code, pwd, pwds);
					if (b) {
						changePwd(phone, code, pwd, pwds);
					}
				}

			}
		});
	}

	/**
	 * Checks run in a fixed order and only the first failing one shows a toast; the method returns
	 * true only when all pass, e.g. "a1" and "a1" pass while "a1" and "a2" toast that the
	 * passwords differ.
	 */
	private Boolean checkInfo(String phone, String code, String pwd, String pwds) {
		Boolean b = false;
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!HandlerCode.isMobile(phone)) {
			Toast.makeText(getApplicationContext(), "请检查手机格式是否正确", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(getApplicationContext(), "手机验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwds)) {
			Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(pwds)) {
			Toast.makeText(getApplicationContext(), "2次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			b = true;
		}
		return b;
	}

	private void changePwd(final String phone, String code, final String pwd, String pwds) {
		progress.setVisibility(View.VISIBLE);
		// Made unclickable while the request is in flight so a second tap cannot send it twice;
		// both callbacks make it clickable again.
		btn_sure.setClickable(false);
		OkHttpManager.Param[] params = new OkHttpManager.Param[] { new OkHttpManager.Param("tel", phone), new OkHttpManager.Param("code", code), new OkHttpManager.Param("newPwd", pwd) };
		Log.i("dove",HandlerCode.getForgetPwd+"");
		OkHttpManager.getInstance().postNet(HandlerCode.getForgetPwd, new OkHttpManager.ResultCallback() {
			@Override
			public void onFailed(Request request, Exception e) {
				progress.setVisibility(View.GONE);
				btn_sure.setClickable(true);
				Toast.makeText(getApplicationContext(), "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				progress.setVisibility(View.GONE);
				btn_sure.setClickable(true);
				Result result;
				Gson gson = new Gson();
				Log.i("dove", response);
				try {
					result = gson.fromJson(response, Result.class);
					if (result != null) {
						if (result.getError() == 0) {// 返回成功
							Intent intent = new Intent();
							intent.putExtra("phone", phone);
							intent.putExtra("pwd", pwd);
							// Hands the phone and the new password back to the activity that
							// started this one for a result, under code 1003.
							setResult(1003, intent);
							ForgetPwdActivity.this.finish();
							
						} else if (result.getError() == 1) {
							ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
						} else if (result.getError() == 403) {// 需要重新登录
							Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
							ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
						} else {// 后台数据异常
							Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
						}
					} else {// 后台数据异常
						Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, params);
	}

	// 验证码倒计时，每秒执行一次
	Thread timer = new Thread(new Runnable() {
		// Only run() is used: the object is posted to handler, so each step runs on the UI thread.
		// After "60s" is shown, the first run makes time 59 and shows "59s", and it reposts itself
		// each second until the sixtieth run reaches 0, restores the text and re-enables the
		// button.
		public void run() {
			try {
				time--;
				btn_code.setText(time + "s");
				if (time == 0) {
					time = 60;
					btn_code.setText("获取验证码");
					btn_code.setClickable(true);
					Log.i("dove", "60s已过可以重新获取验证码");
				} else {
					handler.postDelayed(this, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * The code button is disabled at once and re-enabled on any failure path, or after the
	 * countdown ends following a success.
	 */
	private void getCode(final String phone) {
		progress.setVisibility(View.VISIBLE);
		btn_code.setClickable(false);
		if (handler == null) {
			handler = new Handler();
		}
		OkHttpManager.Param[] params = new OkHttpManager.Param[] { new OkHttpManager.Param("tel", phone) };
		Log.i("dove",HandlerCode.getSend+"");
		OkHttpManager.getInstance().postNet(HandlerCode.getSend, new OkHttpManager.ResultCallback() {
			@Override
			public void onFailed(Request request, Exception e) {
				btn_code.setClickable(true);
				progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "服务连接异常，登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				progress.setVisibility(View.GONE);
				Result result;
				Gson gson = new Gson();
				Log.i("dove", response);
				try {
					result = gson.fromJson(response, Result.class);
					if (result != null) {
						if (result.getError() == 0) {// 返回成功

							// rc is replaced on every successful send.
							rc = gson.fromJson(response, Result_cms.class);
							if (rc != null) {// 验证码只发到手机，由服务端在重置时校验
								btn_code.setText("60s");
								// The first countdown step runs one second after "60s" appears.
								handler.postDelayed(timer, 1000);
								Log.i("dove", "验证码已获取");
							} else {
								btn_code.setClickable(true);
								Toast.makeText(mContext, "验证码获取失败", Toast.LENGTH_SHORT).show();
							}
						} else if (result.getError() == 1) {
							btn_code.setClickable(true);
							ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
						} else if (result.getError() == 403) {// 需要重新登录
							Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
							ErrorResult er = gson.fromJson(response, ErrorResult.class);
							Toast.makeText(mContext, er.getMsg() + "", Toast.LENGTH_SHORT).show();
						} else {// 后台数据异常
							btn_code.setClickable(true);
							Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
						}
					} else {// 后台数据异常
						Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
						btn_code.setClickable(true);
					}
				} catch (Exception e) {
					btn_code.setClickable(true);
					Toast.makeText(mContext, "后台数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		}, params);
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_forget_phone);
		et_code = (EditText) findViewById(R.id.et_forget_code);
		et_pwd = (EditText) findViewById(R.id.et_forget_pwd);
		et_pwds = (EditText) findViewById(R.id.et_forget_pwds);
		btn_code = (TextView) findViewById(R.id.btn_forget_code);
		btn_sure = (Button) findViewById(R.id.btn_forget_sure);
		progress = (RelativeLayout) findViewById(R.id.loading);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {// 离开界面时停止倒计时
			// A null token removes every pending callback and message, so the countdown cannot
			// touch btn_code after the screen is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
