/*
 * Renewal purchase screen: it reads a spec item and the instances to renew from the launching
 * intent, loads the meal packages for that spec, and on buy fetches discount tiers and builds a
 * bottom-sheet payment dialog. Control flows initExtra → initData → meal list observer; then
 * btnBuy → discount observer (dialog, pricing); then pay button → createPayOrder → order-id
 * observer → submitPayOrder → pay result observer, which hands the channel payload to the payment
 * SDK or payV2. The observers and dialog listeners share the activity fields selectSpecItem,
 * selectSpecMeal, chooseInstants, selectDiscount, totalPrice and channelCode. initViewModel and
 * initView must run before initExtra, which may start the first request.
 */
package com.beltetec.cloud.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.internal.ViewUtils;
import com.google.gson.Gson;
import com.beltetec.cloud.R;
import com.beltetec.cloud.adapter.MealDiscountViewAdapter;
import com.beltetec.cloud.adapter.SpecMealViewAdapter;
import com.beltetec.cloud.base.BasePayActivity;
import com.beltetec.cloud.base.ProtocolPreviewActivity;
import com.beltetec.cloud.component.SpacesItemDecoration;
import com.beltetec.cloud.data.model.DisplayContent;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.model.MealDiscount;
import com.beltetec.cloud.data.model.PayOrder;
import com.beltetec.cloud.data.model.SpecItem;
import com.beltetec.cloud.data.model.SpecMeal;
import com.beltetec.cloud.databinding.ActivityRenewBuyBinding;
import com.beltetec.cloud.ui.common.ChooseRenewInstanceActivity;
import com.beltetec.cloud.ui.dialog.DeviceDetailDialogFragment;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.viewModel.PayOrderViewModel;
import com.beltetec.cloud.viewModel.SpecViewModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xuexiang.xui.utils.CollectionUtils;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.KeyboardUtils;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.imageview.ImageLoader;
import com.xuexiang.xui.widget.imageview.strategy.DiskCacheStrategyEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Extends BasePayActivity, from which loading, api and payV2 are used; the purchase state lives in
 * fields here so the asynchronous observers and the dialog listeners can read and update it.
 */
public class RenewBuyActivity extends BasePayActivity {

