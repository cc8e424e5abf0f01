/*
 * Checks the parcel screens: forecasting a parcel with a picked express company, choosing and
 * merging parcels on the list, the row buttons, the pictures, editing a parcel's goods name and
 * claiming a parcel that has no owner. Each test works a screen through the shared helpers and
 * then reads the server's parcel list through parcels and parcel to confirm what was stored.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.bibicargo.bibi.BiBiCargoActivity;
import com.bririlin.bibicargo.bibi.BiBiCargoItemEditActivity;
import com.bririlin.bibicargo.bibi.BiBiClaimActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsListActivity;
import com.bririlin.bibicargo.bibi.BiBiGoodsRegisterActivity;
import com.bririlin.bibicargo.bibi.BiBiItemImagesActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.ShiDaExpressCompanyListActivity;
import com.bririlin.bibicargo.model.ItemRegister;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9 forecast, J10 parcel list, J11 edit and J17 claim. */
public class ParcelTest extends AppTestCase {

    /**
     * Reads page 1 with up to 50 parcels; parcel cannot see any parcel beyond that page.
     */
    private JsonArray parcels(String token) {
        return post("/app/CargoManage/itemRegisterList", "token", token, "pn", "1", "page_size", "50")
                .getAsJsonObject("ItemRegisterListResponse").getAsJsonObject("itemRegisterListResult")
                .getAsJsonObject("ItemRegisters").getAsJsonArray("list");
    }

