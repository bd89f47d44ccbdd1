/*
 * Tests the stored-value screen reached from the Home tab for b-10001, its WeChat payment path and
 * the exchange list behind it, with MallFixture started and stopped around each test. Payment
 * answers arrive on the default EventBus: PayAnswers is registered before each test, unregistered
 * after it, and collects every BaseResp posted, so a test can count them and read their error
 * codes. receiveScreen gives a loaded ReceiveActivity. The exchange tests open
 * ExchangeReceiveActivity from that screen or directly for b-10004, and the last test builds
 * ExchangeReceiveAdapter by hand to check how it redraws a reused row.
 */
package com.prisaria.zydshoper;

import static com.prisaria.zydshoper.MallFixture.follow;
import static com.prisaria.zydshoper.MallFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.prisaria.zydshoper.activity.ExchangeReceiveActivity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.activity.ReceiveActivity;
import com.prisaria.zydshoper.adapter.ExchangeReceiveAdapter;
import com.prisaria.zydshoper.bean.Score_History;
import com.prisaria.zydshoper.utils.SharePreUtil;
import com.prisaria.zydshoper.bean.Receive;
import com.prisaria.zydshoper.view.XListView;
import com.prisaria.zydshoper.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** Stored values (Home tab → 接收储值), their WeChat payment and the exchanges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveTest {
    /** Collects the pay answers WXPayEntryActivity posts on EventBus. */
    public static class PayAnswers {
        /**
         * Answers in the order they were posted.
         */
        final List<BaseResp> answers = new ArrayList<>();

        /**
         * EventBus finds this handler by the name onEvent and its BaseResp parameter, which is why
         * the method and its class are public.
         */
        public void onEvent(BaseResp resp) {
            answers.add(resp);
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final PayAnswers payAnswers = new PayAnswers();

    @Before
    public void setUp() throws Exception {
        MallFixture.start();
        // Registered before any screen opens, so answers posted during the test are caught.
        EventBus.getDefault().register(payAnswers);
    }

    @After
    public void tearDown() {
        // Unregistered first: the default EventBus outlives the test and would otherwise keep this
        // subscriber for the next one.
        EventBus.getDefault().unregister(payAnswers);
        MallFixture.stop();
    }

    /** Home tab → 接收储值, the list loaded. */
    private static ReceiveActivity receiveScreen() {
        MainActivity main = MallFixture.loggedIn("b-10001");
        main.findViewById(R.id.btn_receive_sure).performClick();
        ReceiveActivity receive = follow(main, ReceiveActivity.class);
        // The list is read only after the loading indicator is gone.
        waitFor(() -> receive.findViewById(R.id.loading).getVisibility() == View.GONE);
        return receive;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storedValuesListedAndThe66RowPaidThroughWeChat() throws Exception {
        ReceiveActivity receive = receiveScreen();
        XListView list = receive.findViewById(R.id.lv_task);
        // Two stored values. The first data row comes right after the header views.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("13900000001", text(row, R.id.receive_id));
        assertEquals("66储值", text(row, R.id.receive_number));
        assertEquals("sv-1", text(row, R.id.id_id));
        // The id shown in the row matches the uid of the Receive item at that position.
        assertEquals("sv-1", ((Receive) list.getItemAtPosition(list.getHeaderViewsCount())).getUid());

        // Installs a package named com.tencent.mm in the shadow package manager before the pay
        // tap.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(receive.getPackageManager()).installPackage(wechat);
        MallFixture.allowNextClick(); // the pay button ignores taps within 2 s of the last one
        row.findViewById(R.id.btn_receive).performClick();
        // Once a started activity is recorded, follow returns the WXPayEntryActivity. By then it
        // has posted one answer, a user cancel, and is finishing.
        waitFor(() -> shadowOf(receive).peekNextStartedActivity() != null);
        WXPayEntryActivity wx = follow(receive, WXPayEntryActivity.class);
        assertEquals(1, payAnswers.answers.size());
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, payAnswers.answers.get(0).errCode);
        assertTrue(wx.isFinishing());

        // the 0 row is refused and WeChat is not asked
        MallFixture.allowNextClick();
        // The second data row, one past the headers.
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.btn_receive).performClick();
        assertEquals("支付金额有误，请返回重试", ShadowToast.getTextOfLatestToast());
        // No activity is started for the refused row.
        assertNull(shadowOf(receive).getNextStartedActivity());
    }

    @Test
    public void exchangesListedFromTheWalletDetail() {
        ReceiveActivity receive = receiveScreen();
        // The title bar's extra button opens the exchange list.
        receive.findViewById(R.id.title_text_more).performClick();
        ExchangeReceiveActivity exchanges = follow(receive, ExchangeReceiveActivity.class);
        XListView list = exchanges.findViewById(R.id.lv_task);
        waitFor(() -> list.getAdapter() != null);
        // of the two wallet records only the 储值兑换 one is shown
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        View row = list.getChildAt(list.getHeaderViewsCount());
        // The row shows the record's time, the phone and the amount 300.
        assertEquals("2024-03-02 10:20:00", text(row, R.id.er_tv_time));
        assertEquals("13900000001", text(row, R.id.er_tv_phone));
        assertEquals("300", text(row, R.id.er_tv_number));
    }

    @Test
    public void exchangePageThatFailedOfflineIsAskedAgain() {
        // Sets the stored user id directly and builds the exchange screen without a login.
        SharePreUtil.SetShareString(RuntimeEnvironment.getApplication(), "user_id", "b-10004");
        ExchangeReceiveActivity exchanges = Robolectric.buildActivity(ExchangeReceiveActivity.class).setup().get();
        XListView list = exchanges.findViewById(R.id.lv_task);
        // b-10004's first page gives 20 rows. The offline load adds none and the retry online adds
        // one, giving 21.
        waitFor(() -> HistoryTest.rows(list) == 20);
        MallFixture.online(false);
        HistoryTest.loadMore(exchanges);
        MallFixture.online(true);
        HistoryTest.loadMore(exchanges);
        assertEquals(21, HistoryTest.rows(list));
    }

    /** A wallet record of another type, drawn on a recycled row, shows none of the row's old texts. */
    @Test
    public void otherTypeRowDrawnBlank() {
        // Two wallet records: one of the 储值兑换 type that the list shows, and one of another type.
        Score_History exchange = new Score_History();
        exchange.setType("储值兑换");
        exchange.setCreate_date("2024-03-02 10:20:00");
        exchange.setMoney(300);
        Score_History gift = new Score_History();
        gift.setType("储值赠送");
        gift.setCreate_date("2024-03-01 09:00:00");
        gift.setMoney(200);
        // Built directly on the application context with the two records, with no screen or server
        // involved.
        ExchangeReceiveAdapter adapter = new ExchangeReceiveAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(exchange, gift));
        // A null convertView makes the adapter inflate a new row, filled here with the exchange's
        // 300.
        View row = adapter.getView(0, null, null);
        assertEquals("300", text(row, R.id.er_tv_number));
        // Passing the same row as convertView makes the adapter redraw it for the gift record, so
        // afterwards its number and time must both be empty.
        assertEquals("", text(adapter.getView(1, row, null), R.id.er_tv_number));
        assertEquals("", text(row, R.id.er_tv_time));
    }
}
