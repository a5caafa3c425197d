/*
 * Bottom-sheet style dialog offering two purchases: VIP plans loaded from a server, and a
 * per-number phone subscription. onCreate binds the views, seeds the phone list with the logged-in
 * user's mobile, starts the plan request and prices the list. The phones list is shared state: the
 * phone adapter displays it, initPhonePrice derives the total from it, and adding, removing and
 * post-payment clearing all change it and then refresh both price and rows. Payment is handed to
 * the VipPayListener, and the host reports the outcome back through vipPayState.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.VipGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NewPayVipDialog extends Dialog {
    /**
     * Assigned by NewPayVipDialog_ViewBinding when ButterKnife.bind runs in onCreate, so these
     * four views are null before that and must stay non-private for the binding to write them.
     */
    RecyclerView vipRecyclerView;
    RecyclerView phoneRecyclerView;
    TextView phonePriceTv;
    EditText inputPhoneEt;
    private VipDialogAdapter vipDialogAdapter;
    private VipPhoneAdapter phoneAdapter;
    private Context context;
    private InterfaceUtil.VipPayListener listener;
    /**
     * Numbers to subscribe, newest first; this list object is handed to the phone adapter, so each
     * change is followed by initPhoneAdapter to redraw and initPhonePrice to reprice.
     */
    private List<String> phones = new ArrayList<>();
    private int phonePrice;   //手机号订阅总价

    public NewPayVipDialog(@NonNull Context context, InterfaceUtil.VipPayListener listener) {
        super(context, R.style.bottom_menu_animation);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.new_pay_vip_dialog);
        // Stretches the window to fill the screen once the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Runs after setContentView so the binding can find the layout's views and route its three
        // buttons to onViewClicked.
        ButterKnife.bind(this);
        UserEntity userEntity = Utils.getApplicationUserEntity();
        // Without a user the method stops here: no plans are requested and the price label is
        // never filled, but the dialog stays open.
        if (userEntity == null) {
            L.t(getContext(), "用户信息失效,请重新登录");
            return;
        }
        // An empty mobile adds nothing, so the phone adapter is only created later, when a number
        // is added.
        if (!TextUtils.isEmpty(userEntity.getMobile())) {
            phones.add(userEntity.getMobile());
            initPhoneAdapter();
        }
        getVipData();
        initPhonePrice();
    }

    /*****************************
     * 动态请求
     *********************************/
    private void getVipData() {
        // The request is asynchronous and the plan list appears when onResponse runs; every
        // failure path toasts and closes the dialog.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://api.app.example/api_vip/index");
        MusicOkHttpUtil.addCommonParams(postFormBuilder);
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(context, context.getResources().getString(R.string.intent_error), Gravity.CENTER);
                dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // The raw response passes through Utils.getTrueHtmlGson first, and an empty result
                // counts as a failed fetch.
                String trueHtmlGson = Utils.getTrueHtmlGson(response);
                if (!TextUtils.isEmpty(trueHtmlGson)) {
                    RequestResult<VipGson> requestResult = new Gson().fromJson(trueHtmlGson, new TypeToken<RequestResult<VipGson>>() {
                    }.getType());
                    // Only ret "0" is success; data is cast to VipGson to match the TypeToken used
                    // for parsing.
                    if ("0".equals(requestResult.ret)) {
                        VipGson data = (VipGson) requestResult.data;
                        List<VipGson.ListBean> list = data.getList();
                        initVipAdapter(list);
                    } else {
                        L.t(context, "数据拉去失败,请重试", Gravity.CENTER);
                        dismiss();
                    }
                } else {
                    L.t(context, "数据拉去失败,请重试", Gravity.CENTER);
                    dismiss();
                }
            }
        });
    }

    /**************
     * 设置vipadapter
     *******************************/
    private void initVipAdapter(List<VipGson.ListBean> list) {
        // The first call builds the adapter, its click handler and the layout manager; later calls
        // only swap the data.
        if (vipDialogAdapter == null) {
            vipDialogAdapter = new VipDialogAdapter(R.layout.new_vip_adapter, list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            vipDialogAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        // convert registers only the pay button as a clickable child, so this is
                        // the single case; it forwards the chosen plan's price, title and id.
                        case R.id.vip_now_pay_bt:
                            VipGson.ListBean item = (VipGson.ListBean) adapter.getItem(position);
                            listener.onVipPay(item.getPrice(), item.getTitle(), item.getVipid());
                            break;
                    }
                }
            });
            vipRecyclerView.setLayoutManager(linearLayoutManager);
            vipRecyclerView.setAdapter(vipDialogAdapter);
        } else
            vipDialogAdapter.setNewData(list);
    }

    /*******************************
     * 设置手机号adapter
     *******************************************/
    private void initPhoneAdapter() {
        if (phoneAdapter == null) {
            phoneAdapter = new VipPhoneAdapter(R.layout.pay_phone_adapter, phones);
            phoneAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Removes by row position, which equals the list index because the rows are
                    // built directly from phones.
                    phones.remove(position);
                    initPhoneAdapter();
                    initPhonePrice();
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            phoneRecyclerView.setLayoutManager(linearLayoutManager);
            phoneRecyclerView.setAdapter(phoneAdapter);
        } else {
            // Passing the same list again makes the adapter redraw from its current contents after
            // an add, a remove or a clear.
            phoneAdapter.setNewData(phones);
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.vip_pay_back_bt:
                dismiss();
                break;
            case R.id.add_phone_tv:
                String editable = inputPhoneEt.getText().toString();
                if (TextUtils.isEmpty(editable)) {
                    L.t(getContext(), "订阅手机号不能为空");
                    return;
                }
                // Only the character count is checked, so any 11-character text passes.
                if (editable.length() != 11) {
                    L.t(getContext(), "订阅手机号格式不正确");
                    return;
                }
                if (phones.contains(editable)) {
                    L.t(getContext(), "订阅手机号已添加");
                    return;
                }
                // Inserted at index 0 so the newest number appears at the top.
                phones.add(0, editable);
                inputPhoneEt.setText("");
                initPhonePrice();
                initPhoneAdapter();
                break;
            case R.id.phone_now_pay_bt:
                if (phones.size() == 0) {
                    L.t(getContext(), "没有可订阅的号码");
                    return;
                }
                if (listener != null) {
                    // Hands over the live phones list, so later edits in the dialog change what
                    // the listener holds.
                    listener.onPhonePay(String.valueOf(phonePrice), "手机号订阅", phones);
                }
                break;
        }
    }

    //设置手机号价格
    private void initPhonePrice() {
        // A flat 5 per number: three numbers give 15, shown as a currency sign followed by
        // "15.00".
        phonePrice = phones.size() * 5;
        phonePriceTv.setText("\uffe5" + phonePrice + ".00");
    }

    //订阅成功失败反馈
    public void vipPayState(boolean succes, int version) {
        // version 0 is a VIP plan payment; any other value is the phone subscription, which also
        // empties the list and resets the price to 0 before closing. On failure the dialog stays
        // open for a retry.
        if (succes) {
            if (version == 0)
                L.t(context, "支付成功");
            else {
                L.t(context, "订阅成功");
                phones.clear();
                initPhonePrice();
                initPhoneAdapter();
            }
            dismiss();
        } else
            L.t(context, "支付失败,请重试");
    }

    private class VipDialogAdapter extends BaseQuickAdapter<VipGson.ListBean, BaseViewHolder> {

        public VipDialogAdapter(int layoutResId, @Nullable List<VipGson.ListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipGson.ListBean item) {
            // Registers the pay button so its clicks reach the OnItemChildClickListener set in
            // initVipAdapter.
            helper.addOnClickListener(R.id.vip_now_pay_bt);//支付按钮
            helper.setText(R.id.pay_vip_discount_price_tv, item.getPrice());//订阅时价
            helper.setText(R.id.pay_vip_org_price_tv, Utils.getOriSpanned(String.format(context.getResources().getString(R.string.vip_price), item.getOrg_price())));//原价
            // Only layout positions 0, 1 and 2 set a background here, one drawable each.
            if (helper.getLayoutPosition() == 0) {
                helper.setBackgroundRes(R.id.vip_iv, R.drawable.vip_bg_1);
            } else if (helper.getLayoutPosition() == 1) {
                helper.setBackgroundRes(R.id.vip_iv, R.drawable.vip_bg_2);
            } else if (helper.getLayoutPosition() == 2) {
                helper.setBackgroundRes(R.id.vip_iv, R.drawable.vip_bg_3);
            }
        }
    }


    private class VipPhoneAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public VipPhoneAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // A click on this id inside a row removes that row's number, through the handler in
            // initPhoneAdapter.
            helper.addOnClickListener(R.id.add_phone_tv);
            helper.setText(R.id.input_phone_tv, item);
        }
    }

    /**
     * Plain value holder that pairs a name with its explanation text, with getters and setters
     * only.
     */
    public static class VipExplain {
        private String name;
        private String explain;

        public VipExplain(String name, String explain) {
            this.name = name;
            this.explain = explain;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }
    }
}
