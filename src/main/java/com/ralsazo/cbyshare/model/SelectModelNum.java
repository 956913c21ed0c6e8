/*
 * Shows a bottom popup where the user picks one product variant from up to three attribute groups,
 * a quantity, and a count for quantity-type services, then hands the result to a SelectedListener.
 * showData builds the views and listeners and starts a GET request. Its success handler turns each
 * returned variant into a ProductParams entry and collects the distinct values of each attribute;
 * setViews turns those into radio buttons, preselects the variant whose id matches chItemId and
 * opens the popup. Each click in a group goes through check(), which updates the shared selected
 * array and works out which values still combine into a real variant. setviewColors then restyles
 * the buttons and, once every group in use has a checked button, loads that variant's price, stock
 * cap, image and services. The flag willChangeCheckButton and the field changeButton carry state
 * between the group listeners, check() and setviewColors, and setviewColors must reset them before
 * the next click can be handled.
 */
package com.ralsazo.cbyshare.model;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.FlowRadioGroup;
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
 * 选择商品数量popwindow
 */
public class SelectModelNum {
    /**
     * Shared comparator used to sort each of the three value lists before their buttons are built,
     * so buttons appear in plain string order rather than in server order.
     */
    MyComparator mycompare = new MyComparator();
    /**
     * Distinct values of the first attribute name (params3[0]) in first-seen order; colorList and
     * paramList do the same for the second and third names. They are filled in getData and sorted
     * in setViews, and each one decides how many buttons its group gets.
     */
    private List<String> sizeList = new ArrayList<>();
    private List<String> colorList = new ArrayList<>();
    private List<String> paramList = new ArrayList<>();
    /**
     * One-slot holder for the image URL of the last shown variant whose image path contained
     * "http"; when the fallback image is used instead, the slot keeps its previous value.
     */
    String[] itemUrls = new String[1];
    /**
     * Recreated by showPop each time it runs; the confirm handler dismisses it after a successful
     * selection.
     */
    PopupWindow popupWindow;
    /**
     * Upper bound for the quantity, taken from the shown variant's maxAmount. It stays 0 until a
     * variant is loaded, so checkOverstep then forces the quantity to 0 and confirm refuses it.
     */
    private int kucun;
    //定义Activity
    Activity activity;
    String price;
    //现在商品id
    String chItemId;
    //初始选择商品数量
    private int seletedNum;
    /**
     * Count for the quantity-type service row. getservices resets it to 0 for each variant, and
     * the service buttons and text watcher keep it between 0 and seletedNum. An emptied service
     * field sets it to -1, which confirm rejects.
     */
    private int serviceNum;
    /**
     * Container for the service rows built by getservices; the minus handler reaches the first row
     * through getChildAt(0).
     */
    private LinearLayout llServiceType2;
    /*主要的View*/
    View view;
    ImageView ivChilditem;
    TextView tvPrice;
    TextView tvId;
    TextView tvKucunDes;
    /**
     * tvNum holds the quantity as text, and it is the value that the minus, plus and checkOverstep
     * code parse back into seletedNum, so anything that changes the quantity must also update this
     * view.
     */
    TextView tvNum;
    TextView tvMinus;
    TextView tvPlus;
    /**
     * The limit notice: checkOverstep shows it when the quantity reaches kucun, and the minus
     * handler hides it.
     */
    TextView tvLimit;
    /**
     * Headings for the three groups, set from params3 once the response is parsed.
     */
    TextView tv1;
    TextView tv2;
    TextView tv3;
    /**
     * Buttons of each group, in the sorted order of sizeList, colorList and paramList. An array
     * stays null when its list is empty, and the confirm handler only demands a choice in groups
     * whose array exists.
     */
    private RadioButton[] buttons1;
    private RadioButton[] buttons2;
    private RadioButton[] buttons3;
    /**
     * Each group holds only its own buttons, added in array order, so child index i in a group is
     * the button at index i in the matching array.
     */
    FlowRadioGroup frg1;
    FlowRadioGroup frg2;
    FlowRadioGroup frg3;
    TextView tvConfirm;
    //region JSONObject 数据
    JSONArray response;
    //endregion
    //region 关于选择切换的判断
    String[] selected = {"", "", ""};
    /**
     * selected holds the value kept for each group (index 0 size, 1 color, 2 param), and "" means
     * nothing is kept. currentSelected holds the value just clicked in each group until check()
     * decides whether it replaces the kept one.
     */
    String[] currentSelected = {"", "", ""};
    /**
     * Attribute names in the order first met in the response, used as group headings and in the
     * "please choose" warnings; an unused slot stays "".
     */
    String[] params3 = {"", "", ""};
    /**
     * Which group triggered the current check(): 1, 2 or 3 for a click in the first, second or
     * third group, and 0 for the starting pass from setViews. setviewColors sets it back to 0.
     */
    int changeButton;
    /**
     * Guard for the group listeners. It is cleared before a click handler calls clearCheck and
     * check(), so check changes made by code are not taken for user clicks, and it is set back to
     * true at the end of setviewColors.
     */
    boolean willChangeCheckButton = true;
    /**
     * Attribute count of the last variant parsed: 1, 2 or 3, else 0. check() and setviewColors act
     * only for 1 to 3, so with 0 neither does anything after a click and the guard above stays
     * false.
     */
    int paramsNums;
    /**
     * One entry per variant from the response, in response order; the lookups in setViews, check()
     * and setviewColors scan it linearly, and the first match wins.
     */
    ArrayList<ProductParams> productParamses = new ArrayList<>();
    /**
     * Sent as the areaid request parameter.
     */
    int currentAreaCode;
    //endregion
    private SelectedListener listener;
    /**
     * EditText of the service row built last. The watcher and the plus and minus handlers in
     * getservices read this field when they run, not a variable of their own row.
     */
    EditText serviceNumtv;

    /**
     * Only stores the arguments; nothing is built or requested until showData is called.
     * seletedNum is the starting quantity and chItemId the variant to preselect.
     */
    public SelectModelNum(Activity activity, String price, String chItemId, int seletedNum, int currentAreaCode, SelectedListener listener) {
        this.activity = activity;
        this.price = price;
        this.chItemId = chItemId;
        this.seletedNum = seletedNum;
        this.currentAreaCode = currentAreaCode;
        this.listener = listener;
    }

