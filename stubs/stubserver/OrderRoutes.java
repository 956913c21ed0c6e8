/*
 * Answers each route key from the shared stub store and returns null for keys it does not serve.
 * Orders, VIP cards, coupons and monthly bills are plain JSON objects that the routes change in
 * place. Submitting quotes the order first, then checks stock, store, time and deposit, takes
 * stock, locks deposit and spends wallet money, and paid() moves the order on, issuing a card and
 * a first bill for leases. Cancelling undoes those steps: it returns deposit and stock, drops
 * unpaid bills and refunds the wallet.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static stubserver.StubServer.*;

/**
 * Server stand-in, rental orders: quote and submit, order lists and detail, cancel and delete,
 * install appointments, paying an order from the wallet or deposit, monthly rent bills and refunds.
 * Alipay and WeChat only get order data to sign; nothing marks those paid (no provider calls back).
 */
class OrderRoutes {

    private static final String[] PERMISSIONS = {"deleteOrder", "cancelOrder", "goToReplace", "goToChangeNew",
            "installPricePay", "showDirectPay", "directPay", "leasePricePay", "submitOrderDirectPay", "backToInstallStore"};

    static Object handle(String key, Req q) throws Exception {
        JSONObject u = customer(q, "custid", "custId", "oauthId");
        JSONObject o = order(q, u);
        switch (key) {
            case "AppNewDetail!getCustLeaseNumAndStatus": {
                JSONObject p = find("products", "productId", q.p("pid"));
                if (u == null || p == null) {
                    return fail(u == null ? "请先登录" : "商品不存在");
                }
                if (q.i("amount", 0) > p.getInt("leaseNum")) {
                    return ok(new JSONObject().put("resultStr", "2")).put("description", "共享库存不足");
                }
                double need = depositNeeded(p, q.i("amount", 0));
                if (u.getDouble("deposit") < need) {
                    return ok(new JSONObject().put("resultStr", "1").put("payPwdStatus", u.has("payCode") ? "N" : "Y"))
                            .put("description", "共享需押金 ¥" + money(need) + "，可用押金 ¥" + money(u.getDouble("deposit")) + "，请先缴纳押金");
                }
                return ok(new JSONObject().put("resultStr", "0"));
            }
            case "AppNewDetail!chargeQuickCreatLeaseOrder": {
                // a new replacement (the first mode) takes a VIP card with a free replacement left; the shared one needs no card
                boolean card = false;
                JSONArray mine = cards(u);
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject c = mine.getJSONObject(i);
                    card |= c.getInt("changeNewNum") > 0 && (q.p("cardnum").isEmpty() || c.getString("cardNumber").equals(q.p("cardnum")));
                }
                return ok(new JSONArray().put(new JSONObject().put("select", card ? "Y" : "N").put("exchangeModeDesc", card ? "" : "暂无可用会员卡"))
                        .put(new JSONObject().put("select", "Y").put("exchangeModeDesc", "")));
            }
            case "AppNewDetail!quickCreatOneLeaseOrderV2": {
                JSONObject quote = quote(q, u);
                for (String internal : new String[]{"rent", "install", "coupon", "wallet", "real", "goods"}) {
                    quote.remove(internal);
                }
                return quote.has("error") ? fail(quote.getString("error")) : ok(quote);
            }
            case "AppNewDetail!confirmOneLeaseOrderV2":
                return submit(q, u);
            case "AppNewOrder!showAllLeaseOrderListByStatus": {
                String s = q.p("orderstatus");
                JSONArray out = new JSONArray();
                for (JSONObject x : orders(u)) {
                    int st = x.getInt("orderState");
                    if (s.isEmpty() || s.equals("all") || (s.equals("inlease") && (st == 16 || st == 19 || st == 21))
                            || (s.equals("nopaid") && (st == 17 || st == 22 || st == 25)) || (s.equals("overlease") && (st == 20 || st == 4))) {
                        out.put(orderJson(x));
                    }
                }
                return ok(pageOf(out, q.i("page", 1), 10, "orderLists").put("nickName", u == null ? "" : u.optString("nickName")));
            }
            case "index-getOneLeaseOrderByCustId": {
                JSONArray out = new JSONArray();
                for (JSONObject x : orders(u)) {
                    out.put(orderJson(x));
                }
                return ok(new JSONObject().put("orderLists", out));
            }
            case "LeaseOrder!getOrdernumThree": {
                int n = 0;
                for (JSONObject x : orders(u)) {
                    int st = x.getInt("orderState");
                    n += st == 17 || st == 22 || st == 25 ? 1 : 0;
                }
                return ok(new JSONObject().put("waitPayAcount", n));
            }
            case "LeaseOrder!showSigleOrderByOrderNum": {
                if (o == null) {
                    return fail("订单不存在");
                }
                JSONObject r = orderJson(o);
                JSONObject s = find("stores", "storeId", o.optString("storeId"));
                r.put("orderNotes", o.optString("note")).put("appointmentDay", o.optString("appointmentDay"))
                        .put("custId", o.getString("custid")).put("nickname", u.optString("nickName"))
                        .put("recparams", new JSONObject().put("informArrivalName", o.optString("name")).put("informArrivalPhone", o.optString("phone")))
                        .put("installStore", s == null ? new JSONObject() : new JSONObject().put("name", s.getString("storeName"))
                                .put("manager", s.getString("manager")).put("phoneNum", s.getString("storePhone"))
                                .put("addressDetail", s.getString("storeAddr")).put("latitude", s.getDouble("latitude"))
                                .put("longitude", s.getDouble("longitude")))
                        .put("allPriceJsonList", priceList(o)).put("directBuying", 0).put("customerMembershipCardNumber", "")
                        .put("userCarTypeName", o.optString("carName"));
                return ok(r);
            }
            case "AppNewOrder!orderCanceled": {
                if (o == null || !perm(o, "cancelOrder")) {
                    return fail("该订单不能取消");
                }
                boolean paid = o.getBoolean("paid");
                o.put("orderState", paid ? 5 : 6).put("cancelTime", now());
                u.put("deposit", u.getDouble("deposit") + o.getDouble("depositLocked"));
                o.put("depositLocked", 0);
                JSONArray bills = list("bills");
                for (int i = bills.length() - 1; i >= 0; i--) {
                    if (bills.getJSONObject(i).getString("orderNum").equals(o.getString("orderNum")) && !bills.getJSONObject(i).getBoolean("paid")) {
                        bills.remove(i);
                    }
                }
                JSONObject p = find("products", "productId", o.getString("pid"));
                String stock = o.getString("type").equals("buyout") ? "quickBuyForLeaseNum" : "leaseNum";
                p.put(stock, p.getInt(stock) + o.getInt("amount"));
                if (o.getDouble("walletUsed") > 0 || paid) {
                    double back = o.getDouble("walletUsed") + (paid ? o.getDouble("due") : 0);
                    WalletRoutes.trade(u, back, "income", "订单取消退款", o.getString("orderNum"));
                }
                return ok("").put("description", "订单已取消");
            }
            case "AppNewOrder!orderDelete": {
                if (o == null || !perm(o, "deleteOrder")) {
                    return fail("该订单不能删除");
                }
                o.put("orderState", 8);
                return ok("").put("description", "订单已删除");
            }
            case "AppNewOrder!changeLeaseOrderAppointTime":
                if (o == null || o.getInt("orderState") != 19 || o.optInt("changes") >= 2) {
                    return fail(o == null ? "订单不存在" : "该订单不能再修改预约时间");
                }
                return ok(new JSONObject().put("timeMapList", timeMap()));
            case "AppNewOrder!confirmChangeAppointTime":
                if (o == null || o.getInt("orderState") != 19 || o.optInt("changes") >= 2) {
                    return fail("该订单不能再修改预约时间");
                }
                o.put("appointmentDay", q.p("day") + " " + q.p("time")).put("changes", o.optInt("changes") + 1);
                return ok("").put("description", "修改成功");
            case "AppNewOrder!payLeaseProductByOrderNum":
            case "AppNewOrder!quickBuyLeaseProductByOrderNum": {
                if (o == null || o.getBoolean("paid") || o.getInt("orderState") == 6) {
                    return fail("该订单无需支付");
                }
                JSONObject p = find("products", "productId", o.getString("pid"));
                o.put("payNum", "P" + o.getString("orderNum"));
                return ok(new JSONObject().put("payNum", o.getString("payNum")).put("orderNum", o.getString("orderNum"))
                        .put("allLeasePrice", money(o.getDouble("rent"))).put("canUseCouponNum", String.valueOf(
                                MallRoutes.couponsForOrder(o.getString("custid"), o.getDouble("goods") + o.getDouble("install")).length()))
                        .put("allPriceJsonList", priceList(o))
                        .put("oneProMsg", new JSONObject().put("imgUrl", p.getString("colorImage"))
                                .put("dailyLeasePrice", p.getString("leasePrice")).put("amount", o.getInt("amount") + "个")
                                .put("price", p.getString("price")).put("proTitle", p.getString("title")).put("proDesc", p.optString("name"))
                                .put("categoryId", p.getString("categoryId")).put("proId", p.getString("productId"))
                                .put("orderServiceList", services(o))));
            }
            case "coupon-orderMoneyByLeasingOrder": {
                if (o == null) {
                    return fail("计算金额失败");
                }
                double due = o.getDouble("due") - couponValue(q.p("couponid"), u, o.getDouble("due"));
                double deposit = q.p("rechargestatus").equals("Y") ? Math.min(u.getDouble("deposit"), due) : 0;
                double left = due - deposit;
                return ok(new JSONObject().put("cheapPrice", Math.round(left * 100) / 100.0)
                        .put("rechargeSelectStatus", u.getDouble("deposit") > 0 ? "Y" : "N")
                        .put("rechargeJudgeStatus", u.getDouble("deposit") >= due ? "Y" : "N")
                        .put("walletSelectStatus", u.getDouble("wallet") >= left ? "Y" : "N")
                        .put("rechargeDesc", "可用押金 ¥" + money(u.getDouble("deposit"))).put("rechargeDescExtra", "")
                        .put("walletDesc", "余额 ¥" + money(u.getDouble("wallet"))));
            }
            case "AppLeasePay!payForLeaseOrderByWallet": {
                if (o == null || o.getBoolean("paid")) {
                    return fail("该订单无需支付");
                }
                double due = o.getDouble("due") - couponValue(q.p("couponid"), u, o.getDouble("due"));
                double deposit = q.p("rechargestatus").equals("Y") ? Math.min(u.getDouble("deposit"), due) : 0;
                double left = due - deposit;
                if (left > 0.001 && (!q.p("walletstatus").equals("Y") || u.getDouble("wallet") < left)) {
                    return fail("余额不足，支付失败");
                }
                u.put("deposit", u.getDouble("deposit") - deposit);
                if (left > 0.001) {
                    WalletRoutes.trade(u, -left, "expend", "订单支付", o.getString("orderNum"));
                }
                useCoupon(q.p("couponid"), u);
                paid(o);
                return ok("").put("description", "支付成功");
            }
            case "AppNewDetail!getLeaseIngOrderByCustIdAndCategoryId":
            case "AppNewDetail!getVipLeaseBuyOrderByCustIdAndCategoryId": {
                boolean vip = key.contains("Vip");
                JSONArray out = new JSONArray();
                for (JSONObject x : orders(u)) {
                    JSONObject p = find("products", "productId", x.getString("pid"));
                    int st = x.getInt("orderState");
                    if (p.getString("categoryId").equals(q.p("categoryid")) && (st == 16 || st == 19 || st == 21)
                            && (!vip || !x.optString("vipCard").isEmpty())) {
                        JSONObject d = orderJson(x).getJSONArray("singleOrderDetailList").getJSONObject(0);
                        d.put("amount", x.getInt("amount") + "个");
                        JSONObject r = new JSONObject().put("allLeasePrice", money(x.getDouble("rent"))).put("allPro", new JSONArray().put(d))
                                .put("orderBorn", x.getString("orderBorn")).put("orderNum", x.getString("orderNum"))
                                .put("numDesc", "共" + x.getInt("amount") + "个").put("errorDesc", "").put("errorCode", "0");
                        JSONObject card = cardParams(u, x.optString("vipCard"));
                        out.put(vip ? r.put("proNum", x.getInt("amount")).put("cardNumber", x.getString("vipCard"))
                                .put("limitPrice", card.get("limitPrice")).put("oneCardChangeNewNum", card.get("oneCardChangeNewNum"))
                                : r.put("ruleReplaceNum", x.getInt("amount")));
                    }
                }
                return ok(out);
            }
            case "AppNewDetail!getBuyChangeDescByOrderNum": {
                JSONObject p = find("products", "productId", q.p("pid"));
                if (o == null || p == null) {
                    return fail("订单不存在");
                }
                JSONObject old = find("products", "productId", o.getString("pid"));
                double diff = (num(p.getString("price")) - num(old.getString("price"))) * q.i("amount", 0);
                return ok(new JSONObject().put("allProPrice", money(num(p.getString("price")) * q.i("amount", 0)))
                        .put("priceDiffDesc", diff > 0 ? "需补差价 ¥" + money(diff) : "无需补差价"));
            }
            case "AppCard!firstPageForVipCard":
                return ok(new JSONObject().put("cardList", cards(u)));
            case "AppCard!getOrdersByVipCardNum": {
                JSONArray out = new JSONArray();
                for (JSONObject x : orders(u)) {
                    if (x.optString("vipCard").equals(q.p("cardnumber")) || x.optString("cardnum").equals(q.p("cardnumber"))) {
                        out.put(orderJson(x));
                    }
                }
                JSONArray shown = q.p("type").equals("one") && out.length() > 1 ? new JSONArray().put(out.get(0)) : out;
                return ok(new JSONObject().put("nickName", u == null ? "" : u.optString("nickName"))
                        .put("oneCard", new JSONObject().put("cardOrderList", shown)));
            }
            case "AppNewOrder!showAllLeaseOrderWithoutRefund": {
                JSONArray out = new JSONArray();
                for (JSONObject x : orders(u)) {
                    if (x.getInt("orderState") == 5 || x.getInt("orderState") == 6) {
                        out.put(refundJson(x));
                    }
                }
                return ok(pageOf(out, q.i("page", 1), 10, "orderLists"));
            }
            case "AppNewOrder!showOneLeaseOrderRefundDetail": {
                if (o == null) {
                    return fail("订单不存在");
                }
                JSONObject r = refundJson(o);
                double back = o.getDouble("walletUsed") + (o.getBoolean("paid") ? o.getDouble("due") : 0);
                return ok(r.put("priceList", new JSONArray().put(new JSONObject().put("desc", "退款金额").put("price", money(back))))
                        .put("statusDescList", new JSONArray().put(new JSONObject().put("desc", "取消订单").put("time", o.optString("cancelTime")))
                                .put(new JSONObject().put("desc", "退款至钱包").put("time", o.optString("cancelTime"))))
                        .put("problemDesc", "用户取消").put("ContactInfo", "400-000-0000"));
            }
            // ---- monthly rent bills ----
            case "Month!getUnPayMonthOrderNums": {
                JSONArray out = new JSONArray();
                for (JSONObject b : bills(u, "unpaid")) {
                    out.put(pick(b, "orderNum", "time"));
                }
                return ok(new JSONObject().put("monthOrderNumList", out));
            }
            case "Month!getUnPayMonthOrderByCustId": {
                int n = bills(u, "unpaid").size();
                return ok(new JSONObject().put("monthlyRentOrderStatus", n > 0 ? "1" : "0")
                        .put("monthlyRentOrderDesc", n > 0 ? "您有" + n + "笔月租账单待支付" : ""));
            }
            case "Month!showMonthlyRentOrderByCustId": {
                String[] range = q.p("time").split(",");
                JSONArray groups = new JSONArray();
                JSONObject group = null;
                for (JSONObject b : bills(u, q.p("status"))) {
                    String t = b.getString("time");
                    if (range[0].length() > 0 && (t.compareTo(range[0]) < 0 || t.compareTo(range[range.length - 1]) > 0)) {
                        continue;
                    }
                    if (group == null || !group.getString("time").equals(t)) {
                        group = new JSONObject().put("time", t).put("timeStr", b.getString("timeStr")).put("showStatus", "N")
                                .put("oneMonthOrderDesc", "").put("oneMonthOrderList", new JSONArray());
                        groups.put(group);
                    }
                    group.getJSONArray("oneMonthOrderList").put(billJson(b));
                }
                return ok(pageOf(groups, q.i("page", 1), q.i("pagesize", 10), "monthOrders"));
            }
            case "Month!showMonthlyRentOrderByOrderNum": {
                JSONObject b = null;
                JSONArray subs = new JSONArray();
                for (JSONObject x : bills(u, "")) {
                    if (x.getString("orderNum").equals(q.p("ordernum"))) {
                        if (x.getString("time").equals(q.p("time")) || (b == null && q.p("time").isEmpty())) {
                            b = x;
                        } else {
                            subs.put(pick(x, "timeStr", "rentPrice", "lastDays", "orderNum", "time"));
                        }
                    }
                }
                if (b == null) {
                    return fail("账单不存在");
                }
                JSONObject ord = find("orders", "orderNum", b.getString("orderNum"));
                JSONObject p = find("products", "productId", ord.getString("pid"));
                boolean paid = b.getBoolean("paid");
                JSONObject main = billJson(b).put("billDesc", b.getString("timeStr") + "租金").put("orderCreateTime", ord.getString("orderBorn"))
                        .put("orderInstallTime", ord.optString("appointmentDay")).put("payNeed", paid ? "N" : "Y")
                        .put("payType", paid ? "钱包支付" : "").put("payList", new JSONArray().put(new JSONObject().put("name", "租金")
                                .put("price", b.getString("rentPrice"))))
                        .put("proLists", new JSONArray().put(new JSONObject().put("imageUrl", p.getString("colorImage"))
                                .put("proId", p.getString("productId")).put("proName", p.getString("title")).put("proDesc", p.optString("name"))
                                .put("leasePrice", p.getString("leasePrice")).put("amount", ord.getInt("amount")).put("price", p.getString("price"))
                                .put("installPrice", p.getString("installPrice")).put("installAmount", ord.getInt("amount"))));
                return ok(new JSONObject().put("mainBill", main).put("orderLists", subs));
            }
            case "Month!getDynamicObtainBalanceByBillNum":
            case "Month!orderMoneyForMonthlyRentOrder": {
                JSONObject b = find("bills", "billNumber", q.p("billnumber"));
                if (b == null || u == null || b.getBoolean("paid")) {
                    return fail("账单不存在或已支付");
                }
                double rent = num(b.getString("rentPrice"));
                double wallet = u.getDouble("wallet");
                double use = Math.min(wallet, rent);
                return ok(new JSONObject().put("walletStatus", u.has("payCode") ? "Y" : "N").put("walletPay", wallet >= rent ? "Y" : "N")
                        .put("walletDeduction", wallet > 0 && wallet < rent ? "Y" : "N").put("walletPrice", money(wallet))
                        .put("walletDesc", "钱包余额 ¥" + money(wallet)).put("rentPrice", money(rent)).put("canUseCouponNum", "0")
                        .put("cheapPrice", money(rent - use)).put("realWalletPrice", money(use)).put("couponePrice", "0.00"));
            }
            case "AppLeasePay!payForMonthlyRentOrderByWallet": {
                JSONObject b = find("bills", "billNumber", q.p("billnumber"));
                if (b == null || u == null || b.getBoolean("paid")) {
                    return fail("账单不存在或已支付");
                }
                double rent = num(b.getString("rentPrice"));
                if (u.getDouble("wallet") < rent) {
                    return fail("钱包余额不足");
                }
                WalletRoutes.trade(u, -rent, "expend", "月租账单支付", b.getString("billNumber"));
                b.put("paid", true);
                return ok("").put("description", "账单支付成功");
            }
            case "AppLeasePay!payForMonthlyRentOrderBySeverSignALi":
            case "AppLeasePay!payForMonthlyRentOrderByTencent":
            case "AppLeasePay!payForSingleOrderSeverSignRecharge":
            case "AppLeasePay!payForLeaseOrderByTencentRecharge":
            case "AppLeasePay!payForLeaseOrderByAlipayBeforeLeasing":
            case "AppLeasePay!payForLeaseOrderByTencentBeforeLeasing":
            case "AppLeasePay!payForLeaseOrderSeverSign":
            case "AppLeasePay!payForLeaseOrderByTencent": {
                if (u == null) {
                    return fail("请先登录");
                }
                String tradeNo = "T" + nextId("trade", 50000);
                String fee = q.p("price").isEmpty() ? (o != null ? money(o.getDouble("due")) : "0.00") : q.p("price");
                list("payments").put(new JSONObject().put("tradeNo", tradeNo).put("custid", u.getString("id")).put("fee", fee)
                        .put("type", q.p("type")).put("orderNum", o == null ? "" : o.getString("orderNum")));   // settled on notify (WalletRoutes)
                // Real WeChat Pay takes the prepayid from its unified-order call and wants a sign
                // made with the merchant key over the sorted fields, and Alipay wants an RSA
                // signature. Here the prepay id is the local trade number, the merchant ids are
                // fixed placeholders, and each sign is only a SHA-1 of trade number and fee.
                JSONObject r = key.contains("Tencent") ? new JSONObject().put("appid", "wx-stub").put("partnerid", "stub")
                        .put("prepayid", tradeNo).put("noncestr", sha1(tradeNo).substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                        .put("sign", sha1(tradeNo + fee))
                        : new JSONObject().put("partner", "stub").put("seller_id", "pay@carshare.example").put("out_trade_no", tradeNo)
                        .put("subject", "轮毂共享").put("body", "轮毂共享订单").put("total_fee", fee)
                        .put("notify_url", "http://api.payserver.example/notify").put("sign", sha1(tradeNo + fee));
                return ok(r);
            }
            default:
                return null;
        }
    }