    /**
     * Scans the list for the express number and returns the first match, or null when it is
     * absent, which the delete test relies on.
     */
    private JsonElement parcel(String token, String expressNumber) {
        for (JsonElement p : parcels(token)) {
            if (p.getAsJsonObject().get("express_number").getAsString().equals(expressNumber)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Waits for four rows so that later taps and row lookups hit loaded rows.
     */
    private BiBiGoodsListActivity openList() {
        BiBiGoodsListActivity list = start(BiBiGoodsListActivity.class);
        ListView listView = list.findViewById(R.id.list);
        waitFor(() -> adapter(listView).getCount() == 4);
        return list;
    }

    @Test
    public void forecastAParcelWithAPickedExpressCompany() {
        String token = logIn();
        // The two company names are passed in as the ExpressCompanyList extra; row 1 in the picker
        // is the second of them.
        BiBiGoodsRegisterActivity register = start(BiBiGoodsRegisterActivity.class,
                "ExpressCompanyList", new ArrayList<>(Arrays.asList("順豐速運", "中通快遞")));
        // With nothing typed, confirming is refused for the express number first.
        click(register, R.id.button_confirm);
        assertEquals("請輸入快遞編號", ShadowToast.getTextOfLatestToast());

        click(register, R.id.tv_express_company);
        Intent pick = nextStarted(register, ShiDaExpressCompanyListActivity.class);
        ShiDaExpressCompanyListActivity picker = start(pick);
        assertEquals("請選擇快遞公司", text(picker, R.id.tv_title));
        tapRow(picker.findViewById(R.id.lv), 1);
        // The picker finishes itself on a tap, and returnResult then carries its choice back to
        // the request register made.
        assertTrue(picker.isFinishing());
        returnResult(picker, register, pick);
        assertEquals("中通快遞", text(register, R.id.tv_express_company));

        type(register, R.id.et_express_number, "ZT8888");
        type(register, R.id.et_item_content, "相機");
        click(register, R.id.button_confirm);
        waitForToast("預報成功");
        // On success the screen closes, and the server stores the picked company with item_type 0.
        assertTrue(register.isFinishing());
        assertEquals("中通快遞", parcel(token, "ZT8888").getAsJsonObject().get("express_company").getAsString());
        assertEquals(0, parcel(token, "ZT8888").getAsJsonObject().get("item_type").getAsInt());
    }

    @Test
    public void selectParcelsAndMergeThem() {
        logIn();
        // The receive call weighs YD4000000004 in at 0.56 KG, and the list still has four rows.
        post("/stub/receive", "express_number", "YD4000000004", "kg", "0.56", "city", "A-03");
        BiBiGoodsListActivity list = openList();
        ListView listView = list.findViewById(R.id.list);
        // Merging with nothing chosen is refused with a toast.
        click(list, R.id.cargo_layout);
        assertEquals("請選擇需要集運的包裹", ShadowToast.getTextOfLatestToast());

        // newest first: 4 weighed in now, 3 weighed with no goods name, 2 and 1 weighed
        tapRow(listView, 1);
        // The unnamed parcel cannot be chosen: after row 3 is tapped the message counts just 1
        // parcel, at 1.5KG.
        assertEquals("請補充貨物信息", ShadowToast.getTextOfLatestToast());
        tapRow(listView, 3);
        assertEquals("已選中1個包裹，總重量1.5KG", text(list, R.id.tv_cargo_msg));
        // The all-choice button leaves 2 parcels at 4.56KG even though row 3 had been chosen;
        // ticking row 3's checkbox then adds its 1.5KG again, so 4.56 + 1.5 = 6.06.
        click(list, R.id.all_choice);
        assertEquals("已選中2個包裹，總重量4.56KG", text(list, R.id.tv_cargo_msg));
        row(listView, 3).findViewById(R.id.item_checkBox).performClick();
        assertEquals("已選中3個包裹，總重量6.06KG", text(list, R.id.tv_cargo_msg));

        click(list, R.id.cargo_layout);
        Intent merge = nextStarted(list, BiBiCargoActivity.class);
        List<?> chosen = (List<?>) merge.getSerializableExtra("ChoiceItemRegisterList");
        assertEquals(3, chosen.size());
        // Starting the merge clears the choice, so the message falls back to 0 parcels and 0.00KG.
        assertEquals("已選中0個包裹，總重量0.00KG", text(list, R.id.tv_cargo_msg));
    }

    @Test
    public void rowButtonsDeleteEditAndShowPictures() {
        String token = logIn();
        BiBiGoodsListActivity list = openList();
        ListView listView = list.findViewById(R.id.list);
        // The forecast row has no picture button, and the weighed row 2 has no delete button.
        View forecast = row(listView, 0);
        assertEquals("已預報", ((TextView) forecast.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, forecast.findViewById(R.id.img_button).getVisibility());
        assertEquals(View.GONE, row(listView, 2).findViewById(R.id.delete_button).getVisibility());
        TextView unnamed = row(listView, 1).findViewById(R.id.tv_item_content);
        assertEquals("請補錄報關名稱", unnamed.getText().toString());
        // the unnamed row's view recycled for a named parcel
        TextView named = adapter(listView).getView(2, row(listView, 1), listView).findViewById(R.id.tv_item_content);
        // Binding row 2 into that view must restore the normal text colour, otherwise the reused
        // view would keep whatever colour the unnamed row had.
        assertEquals(context().getColor(R.color.text), named.getCurrentTextColor());

        // Row 2's edit button passes the whole ItemRegister, while its picture button passes only
        // the id as the string "2".
        row(listView, 2).findViewById(R.id.edit_button).performClick();
        Intent edit = nextStarted(list, BiBiCargoItemEditActivity.class);
        assertEquals("ZT2000000002", ((ItemRegister) edit.getSerializableExtra("ItemRegister")).getExpress_number());
        row(listView, 2).findViewById(R.id.img_button).performClick();
        Intent images = nextStarted(list, BiBiItemImagesActivity.class);
        assertEquals("2", images.getStringExtra("id"));

        // Deleting goes through a confirm dialog. Only after its positive button is the row
        // removed, leaving 3 rows, and the server no longer lists YD4000000004.
        forecast.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("刪除成功");
        assertEquals(3, adapter(listView).getCount());
        assertEquals(null, parcel(token, "YD4000000004"));
    }

    @Test
    public void parcelPicturesComeFromTheServer() {
        // No login is needed; parcel 2's single picture is listed with its server address as the
        // row's content description.
        BiBiItemImagesActivity images = start(BiBiItemImagesActivity.class, "id", "2");
        waitFor(() -> text(images, R.id.tv_title).equals("圖片共1张"));
        ListView listView = images.findViewById(R.id.listView);
        assertEquals(server.url() + "/images/parcel.png", row(listView, 0).getContentDescription());
    }

    @Test
    public void editTheGoodsNameAndRemarks() {
        String token = logIn();
        // The parcel is built locally with id 3, its express number and its old name; the title
        // shows the express number.
        ItemRegister item = new ItemRegister();
        item.setId(3);
        item.setExpress_number("YT3000000003");
        item.setItem_content("代入倉");
        BiBiCargoItemEditActivity edit = start(BiBiCargoItemEditActivity.class, "ItemRegister", item);
        assertEquals("快遞編號:YT3000000003", text(edit, R.id.tv_title));
        // An emptied goods name is refused before anything is sent.
        type(edit, R.id.et_item_content, "");
        click(edit, R.id.bt_item_update);
        assertEquals("請輸入輸入貨物名稱,報關需要", ShadowToast.getTextOfLatestToast());

        // The new name and the remarks are saved, the screen closes, and the server returns both
        // values.
        type(edit, R.id.et_item_content, "毛巾");
        type(edit, R.id.et_remarks, "兩條");
        click(edit, R.id.bt_item_update);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("毛巾", parcel(token, "YT3000000003").getAsJsonObject().get("item_content").getAsString());
        assertEquals("兩條", parcel(token, "YT3000000003").getAsJsonObject().get("remarks").getAsString());
    }

    @Test
    public void claimAParcelTheWarehouseHoldsWithNoOwner() {
        String token = logIn();
        // An empty number is refused. SF1000000001 is not an unowned parcel, so the screen stays
        // open; ZT7000000007 is claimed, the screen closes, and the parcel joins the user's list.
        BiBiClaimActivity claim = start(BiBiClaimActivity.class);
        click(claim, R.id.button_confirm);
        assertEquals("請輸入快遞編號", ShadowToast.getTextOfLatestToast());
        type(claim, R.id.et_express_number, "SF1000000001");
        click(claim, R.id.button_confirm);
        waitForToast("沒有找到無人認領的包裹");
        assertFalse(claim.isFinishing());

        type(claim, R.id.et_express_number, "ZT7000000007");
        click(claim, R.id.button_confirm);
        waitForToast("認領成功，包裹已加入貨物列表");
        assertTrue(claim.isFinishing());
        assertTrue(parcel(token, "ZT7000000007") != null);
    }
}
