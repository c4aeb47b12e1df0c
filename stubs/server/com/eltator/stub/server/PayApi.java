package com.eltator.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pay routes of the stand-in server: orders (pay/create, ly/sy_make_order), the pay switch,
 * the pay methods and the cashier's notice, the pay request of a chosen pay type
 * (pay/update_channel), the order state, the recharge records, and the bind-phone reminder's
 * switch and check. Orders stay unpaid unless a
 * test's own call marks one paid (markPaid). Vouchers exist only where a test gives one.
 */
public final class PayApi {

    /** An order made by pay/create or ly/sy_make_order, under the game's cp_order_id. */
    public static final class Order {
        public final String orderId;
        public final String sdkOrderId;
        public final String uid;
        public final String uname;
        public final String productName;
        public final int money;
        public volatile String payType = "";
        public volatile String voucherCode = "";
        public volatile boolean paid;
        public volatile long paidAt;

        Order(String orderId, String sdkOrderId, String uid, String uname, String productName, int money) {
            this.orderId = orderId;
            this.sdkOrderId = sdkOrderId;
            this.uid = uid;
            this.uname = uname;
            this.productName = productName;
            this.money = money;
        }
    }

    /** A voucher that a test gave a player. */
    public static final class Voucher {
        public final String code;
        public final String uname;
        public final int money;
        public final int minOrderMoney;
        public final String title;
        public volatile boolean used;

        Voucher(String code, String uname, int money, int minOrderMoney, String title) {
            this.code = code;
            this.uname = uname;
            this.money = money;
            this.minOrderMoney = minOrderMoney;
            this.title = title;
        }
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<String, Order>();
    private static final List<Voucher> VOUCHERS = new CopyOnWriteArrayList<Voucher>();
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);

    private PayApi() {
    }

    /** For tests: the order is paid from now on (as the payment provider would report it). */
    public static void markPaid(String orderId) {
        Order order = ORDERS.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.paid = true;
        order.paidAt = System.currentTimeMillis();
        for (Voucher v : VOUCHERS) {
            if (v.code.equals(order.voucherCode)) {
                v.used = true;
            }
        }
        StubServer.log("order " + orderId + " paid (" + order.payType + ")");
    }

    /** For tests: gives the player a voucher of money yuan for orders of at least minOrderMoney. */
    public static String giveVoucher(String uname, int money, int minOrderMoney, String title) {
        String code = "V" + StubStore.randomHex(4);
        VOUCHERS.add(new Voucher(code, uname, money, minOrderMoney, title));
        return code;
    }

    public static Order order(String orderId) {
        return ORDERS.get(orderId);
    }

    /** Forgets every order and voucher (between tests). */
    public static void clear() {
        ORDERS.clear();
        VOUCHERS.clear();
    }

