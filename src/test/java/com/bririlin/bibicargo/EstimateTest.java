/*
 * Drives the estimate screen and the warehouse address screen through the shared AppTestCase
 * helpers against the test server. The estimate test types a weight and box sides, reads each
 * priced channel row with price, then switches to self pick-up and fills the point from the
 * address picker's result. The warehouse test waits for the loaded copy line and checks what the
 * copy button puts on the clipboard.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlin.bibicargo.bibi.BiBiAddressTimeListActivity;
import com.bririlin.bibicargo.bibi.ComputeMoneyActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.WarehouseAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J20 freight estimate and J16 warehouse address. */
public class EstimateTest extends AppTestCase {

    /**
     * Joins the route, weight and money texts of one row with single spaces, so each channel can
     * be checked as one string.
     */
    private static String price(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.tv_route)).getText() + " "
                + ((TextView) row(list, index).findViewById(R.id.tv_weight)).getText() + " "
                + ((TextView) row(list, index).findViewById(R.id.tv_money)).getText();
    }

    @Test
    public void estimatePricesEachChannelByTheBilledWeight() {
        ComputeMoneyActivity compute = start(ComputeMoneyActivity.class);
        ListView list = compute.findViewById(R.id.list);
        type(compute, R.id.et_weight, "2.3");
        type(compute, R.id.et_long, "30");
        type(compute, R.id.et_wide, "30");
        type(compute, R.id.et_height, "30");
        // A 30 by 30 by 30 box gives a volumetric weight of 4.5KG, above the typed 2.3.
        assertEquals("體積重:4.5KG", text(compute, R.id.tvTiJi));
        click(compute, R.id.buttonLook);
        assertEquals(WarehouseAddressActivity.class.getName(), nextStarted(compute).getComponent().getClassName());

        // Pressing update inside the wait repeats the request each round until the list holds both
        // channels.
        waitFor(() -> {
            click(compute, R.id.buttonUpdate);
            return list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        // Both channels bill 5.0KG, more than the typed 2.3 and the volumetric 4.5.
        assertEquals("深圳→香港 陸運派送 5.0KG 57.0RMB", price(list, 0));
        assertEquals("深圳→香港 海運派送 5.0KG 40.0RMB", price(list, 1));

        click(compute, R.id.rbCropZiQu);
        click(compute, R.id.buttonUpdate);
        // Self pick-up with no point chosen refuses the update with a toast and shows a
        // placeholder row with no price.
        assertEquals("請選擇自取點", ShadowToast.getTextOfLatestToast());
        assertEquals("未開通集運渠道 5.0KG --RMB", price(list, 0));

        click(compute, R.id.ziQuDianRayout);
        Intent request = nextStarted(compute, BiBiAddressTimeListActivity.class);
        BiBiAddressTimeListActivity picker = start(request);
        tapRow(picker.findViewById(R.id.lv), 0);
        // The picker's result fills in the chosen point's name, after which the update yields one
        // priced row.
        returnResult(picker, compute, request);
        assertEquals("旺角自取點（彌敦道688號）", text(compute, R.id.tv_ziQuDian_value));
        click(compute, R.id.buttonUpdate);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("深圳→旺角自取點 5.0KG 39.0RMB", price(list, 0));
    }

    @Test
    public void warehouseAddressFillsTheCopyLine() {
        logIn();
        WarehouseAddressActivity warehouse = start(WarehouseAddressActivity.class);
        String line = "陳倉管，13800138000，廣東省深圳市寶安區 福永街道集運倉3號 陳大文 ID：1";
        waitFor(() -> text(warehouse, R.id.tv_copy).equals(line));
        assertEquals("13800138000", text(warehouse, R.id.tv_telephone));
        assertEquals("warehouse@bibicargo.example", text(warehouse, R.id.tv_email));

        click(warehouse, R.id.button_copy);
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(line, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已複製", ShadowToast.getTextOfLatestToast());
    }
}
