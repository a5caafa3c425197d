/*
 * Pages through a word list in groups of five. Each outer item is one group holding a
 * RecyclerViewPager, whose inner LayoutAdapter shows that group's words one page at a time. The
 * adapter keeps the caller's lists (words, chips, options, confirm flags, prompt flags, clip
 * positions, scores) and binds each group to subList views of them, so writes on either side show
 * in both. Only the group at visibilityPosition is drawn. selectPosition maps a group to its
 * current inner page, and the page listener, getChildPosition and initShowPrompt index the flat
 * lists as group*5+page.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Map;

public class NewOverAllListenRecycleAdapter extends RecyclerView.Adapter<NewOverAllListenRecycleAdapter.MyViewHolder>  {

    private Context context;
    private int pageCount;
    private int type;
    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips;
    private List<List<String>> copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<Boolean> isSures;
    private List<Boolean> isShowPrompts;
    private List<Integer> clipPositions;
    private List<Double> scores;
    private NewWordDao newWordDao;
    /**
     * Set to false only by a prompt request. While it is false the next page callback neither
     * saves nor reports a change, and that callback sets it back to true.
     */
    private boolean isScroll = true;
    private boolean isRapidly;

    private InterfaceUtils.OnListenRecycleScrollListen onListenRecycleScrollListen;

    /**
     * Index of the only group that is drawn.
     */
    private int visibilityPosition;
    /**
     * Maps a group index to its inner page. It must hold an entry for visibilityPosition, since
     * getChildPosition unboxes it.
     */
    private Map<Integer,Integer> selectPosition;

    /**
     * The lists are kept as the caller's own references, so both sides share one state.
     */
    public NewOverAllListenRecycleAdapter(Context context, NewWordDao newWordDao,int type, int pageCount, List<WordUtil> wordUtils,
                                          List<List<String>> wordChips, List<List<String>> copyWordChips,
                                          List<List<List<String>>> wordOptionLists2, FragmentManager manager, List<Boolean> isSures,
                                          List<Boolean> isShowPrompts, List<Integer> clipPositions, boolean isRapidly, Map<Integer,Integer> selectPosition,
                                          List<Double> scores, int visibilityPosition){
        this.context = context;
        this.pageCount = pageCount;
        this.wordUtils = wordUtils;
        this.wordChips = wordChips;
        this.copyWordChips = copyWordChips;
        this.wordOptionLists2 = wordOptionLists2;
        this.isShowPrompts = isShowPrompts;
        this.isSures = isSures;
        this.clipPositions = clipPositions;
        this.newWordDao = newWordDao;
        this.type = type;
        this.isRapidly = isRapidly;
        this.selectPosition = selectPosition;
        this.scores = scores;
        this.visibilityPosition = visibilityPosition;
    }


    @Override
    public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.over_all_base_view_pager,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Removes the listener from this holder's previous bind, so a reused pager does not report
        // pages for an old group.
        if (holder.pageChangedListener != null){
            holder.recyclerViewPager.removeOnPageChangedListener(holder.pageChangedListener);
            holder.pageChangedListener = null;
        }

        // Groups other than the visible one are hidden and return before any paging setup.
        if (position == visibilityPosition){
            Utils.setVisibility(holder.itemView,true);
        }else{
            Utils.setVisibility(holder.itemView,false);
            return;
        }

        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        holder.recyclerViewPager.setLayoutManager(linearLayoutManager);

        // Slices this group's words. With 12 words and pageCount 3, group 0 takes 0..5, group 1
        // takes 5..10, and the last group takes 10..12, since it always runs to the end of the
        // list.
        int fromIndex = position*5;
        int toIndex = (position+1 >= getItemCount())?wordUtils.size():(position+1)*5;
        List<WordUtil> wordUtilsPage = wordUtils.subList(fromIndex,toIndex);
        List<List<String>> wordChipsPage = wordChips.subList(fromIndex,toIndex);
        List<List<String>> copyWordChipsPage = copyWordChips.subList(fromIndex,toIndex);
        List<List<List<String>>> wordOptionLists2Page = wordOptionLists2.subList(fromIndex,toIndex);
        List<Boolean> isSuresPage = isSures.subList(fromIndex,toIndex);
        List<Integer> clipPositionsPage = clipPositions.subList(fromIndex,toIndex);
        List<Boolean> isShowPromptsPage = isShowPrompts.subList(fromIndex,toIndex);
        List<Double> scoresPage = scores.subList(fromIndex,toIndex);


        //对当前组的子页面进行设置
        holder.recyclerViewPager.setAdapter(new LayoutAdapter(context,newWordDao,type,wordUtilsPage,wordChipsPage,copyWordChipsPage,wordOptionLists2Page,isSuresPage,isShowPromptsPage,clipPositionsPage,isRapidly, scoresPage));
        holder.pageChangedListener = new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Shows the "group finished" toast when the pager settles on the page it was
                // already on and that page is the fifth in the group or the last word overall; for
                // example newPosition 4 gives (4+1)%5 == 0.
                if (isScroll && oldPosition == newPosition && ((newPosition+1)%5 == 0 || (position*5+newPosition+1) == (wordUtils.size()))){
                    Toast toast = Toast.makeText(context,"当前组已学习完成,请选择下一步骤或下一组",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    Utils.showMyToast(toast,500);
                }
                // A real page change is stored in selectPosition and reported to the listener.
                if (oldPosition!=newPosition && isScroll){
                    selectPosition.put(position,newPosition);
                    if (onListenRecycleScrollListen != null){
                        onListenRecycleScrollListen.onScrolled();
                    }
                }else{
                    isScroll = true;
                }
            }
        };
        holder.recyclerViewPager.addOnPageChangedListener(holder.pageChangedListener);
        // Returns to the page saved for the visible group. Only that group reaches this line, so
        // visibilityPosition equals position here.
        holder.recyclerViewPager.scrollToPosition(getChildPosition());

    }

    @Override
    public int getItemCount() {
        // pageCount comes from the caller and is not worked out from wordUtils. It must fit the
        // lists so that position*5 stays in range.
        return pageCount;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public RecyclerViewPager recyclerViewPager;
        /**
         * Kept on the holder so the next bind can remove it.
         */
        RecyclerViewPager.OnPageChangedListener pageChangedListener;
        public MyViewHolder(View itemView) {
            super(itemView);
            recyclerViewPager = itemView.findViewById(R.id.new_over_all_listen_child_recycle_view);
        }
    }

    public void initSelectGroupPosition(int position) {
        this.visibilityPosition = position;
        NewOverAllListenRecycleAdapter.this.notifyDataSetChanged();
    }

    public int getGroupPosition(){
        return visibilityPosition;
    }

    public int getChildPosition(){
        return selectPosition.get(visibilityPosition);
    }

    /**
     * The flat index is group*5+page; for example group 2, page 3 gives 13. A confirm sets that
     * word's flag and reports to the listener only on page 0. Otherwise scrolling is paused and
     * the prompt flag is set. Either way only the visible group is rebound.
     */
    public void initShowPrompt(boolean clickSure) {
        if (clickSure){
            isSures.set(visibilityPosition*5+getChildPosition(),true);
            if (onListenRecycleScrollListen != null && getChildPosition() == 0){
                onListenRecycleScrollListen.onScrolled();
            }
        }else{
            isScroll = false;
            isShowPrompts.set(visibilityPosition*5+getChildPosition(),true);
        }
        notifyItemChanged(visibilityPosition);
    }

    public void setOnListenRecycleScrollListen(InterfaceUtils.OnListenRecycleScrollListen onListenRecycleScrollListen) {
        this.onListenRecycleScrollListen = onListenRecycleScrollListen;
    }

    /**
     * Replaces four of the shared lists plus the rapid mode; the other lists and pageCount stay as
     * they were.
     */
    public void initModel(List<Boolean> isSures, boolean isRapidly,List<Integer> clipPositions,List<List<String>> copyWordChips) {
        this.isRapidly = isRapidly;
        this.isSures = isSures;
        this.clipPositions = clipPositions;
        this.copyWordChips = copyWordChips;
        NewOverAllListenRecycleAdapter.this.notifyDataSetChanged();
    }

    /**
     * Changes the group count and the visible group together. selectPosition must already hold the
     * new group.
     */
    public void initGroupCount(int groupCount,int visibilityPosition) {
        this.pageCount = groupCount;
        this.visibilityPosition = visibilityPosition;
        NewOverAllListenRecycleAdapter.this.notifyDataSetChanged();
    }
}
