/*
 * Runs the car and product browsing screens end to end under Robolectric: choosing a car from the
 * brand list, the letter bar or a keyword search, listing the products that fit it, filtering and
 * sorting them, and opening a product's page. Each test starts from AppRun.launch, drives views by
 * id or by the text they show, and follows each newly started screen with AppRun.next.
 * AppRun.settle gives server replies time to arrive before anything is asserted. The helpers read
 * product names out of the list adapter, replay a touch on the letter side bar, run a screen's
 * pause and resume, and climb from a text to the clickable view that owns it.
 */
package com.ralsazo.cbyshare.activity;

import static com.ralsazo.cbyshare.AppRun.find;
import static com.ralsazo.cbyshare.AppRun.text;
import static com.ralsazo.cbyshare.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppRun;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Car and product browsing jobs: pick my car (by brand or by search), the products for it, their filters. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @Test
    public void pickMyCarThenBrowseItsProductsFilterAndOpenOne() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.addCar).performClick();
        SelectCarTypeActivity pick = AppRun.next(main);
        ListView brands = (ListView) pick.findViewById(R.id.selectCarBrand);
        assertEquals(3, brands.getCount());
        letter(pick, 3);   // D: 大众, third under the letters A, B, D
        // Touching a letter moves the brand list's selection to the first brand under that letter,
        // here position 2.
        assertEquals(2, brands.getSelectedItemPosition());
        letter(pick, 2);   // C: no brand, the list stays
        assertEquals(2, brands.getSelectedItemPosition());
        // Fires the list's item listener for position 0 with no row view, which chooses the first
        // brand.
        brands.performItemClick(null, 0, 0);   // 奥迪
        AppRun.settle(1500);
        // The series is tapped by its shown text; click climbs to the clickable parent row.
        click(pick.findViewById(R.id.carSeries), "奥迪A4L");
        AppRun.settle(1500);
        // The model years open in a popup window rather than a new screen, so its content is taken
        // from the application's latest popup. Tapping a year refills the same content view with
        // trims, which is why years is searched again for the trim.
        View years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(years, "2019款");
        AppRun.settle(1500);
        click(years, "40 TFSI 时尚型");
        AppRun.settle(1000);
        // Choosing the trim closes the picker and leaves MainActivity underneath.
        assertTrue(pick.isFinishing());
        // MainActivity only shows the new car after it is paused and resumed.
        resume(main);
        assertEquals("奥迪A4L", text(main, R.id.selectedCarBand));
        // The description is the year followed directly by the trim, with no space between them.
        assertEquals("2019款40 TFSI 时尚型", text(main, R.id.selectedCarDesc));

        // the products for my car: its one hub
        main.findViewById(R.id.more_rent_layout).performClick();
        RentProductActivity products = AppRun.next(main);
        // names returns the List's toString form, so one product reads as a single bracketed name.
        assertEquals("[锐驰 R17 运动轮毂]", names(products));
        // filter: tyres instead of hubs, priced 500 to 600
        products.findViewById(R.id.sort_shaixuan).performClick();
        // The kind and the two price bounds are only set here; nothing is fetched until okbutton
        // applies them.
        products.findViewById(R.id.shaixuan_sharetyre).performClick();
        AppRun.type(products, R.id.lowest_price, "500");
        AppRun.type(products, R.id.highest_price, "600");
        products.findViewById(R.id.okbutton).performClick();
        AppRun.settle(2000);
        assertEquals("[路行 225/50R17 轮胎]", names(products));
        // With both bounds at 600 the tyre matched by the 500 to 600 range drops out. The list
        // comes back empty, and names renders that as "[]".
        AppRun.type(products, R.id.lowest_price, "600");
        products.findViewById(R.id.okbutton).performClick();
        AppRun.settle(2000);
        assertEquals("[]", names(products));
        // Reset and apply again before leaving the filter. The resulting list is not asserted; its
        // first data row is used further down.
        products.findViewById(R.id.resetbutton).performClick();
        products.findViewById(R.id.okbutton).performClick();
        AppRun.settle(2000);
        // the car's specs, then a product's page
        products.findViewById(R.id.select_car_type_hub).performClick();
        CarDetailActivity car = AppRun.next(products);
        // The car detail screen shows the hub size and PCD of the chosen car.
        assertEquals("17*7.5", text(car, R.id.font_jsize_value));
        assertEquals("5x112", text(car, R.id.font_pcd_value));
        car.findViewById(R.id.car_detail_selectcartype).performClick();   // change the car
        // Only the started intent is checked; the picker is not built again here.
        assertEquals(SelectCarTypeActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
        // PullToRefreshListView wraps a plain ListView. Its adapter counts header rows first, so
        // the position equal to the header count is the first product row. getView builds that row
        // outside the layout, so its item_msg_layout listener can be tapped directly.
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) products.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        row.findViewById(R.id.item_msg_layout).performClick();
        DetailPageActivity detail = AppRun.next(products);
        // The detail screen receives the product id as the childItemId string extra.
        assertEquals("2001", detail.getIntent().getStringExtra("childItemId"));
        // find returns null when no view in the tree shows the text.
        assertTrue(find(detail.getWindow().getDecorView(), "路行 225/50R17 静音舒适轮胎") != null);
    }

    @Test
    public void changeCarFromTheProductListBySearch() throws Exception {
        MainActivity main = AppRun.launch();
        main.findViewById(R.id.more_rent_layout).performClick();
        RentProductActivity products = AppRun.next(main);
        // With no car chosen, all three hubs are listed. The earlier test, with a car chosen, saw
        // only the first one.
        assertEquals("[锐驰 R17 运动轮毂, 锐驰 R18 旋压轮毂, 飞轮 R16 十字轮毂]", names(products));
        products.findViewById(R.id.sort_shaixuan).performClick();   // tyres, best sellers first
        products.findViewById(R.id.shaixuan_sharetyre).performClick();
        products.findViewById(R.id.okbutton).performClick();
        AppRun.settle(1500);
        assertEquals("[路行 225/50R17 轮胎, 驰安 205/55R16 轮胎]", names(products));
        // sort_xiaoliang reorders the same two tyres, putting 驰安 first.
        products.findViewById(R.id.sort_xiaoliang).performClick();
        AppRun.settle(1500);
        assertEquals("[驰安 205/55R16 轮胎, 路行 225/50R17 轮胎]", names(products));
        products.findViewById(R.id.select_car_type_hub).performClick();   // no car yet: pick one
        SelectCarTypeActivity pick = AppRun.next(products);
        // The search entry has no id, so it is found by the text it shows.
        click(pick.getWindow().getDecorView(), "搜索车型");
        SearchResultActivity search = AppRun.next(pick);
        search.findViewById(R.id.search_button).performClick();
        // An empty keyword is refused with a toast before any search runs.
        assertEquals("请输入车型关键字", toast());
        AppRun.type(search, R.id.search_keyword, "特斯拉");
        search.findViewById(R.id.search_button).performClick();
        AppRun.settle(1500);
        // The same ListView is filled again by each search, so this one reference reflects both
        // the empty result and the later single match.
        ListView found = (ListView) search.findViewById(R.id.search_result_list);
        assertEquals(0, found.getCount());
        AppRun.type(search, R.id.search_keyword, "高尔夫");
        search.findViewById(R.id.search_button).performClick();
        AppRun.settle(1500);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        // Tapping a result opens a list dialog instead of a screen. Its item 1 is passed straight
        // to the dialog's own ListView.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);   // add it as my car
        AppRun.settle(300);
        // The product list for the new car is started from the search screen, not from the picker.
        RentProductActivity mine = AppRun.next(search);
        // The car button now reads "(更换)" followed by the chosen trim.
        assertEquals("(更换)230TSI 舒适型", text(mine, R.id.select_car_type_hub));
        // Of the three hubs, only the two that fit this car remain.
        assertEquals("[锐驰 R17 运动轮毂, 飞轮 R16 十字轮毂]", names(mine));
        mine.findViewById(R.id.sort_price).performClick();   // cheapest first, then dearest first
        AppRun.settle(1500);
        assertEquals("[飞轮 R16 十字轮毂, 锐驰 R17 运动轮毂]", names(mine));
        // The second tap comes a second after the first and flips the order back from
        // cheapest-first to dearest-first.
        Thread.sleep(1000);
        mine.findViewById(R.id.sort_price).performClick();
        AppRun.settle(1500);
        assertEquals("[锐驰 R17 运动轮毂, 飞轮 R16 十字轮毂]", names(mine));
        // Home shows the searched car as brand and series separated by a space.
        resume(main);
        assertEquals("大众 高尔夫", text(main, R.id.selectedCarBand));
    }

    /** The hub search's filters, each set to the value of hub 1002 (锐驰 R18). */
    static final String HUB_FILTERS = "size=18&banner=10&pcdHoleSite=5%E5%AD%94&j=8&pcdRadius=112&cb=66.5&et=39";

    @Test
    public void quickSearchHubsAndTyresAndRecommendedProducts() throws Exception {
        MainActivity main = AppRun.launch();
        // StringUtil.skipPage opens the screen named by the host of a cbyshare link and passes its
        // query as the filters. HUB_FILTERS sets every filter to hub 1002's values.
        StringUtil.skipPage(main, "cbyshare://HubSelectActivity?" + HUB_FILTERS);
        HubSelectActivity hubs = AppRun.next(main);
        ListView found = (ListView) hubs.findViewById(R.id.hub_select_gridview);
        // Exactly one hub matches all seven filters. Its id_select button opens its detail,
        // checked through the childItemId extra.
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.id_select).performClick();
        assertEquals("1002", AppRun.next(hubs).getIntent().getStringExtra("childItemId"));
        // Each entry replaces one filter in HUB_FILTERS, and that mismatch alone must leave the
        // no-data view showing. The pattern is the key plus "=[^&]*"; for "j=7.5" it turns "j=8"
        // into "j=7.5" and leaves the other six pairs untouched. The pair itself is the assertion
        // message.
        for (String other : new String[]{"size=26", "pcdHoleSite=4%E5%AD%94", "pcdRadius=100", "j=7.5", "cb=57.1", "et=46"}) {
            StringUtil.skipPage(main, "cbyshare://HubSelectActivity?" + HUB_FILTERS.replaceAll(other.split("=")[0] + "=[^&]*", other));
            hubs = AppRun.next(main);
            assertEquals(other, View.VISIBLE, hubs.findViewById(R.id.no_data_view_hub_select).getVisibility());
        }

        // A speed rating of ZR matches no tyre of this width and ratio, so the tyre screen shows
        // its no-data view.
        StringUtil.skipPage(main, "cbyshare://TyreSelectActivity?treadWidth=205&flatRatio=55&speedRating=ZR");
        TyreSelectActivity tyres = AppRun.next(main);
        assertEquals(View.VISIBLE, tyres.findViewById(R.id.no_data_view_tyre_select).getVisibility());
        // Adding speed rating H and load ratio 91 narrows the tyres to one, product 2002.
        StringUtil.skipPage(main, "cbyshare://TyreSelectActivity?treadWidth=205&flatRatio=55&speedRating=H&deadweightratio=91");
        tyres = AppRun.next(main);
        found = (ListView) tyres.findViewById(R.id.tyre_select_gridview);
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found).findViewById(R.id.id_select).performClick();
        assertEquals("2002", AppRun.next(tyres).getIntent().getStringExtra("childItemId"));

        StringUtil.skipPage(main, "cbyshare://HotsaleActivity");
        HotsaleActivity hot = AppRun.next(main);
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) hot.findViewById(R.id.refreshListView)).getRefreshableView();
        // The wrapped adapter's count includes header and footer rows, so both are subtracted to
        // get the five products.
        assertEquals(5, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // performItemClick takes the ListView's own position, which counts header rows first, and
        // this one opens product 1001.
        rows.performItemClick(null, 1, 1);
        assertEquals("1001", AppRun.next(hot).getIntent().getStringExtra("childItemId"));
    }

    @Test
    public void filterPickersMarkTheCurrentValueAndReturnTheChosenOne() throws Exception {
        MainActivity main = AppRun.launch();
        // Each row gives the picker activity, the link parameter carrying the current value, the
        // result extra the picker returns, and the id of the group holding its option rows.
        Object[][] pickers = {
                {"HubSizeSelectActivity", "sizeValueText", "sizeOne", R.id.advanced_select_size},
                {"HubBannerSelectActivity", "bannerValueText", "BannerOne", R.id.advanced_select_banner},
                {"HubPcdHoleSiteSelectActivity", "pcdHoleSiteValueText", "pcdholesiteOne", R.id.advanced_select_pcdholesite},
                {"TyreSizeTyreSelectActivity", "sizeValueTyreText", "sizetyreOne", R.id.advanced_select_tyre_size},
                {"TyreTreadWidthSelectActivity", "treadWidthValueText", "treadwidthOne", R.id.advanced_select_treadwidth},
                {"TyreFlatRatioSelectActivity", "flatRatioValueText", "flatratioOne", R.id.advanced_select_flatratio},
                {"TyreSeasonSelectActivity", "seasonValueText", "seasonOne", R.id.advanced_select_season},
                {"TyreSpeedRatingSelectActivity", "speedRatingValueText", "speedratingOne", R.id.advanced_select_speedrating},
                {"TyreDeadweightratioSelectActivity", "deadweightratioValueText", "deadweightratioOne", R.id.advanced_select_deadweightratio}};
        for (Object[] p : pickers) {
            // The current value 不限 is URL-encoded as UTF-8 because it travels in the link's query
            // string.
            StringUtil.skipPage(main, "cbyshare://" + p[0] + "?" + p[1] + "=" + java.net.URLEncoder.encode("不限", "UTF-8"));
            Activity picker = AppRun.next(main);
            ViewGroup group = (ViewGroup) picker.findViewById((Integer) p[3]);
            // Every picker's option rows use the same size_select_value id. The current value, in
            // child 0, must be drawn in red.
            TextView current = (TextView) group.getChildAt(0).findViewById(R.id.size_select_value);
            assertEquals(p[0] + " marks 不限", android.graphics.Color.RED, current.getCurrentTextColor());
            String value = ((TextView) group.getChildAt(1).findViewById(R.id.size_select_value)).getText().toString();
            // Tapping option 1's text finishes the picker with RESULT_OK and that option's text
            // under the picker's own result key.
            click(group.getChildAt(1), value);
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(value, shadowOf(picker).getResultIntent().getStringExtra((String) p[2]));
        }
    }

    /**
     * Collects the name of every adapter item that is a JSONObject and skips any other item. A
     * missing adapter ends the loop at once, so an unloaded list also reads "[]".
     */
    static String names(RentProductActivity products) {
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) products.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof org.json.JSONObject) {
                out.add(((org.json.JSONObject) item).optString("name"));
            }
        }
        return out.toString();
    }

    /** Back on the screen: Android pauses and resumes it (its fragments reload). */
    static void resume(Activity screen) throws Exception {
        // Only onPause and onResume run through the instrumentation; stop and start are skipped,
        // and the activity stays the same object.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // This gives the fragments' reload requests two seconds to answer.
        AppRun.settle(2000);
    }

    /** Touches the side bar's letter of the given index (A is 0). */
    static void letter(SelectCarTypeActivity pick, int index) {
        View bar = pick.findViewById(R.id.sidrbar);
        // The bar's height is split into 27 equal slots, and the touch lands in the middle of slot
        // index. For a 540-pixel bar and index 3, y = 3.5 × 540 / 27 = 70.
        float y = (index + 0.5f) * bar.getHeight() / 27;
        // A down and then an up at the same point, 5 pixels from the left edge, form one touch on
        // the letter.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Taps the view showing the given text (or its nearest clickable parent). */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            // This fails the test, naming the text, when no view shows it.
            throw new AssertionError("no view shows " + text);
        }
        // Climbs until a view has a click listener or is a CompoundButton, or until the parent is
        // no longer a View. The click then goes to the view reached, which may be the text itself.
        while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
