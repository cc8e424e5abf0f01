/*
 * Stand-in for the parcel-consolidation backend, which cannot be had here: a small plain-HTTP
 * server on this machine that answers the app's form-encoded POSTs with the JSON shapes the
 * screens read. It works on its own in-memory state, seeded from stub/seed.json; the SMS gateway,
 * the warehouse staff (/stub/receive, /stub/ship) and the PayMe page are stand-ins too.
 * Run on its own: StubServer [port] (default 18080, the app's api_host).
 */
package com.bririlin.bibicargo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsOutbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base;

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in server at " + stub.url());
    }

    /** Starts on 127.0.0.1 at the port given, or a free one for 0. */
    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        p.putAll(form(body.toString(StandardCharsets.UTF_8)));
        try {
            if (path.startsWith("/images/")) {
                try (InputStream in = StubServer.class.getResourceAsStream("/stub" + path)) {
                    if (in == null) {
                        send(exchange, 404, "text/plain", "no such picture");
                    } else {
                        send(exchange, 200, "image/png", in.readAllBytes());
                    }
                }
            } else if (path.startsWith("/app/Web/") || path.equals("/stub/payme")) {
                send(exchange, 200, "text/html; charset=utf-8", webPage(path.substring(path.lastIndexOf('/') + 1), p));
            } else {
                JsonElement answer = route(path.substring(path.indexOf('/', 1) + 1), p);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "no such call: " + path);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- routing: the path after the first segment (app, mobile or stub) ----

    private JsonElement route(String call, Map<String, String> p) {
        switch (call) {
            case "UserCenter/Login": return login(p);
            case "UserCenter/sendCode": return sendCode("SendCodeResponse", p, false);
            case "UserCenter/sendForgetCode": return sendCode("SendForgetCodeResponse", p, true);
            case "UserCenter/doReg": return doReg(p);
            case "UserCenter/forgetPwdPost": return forgetPwd(p);
            case "UserCenter/updatePassword": return updatePassword(p);
            case "CargoManage/addItemRegiste": return addItem(p);
            case "CargoManage/itemRegisterList": return itemList(p);
            case "CargoManage/deleteItemReg": return deleteItem(p);
            case "CargoManage/updateGoodItem": return updateItem(p);
            case "CargoManage/claimItem": return claimItem(p);
            case "CargoManage/addCargoNew": return addCargo(p);
            case "CargoManage/cargoList": return cargoList(p);
            case "CargoManage/logisticsSearch": return logistics(p);
            case "CargoManage/payMeRequest": return payMe(p);
            case "CargoManage/payInfoList": return payInfo(p);
            case "PickUserManage/cargoImageList": return cargoImages(p);
            case "PickUserManage/itemImageList": return itemImages(p);
            case "AlipayManage/appSige": return appSige(p);
            case "CargoConstantManage/initCargoData": return initCargoData(p);
            case "CargoConstantManage/initComputeMoneyData": return initComputeMoneyData();
            case "Home/bannerList": return bannerList();
            case "Home/contactInfo": return contactInfo();
            case "NewsManage/list": return newsList(p);
            case "LocalMailManage/getAddressLocalList": return localAddresses(p);
            case "LocalMailManage/addLocalMailByApp": return addLocalMail(p);
            case "LocalMailManage/localmailList": return localMailList(p);
            case "LocalMailManage/deleteLocalMail": return deleteLocalMail(p);
            case "sms": return sms(p);
            case "receive": return receive(p);
            case "ship": return ship(p);
            default: return null;
        }
    }

    // ---- helpers ----

    private static JsonObject wrap(String name, JsonObject inner) {
        JsonObject outer = new JsonObject();
        outer.add(name, inner);
        return outer;
    }

    private static JsonObject result(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject loginLost() {
        JsonObject r = result(0, "登錄失效，請重新登錄");
        r.addProperty("code", 405);
        return r;
    }

    /** The user id of the request's token, or null when the token is unknown. */
    private Integer user(Map<String, String> p) {
        return tokens.get(p.getOrDefault("token", ""));
    }

    private JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray rows) {
        int max = 0;
        for (JsonElement row : rows) {
            max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    private static boolean owns(JsonObject row, Integer user) {
        return row != null && row.get("owner").getAsInt() == user;
    }

    /** The user's rows, newest first, cut to page pn of page_size rows. */
    private static JsonObject page(JsonArray rows, Integer owner, Map<String, String> p) {
        JsonArray mine = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (owner == null || owns(row, owner)) {
                mine.add(row);
            }
        }
        int pn = Integer.parseInt(p.getOrDefault("pn", "1"));
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        JsonArray list = new JsonArray();
        for (int i = (pn - 1) * size; i < Math.min(mine.size(), pn * size); i++) {
            list.add(mine.get(i));
        }
        JsonObject paged = new JsonObject();
        paged.add("list", list);
        return paged;
    }

    private String picture(String name) {
        return name == null || name.isEmpty() ? "" : base + "/images/" + name;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- accounts ----

    private JsonObject login(Map<String, String> p) {
        JsonObject u = find(table("users"), "telephone", p.getOrDefault("telephone", ""));
        if (u == null || !u.get("password").getAsString().equals(p.get("password"))) {
            return wrap("LoginResponse", result(0, "手機號碼或密碼錯誤"));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.get("id").getAsInt());
        JsonObject r = result(1, "歡迎回來，" + u.get("nickname").getAsString());
        r.addProperty("token", token);
        JsonObject user = new JsonObject();
        user.add("id", u.get("id"));
        user.add("nickname", u.get("nickname"));
        r.add("User", user);
        return wrap("LoginResponse", r);
    }

    private JsonObject sendCode(String name, Map<String, String> p, boolean forget) {
        String telephone = p.getOrDefault("telephone", "");
        boolean known = find(table("users"), "telephone", telephone) != null;
        if (known != forget) {
            return wrap(name, result(0, forget ? "該手機號碼未註冊" : "該手機號碼已註冊"));
        }
        smsOutbox.put(telephone, String.format("%06d", random.nextInt(1000000)));
        return wrap(name, result(1, "驗證碼已發送"));
    }

    /** The SMS gateway's stand-in outbox: the last code sent to a number. */
    private JsonObject sms(Map<String, String> p) {
        JsonObject r = new JsonObject();
        r.addProperty("code", smsOutbox.get(p.get("telephone")));
        return r;
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = smsOutbox.get(p.getOrDefault("telephone", ""));
        return code != null && code.equals(p.get("tel_code"));
    }

    private JsonObject doReg(Map<String, String> p) {
        String telephone = p.getOrDefault("telephone", "");
        if (find(table("users"), "telephone", telephone) != null) {
            return wrap("DoRegResponse", result(0, "該手機號碼已註冊"));
        }
        if (!codeMatches(p)) {
            return wrap("DoRegResponse", result(0, "驗證碼錯誤"));
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId(table("users")));
        u.addProperty("telephone", telephone);
        u.addProperty("password", p.getOrDefault("password", ""));
        u.addProperty("nickname", p.getOrDefault("nickname", ""));
        u.addProperty("email", p.getOrDefault("email", ""));
        u.addProperty("balance", 0.0);
        table("users").add(u);
        smsOutbox.remove(telephone);
        return wrap("DoRegResponse", result(1, "註冊成功，請登錄"));
    }

    private JsonObject forgetPwd(Map<String, String> p) {
        JsonObject u = find(table("users"), "telephone", p.getOrDefault("telephone", ""));
        if (u == null || !codeMatches(p)) {
            return wrap("ForgetPwdPostResponse", result(0, "驗證碼錯誤"));
        }
        u.addProperty("password", p.getOrDefault("password", ""));
        smsOutbox.remove(p.get("telephone"));
        return wrap("ForgetPwdPostResponse", result(1, "密碼已重設，請登錄"));
    }

    private JsonObject updatePassword(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("UpdatePasswordResponse", loginLost());
        }
        JsonObject u = find(table("users"), "id", String.valueOf(user));
        if (!u.get("password").getAsString().equals(p.get("oldPassword"))) {
            return wrap("UpdatePasswordResponse", result(0, "當前密碼錯誤"));
        }
        u.addProperty("password", p.getOrDefault("newPassword", ""));
        tokens.values().removeIf(user::equals);
        return wrap("UpdatePasswordResponse", result(1, "密碼已修改，請重新登錄"));
    }

    // ---- parcels ----

    private JsonObject addItem(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("AddItemRegisteResponse", loginLost());
        }
        String number = p.getOrDefault("express_number", "");
        if (number.isEmpty() || find(table("parcels"), "express_number", number) != null) {
            return wrap("AddItemRegisteResponse", result(0, "該快遞編號已登記"));
        }
        newParcel(user, number, p.getOrDefault("express_company", ""), p.getOrDefault("item_content", ""),
                p.getOrDefault("remarks", ""));
        return wrap("AddItemRegisteResponse", result(1, "預報成功"));
    }

    /** Stores a forecast parcel: not yet weighed, measured or shelved. */
    private JsonObject newParcel(int owner, String number, String company, String content, String remarks) {
        JsonObject parcel = new JsonObject();
        parcel.addProperty("id", nextId(table("parcels")));
        parcel.addProperty("owner", owner);
        parcel.addProperty("express_number", number);
        parcel.addProperty("express_company", company);
        parcel.addProperty("item_content", content);
        parcel.addProperty("remarks", remarks);
        parcel.addProperty("kg", 0);
        for (String size : new String[]{"weight_long", "weight_wide", "weight_height", "city", "item_image"}) {
            parcel.addProperty(size, "");
        }
        parcel.addProperty("item_type", 0);
        parcel.addProperty("post_time", now());
        table("parcels").add(parcel);
        return parcel;
    }

    private JsonObject parcelView(JsonObject parcel) {
        JsonObject view = parcel.deepCopy();
        view.addProperty("item_image", picture(parcel.get("item_image").getAsString()));
        return view;
    }

    private JsonObject itemList(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("ItemRegisterListResponse", loginLost());
        }
        JsonArray open = new JsonArray();
        for (JsonElement e : table("parcels")) {
            JsonObject parcel = e.getAsJsonObject();
            if (owns(parcel, user) && parcel.get("item_type").getAsInt() != 2) {
                open.add(parcelView(parcel));
            }
        }
        JsonObject r = result(1, "");
        JsonObject registers = new JsonObject();
        registers.add("ItemRegisters", page(open, null, p));
        r.add("itemRegisterListResult", registers);
        return wrap("ItemRegisterListResponse", r);
    }

    private JsonObject deleteItem(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("DeleteItemRegResponse", loginLost());
        }
        JsonObject parcel = find(table("parcels"), "id", p.getOrDefault("id", ""));
        if (!owns(parcel, user) || parcel.get("item_type").getAsInt() != 0) {
            return wrap("DeleteItemRegResponse", result(0, "包裹已入庫，不能刪除"));
        }
        table("parcels").remove(parcel);
        return wrap("DeleteItemRegResponse", result(1, "刪除成功"));
    }

    private JsonObject updateItem(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("UpdateGoodItemResponse", loginLost());
        }
        JsonObject parcel = find(table("parcels"), "id", p.getOrDefault("id", ""));
        if (!owns(parcel, user)) {
            return wrap("UpdateGoodItemResponse", result(0, "貨物不存在"));
        }
        parcel.addProperty("item_content", p.getOrDefault("item_content", ""));
        parcel.addProperty("remarks", p.getOrDefault("remarks", ""));
        return wrap("UpdateGoodItemResponse", result(1, "修改成功"));
    }

    private JsonObject claimItem(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("ClaimItemResponse", loginLost());
        }
        JsonObject parcel = find(table("parcels"), "express_number", p.getOrDefault("express_number", ""));
        if (parcel == null || parcel.get("owner").getAsInt() != 0) {
            return wrap("ClaimItemResponse", result(0, "沒有找到無人認領的包裹"));
        }
        parcel.addProperty("owner", user);
        return wrap("ClaimItemResponse", result(1, "認領成功，包裹已加入貨物列表"));
    }

    private JsonArray itemImages(Map<String, String> p) {
        JsonObject parcel = find(table("parcels"), "id", p.getOrDefault("id", ""));
        JsonArray images = new JsonArray();
        if (parcel != null && !parcel.get("item_image").getAsString().isEmpty()) {
            images.add(image(parcel.get("id").getAsInt(), parcel.get("item_image").getAsString()));
        }
        return images;
    }

    private JsonObject image(int id, String name) {
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("pack_image", picture(name));
        return image;
    }

    // ---- orders ----

    /** The pay types; without the balance for an existing order, which only addCargoNew pays from it. */
    private JsonArray payTypes(boolean withBalance) {
        JsonArray types = new JsonArray();
        for (JsonElement name : table("payTypes")) {
            if (!withBalance && name.getAsString().equals("餘額支付")) {
                continue;
            }
            JsonObject type = new JsonObject();
            type.add("payName", name);
            types.add(type);
        }
        return types;
    }

    private JsonObject initCargoData(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("InitCargoDataResponse", loginLost());
        }
        JsonObject r = result(1, "");
        r.add("rate", db.get("rate"));
        r.add("CargoChanelList", table("channels"));
        r.add("AddressTimesList", table("addressTimes"));
        JsonArray addresses = new JsonArray();
        for (JsonElement a : table("addresses")) {
            if (a.getAsJsonObject().get("user").getAsInt() == user) {
                addresses.add(a);
            }
        }
        r.add("UserAddressList", addresses);
        r.add("PaiSongTimeList", table("paiSongTimes"));
        r.add("CargoPayTypes", payTypes(true));
        return wrap("InitCargoDataResponse", r);
    }

    private JsonObject initComputeMoneyData() {
        JsonObject r = result(1, "");
        r.add("rate", db.get("rate"));
        r.add("CargoChanelList", table("channels"));
        r.add("AddressTimesList", table("addressTimes"));
        return wrap("InitComputeMoneyDataResponse", r);
    }

    /** The billed weight: the sum of each parcel's larger of kg and volume weight, rounded up. */
    private static double billedWeight(JsonArray parcels) {
        double total = 0;
        for (JsonElement e : parcels) {
            JsonObject parcel = e.getAsJsonObject();
            double volume = round(number(parcel.get("weight_long").getAsString()) * number(parcel.get("weight_wide").getAsString())
                    * number(parcel.get("weight_height").getAsString()) / 6000, 2);
            total += Math.max(parcel.get("kg").getAsDouble(), volume);
        }
        return Math.ceil(round(total, 2));
    }

    /** First weight price, plus the continued price for each kg past it, plus the extra charge. */
    private static double fee(JsonObject channel, double weight) {
        double money = channel.get("first_weight_money").getAsDouble();
        double extraKg = weight - channel.get("first_weight_kg").getAsInt();
        if (extraKg > 0) {
            money += extraKg * channel.get("continued_weight_money").getAsDouble();
        }
        return round(money + channel.get("extra_charge_money").getAsDouble(), 2);
    }

    private JsonObject addCargo(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("AddCargoNewResponse", cargoId(loginLost(), 0));
        }
        JsonArray parcels = new JsonArray();
        for (String id : p.getOrDefault("ids", "").split(",")) {
            JsonObject parcel = find(table("parcels"), "id", id.trim());
            if (!owns(parcel, user) || parcel.get("item_type").getAsInt() != 1) {
                return wrap("AddCargoNewResponse", cargoId(result(0, "包裹不可集運，請重新選擇"), 0));
            }
            parcels.add(parcel);
        }
        JsonObject channel = find(table("channels"), "id", p.getOrDefault("cargoChannelId", ""));
        if (channel == null || !channel.get("route_type").getAsString().equals(p.get("routeType"))
                || (channel.get("route_type").getAsInt() == 1
                && !channel.get("address_time_id").getAsString().equals(p.get("addressTimesId")))) {
            return wrap("AddCargoNewResponse", cargoId(result(0, "集運方式不可用"), 0));
        }
        double weight = billedWeight(parcels);
        double rmb = fee(channel, weight);
        double hkd = round(rmb * db.get("rate").getAsDouble(), 2);
        String payType = p.getOrDefault("pay_type", "");
        int status = 1;
        if (payType.equals("餘額支付")) {
            JsonObject u = find(table("users"), "id", String.valueOf(user));
            if (!u.get("password").getAsString().equals(p.get("password"))) {
                return wrap("AddCargoNewResponse", cargoId(result(0, "登錄密碼錯誤"), 0));
            }
            if (u.get("balance").getAsDouble() < hkd) {
                return wrap("AddCargoNewResponse", cargoId(result(0, "餘額不足"), 0));
            }
            u.addProperty("balance", round(u.get("balance").getAsDouble() - hkd, 2));
            status = 2;
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId(table("orders")));
        order.addProperty("owner", user);
        order.addProperty("flow_number", "BB" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + String.format("%04d", table("orders").size() + 1));
        order.addProperty("status", status);
        order.addProperty("weight", weight);
        order.addProperty("serverName", channel.get("cargo_route").getAsString());
        order.addProperty("bagging_fee", 0);
        order.addProperty("money_hkd", hkd);
        order.addProperty("money_rmb", rmb);
        order.addProperty("address", channel.get("route_type").getAsInt() == 1
                ? p.getOrDefault("take_places", "") : p.getOrDefault("address", ""));
        order.addProperty("pay_type", payType);
        order.addProperty("order_no", "");
        JsonArray items = new JsonArray();
        for (JsonElement parcel : parcels) {
            parcel.getAsJsonObject().addProperty("item_type", 2);
            items.add(parcel.getAsJsonObject().get("id"));
        }
        order.add("items", items);
        order.add("tracking", new JsonArray());
        order.add("images", new JsonArray());
        table("orders").add(order);
        return wrap("AddCargoNewResponse", cargoId(result(1, status == 2 ? "訂單已提交並已付款" : "訂單已提交，請付款"),
                order.get("id").getAsInt()));
    }

    private static JsonObject cargoId(JsonObject r, int id) {
        r.addProperty("cargo_id", id);
        return r;
    }

    private JsonObject cargoList(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("CargoListResponse", loginLost());
        }
        JsonObject cargos = page(table("orders"), user, p);
        JsonArray list = new JsonArray();
        for (JsonElement e : cargos.getAsJsonArray("list")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            JsonArray parcels = new JsonArray();
            for (JsonElement id : order.getAsJsonArray("items")) {
                parcels.add(parcelView(find(table("parcels"), "id", id.getAsString())));
            }
            order.add("iRModelList", parcels);
            list.add(order);
        }
        cargos.add("list", list);
        JsonObject r = result(1, "");
        r.add("Cargos", cargos);
        r.add("CargoPayTypes", payTypes(false));
        return wrap("CargoListResponse", r);
    }

    private JsonObject logistics(Map<String, String> p) {
        JsonObject order = find(table("orders"), "flow_number", p.getOrDefault("logisticsNumber", ""));
        JsonObject r = new JsonObject();
        r.addProperty("status", order == null ? 0 : 1);
        r.add("logisticsInfos", order == null ? new JsonArray() : order.getAsJsonArray("tracking"));
        return wrap("LogisticsSearchResponse", r);
    }

    private JsonArray cargoImages(Map<String, String> p) {
        JsonObject order = find(table("orders"), "flow_number", p.getOrDefault("flowNumber", ""));
        JsonArray images = new JsonArray();
        if (order != null) {
            for (JsonElement name : order.getAsJsonArray("images")) {
                images.add(image(images.size() + 1, name.getAsString()));
            }
        }
        return images;
    }

    private JsonObject appSige(Map<String, String> p) {
        JsonObject order = find(table("orders"), "id", p.getOrDefault("cargoId", ""));
        JsonObject r = new JsonObject();
        if (order == null || order.get("status").getAsInt() != 1) {
            r.addProperty("code", 400);
            r.addProperty("data", "");
        } else {
            r.addProperty("code", 200);
            // This order string has no sign or sign_type and a fixed app_id, unlike a real Alipay
            // app-pay order string, which must be signed before the Alipay SDK will take it.
            r.addProperty("data", "app_id=stub&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\""
                    + order.get("flow_number").getAsString() + "\",\"total_amount\":\"" + order.get("money_hkd").getAsString()
                    + "\",\"currency\":\"HKD\"}");
        }
        return wrap("AppSigeResponse", r);
    }

    private JsonObject payMe(Map<String, String> p) {
        JsonObject r = new JsonObject();
        r.addProperty("webLink", base + "/stub/payme?cargoId=" + p.getOrDefault("cargoId", ""));
        return wrap("PayMeRequestResponse", r);
    }

    private JsonObject payInfo(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("PayInfoListResponse", loginLost());
        }
        JsonObject order = find(table("orders"), "id", p.getOrDefault("cargoId", ""));
        if (!owns(order, user)) {
            return wrap("PayInfoListResponse", result(0, "訂單不存在"));
        }
        JsonObject r = result(1, "");
        r.add("Cargo", order);
        r.add("PayAccounts", table("payAccounts"));
        return wrap("PayInfoListResponse", r);
    }

    // ---- home and news ----

    private JsonObject bannerList() {
        JsonObject r = new JsonObject();
        JsonArray news = table("news");
        r.add("News", news.get(news.size() - 1));
        r.add("LogisticsNames", table("expressCompanies"));
        JsonArray banners = new JsonArray();
        for (JsonElement name : table("banners")) {
            JsonObject banner = new JsonObject();
            banner.addProperty("banner_url", picture(name.getAsString()));
            banners.add(banner);
        }
        r.add("IndexBanners", banners);
        return wrap("BannerListResponse", r);
    }

    private JsonObject contactInfo() {
        JsonObject r = result(1, "");
        r.add("contactInfo", db.get("contact"));
        return wrap("ContactInfoResponse", r);
    }

    private JsonObject newsList(Map<String, String> p) {
        if (user(p) == null) {
            return wrap("NewsListResponse", loginLost());
        }
        JsonObject r = result(1, "");
        JsonObject listResult = new JsonObject();
        listResult.add("NewsList", page(table("news"), null, p));
        r.add("listResult", listResult);
        return wrap("NewsListResponse", r);
    }

    private String webPage(String type, Map<String, String> p) {
        String body;
        JsonArray news = table("news");
        if (type.equals("payme")) {
            JsonObject order = find(table("orders"), "id", p.getOrDefault("cargoId", ""));
            body = order == null ? "<p>訂單不存在</p>" : "<h3>PayMe 付款（示範頁）</h3><p>訂單 "
                    + order.get("flow_number").getAsString() + "：" + order.get("money_hkd").getAsString() + " HKD</p>";
        } else if (type.equals("news") || type.equals("newsById")) {
            JsonObject item = type.equals("news") ? news.get(news.size() - 1).getAsJsonObject()
                    : find(news, "id", p.getOrDefault("id", ""));
            body = item == null ? "<p>消息不存在</p>" : "<h3>" + item.get("title").getAsString() + "</h3><p>"
                    + item.get("post_time").getAsString() + "</p><p>" + item.get("content").getAsString() + "</p>";
        } else {
            JsonElement html = db.getAsJsonObject("pages").get(type);
            body = html == null ? "<p>頁面不存在</p>" : html.getAsString();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    // ---- local mail ----

    private JsonObject localAddresses(Map<String, String> p) {
        if (user(p) == null) {
            return wrap("GetAddressListResponse", loginLost());
        }
        JsonArray receive = new JsonArray();
        JsonArray send = new JsonArray();
        for (JsonElement e : table("addressTimes")) {
            if (e.getAsJsonObject().get("open_receive_goods").getAsInt() == 1) {
                receive.add(e);
            }
            if (e.getAsJsonObject().get("open_send_goods").getAsInt() == 1) {
                send.add(e);
            }
        }
        JsonObject r = result(1, "");
        r.add("ReceiveAddressList", receive);
        r.add("SendAddressList", send);
        r.add("LocalFeeModel", db.get("localFee"));
        return wrap("GetAddressListResponse", r);
    }

    /** The price the register screen shows: by whole kg past the first weight, plus door delivery. */
    private static double localMailPrice(JsonObject fee, double weight, int jiyunType) {
        double kg = Math.ceil(weight);
        double price = fee.get("self_limit_price").getAsDouble();
        if (kg > fee.get("self_limit_weight").getAsInt()) {
            price += (kg - fee.get("self_limit_weight").getAsInt()) * fee.get("self_limit_contin_price").getAsDouble();
        }
        if (jiyunType == 1) {
            price += fee.get("self_limit_addprice").getAsDouble();
        }
        return round(price, 1);
    }

    private JsonObject addLocalMail(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("AddLocalMailByAppResponse", loginLost());
        }
        double weight = number(p.getOrDefault("weight", ""));
        int jiyunType = (int) number(p.getOrDefault("jiyunType", "0"));
        JsonObject send = find(table("addressTimes"), "id", p.getOrDefault("send_addresstime_id", ""));
        JsonObject receive = find(table("addressTimes"), "id", p.getOrDefault("receive_addresstime_id", ""));
        if (weight <= 0 || send == null || send.get("open_send_goods").getAsInt() != 1
                || (jiyunType == 0 && (receive == null || receive.get("open_receive_goods").getAsInt() != 1))) {
            return wrap("AddLocalMailByAppResponse", result(0, "登記資料有誤"));
        }
        double price = localMailPrice(db.getAsJsonObject("localFee"), weight, jiyunType);
        JsonObject mail = new JsonObject();
        mail.addProperty("id", nextId(table("localMails")));
        mail.addProperty("owner", user);
        mail.addProperty("flow_number", "LM" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + String.format("%04d", mail.get("id").getAsInt()));
        mail.addProperty("state", 0);
        mail.addProperty("goods_name", p.getOrDefault("item_content", ""));
        mail.addProperty("weight", weight);
        mail.addProperty("cargo_money_hkd", price);
        mail.addProperty("pay_state", 0);
        mail.addProperty("jiyun_type", jiyunType);
        mail.addProperty("post_time", now());
        mail.addProperty("remarks", p.getOrDefault("remarks", ""));
        mail.addProperty("get_name", p.getOrDefault("get_name", ""));
        mail.addProperty("get_phone", p.getOrDefault("get_phone", ""));
        mail.addProperty("receive_address", p.getOrDefault("qhaddress", ""));
        mail.addProperty("get_address", p.getOrDefault("get_address", ""));
        mail.add("iRModelList", new JsonArray());
        table("localMails").add(mail);
        return wrap("AddLocalMailByAppResponse", result(1, "登記成功，運費" + price + "HKD"));
    }

    private JsonObject localMailList(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("LocalmailListResponse", loginLost());
        }
        JsonObject r = result(1, "");
        JsonObject mails = new JsonObject();
        mails.add("Localmails", page(table("localMails"), user, p));
        r.add("localmailListResult", mails);
        return wrap("LocalmailListResponse", r);
    }

    private JsonObject deleteLocalMail(Map<String, String> p) {
        Integer user = user(p);
        if (user == null) {
            return wrap("DeleteLocalMailResponse", loginLost());
        }
        JsonObject mail = find(table("localMails"), "id", p.getOrDefault("id", ""));
        if (!owns(mail, user) || mail.get("state").getAsInt() > 1) {
            return wrap("DeleteLocalMailResponse", result(0, "寄件已運送，不能刪除"));
        }
        table("localMails").remove(mail);
        return wrap("DeleteLocalMailResponse", result(1, "刪除成功"));
    }

    // ---- the warehouse staff's side ----

    /** Weighs a parcel in by express number; with no forecast it is held with no owner. */
    private JsonObject receive(Map<String, String> p) {
        String number = p.getOrDefault("express_number", "");
        JsonObject parcel = find(table("parcels"), "express_number", number);
        if (parcel == null) {
            parcel = newParcel(0, number, p.getOrDefault("express_company", ""), "", "");
        }
        parcel.addProperty("kg", number(p.getOrDefault("kg", "0")));
        for (String key : new String[]{"weight_long", "weight_wide", "weight_height", "city"}) {
            parcel.addProperty(key, p.getOrDefault(key, ""));
        }
        parcel.addProperty("item_image", p.getOrDefault("item_image", "parcel.png"));
        parcel.addProperty("item_type", 1);
        JsonObject r = result(1, "已入庫");
        r.add("id", parcel.get("id"));
        return r;
    }

    /** Ships an order: status 3, a tracking record and a packing picture. */
    private JsonObject ship(Map<String, String> p) {
        JsonObject order = find(table("orders"), "id", p.getOrDefault("cargoId", ""));
        if (order == null || order.get("status").getAsInt() == 1) {
            return result(0, "訂單未付款");
        }
        order.addProperty("status", 3);
        JsonObject record = new JsonObject();
        record.addProperty("time", now());
        record.addProperty("context", p.getOrDefault("context", "已從倉庫發出"));
        order.getAsJsonArray("tracking").add(record);
        order.getAsJsonArray("images").add("pack.png");
        return result(1, "已發貨");
    }
}