    /** The order named by ordernum, when it belongs to u. */
    private static JSONObject order(Req q, JSONObject u) throws Exception {
        JSONObject o = find("orders", "orderNum", q.p("ordernum").isEmpty() ? q.p("orderNum") : q.p("ordernum"));
        return o != null && u != null && o.getString("custid").equals(u.getString("id")) && o.getInt("orderState") != 8 ? o : null;
    }

    private static java.util.List<JSONObject> orders(JSONObject u) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = list("orders");
        for (int i = all.length() - 1; u != null && i >= 0; i--) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString("custid").equals(u.getString("id")) && o.getInt("orderState") != 8) {
                out.add(o);
            }
        }
        return out;
    }

    static double depositNeeded(JSONObject p, int amount) throws Exception {
        JSONObject rule = find("depositRules", "categoryId", p.getString("categoryId"));
        return num(rule.getString("oneRechargePrice")) * amount;
    }

    /** Install-time choices for the next three days. */
    static JSONArray timeMap() throws Exception {
        JSONArray out = new JSONArray();
        Calendar c = Calendar.getInstance();
        StringBuilder slots = new StringBuilder();
        JSONArray times = db.getJSONArray("installTimes");
        for (int i = 0; i < times.length(); i++) {
            slots.append(i > 0 ? "," : "").append(times.getString(i));
        }
        for (int d = 1; d <= 3; d++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            out.put(new JSONObject().put("desc", new SimpleDateFormat("MM月dd日").format(c.getTime())).put("realTime", day)
                    .put("time", slots.toString()));
        }
        return out;
    }

    /** What a coupon is measured against: the goods and installation of the order named, or of the product and number asked. */
    static double orderAmount(Req q) throws Exception {
        JSONObject o = find("orders", "orderNum", q.p("ordernum"));
        if (o != null) {
            return o.getDouble("goods") + o.getDouble("install");
        }
        JSONObject p = find("products", "productId", q.p("goodId"));
        int n = q.i("number", 0);
        return p == null ? 0 : ((q.p("type").equals("buyout") ? num(p.getString("price")) : 0) + num(p.getString("installPrice"))) * n;
    }

    private static double couponValue(String couponId, JSONObject u, double total) throws Exception {
        JSONObject c = find("coupons", "id", couponId);
        if (c == null || u == null || !c.getString("custid").equals(u.getString("id")) || c.getBoolean("used")) {
            return 0;
        }
        JSONObject r = find("couponRules", "id", c.getString("ruleId"));
        double v = num(r.getString("value"));
        if (total < num(r.getString("limit"))) {
            return 0;
        }
        return Math.min(total, r.getString("type").equals("discount") ? total * (1 - v) : v);
    }

    private static void useCoupon(String couponId, JSONObject u) throws Exception {
        JSONObject c = find("coupons", "id", couponId);
        if (c != null && c.getString("custid").equals(u.getString("id"))) {
            c.put("used", true);
        }
    }

    /** The price of an order as the confirm screen shows it; "error" when it can't be made. */
    private static JSONObject quote(Req q, JSONObject u) throws Exception {
        JSONObject p = find("products", "productId", q.p("pid"));
        int n = q.i("amount", 0);
        String type = q.p("type").isEmpty() ? "lease" : q.p("type");
        if (u == null || p == null || n <= 0) {
            return new JSONObject().put("error", u == null ? "请先登录" : "商品或数量有误");
        }
        boolean buy = type.equals("buyout");
        double rent = num(p.getString("leasePrice")) * n;
        double install = q.p("addid").isEmpty() ? num(p.getString("installPrice")) * n : 0;
        double goods = buy ? num(p.getString("price")) * n : 0;
        double coupon = couponValue(q.p("couponid"), u, goods + install);
        double wallet = q.params.containsKey("walletprice") ? Math.min(u.getDouble("wallet"), goods + install - coupon) : 0;
        double real = goods + install - coupon - wallet;
        JSONObject car = find("cars", "carId", q.p("carid"));
        JSONObject addr = null;
        JSONArray addrs = list("addresses");
        for (int i = 0; i < addrs.length(); i++) {
            JSONObject a = addrs.getJSONObject(i);
            if (a.getString("custid").equals(u.getString("id")) && a.getString("defaultStatus").equals("1")) {
                addr = a;
            }
        }
        JSONObject r = new JSONObject().put("submitStatus", "1").put("OrderErrprMes", "")
                .put("canUseCouponNum", String.valueOf(MallRoutes.couponsForOrder(u.getString("id"), goods + install).length()))
                .put("carName", car == null ? "" : MallRoutes.carName(car))
                .put("oneProductStr", new JSONObject().put("proImg", p.getString("colorImage")).put("proTitle", p.getString("title"))
                        .put("proDesc", p.optString("name")).put("proPrice", p.getString("price")).put("proDailyLeasePrice", money(num(p.getString("leasePrice"))) + "/天")
                        .put("proNum", String.valueOf(n)).put("proOneInstallPrice", p.getString("installPrice"))
                        .put("categoryId", Integer.parseInt(p.getString("categoryId"))).put("proId", p.getString("productId")))
                .put("custInstallRecipient", new JSONObject().put("personName", u.optString("realName", u.optString("nickName")))
                        .put("personPhone", u.optString("phone")).put("addrId", addr == null ? "" : addr.getString("addid")))
                .put("cardParams", cardParams(u, q.p("cardnum")))
                .put("diffPrice", "0")
                .put("paramsPrice", new JSONObject().put("allProPrice", money(goods)).put("installPrice", money(install))
                        .put("realWalletPrice", money(wallet)).put("couponPrice", money(coupon)).put("realPrice", money(real))
                        .put("freightPrice", "0.00").put("rentPrice", money(rent)))
                .put("walletParams", new JSONObject().put("walletSum", money(u.getDouble("wallet")))
                        .put("walletChangeStatus", u.getDouble("wallet") > 0 && u.has("payCode") ? "Y" : "N")
                        .put("walletUseDesc", u.has("payCode") ? "" : "请先设置支付密码")
                        .put("walletUserStatus", wallet > 0 ? "Y" : "N"));
        JSONObject old = find("orders", "orderNum", q.p("ordernum"));
        if (old != null) {
            JSONObject op = find("products", "productId", old.getString("pid"));
            r.put("replaceMsg", new JSONObject().put("orderNum", old.getString("orderNum")).put("orderBorn", old.getString("orderBorn"))
                    .put("allPro", new JSONArray().put(new JSONObject().put("amount", old.getInt("amount")).put("price", op.getString("price"))
                            .put("proTitle", op.getString("title")).put("description", op.optString("name"))
                            .put("leasePrice", op.getString("leasePrice")).put("imageUrl", op.getString("colorImage")))));
        }
        return r.put("rent", rent).put("install", install).put("coupon", coupon).put("wallet", wallet).put("real", real)
                .put("goods", goods);
    }

    private static JSONObject submit(Req q, JSONObject u) throws Exception {
        JSONObject quote = quote(q, u);
        if (quote.has("error")) {
            return fail(quote.getString("error"));
        }
        JSONObject p = find("products", "productId", q.p("pid"));
        String type = q.p("type").isEmpty() ? "lease" : q.p("type");
        boolean buy = type.equals("buyout");
        int n = q.i("amount", 0);
        String stock = buy ? "quickBuyForLeaseNum" : "leaseNum";
        if (n > p.getInt(stock)) {
            return fail("库存不足");
        }
        if (q.p("addid").isEmpty() && (find("stores", "storeId", q.p("installstoreid")) == null || q.p("timestr").isEmpty())) {
            return fail("请选择安装门店和安装时间");
        }
        if (!buy && u.getDouble("deposit") < depositNeeded(p, n)) {
            return fail("可用押金不足，请先缴纳押金");
        }
        p.put(stock, p.getInt(stock) - n);
        double locked = buy ? 0 : depositNeeded(p, n);
        u.put("deposit", u.getDouble("deposit") - locked);
        double wallet = quote.getDouble("wallet");
        String num = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + nextId("order", 1000);
        JSONObject o = new JSONObject().put("orderNum", num).put("custid", u.getString("id")).put("pid", p.getString("productId"))
                .put("amount", n).put("type", type).put("storeId", q.p("installstoreid")).put("appointmentDay", q.p("timestr"))
                .put("name", q.p("name")).put("phone", q.p("phone")).put("addid", q.p("addid")).put("note", q.p("note"))
                .put("carName", quote.getString("carName")).put("orderBorn", now()).put("rent", quote.getDouble("rent"))
                .put("install", quote.getDouble("install")).put("goods", quote.getDouble("goods")).put("coupon", quote.getDouble("coupon"))
                .put("walletUsed", wallet).put("due", quote.getDouble("real")).put("paid", false).put("isEvaluate", "0")
                .put("parentOrderNum", q.p("ordernum")).put("orderState", buy ? 25 : 22).put("depositLocked", locked)
                .put("cardnum", q.p("cardnum"));
        list("orders").put(o);
        JSONObject card = card(u, q.p("cardnum"));
        if (type.equals("exchange") && q.p("newlevel").equals("Y") && card != null && card.getInt("changeNewNum") > 0) {
            card.put("changeNewNum", card.getInt("changeNewNum") - 1);   // a swap for new ones uses a free one
        }
        useCoupon(q.p("couponid"), u);
        if (wallet > 0) {
            WalletRoutes.trade(u, -wallet, "expend", "订单支付", num);
        }
        if (o.getDouble("due") < 0.005) {
            paid(o);
        }
        return ok(new JSONObject().put("orderStatus", o.getBoolean("paid") ? "zeroOrder" : "payOrder")
                .put("realPrice", money(o.getDouble("due"))).put("finalOrderNum", num)).put("description", "订单提交成功");
    }

    /** Marks an order paid: rent that was due (17) lets the sharing go on; a new lease order gets its first monthly rent bill. */
    static void paid(JSONObject o) throws Exception {
        if (o.getInt("orderState") == 17) {
            o.put("paid", true).put("orderState", 16);
            return;
        }
        o.put("paid", true).put("orderState", o.getString("type").equals("buyout") ? 4 : 19).put("leaseStart", today());
        if (!o.getString("type").equals("buyout")) {
            JSONArray mine = cards(find("users", "id", o.getString("custid")));
            String card = mine.length() > 0 ? mine.getJSONObject(0).getString("cardNumber") : "VIP" + nextId("card", 880000);
            if (mine.length() == 0) {
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                list("cards").put(new JSONObject().put("custid", o.getString("custid")).put("cardNumber", card)
                        .put("cardImg", "http://img.shop.example/card/vip.png").put("cardName", "共享会员卡").put("changeNewNum", 1)
                        .put("limitPrice", money(num(find("products", "productId", o.getString("pid")).getString("price")) * o.getInt("amount")))
                        .put("endTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()))
                        .put("cardRulesList", new JSONArray().put(new JSONObject().put("ruleImg", "http://img.shop.example/card/rule.png")
                                .put("ruleName", "每年可免费置换一次新品"))));
            }
            o.put("vipCard", card);
            String month = new SimpleDateFormat("yyyy-MM").format(new java.util.Date());
            list("bills").put(new JSONObject().put("billNumber", "B" + nextId("bill", 7000)).put("orderNum", o.getString("orderNum"))
                    .put("custid", o.getString("custid")).put("time", month).put("timeStr", month.replace("-", "年") + "月")
                    .put("rentPrice", money(o.getDouble("rent") * 30)).put("startTime", today()).put("lastDays", "30天").put("paid", false));
        }
    }

    private static JSONArray cards(JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = list("cards");
        for (int i = 0; u != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("custid").equals(u.getString("id"))) {
                JSONObject c = new JSONObject(all.getJSONObject(i).toString());
                c.remove("custid");
                out.put(c);
            }
        }
        return out;
    }

    /** The stored VIP card of that number, when it is the user's. */
    private static JSONObject card(JSONObject u, String number) throws Exception {
        JSONObject c = find("cards", "cardNumber", number);
        return c != null && u != null && c.getString("custid").equals(u.getString("id")) ? c : null;
    }

    /** The swap screens' card fields for the user's card of that number: none gives an empty number and no free swap. */
    private static JSONObject cardParams(JSONObject u, String number) throws Exception {
        JSONObject c = card(u, number);
        return new JSONObject().put("cardNumber", c == null ? "" : number).put("limitPrice", c == null ? "0" : c.getString("limitPrice"))
                .put("oneCardChangeNewNum", c == null ? "0" : String.valueOf(c.getInt("changeNewNum")));
    }

    private static java.util.List<JSONObject> bills(JSONObject u, String status) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = list("bills");
        for (int i = all.length() - 1; u != null && i >= 0; i--) {
            JSONObject b = all.getJSONObject(i);
            if (b.getString("custid").equals(u.getString("id"))
                    && (status.isEmpty() || status.equals("paid") == b.getBoolean("paid"))) {
                out.add(b);
            }
        }
        return out;
    }

    private static JSONObject billJson(JSONObject b) throws Exception {
        return pick(b, "orderNum", "time", "billNumber", "startTime", "lastDays", "rentPrice", "timeStr")
                .put("billNumber", b.getString("billNumber")).put("payStatus", b.getBoolean("paid") ? "已支付" : "待支付")
                .put("orderNum", b.getString("orderNum"));
    }

    private static boolean perm(JSONObject o, String name) throws Exception {
        JSONArray ps = permissions(o);
        for (int i = 0; i < ps.length(); i++) {
            if (ps.getJSONObject(i).getString("permission").equals(name)) {
                return ps.getJSONObject(i).getString("flag").equals("Y");
            }
        }
        return false;
    }

    private static JSONArray permissions(JSONObject o) throws Exception {
        int s = o.getInt("orderState");
        boolean buy = o.getString("type").equals("buyout");
        JSONArray out = new JSONArray();
        for (String name : PERMISSIONS) {
            // as the list and detail screens read the states: 22/24 install fee due, 17 rent due, 25 price due
            boolean on = name.equals("cancelOrder") ? s == 22 || s == 25 || s == 19
                    : name.equals("deleteOrder") ? s == 4 || s == 5 || s == 6 || s == 20
                    : name.equals("installPricePay") ? s == 22 || s == 24
                    : name.equals("leasePricePay") ? s == 17 && !buy
                    : (name.equals("showDirectPay") || name.equals("directPay")) && s == 25 && buy;
            out.put(new JSONObject().put("permission", name).put("flag", on ? "Y" : "N").put("reason", ""));
        }
        return out;
    }

    private static JSONArray services(JSONObject o) throws Exception {
        JSONArray out = new JSONArray();
        if (o.getDouble("install") > 0) {
            out.put(new JSONObject().put("serviceName", "安装服务").put("servicePrice", money(o.getDouble("install") / o.getInt("amount")))
                    .put("serviceAmount", o.getInt("amount")));
        }
        return out;
    }

    private static JSONArray priceList(JSONObject o) throws Exception {
        return new JSONArray().put(new JSONObject().put("name", "商品金额").put("price", money(o.getDouble("goods"))))
                .put(new JSONObject().put("name", "安装费").put("price", money(o.getDouble("install"))))
                .put(new JSONObject().put("name", "优惠券").put("price", "-" + money(o.getDouble("coupon"))))
                .put(new JSONObject().put("name", "钱包抵扣").put("price", "-" + money(o.getDouble("walletUsed"))))
                .put(new JSONObject().put("name", o.getBoolean("paid") ? "实付金额" : "应付金额").put("price", money(o.getDouble("due"))));
    }

    /** An order as the lists, the home pager and the detail read it. */
    static JSONObject orderJson(JSONObject o) throws Exception {
        JSONObject p = find("products", "productId", o.getString("pid"));
        JSONObject item = MallRoutes.item(p, null);
        double total = o.getDouble("goods") + o.getDouble("install");
        // the days shared so far, from the start of the lease (the screens add 天)
        long days = o.has("leaseStart") ? (System.currentTimeMillis()
                - new SimpleDateFormat("yyyy-MM-dd").parse(o.getString("leaseStart")).getTime()) / 86400000L : 0;
        JSONObject detail = new JSONObject().put("amount", o.getInt("amount")).put("allLeasePrice", money(o.getDouble("rent")))
                .put("allPrice", money(total)).put("lastDaysStr", String.valueOf(days))
                .put("itemCode", p.getString("productId")).put("description", p.getString("title")).put("title", p.getString("title"))
                .put("adapterCar", item.getString("adapterCar")).put("price", p.getString("price")).put("imageUrl", p.getString("colorImage"))
                .put("chitemCode", p.getString("productId")).put("leasePrice", money(num(p.getString("leasePrice"))))
                .put("installPrice", p.getString("installPrice")).put("isEvaluate", o.getString("isEvaluate"))
                .put("installAmount", o.getDouble("install") > 0 ? o.getInt("amount") : 0).put("nowLeaseDays", days)
                .put("orderServiceList", services(o));
        return new JSONObject().put("orderNum", o.getString("orderNum")).put("orderBorn", o.getString("orderBorn"))
                .put("orderState", o.getInt("orderState")).put("orderSum", money(total))
                .put("orderPriceparams", new JSONObject().put("freightprice", "0.00").put("nowLeasePrice", money(o.getDouble("rent"))))
                .put("permissionButton", permissions(o)).put("replacementOrderNum", "").put("parentOrderNum", o.optString("parentOrderNum"))
                .put("originalOrderType", "").put("showVIPCardAfterPagFlag", o.has("vipCard") ? "Y" : "N").put("proType", "new")
                .put("singleOrderDetailList", new JSONArray().put(detail));
    }

    private static JSONObject refundJson(JSONObject o) throws Exception {
        JSONObject p = find("products", "productId", o.getString("pid"));
        return new JSONObject().put("orderNum", o.getString("orderNum")).put("submitTime", o.getString("orderBorn"))
                .put("orderStatusStr", o.getInt("orderState") == 5 ? "已取消退款中" : "已取消").put("orderSum", money(o.getDouble("goods") + o.getDouble("install")))
                .put("paySum", money(o.getDouble("walletUsed") + (o.getBoolean("paid") ? o.getDouble("due") : 0))).put("orderPayStr", "钱包")
                .put("proList", new JSONArray().put(new JSONObject().put("imageUrl", p.getString("colorImage"))
                        .put("childItemId", p.getString("productId")).put("description", p.getString("title"))
                        .put("adapterCar", MallRoutes.item(p, null).getString("adapterCar")).put("amount", o.getInt("amount"))));
    }

    private static JSONObject pageOf(JSONArray all, int page, int size, String name) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.length() && i < page * size; i++) {
            out.put(all.get(i));
        }
        return new JSONObject().put(name, out).put("totalPage", Math.max(1, (all.length() + size - 1) / size));
    }
}