    static void register() {
        StubServer.route("/v2022/pay/create", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return createOrder(r, true);
            }
        });
        StubServer.route("/v2022/ly/sy_make_order", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return createOrder(r, false);
            }
        });
        StubServer.route("/v2022/ly/pay_switch", new Route() {
            @Override
            public Object handle(StubRequest r) {
                Map<String, Object> refused = checkGame(r);
                if (refused != null) {
                    return refused;
                }
                // platform 1: the SDK's own orders (its own channels "1" and "68"); 2: the
                // channel's orders.
                String channel = r.param("channel_id", "");
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("platform", channel.isEmpty() || channel.equals("1") || channel.equals("68") ? 1 : 2);
                return StubServer.v2(data);
            }
        });
        StubServer.route("do:retPayType", new Route() {
            @Override
            public Object handle(StubRequest r) {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                List<String> types = new ArrayList<String>();
                types.add("zfb");
                types.add("wx");
                data.put("payType", types);
                Map<String, Object> fields = new LinkedHashMap<String, Object>();
                fields.put("data", data);
                return StubServer.v1(fields);
            }
        });
        StubServer.route("do:getMarquee", new Route() {
            @Override
            public Object handle(StubRequest r) {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("title", "游戏 " + r.param("game_id", StubServer.gameId()) + " 充值公告：支付遇到问题请联系客服");
                Map<String, Object> fields = new LinkedHashMap<String, Object>();
                fields.put("data", data);
                return StubServer.v1(fields);
            }
        });
        StubServer.route("/v2022/pay/update_channel", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return payRequest(r);
            }
        });
        StubServer.route("/v2022/order/get_order_state", new Route() {
            @Override
            public Object handle(StubRequest r) {
                Order order = ORDERS.get(r.param("order_id", ""));
                if (order == null) {
                    return StubServer.v2Error(3001, "订单不存在");
                }
                if (!order.paid) {
                    return StubServer.v2Error(3002, "订单尚未支付");
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("success", true);
                data.put("order_id", order.orderId);
                Map<String, Object> answer = StubServer.v2(data);
                answer.put("error_message", "支付成功");
                return answer;
            }
        });
        StubServer.route("/v2022/pay/qr", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return PlaceholderMedia.png(120, 120, r.param("pay_type", "").startsWith("wx") ? 0x07C160 : 0x1677FF);
            }
        });
        StubServer.route("/v2022/user/bind_phone_switch", new Route() {
            @Override
            public Object handle(StubRequest r) {
                // The reminder is on at every moment for a player without a bound phone.
                StubStore.Account account = StubStore.bySession(r.param("token"));
                if (account == null) {
                    return StubServer.v2Error(5001, "登录已失效");
                }
                int on = account.phone.isEmpty() ? 1 : 0;
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("after_login", on);
                data.put("before_recharge", on);
                data.put("after_recharge", on);
                return StubServer.v2(data);
            }
        });
        StubServer.route("/v2022/user/check_bind_phone", new Route() {
            @Override
            public Object handle(StubRequest r) {
                StubStore.Account account = StubStore.bySession(r.param("phpsessid"));
                if (account == null) {
                    return StubServer.v2Error(5001, "登录已失效");
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("is_bind", account.phone.isEmpty() ? 0 : 1);
                if (account.phone.isEmpty()) {
                    Map<String, Object> button = new LinkedHashMap<String, Object>();
                    button.put("bindPhone", "立即绑定");
                    Map<String, Object> tips = new LinkedHashMap<String, Object>();
                    tips.put("msge", "账号 " + account.uname + " 尚未绑定手机，绑定后可用手机找回账号和密码");
                    tips.put("button", button);
                    tips.put("clLabel", 0);
                    data.put("tips", tips);
                }
                return StubServer.v2(data);
            }
        });
        StubServer.route("/v2022/pay/records", new Route() {
            @Override
            public Object handle(StubRequest r) {
                return records(r);
            }
        });
    }

    private static Map<String, Object> checkGame(StubRequest r) {
        String id = r.param("game_id");
        if (id != null && !id.isEmpty() && !id.equals(StubServer.gameId())) {
            return StubServer.v2Error(1002, "unknown game_id " + id);
        }
        return null;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Object createOrder(StubRequest r, boolean checkLimit) {
        Map<String, Object> refused = checkGame(r);
        if (refused != null) {
            return refused;
        }
        StubStore.Account account = StubStore.account(r.param("user_name"));
        if (account == null || !account.uid.equals(r.param("user_id"))) {
            return StubServer.v2Error(2001, "用户不存在或未登录");
        }
        int money = toInt(r.param("money"));
        if (money <= 0) {
            return StubServer.v2Error(2002, "充值金额错误");
        }
        String cpOrderId = r.param("cp_order_id", "");
        if (cpOrderId.isEmpty()) {
            return StubServer.v2Error(2003, "订单号不能为空");
        }
        if (ORDERS.containsKey(cpOrderId)) {
            return StubServer.v2Error(2004, "订单号重复");
        }
        if (checkLimit) {
            // Anti-addiction: an account without real name, or a minor's, may not pay.
            if (account.realName.isEmpty()) {
                return limit("根据国家规定，未实名认证的账号不能充值，请先完成实名认证", "前往认证", "");
            }
            int age = age(account.idCard);
            if (age >= 0 && age < 18) {
                return limit("根据国家规定，未满18周岁的用户不能使用充值服务", "", "返回游戏");
            }
        }
        String sdkOrderId = "SDK" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format("%06d", NEXT_ORDER.getAndIncrement());
        Order order = new Order(cpOrderId, sdkOrderId, account.uid, account.uname, r.param("product_name", ""), money);
        ORDERS.put(cpOrderId, order);
        List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
        for (Voucher v : VOUCHERS) {
            if (v.uname.equals(account.uname) && !v.used && money >= v.minOrderMoney) {
                Map<String, Object> voucher = new LinkedHashMap<String, Object>();
                voucher.put("code", v.code);
                voucher.put("title", v.title);
                voucher.put("money", v.money);
                voucher.put("minOrderMoney", v.minOrderMoney);
                voucher.put("expiredTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
                voucher.put("checked", false);
                vouchers.add(voucher);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("order_id", sdkOrderId);
        data.put("voucher", vouchers);
        return StubServer.v2(data);
    }

    private static Map<String, Object> limit(String msg, String nameFcm, String userBack) {
        Map<String, Object> button = new LinkedHashMap<String, Object>();
        button.put("nameFcm", nameFcm);
        button.put("userBack", userBack);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("msge", msg);
        content.put("button", button);
        Map<String, Object> dialogData = new LinkedHashMap<String, Object>();
        dialogData.put("playero", "dialog");
        dialogData.put("data", content);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("dialogData", dialogData);
        Map<String, Object> answer = StubServer.v2Error(2005, msg);
        answer.put("data", data);
        return answer;
    }

    /** Age in years from an 18-digit ID number (birth date at 7-14), or -1. */
    private static int age(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return -1;
        }
        try {
            Date birth = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(idCard.substring(6, 14));
            long years = (System.currentTimeMillis() - birth.getTime()) / (365L * 24 * 3600 * 1000 + 6 * 3600 * 1000);
            return (int) years;
        } catch (Exception e) {
            return -1;
        }
    }

    private static Object payRequest(StubRequest r) {
        Order order = ORDERS.get(r.param("order_id", ""));
        if (order == null) {
            return StubServer.v2Error(3001, "订单不存在");
        }
        if (!order.uid.equals(r.param("user_id")) || !order.uname.equals(r.param("user_name"))) {
            return StubServer.v2Error(3003, "订单不属于该用户");
        }
        if (order.paid) {
            return StubServer.v2Error(3004, "订单已支付");
        }
        String payType = r.param("pay_type", "");
        String code = r.param("code", "");
        int amount = order.money;
        if (!code.isEmpty()) {
            Voucher voucher = null;
            for (Voucher v : VOUCHERS) {
                if (v.code.equals(code) && v.uname.equals(order.uname) && !v.used && order.money >= v.minOrderMoney) {
                    voucher = v;
                }
            }
            if (voucher == null) {
                return StubServer.v2Error(3005, "代金券不可用");
            }
            amount = Math.max(order.money - voucher.money, 0);
        }
        String payInfo;
        if (payType.equals("aliQr") || payType.equals("wxQr")) {
            payInfo = "http://sdkapi.gamehost.example/v2022/pay/qr?order_id=" + order.orderId + "&pay_type=" + payType;
        } else if (payType.equals("alipay_aop") || payType.equals("aliHbApp") || payType.equals("heepay_alipay")) {
            payInfo = "out_trade_no=" + order.sdkOrderId + "&total_amount=" + amount + "&subject=" + order.productName
                    + "&hb=" + r.param("is_hb", "false") + "&sign=" + StubStore.randomHex(8);
        } else if (payType.equals("wap_xw")) {
            payInfo = "https://sdkapi.gamehost.example/v2022/pay/wap?order_id=" + order.orderId;
        } else {
            return StubServer.v2Error(3006, "不支持的支付方式 " + payType);
        }
        order.payType = payType;
        order.voucherCode = code;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("pay_info", payInfo);
        data.put("amount", amount);
        return StubServer.v2(data);
    }

    private static Object records(StubRequest r) {
        String uid = r.param("user_id", "");
        long start = toLong(r.param("start_time")) * 1000;
        long end = toLong(r.param("end_time")) * 1000;
        if (uid.isEmpty() || start < 0 || end < start) {
            return StubServer.v2Error(4001, "查询参数错误");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int total = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (Order order : ORDERS.values()) {
            if (order.paid && order.uid.equals(uid) && order.paidAt >= start && order.paidAt <= end + 999) {
                Map<String, Object> record = new LinkedHashMap<String, Object>();
                record.put("productName", order.productName);
                record.put("payTime", format.format(new Date(order.paidAt)));
                record.put("money", String.valueOf(order.money));
                list.add(record);
                total += order.money;
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("recordList", list);
        data.put("payTotal", String.valueOf(total));
        return StubServer.v2(data);
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return -1;
        }
    }
}
