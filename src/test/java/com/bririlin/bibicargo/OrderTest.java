/*
 * Drives the order screens end to end against the server the tests post to. Parcels are chosen,
 * merged on BiBiCargoActivity, then given a channel, a delivery slot or pickup point, an address
 * and a pay type through picker activities before the order is confirmed. Each picker round trip
 * goes through pick, so the caller must already be on screen. After confirming, the tests read the
 * newest order back with orders, check its status, money, parcels and address, and then follow the
 * pay info, browser or order list screen the confirmation opened.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.bibicargo.bibi.BiBiAddressTimeListActivity;
import com.bririlin.bibicargo.bibi.BiBiAliPayActivity;
import com.bririlin.bibicargo.bibi.BiBiBankListActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoChannelListActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoImagesActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoItemEditActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoItemRegisterListActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoLogisticsInfoListActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoOrderListActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsListActivity;
import com.bririlin.bibicargo.bibi.BiBiItemImagesActivity;
import com.bririlin.bibicargo.bibi.BiBiPayInfoListActivity;
import com.bririlin.bibicargo.bibi.BiBiPayTypeHandleListActivity;
import com.bririlin.bibicargo.bibi.BiBiTimeListActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.ReceivingAddressChoiceListActivity;
import com.bririlin.bibicargo.model.CargoModel;
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J12 merge and ship, J13 orders, J14 pay later, J15 tracking and J22 the test payment. */
public class OrderTest extends AppTestCase {

    /**
     * Posts the order list request for page 1 with 10 per page and walks down to the list array;
     * the tests read element 0 as the order they have just placed, so they rely on the newest
     * order coming first.
     */
    private JsonArray orders(String token) {
        return post("/app/CargoManage/cargoList", "token", token, "pn", "1", "page_size", "10")
                .getAsJsonObject("CargoListResponse").getAsJsonObject("Cargos").getAsJsonArray("list");
    }

    /** Opens the merge screen for the given parcels, read from the server as the list screen reads them. */
    private BiBiCargoActivity merge(String token, int... ids) throws Exception {
        // Parcels are added in the order of the ids argument, not the server's order, and an id
        // with no matching parcel adds nothing.
        ArrayList<ItemRegister> chosen = new ArrayList<>();
        // Only page 1 with up to 50 parcels is read, so a parcel beyond it could not be chosen
        // here.
        JsonArray parcels = post("/app/CargoManage/itemRegisterList", "token", token, "pn", "1", "page_size", "50")
                .getAsJsonObject("ItemRegisterListResponse").getAsJsonObject("itemRegisterListResult")
                .getAsJsonObject("ItemRegisters").getAsJsonArray("list");
        for (int id : ids) {
            for (JsonElement p : parcels) {
                if (p.getAsJsonObject().get("id").getAsInt() == id) {
                    // jsonToBean takes an org.json JSONObject, so the Gson element is written back
                    // to text and parsed again.
                    chosen.add(JsonUtil.jsonToBean(new JSONObject(p.toString()), ItemRegister.class));
                }
            }
        }
        BiBiCargoActivity cargo = start(BiBiCargoActivity.class, "ChoiceItemRegisterList", chosen);
        // Returns only once the address line has text, so the screen's own loading is done before
        // a caller compares or replaces that address.
        waitFor(() -> text(cargo, R.id.tv_user_address).length() > 0);
        return cargo;
    }

    /** Taps a picker button, picks row index in the picker that opens and hands the result back. */
    private Activity pick(Activity caller, int button, Class<? extends Activity> picker, int index) {
        click(caller, button);
        // The launched intent is kept so returnResult can answer that exact request once a row is
        // tapped in the picker.
        Intent request = nextStarted(caller, picker);
        Activity chooser = start(request);
        tapRow(chooser.findViewById(R.id.lv), index);
        returnResult(chooser, caller, request);
        return chooser;
    }

