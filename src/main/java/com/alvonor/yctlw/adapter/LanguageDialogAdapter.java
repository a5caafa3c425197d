/*
 * Lists language names for a dialog, colouring the entry equal to the current selection with
 * S21B0FF and all others with A2. initSelectLanguage replaces the selection and rebinds, so a new
 * choice shows at once.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import java.util.List;

public class LanguageDialogAdapter extends BaseAdapter {
    private List<String> language;
    private Context context;
    private String selectLanguage;

    public LanguageDialogAdapter(List<String> language, Context context, String selectLanguage) {
        this.language = language;
        this.context = context;
        this.selectLanguage = selectLanguage;
    }

    @Override
    public int getCount() {
        return language.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the name itself, so AdapterView.getItemAtPosition yields the language string.
        return language.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated only when no recycled view is given; both colour branches below run on
            // every bind because a reused row keeps its old colour.
            convertView = LayoutInflater.from(context).inflate(R.layout.language_dialog_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.languageTv = convertView.findViewById(R.id.language_dialog_adapter_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Comparison is by string equality; a null selection matches no entry, so nothing is
        // highlighted.
        if (language.get(position).equals(selectLanguage)) {
            viewHolder.languageTv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
        } else {
            viewHolder.languageTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }

        viewHolder.languageTv.setText(language.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView languageTv;
    }

    public void initSelectLanguage(String selectLanguage) {
        this.selectLanguage = selectLanguage;
        notifyDataSetChanged();
    }
}
