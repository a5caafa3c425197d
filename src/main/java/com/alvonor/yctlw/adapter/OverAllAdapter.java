/*
 * Expandable list with three fixed groups (read aloud, repeat, dictation), each holding the same
 * words. Groups 0 and 1 show a word card. Group 2 shows a dictation grid in which the user fills
 * the word's slots by tapping one of four option buttons. State for each word is kept in HashMaps
 * keyed by child index: current slot and prompt visibility. Clicks rewrite subWordChips2, move to
 * the next slot, mark the clicked child as selected and notify OnClipClickListener, and CheckClip
 * scans all slots for gaps.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class OverAllAdapter extends BaseExpandableListAdapter {
	private List<WordUtil> wordUtils;
	//左侧名称
	private String[] title = {"1.朗读", "2.跟读", "3.听写"};
	private NewWordDao newWordDao;
	private Context context;
	//听写
	private List<List<String>> subWordChips, //听写选项
		subWordChips2;//初始的listVIew的数据源
	/**
	 * Indexed as [word][slot] and holding the option strings for that slot; setOption reads four
	 * of them.
	 */
	private List<List<List<String>>> subWordOptionLists2;

	/**
	 * Child index to slot index; every word starts at slot 0.
	 */
	private HashMap<Integer, Integer> clipSelectIndex; //听写位置
	private HashMap<Integer, Boolean> clipIsSure; //是否是正确答案
	/**
	 * Global flag: when true, every dictation prompt stays visible, and it is also passed to each
	 * grid adapter.
	 */
	private boolean isSure;
	private OnClipClickListener onClipClickListener; //听写时闯关接口
	private HashMap<Integer, Boolean> clipIsShowPrompt;//是否显示提示

	public int getGroupPosition() {
		return selectGroupPosition;
	}

	public int getChildPosition() {
		return selectChildPosition;
	}
	/**
	 * Both default to 0, so the first child of group 0 is highlighted until initSelectItem is
	 * called.
	 */
	private int selectGroupPosition;
	private int selectChildPosition;

	public OverAllAdapter(List<WordUtil> wordUtils, Context context, List<List<String>> subWordChips,
	                      List<List<String>> subWordChips2, List<List<List<String>>> subWordOptionLists2, NewWordDao newWordDao) {
		this.wordUtils = wordUtils;
		this.context = context;
		this.subWordChips = subWordChips;
		this.subWordChips2 = subWordChips2;
		this.subWordOptionLists2 = subWordOptionLists2;
		this.newWordDao = newWordDao;
		clipSelectIndex = new HashMap<>();
		clipIsSure = new HashMap<>();
		clipIsShowPrompt = new HashMap<>();
		// Entries exist only for words present at construction. getChildView and the click
		// handlers unbox these values, so wordUtils must not grow afterwards.
		for (int i = 0; i < wordUtils.size(); i++) {
			clipSelectIndex.put(i, 0);
			clipIsSure.put(i, false);
			clipIsShowPrompt.put(i, false);
		}
	}


	//组的个数
	public int getGroupCount() {
		return title.length;
	}

	//组内的个数
	public int getChildrenCount(int groupPosition) {
		// Every group lists all words, so each group has the same child count.
		return wordUtils.size();
	}

	//组
	public Object getGroup(int groupPosition) {
		return title[groupPosition];
	}

	//组内的条目
	public Object getChild(int groupPosition, int childPosition) {
		return wordUtils.get(childPosition);
	}

	//组id
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	//组内条目的id
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	//组的View
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new TextView is built on every call, and convertView is never reused.
		TextView textView = new TextView(context);
		textView.setText(title[groupPosition]);
		return textView;
	}

	//组内的条目的View
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupPosition == 2) {
			// Inflated fresh on every call, so the listeners below always capture this child's own
			// buttons and grid adapter.
			convertView = LayoutInflater.from(context).inflate(R.layout.over_all_dictation_adapter, parent, false);

			final GridView gridView = (GridView) convertView.findViewById(R.id.dictation_child_grid);
			final Button option1 = (Button) convertView.findViewById(R.id.word_option1);
			final Button option2 = (Button) convertView.findViewById(R.id.word_option2);
			final Button option3 = (Button) convertView.findViewById(R.id.word_option3);
			final Button option4 = (Button) convertView.findViewById(R.id.word_option4);
			LinearLayout bg = (LinearLayout) convertView.findViewById(R.id.over_all_dictation_adapter_bg);
			TextView prompt = (TextView) convertView.findViewById(R.id.word_prompt);
			TextView wordTranslate = (TextView) convertView.findViewById(R.id.word_wordTranslate);
			/**闯关听写适配器*/
			final DictationChildFragmentAdapter dictationChildFragmentAdapter = new DictationChildFragmentAdapter(context, newWordDao
				, 0, wordUtils.get(childPosition), subWordChips2.get(childPosition), clipSelectIndex.get(childPosition)
				, isSure, subWordChips.get(childPosition), false);
			gridView.setAdapter(dictationChildFragmentAdapter);
			prompt.setText(wordUtils.get(childPosition).getWordName() + "  " + wordUtils.get(childPosition).getWordPhonogram());
			wordTranslate.setText(wordUtils.get(childPosition).getWordTranslate());
			// When isSure is true, every prompt stays shown. Otherwise a prompt appears only after
			// initShowPrompt, and one delayed handler message per word hides it again after 1500 ms.
			// INVISIBLE keeps its space in the layout.
			if (isSure) prompt.setVisibility(View.VISIBLE);
			else if (clipIsShowPrompt.get(childPosition)) {
				prompt.setVisibility(View.VISIBLE);
				// obtainMessage(what, arg1, arg2) puts the child index in both what and arg2:
				// hasMessages checks `what` to avoid stacking timers for the same word, and
				// handleMessage reads arg2.
				if (!handler.hasMessages(childPosition))
					handler.sendMessageDelayed(handler.obtainMessage(childPosition, 0, childPosition), 1500);
			} else prompt.setVisibility(View.INVISIBLE);
			setOption(option1, option2, option3, option4, childPosition);
			/**GridView条目点击事件*/
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Called without a null check, so setOnClipClickListener must be called before
					// the user taps a slot or option.
					onClipClickListener.onClickListener();
					clipSelectIndex.put(childPosition, position);
					setOption(option1, option2, option3, option4, childPosition);
					// Selecting a slot only moves the cursor; the slot's text stays the same until
					// an option is picked.
					dictationChildFragmentAdapter.initData(position, subWordChips2.get(childPosition));
					initSelectItem(groupPosition, childPosition);
				}
			});
			/**选项点击事件*/
			option1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOptionClick(1, groupPosition, childPosition, clipSelectIndex.get(childPosition)
						, option1, option2, option3, option4, dictationChildFragmentAdapter);
				}
			});
			option2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOptionClick(2, groupPosition, childPosition, clipSelectIndex.get(childPosition)
						, option1, option2, option3, option4, dictationChildFragmentAdapter);
				}
			});
			option3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOptionClick(3, groupPosition, childPosition, clipSelectIndex.get(childPosition)
						, option1, option2, option3, option4, dictationChildFragmentAdapter);
				}
			});
			option4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOptionClick(4, groupPosition, childPosition, clipSelectIndex.get(childPosition)
						, option1, option2, option3, option4, dictationChildFragmentAdapter);
				}
			});
			// Only the child that matches both selected indices gets the highlighted background.
			if (groupPosition == selectGroupPosition && childPosition == selectChildPosition)
				bg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
			else bg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.over_all_word_adapter, parent, false);
			RelativeLayout bg = (RelativeLayout) convertView.findViewById(R.id.word_bg);
			TextView word_phonogram = (TextView) convertView.findViewById(R.id.word_phonogram);
			TextView word_name = (TextView) convertView.findViewById(R.id.word_name);
			TextView wordTranslate = (TextView) convertView.findViewById(R.id.word_translate);
			ImageView word_delete = (ImageView) convertView.findViewById(R.id.word_delete);
			ImageView word_play = (ImageView) convertView.findViewById(R.id.word_play);
			/**删除按钮*/
			word_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TODO: 点击事件
				}
			});
			if (groupPosition == selectGroupPosition && childPosition == selectChildPosition)
				bg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
			else bg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
			word_name.setText(wordUtils.get(childPosition).getWordName());
			word_phonogram.setText(wordUtils.get(childPosition).getWordPhonogram());
			wordTranslate.setText(wordUtils.get(childPosition).getWordTranslate());
		}
		return convertView;

	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/*********************************************听写**************************************************/
	private void setOption(Button option1, Button option2, Button option3, Button option4, int childPosition) {
		// Options for the word's current slot; the list must hold at least four strings.
		List<String> options = subWordOptionLists2.get(childPosition).get(clipSelectIndex.get(childPosition));
		option1.setText(options.get(0));
		option2.setText(options.get(1));
		option3.setText(options.get(2));
		option4.setText(options.get(3));
	}

	/**
	 * 选项的点击事件
	 */
	private void setOptionClick(int position, int groupPosition, int childPosition, int index, Button option1, Button option2
		, Button option3, Button option4, DictationChildFragmentAdapter dictationChildFragmentAdapter) {
		switch (position) {
			case 1:
				// Inserting at index and then removing index+1 replaces the slot in place.
				// Example: slots ["a","","c"] with index 1 and option "b" become ["a","b","","c"],
				// then ["a","b","c"].
				subWordChips2.get(childPosition).add(index, option1.getText().toString());
				break;
			case 2:
				subWordChips2.get(childPosition).add(index, option2.getText().toString());
				break;
			case 3:
				subWordChips2.get(childPosition).add(index, option3.getText().toString());
				break;
			case 4:
				subWordChips2.get(childPosition).add(index, option4.getText().toString());
				break;
		}
		subWordChips2.get(childPosition).remove(index + 1);
		// Moves on to the next slot but stays on the last one. Example: size 3 and index 2 give 3,
		// which equals the size, so the index goes back to 2.
		index++;
		if (index == subWordChips2.get(childPosition).size())
			index--;
		clipSelectIndex.put(childPosition, index);
		dictationChildFragmentAdapter.initData(index, subWordChips2.get(childPosition));
		setOption(option1, option2, option3, option4, childPosition);
		onClipClickListener.onClickListener();
		initSelectItem(groupPosition, childPosition);
	}

	/**
	 * 接口回调
	 */
	public interface OnClipClickListener {
		void onClickListener();
	}

	/**
	 * 点击听写/听写显示成功闯关
	 */
	public void initSelectItem(int groupPosition, int childPosition) {
		this.selectGroupPosition = groupPosition;
		this.selectChildPosition = childPosition;
		notifyDataSetChanged();
	}

	public void setOnClipClickListener(OnClipClickListener onClipClickListener) {
		this.onClipClickListener = onClipClickListener;
	}

	/**
	 * Marks the prompt for the selected child index whatever the selected group is; the handler
	 * message queued in getChildView clears it again.
	 */
	public void initShowPrompt() {
		clipIsShowPrompt.put(selectChildPosition, true);
		notifyDataSetChanged();
	}

	/**
	 * 监测是否通关
	 */
	public int CheckClip() {
		// Returns the index of the first word that still has an empty slot, or -1 once every slot
		// of every word is filled.
		for (int i = 0; i < subWordChips2.size(); i++)
			for (int j = 0; j < subWordChips2.get(i).size(); j++)
				if (TextUtils.isEmpty(subWordChips2.get(i).get(j)))
					return i;
		return -1;
	}

	public void setIsSure(boolean isSure) {
		this.isSure = isSure;
		notifyDataSetChanged();
	}

	class WordPromptTask extends TimerTask {
		/**
		 * Child index whose prompt is to be hidden; run() places it in arg2, the field that
		 * handleMessage reads.
		 */
		private int childPosition;

		public WordPromptTask(int childPosition) {
			this.childPosition = childPosition;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.arg2 = childPosition;
			handler.sendMessage(message);
		}
	}

	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that creates the
	 * adapter; notifyDataSetChanged then runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int childPosition = msg.arg2;
			clipIsShowPrompt.put(childPosition, false);
			notifyDataSetChanged();
		}
	};
}