    @Test
    public void mergeTwoWeighedParcelsIntoAPricedOrder() {
        String token = logIn();
        BiBiGoodsListActivity list = start(BiBiGoodsListActivity.class);
        ListView listView = list.findViewById(R.id.list);
        // All four rows must be loaded before rows 2 and 3 are tapped, or the taps could hit rows
        // that are not there yet.
        waitFor(() -> adapter(listView).getCount() == 4);
        tapRow(listView, 2);
        tapRow(listView, 3);
        click(list, R.id.cargo_layout);
        BiBiCargoActivity cargo = start(nextStarted(list, BiBiCargoActivity.class));
        waitFor(() -> text(cargo, R.id.tv_user_address).length() > 0);
        // The two parcels from rows 2 and 3 total 6.0KG on the merge screen.
        assertEquals("6.0KG", text(cargo, R.id.tv_total_kg));
        assertEquals("陳大文/91234567/香港九龍旺角彌敦道600號8樓", text(cargo, R.id.tv_user_address));
        // Row 0 of the merged goods list is the parcel with id 2: its edit button passes the whole
        // ItemRegister, and its picture button passes only the id, as the string "2".
        click(cargo, R.id.tv_cargo_goods_one);
        View merged = row(cargo.findViewById(R.id.list), 0);
        merged.findViewById(R.id.edit_button).performClick();
        assertEquals(2, ((ItemRegister) nextStarted(cargo, BiBiCargoItemEditActivity.class).getSerializableExtra("ItemRegister")).getId());
        merged.findViewById(R.id.img_button).performClick();
        assertEquals("2", nextStarted(cargo, BiBiItemImagesActivity.class).getStringExtra("id"));

        // Channel row 0 prices the order. Every expected pair in these tests keeps HKD at RMB ×
        // 1.09, e.g. 65.0 × 1.09 = 70.85 and 30.0 × 1.09 = 32.7.
        pick(cargo, R.id.choice_cargo_channel, BiBiCargoChannelListActivity.class, 0);
        assertEquals("深圳→香港 陸運派送", text(cargo, R.id.tv_cargo_route));
        assertEquals("65.0RMB/70.85HKD", text(cargo, R.id.tv_cargo_money));
        // Confirming is tried early on purpose. It is first refused for the missing delivery slot,
        // and later, after a slot and an address are picked, for the missing pay type, which shows
        // the order in which the screen checks its fields.
        click(cargo, R.id.button_confirm);
        assertEquals("請選擇派送時段", ShadowToast.getTextOfLatestToast());
        pick(cargo, R.id.select_pai_song_time, BiBiTimeListActivity.class, 1);
        assertEquals("12:00-18:00", text(cargo, R.id.tv_pai_song_time));
        // Address row 1 replaces the default address that was shown when the screen opened.
        pick(cargo, R.id.choice_address_layout, ReceivingAddressChoiceListActivity.class, 1);
        assertEquals("陳太/92345678/香港新界沙田大涌橋路20號", text(cargo, R.id.tv_user_address));
        click(cargo, R.id.button_confirm);
        assertEquals("請選擇付款方式", ShadowToast.getTextOfLatestToast());
        // Pay type row 3 is bank transfer, which makes the confirmation open the pay info screen.
        pick(cargo, R.id.choice_pay_type_button, BiBiBankListActivity.class, 3);
        assertEquals("銀行轉賬", text(cargo, R.id.tv_pay_type));

        click(cargo, R.id.button_confirm);
        Intent payInfo = nextStarted(cargo, BiBiPayInfoListActivity.class);
        // The stored order must carry the id passed as cargoId, status 1, the channel's 65.0 RMB,
        // both parcels and the address picked in place of the default.
        JsonObject order = orders(token).get(0).getAsJsonObject();
        assertEquals(order.get("id").getAsString(), payInfo.getStringExtra("cargoId"));
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(65.0, order.get("money_rmb").getAsDouble(), 0);
        assertEquals(2, order.getAsJsonArray("iRModelList").size());
        assertEquals("陳太/92345678/香港新界沙田大涌橋路20號", order.get("address").getAsString());

        BiBiPayInfoListActivity info = start(payInfo);
        ListView rows = info.findViewById(R.id.lv);
        // The rows arrive from the server, so the test waits for an adapter before reading them.
        waitFor(() -> rows.getAdapter() != null);
        // Row 1 shows the amount with HKD first; row 4 starts with the receiving bank's name.
        assertEquals("金額:70.85HKD/65.0RMB", ((TextView) row(rows, 1)).getText().toString());
        assertTrue(((TextView) row(rows, 4)).getText().toString().startsWith("滙豐銀行"));
    }

