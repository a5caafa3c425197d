/*
 * Shows a bottom-animated dialog that lists membership plans fetched from the server and lets the
 * user pick one, then pay or share an invite. onCreate binds the views, then getVipData posts a
 * request while the supplied loading dialog is shown. A successful reply builds VipDialogAdapter
 * and fills the price and explanation text for the selected row. selectPosition is shared by the
 * row click handler, the adapter's styling and the pay button, so all three refer to the same
 * plan. Payment itself is handed to VipPayListener, whose owner reports the outcome back through
 * vipPayState.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.VipGson;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class PayVipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private MyListView listView;
    private TextView vipExplainTitleTv;
    private TextView payPriceTv;
    private TextView vipExplainTv;
    private Button payVipBt;
    private Button goldPayBt;
    private Button blackGoldPayBt;
    private InterfaceUtil.VipPayListener listener;
    private LoadingDialog loadingDialog;
    private DragButton shareTv;
    private VipDialogAdapter adapter;
    /**
     * Index of the chosen plan row. It starts at 0, so the first plan is selected before any tap,
     * and it is read by initPriceExplainTv, onClick and the adapter's getView.
     */
    private int selectPosition;
    private MusicApplication musicApplication;
    private View vipExplainBg;

    /**
     * The loading dialog belongs to the caller; this dialog only shows it while the plan request
     * runs and dismisses it when a reply or an error arrives.
     */
    public PayVipDialog(Context context, InterfaceUtil.VipPayListener listener, LoadingDialog loadingDialog) {
        super(context, R.style.bottom_menu_animation);
        this.context = context;
        this.listener = listener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.pay_vip_dialog);
        musicApplication = MusicApplication.the();
        initView();
        // The request starts only after initView, because its callback writes to listView,
        // vipExplainBg and the text views bound there.
        getVipData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.base_title);
        RelativeLayout base_back_bg = (RelativeLayout) findViewById(R.id.base_back_bg);
        title.setText("会员服务");
        listView = (MyListView) findViewById(R.id.pay_vip_dialog_list);
        vipExplainBg = findViewById(R.id.pay_vip_explain_adapter_bg);
        shareTv = (DragButton) findViewById(R.id.app_share);
        // The share button is shown only when the application singleton is available, and onClick
        // checks it again before reading user info.
        if (musicApplication != null) {
            shareTv.setVisibility(View.VISIBLE);
            shareTv.setText(context.getResources().getString(R.string.app_share));
        }
        // Taps are ignored when no pay listener was given, and a tap on the row already selected
        // does nothing. Otherwise the new index is stored, the list is redrawn so the scaling
        // follows it, and the price text is refreshed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                if (position != selectPosition) {
                    selectPosition = position;
                    adapter.notifyDataSetChanged();
                    initPriceExplainTv();
                }
            }
        });
        base_back_bg.setOnClickListener(this::OnBack);
        payPriceTv = (TextView) findViewById(R.id.pay_vip_price_explain_tv);
        payVipBt = (Button) findViewById(R.id.pay_vip_bt);
        vipExplainTv = (TextView) findViewById(R.id.pay_vip_explain_tv);
        vipExplainTitleTv = (TextView) findViewById(R.id.pay_vip_explain_title_tv);
        payVipBt.setOnClickListener(this);
        shareTv.setOnClickListener(this);
    }

    /**
     * 返回，关闭对话框
     *
     * @param v
     */
    public void OnBack(View v) {
        dismiss();
    }

    /**
     * Posts the common request parameters to the plan endpoint. On a network error, an empty
     * cleaned reply or a ret other than "0", a toast is shown and the whole dialog closes, so it
     * does not stay open with an empty list.
     */
    private void getVipData() {
        loadingDialog.show();
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://api.service.example/api_vip/index");
        MusicOkHttpUtil.addCommonParams(postFormBuilder);
        postFormBuilder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        L.t(context, context.getResources().getString(R.string.intent_error), Gravity.CENTER);
                        loadingDialog.dismiss();
                        dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingDialog.dismiss();
                        // The raw body goes through Utils.getTrueHtmlGson before parsing, and an
                        // empty result is treated like a failed request.
                        response = Utils.getTrueHtmlGson(response);
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            RequestResult<VipGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<VipGson>>() {
                            }.getType());
                            if ("0".equals(requestResult.ret)) {
                                List<VipGson.ListBean> listBeans = requestResult.data.getList();
                                // The adapter is created only here, so until a successful reply it
                                // stays null, and both the pay button and the price text do
                                // nothing.
                                adapter = new VipDialogAdapter(listBeans);
                                listView.setAdapter(adapter);
                                listView.setVisibility(View.VISIBLE);
                                vipExplainBg.setVisibility(View.VISIBLE);
                                // selectPosition is still 0 at this point, or a previous pick, so
                                // the text shows that row's plan.
                                initPriceExplainTv();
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

    /**
     * Fills the price line, the explanation title and the explanation body for the selected plan.
     * It skips silently when the data has not loaded or the index is past the end. The saving is
     * org_price minus price, both parsed as integers: org_price "98" and price "68" give "30". A
     * string that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private void initPriceExplainTv() {
        if (adapter != null) {
            if (selectPosition < adapter.getCount()) {
                VipGson.ListBean listBean = (VipGson.ListBean) adapter.getItem(selectPosition);
                payPriceTv.setText(Utils.getOriSpanned(String.format(context.getResources().getString(R.string.pay_vip_price), listBean.getPrice(), String.valueOf(Integer.valueOf(listBean.getOrg_price()) - Integer.valueOf(listBean.getPrice())))));
                vipExplainTitleTv.setText(String.valueOf(listBean.getTitle() + "服务说明"));
                vipExplainTv.setText(Utils.getOriSpanned(listBean.getContent()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Pay passes the selected plan's price, title and vipid to the listener. Before the plan
        // list loads, or with an out-of-range index, the tap is ignored.
        if (v == payVipBt) {
            if (adapter != null) {
                if (selectPosition < adapter.getCount()) {
                    VipGson.ListBean listBean = (VipGson.ListBean) adapter.getItem(selectPosition);
                    listener.onVipPay(listBean.getPrice(), listBean.getTitle(), listBean.getVipid());
                }
            }
        } else if (v == shareTv) {
            if (musicApplication == null) {

                return;
            }
            // The invite title carries the user's nickname, and the share URL carries the user's
            // gid and uid as query parameters. ShareActivity receives the share object under the
            // "bean" extra.
            UserEntity userEntity = musicApplication.getUserInfo();
            Intent intent = new Intent(getContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareText("我在川友群学英语，赶快加入吧，得高分，拿现金奖励");
            shareVo.setShareTitle("来自" + userEntity.getNickname() + "的邀请");
            shareVo.setShareUrl("https://api.service.example/share/group?gid=" + userEntity.gid + "&vuid=" + userEntity.getUid());
            shareVo.setShareType(1);
            intent.putExtra("bean", shareVo);
            intent.putExtra("shareType", 4);
            context.startActivity(intent);
        }
    }

    /**
     * Called by the payment listener's owner with the outcome. Success shows a toast and closes
     * the dialog; failure shows a toast and leaves the dialog open so the user can choose again.
     */
    public void vipPayState(boolean isSuccess) {
        if (isSuccess) {
            L.t(context, "支付成功,可以使用教材了");
            dismiss();
        } else {
            L.t(context, "支付失败,请重试");
        }
    }

    /**
     * Adapter over the plan list returned by the server. A null list counts as empty in getCount
     * and yields null from getItem.
     */
    private class VipDialogAdapter extends BaseAdapter {
        private List<VipGson.ListBean> listBeans;

        VipDialogAdapter(List<VipGson.ListBean> listBeans) {
            this.listBeans = listBeans;
        }

        @Override
        public int getCount() {
            if (listBeans == null) {
                return 0;
            }
            return listBeans.size();
        }

        @Override
        public Object getItem(int position) {
            if (listBeans == null) {
                return null;
            }
            return listBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used by this list, so every row reports 0.
            return 0;
        }

        /**
         * Reuses rows through a VipHolderView stored as the view tag, so the view lookups run only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VipHolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pay_vip_dialog_adpater, parent, false);
                holderView = new VipHolderView();
                holderView.vipBg = convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip);
                holderView.vipPriceBg = (ImageView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_bg);
                holderView.vipPriceExplain = (TextView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip_price_explain);
                holderView.vipDiscountPrice = (TextView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip_discount_price);
                holderView.vipPrice = (TextView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip_price);
                holderView.vipExplain = (TextView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip_explain);
                holderView.vipHot = (ImageView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip_hot);
                holderView.vipPay = (TextView) convertView.findViewById(R.id.pay_vip_dialog_black_gold_vip_pay);
                convertView.setTag(holderView);
            } else {
                holderView = (VipHolderView) convertView.getTag();
            }
            // Only rows 0, 1 and 2 have a colour scheme and a price explanation. Any later row
            // sets none of these, so a recycled view keeps the colours and explanation it last
            // showed.
            if (position == 0) {
                holderView.vipHot.setVisibility(View.VISIBLE);
                holderView.vipBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pay_vip_bg_shape));
                holderView.vipPriceExplain.setTextColor(ContextCompat.getColor(context, R.color.vip_dialog_black_gold_text_color));
                holderView.vipPriceExplain.setText(String.format(context.getResources().getString(R.string.black_gold_vip_price_explain), listBeans.get(position).getOrg_price()));
                holderView.vipExplain.setTextColor(ContextCompat.getColor(context, R.color.pay_black_gold_vip_color));
                holderView.vipPay.setTextColor(ContextCompat.getColor(context, R.color.pay_black_gold_vip_color));
            } else if (position == 1) {
                holderView.vipHot.setVisibility(View.GONE);
                holderView.vipBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pay_gold_vip_bg_shape));
                holderView.vipPriceExplain.setTextColor(ContextCompat.getColor(context, R.color.mainColor));
                holderView.vipPriceExplain.setText(String.format(context.getResources().getString(R.string.white_gold_vip_price_explain), listBeans.get(position).getOrg_price()));
                holderView.vipExplain.setTextColor(ContextCompat.getColor(context, R.color.pay_gold_vip_explain_color));
                holderView.vipPay.setTextColor(ContextCompat.getColor(context, R.color.pay_gold_vip_color));
            } else if (position == 2) {
                holderView.vipBg.setBackground(ContextCompat.getDrawable(context, R.drawable.pay_gold_vip_bg_shape));
                holderView.vipPriceExplain.setTextColor(ContextCompat.getColor(context, R.color.gold_vip_price_explain_color));
                holderView.vipPriceExplain.setText(String.format(context.getResources().getString(R.string.gold_vip_price_explain), listBeans.get(position).getOrg_price()));
                holderView.vipExplain.setTextColor(ContextCompat.getColor(context, R.color.mainColor));
                holderView.vipPay.setTextColor(ContextCompat.getColor(context, R.color.mainColor));
            }
            // This runs after the branches above, so the hot badge ends hidden for every row, row
            // 0 included.
            holderView.vipHot.setVisibility(View.GONE);
            VipGson.ListBean bean = listBeans.get(position);
            holderView.vipDiscountPrice.setText(bean.getPrice());
            holderView.vipPrice.setText(Utils.getOriSpanned(String.format(context.getResources().getString(R.string.vip_price), bean.getOrg_price())));
            holderView.vipExplain.setText(listBeans.get(position).getVip_desc());
            // Glide loads the plan thumbnail into the row's background image and shows the
            // fallback drawable if loading fails.
            Glide.with(context).load(bean.getThumb()).apply(new RequestOptions().error(R.drawable.s21b0ff_shape)).into(holderView.vipPriceBg);
            // The selected row is drawn at full size and the others at 90 percent, which is how
            // the current choice is marked. For this reason every change of selectPosition needs a
            // notifyDataSetChanged.
            if (position == selectPosition) {
                holderView.vipBg.setScaleX(1.0f);
                holderView.vipBg.setScaleY(1.0f);
            } else {
                holderView.vipBg.setScaleX(0.9f);
                holderView.vipBg.setScaleY(0.9f);
            }
            return convertView;
        }

        class VipHolderView {
            View vipBg;
            ImageView vipPriceBg;
            ImageView vipHot;
            TextView vipPriceExplain;
            TextView vipDiscountPrice;
            TextView vipPrice;
            TextView vipExplain;
            TextView vipPay;
        }

    }

    /**
     * Mutable pair of a plan name and its explanation text.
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
