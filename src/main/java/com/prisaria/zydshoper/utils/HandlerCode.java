/*
 * Holds app-wide settings as static fields: payment app ids, result and status codes, the server
 * base addresses and every endpoint URL built from them. getBaseUrl picks the base addresses from
 * the saved URL_BASE preference, and initUrl rebuilds all endpoint strings from them, so endpoints
 * follow a changed base only after initUrl runs. The rest are stateless helpers for point and
 * balance conversions with a percentage fee, number and time formatting, a shared click-interval
 * gate, keyboard hiding, and turning image files into Base64 JPEG text.
 */
package com.prisaria.zydshoper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prisaria.zydshoper.application.App;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 控制信息
 */
public class HandlerCode {
    public static final boolean isLocation = false;
    public static final boolean IS_CACHE = false;
    /**
     * Shared instance created on demand by init(); every other member of the class is static.
     */
    public static HandlerCode handlerCode;

    //微信APPID
    public static final String APPID_WX = "YOUR_WECHAT_APP_ID";
    //支付宝
    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    public static final int HttpOk = 0;
    public static final int HttpFail = 1;


    public static final int TASK_ING = 0;
    public static final int TASK_DONE = 1;

    public static final int PAY_SUC_BAC = 1024;

    /**
     * 选择图片返回的请求码
     */
    public static final int ForResultImageBack = 104;

    /**
     * Declared before the endpoint fields, so their initializers see these default values when the
     * class loads.
     */
    public static String BaseH5Url = "http://www.mall-host.example/jy_h5/";
    public static String BaseUrl = "http://www.mall-host.example/juyuan-client";

    /**
     * 根据保存的设置切换服务器地址
     */
    public static void getBaseUrl() {
        // url_count is only logged; each switch reads the preference again.
        int url_count = SharePreUtil.GetShareInt(App.mContext, "URL_BASE");
        Log.i("shoper", "url切换=url===" + url_count);
        // Values 0, 1 and 2 all set the same address; any other value leaves BaseUrl and BaseH5Url
        // as they were and initUrl is not called.
        switch (SharePreUtil.GetShareInt(App.mContext, "URL_BASE")) {
            case 0:
                BaseUrl = "http://203.0.113.10:8081/juyuan-client";
                initUrl();
                break;
            case 1:
                BaseUrl = "http://203.0.113.10:8081/juyuan-client";
                initUrl();
                break;
            case 2:
                BaseUrl = "http://203.0.113.10:8081/juyuan-client";
                initUrl();
                break;
        }
        Log.i("shoper", "url切换=h5===" + url_count);
        // The second pass sets the H5 base, and its initUrl call is what brings shopH5Home onto
        // the new value, since the first pass rebuilt it from the old one.
        switch (SharePreUtil.GetShareInt(App.mContext, "URL_BASE")) {
            case 0:
                BaseH5Url = "http://203.0.113.10:8081";
                initUrl();
                break;
            case 1:
                BaseH5Url = "http://203.0.113.10:8081";
                initUrl();
                break;
            case 2:
                BaseH5Url = "http://203.0.113.10:8081";
                initUrl();
                break;
        }
    }