    @Test
    public void pickupChannelsFollowThePickedPointAndBalancePaysAtOnce() throws Exception {
        String token = logIn();
        // Only parcel 2 is merged here.
        BiBiCargoActivity cargo = merge(token, 2);
        // Switching to pickup hides the delivery address block. Until a pickup point is picked,
        // asking for channels only gives the toast that no channel is set.
        click(cargo, R.id.rbCropZiQu);
        assertEquals(View.GONE, cargo.findViewById(R.id.user_address_layout).getVisibility());
        click(cargo, R.id.choice_cargo_channel);
        assertEquals("未設置集運渠道，請聯繫客服", ShadowToast.getTextOfLatestToast());

        // Picking point 0 fills in the point's text. The plain click that follows is made only to
        // read the CargoChannelList extra it sends, which holds one channel; pick then clicks
        // again to choose that channel.
        pick(cargo, R.id.select_address_time, BiBiAddressTimeListActivity.class, 0);
        assertEquals("旺角自取點（彌敦道688號）", text(cargo, R.id.tv_address_time));
        click(cargo, R.id.choice_cargo_channel);
        List<?> channels = (List<?>) nextStarted(cargo).getSerializableExtra("CargoChannelList");
        assertEquals(1, channels.size());
        pick(cargo, R.id.choice_cargo_channel, BiBiCargoChannelListActivity.class, 0);
        assertEquals("33.0RMB/35.97HKD", text(cargo, R.id.tv_cargo_money));
        // Picking the other point clears the chosen channel, so the money drops to 0 and
        // confirming is refused for a missing shipping method; point and channel are then picked
        // again before paying.
        pick(cargo, R.id.select_address_time, BiBiAddressTimeListActivity.class, 1);
        assertEquals("0RMB/0HKD", text(cargo, R.id.tv_cargo_money));
        click(cargo, R.id.button_confirm);
        assertEquals("請選擇集運方式", ShadowToast.getTextOfLatestToast());
        pick(cargo, R.id.select_address_time, BiBiAddressTimeListActivity.class, 0);
        pick(cargo, R.id.choice_cargo_channel, BiBiCargoChannelListActivity.class, 0);

        // This click only reads the PayTypeList extra, which must include the pay-on-delivery
        // option.
        click(cargo, R.id.choice_pay_type_button);
        List<?> payTypes = (List<?>) nextStarted(cargo).getSerializableExtra("PayTypeList");
        assertTrue(payTypes.contains("貨到付款"));
        // Pay type row 2 pays from the balance and shows the password field. An empty password is
        // refused at once, while a wrong one is refused by the server, hence waitForToast.
        pick(cargo, R.id.choice_pay_type_button, BiBiBankListActivity.class, 2);
        assertEquals(View.VISIBLE, cargo.findViewById(R.id.balance_layout).getVisibility());
        click(cargo, R.id.button_confirm);
        assertEquals("登錄密碼不能為空", ShadowToast.getTextOfLatestToast());
        type(cargo, R.id.pay_password, "wrong");
        click(cargo, R.id.button_confirm);
        waitForToast("登錄密碼錯誤");

        // With the right password the payment goes through on confirming: the order is stored with
        // status 2 and with the pickup point's text as its address.
        type(cargo, R.id.pay_password, PASSWORD);
        click(cargo, R.id.button_confirm);
        nextStarted(cargo, BiBiPayInfoListActivity.class);
        JsonObject order = orders(token).get(0).getAsJsonObject();
        assertEquals(2, order.get("status").getAsInt());
        assertEquals("旺角自取點（彌敦道688號）", order.get("address").getAsString());
    }