    //显示内容
    public void showData() {
        // Views must exist before listeners are attached to them. getData is asynchronous, and the
        // popup is shown only from its success path through setViews, so with no network, a failed
        // request or a non-zero status, no popup appears.
        initViews();
        setListeners();
        getData();
    }

    //显示在底部的
    private void showPop() {
        // Dismissing the old window first keeps repeated calls from stacking popups. The height is
        // three fifths of the display height in integer steps, for example 1920 / 5 = 384, times 3
        // = 1152 pixels.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height / 5 * 3);
        // Focusable so the service count field can take keyboard input, and outside-touchable so a
        // touch outside the popup closes it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.popupwindow_custom);
        // Dims the activity window to 60% opacity while the popup is open; the dismiss listener
        // restores full opacity however the popup closes.
        darkenBackground(activity, 0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(activity, 1f);
            }
        });
        // Anchored at the bottom of the view with id rlData, so the activity's layout must contain
        // that view.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.rlData), Gravity.BOTTOM, 0, 0);
    }

    /*
    初始化popwindow上的管理
     */
    private void initViews() {
        // Inflates the popup layout and caches its child views; tvNum is seeded with the starting
        // quantity here, before any variant cap is known.
        view = View.inflate(activity, R.layout.view_popwindow_selectmodelnum, null);
        ivChilditem = (ImageView) view.findViewById(R.id.ivChilditem);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvId = (TextView) view.findViewById(R.id.tvId);
        tvKucunDes = (TextView) view.findViewById(R.id.tvKucunDes);
        tvNum = (TextView) view.findViewById(R.id.tvNum);
        tvNum.setText(seletedNum + "");
        tvMinus = (TextView) view.findViewById(R.id.tvMinus);
        tvPlus = (TextView) view.findViewById(R.id.tvPlus);
        tvLimit = (TextView) view.findViewById(R.id.tvLimit);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        frg1 = (FlowRadioGroup) view.findViewById(R.id.frg1);
        frg2 = (FlowRadioGroup) view.findViewById(R.id.frg2);
        frg3 = (FlowRadioGroup) view.findViewById(R.id.frg3);
        llServiceType2 = (LinearLayout) view.findViewById(R.id.llServiceType2);
        tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
    }

    /**
     * 设置window透明度
     */
    private void darkenBackground(Activity context, Float alpha) {
        // Changes the alpha of the whole activity window, which makes the area around the popup
        // look dimmed; an alpha of 1 undoes it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    //添加View
    private void setViews() {
        // Sorting before the buttons are built keeps buttons1 in the same order as sizeList; a
        // group with no values has its whole row hidden and its button array left null.
        if (sizeList != null && sizeList.size() > 0) {
            Collections.sort(sizeList, mycompare);
            buttons1 = new RadioButton[sizeList.size()];
            for (int i = 0; i < sizeList.size(); i++) {
                String itemsize = sizeList.get(i);
                // Every button comes from the same layout; only its text, minimum width and text
                // color are set per group.
                buttons1[i] = (RadioButton) View.inflate(activity, R.layout.view_radiobutton, null);
                buttons1[i].setText(itemsize);
                buttons1[i].setMinimumWidth(300);
                buttons1[i].setTextColor(Color.BLACK);
                frg1.addView(buttons1[i]);
            }
        } else {
            // The whole first row, heading included, is hidden when no variant has a value under
            // the first attribute name.
            view.findViewById(R.id.ll1).setVisibility(View.GONE);
        }
        if (colorList != null && colorList.size() > 0) {
            Collections.sort(colorList, mycompare);
            buttons2 = new RadioButton[colorList.size()];
            for (int i = 0; i < colorList.size(); i++) {
                String itemcolor = colorList.get(i);
                buttons2[i] = (RadioButton) View.inflate(activity, R.layout.view_radiobutton, null);
                buttons2[i].setText(itemcolor);
                buttons2[i].setMinimumWidth(500);
                buttons2[i].setTextColor(Color.BLACK);
                frg2.addView(buttons2[i]);
            }

        } else {
            view.findViewById(R.id.ll2).setVisibility(View.GONE);
        }
        if (paramList != null && paramList.size() > 0) {
            Collections.sort(paramList, mycompare);
            buttons3 = new RadioButton[paramList.size()];

            for (int i = 0; i < paramList.size(); i++) {
                String itemParam = paramList.get(i);
                buttons3[i] = (RadioButton) View.inflate(activity, R.layout.view_radiobutton, null);
                buttons3[i].setText(itemParam);
                buttons3[i].setMinimumWidth(500);
                buttons3[i].setTextColor(Color.BLACK);
                frg3.addView(buttons3[i]);
            }

        } else {
            view.findViewById(R.id.ll3).setVisibility(View.GONE);
        }
        // Finds the variant the popup was opened for and copies its three values into selected as
        // the starting choice. If no variant matches chItemId, selected stays empty, kucun stays 0
        // and check() is not called.
        tvId.setText("商品编号:" + chItemId);
        for (int i = 0; i < productParamses.size(); i++) {
            ProductParams pp = productParamses.get(i);
            String foundId = pp.getProductId();
            if (chItemId.equals(foundId)) {
                String itemUrl = pp.getImagePath();
                // An image path without "http" is replaced by a fixed fallback image, and the
                // image is made non-clickable in that case.
                if (!itemUrl.contains("http")) {
                    itemUrl = "http://img.shop.example/default.png";
                    ivChilditem.setClickable(false);
                } else {
                    itemUrls[0] = itemUrl;
                    ivChilditem.setClickable(true);
                }
                // These three values become the kept selection that check() starts from; a variant
                // with fewer attributes has "" in its missing slots.
                selected[0] = pp.getSize();
                selected[1] = pp.getColor();
                selected[2] = pp.getParam();
                ImageLoader.getInstance().displayImage(itemUrl, ivChilditem);
                tvKucunDes.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
                //根据获取的数量计算
                kucun = pp.getMaxAmount();
                // Applies the new cap at once; for example, a starting quantity of 5 with
                // maxAmount 3 becomes 3 and the limit notice shows.
                checkOverstep();
                //显示选择上面的价格
                tvPrice.setText("￥" + pp.getPrice());
                // Builds the service rows of this variant, which also resets the service count to
                // 0.
                getservices(pp.getServices());
                // Runs with changeButton 0, so the buttons of the starting values get checked and
                // values that do not combine with them get the dotted style. When every group in
                // use ends up checked, setviewColors loads this same variant again.
                check();
                break;
            }

        }
        // Registering the group listeners only now means the setChecked calls made during the
        // starting pass above do not reach them.
        onclickflow();
        showPop();
    }

    //添加监听
    private void setListeners() {
        // Lowers the quantity, never below 1. When the service count is above the new quantity, it
        // is cut to match and written into the first service row; for example, quantity 3 with 3
        // services gives quantity 2 and 2 services. That setText runs the row's watcher, which
        // sets the same value again.
        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is re-read from the view before it is changed.
                seletedNum = Integer.parseInt(tvNum.getText().toString());
                if (seletedNum > 1) {
                    seletedNum = seletedNum - 1;
                    tvNum.setText("" + seletedNum);
                    if (serviceNum > seletedNum) {
                        serviceNum = seletedNum;
                        // Only the first service row is updated. A row exists here because
                        // serviceNum can only rise above 0 through a service row's buttons or
                        // field.
                        LinearLayout childLayout1 = (LinearLayout) llServiceType2.getChildAt(0);
                        EditText serviceNumtv = (EditText) childLayout1.findViewById(R.id.service_num);
                        serviceNumtv.setText("" + serviceNum);
                    }
                }
                //隐藏限制
                tvLimit.setVisibility(View.GONE);
            }
        });
        tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus adds one only while the quantity is below the cap. With kucun 5, a quantity
                // of 4 becomes 5; at 5, checkOverstep reports the cap, keeps 5 and shows the limit
                // notice. With kucun 0, a tap sets the quantity to 0.
                seletedNum = Integer.parseInt(tvNum.getText().toString());
                if (!checkOverstep()) {
                    seletedNum++;
                    tvNum.setText("" + seletedNum);
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            //点击回调方法
            public void onClick(View v) {
                // Confirm first requires a checked button in each group that has buttons. It
                // checks the second group first, then the first, then the third, and names the
                // missing attribute from params3 in the warning.
                if (buttons2 != null) {
                    boolean isChecked = false;
                    for (int i = 0; i < buttons2.length; i++) {
                        // Reads the group's children by index, which relies on the group holding
                        // exactly the buttons of buttons2 in the same order; a null child is
                        // skipped.
                        RadioButton button = (RadioButton) frg2.getChildAt(i);
                        if (button != null && button.isChecked() && !isChecked) {
                            isChecked = true;
                        }

                    }
                    if (!isChecked) {
                        ToastCenterUtil.warningShowShort(activity, "请选择" + params3[1]);
                        return;
                    }
                }
                if (buttons1 != null) {
                    boolean isChecked = false;
                    for (int i = 0; i < buttons1.length; i++) {
                        RadioButton button = (RadioButton) frg1.getChildAt(i);
                        if (button != null && button.isChecked() && !isChecked) {
                            isChecked = true;
                        }

                    }
                    if (!isChecked) {
                        ToastCenterUtil.warningShowShort(activity, "请选择" + params3[0]);
                        return;
                    }
                }
                if (buttons3 != null) {
                    boolean isChecked = false;
                    for (int i = 0; i < buttons3.length; i++) {
                        RadioButton button = (RadioButton) frg3.getChildAt(i);
                        if (button != null && button.isChecked() && !isChecked) {
                            isChecked = true;
                        }
                    }
                    if (!isChecked) {
                        ToastCenterUtil.warningShowShort(activity, "请选择" + params3[2]);
                        return;
                    }

                }
                // The quantity is the value last set by the plus, minus or cap code, which all
                // keep it equal to tvNum; a quantity of 0 arises when kucun is 0.
                if (seletedNum < 1) {
                    ToastCenterUtil.warningShowShort(activity, "请输入正确的商品数量");
                    return;
                } else if (serviceNum < 0) {
                    // serviceNum is -1 only after the service field has been emptied.
                    ToastCenterUtil.warningShowShort(activity, "请输入正确的安装数量");
                    return;
                } else if (seletedNum > kucun) {
                    // Compared against the cap of the variant loaded last.
                    ToastCenterUtil.warningShowLong(activity, "最多选择数量为" + kucun + "个，请重新输入商品数量");
                    return;
                }
                // chItemId here is the id of the variant last matched by setviewColors, which may
                // differ from the id the popup was opened with.
                if (listener != null) {
                    listener.selected(chItemId, seletedNum, serviceNum);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 超出库存处理
     *
     * @return 是否已达到库存上限
     */
    private boolean checkOverstep() {
        // Re-reads the quantity from tvNum. At or above the cap, it shows the limit notice, writes
        // the cap back into tvNum and returns true; below the cap, it hides the notice and returns
        // false. With kucun 3, a quantity of 3 returns true, so the plus handler can never go past
        // the cap.
        seletedNum = Integer.parseInt(tvNum.getText().toString());
        if (seletedNum >= kucun) {
            tvLimit.setVisibility(View.VISIBLE);
            tvNum.setText("" + kucun);
            seletedNum = kucun;
            return true;
        } else {
            tvLimit.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Each group listener ignores calls while the guard is false, or when checkedId is -1, which
     * is what clearCheck reports. Otherwise it records which group changed and the clicked value,
     * drops the guard, clears the other groups so setviewColors can check only the values it
     * keeps, and runs check().
     */
    public void onclickflow() {
        frg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (willChangeCheckButton && checkedId != -1) {
                    changeButton = 1;
                    // The clicked button is found by id among buttons1, and its text becomes
                    // currentSelected[0]; selected is not changed here.
                    for (int i = 0; i < buttons1.length; i++) {
                        if (buttons1[i].getId() == checkedId) {
                            currentSelected[0] = buttons1[i].getText().toString();
                            break;
                        }
                    }
                    // Dropped before clearCheck, whose own change callbacks would otherwise be
                    // handled as clicks.
                    willChangeCheckButton = false;
                    frg2.clearCheck();
                    frg3.clearCheck();
                    check();
                }

            }
        });
        frg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (willChangeCheckButton && checkedId != -1) {
                    changeButton = 2;
                    for (int i = 0; i < buttons2.length; i++) {
                        if (buttons2[i].getId() == checkedId) {
                            currentSelected[1] = buttons2[i].getText().toString();
                            break;
                        }
                    }
                    willChangeCheckButton = false;
                    frg1.clearCheck();
                    frg3.clearCheck();
                    check();
                }
            }
        });
        // In this third group only frg2 is cleared; frg1 keeps its check unless setviewColors
        // unchecks it.
        frg3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (willChangeCheckButton && checkedId != -1) {
                    changeButton = 3;
                    for (int i = 0; i < buttons3.length; i++) {
                        if (buttons3[i].getId() == checkedId) {
                            currentSelected[2] = buttons3[i].getText().toString();
                            break;
                        }
                    }
                    willChangeCheckButton = false;
                    frg2.clearCheck();
                    check();
                }
            }
        });
    }

    /**
     * 网络获取数据方法
     */
    private void getData() {
        // Without a network, only a warning appears and no request is sent. Otherwise a progress
        // dialog shows until either callback dismisses it, and the request sends the variant id
        // and area code.
        if (!SystemUtil.isNetworkAvailable(activity)) {
            ToastCenterUtil.warningShowShort(activity, "当前网络不可用");
            return;
        }
        ProgressDialogUtils.showDialog(activity);
        RequestParams params = new RequestParams();
        params.addParameter("id", chItemId);
        params.addParameter("areaid", "" + currentAreaCode);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(activity, "http://mobile.shop.example/appNewDetail/AppNewDetail!showAllProductParamsById", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The progress dialog is closed first in both callbacks.
                ProgressDialogUtils.dismssDialog();
                // Status 0 carries the variant list. Status 1 shows the server description, and
                // any other status shows the description or, when that is empty, a generic failure
                // message.
                if (jsonObject.optInt("status") == 0) {
                    response = jsonObject.optJSONArray("response");
                    //解析out
                    for (int i = 0; i < response.length(); i++) {
                        // Each array element is one variant; missing keys read as "" or 0 through
                        // the opt methods.
                        JSONObject jsonObject2 = response.optJSONObject(i);
                        String productId = jsonObject2.optString("productId");
                        String imagePath = jsonObject2.optString("imagePath");
                        String price = jsonObject2.optString("price");
                        String size = "";
                        String color = "";
                        String param = "";
                        int stock = jsonObject2.optInt("stock");
                        int quickBuyForLeaseNum = jsonObject2.optInt("quickBuyForLeaseNum");
                        int maxAmount = jsonObject2.optInt("maxAmount");
                        String categoryId = jsonObject2.optString("categoryId");
                        ArrayList<MySubService> mySubServices = new ArrayList<MySubService>();

                        //参数
                        JSONArray attributes = jsonObject2.optJSONArray("attributes");
                        // Set on every pass, so check() and setviewColors use the attribute count
                        // of the last variant in the array.
                        if (attributes.length() == 1) {
                            paramsNums = 1;
                        } else if (attributes.length() == 2) {
                            paramsNums = 2;
                        } else if (attributes.length() == 3) {
                            paramsNums = 3;
                        } else {
                            paramsNums = 0;
                        }
                        // Fills params3 with the first three distinct attribute names met across
                        // all variants, in order. For example, a first variant with names A then B
                        // gives [A, B, ""], and a later variant with A, B and C gives [A, B, C],
                        // after which the loop stops early.
                        if (attributes.length() > 0) {
                            for (int j = 0; j < attributes.length(); j++) {
                                JSONObject jsonObject1 = attributes.optJSONObject(j);
                                String attributeName = jsonObject1.optString("attributeName");
                                if (params3[0].equals("")) {
                                    params3[0] = attributeName;
                                } else if (!params3[0].equals(attributeName) && params3[1].equals("")) {
                                    params3[1] = attributeName;
                                } else if (!params3[0].equals(attributeName) && !params3[1].equals(attributeName) && params3[2].equals("")) {
                                    params3[2] = attributeName;
                                    break;
                                }
                            }
                        }
                        //属性
                        for (int j = 0; j < attributes.length(); j++) {
                            // Routes each value by its attribute name: the first name's value goes
                            // to size, the second to color and the third to param, and each value
                            // is added to its list only once. A value under any other name is
                            // dropped, and a missing attribute leaves "" in the variant.
                            JSONObject jsonObject1 = attributes.optJSONObject(j);
                            String attributeName = jsonObject1.optString("attributeName");
                            String attributeValue = jsonObject1.optString("attributeValue");
                            if (attributeName.equals(params3[0])) {
                                size = attributeValue;
                                if (!sizeList.contains(attributeValue)) {
                                    sizeList.add(attributeValue);
                                }
                            } else if (attributeName.equals(params3[1])) {
                                color = attributeValue;
                                if (!colorList.contains(attributeValue)) {
                                    colorList.add(attributeValue);
                                }
                            } else if (attributeName.equals(params3[2])) {
                                param = attributeValue;
                                if (!paramList.contains(attributeValue)) {
                                    paramList.add(attributeValue);
                                }
                            }
                        }
                        //安装等
                        JSONArray services = jsonObject2.optJSONArray("services");
                        // Each service becomes a MySubService; getservices later builds rows only
                        // for some of them.
                        if (services.length() > 0) {
                            for (int j = 0; j < services.length(); j++) {
                                JSONObject jsonObject1 = services.optJSONObject(j);
                                String serviceType = jsonObject1.optString("serviceType");
                                String serviceExplain = jsonObject1.optString("serviceExplain");
                                String servicePrice = jsonObject1.optString("servicePrice");
                                String serviceCode = jsonObject1.optString("serviceCode");
                                String serviceStatus = jsonObject1.optString("serviceStatus");
                                String serviceName = jsonObject1.optString("serviceName");
                                MySubService mss = new MySubService(0, serviceCode, serviceExplain, serviceType, serviceStatus, servicePrice, serviceName);
                                mySubServices.add(mss);
                            }
                        }
                        // The variant keeps its size, color and param values, which check() and
                        // setviewColors compare against selected.
                        ProductParams tempPP = new ProductParams(productId, imagePath, price, size, color, param, stock, maxAmount, categoryId, mySubServices);
                        tempPP.setQuickBuyForLeaseNum(quickBuyForLeaseNum);
                        productParamses.add(tempPP);
                    }

                    //对重复的参数名进行处理,商品由sku码共同决定
                    for (int i = 0; i < productParamses.size(); i++) {
                        // Two variants with the same three values would show the same button
                        // texts, so the later one gets a space appended to its param, and that new
                        // value is added to paramList. With three such variants, the pass for the
                        // first gives the second and third " ", and the pass for the second then
                        // gives the third "  ". The remove and add put the same object back at
                        // index j.
                        ProductParams ppf = productParamses.get(i);
                        for (int j = i + 1; j < productParamses.size(); j++) {
                            ProductParams pps = productParamses.get(j);
                            if (ppf.getSize().equals(pps.getSize()) && ppf.getColor().equals(pps.getColor()) && ppf.getParam().equals(pps.getParam())) {
                                ProductParams ppc = pps;
                                ppc.setParam(pps.getParam() + " ");
                                productParamses.remove(j);
                                productParamses.add(j, ppc);
                                paramList.add(ppc.getParam());
                            }
                        }
                    }
                    // Headings are set before setViews builds the rows under them.
                    tv1.setText(params3[0]);
                    tv2.setText(params3[1]);
                    tv3.setText(params3[2]);
                    setViews();

                } else if (jsonObject.optInt("status") == 1) {
                    ToastCenterUtil.warningShowShort(activity, jsonObject.optString("description"));
                } else {
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.warningShowShort(activity, "获取商品信息失败");
                    } else {
                        ToastCenterUtil.warningShowShort(activity, jsonObject.optString("description"));
                    }

                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                ToastCenterUtil.warningShowShort(activity, "获取商品信息失败");
            }
        });
    }

    /**
     * 设置服务
     *
     * @param mySubServices
     */
    private void getservices(ArrayList<MySubService> mySubServices) {
        // Rebuilds the service rows for one variant and resets serviceNum to 0. Only services with
        // status "Y" and type "2" get a row; types "0" and "1" and any other type add nothing. An
        // empty list, or one whose first element is null, builds nothing.
        llServiceType2.removeAllViews();
        serviceNum = 0;
        if (!mySubServices.isEmpty() && mySubServices.get(0) != null) {
            for (int i = 0; i < mySubServices.size(); i++) {
                MySubService mss = mySubServices.get(i);
                String serviceStatus = mss.getStatus();
                if (serviceStatus.equals("Y")) {
                    switch (mss.getType()) {
                        case "0":
                            break;
                        case "1":
                            break;
                        case "2"://数量类型服务
                            LinearLayout ll_service = (LinearLayout) View.inflate(activity, R.layout.view_servicetype2, null);
                            TextView plusService = (TextView) ll_service.findViewById(R.id.plusService);
                            TextView minusService = (TextView) ll_service.findViewById(R.id.minusService);
                            // 服务ID
                            String serviceId = mss.getCode();
                            TextView service_id = (TextView) ll_service.findViewById(R.id.tv_service_id);
                            // The row shows the service code and name as they came in the
                            // response.
                            service_id.setText(serviceId);

                            // 服务Name
                            TextView serviceName = (TextView) ll_service.findViewById(R.id.tv_service_name);
                            String name = mss.getName();
                            serviceName.setText(name);

                            //服务的 价格
                            TextView servicePrice = (TextView) ll_service.findViewById(R.id.tv_service_price);
                            // The price string is parsed as a double before display, so "12" shows
                            // as 12.0; a non-numeric price throws here.
                            double price = Double.parseDouble(mss.getPrice());
                            servicePrice.setText(" × " + "￥" + price);
                            //服务数量
                            serviceNumtv = (EditText) ll_service.findViewById(R.id.service_num);
                            // Resets the count to 0 before the watcher is added, so this setText
                            // does not trigger the watcher; serviceNum was reset to match above.
                            serviceNumtv.setText("0");
                            // The watcher keeps serviceNum equal to the field. An empty field
                            // gives -1. A number above the quantity is replaced by the quantity,
                            // which runs the watcher again with the new text. Any other value is
                            // taken as is. With quantity 2, typing 5 leaves 2 in both the field
                            // and serviceNum.
                            serviceNumtv.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                    if ((s.toString()).equals("")) {
                                        serviceNum = -1;
                                    } else {
                                        if (Integer.parseInt(s.toString()) > seletedNum) {
                                            serviceNumtv.setText(seletedNum + "");
                                            serviceNum = seletedNum;
                                        } else {
                                            serviceNum = Integer.parseInt(s.toString());
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            // Reads the field, treating empty as 0, and adds one only while the
                            // count is below the quantity. serviceNum is bumped and then set again
                            // by the watcher from the new text, so the two agree even after an
                            // empty field: -1 becomes 0 here and then 1 from the watcher.
                            plusService.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String serviceText = serviceNumtv.getText().toString();
                                    int servicenum = serviceText.equals("") ? 0 : Integer.parseInt(serviceText);
                                    if (servicenum < seletedNum) {
                                        servicenum++;
                                        serviceNum++;
                                        serviceNumtv.setText("" + servicenum);
                                    } else {
                                        ToastCenterUtil.warningShowShort(activity, "安装服务数量不能超过购买商品数量");
                                    }
                                }
                            });
                            // Subtracts one only while the count is above 0, with the watcher
                            // again setting serviceNum from the new text.
                            minusService.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String serviceText = serviceNumtv.getText().toString();
                                    int servicenum = serviceText.equals("") ? 0 : Integer.parseInt(serviceText);
                                    if (servicenum > 0) {
                                        servicenum--;
                                        serviceNum--;
                                        serviceNumtv.setText("" + servicenum);
                                    }
                                }
                            });

                            llServiceType2.addView(ll_service);
                            break;
                    }

                }
            }
        }
    }

    /**
     * After a click, works out which values of each group still form a real variant together with
     * the kept values of the other groups, and stores the outcome in selected. When the clicked
     * value fits every kept value, it is simply added; otherwise other groups are cleared, keeping
     * as many of them as possible. An empty kept value matches anything. The lists of
     * still-possible values go to setviewColors, which draws the result and loads the variant.
     */
    private void check() {

        // With one group, every variant's size is listed, so no size is ever shown as unavailable,
        // and a click just becomes the kept size.
        if (paramsNums == 1) {
            ArrayList<String> sizeNormals = new ArrayList<>();
            if (changeButton == 1) {
                selected[0] = currentSelected[0];
            }
            for (int i = 0; i < productParamses.size(); i++) {
                ProductParams pp = productParamses.get(i);
                sizeNormals.add(pp.getSize());
            }
            setviewColors(sizeNormals, null, null);
        } else if (paramsNums == 2) {
            ArrayList<String> sizeNormals = new ArrayList<>();
            ArrayList<String> colorNormals = new ArrayList<>();
            // Starting pass: each group lists the values offered together with the kept value of
            // the other group.
            if (changeButton == 0) {
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getSize().equals(selected[0])) {
                        colorNormals.add(pp.getColor());
                    }
                    if (pp.getColor().equals(selected[1])) {
                        sizeNormals.add(pp.getSize());
                    }
                }
                setviewColors(sizeNormals, colorNormals, null);
            } else if (changeButton == 1) {//1表示已点击尺寸
                // Example with variants (S, red) and (M, blue) and kept (S, red): clicking M finds
                // no (M, red), so the else branch keeps (M, "") and lists every size but only blue
                // as a color. No color stays checked, so setviewColors loads no variant until a
                // color is picked.
                boolean hasDirect = false;
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getSize().equals(currentSelected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                        hasDirect = true;
                        selected[0] = currentSelected[0];
                        break;
                    }
                }
                if (hasDirect) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getSize().equals(selected[0])) {
                            colorNormals.add(pp.getColor());
                        }
                        if (pp.getColor().equals(selected[1])) {
                            sizeNormals.add(pp.getSize());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, null);
                } else {
                    // No variant has both the clicked size and the kept color, so the color is
                    // cleared. With no color kept, every size is listed as available.
                    selected[0] = currentSelected[0];
                    selected[1] = "";
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        sizeNormals.add(pp.getSize());
                        if (pp.getSize().equals(selected[0])) {
                            colorNormals.add(pp.getColor());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, null);
                }

            } else if (changeButton == 2) {//2表示点击颜色
                // A clicked color is kept directly when some variant has it with the kept size, or
                // when no size is kept.
                boolean hasDirect = false;
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(currentSelected[1])) {
                        hasDirect = true;
                        selected[1] = currentSelected[1];
                        break;
                    }
                }
                if (hasDirect) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getSize().equals(selected[0])) {
                            colorNormals.add(pp.getColor());
                        }
                        if (pp.getColor().equals(selected[1])) {
                            sizeNormals.add(pp.getSize());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, null);
                } else {
                    // The clicked color combines with no kept size, so the size is cleared.
                    // colorNormals only gets entries that match the clicked color, and sizeNormals
                    // gets the sizes offered in that color.
                    selected[0] = "";
                    selected[1] = currentSelected[1];
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getColor().equals(selected[1])) {
                            sizeNormals.add(pp.getSize());
                            colorNormals.add(pp.getColor());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, null);
                }

            }
        } else if (paramsNums == 3) {
            // Three groups follow the same pattern as two, with fallbacks tried in order: keep
            // both other groups, then keep one, then the other, then only the clicked value.
            ArrayList<String> sizeNormals = new ArrayList<>();
            ArrayList<String> colorNormals = new ArrayList<>();
            ArrayList<String> paramNormals = new ArrayList<>();
            // Starting pass: each group lists the values found with both kept values of the other
            // two groups, matched exactly.
            if (changeButton == 0) {
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getColor().equals(selected[1]) && pp.getParam().equals(selected[2])) {
                        sizeNormals.add(pp.getSize());
                    }
                    if (pp.getSize().equals(selected[0]) && pp.getParam().equals(selected[2])) {
                        colorNormals.add(pp.getColor());
                    }
                    if (pp.getSize().equals(selected[0]) && pp.getColor().equals(selected[1])) {
                        paramNormals.add(pp.getParam());
                    }
                }
                setviewColors(sizeNormals, colorNormals, paramNormals);
            } else if (changeButton == 1) {//点击第一个
                // Example with variants (S, red, A), (M, red, B) and (M, blue, A) and kept (S,
                // red, A): clicking M finds no (M, red, A), but (M, red) exists, so the next
                // branch keeps (M, red, ""). Sizes offered in red are S and M, colors with M are
                // red and blue, and the only param with M and red is B. With no param checked, no
                // variant loads yet.
                boolean hasDirect = false;
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getSize().equals(currentSelected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals("")) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                        hasDirect = true;
                        selected[0] = currentSelected[0];
                        break;
                    }
                }
                if (hasDirect) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                            sizeNormals.add(pp.getSize());
                        }
                        if (pp.getSize().equals(selected[0]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                            colorNormals.add(pp.getColor());
                        }
                        if (pp.getSize().equals(selected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                            paramNormals.add(pp.getParam());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, paramNormals);
                } else {
                    boolean hasFirstDirect = false;
                    // Second try: keep the kept color and clear the kept param.
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getSize().equals(currentSelected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                            hasFirstDirect = true;
                            selected[0] = currentSelected[0];
                            selected[2] = "";
                            break;
                        }
                    }
                    if (hasFirstDirect) {
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getColor().equals(selected[1]) || selected[1].equals("")) {
                                sizeNormals.add(pp.getSize());
                            }
                            if (pp.getSize().equals(selected[0])) {
                                colorNormals.add(pp.getColor());
                            }
                            if (pp.getSize().equals(selected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                paramNormals.add(pp.getParam());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, paramNormals);
                    } else {
                        boolean hasLastDirect = false;
                        // Third try: keep the kept param and clear the kept color.
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getSize().equals(currentSelected[0]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                hasLastDirect = true;
                                selected[0] = currentSelected[0];
                                selected[1] = "";
                                break;
                            }
                        }
                        if (hasLastDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);

                                if ((pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getSize().equals(selected[0]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getSize().equals(selected[0])) {
                                    paramNormals.add(pp.getParam());
                                }

                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                        } else {
                            // Last try: only the clicked size is kept, and every list is built
                            // from the variants of that size alone, so sizeNormals holds just that
                            // size.
                            selected[0] = currentSelected[0];
                            selected[1] = "";
                            selected[2] = "";
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getSize().equals(selected[0])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getSize().equals(selected[0])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getSize().equals(selected[0])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                        }
                    }
                }
            } else if (changeButton == 2) { //点击第二个

                // A click in the second group mirrors the first: keep both others, then keep the
                // size and clear the param, then keep the param and clear the size, then keep only
                // the color.
                boolean hasDirect = false;
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(currentSelected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                        hasDirect = true;
                        selected[1] = currentSelected[1];
                        break;
                    }
                }
                if (hasDirect) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getColor().equals(selected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                            sizeNormals.add(pp.getSize());
                        }
                        if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                            colorNormals.add(pp.getColor());
                        }
                        if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(selected[1])) {
                            paramNormals.add(pp.getParam());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, paramNormals);
                } else {
                    boolean hasFirstDirect = false;
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(currentSelected[1])) {
                            hasFirstDirect = true;
                            selected[1] = currentSelected[1];
                            selected[2] = "";
                            break;
                        }
                    }
                    if (hasFirstDirect) {
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getColor().equals(selected[1])) {
                                sizeNormals.add(pp.getSize());
                            }
                            if (pp.getSize().equals(selected[0]) || selected[0].equals("")) {
                                colorNormals.add(pp.getColor());
                            }
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(selected[1])) {
                                paramNormals.add(pp.getParam());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, paramNormals);
                    } else {
                        boolean hasLastDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getColor().equals(currentSelected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                hasLastDirect = true;
                                selected[1] = currentSelected[1];
                                selected[0] = "";
                                break;
                            }
                        }
                        if (hasLastDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if ((pp.getColor().equals(selected[1]) && ((pp.getParam().equals(selected[2]) || selected[2].equals(""))))) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if ((pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    colorNormals.add(pp.getColor());
                                }
                                // paramNormals gets the params offered in the chosen color.
                                if (pp.getColor().equals((selected[1]))) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                        } else {
                            // Only the clicked color is kept, and every list comes from the
                            // variants in that color.
                            selected[0] = "";
                            selected[1] = currentSelected[1];
                            selected[2] = "";
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getColor().equals(selected[1])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getColor().equals(selected[1])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getColor().equals(selected[1])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                        }
                    }
                }
            } else if (changeButton == 3) {//点击第三个

                // A click in the third group tries keeping both others, then keeping the size and
                // clearing the color, then keeping the color and clearing the size, then keeping
                // only the param.
                boolean hasDirect = false;
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && (pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(currentSelected[2])) {
                        hasDirect = true;
                        selected[2] = currentSelected[2];
                        break;
                    }
                }
                if (hasDirect) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(selected[2])) {
                            sizeNormals.add(pp.getSize());
                        }
                        if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getParam().equals(selected[2])) {
                            colorNormals.add(pp.getColor());
                        }
                        if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                            paramNormals.add(pp.getParam());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, paramNormals);
                } else {
                    boolean hasFirstDirect = false;
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getParam().equals(currentSelected[2])) {
                            hasFirstDirect = true;
                            selected[1] = "";
                            selected[2] = currentSelected[2];
                            break;
                        }
                    }
                    if (hasFirstDirect) {
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getParam().equals(selected[2]) || selected[2].equals("")) {
                                sizeNormals.add(pp.getSize());
                            }
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getParam().equals(selected[2])) {
                                colorNormals.add(pp.getColor());
                            }
                            if (pp.getSize().equals(selected[0]) || selected[0].equals("")) {
                                paramNormals.add(pp.getParam());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, paramNormals);
                    } else {
                        boolean hasLastDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(currentSelected[2])) {
                                hasLastDirect = true;
                                selected[2] = currentSelected[2];
                                selected[0] = "";
                                break;
                            }
                        }
                        if (hasLastDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(selected[2])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getParam().equals(selected[2])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getColor().equals(selected[1]) || selected[1].equals("")) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                        } else {
                            // Only the clicked param is kept, and every list comes from the
                            // variants with that param.
                            selected[0] = "";
                            selected[1] = "";
                            selected[2] = currentSelected[2];
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getParam().equals(selected[2])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getParam().equals(selected[2])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getParam().equals(selected[2])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据找到的尺寸  颜色等进行设置value
     *
     * @param sizeNormals
     * @param colorNormals
     * @param paramNormals
     */
    private void setviewColors(ArrayList<String> sizeNormals, ArrayList<String> colorNormals, ArrayList<
            String> paramNormals) {
        // Restyles each group whose list is not null; a null list, as for the second and third
        // groups in the one-group case, leaves that group as it is. Each button is reset to the
        // normal style, given the dotted style and unchecked when its text is not in the list, and
        // checked when its text equals the kept value.
        if (sizeNormals != null) {
            for (int i = 0; i < buttons1.length; i++) {
                boolean available = false;
                buttons1[i].setBackground(activity.getResources().getDrawable(R.drawable.radiobutton_style));
                String text = buttons1[i].getText().toString();
                // The lists may hold the same value many times; any match marks the button
                // available.
                for (int j = 0; j < sizeNormals.size(); j++) {
                    String normal = sizeNormals.get(j);
                    if (text.equals(normal)) {
                        available = true;
                    }
                }
                if (!available) {
                    buttons1[i].setBackground(activity.getResources().getDrawable(R.drawable.dotted_line));
                    buttons1[i].setChecked(false);
                }
                // Checking comes after the availability pass, so the button of the kept value ends
                // up checked even if it was marked unavailable. These setChecked calls fire the
                // group listeners, and the cleared guard (or, during setup, the not yet registered
                // listeners) keeps them from being handled as clicks.
                if (text.equals(selected[0])) {
                    buttons1[i].setChecked(true);
                }
            }
        }
        if (colorNormals != null) {
            for (int i = 0; i < buttons2.length; i++) {
                boolean available = false;
                buttons2[i].setBackground(activity.getResources().getDrawable(R.drawable.radiobutton_style));
                String text = buttons2[i].getText().toString();
                for (int j = 0; j < colorNormals.size(); j++) {
                    String normal = colorNormals.get(j);
                    if (text.equals(normal)) {
                        available = true;
                    }
                }
                if (!available) {
                    buttons2[i].setBackground(activity.getResources().getDrawable(R.drawable.dotted_line));
                    buttons2[i].setChecked(false);
                }
                if (text.equals(selected[1])) {
                    buttons2[i].setChecked(true);
                }
            }
        }
        if (paramNormals != null) {
            for (int i = 0; i < buttons3.length; i++) {
                boolean available = false;
                buttons3[i].setBackground(activity.getResources().getDrawable(R.drawable.radiobutton_style));
                String text = buttons3[i].getText().toString();
                for (int j = 0; j < paramNormals.size(); j++) {
                    String normal = paramNormals.get(j);
                    if (text.equals(normal)) {
                        available = true;
                    }
                }
                if (!available) {
                    buttons3[i].setBackground(activity.getResources().getDrawable(R.drawable.dotted_line));
                    buttons3[i].setChecked(false);
                }
                if (text.equals(selected[2])) {
                    buttons3[i].setChecked(true);
                }
            }

        }

        // Once every group in use has a checked button, the first variant matching all kept values
        // is loaded: image, stock text, cap, price, id and services. The cap is applied to the
        // quantity at once, the services reset the service count to 0, and chItemId becomes the id
        // that confirm returns. While a group is unchecked, the previous variant's details stay on
        // screen.
        if (paramsNums == 1) {
            if (frg1.getCheckedRadioButtonId() != View.NO_ID) {
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getSize().equals(selected[0])) {
                        String itemUrl = pp.getImagePath();
                        if (!itemUrl.contains("http")) {
                            itemUrl = "http://img.shop.example/default.png";
                            ivChilditem.setClickable(false);
                        } else {
                            itemUrls[0] = itemUrl;
                            ivChilditem.setClickable(true);
                        }
                        ImageLoader.getInstance().displayImage(itemUrl, ivChilditem);
                        tvKucunDes.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
                        kucun = pp.getMaxAmount();
                        checkOverstep();
                        tvPrice.setText("￥" + pp.getPrice());
                        chItemId = pp.getProductId();
                        tvId.setText("商品编号:" + chItemId);
                        getservices(pp.getServices());
                        break;
                    }
                }
            }
        } else if (paramsNums == 2) {
            // Two groups: both must be checked, and the variant must match the kept size and
            // color.
            if (frg1.getCheckedRadioButtonId() != View.NO_ID && frg2.getCheckedRadioButtonId() != View.NO_ID) {
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getSize().equals(selected[0]) && pp.getColor().equals(selected[1])) {
                        String itemUrl = pp.getImagePath();
                        if (!itemUrl.contains("http")) {
                            itemUrl = "http://img.shop.example/default.png";
                            ivChilditem.setClickable(false);
                        } else {
                            itemUrls[0] = itemUrl;
                            ivChilditem.setClickable(true);
                        }
                        ImageLoader.getInstance().displayImage(itemUrl, ivChilditem);
                        tvKucunDes.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
                        kucun = pp.getMaxAmount();
                        checkOverstep();
                        tvPrice.setText("￥" + pp.getPrice());
                        chItemId = pp.getProductId();
                        tvId.setText("商品编号:" + chItemId);
                        getservices(pp.getServices());
                        break;
                    }
                }
            }
        } else if (paramsNums == 3) {
            // Three groups: all must be checked, and all three kept values must match.
            if (frg1.getCheckedRadioButtonId() != View.NO_ID && frg2.getCheckedRadioButtonId() != View.NO_ID && frg3.getCheckedRadioButtonId() != View.NO_ID) {
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    if (pp.getSize().equals(selected[0]) && pp.getColor().equals(selected[1]) && pp.getParam().equals(selected[2])) {
                        String itemUrl = pp.getImagePath();
                        if (!itemUrl.contains("http")) {
                            itemUrl = "http://img.shop.example/default.png";
                            ivChilditem.setClickable(false);
                        } else {
                            itemUrls[0] = itemUrl;
                            ivChilditem.setClickable(true);
                        }
                        ImageLoader.getInstance().displayImage(itemUrl, ivChilditem);
                        tvKucunDes.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
                        kucun = pp.getMaxAmount();
                        checkOverstep();
                        tvPrice.setText("￥" + pp.getPrice());
                        chItemId = pp.getProductId();
                        tvId.setText("商品编号:" + chItemId);
                        getservices(pp.getServices());
                        break;
                    }
                }
            }
        }
        // The only place that re-arms the group listeners, so each path of check() that ends in
        // this method lets the next click through.
        changeButton = 0;
        willChangeCheckButton = true;
    }


    //對商品尺寸進行排序
    class MyComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            // Natural String order compares UTF-16 code units, so "10" sorts before "9" and upper
            // case sorts before lower case.
            return (lhs.compareTo(rhs));
        }
    }

    /**
     * Called once confirm passes all its checks, just before the popup is dismissed, with the
     * chosen variant id, a quantity from 1 up to that variant's cap, and a service count of 0 or
     * more.
     */
    public interface SelectedListener {
        void selected(String itemId, int number, int serviceCount);
    }
}