    /**
     * Reassigns every endpoint from the current BaseUrl and BaseH5Url; it must run after either
     * base changes, because the field initializers below are evaluated once at class load.
     * Example: after getBaseUrl sets the H5 base, shopH5Home becomes that base followed by
     * /netshop/store.html.
     */
    public static void initUrl() {

        shopH5Home = BaseH5Url + "/netshop/store.html";
        updateApp = BaseUrl + "/versionController/getVersion";
        Login = BaseUrl + "/businessUserController/login";
        getBankCard = BaseUrl + "/businessBankController/searchList";
        getUserScore = BaseUrl + "/businessUserController/searchMyScore";
        getPScoreInfo = BaseUrl + "/businessUserPScoreHistoryController/searchList";
        getBuyPRate = BaseUrl + "/constartController/getPscore_to_money";
        payPScore = BaseUrl + "/businessUserPScoreHistoryController/requestPayPScore";
        senPRate = BaseUrl + "/constartController/getGivePScorePercent";
        sendPScore = BaseUrl + "/giveHistoryController/createGiveHisotry";
        sendPScoreList = BaseUrl + "/giveHistoryController/selectMyGiveList";
        getCScoreList = BaseUrl + "/businessUserScoreHistoryController/searchScoreDetailList";
        getCScoreUnitInfo = BaseUrl + "/businessUserScoreUnitController/searchList";
        getScoreList = BaseUrl + "/businessWalletController/selectMyList";
        getFile = BaseUrl + "/systemController/downLoadFile";
        getImage = BaseUrl + "/systemController/getImage?imgName=";
        getForgetPwd = BaseUrl + "/businessUserController/forgetPwd";
        getUserRegistration = BaseUrl + "/clientUserController/createUserAccount";
        getGainMembership = BaseUrl + "/promotionMemberController/getMember";
        deleteBanCard = BaseUrl + "/businessBankController/deleteItem";
        updataCard = BaseUrl + "/businessBankController/updateItem";
        addCard = BaseUrl + "/businessBankController/insertItem";
        getCMS = BaseUrl + "/clientUserController/createTelCode";
        getSend = BaseUrl + "/cmsSendController/cmsSend";
        getUSERINFO = BaseUrl + "/businessUserController/selectUserInfo";
        setUSERINFO = BaseUrl + "/businessUserController/updateUserInfo";
        putMoney = BaseUrl + "/pubHistoryController/insertPutData";
        getMoneyRate = BaseUrl + "/constartController/getBusinessPutPercent";
        putMoneyHistroy = BaseUrl + "/pubHistoryController/selectMyList";
        getBookInfo = BaseUrl + "/ServiceTermsController/getServiceTerms";
        // This address is absolute and not built from BaseUrl, so switching servers does not
        // affect it.
        getBankCardInfo = "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json";
        getUserByCode = BaseUrl + "/clientUserController/selectClientUserNameById";
        getRomInfo = BaseUrl + "/businessUserController/selectRecommInfo";
        zhifubaoPay = BaseUrl + "/alipayOrderController/alipay_pscore";
        weixinPay = BaseUrl + "/weixinPayController/weixinPayBusinessPscore";
        updateArea = BaseUrl + "/businessUserController/updateBusinessRegionCode";
        getValidationPromotion = BaseUrl + "/promotionMemberController/createTelCode";
        updataErrorService = BaseUrl + "/errorDescriptionController/insertErrorDes";
        getMemberBusiness = BaseUrl + "/promotionMemberController/getProMemberBusiness";
        getAreaName = BaseUrl + "/promotionMemberController/getAreaName";
        checkPutState = BaseUrl + "/appRoyaltiesController/findBustUser";
        searchCzdyList = BaseUrl + "/czdyController/searchCzdyList";
        getWalletByCzdy = BaseUrl + "/czdyController/getWalletByCzdy";
    }


    //网店首页
    public static String shopH5Home = BaseH5Url + "/netshop/store.html";
    /**
     * Holds only the path and is not rebuilt by initUrl.
     */
    public static String shopH5Home_is = "/netshop/store.html";

    //检查新版本
    public static String updateApp = BaseUrl + "/versionController/getVersion";

    //商家端账号登陆
    public static String Login = BaseUrl + "/businessUserController/login";

    //商家获取银行卡
    public static String getBankCard = BaseUrl + "/businessBankController/searchList";

    //商家获取积分
    public static String getUserScore = BaseUrl + "/businessUserController/searchMyScore";

    //商家获取积分明细
    public static String getPScoreInfo = BaseUrl + "/businessUserPScoreHistoryController/searchList";

    //积分兑换金额比例
    public static String getBuyPRate = BaseUrl + "/constartController/getPscore_to_money";

