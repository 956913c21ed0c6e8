/*
 * Maps a route key to a JSON answer and returns null for any key it does not handle, so the caller
 * can try other route classes. Most answers are built from the shared db object, wrapped by the ok
 * and fail helpers statically imported from StubServer. Some routes append to or remove from the
 * lists that list(...) returns (coupons, collects, notifies, evaluations) or store uploaded bytes
 * in uploads, so later calls in the same run see those changes. Shared helpers such as stores,
 * fitting, item, page, plans and faceValue turn stored products, cars, stores and coupon rules
 * into the shapes the screens read, and page cuts a list into 1-based pages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.*;

/**
 * Server stand-in, shop part: home tab, app version, cars, products, stores, regions, coupons,
 * follows, stock notices and reviews. Answers come from data.json and the run's state.
 */
class MallRoutes {

    static Object handle(String key, Req q) throws Exception {
        switch (key) {
            case "appversion-getAppVersion": {
                JSONObject v = db.getJSONObject("appVersion");
                JSONObject r = pick(v, "latestVersion", "url", "functions");
                return r.put("must", v.getString("latestVersion").equals(q.p("currentVersion")) ? -1 : v.getInt("must"));
            }
            case "appAgreement!getGululuPrivacyAgreement":
                return new JSONObject().put("status", 0).put("openUrl", db.getString("privacyUrl"));
            case "LeaseAppDetail!selectAllFirstPageImages":
                return new JSONObject().put("status", 0).put("shareJSONObjectList", db.getJSONArray("banners"));
            case "LeaseAppDetail!selectAllSecondPageImages":
                return new JSONObject().put("status", 0).put("shareJSONObjectList", db.getJSONArray("cashback"));
            case "AppNewDetail!showDynamicBroadcast":
                return ok(new JSONObject().put("allBroadcast", db.getJSONArray("broadcasts")));
            case "index-getAllInstallStoreByCustLocation":
                return ok(new JSONObject().put("installList", stores(q)));
            case "AppNewProduct!getHotLeaseProduct":
            case "AppNewProduct!getHotRecommendProduct":
                return hotProducts(q);
            case "index-getCustServiceContact":
                return ok(db.getJSONObject("serviceContact"));
            case "ipam-getIPAM": {
                String parent = q.p("areaCode") + q.p("cityCode") + q.p("provinceCode");
                JSONArray out = new JSONArray();
                JSONArray regions = list("regions");
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject r = regions.getJSONObject(i);
                    if (r.getString("parentId").equals(parent)) {
                        out.put(new JSONObject().put("code", r.getString("code")).put("id", i + 1)
                                .put("level", r.getString("code").length() / 2).put("name", r.getString("name"))
                                .put("parentId", parent));
                    }
                }
                return ok(new JSONObject().put("listForm", out));
            }
            // ---- cars ----
            case "index-getCarBrands":
                return ok(new JSONObject().put("brands", db.getJSONArray("brands")));
            case "index-getCarSeries":
                return ok(new JSONObject().put("Series", carField(q, "serialName", null)));
            case "index-getYearBySNameBId":
                return ok(new JSONObject().put("list", carField(q, "timeToMarket", q.p("serialName"))));
            case "index-getCarType": {
                JSONArray out = new JSONArray();
                JSONArray cars = db.getJSONArray("cars");
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject c = cars.getJSONObject(i);
                    if (c.getString("brandId").equals(q.p("brandId")) && c.getString("serialName").equals(q.p("serialName"))
                            && c.getString("timeToMarket").equals(q.p("year"))) {
                        out.put(new JSONObject().put("name", c.getString("name")).put("carId", c.getString("carId"))
                                .put("showStatus", fitting(c.getString("carId")).length() > 0 ? "Y" : "N"));
                    }
                }
                return ok(new JSONObject().put("list", out));
            }
            case "index-getCar": {
                JSONObject car = find("cars", "carId", q.p("carId"));
                return car == null ? fail("没有该车型") : ok(new JSONObject().put("car", car));
            }
            case "AppNewDetail!showAllAdaptProductByProId": {
                JSONObject p = find("products", "productId", q.p("pid"));
                if (p == null || q.i("page", 1) > 1) {
                    return fail("已加载全部数据");
                }
                JSONArray out = new JSONArray();
                JSONArray ids = p.getJSONArray("carIds");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject c = find("cars", "carId", ids.getString(i));
                    out.put(new JSONObject().put("carName", c.getString("serialName"))
                            .put("carNameList", new JSONArray().put(new JSONObject().put("name", carName(c)))));
                }
                return ok(out);
            }
            case "AppDetailPage!selectAllCarSerialByChildItemId": {
                JSONObject p = find("products", "productId", q.p("chitemid"));
                JSONArray out = new JSONArray();
                for (int i = 0; p != null && i < p.getJSONArray("carIds").length(); i++) {
                    out.put(find("cars", "carId", p.getJSONArray("carIds").getString(i)).getString("serialName"));
                }
                return ok(out);
            }
            // ---- products ----
            case "AppNewProduct!showAllLeaseProductFirstTime":
            case "AppNewProduct!showAllProductByParamsNew":
                return productList(q);
            case "search-selectHub":
            case "search-selectTyre": {
                JSONArray out = new JSONArray();
                boolean hub = key.endsWith("Hub");
                JSONArray ps = db.getJSONArray("products");
                for (int i = 0; i < ps.length(); i++) {
                    JSONObject p = ps.getJSONObject(i);
                    String[] pcd = (p.optString("pcd") + "x").split("x", -1);
                    if (p.getString("categoryId").equals(hub ? "1" : "2") && matches(p, "size", q.p("tyreSize"))
                            && matches(p, "banner", q.p("banner")) && matches(p, "treadWidth", q.p("treadWidth"))
                            && matches(p, "flatRatio", q.p("flatRatio")) && matches(p, "j", q.p("j"))
                            && matches(p, "cb", q.p("cb")) && matches(p, "et", q.p("et"))
                            && matches(pcd[0], q.p("pcdHoleSite")) && matches(pcd[1], q.p("pcdRadius"))
                            && matches(p, "speedRating", q.p("speedRating")) && matches(p, "deadweightratio", q.p("deadweightratio"))) {
                        out.put(item(p, null));
                    }
                }
                return ok(new JSONObject().put("lists", page(out, q.i("pageNo", 1), 10)));
            }
            case "AppNewDetail!showOneProductById":
                return productDetail(q);
            case "AppNewDetail!showAllProductParamsById": {
                JSONObject p = find("products", "productId", q.p("id"));
                if (p == null) {
                    return fail("商品不存在");
                }
                JSONArray out = new JSONArray();
                JSONArray ps = db.getJSONArray("products");
                for (int i = 0; i < ps.length(); i++) {
                    JSONObject v = ps.getJSONObject(i);
                    if (v.getString("bandId").equals(p.getString("bandId"))) {
                        out.put(new JSONObject().put("productId", v.getString("productId"))
                                .put("imagePath", v.getString("colorImage")).put("price", v.getString("price"))
                                .put("stock", v.getInt("leaseNum")).put("quickBuyForLeaseNum", v.getInt("quickBuyForLeaseNum"))
                                .put("maxAmount", Math.max(v.getInt("leaseNum"), v.getInt("quickBuyForLeaseNum")))
                                .put("categoryId", v.getString("categoryId"))
                                .put("attributes", new JSONArray()
                                        .put(new JSONObject().put("attributeName", "尺寸").put("attributeValue", v.getString("size") + "寸"))
                                        .put(new JSONObject().put("attributeName", "颜色").put("attributeValue", v.optString("color", "标准"))))
                                .put("services", new JSONArray().put(new JSONObject().put("serviceType", "2")
                                        .put("serviceExplain", "到店专业安装").put("servicePrice", v.getString("installPrice"))
                                        .put("serviceCode", "install").put("serviceStatus", "Y").put("serviceName", "安装服务"))));
                    }
                }
                return ok(out);
            }
            case "AppDetailPage!showChildItemIntroduceById":
                return ok("http://api.example/page/product-" + q.p("childid") + ".html");
            case "AppDetailPage!showChildItemDetailByIdNew": {
                JSONObject p = find("products", "productId", q.p("childid"));
                if (p == null) {
                    return fail("商品不存在");
                }
                JSONObject params = pick(p, "j", "et", "banner").put("weight", "10kg").put("pcdHoleSite", p.optString("pcd"));
                if (q.p("areaid").isEmpty()) {
                    return new JSONObject().put("status", 0).put("result", "1").put("response", new JSONObject()
                            .put("serviceAfterSale", "<p>七天无理由退换，质保一年。</p>").put("paramsFormat", params.toString()));
                }
                return ok("<html><body><table><tr><td>尺寸</td><td>" + p.getString("size") + "寸</td></tr><tr><td>PCD</td><td>"
                        + p.optString("pcd") + "</td></tr></table></body></html>");
            }
            case "AppDetailPage!selectAllEvaluateByItemId":
                return evaluations(q);
            case "AppDetailPage!addEvaluate": {
                JSONObject u = customer(q, "custid");
                JSONObject order = find("orders", "orderNum", q.p("orderId"));
                if (u == null || order == null || !order.getString("custid").equals(u.getString("id"))) {
                    return fail("订单不存在");
                }
                StringBuilder images = new StringBuilder();
                for (int i = 1; i <= 4; i++) {
                    byte[] file = q.files.get("file" + i);
                    if (file != null) {
                        String path = "/upload/evaluate/" + nextId("upload", 0) + ".jpg";
                        uploads.put(path, file);
                        images.append(images.length() > 0 ? ";" : "").append("http://img.shop.example").append(path);
                    }
                }
                list("evaluations").put(new JSONObject().put("itemid", q.p("chitemid")).put("nickName", q.p("nickname"))
                        .put("evaluateDate", today()).put("evaluateContent", q.p("evaluateContent")).put("appProductParamDes", "")
                        .put("businessReply", "").put("imageId", images.toString()).put("appCustPhoto", u.optString("photo"))
                        .put("evaluateGrade", q.i("evaluateGrade", 5)));
                order.put("isEvaluate", "1");
                return ok("").put("description", "评价成功");
            }
            case "index-searchCarType": {
                String word = q.p("keyword").trim().toLowerCase();
                JSONArray out = new JSONArray();
                JSONArray cars = db.getJSONArray("cars");
                for (int i = 0; i < cars.length() && !word.isEmpty(); i++) {
                    JSONObject c = cars.getJSONObject(i);
                    JSONObject b = find("brands", "id", c.getString("brandId"));
                    if ((b.getString("bname") + "|" + c.getString("serialName") + "|" + c.getString("name")).toLowerCase().contains(word)) {
                        out.put(new JSONObject().put("carId", c.getString("carId")).put("name", c.getString("name"))
                                .put("showStatus", fitting(c.getString("carId")).length() > 0 ? "Y" : "N")
                                .put("brandId", c.getString("brandId")).put("brandName", b.getString("bname"))
                                .put("serieName", c.getString("serialName")).put("year", c.getString("timeToMarket"))
                                .put("imgpath", b.getString("imgpath")));
                    }
                }
                return ok(new JSONObject().put("list", out));
            }
            // ---- stores ----
            case "AppAddr!getAllInstallAddrByAreaid": {
                JSONArray stores = stores(q);
                JSONObject p = find("products", "productId", q.p("pid"));
                JSONArray out = new JSONArray();
                for (int i = 0; i < stores.length(); i++) {
                    out.put(new JSONObject().put("oneInstallStore", stores.get(i)).put("timeMapList", OrderRoutes.timeMap())
                            .put("proOneInstallPrice", p == null ? "50" : p.getString("installPrice")));
                }
                return ok(out);
            }
            case "AppAddr!showOneInstallStoreById": {
                JSONObject s = find("stores", "storeId", q.p("storeid"));
                if (s == null) {
                    return fail("门店不存在");
                }
                JSONObject r = new JSONObject(s.toString());
                return ok(r.put("distanceDesc", "").put("oneInstallStore", new JSONObject(s.toString()).put("distanceDesc", "")));
            }
            // ---- coupons ----
            case "AppNewDetail!showAllCouponByProductId": {
                JSONArray out = new JSONArray();
                JSONArray rules = db.getJSONArray("couponRules");
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject c = rules.getJSONObject(i);
                    out.put(pick(c, "id", "limit", "start", "name", "value", "type", "end").put("num", "1"));
                }
                return ok(new JSONObject().put("couponList", out).put("planList", plans(q.p("pid"), q.i("num", 1))));
            }
            case "coupon-chooseCoupon": {
                JSONObject u = customer(q, "custId");
                JSONObject rule = find("couponRules", "id", q.p("ruleId"));
                if (u == null || rule == null) {
                    return fail(u == null ? "请先登录" : "优惠券不存在");
                }
                JSONArray mine = list("coupons");
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject c = mine.getJSONObject(i);
                    if (c.getString("custid").equals(u.getString("id")) && c.getString("ruleId").equals(rule.getString("id"))) {
                        return fail("您已领取过该优惠券");
                    }
                }
                mine.put(new JSONObject().put("id", nextId("coupon", 100)).put("custid", u.getString("id"))
                        .put("ruleId", rule.getString("id")).put("used", false));
                return ok("").put("description", "领取成功");
            }
            case "coupon-getCouponByCustId": {
                JSONArray valid = new JSONArray();
                JSONArray invalid = new JSONArray();
                JSONArray mine = list("coupons");
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject c = mine.getJSONObject(i);
                    if (c.getString("custid").equals(q.p("custid"))) {
                        JSONObject r = find("couponRules", "id", c.getString("ruleId"));
                        JSONObject o = new JSONObject().put("name", r.getString("name")).put("desc", r.getString("desc"))
                                .put("endTime", r.getString("end")).put("limit", r.getString("limit"))
                                .put("value", faceValue(r)).put("seriesType", r.getString("seriesType"))
                                .put("useStatus", c.getBoolean("used") ? "1" : "0");
                        (c.getBoolean("used") ? invalid : valid).put(o);
                    }
                }
                return ok(new JSONObject().put("validCouponTypeList", valid).put("invalidCouponTypeList", invalid));
            }
            case "coupon-couponByOrder":
            case "coupon-couponByLeasingOrder":
                return ok(new JSONObject().put("listCouM", couponsForOrder(q.p("custId"), OrderRoutes.orderAmount(q))));
            case "coupon-suitPlan":
                return ok(new JSONObject().put("planMsgs", plans(q.p("chitemId"), q.i("amount", 0))));
            // ---- follows ----
            case "collect-addCollectNew": {
                if (customer(q, "custId", "oauthId") == null) {
                    return fail("请先登录");
                }
                String id = nextId("collect", 300);
                list("collects").put(new JSONObject().put("id", id).put("custid", q.p("custId")).put("chitemId", q.p("chitemId")));
                return ok(new JSONObject().put("collectId", Integer.parseInt(id)));
            }
            case "collect-deleteCollect": {
                JSONObject c = find("collects", "id", q.p("id"));
                if (c == null) {
                    return fail("未关注该商品");
                }
                remove(list("collects"), c);
                return ok("");
            }
            case "collect-checkCollect": {
                JSONArray cs = list("collects");
                int result = 0;
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject c = cs.getJSONObject(i);
                    if (c.getString("custid").equals(q.p("custId")) && c.getString("chitemId").equals(q.p("chitemId"))) {
                        result = c.getInt("id");
                    }
                }
                return ok(new JSONObject().put("result", result));
            }
            case "collect-collectList": {
                JSONArray out = new JSONArray();
                JSONArray cs = list("collects");
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject c = cs.getJSONObject(i);
                    JSONObject p = find("products", "productId", c.getString("chitemId"));
                    if (c.getString("custid").equals(q.p("oauthId") + q.p("custId")) && p != null) {
                        out.put(new JSONObject().put("id", c.getString("id")).put("chitemId", p.getString("productId"))
                                .put("title", p.getString("title")).put("evaluateCount", reviewsOf(p.getString("productId")).length())
                                .put("price", p.getString("price")).put("leasePrice", p.getString("leasePrice"))
                                .put("favorableRateDesc", favorableRate(p.getString("productId"))).put("image", p.getString("colorImage"))
                                .put("inventoryStatus", p.getInt("leaseNum") > 0 ? "0" : "2"));
                    }
                }
                return ok(new JSONObject().put("collectionList", out));
            }
            // ---- stock notices ----
            case "AppNotify!addNewNotify": {
                JSONObject p = find("products", "productId", q.p("productid"));
                if (p == null || customer(q, "custid") == null) {
                    return fail("提交失败");
                }
                list("notifies").put(new JSONObject().put("notifyId", nextId("notify", 700)).put("custid", q.p("custid"))
                        .put("productId", p.getString("productId")).put("warehouseCode", "W" + q.p("areaid"))
                        .put("notifyType", q.p("type")).put("phone", q.p("phone")).put("email", q.p("email")));
                return ok("success");
            }
            case "AppNotify!getAllNotifysByCustIdAndNotifyType": {
                JSONArray out = new JSONArray();
                JSONArray ns = list("notifies");
                for (int i = 0; i < ns.length(); i++) {
                    JSONObject n = ns.getJSONObject(i);
                    JSONObject p = find("products", "productId", n.getString("productId"));
                    if (n.getString("custid").equals(q.p("custid"))) {
                        out.put(pick(n, "productId", "warehouseCode", "notifyType", "notifyId")
                                .put("productName", p.getString("title")).put("price", p.getString("price"))
                                .put("leasePrice", p.getString("leasePrice")).put("imgPath", p.getString("colorImage"))
                                .put("notifyStatus", p.getInt("leaseNum") > 0 ? "已通知" : "未到货"));
                    }
                }
                return ok(out);
            }
            case "AppNotify!delSelectedNotify": {
                JSONObject n = find("notifies", "notifyId", q.p("notifyid"));
                if (n == null || !n.getString("custid").equals(q.p("custid"))) {
                    return fail("提醒不存在").put("response", "0");
                }
                remove(list("notifies"), n);
                return ok("1").put("description", "已取消提醒");
            }
            // ---- help and share pages ----
            case "appHelp!getShareHelpProcess":
                return new JSONObject().put("status", 0).put("openUrl", "http://api.example/page/share-help.html");
            case "appHelp!getVIPCardHelpInstructions":
                return new JSONObject().put("status", 0).put("openUrl", "http://api.example/page/vipcard-help.html")
                        .put("shareTitle", "会员卡说明").put("shareUrl", "http://api.example/page/vipcard-help.html");
            case "user-share": {
                String id = q.p("shareId");
                JSONObject p = find("products", "productId", id);
                return ok(new JSONObject().put("link", "http://api.example/page/share-" + q.p("shareType") + ".html?id=" + id)
                        .put("title", p != null ? p.getString("title") : "轮毂共享").put("description", "快来一起共享轮毂")
                        .put("imagePath", p != null ? p.getString("colorImage") : "http://img.shop.example/BANNER/share_logo.png"));
            }
            default:
                return null;
        }
    }

    /** The stores, nearest first when lat/lng are given, with a distance text. */
    static JSONArray stores(Req q) throws Exception {
        JSONArray src = db.getJSONArray("stores");
        JSONArray out = new JSONArray();
        boolean located = !q.p("lat").isEmpty() && !q.p("lng").isEmpty();
        double lat = StubServer.num(q.p("lat"));
        double lng = StubServer.num(q.p("lng"));
        java.util.List<JSONObject> all = new java.util.ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            JSONObject s = new JSONObject(src.getJSONObject(i).toString());
            double km = Math.hypot((s.getDouble("latitude") - lat) * 111, (s.getDouble("longitude") - lng) * 85);
            s.put("distanceDesc", located ? String.format("%.1fkm", km) : "").put("km", km);
            String area = q.p("areaid");
            if (located || area.isEmpty() || area.length() < 6 || s.getString("areaid").startsWith(area.substring(0, 6))) {
                all.add(s);
            }
        }
        java.util.Collections.sort(all, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("km"), b.optDouble("km"));
            }
        });
        for (JSONObject s : all) {
            s.remove("km");
            out.put(s);
        }
        return out;
    }

    /** Distinct values of one car field for q's brand (and series). */
    private static JSONArray carField(Req q, String field, String serial) throws Exception {
        JSONArray out = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        JSONArray cars = db.getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject c = cars.getJSONObject(i);
            if (c.getString("brandId").equals(q.p("brandId")) && (serial == null || c.getString("serialName").equals(serial))
                    && seen.add(c.getString(field))) {
                out.put(new JSONObject().put(field, c.getString(field)));
            }
        }
        return out;
    }

    /** A car's model year and name in one ("2019款 40 TFSI 时尚型"). */
    static String carName(JSONObject car) throws Exception {
        return car.getString("timeToMarket") + " " + car.getString("name");
    }

    /** The products that fit the car. */
    static JSONArray fitting(String carId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ps = db.getJSONArray("products");
        for (int i = 0; i < ps.length(); i++) {
            JSONArray ids = ps.getJSONObject(i).getJSONArray("carIds");
            for (int j = 0; j < ids.length(); j++) {
                if (ids.getString(j).equals(carId)) {
                    out.put(ps.getJSONObject(i));
                }
            }
        }
        return out;
    }

    private static boolean matches(JSONObject p, String field, String want) {
        return matches(p.optString(field), want);
    }

    /** Whether a filter value (units such as 孔 or 寸 aside; empty, 不限 or null: any) fits the product's value. */
    private static boolean matches(String have, String want) {
        return want.isEmpty() || want.equals("不限") || want.equals("null") || want.replaceAll("[^0-9.xA-Z]", "").equals(have);
    }

    /** A product as the list screens read it. */
    static JSONObject item(JSONObject p, String recommended) throws Exception {
        StringBuilder cars = new StringBuilder();
        JSONArray ids = p.getJSONArray("carIds");
        for (int i = 0; i < ids.length(); i++) {
            cars.append(i > 0 ? "," : "").append(find("cars", "carId", ids.getString(i)).getString("serialName"));
        }
        return pick(p, "productId", "title", "name", "price", "leasePrice", "leaseNum", "colorImage", "color", "pcd",
                "banner", "cb", "treadWidth", "flatRatio", "size")
                .put("id", p.getString("productId")).put("lease", p.optString("lease", "Y"))
                .put("adapterCar", cars.toString()).put("productCarTitle", cars.toString())
                .put("inventoryAmount", p.getInt("quickBuyForLeaseNum")).put("imageUrl", p.getString("colorImage"))
                .put("isRecommentPro", recommended == null ? "0" : recommended);
    }

    private static JSONArray page(JSONArray all, int page, int size) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.length() && i < page * size; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    private static JSONObject hotProducts(Req q) throws Exception {
        JSONArray src = q.p("carid").isEmpty() ? db.getJSONArray("products") : fitting(q.p("carid"));
        String recommended = "0";
        if (src.length() == 0) {
            src = db.getJSONArray("products");
            recommended = "1";
        }
        JSONArray all = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            all.put(item(src.getJSONObject(i), recommended));
        }
        int size = q.i("pagesize", 8);
        JSONObject allPro = new JSONObject().put("list", page(all, q.i("page", 1), size))
                .put("totalPage", Math.max(1, (all.length() + size - 1) / size));
        return new JSONObject().put("status", 0).put("response", new JSONObject().put("status", 0).put("allPro", allPro));
    }

    private static JSONObject productList(Req q) throws Exception {
        String first = q.p("firstid").isEmpty() ? "1" : q.p("firstid");
        java.util.List<JSONObject> hits = new java.util.ArrayList<>();
        JSONArray src = q.p("carid").isEmpty() ? db.getJSONArray("products") : fitting(q.p("carid"));
        double low = num(q.p("priceSection").split(",", -1)[0]);
        String[] section = q.p("priceSection").split(",", -1);
        double high = section.length > 1 && !section[1].isEmpty() ? num(section[1]) : Double.MAX_VALUE;
        for (int i = 0; i < src.length(); i++) {
            JSONObject p = src.getJSONObject(i);
            if (p.getString("categoryId").equals(first) && num(p.getString("price")) >= low && num(p.getString("price")) <= high
                    && (q.p("bandid").isEmpty() || ("," + q.p("bandid") + ",").contains("," + p.getString("bandId") + ","))
                    && (!q.p("availableValue").equals("YES") || p.getInt("leaseNum") > 0)
                    && matches(p, "size", q.p("size"))) {
                hits.add(p);
            }
        }
        final int sort = q.i("sorttype", 0);
        java.util.Collections.sort(hits, new java.util.Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                double d = sort == 1 ? num(b.optString("sales")) - num(a.optString("sales"))
                        : sort == 2 ? num(a.optString("price")) - num(b.optString("price"))
                        : sort == 3 ? num(b.optString("price")) - num(a.optString("price")) : 0;
                return (int) Math.signum(d);
            }
        });
        JSONArray all = new JSONArray();
        for (JSONObject p : hits) {
            all.put(item(p, null));
        }
        int size = q.i("pagesize", 20);
        int pageNo = q.i("pageno", 1);
        JSONArray list = page(all, pageNo, size);
        JSONArray hubBands = new JSONArray();
        JSONArray tyreBands = new JSONArray();
        JSONArray bands = db.getJSONArray("productBrands");
        for (int i = 0; i < bands.length(); i++) {
            JSONObject b = bands.getJSONObject(i);
            (b.getString("categoryId").equals("1") ? hubBands : tyreBands).put(pick(b, "bandId", "bandName"));
        }
        JSONObject r = new JSONObject()
                .put("allPro", new JSONObject().put("list", list).put("totalPage", Math.max(1, (all.length() + size - 1) / size)))
                .put("hubBandMsg", hubBands).put("tyreBandMsg", tyreBands)
                .put("hubParams", new JSONArray().put(new JSONObject().put("code", "size").put("name", "尺寸").put("params", "不限|16|17|18")))
                .put("tyreParams", new JSONArray().put(new JSONObject().put("code", "size").put("name", "尺寸").put("params", "不限|16|17")))
                .put("selectHubParams", new JSONObject()).put("selectTyreParams", new JSONObject());
        JSONObject answer = ok(r);
        if (list.length() == 0) {
            answer.put("status", 1).put("description", "没有更多数据");
        }
        return answer;
    }

    private static JSONObject productDetail(Req q) throws Exception {
        JSONObject p = find("products", "productId", q.p("id"));
        if (p == null) {
            return fail("商品不存在");
        }
        String id = p.getString("productId");
        int collects = 0;
        JSONArray cs = list("collects");
        for (int i = 0; i < cs.length(); i++) {
            collects += cs.getJSONObject(i).getString("chitemId").equals(id) ? 1 : 0;
        }
        JSONObject notify = null;
        JSONArray ns = list("notifies");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = ns.getJSONObject(i);
            if (n.getString("productId").equals(id) && n.getString("custid").equals(q.p("custid")) && !q.p("custid").isEmpty()) {
                notify = n;
            }
        }
        // a product may be swapped in for one of the same kind that the customer is renting (a card's too)
        String replace = "N", vipReplace = "N";
        JSONArray os = list("orders");
        for (int i = 0; i < os.length(); i++) {
            JSONObject o = os.getJSONObject(i);
            JSONObject rented = find("products", "productId", o.optString("pid"));
            int st = o.optInt("orderState");
            if (o.optString("custid").equals(q.p("custid")) && (st == 16 || st == 19 || st == 21) && rented != null
                    && rented.getString("categoryId").equals(p.getString("categoryId"))) {
                replace = "Y";
                vipReplace = o.optString("vipCard").isEmpty() ? vipReplace : "Y";
            }
        }
        JSONObject car = find("cars", "carId", q.p("carid"));
        boolean fits = car != null && p.getJSONArray("carIds").toString().contains("\"" + car.getString("carId") + "\"");
        JSONObject it = item(p, null);
        JSONObject r = pick(p, "leasePrice", "leaseNum", "minLeaseNum", "quickBuyForLeaseNum", "price", "normalPrice",
                "title", "sales", "categoryId")
                .put("productId", id).put("canLeaseStatus", "Y").put("canLeaseDesc", "").put("lease", "Y")
                .put("leaseAppointStatus", notify != null ? "LEASEBOOKED" : "").put("appointStatus", "")
                .put("notifyId", notify != null ? notify.getString("notifyId") : "").put("warehouseCode", "W" + q.p("areaid"))
                .put("replaceStatus", replace).put("vipReplaceStatus", vipReplace).put("vipReplaceStatusDesc", "")
                .put("quickBuyForLease", p.getInt("quickBuyForLeaseNum") > 0 ? "Y" : "N")
                .put("rechargeStatus", "Y").put("rechargeOrNot", "Y").put("rechargeDesc", "共享需缴纳押金，可随时退还")
                .put("collectAmount", String.valueOf(collects))
                .put("carName", car == null ? "您暂未选任何车型" : carName(car))
                .put("proCarStatus", car == null ? "" : fits ? "Y" : "N")
                .put("productStatus", "").put("endTime", "").put("reducePrice", "")
                .put("status", "1").put("isProprietary", "0").put("qq", "").put("storeId", "S1").put("parentId", p.getString("bandId"))
                .put("cbDescStr", "").put("cycleScroll", new JSONArray().put(p.getString("colorImage")))
                .put("subtitle", it.getString("adapterCar")).put("attribute", p.getString("size") + "寸")
                .put("imageUrl", p.getString("colorImage"))
                .put("loadAttributes", new JSONObject().put("attributeFormat", p.getString("size") + "x" + p.optString("j"))
                        .put("attributePcd", p.optString("pcd")).put("attributeEt", p.optString("et")).put("attributeCb", p.optString("cb")))
                .put("matchWidthRangeStr", "").put("matchWidthRangeStrUrl", "")
                .put("quickBuyDescParams", new JSONObject().put("openUrl", "http://api.example/page/quick-buy.html")
                        .put("shareTitle", "直接购买说明").put("shareUrl", "http://api.example/page/quick-buy.html").put("image", ""))
                .put("quickBuyDesc", "直接购买").put("leaseDesc", "共享租用");
        return ok(r);
    }

    static JSONArray reviewsOf(String productId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = list("evaluations");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("itemid").equals(productId)) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject evaluations(Req q) throws Exception {
        JSONArray all = reviewsOf(q.p("itemid"));
        int good = 0, mid = 0, bad = 0, img = 0;
        double sum = 0;
        JSONArray hits = new JSONArray();
        int type = q.i("evaluatetype", 0);
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            int g = e.getInt("evaluateGrade");
            int kind = g >= 4 ? 1 : g == 3 ? 2 : 3;
            boolean hasImg = !e.getString("imageId").isEmpty();
            good += kind == 1 ? 1 : 0;
            mid += kind == 2 ? 1 : 0;
            bad += kind == 3 ? 1 : 0;
            img += hasImg ? 1 : 0;
            sum += g;
            if (type == 0 || type == kind || (type >= 4 && hasImg)) {
                hits.put(e);
            }
        }
        JSONObject r = new JSONObject().put("allRow", all.length()).put("goodRow", good).put("generallyRow", mid)
                .put("badRow", bad).put("allimageRow", img)
                .put("evaluateLevel", all.length() == 0 ? "5.0" : String.format("%.1f", sum / all.length()))
                .put("pageBean", new JSONObject().put("list", page(hits, q.i("page", 1), 10)));
        return ok(r);
    }

    /** The share of good reviews (4 or 5 stars) of a product. */
    private static String favorableRate(String productId) throws Exception {
        JSONArray all = reviewsOf(productId);
        int good = 0;
        for (int i = 0; i < all.length(); i++) {
            good += all.getJSONObject(i).getInt("evaluateGrade") >= 4 ? 1 : 0;
        }
        return all.length() == 0 ? "暂无评价" : "好评率" + Math.round(good * 100.0 / all.length()) + "%";
    }

    /** The promotion plans of a product; a plan is selectable ("Y") once the quantity reaches its minimum. */
    private static JSONArray plans(String productId, int amount) throws Exception {
        JSONObject p = find("products", "productId", productId);
        JSONArray out = new JSONArray();
        JSONArray all = list("plans");
        for (int i = 0; p != null && i < all.length(); i++) {
            JSONObject plan = all.getJSONObject(i);
            if (plan.getString("categoryId").equals(p.getString("categoryId"))
                    && (!plan.has("productId") || plan.getString("productId").equals(productId))) {
                out.put(pick(plan, "id", "description", "startDate", "expireDate", "sellerName")
                        .put("status", amount >= plan.getInt("minAmount") ? "Y" : "N"));
            }
        }
        return out;
    }

    /** A coupon rule's value as the coupon screens show it: a discount in tenths (0.9 -> "9"), cash as it is. */
    static String faceValue(JSONObject rule) throws Exception {
        return rule.getString("type").equals("discount")
                ? new java.math.BigDecimal(rule.getString("value")).movePointRight(1).stripTrailingZeros().toPlainString()
                : rule.getString("value");
    }

    /** The customer's unused coupons that an order of the given amount reaches, as the order screens read them. */
    static JSONArray couponsForOrder(String custid, double amount) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray mine = list("coupons");
        for (int i = 0; i < mine.length(); i++) {
            JSONObject c = mine.getJSONObject(i);
            JSONObject r = find("couponRules", "id", c.getString("ruleId"));
            if (c.getString("custid").equals(custid) && !c.getBoolean("used") && amount >= num(r.getString("limit"))) {
                // the value with its unit, as the screens cut or read it: 20 -> "20元", a 0.9 discount -> "9折"
                String price = faceValue(r) + (r.getString("type").equals("discount") ? "折" : "元");
                out.put(new JSONObject().put("id", c.getString("id")).put("description", r.getString("name"))
                        .put("condition", r.getString("desc")).put("limit", r.getString("limit"))
                        .put("date", r.getString("start") + "至" + r.getString("end")).put("price", price)
                        .put("series_type", r.getString("seriesType")).put("storeId", "").put("isExpire", "N")
                        .put("desc", r.getString("desc")).put("useStatus", "Y").put("status", 0));
            }
        }
        return out;
    }
}
