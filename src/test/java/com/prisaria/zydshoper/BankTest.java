/*
 * Robolectric tests that drive the bank card screens through the app's real views, with
 * MallFixture started before each test and stopped after it. They cover showing a stored card with
 * its bank images, deleting it, adding or changing a card, and refusing an empty card number.
 * bankScreen logs a user in, opens the screen from the Me tab and waits until loading is done.
 * Card edits go through save, which fills in the form, checks the number in the confirmation popup
 * and returns the result code the form finishes with. The test then passes that code back to the
 * list screen itself.
 */
package com.prisaria.zydshoper;

import static com.prisaria.zydshoper.MallFixture.follow;
import static com.prisaria.zydshoper.MallFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisaria.zydshoper.activity.Access_bank_ardsActivity;
import com.prisaria.zydshoper.activity.Bank_card_Activity;
import com.prisaria.zydshoper.activity.MainActivity;
import com.prisaria.zydshoper.bean.AssabBean;
import com.prisaria.zydshoper.dialog.DeleteBankCardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The bank card screen (Me tab → 银行卡) and adding or changing a card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankTest {
    @Before
    public void setUp() throws Exception {
        MallFixture.start();
    }

    @After
    public void tearDown() {
        MallFixture.stop();
    }

    /** Me tab → 银行卡, the card list loaded. */
    private static Access_bank_ardsActivity bankScreen(String uid) {
        // Logs in as the given uid, then taps the Me tab and its bank card entry.
        MainActivity main = MallFixture.loggedIn(uid);
        main.findViewById(R.id.txt_menu_bottom_me).performClick();
        main.findViewById(R.id.bank_card).performClick();
        // The activity follow returns is the opened bank screen; the wait lasts until its loading
        // view is gone.
        Access_bank_ardsActivity bank = follow(main, Access_bank_ardsActivity.class);
        waitFor(() -> bank.findViewById(R.id.loading).getVisibility() == View.GONE);
        return bank;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int width(ImageView view) {
        Drawable d = view.getDrawable();
        // Gives -1 when the image holds no BitmapDrawable, which fails any width check.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static PopupWindow latestPopup() {
        // The shadow of the application remembers the last PopupWindow shown, or gives null if
        // none was.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the form, confirms it and the AddCardDialog, and returns the screen's result code. */
    private static int save(Bank_card_Activity edit, String name, String number, String address) {
        ((EditText) edit.findViewById(R.id.et_card_name)).setText(name);
        ((EditText) edit.findViewById(R.id.et_card_number)).setText(number);
        ((EditText) edit.findViewById(R.id.et_card_address)).setText(address);
        // Tapping next opens a confirmation popup instead of saving at once.
        edit.findViewById(R.id.btn_next_sure).performClick();
        View popup = latestPopup().getContentView();
        // The popup must repeat the typed card number before it is confirmed.
        assertEquals(number, ((TextView) popup.findViewById(R.id.tv_card_number)).getText().toString());
        popup.findViewById(R.id.btn_pop_sure).performClick();
        // Waits until the form finishes itself, then reads the result code it set.
        waitFor(edit::isFinishing);
        return shadowOf(edit).getResultCode();
    }

    @Test
    public void cardShownWithBankImagesAndChangeOpensIt() {
        Access_bank_ardsActivity bank = bankScreen("b-10001");
        // User b-10001 has one card, so the card tile shows and the add tile is hidden.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.bt_access).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.bt_bank_add).getVisibility());
        assertEquals("中国工商银行", text(bank, R.id.tv_bank_name));
        assertEquals("储蓄卡", text(bank, R.id.tv_bank_type));
        // Only the last four digits show, e.g. 4567 of 6222020200001234567.
        assertEquals("4567", text(bank, R.id.tv_bank_number));
        // the server's logo (40 px) and card background (64 px) replace the 48 px placeholders
        ImageView logo = bank.findViewById(R.id.iv_bank_logo);
        ImageView back = bank.findViewById(R.id.iv_bt_access);
        waitFor(() -> width(logo) == 40 && width(back) == 64);

        bank.findViewById(R.id.btn_bank_change).performClick();
        // Change asks for confirmation in a popup before it opens the form.
        latestPopup().getContentView().findViewById(R.id.btn_pop_sure).performClick();
        Bank_card_Activity edit = follow(bank, Bank_card_Activity.class);
        // The form gets the card as a serializable extra under card_info and fills in the full
        // number and the holder name from it.
        assertEquals("card-1", ((AssabBean.ListBean) edit.getIntent().getSerializableExtra("card_info")).getUid());
        assertEquals("6222020200001234567", text(edit, R.id.et_card_number));
        assertEquals("王小明", text(edit, R.id.et_card_name));
    }

    @Test
    public void deleteDialogDeletesTheCard() {
        Access_bank_ardsActivity bank = bankScreen("b-10001");
        // the screen keeps its delete button hidden; the dialog is opened as that button would
        assertEquals(View.GONE, bank.findViewById(R.id.btn_bank_delete).getVisibility());
        DeleteBankCardDialog.showPopwindow(bank, bank);
        latestPopup().getContentView().findViewById(R.id.btn_pop_sure).performClick();
        // After deletion the screen swaps the card tile for the add tile.
        waitFor(() -> bank.findViewById(R.id.bt_bank_add).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bank.findViewById(R.id.bt_access).getVisibility());

        // A newly built screen that loads from scratch also shows the add tile, so the card is
        // gone for a new load too, not only on the screen that deleted it.
        Access_bank_ardsActivity again = Robolectric.buildActivity(Access_bank_ardsActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.bt_bank_add).getVisibility());
    }

    @Test
    public void cardAddedFromTheAddTileLookedUpAndListed() {
        // User b-10002 has no card, so only the add tile shows.
        Access_bank_ardsActivity bank = bankScreen("b-10002");
        assertEquals(View.VISIBLE, bank.findViewById(R.id.bt_bank_add).getVisibility());
        assertEquals(View.GONE, bank.findViewById(R.id.bt_access).getVisibility());
        bank.findViewById(R.id.bt_bank_add).performClick();
        Bank_card_Activity add = follow(bank, Bank_card_Activity.class);

        // 1003 is the code the form finishes with after saving; receiveResult then hands that code
        // to the list screen, which goes on to show the new card.
        assertEquals(1003, save(add, "李四", "6228480000000000123", "上海浦东支行"));
        shadowOf(bank).receiveResult(add.getIntent(), 1003, null);
        waitFor(() -> bank.findViewById(R.id.bt_access).getVisibility() == View.VISIBLE);
        // The bank name and type come back for the typed number; the last four of
        // 6228480000000000123 are 0123.
        assertEquals("中国农业银行", text(bank, R.id.tv_bank_name));
        assertEquals("储蓄卡", text(bank, R.id.tv_bank_type));
        assertEquals("0123", text(bank, R.id.tv_bank_number));
    }

    @Test
    public void cardChangedOnTheServer() {
        Access_bank_ardsActivity bank = bankScreen("b-10001");
        bank.findViewById(R.id.btn_bank_change).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_pop_sure).performClick();
        Bank_card_Activity edit = follow(bank, Bank_card_Activity.class);

        // Same holder with a new number; saving also shows a success toast.
        assertEquals(1003, save(edit, "王小明", "6253300000001111", "北京东城支行"));
        assertEquals("修改银行卡成功", ShadowToast.getTextOfLatestToast());
        shadowOf(bank).receiveResult(edit.getIntent(), 1003, null);
        // Waits for the new last four, 1111 of 6253300000001111, before checking the name and the
        // type, which now reads credit card.
        waitFor(() -> "1111".equals(text(bank, R.id.tv_bank_number)));
        assertEquals("中国工商银行", text(bank, R.id.tv_bank_name));
        assertEquals("信用卡", text(bank, R.id.tv_bank_type));
    }

    @Test
    public void emptyCardNumberRefused() {
        // Built directly, without going through the list screen.
        Bank_card_Activity add = Robolectric.buildActivity(Bank_card_Activity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_card_name)).setText("李四");
        ((EditText) add.findViewById(R.id.et_card_address)).setText("上海浦东支行");
        add.findViewById(R.id.btn_next_sure).performClick();
        assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
        // No confirmation popup appeared, so the empty number stopped the save before the confirm
        // step.
        assertNull(latestPopup());
    }
}
