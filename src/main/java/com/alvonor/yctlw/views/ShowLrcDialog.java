/*
 * Full-screen dialog that downloads a lyric file from a URL, saves it as path plus fileName, runs
 * LrcParser.encodeLrc on it and then shows the parsed timed items in a vertical list. The download
 * starts in onCreate with the constructor's values, and starts again each time setData supplies
 * new ones. Any download error or unparsable file ends in one toast followed by dismiss.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ShowLrcAdapter;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class ShowLrcDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private ImageButton backBt;
    private String lrcUrl;
    private String path;
    private String fileName;
    private RecyclerView recyclerView;
    private ShowLrcAdapter adapter;
    private List<LrcTimeItem> items;

    public ShowLrcDialog(Context context, String lrcUrl, String path, String fileName) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.lrcUrl = lrcUrl;
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_lrc_dialog);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        window.setLayout(-1, -1);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
        downloadLrc();
    }

    private void initView(){
        backBt = (ImageButton)findViewById(R.id.show_lrc_back);
        recyclerView = (RecyclerView)findViewById(R.id.show_lrc_dialog_recycler_view);
        backBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == backBt){
            dismiss();
        }
    }

    /**
     * Replaces the source and downloads again at once; the view fields are bound only in onCreate,
     * so this relies on the dialog already having been created.
     */
    public void setData(String lrcUrl, String path, String fileName){
        this.lrcUrl = lrcUrl;
        this.path = path;
        this.fileName = fileName;
        downloadLrc();
    }

    private void downloadLrc(){
        OkHttpUtils.get()
                .url(lrcUrl)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void onResponse(File response, int id) {
                        // The local path is built by plain concatenation, so path must end with a
                        // separator; for example, a path ending in lrc/ and a fileName of a.lrc
                        // give lrc/a.lrc.
                        LrcParser.encodeLrc(path+fileName); //编码
                        initDown();
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errorLog();
                    }
                });
    }

    private void initDown(){
        File tempFilie = new File(path + fileName + ".tmp");
        // Whether a sibling file named fileName plus .tmp exists is passed to the parser as a
        // flag, together with the fixed spot argument; a null result counts as failure.
        LrcBean bean = LrcParser.parserLrcFromFile(path + fileName, tempFilie.exists(), "spot");
        if(bean != null){
            items = bean.items;
            initData();
        }else{
            errorLog();
        }
    }

    private void initData(){
        // The adapter and layout manager are set up on the first load only; later loads swap the
        // new items into the same adapter, and in both cases the list jumps back to the first
        // item.
        if(adapter == null){
            adapter = new ShowLrcAdapter(R.layout.show_lrc, items);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setNewData(items);
        }
        recyclerView.scrollToPosition(0);
    }

    private void errorLog(){
        // Used both for a failed download and for a null parse, so the message does not tell the
        // two apart.
        Toast.makeText(context,"下载字幕文件失败,请检查网络是否连接",Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
