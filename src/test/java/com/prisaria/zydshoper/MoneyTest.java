/*
 * Drives the withdrawal screens as a user would, under Robolectric, and each test starts from what
 * MallFixture.start sets up and ends with MallFixture.stop. Most tests reach MoneyActivity through
 * moneyScreen, which logs a user in, taps the Home tab button and waits for the new screen to
 * settle. withdraw then types an amount and taps confirm. The user id picks the case: b-10001 can
 * withdraw from a balance of 1500, b-10002 is refused for having no bound card, b-10004 has more
 * than one page of history, and b-gone gets an answer with no list. Results are read from view
 * texts, toasts and the latest popup window.
 */
package com.prisaria.zydshoper;

import static com.prisaria.zydshoper.MallFixture.follow;
import static com.prisaria.zydshoper.MallFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.MoneyActivity;
import com.prisaria.zydshoper.activity.MoneyHistroyActivity;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal (Home tab → 申请提现), its rules and its history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyTest {
    /**
     * Set on login so a test can read the Home tab again after MoneyActivity has changed the
     * balance.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    /** Home tab → 申请提现, the state check answered. */
    private MoneyActivity moneyScreen(String uid) {
        // Each call logs in afresh and keeps the main screen in the field, where the balance test
        // reads the Home tab.
        main = MallFixture.loggedIn(uid);
        main.findViewById(R.id.btn_money_sure).performClick();
        // follow is given the screen that launched and the expected class, and it returns the
        // MoneyActivity that the tap started.
        MoneyActivity money = follow(main, MoneyActivity.class);
        waitFor(() -> !money.ld.isShowing());
        return money;
    }

    /** Types an amount and taps 确定, past the button's 2 s guard against double taps. */
    private static void withdraw(MoneyActivity money, String amount) {
        ((EditText) money.findViewById(R.id.et_money_velue)).setText(amount);
        MallFixture.allowNextClick();
        money.findViewById(R.id.btn_money_sure).performClick();
    }

    private static String text(View view) {
        // Casts to TextView, so it is used only on text views and buttons.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void withdrawalSentAndBalanceChanged() throws Exception {
        // b-10001 starts at 1500 with confirm enabled, so withdrawing 200 should leave 1300.
        MoneyActivity money = moneyScreen("b-10001");
        assertEquals("1500", text(money.findViewById(R.id.tv_money_value)));
        assertTrue(money.findViewById(R.id.btn_money_sure).isEnabled());

        withdraw(money, "200");
        // The result popup is found through the application's shadow, and the wait lasts until any
        // popup window exists.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("发起提现金额：200.0", text(dialog.findViewById(R.id.tv_money_value)));
        // The withdrawal screen shows the new balance as a decimal (1500 − 200 = 1300.0) and hides
        // confirm after sending. The Home tab below shows the value it read again as the whole
        // number 1300.
        assertEquals("1300.0", text(money.findViewById(R.id.tv_money_value)));
        assertEquals(View.GONE, money.findViewById(R.id.btn_money_sure).getVisibility());
        // the account read again from the server shows on the Home tab
        waitFor(() -> "1300".equals(text(main.findViewById(R.id.tv_money_value))));

        // Tapping the popup's confirm closes the withdrawal screen.
        dialog.findViewById(R.id.btn_pop_sure).performClick();
        assertTrue(money.isFinishing());
    }

    @Test
    public void amountRulesRefused() throws Exception {
        MoneyActivity money = moneyScreen("b-10001");
        // Each amount fails one rule only: 90 is under the 100 minimum, 155 is not a multiple of
        // 10, and 1510 passes both but is more than the 1500 balance.
        withdraw(money, "90");
        assertEquals("至少为100元起提", ShadowToast.getTextOfLatestToast());
        withdraw(money, "155");
        assertEquals("请输入整10的倍数", ShadowToast.getTextOfLatestToast());
        withdraw(money, "1510");
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        // None of the refused amounts changed the balance shown.
        assertEquals("1500", text(money.findViewById(R.id.tv_money_value)));
    }

    @Test
    public void noCardNoWithdrawal() {
        // b-10002 is refused before any amount is typed: the button is disabled and its label
        // gives the reason.
        MoneyActivity money = moneyScreen("b-10002");
        Button sure = money.findViewById(R.id.btn_money_sure);
        assertFalse(sure.isEnabled());
        assertEquals("未绑定银行卡", sure.getText().toString());
    }

    @Test
    public void historyPagesThroughWithdrawals() {
        MoneyActivity money = moneyScreen("b-10001");
        money.findViewById(R.id.tv_money_histroy).performClick();
        MoneyHistroyActivity history = follow(money, MoneyHistroyActivity.class);
        XListView list = history.findViewById(R.id.lv_task);
        waitFor(() -> list.getAdapter() != null);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The first page holds one withdrawal. Its row is at adapter position 1 because position 0
        // belongs to the list's header.
        assertEquals(1, rows.getWrappedAdapter().getCount());
        assertEquals("198", text(rows.getView(1, null, list).findViewById(R.id.tv_item_velue)));

        // load more (the footer) asks for page 2, which is empty: the rows stay as they were
        View footer = ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
        // The footer is the last adapter position, and its first child takes the click.
        footer.performClick();
        // The toast shows that the page was empty, and the wait ends as soon as it appears.
        waitFor(() -> "暂无历史提现记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    /** A page that failed offline is asked for again, and the next page keeps the list where it was. */
    @Test
    public void historyPageThatFailedOfflineIsAskedAgain() {
        // Sets the stored user id directly and builds the history screen on its own, with no login
        // or Home tab.
        SharePreUtil.SetShareString(RuntimeEnvironment.getApplication(), "user_id", "b-10004");
        MoneyHistroyActivity history = Robolectric.buildActivity(MoneyHistroyActivity.class).setup().get();
        XListView list = history.findViewById(R.id.lv_task);
        // b-10004's first page fills 40 rows, and the list is then scrolled so that position 30 is
        // the first one visible.
        waitFor(() -> HistoryTest.rows(list) == 40);
        list.setSelection(30);
        waitFor(() -> list.getFirstVisiblePosition() == 30);
        // The load made offline adds nothing. The load made back online adds its one row, giving
        // 41, and the first visible position must still be 30.
        MallFixture.online(false);
        HistoryTest.loadMore(history);
        MallFixture.online(true);
        HistoryTest.loadMore(history);
        assertEquals(41, HistoryTest.rows(list));
        assertEquals(30, list.getFirstVisiblePosition());
    }

    /** The card check answered without its list (the server no longer knows the session). */
    @Test
    public void checkAnsweredWithoutListClosesTheDialog() {
        main = MallFixture.loggedIn("b-10001");
        // The stored id is swapped after login, so the check on the next tap runs for b-gone.
        SharePreUtil.SetShareString(main, "user_id", "b-gone");
        main.findViewById(R.id.btn_money_sure).performClick();
        MoneyActivity money = follow(main, MoneyActivity.class);
        waitFor(() -> !money.ld.isShowing());
        // The wait must end even though the answer was unusable, and the toast names the error.
        assertEquals("后台数据异常", ShadowToast.getTextOfLatestToast());
    }
}
