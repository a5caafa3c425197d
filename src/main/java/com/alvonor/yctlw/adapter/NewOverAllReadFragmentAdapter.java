/*
 * Shows a flat word list as groups of five, one row per group, where each row holds a nested
 * MyListView fed by its own WordFragmentAdapter. Only the row at selectGroupPosition is expanded,
 * and every other group is set to GONE. The caller passes in a group-to-child map and shares it
 * with this adapter. A tap inside a nested list and a call to initChildSelect both write the
 * chosen child into that map, and each bind reads it back to highlight that word. The row count
 * comes from groupCount rather than from the list size, so the caller must keep it equal to the
 * number of five-word slices.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MyListView;

import java.util.List;
import java.util.Map;

public class NewOverAllReadFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<WordUtil> wordUtils;
    private int selectGroupPosition;
    private int groupCount;
    // group position -> selected child position in that group
    private Map<Integer,Integer> childSelectGroupPosition;

    public NewOverAllReadFragmentAdapter(Context context, List<WordUtil> wordUtils, int groupCount, Map<Integer,Integer> childSelectGroupPosition) {
        this.context = context;
        this.wordUtils = wordUtils;
        this.groupCount = groupCount;
        this.childSelectGroupPosition=childSelectGroupPosition;
    }

    @Override
    public int getCount() {
        return groupCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int postion, View view, ViewGroup viewGroup) {
        NewOverAllReadFragmentAdapter.ViewHolder holder;
        if (view==null){
            holder=new NewOverAllReadFragmentAdapter.ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.base_my_list_view,viewGroup,false);
            holder.myListView=(MyListView)view.findViewById(R.id.base_my_list_view);
            view.setTag(holder);
        }else {
            holder=(NewOverAllReadFragmentAdapter.ViewHolder)view.getTag();
        }
        List<WordUtil> words;
        // Picks the slice for this group and clamps the last one to the list end. With 12 words,
        // position 2 gives 15 >= 12, so the slice is subList(10,12). Position 1 gives 10 < 12, so
        // the slice is subList(5,10).
        if ((postion+1)*5>=wordUtils.size()){
            words=wordUtils.subList(postion*5,wordUtils.size());
        }else {
            words=wordUtils.subList(postion*5,(postion+1)*5);
        }
        // A fresh inner adapter is built on every bind, and the click listener below captures this
        // instance together with the position.
        final WordFragmentAdapter wordFragmentAdapter=new WordFragmentAdapter(words,context);
        holder.myListView.setAdapter(wordFragmentAdapter);
        if (postion==selectGroupPosition){
            holder.myListView.setVisibility(View.VISIBLE);
        }else {
            holder.myListView.setVisibility(View.GONE);
        }
        holder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The choice is recorded in the shared map before the inner highlight and the
                // callback run, so getChildSelect already sees it when the listener fires.
                childSelectGroupPosition.put(postion,i);
                wordFragmentAdapter.initSelectWord(i);
                if (onReadFragmentChildListener!=null){
                    onReadFragmentChildListener.onChildListener(postion,i);
                }
            }
        });
        // The stored value is unboxed to int, so the map must hold an entry for every group that
        // gets bound.
        wordFragmentAdapter.initSelectWord(childSelectGroupPosition.get(postion));
        return view;
    }

    /**
     * Redraws all rows so that only the newly chosen group is expanded.
     */
    public void initGroupSelect(int selectGroupPosition){
        this.selectGroupPosition=selectGroupPosition;
        notifyDataSetChanged();
    }

    /**
     * Stores the child under the currently selected group, not under an arbitrary group.
     */
    public void initChildSelect(int childSelectPosition){
        this.childSelectGroupPosition.put(selectGroupPosition,childSelectPosition);
        notifyDataSetChanged();
    }

    private static class ViewHolder{
        MyListView myListView;
    }


    public int getSelectGroupPosition(){
        return selectGroupPosition;
    }

    /**
     * Has the same precondition as the binding: the selected group must have an entry in the map.
     */
    public int getChildSelect(){
        return childSelectGroupPosition.get(selectGroupPosition);
    }
    private OnReadFragmentChildListener onReadFragmentChildListener;

    public void setOnReadFragmentChildListener(OnReadFragmentChildListener onReadFragmentChildListener){
        this.onReadFragmentChildListener=onReadFragmentChildListener;
    }

    /**
     * Receives the group row and the index of the tapped word within that group's five-word slice.
     */
    public interface OnReadFragmentChildListener{
        void onChildListener(int groupPosition,int childPosition);
    }
}
