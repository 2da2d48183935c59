/*
 * Leads the user through a purchase. The spec list, requested at the end of onCreate, fills a
 * spinner, and the chosen spec loads its meals. The first meal is then selected automatically and
 * loads its discount tiers, and every edit of the quantity reprices through updatePrice. Paying
 * creates an order from the selected spec, meal, tier, quantity and total, then submits the
 * returned order id with the chosen channel. The payment response is turned into a WeChat PayReq
 * sent through api, or handed to payV2. The loading dialog stays up from the pay tap until order
 * creation fails or the payment response arrives.
 */
package com.beltetec.cloud.ui.buy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltetec.cloud.R;
import com.beltetec.cloud.adapter.MealDiscountViewAdapter;
import com.beltetec.cloud.adapter.SpecMealViewAdapter;
import com.beltetec.cloud.base.BasePayActivity;
import com.beltetec.cloud.data.model.DisplayContent;
import com.beltetec.cloud.data.model.MealDiscount;
import com.beltetec.cloud.data.model.SpecItem;
import com.beltetec.cloud.data.model.SpecMeal;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.viewModel.PayOrderViewModel;
import com.beltetec.cloud.viewModel.SpecViewModel;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys new cloud phones: a spec, one of its meals, a quantity priced by the matching discount tier,
 * then an order (activationType 1, no instances) paid by the chosen channel.
 */
public class BuyActivity extends BasePayActivity {
    private static final int ACTIVATION_TYPE = 1;
    private SpecViewModel specViewModel;
    private PayOrderViewModel payOrderViewModel;
    /**
     * Replaced whole by each spec result. The spinner position indexes into it, so the spinner
     * names and this list must come from the same result.
     */
    private List<SpecItem> specs = new ArrayList<>();
    /**
     * meals and discounts are refilled in place rather than replaced.
     */
    private final List<SpecMeal> meals = new ArrayList<>();
    private final List<MealDiscount> discounts = new ArrayList<>();
    private SpecMealViewAdapter mealAdapter;
    private MealDiscountViewAdapter discountAdapter;
    private SpecItem spec;
    private SpecMeal meal;
    private MealDiscount discount;
    /**
     * Set by updatePrice and read by the pay button, so the order carries the same total that is
     * displayed.
     */
    private float totalPrice;
    /**
     * Set at the pay tap and read when the payment response arrives, to choose WeChat or Alipay
     * handling.
     */
    private String channelCode;
    private EditText etNum;
    private TextView tvTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        ((TitleBar) findViewById(R.id.toolbar)).setLeftClickListener(v -> finish());
        Spinner spSpec = findViewById(R.id.sp_spec);
        etNum = findViewById(R.id.et_num);
        tvTotal = findViewById(R.id.tv_total_price);
        RadioGroup rgChannel = findViewById(R.id.rg_channel);
        // Each channel button is hidden when its channel is unsupported. With WeChat hidden,
        // Alipay is checked.
        boolean wxPay = CommonUtil.checkSupportPayChannel(this, "wx");
        findViewById(R.id.rb_wxpay).setVisibility(wxPay ? View.VISIBLE : View.GONE);
        findViewById(R.id.rb_alipay).setVisibility(CommonUtil.checkSupportPayChannel(this, "alipay") ? View.VISIBLE : View.GONE);
        if (!wxPay) {
            rgChannel.check(R.id.rb_alipay);
        }

        mealAdapter = new SpecMealViewAdapter(this, meals);
        mealAdapter.setSingle(true);
        // In single mode a tap may leave the item deselected. Only a tap that selects it changes
        // the meal.
        mealAdapter.setOnItemClickListener(data -> {
            if (data.isSelect()) {
                selectMeal(data);
            }
        });
        list(R.id.rv_meal).setAdapter(mealAdapter);
        discountAdapter = new MealDiscountViewAdapter(this, discounts);
        discountAdapter.setSingle(true);
        // Tier tags are shown but cannot be clicked, because the tier is chosen from the quantity
        // in updatePrice.
        discountAdapter.setItemClick(false);
        list(R.id.rv_discount_tag).setAdapter(discountAdapter);