    //购买积分
    public static String payPScore = BaseUrl + "/businessUserPScoreHistoryController/requestPayPScore";

    //转让手续费获取
    public static String senPRate = BaseUrl + "/constartController/getGivePScorePercent";

    //转让积分
    public static String sendPScore = BaseUrl + "/giveHistoryController/createGiveHisotry";

    //转让积分记录
    public static String sendPScoreList = BaseUrl + "/giveHistoryController/selectMyGiveList";

    //商家端积分数据
    public static String getCScoreList = BaseUrl + "/businessUserScoreHistoryController/searchScoreDetailList";

    //商家单独积分单位信息
    public static String getCScoreUnitInfo = BaseUrl + "/businessUserScoreUnitController/searchList";

    //商家钱包明细
    public static String getScoreList = BaseUrl + "/businessWalletController/selectMyList";

    //文件下载地址
    public static String getFile = BaseUrl + "/systemController/downLoadFile";

    //图片地址前缀
    public static String getImage = BaseUrl + "/systemController/getImage?imgName=";

    //忘记密码
    public static String getForgetPwd = BaseUrl + "/businessUserController/forgetPwd";

    //注册用户账号
    public static String getUserRegistration = BaseUrl + "/clientUserController/createUserAccount";

    //获取会员
    public static String getGainMembership = BaseUrl + "/promotionMemberController/getMember";

    //商家删除银行卡
    public static String deleteBanCard = BaseUrl + "/businessBankController/deleteItem";

    //商家修改银行卡
    public static String updataCard = BaseUrl + "/businessBankController/updateItem";

    //商家添加银行卡
    public static String addCard = BaseUrl + "/businessBankController/insertItem";

    //获取验证码
    public static String getCMS = BaseUrl + "/clientUserController/createTelCode";

    //发送短信
    public static String getSend = BaseUrl + "/cmsSendController/cmsSend";

    //获取商家个人信息
    public static String getUSERINFO = BaseUrl + "/businessUserController/selectUserInfo";

    //商家修改个人信息
    public static String setUSERINFO = BaseUrl + "/businessUserController/updateUserInfo";

    //充值
    public static String putMoney = BaseUrl + "/pubHistoryController/insertPutData";

    //充值手续费比例
    public static String getMoneyRate = BaseUrl + "/constartController/getBusinessPutPercent";

    //充值明细表
    public static String putMoneyHistroy = BaseUrl + "/pubHistoryController/selectMyList";

    //取得服务说明
    public static String getBookInfo = BaseUrl + "/ServiceTermsController/getServiceTerms";

    //查询银行卡详细信息（支付宝接口）
    public static String getBankCardInfo = "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json";

    //取得消费者信息
    public static String getUserByCode = BaseUrl + "/clientUserController/selectClientUserNameById";

    //商家端个人的推荐信息
    public static String getRomInfo = BaseUrl + "/businessUserController/selectRecommInfo";

    //支付宝支付
    public static String zhifubaoPay = BaseUrl + "/alipayOrderController/alipay_pscore";

    //微信支付
    public static String weixinPay = BaseUrl + "/weixinPayController/weixinPayBusinessPscore";

    //更改区域编码
    public static String updateArea = BaseUrl + "/businessUserController/updateBusinessRegionCode";

    //提交错误信息
    public static String updataErrorService = BaseUrl + "/errorDescriptionController/insertErrorDes";

    //代理商列表
    public static String searchCzdyList = BaseUrl + "/czdyController/searchCzdyList";

    //钱包信息
    public static String getWalletByCzdy = BaseUrl + "/czdyController/getWalletByCzdy";

    //推广会员获取验证码
    public static String getValidationPromotion = BaseUrl + "/promotionMemberController/createTelCode";

    //下级商家列表
    public static String getMemberBusiness = BaseUrl + "/promotionMemberController/getProMemberBusiness";

