/*
 * Stand-in for the vendor's API server that the cloud-phone app calls at BuildConfig.BASE_URL -- not
 * the real server. A small loopback HTTP server (the JDK's com.sun.net.httpserver) that answers the
 * paths the app calls under /app-api in the {code, msg, data} envelope, so the app's code can run
 * here. Its data comes from stubs/server/seed.json (or the file named by -Dstandin.seed); what the app
 * writes is kept in memory for the run only. No real cloud phones, SMS or payments are involved: SMS
 * codes are printed to stdout and orders stay unpaid.
 */
package com.beltetec.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

public final class ApiStandIn {
    static final String TENANT = "206";
    static final long TOKEN_MILLIS = 30 * 60_000L, HOUR = 3_600_000L, DAY = 24 * HOUR;
    /** Route flags: a signed-in token is required; the tenant-id header is required (when sent, it must be 206 on any path). */
    static final int TOKEN = 1, TENANT_ID = 2, USER = TOKEN | TENANT_ID;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    /** A refused request, answered with this code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    interface Handler {
        Object on(Req r);
    }

    record Route(String method, int flags, Handler handler) {
    }

    record Session(int userId, long expires) {
    }

    private final HttpServer server;
    private final String origin;
    private final JsonObject db;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(), refreshes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextId = 1000;

    private ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        db = loadSeed();
        routes();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port). */
    public static ApiStandIn start(int port) {
        try {
            return new ApiStandIn(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Port from args[0], else -Dstandin.port, else 8960; runs until stopped. */
    public static void main(String[] args) throws InterruptedException {
        ApiStandIn s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8960")));
        System.out.println("API stand-in (not the real server) running. Base URL: " + s.origin + "/app-api");
        System.out.println("Point the app at it with -Dcloud.baseUrl=" + s.origin + "/app-api ; sign in as 13800000000 / 123456");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // --- routes

    private void routes() {
        // sign-in and account
        on("POST", "/system/auth/login", 0, r -> {
            JsonObject u = userByMobile(r.need("mobile"));
            if (u == null || !r.need("password").equals(s(u, "password"))) throw bad("账号或密码不正确");
            return signIn(u);
        });
        on("POST", "/system/auth/register", 0, r -> {
            String mobile = mobile(r), password = password(r);
            if (userByMobile(mobile) != null) throw bad("该手机号已注册");
            useSmsCode(mobile, r.need("code"));
            return signIn(add("users", obj("mobile", mobile, "password", password, "nickName", "用户" + mobile.substring(7),
                    "avatar", origin + "/static/avatar/default.png")));
        });
        on("POST", "/system/auth/refresh-token", 0, r -> {
            Session s = refreshes.remove(r.need("refreshToken"));
            if (s == null || s.expires < now()) throw new Fail(401, "刷新令牌已失效，请重新登录");
            return signIn(byId("users", s.userId));
        });
        on("POST", "/system/auth/send-sms-code", 0, r -> {
            String mobile = mobile(r), scene = r.need("scene"), code = String.format("%06d", RANDOM.nextInt(1_000_000));
            boolean known = userByMobile(mobile) != null;
            if ("5".equals(scene) && known) throw bad("该手机号已注册");
            if (r.flag("validateMobile") && !known) throw bad("该手机号未注册");
            smsCodes.put(mobile, code);
            System.out.println("[stand-in] SMS code for " + mobile + " (scene " + scene + "): " + code);
            return true;
        });
        on("POST", "/system/auth/reset-password", 0, r -> {
            String mobile = mobile(r), password = password(r);
            JsonObject u = userByMobile(mobile);
            if (u == null) throw bad("该手机号未注册");
            useSmsCode(mobile, r.need("code"));
            u.addProperty("password", password);
            return true;
        });
        on("GET", "/system/auth/get-security-password", TOKEN, r -> r.user.has("securityPassword"));
        on("POST", "/system/auth/set-security-password", USER, r -> {
            String pwd = r.need("securityPassword");
            if (!pwd.equals(r.need("confirmSecurityPassword"))) throw bad("两次输入的安全密码不一致");
            useSmsCode(s(r.user, "mobile"), r.need("code"));
            r.user.addProperty("securityPassword", pwd);
            return true;
        });
        on("POST", "/platform/get-android-version", 0, r -> db.get("androidVersion"));
        on("GET", "/caCloud/get-ipdata", 0, r -> db.get("ipData"));
        on("GET", "/system/agreement/getAgreementByType", TENANT_ID, r -> rows("agreements").stream()
                .filter(a -> r.need("agreementType").equals(s(a, "agreementType"))).findFirst().orElseThrow(() -> new Fail(404, "协议不存在")));

        // cloud phones
        on("GET", "/user/instance/page", USER, r -> {
            List<String> groups = r.list("groupIds"), outside = r.list("outsideGroupIds");
            return page(r, (r.flag("beAuthorized") ? grantedTo(r.user) : owned(r.user)).stream()
                    .filter(i -> !r.flag("unBeAuthorized") || grant(code(i)) == null)
                    .filter(i -> has(code(i), r.p("instanceCode")) && has(s(i, "userInstanceName"), r.p("userInstanceName")))
                    .filter(i -> (groups.isEmpty() || groups.contains(s(i, "groupId"))) && !outside.contains(s(i, "groupId")))
                    .map(i -> view(i, r.flag("needGroup"))).toList());
        });
        on("POST", "/user/instance/get-screenshot-url", USER, r -> {
            JsonArray ok = new JsonArray(), failed = new JsonArray();
            for (String code : r.list("instanceCodes")) {
                if (visible(r.user, code) != null) ok.add(obj("instanceCode", code, "url", shot(code)));
                else failed.add(code);
            }
            return obj("successList", ok, "failList", failed);
        });
        on("POST", "/caCloud/thumbnail/region", USER, r -> r.need(r.list("instanceRegions"), "instanceRegions").stream()
                .filter(code -> visible(r.user, code) != null)
                .map(code -> obj("instanceCode", code, "url", shot(code) + "&w=" + r.p("width") + "&h=" + r.p("height"))).toList());
        on("POST", "/user/instance/changeInstanceName", USER, r -> {
            String name = r.need("userInstanceName");
            if (name.length() > 20) throw bad("云手机名称不能超过20个字符");
            for (String id : r.need(r.list("ids"), "ids")) mine(r.user, "id", id).addProperty("userInstanceName", name);
            return "修改成功";
        });
        // Reboot, reset and renew only append rows to the in-memory tasks table after the
        // visibility check. No instance field changes, so each phone looks the same to the app
        // afterwards.
        on("POST", "/user/instance/reboot", USER, r -> task(r, "reboot", r.list("padCodes"), null));
        on("POST", "/user/instance/resetInstance", USER, r -> task(r, "reset", r.list("padCodes"), null));
        on("POST", "/user/instance/renew", USER, r -> {
            String category = r.need("mobileCategory");
            if (!db.getAsJsonArray("mobileCategories").contains(GSON.toJsonTree(category))) throw bad("不支持的机型: " + category);
            return task(r, "renew", r.list("instanceCodes"), category);
        });
        on("POST", "/user/instance/get-mobile-category", USER, r -> {
            JsonArray out = new JsonArray();
            db.getAsJsonArray("mobileCategories").forEach(c -> out.add(obj("mobileCategory", c)));
            return out;
        });
        on("POST", "/saas/fault-report/create", USER, r -> {
            visibleOrFail(r.user, r.need("instanceCode"));
            // The report is only kept in the faultReports table for this run, and nothing is
            // forwarded anywhere.
            add("faultReports", obj("userId", id(r.user), "report", r.params));
            return "上报成功";
        });
        on("POST", "/caCloud/joinRoom", USER, r -> {
            String code = code(visibleOrFail(r.user, r.need("instanceCode")));
            // The room string is base64 of JSON assembled here around a random room token that no
            // streaming service issued, so it cannot open a phone's screen.
            String room = GSON.toJson(obj("instanceCode", code, "userId", id(r.user), "ispType", r.p("ispType"),
                    "roomToken", uuid(), "expireTime", now() + HOUR));
            return obj("base64Str", Base64.getEncoder().encodeToString(room.getBytes(StandardCharsets.UTF_8)));
        });

        // authorizations and transfers
        on("POST", "/user/instance/accredit", USER, r -> {
            JsonObject to = otherUser(r);
            long hours = r.i("expireTimestamp", 0);
            if (hours <= 0) throw bad("授权时长不正确");
            for (String code : r.need(r.list("instanceCodes"), "instanceCodes")) {
                if (grant(code(mine(r.user, "instanceCode", code))) != null) throw bad("云手机已授权: " + code);
            }
            for (String code : r.list("instanceCodes")) {
                add("accredits", obj("fromUserId", id(r.user), "instanceCode", code, "phone", s(to, "mobile"), "serverToken", uuid(),
                        "expireTime", now() + hours * HOUR));
            }
            return "授权成功";
        });
        on("POST", "/user/instance/accreditList", USER, r -> page(r, grants(r.user).stream()
                .filter(g -> status(g) == 0 && (has(code(g), r.p("instanceParam")) || has(s(g, "phone"), r.p("instanceParam"))))
                .map(this::grantView).toList()));
        on("POST", "/user/instance/getAccreditRecord", USER, r -> page(r, grants(r.user).stream()
                .filter(g -> r.p("accreditStatus") == null || status(g) == r.i("accreditStatus", 0)).map(this::grantView).toList()));
        on("POST", "/user/instance/accredChangeExpireDate", USER, r -> {
            long hours = r.i("expireTime", 0);
            if (hours <= 0) throw bad("授权时长不正确");
            grantsByToken(r).forEach(g -> g.addProperty("expireTime", Math.max(now(), n(g, "expireTime")) + hours * HOUR));
            return "加时成功";
        });
        on("POST", "/user/instance/cancelAccredit", USER, r -> {
            grantsByToken(r).forEach(g -> g.addProperty("cancelled", true));
            return "取消授权成功";
        });
        on("POST", "/user/instance/getUnAccreditList", USER, r -> page(r, owned(r.user).stream()
                .filter(i -> grant(code(i)) == null)
                .filter(i -> has(code(i), r.p("instanceParam")) || has(s(i, "userInstanceName"), r.p("instanceParam")))
                .filter(i -> same(i, "groupId", r.p("groupId")) && same(i, "specId", r.p("specId")) && has(s(i, "specName"), r.p("specName")))
                .map(i -> view(i, r.flag("needGroup"))).toList()));
        on("POST", "/user/instance/exchangeBind", USER, r -> {
            if (!r.user.has("securityPassword")) throw bad("请先设置安全密码");
            if (!s(r.user, "securityPassword").equals(r.p("securityPwd"))) throw bad("安全密码不正确");
            JsonObject to = otherUser(r);
            List<JsonObject> moving = r.need(r.list("instanceCodes"), "instanceCodes").stream().map(c -> mine(r.user, "instanceCode", c)).toList();
            for (JsonObject i : moving) {
                JsonObject g = grant(code(i));
                if (g != null) g.addProperty("cancelled", true);
                i.addProperty("userId", id(to));
                i.remove("groupId");
                add("relocations", obj("fromUserId", id(r.user), "toUserId", id(to), "instanceCode", code(i),
                        "userInstanceName", s(i, "userInstanceName"), "phone", s(to, "mobile"), "fromPhone", s(r.user, "mobile")));
            }
            return "转移成功";
        });
        on("GET", "/user/instance-relocate-record/page", USER, r -> page(r, newestFirst(rows("relocations").stream()
                .filter(t -> n(t, "fromUserId") == id(r.user) || n(t, "toUserId") == id(r.user))
                .filter(t -> has(code(t), r.p("instanceParam")) || has(s(t, "userInstanceName"), r.p("instanceParam"))))));

        // groups
        on("POST", "/user/group/list", USER, r -> rows("groups").stream()
                .filter(g -> n(g, "userId") == id(r.user) && has(s(g, "name"), r.p("name"))).map(g -> {
                    List<JsonObject> in = owned(r.user).stream().filter(i -> same(i, "groupId", s(g, "id"))).toList();
                    return obj("id", g.get("id"), "name", g.get("name"), "remark", g.get("remark"), "instanceCount", in.size(),
                            "instances", r.flag("needInstance") ? in.stream().map(i -> view(i, false)).toList() : null);
                }).toList());
        on("POST", "/user/group/create", USER, r ->
                s(add("groups", obj("userId", id(r.user), "name", r.need("name"), "remark", r.p("remark"))), "id"));
        on("POST", "/user/group/update", USER, r -> {
            JsonObject g = group(r);
            g.addProperty("name", r.need("name"));
            g.addProperty("remark", r.p("remark"));
            return "修改成功";
        });
        on("POST", "/user/group/delete", USER, r -> {
            JsonObject g = group(r);
            db.getAsJsonArray("groups").remove(g);
            owned(r.user).stream().filter(i -> same(i, "groupId", s(g, "id"))).forEach(i -> i.remove("groupId"));
            return "删除成功";
        });
        on("POST", "/user/group/instance-add", USER, r -> {
            JsonObject g = group(r);
            for (String id : r.need(r.list("instanceIds"), "instanceIds")) mine(r.user, "id", id).add("groupId", g.get("id"));
            return "移动成功";
        });

        // apps and cloud disk
        on("POST", "/user/app/page", USER, r -> page(r, rows("apps").stream()
                .filter(a -> (r.flag("owner") ? n(a, "userId") == id(r.user) : !a.has("userId")) && has(s(a, "appName"), r.p("appName"))).toList()));
        on("POST", "/user/app/instance-installed-list", USER, r -> {
            String id = s(mine(r.user, "id", r.need("instanceId")), "id");
            return rows("installedApps").stream().filter(a -> same(a, "instanceId", id))
                    .filter(a -> has(s(a, "packageName"), r.p("packageName")) && has(s(a, "appName"), r.p("appName"))).toList();
        });
        on("POST", "/user/app/install", USER, r -> appTasks(r, true));
        on("POST", "/user/app/uninstall", USER, r -> appTasks(r, false));
        on("POST", "/user/app/cleaningApp", USER, r -> {
            String pkg = r.need("packageName");
            // Nothing is cleared on any phone. The answer only echoes each visible instance code
            // with the package name, after the same visibility check the other app calls use.
            List<JsonObject> done = r.need(r.list("instanceCodes"), "instanceCodes").stream()
                    .map(c -> obj("instanceCode", code(visibleOrFail(r.user, c)), "packageName", pkg)).toList();
            return obj("list", done, "total", done.size());
        });
        on("POST", "/user/app/delete", USER, r -> {
            JsonObject a = byId("apps", r.i("id", -1));
            if (a == null || n(a, "userId") != id(r.user)) throw bad("只能删除自己上传的应用");
            db.getAsJsonArray("apps").remove(a);
            return "删除成功";
        });
        on("GET", "/saas/cloud-disk-file/page", USER, r -> page(r, newestFirst(files(r.user)
                .filter(f -> has(s(f, "fileName"), r.p("fileName")) && same(f, "fileCategory", r.p("fileCategory"))))));
        on("GET", "/saas/cloud-disk-file/total-size", TOKEN, r -> files(r.user).mapToLong(f -> n(f, "fileSize")).sum());

        // specs
        on("GET", "/saas/phone-spec/getPhoneSpecList", USER, r -> rows("specs").stream()
                .filter(sp -> has(s(sp, "specName"), r.p("specName"))).map(sp -> without(sp, "meals")).toList());
        on("GET", "/saas/phone-spec/getPhoneSpecGroupList", USER, r -> db.get("specGroups"));
        on("GET", "/saas/phone-meal-spec/getPhoneMealSpecList", USER, r -> {
            JsonObject spec = byId("specs", r.i("specId", -1));
            if (spec == null) throw bad("规格不存在");
            return rowsOf(spec.getAsJsonArray("meals")).stream().map(m -> without(m, "discounts")).toList();
        });
        on("GET", "/saas/phone-discount-step/getPhoneDiscountStepListByMealSpecId", USER, r -> mealSpec(r.i("mealSpecId", -1)).get("discounts"));

        // orders
        on("POST", "/pay/order/create", USER, r -> {
            int type = r.i("activationType", 0), num = r.i("num", 0);
            JsonObject spec = byId("specs", r.i("specId", -1)), meal = mealSpec(r.i("mealSpecId", -1));
            if (type != 1 && type != 2) throw bad("开通类型不正确");
            if (spec == null || !spec.getAsJsonArray("meals").contains(meal)) throw bad("规格与套餐不匹配");
            if (num < 1) throw bad("购买数量不正确");
            List<String> ids = r.list("instanceIds");
            if (type == 2 && ids.isEmpty()) throw bad("请选择要续费的云手机");
            ids.forEach(id -> mine(r.user, "id", id));
            double price = r.p("price") != null ? Double.parseDouble(r.p("price")) : meal.get("price").getAsDouble() * num;
            return n(add("orders", obj("userId", id(r.user), "activationType", type, "specId", spec.get("id"), "specName", spec.get("specName"),
                    "mealId", meal.get("mealId"), "mealSpecId", meal.get("id"), "mealName", meal.get("mealName"),
                    "discountStepId", r.p("discountStepId") == null ? null : r.i("discountStepId", 0), "num", num, "price", price,
                    "instanceIds", String.join(",", ids), "instanceCodes", String.join(",", r.list("instanceCodes")),
                    "status", 0, "statusName", "待支付")), "id");
        });
        on("POST", "/pay/order/submit", USER, r -> {
            JsonObject o = byId("orders", r.i("id", -1));
            if (o == null || n(o, "userId") != id(r.user)) throw new Fail(404, "订单不存在");
            String channel = r.need("channelCode"), tradeNo = "ST" + n(o, "id") + now(), display;
            if ("wx".equals(channel)) {
                // A made-up app id and a constant sign take the place of a signed WeChat Pay
                // request, so the WeChat SDK cannot complete a payment with these values.
                display = GSON.toJson(obj("appid", "wx-stand-in", "partnerId", "1900000000", "prepayId", "prepay-" + tradeNo, "packageValue", "Sign=WXPay",
                        "noncestr", uuid(), "timestamp", String.valueOf(now() / 1000), "sign", "stand-in-sign"));
            } else if ("alipay".equals(channel)) {
                String biz = GSON.toJson(obj("out_trade_no", tradeNo, "total_amount", s(o, "price"), "subject", s(o, "specName") + " " + s(o, "mealName")));
                display = "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&timestamp=" + now()
                        + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&sign=stand-in-sign";
            } else {
                throw bad("不支持的支付渠道: " + channel);
            }
            o.addProperty("channelCode", channel);
            return obj("id", o.get("id"), "status", 0, "channelCode", channel, "displayMode", "app", "displayContent", display);
        });
        on("GET", "/pay/order/page", USER, r -> page(r, newestFirst(rows("orders").stream()
                .filter(o -> n(o, "userId") == id(r.user) && same(o, "id", r.p("id"))))));

        // messages and notices
        on("GET", "/system/notify-message/my-page", USER, r -> page(r, newestFirst(messages(r.user))));
        on("GET", "/system/notify-message/get-unread-list", USER, r -> newestFirst(messages(r.user).filter(m -> !bool(m, "readStatus"))));
        on("GET", "/system/notify-message/get-unread-count", USER, r -> messages(r.user).filter(m -> !bool(m, "readStatus")).count());
        on("PUT", "/system/notify-message/update-all-read", USER, r -> {
            messages(r.user).forEach(m -> m.addProperty("readStatus", true));
            return true;
        });
        on("GET", "/system/notice/my-page-app", USER, r -> page(r, newestFirst(rows("notices").stream())));
        on("GET", "/system/notice/get", USER, r -> {
            JsonObject notice = byId("notices", r.i("id", -1));
            if (notice == null) throw new Fail(404, "公告不存在");
            return notice;
        });

        // redeem codes
        on("GET", "/saas/redeem-code/getByCode", USER, r -> without(redeemCode(r.need("code")), "uses"));
        on("POST", "/saas/redeem-record/create", USER, r -> {
            JsonObject c = redeemCode(r.need("redeemCode"));
            long days = n(c, "days");
            String msg, codes;
            if (n(c, "redeemType") == 2) {
                JsonObject i = mine(r.user, "id", r.need("instanceId"));
                i.addProperty("expireTime", Math.max(now(), n(i, "expireTime")) + days * DAY);
                codes = code(i);
                msg = "兑换成功，云手机 " + s(i, "userInstanceName") + " 已续期" + days + "天";
            } else {
                List<String> made = new ArrayList<>();
                for (int k = 0; k < n(c, "num"); k++) {
                    JsonObject i = add("instances", obj("userId", id(r.user), "specId", c.get("specId"), "specName", c.get("specName"),
                            "expireTime", now() + days * DAY));
                    // The new phones are only rows in the instances table, with codes built from
                    // their row ids, for example id 1005 gives AC00001005. No device exists behind
                    // them.
                    i.addProperty("instanceCode", String.format("AC%08d", n(i, "id")));
                    i.addProperty("userInstanceName", "云手机" + n(i, "id"));
                    made.add(code(i));
                }
                codes = String.join(",", made);
                msg = "兑换成功，已新增" + made.size() + "台云手机";
            }
            c.addProperty("uses", n(c, "uses") - 1);
            add("redeemRecords", obj("userId", id(r.user), "code", c.get("code"), "redeemType", c.get("redeemType"), "num", c.get("num"),
                    "specName", c.get("specName"), "days", days, "instanceCode", codes));
            return msg;
        });
        on("GET", "/saas/redeem-record/page", USER, r -> page(r, newestFirst(rows("redeemRecords").stream()
                .filter(x -> n(x, "userId") == id(r.user) && same(x, "redeemType", r.p("redeemType")) && has(code(x), r.p("instanceParam"))))));
    }

    private void on(String method, String path, int flags, Handler h) {
        routes.put(path, new Route(method, flags, h));
    }

    // --- handlers' helpers

    private Object signIn(JsonObject u) {
        String access = uuid(), refresh = uuid();
        long expires = now() + TOKEN_MILLIS;
        sessions.put(access, new Session(id(u), expires));
        refreshes.put(refresh, new Session(id(u), now() + 30 * DAY));
        return obj("userId", s(u, "id"), "accessToken", access, "refreshToken", refresh, "expiresTime", expires,
                "avatar", u.get("avatar"), "nickName", u.get("nickName"), "phone", u.get("mobile"));
    }

    private static String mobile(Req r) {
        String m = r.need("mobile");
        if (!m.matches("1\\d{10}")) throw bad("手机号格式不正确");
        return m;
    }

    private static String password(Req r) {
        String p = r.need("password");
        if (p.length() < 6 || p.length() > 16) throw bad("密码长度为6-16位");
        return p;
    }

    private void useSmsCode(String mobile, String code) {
        if (!code.equals(smsCodes.get(mobile))) throw bad("验证码不正确或已失效");
        smsCodes.remove(mobile);
    }

    private JsonObject otherUser(Req r) {
        JsonObject to = userByMobile(r.need("phone"));
        if (to == null) throw bad("对方账号不存在");
        if (to == r.user) throw bad("不能选择自己的账号");
        return to;
    }

    private Object task(Req r, String type, List<String> codes, String category) {
        for (String code : r.need(codes, "instanceCodes")) visibleOrFail(r.user, code);
        for (String code : codes) add("tasks", obj("userId", id(r.user), "type", type, "instanceCode", code, "mobileCategory", category));
        return "任务已提交";
    }

    private Object appTasks(Req r, boolean install) {
        JsonObject app = byId("apps", r.i("appId", -1));
        if (app == null) throw bad("应用不存在");
        JsonArray installed = db.getAsJsonArray("installedApps"), out = new JsonArray();
        for (String code : r.need(r.list("instanceCodes"), "instanceCodes")) {
            JsonObject entry = obj("instanceId", visibleOrFail(r.user, code).get("id"), "appName", app.get("appName"), "packageName", app.get("packageName"));
            // The installed-apps table changes at once, and each entry is answered with status 1
            // straight away. No package is sent to any phone; only a task row records the request.
            installed.remove(entry);
            if (install) installed.add(entry);
            JsonObject t = add("tasks", obj("userId", id(r.user), "type", install ? "install" : "uninstall", "appId", app.get("id"), "instanceCode", code));
            out.add(obj("appId", app.get("id"), "instanceCode", code, "taskId", t.get("id"), "status", 1));
        }
        return out;
    }

    private JsonObject userByMobile(String mobile) {
        return rows("users").stream().filter(u -> mobile.equals(s(u, "mobile"))).findFirst().orElse(null);
    }

    private List<JsonObject> owned(JsonObject user) {
        return rows("instances").stream().filter(i -> n(i, "userId") == id(user)).toList();
    }

    private List<JsonObject> grantedTo(JsonObject user) {
        return rows("accredits").stream().filter(g -> status(g) == 0 && s(user, "mobile").equals(s(g, "phone")))
                .map(g -> rows("instances").stream().filter(i -> code(i).equals(code(g))).findFirst().orElseThrow()).toList();
    }

    /** The user's own instance whose key ("id" or "instanceCode") is value. */
    private JsonObject mine(JsonObject user, String key, String value) {
        return owned(user).stream().filter(i -> value.equals(s(i, key))).findFirst()
                .orElseThrow(() -> bad("云手机不存在或不属于当前账号: " + value));
    }

    /** The instance if the user owns it or holds a live authorization for it, else null. */
    private JsonObject visible(JsonObject user, String code) {
        JsonObject i = rows("instances").stream().filter(x -> code(x).equals(code)).findFirst().orElse(null), g = grant(code);
        return i != null && (n(i, "userId") == id(user) || g != null && s(user, "mobile").equals(s(g, "phone"))) ? i : null;
    }

    private JsonObject visibleOrFail(JsonObject user, String code) {
        JsonObject i = visible(user, code);
        if (i == null) throw bad("云手机不存在或无权操作: " + code);
        return i;
    }

    private JsonObject view(JsonObject i, boolean needGroup) {
        JsonObject o = without(i, "userId"), g = i.has("groupId") ? byId("groups", n(i, "groupId")) : null;
        if (needGroup) o.addProperty("groupName", g != null ? s(g, "name") : "未分组");
        o.addProperty("accredited", grant(code(i)) != null);
        return o;
    }

    private String shot(String code) {
        return origin + "/static/screenshot/" + code + ".jpg?t=" + now();
    }

    /** An authorization: 0 in force, 1 expired, 2 cancelled. */
    private static int status(JsonObject g) {
        return bool(g, "cancelled") ? 2 : n(g, "expireTime") < now() ? 1 : 0;
    }

    /** The authorization in force on an instance, or null. */
    private JsonObject grant(String code) {
        return rows("accredits").stream().filter(g -> code.equals(code(g)) && status(g) == 0).findFirst().orElse(null);
    }

    private List<JsonObject> grants(JsonObject user) {
        return newestFirst(rows("accredits").stream().filter(g -> n(g, "fromUserId") == id(user)));
    }

    private JsonObject grantView(JsonObject g) {
        JsonObject o = without(g, "fromUserId", "cancelled");
        o.addProperty("accreditStatus", status(g));
        rows("instances").stream().filter(i -> code(i).equals(code(g))).forEach(i -> o.add("userInstanceName", i.get("userInstanceName")));
        return o;
    }

    private List<JsonObject> grantsByToken(Req r) {
        List<String> tokens = r.need(r.list("serverTokens"), "serverTokens");
        List<JsonObject> out = grants(r.user).stream().filter(g -> tokens.contains(s(g, "serverToken")) && status(g) != 2).toList();
        if (out.size() != tokens.size()) throw bad("授权记录不存在或已取消");
        return out;
    }

    private JsonObject group(Req r) {
        JsonObject g = byId("groups", r.i("id", -1));
        if (g == null || n(g, "userId") != id(r.user)) throw new Fail(404, "分组不存在");
        return g;
    }

    private Stream<JsonObject> files(JsonObject user) {
        return rows("cloudFiles").stream().filter(f -> n(f, "userId") == id(user));
    }

    private Stream<JsonObject> messages(JsonObject user) {
        return rows("notifyMessages").stream().filter(m -> n(m, "userId") == id(user));
    }

    private JsonObject mealSpec(long id) {
        return rows("specs").stream().flatMap(s -> rowsOf(s.getAsJsonArray("meals")).stream()).filter(m -> n(m, "id") == id)
                .findFirst().orElseThrow(() -> bad("套餐不存在"));
    }

    private JsonObject redeemCode(String code) {
        JsonObject c = rows("redeemCodes").stream().filter(x -> code.trim().equalsIgnoreCase(s(x, "code"))).findFirst()
                .orElseThrow(() -> bad("兑换码不存在"));
        if (n(c, "uses") <= 0) throw bad("兑换码已被使用");
        return c;
    }

    // --- data helpers

    private List<JsonObject> rows(String table) {
        return rowsOf(db.getAsJsonArray(table));
    }

    private static List<JsonObject> rowsOf(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject byId(String table, long id) {
        return rows(table).stream().filter(o -> n(o, "id") == id).findFirst().orElse(null);
    }

    /** Appends a row with a new id and createTime. */
    private JsonObject add(String table, JsonObject row) {
        row.addProperty("id", ++nextId);
        row.addProperty("createTime", now());
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private static List<JsonObject> newestFirst(Stream<JsonObject> rows) {
        return rows.sorted(Comparator.comparingLong((JsonObject o) -> n(o, "createTime")).reversed()).toList();
    }

    private static JsonObject page(Req r, List<JsonObject> items) {
        int no = Math.max(1, r.i("pageNo", 1)), size = Math.max(1, r.i("pageSize", 10));
        return obj("list", items.stream().skip((long) (no - 1) * size).limit(size).toList(), "total", items.size());
    }

    /** A JSON object of key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] != null) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        }
        return o;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long n(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String code(JsonObject o) {
        return s(o, "instanceCode");
    }

    private static int id(JsonObject o) {
        return (int) n(o, "id");
    }

    /** No filter (null or blank), or hay contains it. */
    private static boolean has(String hay, String needle) {
        return needle == null || needle.isBlank() || hay != null && hay.contains(needle.trim());
    }

    /** No filter (null), or the field equals it. */
    private static boolean same(JsonObject o, String k, String value) {
        return value == null || value.equals(s(o, k));
    }

    static Fail bad(String msg) {
        return new Fail(400, msg);
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Reads the seed: "/static/..." strings become URLs on this server, an instance's "expireDays" its expireTime. */
    private JsonObject loadSeed() throws IOException {
        Path path = Path.of(System.getProperty("standin.seed", "stubs/server/seed.json"));
        if (!Files.exists(path)) throw new IOException("seed not found: " + path.toAbsolutePath() + " (run from the project directory or set -Dstandin.seed)");
        JsonObject seed = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        absolute(seed);
        for (String t : new String[]{"tasks", "faultReports", "accredits", "relocations", "orders", "redeemRecords"}) seed.add(t, new JsonArray());
        for (JsonObject i : rowsOf(seed.getAsJsonArray("instances"))) {
            i.addProperty("expireTime", now() + n(i, "expireDays") * DAY);
            i.remove("expireDays");
            rowsOf(seed.getAsJsonArray("specs")).stream().filter(sp -> n(sp, "id") == n(i, "specId")).forEach(sp -> i.add("specName", sp.get("specName")));
        }
        return seed;
    }

    private void absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("/static/")) m.setValue(GSON.toJsonTree(origin + v.getAsString()));
                else absolute(v);
            }
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::absolute);
        }
    }

    // --- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject env;
        try {
            Route route = path.startsWith("/app-api/") ? routes.get(path.substring("/app-api".length())) : null;
            if (route == null) throw new Fail(404, "请求地址不存在: " + path);
            if (!route.method.equals(ex.getRequestMethod())) throw new Fail(405, "请求方法不正确，应为 " + route.method);
            Req r = new Req(ex);
            String tenant = ex.getRequestHeaders().getFirst("tenant-id");
            if (tenant != null && !TENANT.equals(tenant)) throw bad("租户不存在: " + tenant);
            if (tenant == null && (route.flags & TENANT_ID) != 0) throw bad("请求的租户标识未传递");
            synchronized (this) {
                if ((route.flags & TOKEN) != 0) r.user = signedIn(ex.getRequestHeaders().getFirst("Authorization"));
                env = obj("code", 0, "msg", "", "data", route.handler.on(r));
            }
        } catch (Fail f) {
            env = obj("code", f.code, "msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = obj("code", 500, "msg", "系统异常: " + e);
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " -> " + env.get("code") + " " + env.get("msg").getAsString());
        byte[] body = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject signedIn(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Session s = sessions.get(token);
        if (s == null || s.expires < now()) throw new Fail(401, "账号未登录");
        return byId("users", s.userId);
    }

    /** One request's params: the query and a form body (a list param repeats its key), or a JSON body. */
    static final class Req {
        final Map<String, List<String>> params = new HashMap<>();
        final JsonObject json;
        JsonObject user;

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json") && !body.isBlank()) {
                try {
                    json = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw bad("请求体不是 JSON 对象");
                }
            } else {
                json = new JsonObject();
                form(body);
            }
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), x -> new ArrayList<>())
                        .add(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }

        /** The value, or null when missing or blank. */
        String p(String k) {
            JsonElement e = json.get(k);
            String v = e != null && e.isJsonPrimitive() ? e.getAsString() : params.containsKey(k) ? params.get(k).get(0) : null;
            return v == null || v.isBlank() ? null : v;
        }

        String need(String k) {
            String v = p(k);
            if (v == null) throw bad("参数 " + k + " 不能为空");
            return v;
        }

        <T> List<T> need(List<T> v, String k) {
            if (v.isEmpty()) throw bad("参数 " + k + " 不能为空");
            return v;
        }

        int i(String k, int def) {
            String v = p(k);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw bad("参数 " + k + " 格式不正确");
            }
        }

        boolean flag(String k) {
            return "true".equalsIgnoreCase(p(k));
        }

        /** Every value of a list param: repeated keys, comma-joined values, or a JSON array (of objects: their instanceCode). */
        List<String> list(String k) {
            List<String> raw = new ArrayList<>(json.has(k) ? List.of() : params.getOrDefault(k, List.of()));
            if (json.get(k) instanceof JsonArray a) a.forEach(e -> raw.add(e.isJsonObject() ? code(e.getAsJsonObject()) : e.getAsString()));
            else if (p(k) != null && json.has(k)) raw.add(p(k));
            List<String> out = new ArrayList<>();
            for (String v : raw) {
                for (String part : v.split(",")) if (!part.isBlank()) out.add(part.trim());
            }
            return out;
        }
    }
}
