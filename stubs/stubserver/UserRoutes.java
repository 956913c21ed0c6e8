/*
 * Answers account requests by key from handle, reading and changing the shared lists that
 * StubServer's find and list give; a null return means the key is not handled here. SMS codes live
 * only in the static codes map, so checkCode accepts a code only after sendCode has stored one for
 * that phone and type, and a type 0 code can only be sent once the captcha from newCaptcha has
 * been set and is matched. New accounts made by newUser also get a coupon and 100 points and carry
 * a gift flag, which login reports once and then removes while issuing a token into StubServer's
 * tokens map.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static stubserver.StubServer.*;

/**
 * Server stand-in, account part: SMS codes (printed on the log), picture captcha, register, login,
 * third-party login and phone binding, passwords, profile and avatar, referral codes and their QR codes,
 * points, addresses, feedback.
 */
class UserRoutes {

    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    static String captcha = "";

    static void newCaptcha() {
        captcha = String.valueOf(1000 + random.nextInt(9000));
        log("captcha image code: " + captcha);
    }

    /** "Sends" an SMS code: keeps it per phone and type and prints it. */
    static void sendCode(String phone, String type) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone + "/" + type, code);
        log("SMS to " + phone + " (type " + type + "): code " + code);
    }

    static String code(String phone, String type) {
        return codes.get(phone + "/" + type);
    }

    static boolean checkCode(String phone, String type, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone + "/" + type));
    }

    static Object handle(String key, Req q) throws Exception {
        switch (key) {
            case "user-sendMessagessl": {
                String phone = q.p("phone");
                String type = q.p("type");
                JSONObject owner = find("users", "phone", phone);
                if (!phone.matches("1\\d{10}")) {
                    return fail("手机号有误");
                }
                if (type.equals("0") && (captcha.isEmpty() || !captcha.equalsIgnoreCase(q.p("imageidentification")))) {
                    return fail("图形验证码错误");
                }
                if (type.equals("0") && owner != null) {
                    return fail("该手机号已注册");
                }
                if ((type.equals("1") || type.equals("5")) && owner == null) {
                    return fail("该手机号未注册");
                }
                sendCode(phone, type);
                String status = owner == null ? "new" : type.equals("6") ? "old" : owner.optString("password").isEmpty() ? "olda" : "oldb";
                return ok(new JSONObject().put("authTimes", 3).put("custStatus", status)).put("description", "验证码发送成功");
            }
            case "user-checkPhoneCodeNewssl": {
                String phone = q.p("phone");
                if (!checkCode(phone, q.p("type"), q.p("authCode"))) {
                    return fail("验证码错误");
                }
                if (!q.p("type").equals("0")) {
                    return ok("").put("description", "验证成功");
                }
                if (find("users", "phone", phone) != null) {
                    return fail("该手机号已注册");
                }
                if (!q.p("referralCode").isEmpty() && find("users", "validateCode", q.p("referralCode")) == null) {
                    return fail("无效的推荐码");
                }
                JSONObject u = newUser().put("phone", phone).put("phoneAuthentication", phone)
                        .put("password", sha1(q.p("password"))).put("otherValidateCode", q.p("referralCode"))
                        .put("nickName", "用户" + phone.substring(7));
                return login(u, "注册成功", "new");
            }
            case "user-loginssl": {
                String name = q.p("userName");
                JSONObject u = find("users", name.contains("@") ? "mail" : "phone", name);
                if (u == null || !u.optString("password").equals(q.p("password"))) {
                    return fail("账户或密码不正确");
                }
                return login(u, "登录成功", "old");
            }
            case "user-thirdLoginNewssl": {
                String kind = q.p("loginType").equals("qq") ? "qq" : "wechat";
                JSONObject u = find("users", kind + "_open_id", q.p("openId"));
                String status = "old";
                if (u == null) {
                    status = "new";
                    u = newUser().put("nickName", q.p("nickName")).put("photo", q.p("avatar"))
                            .put("sex", "2".equals(q.p("gender")) || "女".equals(q.p("gender")) ? "1" : "0");
                }
                u.put(kind + "_open_id", q.p("openId")).put(kind + "_nickname", q.p("nickName"))
                        .put(kind + "_avatar", q.p("avatar")).put(kind + "_unionid", q.p("unionid")).put("thirdlogin_type", kind);
                return login(u, "登录成功", status);
            }
            case "user-updatePasswordssl": {
                JSONObject u = find("users", "phone", q.p("phone"));
                if (u == null && !q.p("mail").isEmpty()) {
                    u = find("users", "mail", q.p("mail"));
                }
                if (u == null) {
                    return fail("账户不存在");
                }
                boolean byCode = q.params.containsKey("authCode");
                if (byCode ? !checkCode(q.p("phone"), "1", q.p("authCode")) : !u.optString("password").equals(q.p("oldpassword"))) {
                    return fail(byCode ? "验证码错误" : "旧密码不正确");
                }
                u.put("password", q.p("password"));
                return ok("").put("description", "密码修改成功");
            }
            case "user-getCustomerssl": {
                JSONObject u = customer(q, "custid", "id");
                return u == null ? fail("用户不存在") : ok(new JSONObject().put("customer", customerJson(u)));
            }
            case "user-updateCustomerssl": {
                JSONObject u = customer(q, "id", "oauthId");
                if (u == null) {
                    return fail("用户不存在");
                }
                for (String f : new String[]{"sex", "realName", "nickName", "birthday"}) {
                    if (q.params.containsKey(f)) {
                        u.put(f, q.p(f));
                    }
                }
                return ok(new JSONObject().put("customer", customerJson(u))).put("description", "修改成功");
            }
            case "user-uploadPhoto": {
                JSONObject u = customer(q, "id", "oauthId");
                byte[] file = q.files.get("fileList");
                if (u == null || file == null) {
                    return fail("上传失败");
                }
                String path = "/upload/avatar/" + u.getString("id") + "-" + nextId("upload", 0) + ".jpg";
                uploads.put(path, file);
                u.put("photo", "http://img.shop.example" + path);
                return ok(new JSONObject().put("photoUrl", u.getString("photo")));
            }
            case "user-bindingCustomerMobilessl":
            case "user-changeOauthPhonessl":
            case "user-normalOauthPhonessl": {
                JSONObject u = customer(q, "id", "custid");
                String phone = q.p("phone");
                String type = q.p("type");
                JSONObject other = find("users", "phone", phone);
                if (u == null || !checkCode(phone, type, q.p("authCode") + q.p("authcode"))) {
                    return fail("验证码错误");
                }
                if (other != null && other != u) {
                    return fail("该手机号已被其他账户使用");
                }
                u.put("phone", phone).put("phoneAuthentication", phone);
                if (key.equals("user-normalOauthPhonessl")) {
                    return login(u, "认证成功", "old");
                }
                JSONObject r = ok("success").put("description", "绑定成功");
                return r.put("phone", phone).put("phoneAuthentication", phone);
            }
            case "user-thirdOauthPhonessl":
            case "user-newBindPhonessl": {
                JSONObject u = customer(q, "custid");
                String phone = q.p("phone");
                if (u == null || !checkCode(phone, key.startsWith("user-third") ? "7" : "6", q.p("authcode"))) {
                    return fail("验证码错误");
                }
                JSONObject owner = find("users", "phone", phone);
                if (owner != null && owner != u) {
                    if (!owner.optString("password").isEmpty() && !owner.getString("password").equals(sha1(q.p("password")))) {
                        return fail("密码不正确");
                    }
                    for (String f : new String[]{"open_id", "nickname", "avatar", "unionid"}) {
                        String k = (q.p("logintype").equals("qq") ? "qq_" : "wechat_") + f;
                        owner.put(k, u.optString(k));
                    }
                    remove(list("users"), u);
                    u = owner;
                }
                if (!q.p("password").isEmpty() && (owner == null || u.optString("password").isEmpty())) {
                    u.put("password", sha1(q.p("password")));
                }
                u.put("phone", phone).put("phoneAuthentication", phone).put("otherValidateCode", q.p("recommendcode"));
                return login(u, "绑定成功", "old");
            }
            case "AppNewOrder!verifyReferralCode":
                return ok(find("users", "validateCode", q.p("referralcode")) != null ? "1" : "0");
            case "user-getReferralCode": {
                JSONObject u = customer(q, "id", "oauthId");
                return u == null ? fail("请先登录")
                        : ok(new JSONObject().put("url", referralLink(u)));
            }
            case "user-getMyInvitationQRCodessl": {
                JSONObject u = customer(q, "custid");
                return u == null ? fail("获取二维码失败，请稍后再试") : ok(new JSONObject().put("referrerQRImg",
                        new JSONObject().put("originalQRImg", "http://img.shop.example/qr/" + u.getString("validateCode") + ".png")));
            }
            case "point-pointList": {
                JSONObject u = customer(q, "id", "oauthId");
                if (u == null) {
                    return fail("请先登录");
                }
                JSONArray mine = new JSONArray();
                JSONArray all = list("points");
                int total = 0;
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject p = all.getJSONObject(i);
                    if (p.getString("custid").equals(u.getString("id"))) {
                        mine.put(p);
                        total += p.getInt("flag") == 1 ? -p.getInt("point") : p.getInt("point");
                    }
                }
                int size = q.i("pageSize", 13);
                int pageNo = q.i("pageNo", 1);
                JSONArray list = new JSONArray();
                for (int i = (pageNo - 1) * size; i < mine.length() && i < pageNo * size; i++) {
                    list.put(mine.get(i));
                }
                return ok(new JSONObject().put("points", String.valueOf(total)).put("pageBean", new JSONObject()
                        .put("currentPage", String.valueOf(pageNo)).put("totalPage", String.valueOf(Math.max(1, (mine.length() + size - 1) / size)))
                        .put("list", list)));
            }
            case "customerudid.do":
                return ok("");
            case "index-addCustOpinion": {
                if (q.p("content").trim().isEmpty()) {
                    return fail("请填写反馈内容");
                }
                list("opinions").put(new JSONObject().put("custid", q.p("custid")).put("content", q.p("content"))
                        .put("orderNum", q.p("orderNum")).put("time", now()));
                return ok("").put("description", "反馈已提交");
            }
            // ---- delivery addresses ----
            case "LeaseAddr!addOneLeaseReceiveAddress":
            case "LeaseAddr!updateOneLeaseReceiveAddress": {
                JSONObject a = key.contains("add") ? null : address(q);
                if (customer(q, "custid") == null || (a == null && !key.contains("add"))) {
                    return ok("0");
                }
                if (a == null) {
                    boolean first = addresses(q.p("custid")).length() == 0;
                    a = new JSONObject().put("addid", nextId("address", 400)).put("custid", q.p("custid")).put("defaultStatus", first ? "1" : "0");
                    list("addresses").put(a);
                }
                JSONObject town = find("regions", "code", q.p("townid"));
                a.put("name", q.p("name")).put("phone", q.p("phone")).put("areaid", q.p("areaid")).put("townid", q.p("townid"))
                        .put("town", town == null ? "" : town.getString("name")).put("addrDesc", q.p("address"))
                        .put("addressdetail", q.p("addressdetail"));
                return ok("1");
            }
            case "LeaseAddr!showAllLeaseReceiveAddress":
                return ok(addresses(q.p("custid")));
            case "LeaseAddr!deleteLeaseReceiveAddress": {
                JSONObject a = address(q);
                if (a == null) {
                    return ok("0");
                }
                remove(list("addresses"), a);
                return ok("1");
            }
            case "LeaseAddr!setDefaultLeaseReceiveAddress": {
                JSONObject a = address(q);
                if (a == null) {
                    return ok("0");
                }
                JSONArray mine = addresses(q.p("custid"));
                for (int i = 0; i < mine.length(); i++) {
                    mine.getJSONObject(i).put("defaultStatus", "0");
                }
                a.put("defaultStatus", "1");
                return ok("1");
            }
            default:
                return null;
        }
    }

    private static String referralLink(JSONObject u) throws Exception {
        return "http://api.example/page/register.html?refeCode=" + u.getString("validateCode");
    }

    /** The PNG of a user's QR code (the referral link) at the address that user-getMyInvitationQRCodessl gives, or null. */
    static byte[] qrImage(String path) throws Exception {
        Matcher m = Pattern.compile("/qr/(\\w+)\\.png$").matcher(path);
        JSONObject u = m.find() ? find("users", "validateCode", m.group(1)) : null;
        if (u == null) {
            return null;
        }
        BitMatrix matrix = new QRCodeWriter().encode(referralLink(u), BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject address(Req q) throws Exception {
        JSONObject a = find("addresses", "addid", q.p("id"));
        return a != null && a.getString("custid").equals(q.p("custid")) ? a : null;
    }

    private static JSONArray addresses(String custid) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = list("addresses");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("custid").equals(custid)) {
                out.put(all.get(i));
            }
        }
        return out;
    }

    private static JSONObject newUser() throws Exception {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append((char) ('A' + random.nextInt(26)));
        }
        JSONObject u = new JSONObject().put("id", nextId("user", 1000)).put("validateCode", code.toString())
                .put("wallet", 0.0).put("deposit", 0.0).put("sex", "0").put("photo", "").put("phone", "");
        list("users").put(u);
        list("coupons").put(new JSONObject().put("id", nextId("coupon", 100)).put("custid", u.getString("id"))
                .put("ruleId", "C1").put("used", false));
        list("points").put(new JSONObject().put("custid", u.getString("id")).put("creatTime", now()).put("flag", 0)
                .put("point", 100).put("source", "注册奖励"));
        u.put("gift", true);
        return u;
    }

    /** The login answer: a new token and the customer. */
    static JSONObject login(JSONObject u, String description, String custStatus) throws Exception {
        String token = sha1(u.getString("id") + System.nanoTime());
        tokens.put(token, u.getString("id"));
        boolean gift = u.optBoolean("gift");
        u.remove("gift");
        return ok(new JSONObject().put("oauth_token", token).put("refresh_token", sha1(token)).put("custStatus", custStatus)
                .put("authOrNot", "Y").put("isGivingSuccess", gift ? "1" : "0").put("customer", customerJson(u)))
                .put("description", description);
    }

    static JSONObject customerJson(JSONObject u) throws Exception {
        JSONObject c = pick(u, "id", "nickName", "homeAddress", "phone", "photo", "phoneAuthentication", "mail", "realName",
                "sex", "birthday", "qq_avatar", "qq_nickname", "qq_open_id", "qq_unionid", "wechat_avatar", "wechat_nickname",
                "wechat_open_id", "wechat_unionid", "expire_time", "signature", "url", "thirdlogin_type", "validateCode",
                "otherValidateCode");
        JSONObject f = ForumRoutes.signOn(u);
        return c.put("bbsid", f.getString("id")).put("token", f.getString("token")).put("score", f.optInt("gold")).put("mission", "");
    }
}
