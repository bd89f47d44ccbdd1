/*
 * Robolectric tests for buying P-score. setUp logs in as b-10001, opens BuyPActivity from the Home
 * tab and waits until the package labels show the rate. cashier taps a view, takes the intent
 * BuyPActivity started for a result and builds PayActivity from it; back passes PayActivity's 1024
 * result to BuyPActivity as the system would. account reads the balances again by clearing the
 * cached user_AccountInfo, asking MainActivity to fetch it, and parsing the stored JSON. The tests
 * cover wallet payment, unpaid WeChat and Alipay answers, a paid Alipay answer, no method chosen,
 * a wallet that is too low, and going offline.
 */
package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.prisaria.zydshoper.activity.BuyPActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.PayActivity;
import com.prisaria.zydshoper.bean.Account;
import com.prisaria.zydshoper.bean.Result_Account;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Buying P-score from the Home tab, through the cashier (PayActivity). */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    private MainActivity main;
    private BuyPActivity buy;
    private Intent toPay;

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        MallFixture.allowNextClick();
        main = MallFixture.loggedIn("b-10001");
        main.findViewById(R.id.btn_home_buy_p).performClick();
        buy = MallFixture.follow(main, BuyPActivity.class);
        // the rate (2 P-score a yuan) comes from the server by GET
        MallFixture.waitFor(() -> text(buy, R.id.tv_buy_p_50).equals("100积分"));
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /** The merchant's balances as the server now holds them, read as the app reads them. */
    static Account account(MainActivity main) {
        // Clearing the cached value first means the wait below ends only once a fresh copy has
        // been stored.
        SharePreUtil.SetShareString(main, "user_AccountInfo", "");
        main.getAccountInfo();
        MallFixture.waitFor(() -> !SharePreUtil.GetShareString(main, "user_AccountInfo").isEmpty());
        // The stored JSON is a Result_Account, and the first entry of its list is this merchant's
        // account.
        return new Gson().fromJson(SharePreUtil.GetShareString(main, "user_AccountInfo"),
                Result_Account.class).getList().get(0);
    }

    /** Taps a view of BuyPActivity that opens the cashier, and opens it. */
    private PayActivity cashier(int id) {
        buy.findViewById(id).performClick();
        // BuyPActivity starts the cashier for a result; the intent is kept in toPay for back and
        // for checking extras.
        toPay = shadowOf(buy).getNextStartedActivityForResult().intent;
        // Starting an activity here only records the intent, so the cashier is built from it by
        // hand.
        return Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
    }

    /** Hands PayActivity's result back to BuyPActivity as the system would. */
    private void back(PayActivity pay) {
        // 1024 is the result code the cashier sets when the purchase goes through.
        assertEquals(1024, shadowOf(pay).getResultCode());
        shadowOf(buy).receiveResult(toPay, 1024, shadowOf(pay).getResultIntent());
    }

    @Test
    public void storedValuePaysFromTheWallet() {
        assertEquals("200积分", text(buy, R.id.tv_buy_p_100));
        assertEquals("2000积分", text(buy, R.id.tv_buy_p_1000));
        assertEquals("10000积分", text(buy, R.id.tv_buy_p_5000));
        ((EditText) buy.findViewById(R.id.et_buy_p)).setText("300");
        // At 2 P-score a yuan, 300 P-score costs 150 yuan.
        assertEquals("150元", text(buy, R.id.tv_money_show));

        PayActivity pay = cashier(R.id.btn_money_sure);
        assertEquals("300", toPay.getStringExtra("number"));
        // The cashier shows the amount as a double, 150.0.
        assertEquals("150.0", text(pay, R.id.tv_money_value));
        pay.findViewById(R.id.rl_pay_chuzhi).performClick();
        // Choosing stored value changes the pay button's label.
        assertEquals("储值支付", text(pay, R.id.btn_pay_sure));
        pay.findViewById(R.id.btn_pay_sure).performClick();
        MallFixture.waitFor(pay::isFinishing);
        assertEquals("购买P积分成功", ShadowToast.getTextOfLatestToast());
        // The result intent names the payment method for BuyPActivity.
        assertEquals("储值支付", shadowOf(pay).getResultIntent().getStringExtra("type_name"));
        back(pay);
        // Getting the result closes the buy screen.
        assertTrue(buy.isFinishing());
        // the app refreshed the account: 150 yuan out of the wallet, 300 P-score in
        MallFixture.waitFor(() -> SharePreUtil.GetShareString(main, "user_AccountInfo").contains("1350"));
        Account now = account(main);
        // From the 800 P-score and 1500 wallet that weChatAndAlipayAnswerUnpaid finds unchanged:
        // 800 + 300 = 1100 and 1500 − 150 = 1350.
        assertEquals(1100, now.getP_score(), 0);
        assertEquals(1350, Double.parseDouble(now.getWallet()), 0);
    }

    @Test
    public void weChatAndAlipayAnswerUnpaid() throws Exception {
        // Registered before the cashier opens, so WeChat shows as installed on the device.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        PayActivity pay = cashier(R.id.li_buy_pb);
        // li_buy_pb opens the cashier for 100, shown without a decimal, unlike the typed amount.
        assertEquals("100", text(pay, R.id.tv_money_value));
        pay.findViewById(R.id.rl_pay_weixin).performClick();
        pay.findViewById(R.id.btn_pay_sure).performClick();
        MallFixture.waitFor(() -> pay.findViewById(R.id.loading).getVisibility() == View.GONE);
        // Following into WXPayEntryActivity delivers the WeChat answer; the cashier shows the
        // cancel toast and stays open.
        MallFixture.follow(pay, WXPayEntryActivity.class);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        payButtonBack(pay);

        MallFixture.allowNextClick();
        PayActivity alipay = cashier(R.id.li_buy_pa);
        alipay.findViewById(R.id.rl_pay_zhifubao).performClick();
        alipay.findViewById(R.id.btn_pay_sure).performClick();
        // The Alipay answer arrives later, so the test waits for the failure toast.
        MallFixture.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alipay.isFinishing());
        payButtonBack(alipay);
        // Neither unpaid attempt changed the balances: 800 P-score and 1500 in the wallet.
        Account now = account(main);
        assertEquals(800, now.getP_score(), 0);
        assertEquals(1500, Double.parseDouble(now.getWallet()), 0);
    }

    @Test
    public void aPaidAnswerEndsThePurchase() {
        // Makes PayTask answer 9000 for this test only, which the test treats as paid; finally
        // puts back 6001 with 用户取消 so other tests get the unpaid answer.
        PayTask.setAnswer("9000", "");
        try {
            PayActivity pay = cashier(R.id.li_buy_pc);
            // Here the radio button itself is tapped rather than its row.
            pay.findViewById(R.id.rb_zhifubao).performClick();
            pay.findViewById(R.id.btn_pay_sure).performClick();
            MallFixture.waitFor(pay::isFinishing);
            assertEquals("支付宝支付", shadowOf(pay).getResultIntent().getStringExtra("type_name"));
            // data carries the package's amount, 1000 for li_buy_pc.
            assertEquals("1000", shadowOf(pay).getResultIntent().getStringExtra("data"));
            back(pay);
            assertTrue(buy.isFinishing());
        } finally {
            PayTask.setAnswer("6001", "用户取消");
        }
    }

    @Test
    public void noPaymentMethodChosen() {
        PayActivity pay = cashier(R.id.li_buy_pd);
        pay.findViewById(R.id.btn_pay_sure).performClick();
        // Paying with no method chosen only shows a toast and keeps the cashier open.
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    /** After a payment that did not go through, the pay button is there to try again. */
    private static void payButtonBack(PayActivity pay) {
        View sure = pay.findViewById(R.id.btn_pay_sure);
        // Visible and clickable means the cashier gave the button back after the failed attempt.
        assertEquals(View.VISIBLE, sure.getVisibility());
        assertTrue(sure.isClickable());
    }

    @Test
    public void storedValueRefusedOrOfflineLeavesThePayButton() {
        PayActivity pay = cashier(R.id.li_buy_pd);
        pay.findViewById(R.id.rl_pay_chuzhi).performClick();
        pay.findViewById(R.id.btn_pay_sure).performClick();
        // 5000 yuan, more than the wallet's 1500
        MallFixture.waitFor(() -> "储值余额不足".equals(ShadowToast.getTextOfLatestToast()));
        payButtonBack(pay);

        // With the fixture offline, the same button tapped again reports a connection failure
        // instead.
        MallFixture.online(false);
        MallFixture.allowNextClick();
        pay.findViewById(R.id.btn_pay_sure).performClick();
        MallFixture.waitFor(() -> "服务连接异常，登录失败".equals(ShadowToast.getTextOfLatestToast()));
        payButtonBack(pay);
    }
}
