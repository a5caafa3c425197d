/*
 * Shows handwriting recognition candidates, one string per row, from a list that can be swapped
 * out. While no list is set, it shows a single placeholder row with a writing prompt, and
 * setHwrResultItems swaps in new results and refreshes the view.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

/**
 * 手写展示适配器
 */

public class WordSignatureAdapter extends BaseAdapter {

    private List<String> hwrResultItems;
    private Context context;

    public WordSignatureAdapter(Context context, List<String> hwrResultItems) {
        this.context = context;
        this.hwrResultItems = hwrResultItems;
    }

    @Override
    public int getCount() {
        if (null != hwrResultItems) {
            return hwrResultItems.size();
        }
        // With no results one row is still reported, so getView can show the prompt instead of an
        // empty list.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        if (null != hwrResultItems) {
            return hwrResultItems.get(i);
        }
        return "";
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyHolderView myHolderView;
        if (null == view) {
            // Rows are inflated only when no recycled view is given, and the holder stored in the
            // tag lets recycled rows skip findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.word_signture_adapter, viewGroup, false);
            myHolderView = new MyHolderView();
            myHolderView.signatureTv = view.findViewById(R.id.word_signature_adapter_tv);
            view.setTag(myHolderView);
        } else {
            myHolderView = (MyHolderView) view.getTag();
        }
        if (null == hwrResultItems) {
            myHolderView.signatureTv.setText("请在下方空白手写板写入对应日文");
        } else {
            myHolderView.signatureTv.setText(hwrResultItems.get(i));
        }
        return view;
    }

    /**
     * Passing null returns the list to the single prompt row.
     */
    public void setHwrResultItems(List<String> hwrResultItems){
        this.hwrResultItems = hwrResultItems;
        notifyDataSetChanged();
    }

    class MyHolderView {
        TextView signatureTv;
    }

}
