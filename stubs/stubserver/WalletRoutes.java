/*
 * Handles the payment callback under the key notify and each key starting with AppWallet!, which
 * must name a customer through custid and then works on that user's wallet and deposit fields; any
 * other key gives null. Balance changes made through trade round the wallet to cents and append a
 * record to the trades list. payCodeOk refuses everything until a pay password is set. Replacing
 * an existing pay password needs either the wallet SMS check or the old password first, and
 * setPayCodeWallet clears both flags afterwards.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.*;

/**
 * Server stand-in, wallet part: balance and deposit, pay password (with an SMS check), moving money
 * between balance and deposit, withdrawals, the trade history and top-up offers.
 */
class WalletRoutes {

    static Object handle(String key, Req q) throws Exception {
        if (key.equals("notify")) {   // the payment service's call to notify_url once the user has paid
            JSONObject p = find("payments", "tradeNo", q.p("out_trade_no"));
            JSONObject payer = p == null ? null : find("users", "id", p.getString("custid"));
            if (payer == null || p.has("paid") || !"TRADE_SUCCESS".equals(q.p("trade_status"))) {
                return fail("unknown trade");
            }
            p.put("paid", true);
            if (p.getString("type").equals("wallet")) {
                trade(payer, num(p.getString("fee")), "income", "钱包充值", p.getString("tradeNo"));
            } else if (p.getString("type").equals("recharge")) {
                payer.put("deposit", payer.getDouble("deposit") + num(p.getString("fee")));
            } else if (find("orders", "orderNum", p.getString("orderNum")) != null) {
                OrderRoutes.paid(find("orders", "orderNum", p.getString("orderNum")));
            }
            return ok("");
        }
        if (!key.startsWith("AppWallet!")) {
            return null;
        }
        JSONObject u = customer(q, "custid");
        if (u == null) {
            return fail("请先登录");
        }
        double wallet = u.getDouble("wallet");
        double deposit = u.getDouble("deposit");
        switch (key.substring(10)) {
            case "toWalletMainPage":
                return ok(new JSONObject().put("totalMoney", money(wallet)).put("custStatus", u.has("payCode") ? "other" : "first")
                        .put("giveStr", "充值享赠送").put("rechargeStatus", "Y").put("backStatus", deposit > 0 ? "Y" : "N")
                        .put("allLeasePrice", money(deposit + lockedDeposit(u))).put("selfLeasePrice", money(deposit))
                        .put("rechargeDesc", "押金可随时退还"));
            case "sendMessageForWallet": {
                String phone = q.p("phone");
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号有误");
                }
                UserRoutes.sendCode(phone, "wallet");
                return ok("").put("description", "验证码已发送");
            }
            case "verifyPhoneCodeWallet":
                if (!UserRoutes.checkCode(q.p("phone"), "wallet", q.p("authcode"))
                        || !(q.p("phone").equals(u.optString("phone")) || q.p("phone").equals(u.optString("phoneAuthentication")))) {
                    return fail("验证码错误");
                }
                u.put("payCodeResetAllowed", true);
                return ok(new JSONObject().put("custStatus", u.has("payCode") ? "other" : "first"));
            case "setPayCodeWallet":
                if (u.has("payCode") && !u.optBoolean("payCodeResetAllowed") && !u.optBoolean("payCodeChecked")) {
                    return fail("请先验证手机或原支付密码");
                }
                u.put("payCode", q.p("newcode")).remove("payCodeResetAllowed");
                u.remove("payCodeChecked");
                return ok("").put("description", "支付密码设置成功");
            case "verifyOldPayCodeWallet":
                if (!q.p("oldcode").equals(u.optString("payCode"))) {
                    return fail("支付密码错误");
                }
                u.put("payCodeChecked", true);
                return ok("").put("description", "验证成功");
            case "rechargeForWallet":
            case "calculatAllRecharge": {
                JSONArray rules = db.getJSONArray("depositRules");
                double need = 0;
                String detail = q.p("detail");
                for (int i = 0; i < 2 && detail.contains("%"); i++) {
                    detail = java.net.URLDecoder.decode(detail, "UTF-8");
                }
                for (String part : detail.split(",")) {
                    String[] kv = part.split(":");
                    JSONObject rule = kv.length == 2 ? find("depositRules", "categoryId", kv[0]) : null;
                    need += rule == null ? 0 : num(rule.getString("oneRechargePrice")) * num(kv[1]);
                }
                return ok(new JSONObject().put("allRecharge", money(deposit + lockedDeposit(u))).put("canUseRecharge", money(deposit))
                        .put("ruleMapList", rules).put("allSelectRecharge", money(need)).put("payRecharge", money(Math.max(0, need - deposit))));
            }
            case "walletMoneyToRecharge": {
                double amount = num(q.p("payRecharge"));
                if (!payCodeOk(q, u, q.p("payRecharge")) || amount <= 0 || amount > wallet) {
                    return ok(new JSONObject().put("dealResult", "fail")
                            .put("dealResultDesc", amount > wallet ? "钱包余额不足" : "支付密码错误"));
                }
                trade(u, -amount, "expend", "余额缴纳押金", "");
                u.put("deposit", deposit + amount);
                return ok(new JSONObject().put("dealResult", "success").put("dealResultDesc", "押金支付成功"));
            }
            case "getWalletRechargeListToWithdraw":
            case "getWalletListToWithdraw": {
                boolean dep = key.endsWith("RechargeListToWithdraw");
                double have = dep ? deposit : wallet;
                JSONArray accounts = new JSONArray();
                if (have > 0) {
                    accounts.put(new JSONObject().put("tradeChannelDesc", dep ? "退回钱包" : "支付宝").put("tradeChannelCust", dep ? "钱包余额" : "")
                            .put("tradeChannelMoney", money(have)).put("oneTradeChannelId", dep ? "wallet" : "reward")
                            .put("tradeChannelCanExpendMoney", money(have)).put("onePurseNo", "PURSE" + u.getString("id")));
                }
                return ok(new JSONObject().put("totalMoney", money(have)).put("withdrawMoney", money(have)).put("userAccountList", accounts));
            }
            case "comfirmWalletList": {
                double sum = sumDetail(q.p("sumdetail"));
                if (sum <= 0 || sum > wallet) {
                    return fail("提现金额有误");
                }
                return ok(new JSONObject().put("tradeNote", q.p("tradenote")).put("tradeTotal", money(sum))
                        .put("tradeList", new JSONArray().put(new JSONObject().put("tradeChannelId", "reward").put("tradeChannelCust", q.p("custname"))
                                .put("sum", money(sum)).put("reachTime", "1-3个工作日").put("account", q.p("custno")).put("notice", ""))));
            }
            case "submitWalletList":
            case "submitRechargeWalletList": {
                boolean dep = key.endsWith("RechargeWalletList");
                double sum = sumDetail(q.p("sumdetail"));
                boolean codeOk = payCodeOk(q, u, q.p("sumdetail"));
                if (!codeOk || sum <= 0 || sum > (dep ? deposit : wallet)) {
                    return fail(!codeOk ? "支付密码错误" : "金额有误");
                }
                JSONObject t;
                if (dep) {
                    u.put("deposit", deposit - sum);
                    t = trade(u, sum, "income", "押金退回钱包", q.p("tradenote"));
                } else {
                    t = trade(u, -sum, "expend", "提现到 " + q.p("custno"), q.p("tradenote"));
                }
                return ok(new JSONObject().put("reachTime", dep ? "已到账" : "1-3个工作日").put("tardeRecordId", t.getString("id")))
                        .put("description", dep ? "押金已退回钱包" : "提现申请已提交");
            }
            case "bindBankCard":
                if (!UserRoutes.checkCode(q.p("phone"), "wallet", q.p("authcode"))) {
                    return fail("验证码错误");
                }
                list("bankCards").put(new JSONObject().put("custid", u.getString("id")).put("cardNo", q.p("cardNo"))
                        .put("realName", q.p("realName")).put("idCard", q.p("idCard")).put("phone", q.p("phone")));
                return ok("").put("description", "银行卡绑定成功");
            case "clickCashToWallet": {
                double price = num(q.p("price"));
                JSONArray rules = db.getJSONArray("chargeRules");
                String bonus = "";
                for (int i = 0; i < rules.length(); i++) {
                    bonus = price >= num(rules.getJSONObject(i).getString("minPrice")) ? rules.getJSONObject(i).getString("desc") : bonus;
                }
                return ok(new JSONObject().put("tradeLimitDesc", "单笔充值不超过 5000 元").put("ruleList", rules)
                        .put("tradeDesc", bonus.isEmpty() ? "充值 " + money(price) + " 元" : bonus));
            }
            case "getWalletTradeByCondition": {
                JSONArray out = new JSONArray();
                JSONArray all = list("trades");
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject t = all.getJSONObject(i);
                    if (t.getString("custid").equals(u.getString("id"))
                            && (q.p("type").isEmpty() || q.p("type").equals(t.getString("tradeOverallType")))) {
                        out.put(tradeJson(t, "expenditionDetail"));
                    }
                }
                JSONArray page = new JSONArray();
                int pageNo = q.i("pageno", 1);
                for (int i = (pageNo - 1) * 10; i < out.length() && i < pageNo * 10; i++) {
                    page.put(out.get(i));
                }
                return ok(new JSONObject().put("tradeList", new JSONObject().put("list", page)));
            }
            case "getRecordDetailByRecordId": {
                JSONObject t = find("trades", "id", q.p("recordid"));
                return t == null || !t.getString("custid").equals(u.getString("id")) ? fail("记录不存在") : ok(tradeJson(t, "tradeDetail"));
            }
            default:
                return null;
        }
    }

    /** Deposit held by the customer's orders in progress (not withdrawable). */
    private static double lockedDeposit(JSONObject u) throws Exception {
        double sum = 0;
        JSONArray all = list("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            sum += o.getString("custid").equals(u.getString("id")) ? o.optDouble("depositLocked", 0) : 0;
        }
        return sum;
    }

    /** The pay password, or after a fingerprint check the app's custcode: sha1 of the customer id and the signed text. */
    private static boolean payCodeOk(Req q, JSONObject u, String signed) throws Exception {
        return u.has("payCode") && (q.p("code").equals(u.optString("payCode")) || q.p("custcode").equals(sha1(u.getString("id") + signed)));
    }

    private static double sumDetail(String detail) {
        double sum = 0;
        for (String part : detail.split(",")) {
            String[] f = part.split(":");
            sum += f.length > 1 ? num(f[1]) : 0;
        }
        return sum;
    }

    /** Changes the balance by amount and records the trade. */
    static JSONObject trade(JSONObject u, double amount, String kind, String desc, String note) throws Exception {
        u.put("wallet", Math.round((u.getDouble("wallet") + amount) * 100) / 100.0);
        JSONObject t = new JSONObject().put("id", nextId("tradeRecord", 80000)).put("custid", u.getString("id"))
                .put("tradeOverallType", kind).put("tradeDetailTypeDesc", desc).put("sum", money(Math.abs(amount)))
                .put("tradeTime", now()).put("note", note);
        list("trades").put(t);
        return t;
    }

    private static JSONObject tradeJson(JSONObject t, String detailKey) throws Exception {
        boolean in = t.getString("tradeOverallType").equals("income");
        String sum = t.getString("sum");
        return pick(t, "id", "tradeDetailTypeDesc", "tradeTime", "tradeOverallType", "note")
                .put(in ? "deposittionSum" : "expenditionSum", sum).put(in ? "incomeStatus" : "expendStatus", "1")
                .put(in ? "incomeStatusDesc" : "expendStatusDesc", "已完成").put("sum", sum).put("status", "1").put("statusDesc", "已完成")
                .put(detailKey, new JSONArray().put(new JSONObject().put("expendChannelSign", "钱包").put("sum", sum).put("status", "已完成")));
    }
}
