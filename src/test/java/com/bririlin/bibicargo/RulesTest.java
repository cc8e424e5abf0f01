/*
 * Calls the static helpers in Utils and JsonUtil directly, then pages the goods list against the
 * server. The parcel helper stores the three sizes as strings, so sizes that cannot be read as
 * numbers can be tried too.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bririlin.bibicargo.bibi.BiBiGoodsListActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.model.CargoModel;
import com.bririlin.bibicargo.model.ItemRegister;
import com.bririlin.bibicargo.ui.widget.AutoListView;
import com.bririlin.bibicargo.utils.JsonUtil;
import com.bririlin.bibicargo.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** The weight, status and JSON rules the jobs rest on, and the list paging. */
public class RulesTest extends AppTestCase {

    private static ItemRegister parcel(int id, double kg, String l, String w, String h) {
        ItemRegister item = new ItemRegister();
        item.setId(id);
        item.setKg(kg);
        item.setWeight_long(l);
        item.setWeight_wide(w);
        item.setWeight_height(h);
        return item;
    }

    @Test
    public void volumeWeightAndBilledWeight() {
        // The expected values fit length × width × height / 6000 to two places: 6000 / 6000 = 1.0,
        // and 1050 / 6000 = 0.175, shown as 0.18.
        assertEquals(1.0, Utils.volumeCountsWeight(30, 20, 10), 0);
        assertEquals(0.18, Utils.volumeCountsWeight(10, 10, 10.5), 0);
        // Text that is not a number and null both read as 0.
        assertEquals(0.0, Utils.stringTransformDouble("三十"), 0);
        assertEquals(0.0, Utils.stringTransformDouble(null), 0);
        ItemRegister heavy = parcel(3, 1.5, "30", "20", "10");
        ItemRegister bulky = parcel(5, 2.2, "40", "30", "20");
        ItemRegister unmeasured = parcel(8, 0.7, "", null, "x");
        // A single parcel counts the larger of its kg and its volume weight: 1.5 beats 1.0, and
        // 4.0 (24000 / 6000) beats 2.2. A list adds these up, and the unmeasured parcel counts its
        // 0.7 kg, so 1.5 + 4.0 + 0.7 = 6.2.
        assertEquals(1.5, Utils.getMaxWeight(heavy), 0);
        assertEquals(4.0, Utils.getMaxWeight(bulky), 0);
        assertEquals(6.2, Utils.getMaxWeight(Arrays.asList(heavy, bulky, unmeasured)), 0);
        // The ids are joined by commas in list order, with no trailing comma.
        assertEquals("3,5,8", Utils.getItemRegisterIds(Arrays.asList(heavy, bulky, unmeasured)));
    }

    @Test
    public void statusTextsAndColours() {
        // A code with no text comes back as 未知, and an unknown cargo status gets the fallback
        // colour #212121.
        assertEquals("已發貨", Utils.getCargoTypeDes(3));
        assertEquals("未知", Utils.getCargoTypeDes(0));
        assertEquals("已入庫", Utils.getItemTypeDes(1));
        assertEquals("未知", Utils.getItemTypeDes(-1));
        assertEquals("已送達", Utils.getLocalMailCargoStateDes(3));
        assertEquals("已付款", Utils.getLocalMailPayStateDes(1));
        assertEquals("送貨上門", Utils.getLocalMailJiYunTypeDes(1));
        assertEquals("未知", Utils.getConsumeTypeDes(9, "PayMe"));
        assertEquals("#D32F2F", Utils.getCargoTypeColor(1));
        assertEquals("#212121", Utils.getCargoTypeColor(42));
    }

    @Test
    public void jsonToBeanReadsTheServersKeys() throws Exception {
        // A number lands in a String field as its text (25 becomes "25"), the extra owner key must
        // not stop the parse, and the nested iRModelList is read into objects whose id can be
        // fetched.
        ItemRegister item = JsonUtil.jsonToBean(new JSONObject(
                "{\"id\":7,\"kg\":1.1,\"weight_long\":25,\"item_type\":1,\"city\":\"D-01\",\"owner\":0}"), ItemRegister.class);
        assertEquals(7, item.getId());
        assertEquals("25", item.getWeight_long());
        assertEquals("D-01", item.getCity());
        CargoModel order = JsonUtil.jsonToBean(new JSONObject(
                "{\"flow_number\":\"BB1\",\"status\":3,\"money_hkd\":29.43,\"iRModelList\":[{\"id\":6}]}"), CargoModel.class);
        assertEquals("BB1", order.getFlow_number());
        assertEquals(29.43, order.getMoney_hkd(), 0);
        assertEquals(6, order.getiRModelList().get(0).getId());
    }

    @Test
    public void listPagesLoadMoreRefreshAndStopAtTheEnd() {
        String token = logIn();
        // Six new forecasts bring the first screen to exactly 10 rows, with the footer offering
        // more.
        for (int i = 0; i < 6; i++) {
            post("/app/CargoManage/addItemRegiste", "token", token, "express_number", "PG" + i, "item_content", "書");
        }
        BiBiGoodsListActivity screen = start(BiBiGoodsListActivity.class);
        AutoListView list = screen.findViewById(R.id.list);
        waitFor(() -> adapter(list).getCount() == 10);
        assertEquals("上拉加載更多", footer(list));

        // The next page is empty, so loading more keeps 10 rows and the footer shows the end.
        loadMore(list);
        waitFor(() -> footer(list).equals("已全部加載"));
        assertEquals(10, adapter(list).getCount());

        // After two more parcels, a pull-down reloads from the first page: still 10 rows with PG7
        // on top, and the footer offers more again.
        post("/app/CargoManage/addItemRegiste", "token", token, "express_number", "PG6", "item_content", "書");
        post("/app/CargoManage/addItemRegiste", "token", token, "express_number", "PG7", "item_content", "書");
        pullDown(list);
        waitFor(() -> footer(list).equals("上拉加載更多"));
        assertEquals(10, adapter(list).getCount());
        assertEquals("PG7", ((TextView) row(list, 0).findViewById(R.id.tv_express_number)).getText().toString());

        // A failed load shows the timeout toast. Once back online, the retry brings the 2 missing
        // rows (12 in all), and the footer shows the end.
        offline();
        loadMore(list);
        waitForToast("請求失敗，網絡超時");
        online();
        loadMore(list);
        waitFor(() -> adapter(list).getCount() == 12);
        assertEquals("已全部加載", footer(list));
    }
}
