package com.bririlin.bibicargo.utils;

import com.bririlin.bibicargo.model.ItemRegister;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Text, weight and status helpers shared by the screens. The status codes are the server's.
 */
public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The number the text holds; 0 for empty or unparsable text.
     */
    public static double stringTransformDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Volume weight in kg of a parcel measured in cm: long × wide × height / 6000, half-up to 2
     * decimals.
     */
    public static double volumeCountsWeight(double weightLong, double wide, double height) {
        return round2(weightLong * wide * height / 6000);
    }

    /**
     * The larger of the parcel's real weight and its volume weight.
     */
    public static double getMaxWeight(ItemRegister item) {
        double volume = volumeCountsWeight(stringTransformDouble(item.getWeight_long()),
                stringTransformDouble(item.getWeight_wide()), stringTransformDouble(item.getWeight_height()));
        return Math.max(item.getKg(), volume);
    }

    public static double getMaxWeight(List<ItemRegister> items) {
        double total = 0;
        for (ItemRegister item : items) {
            total += getMaxWeight(item);
        }
        return round2(total);
    }

    /**
     * The ids joined by commas, e.g. "3,5,8".
     */
    public static String getItemRegisterIds(List<ItemRegister> items) {
        StringBuilder ids = new StringBuilder();
        for (ItemRegister item : items) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(item.getId());
        }
        return ids.toString();
    }

    public static String changeString(String s) {
        return s == null ? "" : s;
    }

    private static double round2(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String des(int code, String... texts) {
        return code >= 0 && code < texts.length && texts[code] != null ? texts[code] : "未知";
    }

    // 訂單狀態
    public static String getCargoTypeDes(int status) {
        return des(status, null, "未付款", "已付款", "已發貨", "已簽收");
    }

    // 包裹狀態
    public static String getItemTypeDes(int itemType) {
        return des(itemType, "已預報", "已入庫", "已集運");
    }

    public static String getLocalMailCargoStateDes(int state) {
        return des(state, "待交貨", "已交貨", "運送中", "已送達");
    }

    public static String getLocalMailPayStateDes(int payState) {
        return des(payState, "未付款", "已付款");
    }

    public static String getLocalMailJiYunTypeDes(int jiyunType) {
        return des(jiyunType, "放自取點", "送貨上門");
    }

    public static String getConsumeTypeDes(int type, String bankType) {
        return type == 1 ? "充值(" + bankType + ")" : des(type, null, null, "消費");
    }

    /**
     * A colour per order status or consume type; 1 is red.
     */
    public static String getCargoTypeColor(int type) {
        String[] colors = {"#212121", "#D32F2F", "#2E7D32", "#1565C0", "#6A1B9A"};
        return type > 0 && type < colors.length ? colors[type] : colors[0];
    }
}
