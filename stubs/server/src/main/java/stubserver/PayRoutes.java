package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * VIP page, orders and pay callbacks. Orders stay unpaid: only StubControl.markPaid (a test's
 * own call) marks one paid, and then its pay callback makes the user VIP.
 */
public final class PayRoutes {

    private PayRoutes() {
    }

    static void register(StubServer s) {
        Map<String, Map<String, Object>> orderInfo = new ConcurrentHashMap<>();
        List<String> orderNos = new ArrayList<>();
        s.route("/yyting/vip/vipPage.action", call -> {
            List<Object> suits = new ArrayList<>();
            suits.add(suit(1, "月卡会员", 1, 1990, 0));
            suits.add(suit(2, "季卡会员", 3, 5800, 1));
            suits.add(suit(3, "年卡会员", 12, 19800, 0));
            Map<String, Object> right = new LinkedHashMap<>();
            right.put("name", "免费畅听");
            right.put("desc", "会员专享内容");
            right.put("pic", "");
            right.put("link", "");
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("goodsSuits", suits);
            page.put("vipRights", List.of(right));
            page.put("vipDesc1", s.baseUrl() + "/h5/help/vip_service_protocol");
            page.put("vipDesc2", "会员权益");
            return StubServer.ok(page);
        });
        s.route("/yyting/pay/execOrder.action", call -> {
            StubServer.User user = s.user(call);
            StubServer.Order order = s.createOrder(user, Long.parseLong(call.param("totalFee")));
            s.log("order " + order.orderNo + " unpaid");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", "会员" + call.param("productNum") + "个月");
            info.put("createTime", System.currentTimeMillis());
            info.put("type", call.param("type"));
            orderInfo.put(order.orderNo, info);
            synchronized (orderNos) {
                orderNos.add(order.orderNo);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderNo", order.orderNo);
            data.put("uuid", "U" + order.orderNo);
            data.put("totalFee", order.totalFee);
            data.put("shareUrl", s.baseUrl() + "/h5/friendPay?orderNo=" + order.orderNo);
            return StubServer.ok(data);
        });
        s.route("/yyting/pay/alipayOrder.action", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderNo", call.param("orderNo"));
            data.put("orderInfo", "out_trade_no=" + call.param("outOrderNo"));
            data.put("paymentId", 1);
            return StubServer.ok(data);
        });
        s.route("/yyting/pay/wxOrder.action", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("appId", "YOUR_WECHAT_APP_ID");
            data.put("partnerId", "stub");
            data.put("prepayId", "P" + call.param("orderNo"));
            data.put("packageValue", "Sign=WXPay");
            data.put("nonceStr", "n");
            data.put("timeStamp", "0");
            data.put("sign", "s");
            return StubServer.ok(data);
        });
        s.route("/yyting/pay/payCallback.action", call -> {
            StubServer.Order order = s.order(call.param("orderNo"));
            if (order == null) {
                return StubServer.error(1, "订单不存在");
            }
            if (order.paid) {
                StubServer.User user = s.user(call);
                if (user != null && user.vipExpireTime < System.currentTimeMillis()) {
                    user.vipExpireTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                    user.userState |= 0x4000;
                }
                orderInfo.get(order.orderNo).put("payType", "1".equals(call.param("payType")) ? "支付宝" : "微信支付");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("orderNo", order.orderNo);
            result.put("orderState", order.paid ? 1 : 0);
            return StubServer.ok(Map.of("order", result));
        });
        s.route("/yyting/pay/orderList.action", call -> {
            StubServer.User user = s.user(call);
            List<Object> list = new ArrayList<>();
            synchronized (orderNos) {
                for (String no : orderNos) {
                    StubServer.Order order = s.order(no);
                    if (user == null || order.userId != user.userId) {
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>(orderInfo.get(no));
                    item.put("totalFee", order.totalFee);
                    item.put("status", order.paid ? 1 : 0);
                    item.put("countDownTime", order.paid ? 0 : 900000);
                    item.putIfAbsent("payType", "");
                    item.put("expiredTime", (Long) item.get("createTime") + 900000);
                    list.add(0, item);
                }
            }
            return StubServer.ok(Map.of("orderList", list));
        });
    }

    private static Map<String, Object> suit(long id, String name, int months, int fee, int checked) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("activityId", id);
        m.put("activityType", 0);
        m.put("productName", name);
        m.put("productNum", months);
        m.put("productType", 1);
        m.put("totalFee", fee);
        m.put("checked", checked);
        return m;
    }
}