        specViewModel = new ViewModelProvider(this).get(SpecViewModel.class);
        specViewModel.addContext(this);
        payOrderViewModel = new ViewModelProvider(this).get(PayOrderViewModel.class);
        payOrderViewModel.addContext(this);
        specViewModel.getSpecListResult().observe(this, result -> {
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
                return;
            }
            specs = result.getSuccess();
            List<String> names = new ArrayList<>();
            specs.forEach(item -> names.add(item.getSpecName()));
            spSpec.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        });
        spSpec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android fires this for the first position when the spinner gets its adapter, so
                // the first spec's meals load without a tap.
                spec = specs.get(position);
                specViewModel.getPhoneMealSpecList(spec.getId(), ACTIVATION_TYPE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        specViewModel.getSpecMealResult().observe(this, result -> {
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
                return;
            }
            meals.clear();
            meals.addAll(result.getSuccess());
            // Cleared first so that an empty meal list leaves no meal, and the pay button then
            // refuses.
            meal = null;
            if (!meals.isEmpty()) {
                meals.get(0).setSelect(true);
                selectMeal(meals.get(0));
            }
            mealAdapter.setItems(meals);
        });
        specViewModel.getMealDisCountResult().observe(this, result -> {
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
                return;
            }
            discounts.clear();
            discounts.addAll(result.getSuccess());
            updatePrice();
        });
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePrice();
            }
        });

        findViewById(R.id.bt_pay).setOnClickListener(v -> {
            if (meal == null) {
                XToastUtils.toast(getString(R.string.renew_buy_toast_select_meal));
                return;
            }
            if (totalPrice <= 0) {
                XToastUtils.toast(getString(R.string.renew_buy_please_input_num));
                return;
            }
            // Any state other than Alipay checked, including none checked, pays by WeChat.
            channelCode = rgChannel.getCheckedRadioButtonId() == R.id.rb_alipay ? "alipay" : "wx";
            loading.show();
            payOrderViewModel.createPayOrder(ACTIVATION_TYPE, spec.getId(), meal.getMealId(), meal.getId(),
                    discount == null ? null : discount.getId(), quantity(), totalPrice, null, null);
        });
        payOrderViewModel.getComOperationResult().observe(this, result -> {
            // The success object is the new order id, and a value of zero or below counts as a
            // failed creation.
            if (result.getError() != null || (Integer) result.getSuccess().getObject() <= 0) {
                loading.dismiss();
                XToastUtils.toast(result.getError() != null ? result.getError() : getString(R.string.renew_buy_pay_order_create_fail));
                return;
            }
            payOrderViewModel.submitPayOrder((Integer) result.getSuccess().getObject(), channelCode, "1");
        });
        payOrderViewModel.getPayOrderResult().observe(this, result -> {
            loading.dismiss();
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
            } else if ("wx".equals(channelCode)) {
                // displayContent is a JSON string whose fields are copied one by one into the
                // PayReq.
                DisplayContent wallet = new Gson().fromJson(result.getSuccess().getDisplayContent(), DisplayContent.class);
                PayReq req = new PayReq();
                req.appId = wallet.getAppid();
                req.partnerId = wallet.getPartnerId();
                req.prepayId = wallet.getPrepayId();
                req.packageValue = wallet.getPackageValue();
                req.nonceStr = wallet.getNoncestr();
                req.timeStamp = wallet.getTimestamp();
                req.sign = wallet.getSign();
                api.sendReq(req);
            } else {
                payV2(result.getSuccess().getDisplayContent());
            }
        });
        specViewModel.getPhoneSpecList(null);
    }

    private RecyclerView list(int id) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        return recyclerView;
    }

    private void selectMeal(SpecMeal selected) {
        meal = selected;
        // The previous meal's tiers are dropped before the new ones are requested, so they never
        // price the new meal while the request is pending.
        discounts.clear();
        updatePrice();
        specViewModel.getPhoneDiscountStepListByMealSpecId(meal.getId(), ACTIVATION_TYPE);
    }

    private int quantity() {
        String text = etNum.getText().toString();
        // Empty text counts as 0, which gives a total of 0 that the pay button rejects.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    /**
     * Unit price of the tier that holds the quantity, else the meal's price, times the quantity.
     */
    private void updatePrice() {
        int num = quantity();
        // Tier bounds are inclusive and the first match wins. With tiers 1–9 at 10.0 and 10–99 at
        // 8.0, 12 units match the second tier, so the total is 8.0 × 12 = 96.0. With no match,
        // e.g. 150 units, the meal's own price applies.
        discount = discounts.stream().filter(d -> d.getStartNum() <= num && d.getEndNum() >= num).findFirst().orElse(null);
        if (discount != null) {
            discountAdapter.selectItem(discount, false);
        } else {
            discountAdapter.notifyDataSetChanged();
        }
        totalPrice = meal == null ? 0 : (discount != null ? discount.getPrice() : meal.getPrice()) * num;
        tvTotal.setText(CommonUtil.formatPrice(totalPrice));
    }
}
