/*
 * Drives a grouped word quiz: the outer list has one item per group of five words, and only the
 * item at visibilityPosition is shown while the rest are hidden. Binding that item slices the
 * shared word, option, answer, shown-flag and score lists to its group's range and hands the
 * slices to an EnChMateRecycleChildAdapter inside a horizontal RecyclerViewPager. Because subList
 * returns views, answers and scores written by the child land in the caller's full lists.
 * selectPosition remembers the page within each group, the pager scrolls back to it on rebind, and
 * page changes and child taps are forwarded to the OnClickedWordPlay listener.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class EnChMateRecycleAdapter extends RecyclerView.Adapter<EnChMateRecycleAdapter.EnChMateViewHolder>
        implements InterfaceUtils.OnClickWordPlay{

    private Context context;
    private List<WordUtil> wordUtils;
    private List<List<String>> options;
    private List<Integer> myAnswers;
    private List<Boolean> isAnserShow;
    private int type;
    private InterfaceUtils.OnClickedWordPlay onClickedWordPlay;
    /**
     * Maps a group index to the page last shown in that group.
     */
    private Map<Integer,Integer> selectPosition;
    private int id;
    /**
     * Index of the one group whose item is visible.
     */
    private int visibilityPosition;
    private List<Double> scores;
    /**
     * Number of groups, used as the item count; each group spans five entries of the shared lists.
     */
    private int pageCount;
    private NewWordDao newWordDao;
    public EnChMateRecycleAdapter(int id,NewWordDao newWordDao,Context context, List<WordUtil> wordUtils, List<List<String>> options,int pageCount,
                                  List<Integer> myAnswers, List<Boolean> isAnserShow, int type, Map<Integer,Integer> selectPosition,List<Double> scores, int visibilityPosition) {
        this.context = context;
        this.wordUtils = wordUtils;
        this.options = options;
        this.pageCount = pageCount;
        this.myAnswers = myAnswers;
        this.isAnserShow = isAnserShow;
        this.id=id;
        this.newWordDao=newWordDao;
        this.type = type;
        this.selectPosition = selectPosition;
        this.scores = scores;
        this.visibilityPosition = visibilityPosition;
        Log.d("DDD",pageCount+"");
    }

    @Override
    public EnChMateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.en_ch_recycle_adapter, parent, false);
        return new EnChMateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EnChMateViewHolder holder, final int position) {
        Log.d("DDD",position+"------"+visibilityPosition+"------"+pageCount);
        if (position == visibilityPosition) {
            Utils.setVisibility(holder.itemView,true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerViewPager.setLayoutManager(layoutManager);
            List<WordUtil> list;
            List<List<String>> childOptions;
            List<Integer> childMyAnswers;
            List<Boolean> childIsAnswerShows;
            List<Double> childScores;
            // The last group takes everything from position*5 to the end, the others exactly five;
            // e.g. 12 words in 3 groups give group 2 the words at 10 and 11.
            if(position+1>=pageCount){
                list=wordUtils.subList(position*5,wordUtils.size());
                childOptions=options.subList(position*5,options.size());
                childMyAnswers=myAnswers.subList(position*5,options.size());
                childIsAnswerShows=isAnserShow.subList(position*5,options.size());
                childScores=scores.subList(position*5,options.size());
            }else{
                list=wordUtils.subList(position*5,(position+1)*5);
                childOptions=options.subList(position*5,(position+1)*5);
                childMyAnswers=myAnswers.subList(position*5,(position+1)*5);
                childIsAnswerShows=isAnserShow.subList(position*5,(position+1)*5);
                childScores=scores.subList(position*5,(position+1)*5);
            }
            // The slices are views into the full lists, so the child's answer and score updates
            // write through to them; id, type and newWordDao are passed on unchanged.
            EnChMateRecycleChildAdapter chMateRecycleChildAdapter = new EnChMateRecycleChildAdapter(id,newWordDao,type,context,list,childOptions,
                    childMyAnswers,childIsAnswerShows,childScores);
            holder.recyclerViewPager.setAdapter(chMateRecycleChildAdapter);
            //一页选择完成后选择下一组进行上面数据的加载,从而实现用一个Item来进行完成答题进行切换页面
            if (holder.pageChangedListener != null)
                holder.recyclerViewPager.removeOnPageChangedListener(holder.pageChangedListener);
            // The listener from an earlier bind of this holder is removed first, so repeated binds
            // do not stack listeners that would record pages under the wrong group.
            holder.pageChangedListener = new RecyclerViewPager.OnPageChangedListener() {
                @Override
                public void OnPageChanged(int oldPosition, int newPosition) {
                    // Fires when a swipe leaves the page unchanged on the group's last page: the
                    // fifth slot, or the last word overall; e.g. with 12 words, group 2 page 1
                    // gives 2*5+1+1=12.
                    if ((oldPosition == newPosition) && ((newPosition + 1) % 5 == 0 || (position * 5 + newPosition + 1 == wordUtils.size()))) {
                        Toast toast = Toast.makeText(context, "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        Utils.showMyToast(toast, 500);
                    }
                    // Every page change is stored for this group and reported to the listener.
                    selectPosition.put(position, newPosition);
                    if (onClickedWordPlay != null)
                        onClickedWordPlay.onClickedPlay();
                }
            };
            holder.recyclerViewPager.addOnPageChangedListener(holder.pageChangedListener);
            // Restores the page remembered for the visible group.
            holder.recyclerViewPager.scrollToPosition(getChildPosition());
            //设置点击事件监听
            chMateRecycleChildAdapter.setOnClickWordPlay(this);
        }else{
            // Hidden groups stay in the list as invisible items, so item positions still equal
            // group indices.
            Utils.setVisibility(holder.itemView,false);
        }
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    /**
     * 初始化当前组数及显示的组序号
     * @param numPages 组数
     * @param position 显示的组序号
     */
    public void initGroupCount(int numPages,int position) {
        // Sets both the group count and the visible group, then rebinds every item.
        pageCount = numPages;
        this.visibilityPosition = position;
        notifyDataSetChanged();
    }

    public void initSelectGroupPosition(int position){
        this.visibilityPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 获取显示的组序号
     */
    public int getGroupPosition(){
        return visibilityPosition;
    }

    /**
     * 获取显示的组中题目选择的组内序号
     */
    public int getChildPosition() {
        // The visible group must have an entry, since a missing key returns null and unboxing it
        // to int throws.
        return selectPosition.get(visibilityPosition);
    }

    @Override
    public void onClickedPlay(boolean allDone) {
        if (onClickedWordPlay != null) {
            onClickedWordPlay.onClickedPlay();
            if (allDone) {
                Toast toast = Toast.makeText(context, "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                Utils.showMyToast(toast, 500);
            }
        }
    }

    /**
     * Keeps the pager and the listener added on the last bind so that listener can be removed on
     * rebind.
     */
    public static class EnChMateViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewPager recyclerViewPager;
        public RecyclerViewPager.OnPageChangedListener pageChangedListener;
        public EnChMateViewHolder(View itemView) {
            super(itemView);
            recyclerViewPager = (RecyclerViewPager) itemView.findViewById(R.id.en_ch_mate_adapter_recycle);
        }
    }
    public void setOnClickedWordPlay(InterfaceUtils.OnClickedWordPlay onClickedWordPlay) {
        this.onClickedWordPlay = onClickedWordPlay;
    }
}
