/*
 * Shows a full-screen, bottom-anchored dialog that lists the language keys from one of two
 * TranslateUtil maps and reports a new pick to a listener. The constructor takes the starting
 * selection and the listener. setType must be called before the first show, because onCreate
 * builds the views and then reads type in initData. A click on a different entry updates the
 * stored selection, notifies the listener, and then passes the choice to the adapter.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.LanguageDialogAdapter;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.TranslateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LanguageDialog extends Dialog {

    private Context context;

    private ListView listView;

    private String selectLanguage;

    /**
     * A value of 0 selects TranslateUtil.getLanguageMap and any other value selects
     * getOrcLanguageMap. It is read only when initData runs.
     */
    private int type;

    private LanguageDialogAdapter adapter;

    private InterfaceUtil.ChoiceLanguageListener choiceLanguageListener;

    public LanguageDialog(Context context, String selectLanguage, InterfaceUtil.ChoiceLanguageListener choiceLanguageListener) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.selectLanguage = selectLanguage;
        this.choiceLanguageListener = choiceLanguageListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_dialog);
        setCanceledOnTouchOutside(true);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        initView();
        initData();
    }

    public void initData() {
        Map<String, String> map;
        if (type == 0){
            map = TranslateUtil.getLanguageMap();
        } else {
            map = TranslateUtil.getOrcLanguageMap();
        }
        // Only the keys are listed, in the map's own key iteration order.
        List<String> langeage = new ArrayList<>(map.keySet());
        adapter = new LanguageDialogAdapter(langeage,context,selectLanguage);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            String choice = (String) adapter.getItem(position);
            // Tapping the entry that is already selected does nothing, so the listener fires only
            // on a real change.
            if (!choice.equals(selectLanguage)){
                selectLanguage = choice;
                if (choiceLanguageListener != null) {
                    choiceLanguageListener.onChoice(selectLanguage);
                }
                adapter.initSelectLanguage(selectLanguage);
            }
        });
    }

    private void initView() {
        ImageButton imageButton = findViewById(R.id.language_dialog_back);
        imageButton.setOnClickListener(view -> dismiss());

        listView = findViewById(R.id.language_dialog_list);

    }

    public void setType(int type) {
        this.type = type;
    }
}
