/*
 * Shows a list of connect-game point sets for one request type and returns the tapped row to the
 * calling activity. newInstance stores the list and, only for types above 60, the type in static
 * fields, so every instance of this class reads the same values until they are next replaced.
 * initView either shows the stored non-empty list or requests one; getConnectGameList parses a
 * RequestResult wrapper with Gson and adopts the server list only when it is non-empty. A row tap
 * packs the row index, type and full list into the activity result and finishes the host activity.
 */
package com.alvonor.yctlw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ConnectGameNewPointAdapter;
import com.alvonor.yctlw.entity.ConnectPointList;
import com.alvonor.yctlw.entity.ConnectPointListEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ConnectGame66PointFragment extends BaseFragment {

    private RecyclerView recycler;
    private ConnectGameNewPointAdapter adapter;
    private int p = 1;
    /**
     * Static and shared across instances; replaced by newInstance and by each non-empty server
     * response.
     */
    private static List<ConnectPointList> listBeanList;
    /**
     * Defaults to 67. Only values above 60 passed to newInstance replace it.
     */
    private static int type = 67;

    /**
     * The list is stored unconditionally, even when the type is rejected. For example,
     * newInstance(list, 55) stores list but keeps type at 67 on first use, or at the last value
     * above 60.
     */
    public static ConnectGame66PointFragment newInstance(List<ConnectPointList> list, int type) {
        ConnectGame66PointFragment fragment = new ConnectGame66PointFragment();
        listBeanList = list;
        if (type > 60) {
            ConnectGame66PointFragment.type = type;
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_game_point, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ConnectGameNewPointAdapter();
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_empty_layout, null);
        // Tapping the empty-state view resets p and repeats the request.
        inflate.setOnClickListener(v -> {
            p = 1;

            getConnectGameList();
        });
        adapter.setEmptyView(inflate);
        recycler.setAdapter(adapter);
        // A non-empty preloaded list needs no request. A null or empty one becomes a new
        // ArrayList, so the result bundle never gets null.
        if (listBeanList != null && listBeanList.size() > 0) {
            adapter.setNewData(listBeanList);
        } else {
            listBeanList = new ArrayList<>();
            getConnectGameList();
        }
        // position indexes listBeanList; the whole list goes back with it so the caller can locate
        // the row.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("currentPosition", position);
            bundle.putInt("type", type);
            // The cast throws ClassCastException unless the actual list object is Serializable;
            // the ArrayList from initView is.
            bundle.putSerializable("connectPointList", (Serializable) listBeanList);

            intent.putExtras(bundle);
            // A tap after the fragment is detached sets no result.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    //获取列表
    public void getConnectGameList() {
        // The request carries the static type, so it reflects the last accepted newInstance value.
        YcGetBuild.get().url("https://api.learning-service.example/api_question/line")
                .addParams("type", String.valueOf(type))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<ConnectPointListEntity> result = gson.fromJson(response, new TypeToken<RequestResult<ConnectPointListEntity>>() {
                        }.getType());

                        // "0" is success. A missing or empty list leaves the shown data unchanged.
                        if (result.ret.equals("0")) {
                            if (result.data != null && result.data.list != null && result.data.list.size() > 0) {
                                listBeanList = result.data.list;
                                adapter.setNewData(listBeanList);
                            }

                        } else if ("2000".equals(result.ret)) {
                            // "2000" goes to repeatLogin in BaseFragment.
                            repeatLogin();
                        } else if (getActivity() != null) {
                            // Other codes show the generic error toast, only when an activity is
                            // attached.
                            Toast.makeText(getActivity().getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                }).Build();

    }
}