    @Test
    public void alipayAndPayMeAfterTheOrder() throws Exception {
        String token = logIn();
        // Parcel 1 alone, on channel row 1, costs 30.0 RMB.
        BiBiCargoActivity cargo = merge(token, 1);
        pick(cargo, R.id.choice_cargo_channel, BiBiCargoChannelListActivity.class, 1);
        assertEquals("30.0RMB/32.7HKD", text(cargo, R.id.tv_cargo_money));
        pick(cargo, R.id.select_pai_song_time, BiBiTimeListActivity.class, 0);
        // Pay type row 0 ends on the order list with a toast saying payment was cancelled, and the
        // order stays unpaid at status 1.
        pick(cargo, R.id.choice_pay_type_button, BiBiBankListActivity.class, 0);
        click(cargo, R.id.button_confirm);
        nextStarted(cargo, BiBiCargoOrderListActivity.class);
        assertEquals("已取消支付，請重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders(token).get(0).getAsJsonObject().get("status").getAsInt());

        // A second order, made from parcel 2, is paid with pay type row 1. This opens an
        // ACTION_VIEW intent for the server's /stub/payme page, with the new order's id as
        // cargoId.
        BiBiCargoActivity payMe = merge(token, 2);
        pick(payMe, R.id.choice_cargo_channel, BiBiCargoChannelListActivity.class, 0);
        pick(payMe, R.id.select_pai_song_time, BiBiTimeListActivity.class, 0);
        pick(payMe, R.id.choice_pay_type_button, BiBiBankListActivity.class, 1);
        click(payMe, R.id.button_confirm);
        Intent browser = nextStarted(payMe);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String orderId = orders(token).get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(server.url() + "/stub/payme?cargoId=" + orderId, browser.getDataString());
    }

    @Test
    public void orderListOpensPaymentTrackingAndParcels() {
        logIn();
        BiBiCargoOrderListActivity orders = start(BiBiCargoOrderListActivity.class);
        ListView list = orders.findViewById(R.id.list);
        // The list holds two orders: row 0 shipped and row 1 unpaid.
        waitFor(() -> adapter(list).getCount() == 2);
        View shipped = row(list, 0);
        View unpaid = row(list, 1);
        assertEquals("已發貨", ((TextView) shipped.findViewById(R.id.flow_number_status_tv)).getText().toString());
        assertEquals("未付款", ((TextView) unpaid.findViewById(R.id.flow_number_status_tv)).getText().toString());

        // The flow-number area leads to different screens by status. On the unpaid order it opens
        // pay type handling with that order (id 36352) and three pay types. On the shipped order
        // it opens tracking with the order's logistics number.
        unpaid.findViewById(R.id.flow_number_layout).performClick();
        Intent pay = nextStarted(orders, BiBiPayTypeHandleListActivity.class);
        assertEquals(36352, ((CargoModel) pay.getSerializableExtra("CargoModel")).getId());
        assertEquals(List.of("支付寶", "PayMe", "銀行轉賬"), pay.getSerializableExtra("PayTypeList"));
        shipped.findViewById(R.id.flow_number_layout).performClick();
        assertEquals("BB202611260001", nextStarted(orders, BiBiCargoLogisticsInfoListActivity.class)
                .getStringExtra("logisticsNumber"));

        // Tapping the goods area opens the order's parcels. The title counts 2 parcels, and each
        // row shows its weight next to its volume weight.
        shipped.findViewById(R.id.item_linear).performClick();
        BiBiCargoItemRegisterListActivity items = start(nextStarted(orders, BiBiCargoItemRegisterListActivity.class));
        assertEquals("集運貨物共2件", text(items, R.id.tv_title));
        assertEquals("訂單編號:BB202611260001", text(items, R.id.tv_flow_number));
        View item = row(items.findViewById(R.id.cargo_goods_list), 0);
        assertEquals("2.6KG，體積重:2.19KG", ((TextView) item.findViewById(R.id.tv_weight)).getText().toString());
        ImageView picture = item.findViewById(R.id.item_good_img);
        // goods_icon is the placeholder, so a drawable whose constant state differs from it shows
        // that the parcel's picture has replaced it.
        Drawable.ConstantState icon = context().getDrawable(R.mipmap.goods_icon).getConstantState();
        waitFor(() -> picture.getDrawable().getConstantState() != icon);

        // With the network off, a pull-down fails with the timeout toast, and the header must fall
        // back to its idle pull-down text rather than stay refreshing.
        offline();
        pullDown(list);
        waitForToast("請求失敗，網絡超時");
        assertEquals("下拉刷新", header(list));
    }

    @Test
    public void payAnUnpaidOrderLater() throws Exception {
        logIn();
        // Only the id is filled in; the order number checked later has to be fetched by that id.
        CargoModel order = JsonUtil.jsonToBean(new JSONObject("{\"id\":36352}"), CargoModel.class);
        ArrayList<String> payTypes = new ArrayList<>(List.of("支付寶", "PayMe", "銀行轉賬"));
        // A fresh activity is started for each pay type, because picking a row moves away from the
        // screen.
        BiBiPayTypeHandleListActivity alipay = start(BiBiPayTypeHandleListActivity.class, "PayTypeList", payTypes, "CargoModel", order);
        tapRow(alipay.findViewById(R.id.lv), 0);
        nextStarted(alipay, BiBiCargoOrderListActivity.class);
        assertEquals("已取消支付，請重新支付", ShadowToast.getTextOfLatestToast());

        BiBiPayTypeHandleListActivity payMe = start(BiBiPayTypeHandleListActivity.class, "PayTypeList", payTypes, "CargoModel", order);
        tapRow(payMe.findViewById(R.id.lv), 1);
        Intent browser = nextStarted(payMe);
        // fetch asks the server for the browser's path and query, and the page it returns must
        // name the order.
        assertTrue(fetch(browser.getData().getPath() + "?" + browser.getData().getQuery()).contains("BB202612010001"));

        BiBiPayTypeHandleListActivity bank = start(BiBiPayTypeHandleListActivity.class, "PayTypeList", payTypes, "CargoModel", order);
        tapRow(bank.findViewById(R.id.lv), 2);
        // Bank transfer opens pay info, where row 0 holds the order number and row 3 the unpaid
        // status.
        BiBiPayInfoListActivity info = start(nextStarted(bank, BiBiPayInfoListActivity.class));
        ListView rows = info.findViewById(R.id.lv);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("訂單編號:BB202612010001", ((TextView) row(rows, 0)).getText().toString());
        assertEquals("付款狀態:未付款", ((TextView) row(rows, 3)).getText().toString());
    }

    @Test
    public void trackingRecordsAndPackingPictures() {
        // No login happens here: tracking is looked up by the logistics number alone.
        BiBiCargoLogisticsInfoListActivity tracking = start(BiBiCargoLogisticsInfoListActivity.class, "logisticsNumber", "BB202611260001");
        ListView lv = tracking.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("已從深圳倉發出", ((TextView) row(lv, 0).findViewById(R.id.tv_text)).getText().toString());
        // The right button opens the packing pictures. The title gives a count of 1, and the row's
        // content description holds the picture's address on the server.
        click(tracking, R.id.tvRightButton);
        BiBiCargoImagesActivity images = start(nextStarted(tracking, BiBiCargoImagesActivity.class));
        waitFor(() -> text(images, R.id.tv_title).equals("圖片共1张"));
        assertEquals(server.url() + "/images/pack.png", row(images.findViewById(R.id.listView), 0).getContentDescription());

        // An unknown number must end with the no-info view shown.
        BiBiCargoLogisticsInfoListActivity unknown = start(BiBiCargoLogisticsInfoListActivity.class, "logisticsNumber", "BB0");
        waitFor(() -> unknown.findViewById(R.id.tv_no_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void testPaymentAnswersUnpaid() {
        // Pressing ok makes the test payment answer with a fixed result string, which is shown as
        // a toast.
        BiBiAliPayActivity alipay = start(BiBiAliPayActivity.class);
        click(alipay, R.id.btn_ok);
        waitForToast("resultStatus={8000};memo={已取消支付};result={}");
    }
}