    private ActivityRenewBuyBinding binding;
    /**
     * Sent unchanged with the meal-list, discount-list and create-order requests; nothing in this
     * class changes it.
     */
    private Integer activationType = 2;
    /**
     * Copied from selectSpecItem in initExtra; initData runs only when it is positive.
     */
    private Long specId;
    private SpecItem selectSpecItem; //当前选中的规格
    /**
     * Instances to renew; its size multiplies every price computed in the dialog and is sent as
     * the order count. Replaced each time initExtra runs.
     */
    private List<Instants.Instant> chooseInstants;
    private List<SpecMeal> specMeals;
    /**
     * Preselected as the first loaded meal and updated by adapter clicks; the dialog reads its
     * name and base price.
     */
    private SpecMeal selectSpecMeal;
    private SpecMealViewAdapter specMealAdapter;
    private MealDiscountViewAdapter discountViewAdapter;
    private SpecViewModel specViewModel;
    private PayOrderViewModel payOrderViewModel;
    private MealDiscount selectDiscount; //当前选中的折扣
    /**
     * Recreated on every discount result and dismissed after a payment request is dispatched or a
     * channel is rejected.
     */
    private BottomSheetDialog dialog = null;
    /**
     * Last total shown in the dialog; the pay button refuses values of 0 or less and sends this
     * value with the order.
     */
    private Float totalPrice = 0.0f;
    /**
     * Set when pay is pressed and read later by both order observers, so it must not change
     * between createPayOrder and the submit result.
     */
    private String channelCode;// 支付渠道

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRenewBuyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setLeftClickListener(view -> finish());
        // View models and observers come first because initExtra may call initData, which uses
        // specViewModel.
        initViewModel();
        // initView creates specMealAdapter, which the meal-list observer writes into.
        initView();
        initExtra();
    }

    private void initViewModel() {
        specViewModel = new ViewModelProvider(this).get(SpecViewModel.class);
        specViewModel.addContext(this);
        payOrderViewModel = new ViewModelProvider(this).get(PayOrderViewModel.class);
        payOrderViewModel.addContext(this);
        // 套餐规格结果
        specViewModel.getSpecMealResult().observe(this, specMealResult -> {
            // Dismissed on every outcome, including a null result, so the indicator never stays up
            // after a response.
            if (loading != null) {
                loading.dismiss();
            }
            if (specMealResult == null) {
                return;
            }
            if (specMealResult.getError() != null) {
                XToastUtils.toast(specMealResult.getError(), Toast.LENGTH_SHORT);
            }
            // Errors and success are checked independently, so a result carrying both shows the
            // toast and still updates the list.
            if (specMealResult.getSuccess() != null) {
                Log.i("HomeFragment", "onChanged: " + specMealResult.getSuccess());
                specMeals = specMealResult.getSuccess();
                // The first meal is marked both in the field and on the item so the adapter draws
                // it selected; an empty list leaves selectSpecMeal as it was.
                if (!CollectionUtils.isEmpty(specMeals)) {
                    selectSpecMeal = specMeals.get(0);
                    specMeals.get(0).setSelect(true);
                }
                specMealAdapter.setItems(specMeals);
            }
        });

        // 规格折扣结果
        specViewModel.getMealDisCountResult().observe(this, mealDisCountResult -> {
            if (loading != null) {
                loading.dismiss();
            }
            if (mealDisCountResult == null) {
                return;
            }
            if (mealDisCountResult.getError() != null) {
                XToastUtils.toast(mealDisCountResult.getError(), Toast.LENGTH_SHORT);
            }
            if (mealDisCountResult.getSuccess() != null) {
                final List<MealDiscount> list = mealDisCountResult.getSuccess();
                // A fresh dialog and fresh listeners are built for each result, so pressing buy
                // again never reuses an earlier sheet's state.
                dialog = new BottomSheetDialog(this);
                // 使用 LayoutInflater 加载布局
                View view = LayoutInflater.from(this).inflate(R.layout.fragment_dialog_buy_pay, null);
                // 获取组件
                final TextView tvTitle = view.findViewById(R.id.tv_title);
                final ShapeableImageView ivMealIcon = view.findViewById(R.id.iv_meal_icon);
                final TextView tvMealName = view.findViewById(R.id.tv_meal_name);
                final TextView tvMealDesc = view.findViewById(R.id.tv_meal_desc);
                final TextView tvNum = view.findViewById(R.id.tv_buy_cnt);
                final ImageView ivLeft = view.findViewById(R.id.iv_left);
                final ImageView ivRight = view.findViewById(R.id.iv_right);
                final ImageView ivClose = view.findViewById(R.id.iv_close);
                // The quantity controls start hidden, so the count stays at the value set below
                // unless changed elsewhere.
                ivLeft.setVisibility(View.GONE);
                ivRight.setVisibility(View.GONE);
                tvNum.setVisibility(View.GONE);
                final RelativeLayout rlWxPay = view.findViewById(R.id.rl_wxpay);
                final RelativeLayout rlAliPay = view.findViewById(R.id.rl_alipay);
                final CheckBox cbWxPay = view.findViewById(R.id.cb_wxpay);
                final CheckBox cbAliPay = view.findViewById(R.id.cb_alipay);
                final TextView tvAgreeProtocol = view.findViewById(R.id.tv_agree_protocol);
                final CheckBox cbAgree = view.findViewById(R.id.cb_agree);
                final RelativeLayout llGpItem = view.findViewById(R.id.ll_gp_item);
                final TextView tvLowestPrice = view.findViewById(R.id.tv_lowest_price);
                final TextView tvTotalPrice = view.findViewById(R.id.tv_total_price);
                final TextView tvTotalNum = view.findViewById(R.id.tv_total_num);
                final TextView tvDiscount = view.findViewById(R.id.tv_discount);
                final TextView tvDiscountPrice = view.findViewById(R.id.tv_discount_price);
                final Button btnPay = view.findViewById(R.id.bt_pay);
                RecyclerView rvDiscountTag = view.findViewById(R.id.rv_discount_tag);
                View viewLine = view.findViewById(R.id.view_line);
                // 展示支持的支付渠道
                rlWxPay.setVisibility(View.VISIBLE);
                rlAliPay.setVisibility(View.VISIBLE);
                if (!CommonUtil.checkSupportPayChannel(this, "wx")) {
                    rlWxPay.setVisibility(View.GONE);
                }
                if (!CommonUtil.checkSupportPayChannel(this, "alipay")) {
                    rlAliPay.setVisibility(View.GONE);
                }
                // 设置标题
                tvTitle.setText(getString(R.string.renew_buy_title));
                tvTotalNum.setText(String.format(getString(R.string.renew_buy_payment_cnt), chooseInstants.size()));
                // The first supported channel starts checked.
                cbWxPay.setChecked(rlWxPay.getVisibility() == View.VISIBLE);
                cbAliPay.setChecked(!cbWxPay.isChecked() && rlAliPay.getVisibility() == View.VISIBLE);
                // 设置套餐信息
                tvMealName.setText(selectSpecMeal.getMealName());
                // Memory and storage get a "G" suffix appended before formatting; CPU cores and
                // system version are passed as they are.
                tvMealDesc.setText(String.format(getString(R.string.renew_buy_meal_desc), selectSpecItem.getCpuCore(), selectSpecItem.getMemory() + "G", selectSpecItem.getStorage() + "G", selectSpecItem.getSystemVersion()));
                // Falls back to the bundled device icon when there is no URL; the same drawable is
                // also the loader's placeholder.
                if (!TextUtils.isEmpty(selectSpecItem.getSpecIcon())) {
                    ImageLoader.get().loadImage(ivMealIcon, selectSpecItem.getSpecIcon(), ResUtils.getDrawable(this, R.mipmap.ic_device_v10), DiskCacheStrategyEnum.AUTOMATIC);
                } else {
                    ivMealIcon.setImageResource(R.mipmap.ic_device_v10);
                }

                // With discount tiers, the tier list replaces the lowest-price row; with none,
                // that row shows the meal's base price.
                if (!CollectionUtils.isEmpty(list)) {
                    llGpItem.setVisibility(View.GONE);
                    viewLine.setVisibility(View.VISIBLE);
                    rvDiscountTag.setVisibility(View.VISIBLE);
                    // 展示优惠信息
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
                    gridLayoutManager.setAutoMeasureEnabled(true); // 根据内容自动计算高度
                    gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    rvDiscountTag.setLayoutManager(gridLayoutManager);
                    rvDiscountTag.addItemDecoration(new SpacesItemDecoration(1, DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 8)));
                    // Quantity starts at 1, so the first price uses one unit per chosen instance.
                    tvNum.setText("1");
                    // 如果有优惠则进行优惠进行计价
                    int payNum =  Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                    // A tier matches when startNum ≤ payNum ≤ endNum; with tiers 1–2 and 3–10 and
                    // payNum 3, only the second matches. Only the first match in list order is
                    // used below.
                    List<MealDiscount> mealDiscounts = list.stream().filter(mealDiscount -> mealDiscount.getStartNum() <= payNum && mealDiscount.getEndNum() >= payNum).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(mealDiscounts)) {
                        // Marked on the item before the adapter is built so it is drawn as chosen.
                        mealDiscounts.get(0).setSelect(true);
                        selectDiscount = mealDiscounts.get(0);
                        // Example: tier price 8.5, quantity 1 and 3 instances give totalPrice
                        // 25.5.
                        totalPrice = selectDiscount.getPrice() * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                        tvTotalPrice.setText(CommonUtil.formatPrice(totalPrice));
                        // 如果优惠价格不和套餐原价相等则优惠金额一行展示
                        if (!Objects.equals(selectSpecMeal.getPrice(), selectDiscount.getPrice())) {
                            tvDiscount.setVisibility(View.VISIBLE);
                            tvDiscountPrice.setVisibility(View.VISIBLE);
                            // Savings line is (base price − tier price) × quantity × instances,
                            // e.g. (10 − 8.5) × 1 × 3 = 4.5.
                            tvDiscountPrice.setText(CommonUtil.formatPrice((selectSpecMeal.getPrice() - selectDiscount.getPrice()) * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size()));
                        } else {
                            tvDiscount.setVisibility(View.GONE);
                            tvDiscountPrice.setVisibility(View.GONE);
                        }
                    } else {
                        // 如果无匹配的优惠则按原价计算出总价格即可
                        totalPrice = selectSpecMeal.getPrice() * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                        tvTotalPrice.setText(CommonUtil.formatPrice(totalPrice));
                        tvDiscount.setVisibility(View.GONE);
                        tvDiscountPrice.setVisibility(View.GONE);
                    }
                    // Configured with setSingle(true) and setItemClick(false); the tier is chosen
                    // in code here and in the quantity watcher through selectItem, not by the
                    // user.
                    discountViewAdapter = new MealDiscountViewAdapter(this, list);
                    discountViewAdapter.setSingle(true);
                    discountViewAdapter.setItemClick(false);
                    rvDiscountTag.setAdapter(discountViewAdapter);
                } else {
                    // Cleared so a tier kept from an earlier dialog cannot be sent with this
                    // order.
                    selectDiscount = null;
                    llGpItem.setVisibility(View.VISIBLE);
                    rvDiscountTag.setVisibility(View.GONE);
                    tvDiscount.setVisibility(View.GONE);
                    tvDiscountPrice.setVisibility(View.GONE);
                    tvLowestPrice.setText(CommonUtil.formatPrice(selectSpecMeal.getPrice()));
                    // Without tiers the total is base price × quantity in tvNum × instance count.
                    totalPrice = selectSpecMeal.getPrice() * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                    tvTotalPrice.setText(CommonUtil.formatPrice(totalPrice));
                }
                // Enabled only after a total has been computed above.
                btnPay.setEnabled(true);

                // 输入数量变更监听器
                tvNum.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Calling setText on tvNum inside this callback runs the watcher again
                        // with the new text; later steps read tvNum rather than editable so they
                        // see the corrected value.
                        if (!TextUtils.isEmpty(editable)) {
                            // A quantity of 0 is replaced by 1.
                            if ("0".equals(editable.toString())) {
                                tvNum.setText("1");
                            }

                            // The minus button is disabled at 1 or below, matching its own lower
                            // limit.
                            if (Integer.parseInt(editable.toString()) <= 1) {
                                ivLeft.setEnabled(false);
                                ivLeft.setImageDrawable(getDrawable(R.mipmap.ic_mimus_time_disable));
                            } else {
                                ivLeft.setEnabled(true);
                                ivLeft.setImageDrawable(getDrawable(R.mipmap.ic_mimus_time_enable));
                            }

                            // Quantities above 50 are reset to 50.
                            if (Integer.parseInt(editable.toString()) > 50) {
                                tvNum.setText("50");
                            }
                            // 如果有优惠则进行优惠进行计价
                            int payNum =  Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                            if (!CollectionUtils.isEmpty(list)) {
                                // Picks the first tier whose range holds the new payNum and asks
                                // the adapter to show it as selected.
                                selectDiscount = list.stream().filter(mealDiscount -> mealDiscount.getStartNum() <= payNum && mealDiscount.getEndNum() >= payNum).collect(Collectors.toList()).get(0);
                                discountViewAdapter.selectItem(selectDiscount, false);
                            }
                            // With a tier the total and savings are recomputed at tier price;
                            // otherwise the base price is used and the savings line is hidden.
                            if (selectDiscount != null) {
                                totalPrice = selectDiscount.getPrice() * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                                tvTotalPrice.setText(CommonUtil.formatPrice(totalPrice));
                                tvDiscount.setVisibility(View.VISIBLE);
                                tvDiscountPrice.setVisibility(View.VISIBLE);
                                tvDiscountPrice.setText(CommonUtil.formatPrice((selectSpecMeal.getPrice() - selectDiscount.getPrice()) * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size()));
                            } else {
                                totalPrice = selectSpecMeal.getPrice() * Integer.parseInt(tvNum.getText().toString()) * chooseInstants.size();
                                tvTotalPrice.setText(CommonUtil.formatPrice(totalPrice));
                                tvDiscount.setVisibility(View.GONE);
                                tvDiscountPrice.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty field disables minus but leaves the total unchanged until a
                            // number is entered.
                            ivLeft.setEnabled(false);
                            ivLeft.setImageDrawable(getDrawable(R.mipmap.ic_mimus_time_disable));
                        }
                    }
                });

                // 输入框获取焦点监听器
                tvNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            if (TextUtils.isEmpty(tvNum.getText().toString()) || Integer.parseInt(tvNum.getText().toString()) < 1) {
                                tvNum.setText("1");
                            }

                            if (Integer.parseInt(tvNum.getText().toString()) > 50) {
                                tvNum.setText("50");
                            }
                        } else {
                            CharSequence text = tvNum.getText();
                            if (text != null && text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                });

                // Returns false so the touch still reaches other handlers; an ACTION_DOWN outside
                // tvNum, as judged by KeyboardUtils, hides the keyboard and clears focus, which
                // runs the focus clamping above.
                view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 点击edit以外区域，收起键盘,并且edit失去焦点
                            if (KeyboardUtils.isShouldHideKeyboard(tvNum, event)) {
                                ViewUtils.hideKeyboard(tvNum);
                                tvNum.clearFocus();
                            }
                        }
                        return false;
                    }
                });

                // 数量减
                ivLeft.setOnClickListener(v -> {
                    String numText = tvNum.getText().toString();
                    if (TextUtils.isEmpty(numText)) {
                        numText = "1";
                    }
                    if (Integer.parseInt(numText) > 1) {
                        tvNum.setText(Integer.parseInt(numText) - 1 + "");
                    }
                });

                // 数量加
                ivRight.setOnClickListener(v -> {
                    String numText = tvNum.getText().toString();
                    if (TextUtils.isEmpty(numText)) {
                        numText = "1";
                    }
                    if (Integer.parseInt(numText) < 100) {
                        tvNum.setText(Integer.parseInt(numText) + 1 + "");
                    } else {
                        tvNum.setText("100");
                    }
                });

                // 关闭支付框
                ivClose.setOnClickListener(v -> dialog.dismiss());

                // 支持的支付渠道处理
                rlWxPay.setOnClickListener(v -> {
                    cbWxPay.setChecked(true);
                    cbAliPay.setChecked(false);
                });

                rlAliPay.setOnClickListener(v -> {
                    cbWxPay.setChecked(false);
                    cbAliPay.setChecked(true);
                });

                cbWxPay.setOnClickListener(v -> {
                    cbWxPay.setChecked(true);
                    cbAliPay.setChecked(false);
                });

                cbAliPay.setOnClickListener(v -> {
                    cbWxPay.setChecked(false);
                    cbAliPay.setChecked(true);
                });

                // 查看预览协议
                tvAgreeProtocol.setOnClickListener(v -> {
                    Intent intent = new Intent(this, ProtocolPreviewActivity.class);
                    intent.putExtra("agreementType", "lxysjgmfwxy");
                    startActivity(intent);
                });

                // 购买设备
                btnPay.setOnClickListener(v -> {
                    final boolean checked = cbAgree.isChecked();
                    if (!checked) {
                        XToastUtils.toast(getString(R.string.renew_buy_please_agree_protocol));
                        return;
                    }
                    if (TextUtils.isEmpty(tvNum.getText().toString())) {
                        XToastUtils.toast(getString(R.string.renew_buy_please_input_num));
                        return;
                    }
                    if (totalPrice <= 0) {
                        XToastUtils.toast(getString(R.string.renew_buy_please_input_num));
                        return;
                    }
                    // 设置支付渠道
                    if (cbWxPay.isChecked()) {
                        channelCode = "wx";
                    }
                    if (cbAliPay.isChecked()) {
                        channelCode = "alipay";
                    }
                    // 创建订单
                    if (loading != null) {
                        loading.show();
                    }
                    // The discount id is sent only when a tier was matched; otherwise null.
                    Long selectDiscountId = null;
                    if (selectDiscount != null) {
                        selectDiscountId = selectDiscount.getId();
                    }
                    // Ids and instance codes are joined with commas in chooseInstants order, e.g.
                    // ids 5 and 9 give "5,9".
                    final String instanceIds = chooseInstants.stream().map(t -> String.valueOf(t.getId())).collect(Collectors.joining(","));
                    final String instanceCode = chooseInstants.stream().map(Instants.Instant::getInstanceCode).collect(Collectors.joining(","));
                    // The count sent is the number of instances, not the quantity in tvNum; the
                    // result arrives in getComOperationResult.
                    payOrderViewModel.createPayOrder(activationType, selectSpecItem.getId(), selectSpecMeal.getMealId(), selectSpecMeal.getId(), selectDiscountId, chooseInstants.size(), totalPrice, instanceIds, instanceCode);
                });

                // Cancelable by back and outside taps in addition to the close icon.
                dialog.setContentView(view);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // 设置背景透明
                WidgetUtils.transparentBottomSheetDialogBackground(dialog);
            }
        });

        // 创建订单结果
        payOrderViewModel.getComOperationResult().observe(this, comOperationResult -> {
            if (comOperationResult == null) {
                if (loading != null) {
                    loading.dismiss();
                }
                return;
            }
            if (comOperationResult.getError() != null) {
                if (loading != null) {
                    loading.dismiss();
                }
                XToastUtils.toast(comOperationResult.getError(), Toast.LENGTH_SHORT);
            }
            if (comOperationResult.getSuccess() != null) {
                // The success object is cast to Integer; an id of 0 or less counts as a failed
                // creation.
                final Integer orderId = (Integer) comOperationResult.getSuccess().getObject();
                if (orderId <= 0) {
                    XToastUtils.toast(getString(R.string.renew_buy_pay_order_create_fail));
                    if (loading != null) {
                        loading.dismiss();
                    }
                } else {
                    // 提交订单
                    payOrderViewModel.submitPayOrder(orderId, channelCode, "1");
                }
            }
        });

        // 提交订单结果
        payOrderViewModel.getPayOrderResult().observe(this, payOrderResult -> {
            // Dismissed before any branch, ending the loading shown at pay time.
            if (loading != null) {
                loading.dismiss();
            }
            if (payOrderResult == null) {
                return;
            }
            if (payOrderResult.getError() != null) {
                XToastUtils.toast(payOrderResult.getError(), Toast.LENGTH_SHORT);
            }
            if (payOrderResult.getSuccess() != null) {
                final PayOrder payOrder = payOrderResult.getSuccess();
                if (payOrder != null) {
                    // 返回值
                    String displayContent = payOrder.getDisplayContent();
                    if ("wx".equals(channelCode)) {
                        final DisplayContent wallet = new Gson().fromJson(displayContent, DisplayContent.class);
                        XLog.i("displayContent:" + wallet);
                        PayReq req = new PayReq();
                        req.appId = wallet.getAppid();
                        req.partnerId = wallet.getPartnerId();
                        req.prepayId = wallet.getPrepayId();
                        req.packageValue = wallet.getPackageValue();
                        req.nonceStr = wallet.getNoncestr();
                        req.timeStamp = wallet.getTimestamp();
                        req.sign = wallet.getSign();
                        api.sendReq(req);
                    } else if ("alipay".equals(channelCode)) {
                        payV2(displayContent);
                    } else {
                        XToastUtils.toast(getString(R.string.renew_buy_payment_type_not_supported));
                    }
                    // Runs after either SDK call and after the unsupported-channel toast, so the
                    // sheet closes whenever a payOrder was returned.
                    dialog.dismiss();
                } else {
                    XToastUtils.toast(getString(R.string.renew_buy_payment_failed));
                }
            }
        });
    }

    /**
     * Sets up the meal list, the buy button and the device links; the adapter starts on an empty
     * list that the meal observer replaces.
     */
    private void initView() {
        // 初始化RecycleView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setAutoMeasureEnabled(true); // 根据内容自动计算高度
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        binding.rvDeviceManager.setLayoutManager(gridLayoutManager);
        binding.rvDeviceManager.addItemDecoration(new SpacesItemDecoration(1, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10)));
        specMeals = new ArrayList<>();
        specMealAdapter = new SpecMealViewAdapter(this, specMeals);
        specMealAdapter.setSingle(true);
        specMealAdapter.setOnItemClickListener(new SpecMealViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpecMeal data) {
                // selectSpecMeal changes only when the clicked item reports itself selected, so
                // deselecting a meal keeps the last selection.
                if (data != null && data.isSelect()) {
                    selectSpecMeal = data;
                }
            }
        });
        binding.rvDeviceManager.setAdapter(specMealAdapter);
        binding.btnBuy.setOnClickListener(v -> {
            // 获取已选套餐规格
            final List<SpecMeal> selSpecMeal = specMealAdapter.getSpecMeals().stream().filter(SpecMeal::isSelect).collect(Collectors.toList());
            if (selSpecMeal.isEmpty()) {
                XToastUtils.toast(getString(R.string.renew_buy_toast_select_meal));
                return;
            }
            if (selSpecMeal.size() > 1) {
                XToastUtils.toast(getString(R.string.renew_buy_toast_select_one_meal));
                return;
            }
            // Instances are required because the dialog's prices and the order count are
            // multiplied by their number.
            if (chooseInstants == null || chooseInstants.isEmpty()) {
                XToastUtils.toast(getString(R.string.common_select_device_tip));
                return;
            }
            // Discount tiers are fetched for that meal's id; the result arrives in
            // getMealDisCountResult, which builds the dialog.
            specViewModel.getPhoneDiscountStepListByMealSpecId(selSpecMeal.get(0).getId(), activationType);
        });
        // 切换设备
        binding.tvChange.setOnClickListener(v -> {
            // Passes the current instances to the chooser so it can start from them.
            Intent intent = new Intent(this, ChooseRenewInstanceActivity.class);
            intent.putExtra("type", "renew-buy");
            intent.putExtra("selectedInstants", (Serializable) chooseInstants);
            startActivity(intent);
        });
        // 查看详情
        binding.tvDetail.setOnClickListener(v -> {
            // Shows the details of every chosen instance; the link is visible only when more than
            // one is chosen.
            DeviceDetailDialogFragment dialogFragment = new DeviceDetailDialogFragment();
            dialogFragment.setInstantList(chooseInstants);
            dialogFragment.show(getSupportFragmentManager(), "DeviceDetailDialogFragment");
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initExtra reads getIntent(), so without setIntent the first intent's extras would be
        // read again.
        setIntent(intent);
        initExtra();
    }

    private void initExtra() {
        final Intent intent = getIntent();
        // The intent must carry selectSpecItem; it is dereferenced on the next line.
        selectSpecItem = (SpecItem) intent.getSerializableExtra("selectSpecItem");
        specId = selectSpecItem.getId();
        // May be null or empty; both cases show the device-selection prompt below.
        chooseInstants = (List<Instants.Instant>) intent.getSerializableExtra("chooseInstants");

        // The arrow is hidden by default and shown only in the empty state.
        binding.ivRenewRight.setVisibility(View.GONE);
        if (chooseInstants == null || chooseInstants.isEmpty()) {
            binding.ivRenewRight.setVisibility(View.VISIBLE);
            binding.ivSelectDevice.setImageResource(R.mipmap.ic_authorized_device_gray);
            binding.tvDetail.setVisibility(View.GONE);
            binding.tvChange.setVisibility(View.GONE);
            binding.tvAuthSelect.setText(getString(R.string.common_select_device_tip));
            // In the empty state the whole row opens the chooser with no preselected instances.
            binding.rlSelectDevice.setOnClickListener(v -> {
                // 跳转手机设备选择
                Intent chooserIntent = new Intent(this, ChooseRenewInstanceActivity.class);
                chooserIntent.putExtra("type", "renew-buy");
                startActivity(chooserIntent);
            });
        } else {
            binding.ivSelectDevice.setImageResource(R.mipmap.ic_authorized_device);
            binding.tvChange.setVisibility(View.VISIBLE);
            if (chooseInstants.size() == 1) {
                final Instants.Instant instant = chooseInstants.get(0);
                if (!TextUtils.isEmpty(instant.getUserInstanceName())) {
                    binding.tvAuthSelect.setText(instant.getUserInstanceName());
                } else {
                    // Without a user name, shows the part of the instance code after the last '-',
                    // e.g. "abc-123" shows "123"; a code with no '-' is shown whole.
                    binding.tvAuthSelect.setText(instant.getInstanceCode().substring(instant.getInstanceCode().lastIndexOf("-") + 1));
                }
                binding.tvDetail.setVisibility(View.GONE);
            } else if (chooseInstants.size() > 1) {
                // Several instances show a count and make the details link visible.
                binding.tvAuthSelect.setText(String.format(getString(R.string.common_selected_device), chooseInstants.size()));
                binding.tvDetail.setVisibility(View.VISIBLE);
            }
            // Once instances are chosen the row stops reacting; tvChange is used to change them
            // instead.
            binding.rlSelectDevice.setOnClickListener(null);
        }

        // The meal list loads only for a positive specId; each call requests it again, so a new
        // intent refreshes the list.
        if (specId != null && specId > 0) {
            initData();
        }
    }

    /**
     * Requests the meal list for specId; the result is handled by the getSpecMealResult observer
     * set up in initViewModel.
     */
    public void initData() {
        // 获取套餐列表
        specViewModel.getPhoneMealSpecList(specId, activationType);
    }
}
