/*
 * Shows a full-width dialog at the bottom of the screen that lists string entries and adds a
 * cancel entry as the last row. A constructor stores the entries, and can also store a position or
 * whether choosing an entry closes the dialog. onCreate sets the window to the display width and
 * then builds the list and its click handling. A tap on any row except cancel sends its index to
 * whichever of the two listener kinds is set, and the second kind also gets the stored position.
 * setTypes can replace the entries later, and setHideEn makes the adapter mask each entry's first
 * character when it next draws the rows.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.ArrayList;
import java.util.List;

public class WordModelDialog extends Dialog {

    private Context context;
    private ListView listView;
    private List<String> types;
    private WordModelAdapter wordModelAdapter;
    /**
     * True by default, so choosing an entry closes the dialog after the listeners run; only the
     * third constructor can set it to false and keep the dialog open.
     */
    private boolean dismissDialog = true;
    private OnTypeClickListener onTypeClickListener;
    private OnTypeClickListener1 onTypeClickListener1;
    /**
     * Passed unchanged as the second argument to OnTypeClickListener1; it stays 0 unless a
     * constructor or setTypes supplies it.
     */
    private int position;
    private boolean hideEn;

    public WordModelDialog(Context context, List<String> types) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.types = new ArrayList<>(types);
    }

    public WordModelDialog(Context context, List<String> types, int position) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.types = new ArrayList<>(types);
        this.position = position;
    }



    public WordModelDialog(Context context, List<String> types, boolean dismissDialog) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        // Unlike the other constructors, this one keeps the caller's list itself rather than a
        // copy, so the cancel entry appended in initView goes into that same list.
        this.types = types;
        this.dismissDialog = dismissDialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word_model_dialog);
        // Casts the context to Activity to read the display metrics, so the dialog must be built
        // with an Activity context or this line throws ClassCastException.
        WindowManager wManager = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        // Zero offsets plus a width equal to widthPixels, for example 1080 on a 1080-pixel-wide
        // display, make the bottom-anchored dialog span the whole screen width.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = dm.widthPixels;
        this.getWindow().setAttributes(params);
        this.setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }


    private void initView() {
        // The click handler treats index size - 1 as cancel, so this append must stay the last
        // change made to the list before it is shown.
        types.add("取消");
        listView = findViewById(R.id.word_model_list);
        wordModelAdapter = new WordModelAdapter();
        listView.setAdapter(wordModelAdapter);
    }

    private void initListener() {
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The last item is the cancel entry
            if (i == types.size() - 1) {
                dismiss();
            } else {
                // Both listener kinds may be set, and each non-null one is called; with three
                // entries plus cancel, tapping the second row passes 1.
                if (onTypeClickListener != null) {
                    onTypeClickListener.onTypeClick(i);
                }
                if (onTypeClickListener1 != null) {
                    onTypeClickListener1.onTypeClick(i, position);
                }
                if (dismissDialog)
                    dismiss();
            }
        });
    }


    public void setOnTypeClickListener(OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    public void setOnTypeClickListener(OnTypeClickListener1 onTypeClickListener1) {
        this.onTypeClickListener1 = onTypeClickListener1;
    }

    public void setTypes(List<String> types, int position) {
        // Copies the list; once onCreate has run, appends the cancel entry here, because initView
        // only appends it during onCreate.
        this.types = new ArrayList<>(types);
        if (wordModelAdapter != null)
            this.types.add("取消");
        this.position = position;
        if (wordModelAdapter != null)
            wordModelAdapter.notifyDataSetChanged();
    }

    public void setHideEn(boolean hideEn) {
        this.hideEn = hideEn;
    }

    class WordModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return types.size();
        }

        /**
         * Rows are read straight from types by index, so items and ids are not used.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.word_model_list_item, viewGroup, false);
                holderView = new HolderView();
                holderView.type = view.findViewById(R.id.word_model_list_item_name);
                holderView.type.setGravity(Gravity.CENTER);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }

            holderView.type.setBackground(ContextCompat.getDrawable(getContext(),R.color.background));
            // Mask the first character of every entry except the cancel entry
            if (hideEn && !"取消".equals(types.get(i))) {
                // For example, an entry "apple" is shown as "*pple".
                holderView.type.setText("*" + types.get(i).substring(1));
            } else
                holderView.type.setText(types.get(i));

            return view;
        }

        class HolderView {
            TextView type;
        }
    }

    public interface OnTypeClickListener {
        void onTypeClick(int position);
    }

    public interface OnTypeClickListener1 {
        /**
         * type is the tapped row index, and position is the value stored by the constructor or
         * setTypes.
         */
        void onTypeClick(int type, int position);
    }
}
