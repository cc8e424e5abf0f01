/*
 * Runs the local mail list and register screens against the test server, reading the server's own
 * record list through mails to confirm what was stored or removed. The list test covers the rows,
 * the logistics records screen, deletion through a confirm dialog, both ways into the register
 * screen and two failing pull-down refreshes. The register test walks the form's checks in order
 * and prices the parcel by weight and delivery choice.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.bibicargo.bibi.BiBiAddressTimeListActivity;
import com.bririlin.bibicargo.bibi.LocalMailAllListActivity;
import com.bririlin.bibicargo.bibi.LocalMailLogisticsInfoListActivity;
import com.bririlin.bibicargo.bibi.LocalMailRegisterActivity;
import com.bririlin.bibicargo.bibi.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 local mail list and J19 local mail register. */
public class LocalMailTest extends AppTestCase {

    /**
     * Posts the token with page 1 and page size 10 and digs the list out of the nested response
     * objects, so its size is the server-side count.
     */
    private JsonArray mails(String token) {
        return post("/mobile/LocalMailManage/localmailList", "token", token, "pn", "1", "page_size", "10")
                .getAsJsonObject("LocalmailListResponse").getAsJsonObject("localmailListResult")
                .getAsJsonObject("Localmails").getAsJsonArray("list");
    }

    /**
     * Clicks a point button, opens the address picker from the intent it started, taps the row at
     * index and hands the picker's result back to the register screen.
     */
    private void pickPoint(LocalMailRegisterActivity register, int button, int index) {
        click(register, button);
        Intent request = nextStarted(register, BiBiAddressTimeListActivity.class);
        Activity picker = start(request);
        tapRow(picker.findViewById(R.id.lv), index);
        returnResult(picker, register, request);
    }

    @Test
    public void listDeletesOpensExpressRecordsAndRegisters() {
        String token = logIn();
        LocalMailAllListActivity all = start(LocalMailAllListActivity.class);
        ListView list = all.findViewById(R.id.list);
        waitFor(() -> adapter(list).getCount() == 2);
        View waiting = row(list, 0);
        View moving = row(list, 1);
        assertEquals("待交貨", ((TextView) waiting.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("張先生/63456789/荃灣青山公路100號", ((TextView) waiting.findViewById(R.id.tv_address)).getText().toString());
        // The second row's delete button is gone, while the first row's is used below.
        assertEquals(View.GONE, moving.findViewById(R.id.delete_button).getVisibility());

        moving.findViewById(R.id.number_linear).performClick();
        LocalMailLogisticsInfoListActivity records = start(nextStarted(all, LocalMailLogisticsInfoListActivity.class));
        assertEquals("物流信息:LM202612010001", text(records, R.id.tv_title));
        ListView recordList = records.findViewById(R.id.lv);
        assertEquals(2, recordList.getAdapter().getCount());
        assertEquals("運送中", ((TextView) row(recordList, 1).findViewById(R.id.tv_text)).getText().toString());

        waiting.findViewById(R.id.delete_button).performClick();
        // Deletion goes ahead only on the confirm dialog's positive button; afterwards both the
        // adapter and the server hold one record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("刪除成功");
        assertEquals(1, adapter(list).getCount());
        assertEquals(1, mails(token).size());

        // The register button and the title bar's right button both open the register screen.
        click(all, R.id.zl_register_bt);
        nextStarted(all, LocalMailRegisterActivity.class);
        click(all, R.id.tvRightButton);
        nextStarted(all, LocalMailRegisterActivity.class);

        // With the network off, a pull-down fails with the timeout toast and the header returns to
        // its idle text.
        offline();
        pullDown(list);
        waitForToast("請求失敗，網絡超時");
        assertEquals("下拉刷新", header(list));
        online();
        // Changing the password through the server invalidates the token, so the next refresh
        // reports an expired login.
        post("/app/UserCenter/updatePassword", "token", token, "oldPassword", PASSWORD, "newPassword", "654321");
        pullDown(list);
        waitForToast("登錄失效，請重新登錄");
        waitFor(() -> header(list).equals("下拉刷新"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void registerPricesByWeightAndDeliveryAndStoresTheRecord() {
        String token = logIn();
        LocalMailRegisterActivity register = start(LocalMailRegisterActivity.class);
        type(register, R.id.et_item_content, "月餅");
        // Retyping the weight each round recomputes the price until 3.2 reads as 44.0HKD.
        waitFor(() -> {
            type(register, R.id.et_weight, "3.2");
            return text(register, R.id.tv_cargo_money).equals("44.0HKD");
        });
        // Confirm checks the send point first and then the receive point, each with its own toast.
        click(register, R.id.btnConfirm);
        assertEquals("請選擇交貨地點", ShadowToast.getTextOfLatestToast());

        pickPoint(register, R.id.choiceSendAddressTime, 1);
        assertEquals("觀塘自取點（開源道55號）", text(register, R.id.tv_open_send_goods));
        click(register, R.id.btnConfirm);
        assertEquals("請選擇取貨地點", ShadowToast.getTextOfLatestToast());
        pickPoint(register, R.id.choiceReceiveAddressTime, 0);
        assertEquals("旺角自取點（彌敦道688號）", text(register, R.id.tv_open_receive_goods));

        // Delivery adds 10.0 to the price, 54.0 against 44.0, and hides the receive point row;
        // self pick-up restores 44.0.
        click(register, R.id.rbCropPaiSong);
        assertEquals("54.0HKD", text(register, R.id.tv_cargo_money));
        assertEquals(View.GONE, register.findViewById(R.id.open_receive_goods_layout).getVisibility());
        click(register, R.id.rbCropZiQu);
        assertEquals("44.0HKD", text(register, R.id.tv_cargo_money));

        type(register, R.id.et_get_name, "何先生");
        type(register, R.id.et_get_phone, "64567890");
        // A weight of 0 prices at 0.0HKD, and confirm refuses it.
        type(register, R.id.et_weight, "0");
        assertEquals("0.0HKD", text(register, R.id.tv_cargo_money));
        click(register, R.id.btnConfirm);
        assertEquals("重量有誤，請重新確認", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_weight, "3.2");
        click(register, R.id.btnConfirm);
        // Success toasts the fare, closes the screen and stores a record whose name, price and
        // receive point match the form.
        waitForToast("登記成功，運費44.0HKD");
        assertTrue(register.isFinishing());
        JsonObject stored = mails(token).get(0).getAsJsonObject();
        assertEquals("月餅", stored.get("goods_name").getAsString());
        assertEquals(44.0, stored.get("cargo_money_hkd").getAsDouble(), 0);
        assertEquals("旺角自取點（彌敦道688號）", stored.get("receive_address").getAsString());
    }
}
