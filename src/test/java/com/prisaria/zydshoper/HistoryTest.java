/*
 * Opens the history screens of a logged-in b-10001 and checks their first rows and load-more
 * behaviour: buy history, wallet, C-score and score units. The static helpers are shared with
 * GiveTest. rows counts records without the XListView header and footer, and row draws one record
 * through the wrapped adapter. pages waits for the seeded rows, then checks that an empty next
 * page keeps them, and loadMore taps the footer and waits for loading to end. open taps a Home
 * button on the one MainActivity, so one test can visit several screens in turn.
 */
package com.prisaria.zydshoper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.prisaria.zydshoper.activity.BuyPActivity;
import com.prisaria.zydshoper.activity.BuyPHistroyActivity;
import com.prisaria.zydshoper.activity.IntegralActivity;
import com.prisaria.zydshoper.activity.Integral_Unit_Activity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.ScoreActivity;
import com.prisaria.zydshoper.activity.ScoreInfoActivity;
import com.prisaria.zydshoper.bean.Unit_Integral_History;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The buy history and the wallet, C-score and score-unit histories, with load-more. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Stays open across a test, so open can start several screens from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        main = MallFixture.loggedIn("b-10001");
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    /** The records a history screen shows. */
    static int rows(XListView list) {
        // Headers and footers are counted by getCount, so they are subtracted. For example, a
        // count of 42 with one header and one footer gives 40 records.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** One record's row as the screen draws it. */
    static View row(XListView list, int i) {
        // The index goes into the wrapped adapter, so 0 is the first record and not a header. A
        // null convertView makes a fresh row rather than the one on screen.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent from the row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the first page (all the seeded records), taps the footer for the next page, which
     * the server answers empty: the screen says so and keeps its rows.
     */
    static XListView pages(Activity screen, int records) {
        XListView list = (XListView) screen.findViewById(R.id.lv_task);
        MallFixture.waitFor(() -> rows(list) == records);
        // Earlier toasts are cleared so the wait below matches only the answer to this footer tap.
        ShadowToast.reset();
        // The last position is the footer; its first child is the load-more control.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        MallFixture.waitFor(() -> "暂无历史积分记录".equals(ShadowToast.getTextOfLatestToast()));
        // The empty page must neither clear nor add rows.
        assertEquals(records, rows(list));
        return list;
    }

    private <T extends Activity> T open(int homeButton, Class<T> screen) {
        main.findViewById(homeButton).performClick();
        // follow returns the screen the tap started on main.
        return MallFixture.follow(main, screen);
    }

    @Test
    public void buyHistoryPages() {
        BuyPActivity buy = open(R.id.btn_home_buy_p, BuyPActivity.class);
        buy.findViewById(R.id.tv_buy_histroy).performClick();
        // Exactly one purchase is seeded for this merchant.
        XListView list = pages(MallFixture.follow(buy, BuyPHistroyActivity.class), 1);
        View first = row(list, 0);
        assertEquals("2024-02-20 15:00:00", text(first, R.id.tv_item_time));
        assertEquals("200", text(first, R.id.tv_item_count));
        assertEquals("储值支付", text(first, R.id.tv_item_type));
    }

    @Test
    public void walletAndScoreHistoriesPage() {
        ScoreActivity wallet = open(R.id.rl_money_value, ScoreActivity.class);
        XListView list = pages(wallet, 2);
        View first = row(list, 0);
        assertEquals("300", text(first, R.id.tv_item_velue));
        // The row's look link opens the detail screen for that record.
        first.findViewById(R.id.tv_item_look).performClick();
        ScoreInfoActivity info = MallFixture.follow(wallet, ScoreInfoActivity.class);
        assertEquals("储值兑换", BuyTest.text(info, R.id.tv_info_type));
        assertEquals("13900000001", BuyTest.text(info, R.id.tv_info_phone));
        // For this record type the detail shows the phone row and hides the count row.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_info_phone).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_info_count).getVisibility());

        // The C-score screen has 2 seeded records and the score-unit screen has 3, each reached
        // from the same main screen.
        list = pages(open(R.id.rl_home_integral, IntegralActivity.class), 2);
        assertEquals("120", text(row(list, 0), R.id.tv_item_velue));
        list = pages(open(R.id.rl_integral_unit, Integral_Unit_Activity.class), 3);
        assertEquals("2024-03-02", text(row(list, 0), R.id.tv_item_time));
        assertEquals("3", text(row(list, 0), R.id.tv_item_velue));
    }

    /** Taps the footer for the next page and waits for the answer (the loading view gone). */
    static void loadMore(Activity screen) {
        XListView list = (XListView) screen.findViewById(R.id.lv_task);
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        // Waiting on the loading view covers both outcomes, a new page or a failed request.
        MallFixture.waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void walletPageThatFailedOfflineIsAskedAgain() {
        // b-10004 is set directly in preferences and ScoreActivity is built without main, so the
        // wallet loads that account's records.
        SharePreUtil.SetShareString(RuntimeEnvironment.getApplication(), "user_id", "b-10004");
        ScoreActivity wallet = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        XListView list = wallet.findViewById(R.id.lv_task);
        // The first page holds 20 rows.
        MallFixture.waitFor(() -> rows(list) == 20);
        MallFixture.online(false);
        loadMore(wallet);
        MallFixture.online(true);
        loadMore(wallet);
        // After the offline failure the retry brings one more record, so the page that failed is
        // asked for again rather than skipped. Index 20 is that 21st record.
        assertEquals(21, rows(list));
        assertEquals("2024-01-10 10:00:00", text(row(list, 20), R.id.tv_item_time));
    }

    @Test
    public void unitRecordReadAtItsRow() {
        XListView list = open(R.id.rl_integral_unit, Integral_Unit_Activity.class).findViewById(R.id.lv_task);
        MallFixture.waitFor(() -> rows(list) == 3);
        // getItemAtPosition counts headers, so the first record sits at getHeaderViewsCount(). The
        // item is the Unit_Integral_History bean behind the row.
        Unit_Integral_History first = (Unit_Integral_History) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("2024-03-02", first.getGroup_date());
    }

    @Test
    public void buyHistoryPagesAfterAFailedPull() throws Exception {
        // 40 earlier purchases and the seeded one: two pages of 40
        for (int i = 0; i < 40; i++) {
            // Each call records a purchase of 1 paid from stored value, so 41 purchases exist and
            // the first page shows 40.
            GiveTest.post("/businessUserPScoreHistoryController/requestPayPScore", "user_id", "b-10001",
                    "pay_money", "1", "pay_type", "储值支付");
        }
        BuyPActivity buy = open(R.id.btn_home_buy_p, BuyPActivity.class);
        buy.findViewById(R.id.tv_buy_histroy).performClick();
        XListView list = MallFixture.follow(buy, BuyPHistroyActivity.class).findViewById(R.id.lv_task);
        MallFixture.waitFor(() -> rows(list) == 40);
        GiveTest.pullAgainAfterAFailure(list, 40);
    }
}
