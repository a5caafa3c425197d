/*
 * Shows pending friend requests in a full-width popup list and sends each agree or refuse tap to
 * the server. A tap reaches handle through the adapter's child-click callback. When the server
 * accepts, the entry leaves the list, the popup closes once none remain, and the listener hears
 * which kind of action finished. A failed request or a refusal leaves the entry in place, so it
 * can be tapped again.
 */
package core.common.base.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.AddFriendApplyAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 好友申请弹窗：列出待处理的好友申请，每条可同意或拒绝（api_friend/handle，state 1 同意、2 拒绝）。
 */
public class FriendMessagePopup extends PopupWindow {
    private final Context context;
    private final AddFriendApplyAdapter adapter;
    private OnMessageActionListener onMessageActionListener;

    public FriendMessagePopup(Context context, List<UserEntity> messages) {
        super(context);
        this.context = context;
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AddFriendApplyAdapter();
        // The adapter gets its own copy of the list, so removing handled entries later never
        // changes the caller's list.
        adapter.setNewData(new ArrayList<>(messages));
        adapter.setOnItemChildClickListener((a, view, position) ->
                handle(position, view.getId() == R.id.tv_agree ? "1" : "2"));
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup and the back key can close it; the background drawable is set
        // along with these flags.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
    }

    public void setOnMessageActionListener(OnMessageActionListener onMessageActionListener) {
        this.onMessageActionListener = onMessageActionListener;
    }

    private void handle(int position, String state) {
        // The entry is taken before the request starts, so the callback removes that same object
        // even if positions move while the request is running.
        UserEntity user = adapter.getItem(position);
        YcGetBuild.get().url("https://api.study-app.example/api_friend/handle")
                .addParams("state", state)
                .addParams("uid", user.getUid())
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure only a generic message is shown; the list and the
                        // listener are left as they were.
                        Toast.makeText(context, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult result = new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        // A ret of "0" is the only success; any other value shows the server's msg
                        // and keeps the entry.
                        if (!"0".equals(result.ret)) {
                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The entry is removed by object, not by position, and the whole list is
                        // redrawn.
                        adapter.getData().remove(user);
                        adapter.notifyDataSetChanged();
                        // The popup closes when the last request is handled, but the listener is
                        // still called after the dismiss.
                        if (adapter.getData().isEmpty()) {
                            dismiss();
                        }
                        if (onMessageActionListener != null) {
                            // Agreeing ("1") reports onFriendAdded; refusing reports
                            // onMessageHandled.
                            if ("1".equals(state)) {
                                onMessageActionListener.onFriendAdded();
                            } else {
                                onMessageActionListener.onMessageHandled();
                            }
                        }
                    }
                }).Build();
    }

    /**
     * Lets the screen that opens the popup refresh its data once a request has been answered.
     */
    public interface OnMessageActionListener {
        void onMessageHandled();

        void onFriendAdded();
    }
}
