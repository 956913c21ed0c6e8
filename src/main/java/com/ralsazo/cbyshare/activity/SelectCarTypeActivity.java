/*
 * Lets the user pick a car in four steps: brand, series, year and then model type. On create it
 * requests the brand list, sorts it by initial letter and shows it. It then selects the first
 * brand and requests that brand's series. Tapping a series button requests its years, which appear
 * in a popup. Tapping a year expands that row and loads its model types. Choosing a model either
 * returns a result to the caller, or saves it to the "selectedCar" preferences and opens
 * RentProductActivity or closes. The currentBrand*, currentSerieName and selectedYear fields carry
 * each step's choice into the later requests and extras, so each stage relies on the previous one
 * having set them.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.BrandAdapter;
import com.ralsazo.cbyshare.model.BrandModel;
import com.ralsazo.cbyshare.util.HanziToPinyin;
import com.ralsazo.cbyshare.util.ImageResolutionUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.SideBar;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型选择activity
 */
public class SelectCarTypeActivity extends BaseActivity {
    private SideBar sideBar;
    private BrandAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Screen size in pixels, read once in onCreate. The popup's size and its horizontal offset are
     * derived from these values.
     */
    private int screenWidth;
    private int screenHeight;
    private ListView selectCarBrand;
    private View popView;
    private TextView selectCarName;
    private ScrollView scrollparent;
    /**
     * Sorted brand list. It stays null until a brand response with status 0 arrives. List
     * positions line up with the brand ListView rows, which is why click positions index straight
     * into it.
     */
    private List<BrandModel> list;
    /**
     * The brand chosen last, either by the automatic first-brand selection or by a tap. Series,
     * year and model-type requests all read it, as do the popup title and the result extras.
     */
    private int currentBrandId;
    private String currentBrandName;
    private String currentimgpath;
    /**
     * Text of the series button tapped last. It is used in the year and model-type requests and in
     * every result or saved selection.
     */
    private String currentSerieName;
    /**
     * Text of the year row expanded last. It is saved as "selectedYear" in preferences.
     */
    private String selectedYear;
    static SelectCarTypeActivity instance;
    /**
     * Replaced by the "firstid" intent extra before being forwarded to RentProductActivity.
     */
    private String firstid = "0";
    /**
     * Stays false until the brand response is handled, so sidebar touches before then are ignored.
     */
    private boolean isall = false;
    private View loadingLayout;
    /**
     * When true and isYangCheSelect is false, choosing a model returns result code 1200 with
     * carid, carName and carband.
     */
    boolean isForConsult = false;
    /**
     * Mirrors currentBrandId. It is updated in the same places so the consult result carries the
     * current brand.
     */
    int carbandForConsult;
    String carseriesForConsult;
    String carseriesNameForConsult;
    /**
     * Allows only one model-type request at a time. It is cleared when a request starts and set
     * again on both success and failure.
     */
    private boolean isClick = true;
    /**
     * Checked before isForConsult when a model is chosen. When true, the activity returns
     * RESULT_OK with carId, serieName and imgpath.
     */
    private boolean isYangCheSelect;