    //获取地区名称
    public static String getAreaName = BaseUrl + "/promotionMemberController/getAreaName";

    //查询分成用户状态
    public static String checkPutState = BaseUrl + "/appRoyaltiesController/findBustUser";

    /**
     * Minimum gap in milliseconds enforced by isFastClick.
     */
    private static final int MIN_DELAY_TIME = 2000;
    /**
     * Time of the previous isFastClick call; it starts at 0, so the first call passes.
     */
    private static long lastClickTime;


    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static HandlerCode init() {
        if (handlerCode == null) {
            handlerCode = new HandlerCode();
        }
        return handlerCode;
    }

    /**
     * 积分兑换余额，扣除百分比手续费
     *
     * @param money
     * @param percent
     * @return
     */
    public static double getMoney(double money, double percent) {
        Log.i("shoper", money + "--" + percent);
        // Removes percent per hundred of money as a fee. Example: money 200 with percent 5 gives
        // 200 - 2 * 5 = 190. doubleToDouble returns its input, so no rounding is applied.
        money = money - ((money / 100) * percent);
        try {
            money = doubleToDouble(money);
        } catch (Exception e) {
            money = 0;
            e.printStackTrace();
        }
        return money;
    }

    /**
     * Multiplies the parsed amount by percent and formats the result with at most one decimal,
     * using DecimalFormat's default half-even rounding. Example: 1.25 with percent 1 gives 1.2,
     * and 12.5 with percent 2 gives 25. Empty, null or non-numeric input returns 0.
     */
    public static String getPScore(String money, double percent) {
        Log.i("shoper", money + "--" + percent);
        String score = "0";
        if (!TextUtils.isEmpty(money)) {
            try {
                Double score1 = Double.parseDouble(money);
                Log.i("shoper", score1 + "-1-" + percent);
                DecimalFormat df = new DecimalFormat("0.#");
                score = df.format(score1 * percent);
            } catch (Exception e) {
                score = "0";
                e.printStackTrace();
            }
        }
        return score;
    }

    //余额兑换积分
    public static double getPMoney(String money, double percent) {
        Log.i("shoper", money + "--" + percent);
        double pMoney = 0;
        if (!TextUtils.isEmpty(money)) {
            try {
                Double money1 = Double.parseDouble(money);
                Log.i("shoper", money1 + "-1-" + percent);
                // Divides the parsed amount by percent. Example: 100 with percent 0.5 gives 200.0.
                // A percent of 0 does not throw; double division yields Infinity, or NaN for an
                // amount of 0. Empty or unparsable input returns 0.
                pMoney = doubleToDouble(money1 / percent);
            } catch (Exception e) {
                pMoney = 0;
                e.printStackTrace();
            }
        }
        return pMoney;
    }

    /**
     * 防双击
     *
     * @return
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        // Returns true when at least MIN_DELAY_TIME ms have passed since the previous call,
        // meaning the click may go ahead. lastClickTime is updated on every call, even a rejected
        // one: calls at 10000, 11500 and 13000 ms give true, false, false, because each gap is
        // only 1500 ms.
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            Log.i("shoper", "两次点击间隔不能少于" + MIN_DELAY_TIME + "ms");
            flag = true;
        }
        lastClickTime = currentClickTime;
        return flag;
    }


    /**
     * 积分兑换余额
     *
     * @param money
     * @param percent
     * @return
     */
    public static double getMoney(String money, double percent) {
        Log.i("shoper", money + "--" + percent);
        double doubleMoney = 0;
        if (!TextUtils.isEmpty(money)) {
            try {
                Double money1 = Double.parseDouble(money);
                Log.i("shoper", money1 + "-1-" + percent);
                // Applies the same fee rule as getMoney(double, double) to parsed text: 200 with
                // percent 5 gives 190.0, and empty or unparsable text gives 0.
                doubleMoney = doubleToDouble(money1 - (money1 / 100) * percent);
            } catch (Exception e) {
                doubleMoney = 0;
                e.printStackTrace();
            }
        }
        return doubleMoney;
    }



