/*
 * Lists pending group join requests in a full-width white popup and lets the user approve or
 * reject each one. A tap on an item's child view sends that request's uid and gid to the check
 * endpoint, with state 1 for the agree view and 2 for any other child view. Only when the server
 * answers with ret "0" is the entry dropped from the adapter's own list. The popup then closes if
 * nothing is left, and the optional OnHandleListener hears whether a member was admitted or the
 * request was otherwise handled. Network errors and non-zero ret values only show a toast and
 * leave the list unchanged.
 */
package app.core.common.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.AddGroupApplyAdapter;
import com.alvonor.yctlw.utils.GroupMessageUtil;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 群消息弹窗：列出待处理的入群申请，每条可同意或拒绝（api_group/check，state 1 同意、2 拒绝）。
 */
public class GroupMessagePopup extends PopupWindow {
    private final Context context;
    private final AddGroupApplyAdapter adapter;
    private OnHandleListener onHandleListener;

    public GroupMessagePopup(Context context, List<GroupMessageUtil> messages) {
        super(context);
        this.context = context;
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AddGroupApplyAdapter();
        // The caller's list is copied, so entries removed after each handled request never change
        // the list that was passed in.
        adapter.setNewData(new ArrayList<>(messages));
        // Any clickable child other than tv_agree counts as a refusal, so a third clickable child
        // in the item layout would also reject.
        adapter.setOnItemChildClickListener((a, view, position) ->
                handle(position, view.getId() == R.id.tv_agree ? "1" : "2"));
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside taps and back close the popup; a background drawable is set too, since on older
        // Android versions a PopupWindow without one ignores outside touches.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
    }

    public void setOnHandleListener(OnHandleListener onHandleListener) {
        this.onHandleListener = onHandleListener;
    }

    private void handle(int position, String state) {
        // The item is captured before the request, so the callback removes this exact object even
        // if positions shift while the call is in flight.
        GroupMessageUtil message = adapter.getItem(position);
        YcGetBuild.get().url("https://api.study-app.example/api_group/check")
                .addParams("state", state)
                .addParams("uid", message.getUid())
                .addParams("gid", message.getGid())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(context, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        // Any ret other than "0" is a server-side refusal whose msg is shown as
                        // is; the entry stays so the user can try again.
                        if (!"0".equals(result.ret)) {
                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Removal is by object rather than by position, because the position may
                        // no longer point at the same request when the response arrives.
                        adapter.getData().remove(message);
                        adapter.notifyDataSetChanged();
                        // Handling the last request leaves nothing to show, so the popup closes
                        // itself.
                        if (adapter.getData().isEmpty()) {
                            dismiss();
                        }
                        if (onHandleListener != null) {
                            // state is still the value chosen at the tap, so "1" (agree) reports a
                            // join and "2" reports a plain handled request.
                            if ("1".equals(state)) {
                                onHandleListener.onGroupJoined();
                            } else {
                                onHandleListener.onMessageHandled();
                            }
                        }
                    }
                }).Build();
    }

    /**
     * Fired only after the server has accepted a decision: onGroupJoined for an approval,
     * onMessageHandled for a rejection.
     */
    public interface OnHandleListener {
        void onMessageHandled();

        void onGroupJoined();
    }
}