    /**
     * Builds the screen and sizes the year popup below the header. It then sends the brand request
     * and hooks up the letter sidebar. Later steps all start from the brand response handled in
     * carBrandListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_car_classify);
        // Keeps a static reference to the latest created instance.
        instance = this;
        loadingLayout = findViewById(R.id.loading_layout);
        // These two intent flags decide what happens when a model type is chosen, in the type
        // row's click handler.
        isForConsult = getIntent().getBooleanExtra("isForConsult", false);
        isYangCheSelect=getIntent().getBooleanExtra("isYangCheSelect",false);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获得屏幕的宽度和高度
        screenWidth = ImageResolutionUtil.getWindowWidth(this);
        screenHeight = ImageResolutionUtil.getWindowHeight(this);
        // 初始化上下控件
        selectCarBrand = (ListView) findViewById(R.id.selectCarBrand);
        RelativeLayout pageHead = (RelativeLayout) findViewById(R.id.page_head);
        // Measures the header with unspecified size specs so that its height is known before the
        // first layout pass. The popup height below depends on that value.
        pageHead.measure(0, 0);
        int headHeight = pageHead.getMeasuredHeight();
        scrollparent = (ScrollView) findViewById(R.id.page_right);
        // Inflates the popup content with the ScrollView only as the layout-params parent.
        // attachToRoot is false, so the view lives only inside the PopupWindow.
        popView = getLayoutInflater().inflate(R.layout.popupwindow_car_classify_select_year, scrollparent, false);
        selectCarName = (TextView) popView.findViewById(R.id.select_carname);
        // Integer division runs before the multiplication: a 1080 px wide screen gives 1080/5*4 =
        // 864 px. The height is the screen height minus the header height minus 24.5 dp converted
        // to pixels.
        popupWindow = new PopupWindow(popView, screenWidth / 5 * 4, screenHeight
                - headHeight - ImageResolutionUtil.dip2px(this, 24.5f));
        // Gives the popup an opaque white background (ARGB 0xffffffff).
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));

        // Restores full window opacity whenever the popup closes. This undoes the 0.7 dimming that
        // showPop applies.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        ImageView cancel = (ImageView) popView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Requests the brand list with no parameters. A success response goes to carBrandListener.
        String URL = "http://api.carrental.example/index-getCarBrands";
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(this, URL, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                carBrandListener(jsonObject);
            }

            @Override
            public void onFailure() {
                // On failure only a message appears: the loading layout stays visible and isall
                // stays false, so the sidebar stays inactive.
                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
            }
        });

        // 初始化右边点击触发事件
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {
                // Only acts after the brands have loaded and an adapter exists. The adapter maps
                // the first character of the touched letter to a list position.
                if (isall && adapter != null) {
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    // -1 means the adapter found no position for the letter, so the list is left
                    // where it is.
                    if (position != -1) {
                        selectCarBrand.setSelection(position);
                    }
                }
            }
        });
    }

    // 根据车辆品牌查询车系
    private void getCarSerieByBrand(int position) {

        if (list.size() > 0) {
            BrandModel brandModel = list.get(position);
            RequestParams params = new RequestParams();
            params.addParameter("brandId", String.valueOf(brandModel.getId()));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(this,"http://api.carrental.example/index-getCarSeries",params,new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    carSerieListener(jsonObject);
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                }
            });
        }
    }

    /**
     * Parses the brand response into BrandModel entries and sorts them. It shows them in the list,
     * selects the first brand and loads its series. Each entry's index letter is computed from its
     * name by getLetter. A non-zero status only shows the response description.
     */
    public void carBrandListener(JSONObject jsonObject) {
        int status = jsonObject.optInt("status");
        if (status == 0) {
            list = new ArrayList<>();
            JSONArray brands = jsonObject.optJSONObject("response").optJSONArray("brands");
            // Each brand becomes one BrandModel built from id, bname, imgpath and the letter
            // getLetter derives from bname.
            for (int i = 0; i < brands.length(); i++) {
                JSONObject brand = brands.optJSONObject(i);
                list.add(
                        new BrandModel(
                                brand.optInt("id"),
                                brand.optString("bname"),
                                brand.optString("imgpath"),
                                getLetter(brand.optString("bname"))
                        )
                );
            }
            if (list.size() > 0) {
                // Sorting happens before the adapter is created, so list positions, adapter rows
                // and sidebar jumps all use the same sorted order. Index 0 is therefore the first
                // brand after sorting.
                sort(list);
                adapter = new BrandAdapter(list, getApplicationContext(), 0);
                selectCarBrand.setAdapter(adapter);
                // Selects the first sorted brand automatically: its series are requested and the
                // current* fields are filled from it.
                getCarSerieByBrand(0);
                currentBrandId = list.get(0).getId();
                carbandForConsult = currentBrandId;
                currentimgpath = list.get(0).getImgpath();
                currentBrandName = list.get(0).getBname();
                selectCarBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap highlights the row in the adapter, makes that brand current, and
                        // reloads the series grid for it.
                        adapter.changeSelected(position);
                        currentBrandId = list.get(position).getId();
                        carbandForConsult = currentBrandId;
                        currentimgpath = list.get(position).getImgpath();
                        currentBrandName = list.get(position).getBname();
                        getCarSerieByBrand(position);
                    }
                });
            }
            // The page body is shown and the sidebar is enabled once the status is 0, even if no
            // brands came back.
            loadingLayout.setVisibility(View.GONE);
            View page_body = findViewById(R.id.page_body);
            page_body.setVisibility(View.VISIBLE);
            isall = true;
        } else {
            // Any status other than 0 shows the server's description, and the loading layout stays
            // in place.
            String description = jsonObject.optString("description");
            ToastCenterUtil.errorShowShort(this, description);
        }
    }

    // 车系请求解析
    private void carSerieListener(JSONObject jsonObject) {
        int status = jsonObject.optInt("status");
        if (status == 0) {
            LinearLayout carSeries = (LinearLayout) findViewById(R.id.carSeries);
            // Clears the buttons of the previously selected brand so that switching brands
            // replaces the grid.
            carSeries.removeAllViews();
            JSONArray series = jsonObject.optJSONObject("response").optJSONArray("Series");
            // The row count is the series count divided by three, rounded up. For 7 series, 7 % 3
            // = 1, so 7 / 3 + 1 = 3 rows. For 6 series there are 2 rows.
            final LinearLayout[] linearLayout = new LinearLayout[series.length() % 3 == 0 ? series.length()
                    / 3 : series.length() / 3 + 1];
            final RadioButton[] radioButtons = new RadioButton[series.length()];
            for (int i = 0; i < series.length(); i++) {
                // Row i is created during iteration i. Series i goes into row i / 3, and i / 3 is
                // never greater than i, so its row always exists before it is used. With no
                // series, nothing is created.
                if (i < linearLayout.length) {
                    linearLayout[i] = new LinearLayout(this);
                    linearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                    carSeries.addView(linearLayout[i]);
                }
                String serialName = series.optJSONObject(i).optString("serialName");
                // Inflated with its row as the layout-params parent and then added manually on the
                // next line.
                radioButtons[i] = (RadioButton) getLayoutInflater().inflate(R.layout.view_selectcartype_button,
                        linearLayout[i / 3], false);
                linearLayout[i / 3].addView(radioButtons[i]);
                radioButtons[i].setText(serialName);
                // Captures this button's index so the click handler knows which button to leave
                // checked.
                final int finalI = i;
                radioButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton carSerie = (RadioButton) v;
                        // Records the tapped series. The popup title becomes "brand·series" and
                        // shows the current brand image.
                        currentSerieName = carSerie.getText().toString();

                        carseriesNameForConsult = currentSerieName;

                        selectCarName.setText(currentBrandName + "·" + currentSerieName);
                        ImageLoader.getInstance().displayImage(currentimgpath, ((ImageView) popView.findViewById(R.id.select_carimg)));
                        RequestParams params = new RequestParams();
                        // The year request carries the brand id and the encoded series name in the
                        // URL query. Its response goes to carYearListener.
                        String url = "http://api.carrental.example/index-getYearBySNameBId" + "?brandId=" + String.valueOf(currentBrandId)
                                + "&serialName=" + SystemUtil.encode(currentSerieName);
                        params.addParameter("brandId", String.valueOf(currentBrandId));
                        params.addParameter("serialName", SystemUtil.encode(currentSerieName));
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        httpUtils.sendPostRequest(SelectCarTypeActivity.this, url, null, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                carYearListener(jsonObject);
                            }

                            @Override
                            public void onFailure() {
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });

                        // The buttons sit in separate LinearLayouts and not in a RadioGroup, so
                        // they do not uncheck each other. Every button except the tapped one is
                        // unchecked here.
                        for (int j = 0; j < radioButtons.length; j++) {
                            if (j != finalI) {
                                radioButtons[j].setChecked(false);
                            }
                        }
                    }
                });
            }
            // Pads an incomplete last row with invisible buttons so that it holds three cells like
            // the other rows. For 7 series, 3 - 7 % 3 = 2 fillers are added. INVISIBLE keeps their
            // space, whereas GONE would drop it.
            if (series.length() % 3 > 0) {
                for (int i = 0; i < 3 - series.length() % 3; i++) {
                    View view = getLayoutInflater().inflate(R.layout.view_selectcartype_button,
                            linearLayout[linearLayout.length - 1], false);
                    linearLayout[linearLayout.length - 1].addView(view);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            String description = jsonObject.optString("description");
            ToastCenterUtil.errorShowShort(this, description);
        }
    }

    // 车的年份
    private void carYearListener(JSONObject jsonObject) {
        int status = jsonObject.optInt("status");
        if (status == 0) {
            LinearLayout selectYear = (LinearLayout) popView.findViewById(R.id.selectYear);
            // Removes the years of the previously tapped series before the new ones are added.
            selectYear.removeAllViews();
            JSONArray selectableYears = jsonObject.optJSONObject("response").optJSONArray("list");
            for (int i = 0 ; i < selectableYears.length(); i++) {
                LinearLayout viewItem = (LinearLayout) getLayoutInflater().inflate(R.layout.view_car_classify_select_year,
                        selectYear, false);
                TextView textView = (TextView) viewItem.findViewById(R.id.selectYear);
                // The timeToMarket text shown here is read back as selectedYear and as the year
                // parameter when the row is expanded.
                textView.setText(selectableYears.optJSONObject(i).optString("timeToMarket"));
                selectYear.addView(viewItem);
                final LinearLayout rootCountainer=(LinearLayout)viewItem.findViewById(R.id.rootCountainer) ;
                rootCountainer.findViewById(R.id.yearCountainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final ImageView imageView=(ImageView)v.findViewById(R.id.icon);
                        final  ProgressBar progressBar=(ProgressBar)v.findViewById(R.id.year_progress) ;
                        final LinearLayout carTypeCountainer=(LinearLayout)rootCountainer.findViewById(R.id.carTypeCountainer);
                        final LinearLayout showCarType=((LinearLayout)rootCountainer.findViewById(R.id.showCarType));
                        // A GONE type list means the row is collapsed, so the tap expands it.
                        // Otherwise the tap collapses it and discards the loaded types, so the
                        // next expansion fetches them again.
                        if ( View.GONE==showCarType.getVisibility()){
                            // Without a network or while another year is loading, the tap does
                            // nothing and gives no message.
                            if (SystemUtil.isNetworkAvailable(getApplicationContext())&&isClick){
                                isClick=false;
                                // The progress bar takes the place of the arrow icon until the
                                // request ends, whether it succeeds or fails.
                                progressBar.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                               final TextView yearView=(TextView)v.findViewById(R.id.selectYear);
                               selectedYear =yearView.getText().toString();
                            RequestParams params=new RequestParams();
                            params.addParameter("brandId",String.valueOf(currentBrandId));
                            // Here the series name goes as a plain parameter, unlike the
                            // URL-encoded name in the year request.
                            params.addParameter("serialName",currentSerieName);
                            params.addParameter("year",yearView.getText().toString());
                              HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                              httpUtils.sendPostRequest(SelectCarTypeActivity.this,"http://api.carrental.example/index-getCarType",params,new ICallBack() {
                                  @Override
                                  public void onSuccess(JSONObject jsonObject) {
                                      int status = jsonObject.optInt("status");
                                      if (status == 0) {
                                          JSONArray selectableType = jsonObject.optJSONObject("response").optJSONArray("list");
                                          // Adds one row per model type, storing its name and
                                          // carId in TextViews. The click handler later reads the
                                          // carId from its row.
                                          for (int i = 0 ; i < selectableType.length(); i++) {
                                              LinearLayout viewItem = (LinearLayout) getLayoutInflater().inflate(R.layout.view_car_classify_select_type,
                                                      carTypeCountainer, false);
                                              String carTypeName=selectableType.optJSONObject(i).optString("name");

                                              final TextView carType=(TextView)viewItem.findViewById(R.id.carType) ;
                                              carType.setText(carTypeName);
                                              final TextView carId=(TextView)viewItem.findViewById(R.id.carId) ;
                                              carId.setText(selectableType.optJSONObject(i).optString("carId")) ;
                                              carTypeCountainer.addView(viewItem);
                                              // Types whose showStatus is "N" are greyed out. A
                                              // tap on them shows a warning and selects nothing.
                                              final String showStatus=selectableType.optJSONObject(i).optString("showStatus");
                                              if("N".equals(showStatus)){
                                                    carType.setTextColor(Color.parseColor("#B9B8B8"));
                                                  carType.setBackgroundColor(Color.parseColor("#F6F6F6"));

                                              }
                                              viewItem.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      // Choosing a type is decided in this order:
                                                      // showStatus "N" gives a warning, isYangCheSelect
                                                      // returns RESULT_OK, isForConsult returns code 1200,
                                                      // and otherwise the rent-product flow follows.
                                                      if("N".equals(showStatus)){
                                                          ToastCenterUtil.warningShowShort(SelectCarTypeActivity.this,"该车型无适配产品");
                                                      }else {
                                                          if (isYangCheSelect){
                                                              Intent intent=new Intent();
                                                           intent.putExtra("carId",carId.getText().toString());
                                                              intent.putExtra("serieName",currentSerieName);
                                                              intent.putExtra("imgpath",currentimgpath);
                                                              setResult(RESULT_OK,intent);
                                                              finish();
                                                          }else{
                                                              if (isForConsult) {
                                                                  Intent intent = new Intent();
                                                                  String carid = carId.getText().toString();
                                                                  intent.putExtra("carid", carid);
                                                                  intent.putExtra("carName", carseriesNameForConsult);
                                                                  intent.putExtra("carband", carbandForConsult);
                                                                  Log.i("setResult", carid + ":" +
                                                                          carseriesNameForConsult + ":" + carbandForConsult);
                                                                  // Result code 1200 is custom, so a caller has to
                                                                  // check for that exact value rather than RESULT_OK.
                                                                  setResult(1200, intent);
                                                                  finish();


                                                              } else {
                                                                  // Marks the launch as coming from this screen and
                                                                  // forwards the caller's "bandid" extra when it is
                                                                  // present.
                                                                  Intent intent = new Intent(SelectCarTypeActivity.this, RentProductActivity.class);
                                                                  // 区别是否从SelectCarTypeActivity过来
                                                                  intent.putExtra("toMainActivity", true);
                                                                  // 在租车型列表点击，弹出dialog
                                                                  if (getIntent().hasExtra("bandid")) {
                                                                      intent.putExtra("bandid", getIntent().getStringExtra("bandid"));
                                                                  }
                                                                  // If the caller passed "firstid", a dialog asks
                                                                  // whether to view the car temporarily or add it as
                                                                  // the current car. Without that extra, the choice is
                                                                  // saved and the activity closes without opening
                                                                  // RentProductActivity.
                                                                  if (getIntent().hasExtra("firstid")) {
                                                                      firstid = getIntent().getStringExtra("firstid");
                                                                      intent.putExtra("firstid", firstid);
                                                                      AlertDialog.Builder builder = new AlertDialog.Builder(SelectCarTypeActivity.this);
                                                                      String[] items = {"临时查看", "添加到当前车型"};
                                                                      builder.setItems(items, new DialogInterface.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(DialogInterface dialog, int which) {
                                                                              switch (which) {
                                                                                  // A temporary view passes carId and brand name only
                                                                                  // as extras and leaves the "selectedCar" preferences
                                                                                  // unchanged.
                                                                                  case 0: //临时查看
                                                                                      dialog.dismiss();
                                                                                      intent.putExtra("temporary_carId", carId.getText().toString());
                                                                                      intent.putExtra("temporary_brandName", currentBrandName);
                                                                                      startActivity(intent);
                                                                                      break;
                                                                                  case 1: // 添加到当前车型
                                                                                      dialog.dismiss();
                                                                                      // Saves the same six keys as the no-"firstid" branch
                                                                                      // below, then opens RentProductActivity. This
                                                                                      // activity stays open.
                                                                                      SharedPreferences preferences = getSharedPreferences("selectedCar", MODE_PRIVATE);
                                                                                      SharedPreferences.Editor editor = preferences.edit();
                                                                                      editor.putString("serieName", currentSerieName);
                                                                                      editor.putString("selectedYear", selectedYear);
                                                                                      editor.putString("carType", carType.getText().toString());
                                                                                      editor.putString("carId", carId.getText().toString());
                                                                                      editor.putString("imgpath",currentimgpath);
                                                                                      editor.putString("brandName",currentBrandName);
                                                                                      // apply() schedules the write asynchronously and
                                                                                      // does not return a success value.
                                                                                      editor.apply();
                                                                                      startActivity(intent);
                                                                                      break;
                                                                                  default:
                                                                                      dialog.dismiss();
                                                                                      break;
                                                                              }
                                                                          }
                                                                      });
                                                                      AlertDialog alertDialog = builder.create();
                                                                      alertDialog.show();
                                                                  } else {
                                                                      // Saves serieName, selectedYear, carType, carId,
                                                                      // imgpath and brandName under "selectedCar". Other
                                                                      // screens can read the choice from there.
                                                                      SharedPreferences preferences = getSharedPreferences("selectedCar", MODE_PRIVATE);
                                                                      SharedPreferences.Editor editor = preferences.edit();
                                                                      editor.putString("serieName", currentSerieName);
                                                                      editor.putString("selectedYear", selectedYear);
                                                                      editor.putString("carType", carType.getText().toString());
                                                                      editor.putString("carId", carId.getText().toString());
                                                                      editor.putString("imgpath",currentimgpath);
                                                                      editor.putString("brandName",currentBrandName);
                                                                      editor.apply();
                                                                      try {
                                                                          // Blocks the current thread for 500 ms after the
                                                                          // asynchronous apply() and before the popup is
                                                                          // dismissed and the activity finishes.
                                                                          Thread.currentThread().sleep(500);
                                                                      } catch (InterruptedException e) {
                                                                          e.printStackTrace();
                                                                      }
                                                                      // Dismissing the popup fires the dismiss listener,
                                                                      // which restores window opacity before finish().
                                                                      popupWindow.dismiss();
                                                                      finish();
                                                                  }
                                                              }
                                                          }
                                                      }
                                                  }
                                              });
                                          }
                                          //展开完后箭头向下
                                          imageView.setRotation(90);
                                          showCarType.setVisibility(View.VISIBLE);
                                          // Making the panel focusable in touch mode lets
                                          // requestFocus take focus even when the user is touching
                                          // the screen.
                                          showCarType.setFocusableInTouchMode(true);
                                          showCarType.requestFocus();
                                            }else {
                                          String description = jsonObject.optString("description");
                                          ToastCenterUtil.errorShowShort(SelectCarTypeActivity.this, description);
                                      }
                                      // Runs for both status outcomes: the next year tap is
                                      // allowed again and the arrow icon comes back.
                                      isClick=true;
                                      progressBar.setVisibility(View.GONE);
                                      imageView.setVisibility(View.VISIBLE);

                                  }

                                  @Override
                                  public void onFailure() {
                                      // Failure resets the same state as success. Otherwise
                                      // isClick would stay false and block every later year tap.
                                      ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                                      isClick=true;
                                      progressBar.setVisibility(View.GONE);
                                      imageView.setVisibility(View.VISIBLE);
                                  }
                              });
                      }
                      }else {
                              // Collapses the row and removes its type rows, so the loaded types
                              // are not reused.
                              showCarType.setVisibility(View.GONE);
                              carTypeCountainer.removeAllViews();
                              imageView.setRotation(0);
                          }
                    }
         });
      }
            // The popup is shown only after all year rows exist, anchored below the page header.
            showPop(findViewById(R.id.page_head));
        } else {
            // With a non-zero status the popup is not shown, and the server's description is
            // displayed.
            String description = jsonObject.optString("description");
            ToastCenterUtil.errorShowShort(SelectCarTypeActivity.this, description);
        }
    }

    /**
     * Sorts brands in place by the letter getLetter gives for their names, and "#" always sorts
     * last. When two names share a letter the comparator returns 0, and since Collections.sort is
     * stable, such brands keep their response order.
     */
    public void sort(List tMLConsultList) {
        Collections.sort(tMLConsultList, new Comparator<BrandModel>() {

            @Override
            public int compare(BrandModel lhs, BrandModel rhs) {
                if (getLetter(lhs.getBname()).equals(getLetter(rhs.getBname()))) {
                    return getLetter(lhs.getBname()).compareTo(getLetter(rhs.getBname()));
                } else {
                    // This rule is needed because plain string comparison would put "#" (code 35)
                    // before "A" (65). The branch moves "#" after "Z" instead.
                    if ("#".equals(getLetter(lhs.getBname()))) {
                        return 1;
                    } else if ("#".equals(getLetter(rhs.getBname()))) {
                        return -1;
                    }
                    return getLetter(lhs.getBname()).compareTo(getLetter(rhs.getBname()));
                }
            }

        });
    }

    // 返回名称首字的大写拼音首字母，数字或非字母开头返回"#"
    public String getLetter(String name) {
        // Returns "#" for a null or empty name, a leading digit, a pinyin lookup that yields no
        // token or an empty target, and a first letter outside A–Z.
        String DefaultLetter = "#";
        if (!TextUtils.isEmpty(name)) {
            // Only the first character is checked. The lowercase call does not affect the digit
            // test; it only turns the name into a lowercase copy.
            char c = name.toLowerCase().charAt(0);
            if (Character.isDigit(c)) {
                return DefaultLetter;
            } else {
                // Only the first character is converted. Its first token's target supplies the
                // letter: a target starting with "b" yields "B".
                ArrayList<HanziToPinyin.Token> l = HanziToPinyin.getInstance().get(name.substring(0, 1));
                if (l != null && l.size() > 0 && l.get(0).target.length() > 0) {
                    HanziToPinyin.Token token = l.get(0);
                    String letter = token.target.substring(0, 1).toUpperCase();
                    char c1 = letter.charAt(0);
                    // A letter outside A–Z, after uppercasing, also falls back to "#", so every
                    // returned value is "#" or a single letter from A to Z.
                    if (c1 < 'A' || c1 > 'Z') {
                        return DefaultLetter;
                    }
                    return letter;
                }
            }
        }
        return DefaultLetter;
    }

    // 显示popupwindow
    private void showPop(View parent) {
        popupWindow.showAsDropDown(parent, screenWidth / 5 * 2, 0);
        // The focus and outside-touch flags are set after showing, so update() is needed to apply
        // them to the popup that is already open.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // 设置背景变暗 设置popubwindow背景半透明
        if (popupWindow.isShowing()) {
            // Lowers the window alpha to 0.7 while the popup is open. The dismiss listener in
            // onCreate sets it back to 1.0.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
        }

    }

    /**
     * Opens SearchResultActivity and forwards the same "bandid" and "firstid" intent extras that
     * the model-selection path passes to RentProductActivity.
     */
    public void toSearchCarType(View view) {
        Intent intent = new Intent(SelectCarTypeActivity.this, SearchResultActivity.class);
        if (getIntent().hasExtra("bandid")) {
            intent.putExtra("bandid", getIntent().getStringExtra("bandid"));
        }
        if (getIntent().hasExtra("firstid")) {
            intent.putExtra("firstid", getIntent().getStringExtra("firstid"));
        }
        startActivity(intent);
    }
}