    /**
     * 验证手机号是否正确
     *
     * @param mobile
     * @return
     */
    public static boolean isMobile(String mobile) {
        boolean is = false;
        if (!TextUtils.isEmpty(mobile)) {
            // Only the length is checked, so any 11-character string passes, digits or not.
            if (mobile.length() == 11)
                is = true;
        }
        return is;
    }

    public static String doubleToString(Double d) {
        // Keeps at most two decimals with half-even rounding and drops trailing zeros, so 3.0
        // becomes 3 and 2.5 stays 2.5.
        DecimalFormat df = new DecimalFormat("0.##");
        String ds = df.format(d);
        return ds;
    }

    public static String stringToString(String d) {
        DecimalFormat df = new DecimalFormat("0.##");
        // Uses the same format as doubleToString; the text must parse as a number, because
        // NumberFormatException is not caught here.
        String ds = df.format(Double.parseDouble(d));
        return ds;
    }

    /**
     * String 转Double
     *
     * @param num
     * @return
     */
    public static Double stringToDouble(String num) {
        Double num2 = 0d;
        // Null or empty text gives 0; any other non-numeric text throws NumberFormatException.
        if (TextUtils.isEmpty(num)) {
            num2 = 0d;
        } else {
            num2 = Double.parseDouble(num);
        }
        return num2;
    }


    public static Double doubleToDouble(double d) {
        // Returns the value boxed and unchanged, so callers that pass results through it get no
        // rounding.
        return d;
    }

    public static double round(double value, int scale,
                                        int roundingMode) {
        // valueOf goes through the double's shortest decimal text, so 2.675 is taken as exactly
        // 2.675 and round(2.675, 2, BigDecimal.ROUND_HALF_UP) gives 2.68. roundingMode takes the
        // legacy BigDecimal int constants.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(scale, roundingMode);
        double d = bd.doubleValue();
        bd = null;
        return d;
    }

    /**
     * 收起键盘
     *
     * @param mContext
     */
    public static void hideKeyboard(Activity mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        View focusView = mContext.getCurrentFocus();
        // Skips hiding when the input method is inactive or nothing has focus, because the window
        // token comes from the focused view.
        if (inputMethodManager.isActive() && focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 网络请求需要把图片转为字符串
     *
     * @param imgStr
     * @return
     */
    public static String imgStr2String(String imgStr) {
        Log.i("shoper", "imgstr-" + imgStr);
        String str = "";
        try {
            if (TextUtils.isEmpty(imgStr)) {
                str = "";
            } else {
                // imgStr is treated as a file path; if the file cannot be decoded, decodeFile
                // returns null and imageToString yields an empty string.
                Bitmap bit = BitmapFactory.decodeFile(imgStr);
                str = imageToString(bit);
            }
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
        }
        return str;
    }

    public static String imageToString(Bitmap bit) {
        String str = "";
        if (bit != null) {
            ByteArrayOutputStream bos;
            try {
                bos = new ByteArrayOutputStream();
                // Encodes as JPEG at quality 40, then as Base64 with DEFAULT flags, which insert
                // line breaks into the output. A null bitmap or any failure gives an empty string.
                bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                byte[] bytes = bos.toByteArray();
                str = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                str = "";
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 是否显示加载动画
     */
    public static void setShowLoading(boolean isShow, View mRelLoading) {
        if (isShow) {
            mRelLoading.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the view from the layout, unlike INVISIBLE.
            mRelLoading.setVisibility(View.GONE);
        }
    }

    /**
     * l is a Unix time in seconds and must fit in an int; multiplying by 1000L turns it into
     * milliseconds using long arithmetic, and the result is formatted in the device's default time
     * zone.
     */
    public static String getTime(String l) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lcc = Long.valueOf(l);
        int i = Integer.parseInt(l);
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }

}
