/*
 * Shows a bottom sheet of recitation settings: a toggle for prompts and a list of six recite modes
 * with the saved one highlighted. Both settings are read from and written to storage through
 * Utils, and initData reloads them after each change. onCreate sizes the window to the full screen
 * width, then finds views, loads data and wires listeners, in that order. Each change is saved,
 * the display is reloaded, and the caller is told through the SentenceReciteDialogClick given to
 * setClick.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.Utils;

public class SentenceReciteDialog extends Dialog {
    private Context context;

    private ToggleButton toggleButton;
    private TextView promptTv;
    private ListView listView;
    private ImageView close;

    /**
     * Copies of the saved prompt flag and mode index, refreshed by each initData call;
     * modelPosition decides which row getView highlights.
     */
    private boolean isShow;
    private int modelPosition;
    private SentenceReciteSetModelAdapter adapter;

    private SentenceReciteDialogClick click;

    /**
     * Row labels; a row's position is the mode index that is saved and passed to the callback.
     */
    private String[] reciteModel = {
            "完全背诵",
            "首词背诵",
            "首尾背诵",
            "俩词背诵",
            "生词背诵",
            "词义背诵"
    };

    /**
     * Two overloads separate a prompt toggle (boolean) from a mode pick (list position).
     */
    public interface SentenceReciteDialogClick {
        void onSentenceReciteDialogClick(boolean flag);

        void onSentenceReciteDialogClick(int modelId);
    }

    public SentenceReciteDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sentence_recite_set_dialog);

        // The context must be an Activity, because its window manager supplies the screen width
        // used for the dialog width.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.x = 0;
        p.y = 0;
        p.width = dm.widthPixels;
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);

        initView();
        initData();
        initClick();
    }

    private void initView() {
        toggleButton = findViewById(R.id.sentence_recite_set_dialog_prompt_toggle_bt);
        promptTv = findViewById(R.id.sentence_recite_set_dialog_prompt_tv);
        listView = findViewById(R.id.sentence_recite_set_dialog_list);
        close = findViewById(R.id.spot_read_set_close);
    }

    /**
     * Runs on creation and after every change. It rereads both settings, syncs the toggle and its
     * text, creates the adapter only once, and refreshes the rows so the highlight follows
     * modelPosition.
     */
    private void initData() {
        isShow = Utils.getSentenceReciteSetPrompt(context);
        modelPosition = Utils.getSentenceReciteSetModel(context);

        if (isShow) {
            toggleButton.setChecked(true);
            promptTv.setText("已开启提示");
        } else {
            toggleButton.setChecked(false);
            promptTv.setText("已关闭提示");
        }

        if (adapter == null) {
            adapter = new SentenceReciteSetModelAdapter();
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each listener saves first and calls initData before the callback, so the dialog already
     * shows the stored value when the caller reacts. setClick must be called before the user
     * interacts, because click is dereferenced directly.
     */
    private void initClick() {
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setSentenceReciteSetPrompt(context, isChecked);
                initData();
                click.onSentenceReciteDialogClick(isChecked);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.setSentenceReciteSetModel(context, position);
                initData();
                click.onSentenceReciteDialogClick(position);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setClick(SentenceReciteDialogClick click) {
        this.click = click;
    }

    class SentenceReciteSetModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reciteModel.length;
        }

        @Override
        public Object getItem(int position) {
            return reciteModel[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused through the ModelView holder kept in the view tag. The row at
         * modelPosition gets the title bar colour and all others get A2. The colour is set on
         * every call because a recycled row keeps its previous colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelView modelView;
            if (convertView == null) {
                modelView = new ModelView();
                convertView = LayoutInflater.from(context).inflate(R.layout.sentence_recite_set_dialog_list_item,
                        parent, false);
                modelView.textView = convertView.findViewById(R.id.sentence_recite_set_list_item_tv);
                convertView.setTag(modelView);
            } else {
                modelView = (ModelView) convertView.getTag();
            }

            if (modelPosition == position) {
                modelView.textView.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else {
                modelView.textView.setTextColor(ContextCompat.getColor(context, R.color.A2));
            }
            modelView.textView.setText(reciteModel[position]);
            return convertView;
        }

        class ModelView {
            TextView textView;
        }
    }
}
