/*
 * Groups callback interfaces as nested types with no other members. The click, scroll, delete and
 * title-item listeners each pass a position, a flag or nothing. The loader listeners pair an
 * onSuccess that receives a typed result list with an onFail that receives status and message
 * strings.
 */
package com.alvonor.yctlw.interances;

import com.alvonor.yctlw.entity.SentenceSortQuestionEntity;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.utils.CourseWordUtil;

import java.util.List;

/**
 * 描述：一些接口
 */

public class InterfaceUtils {
    //播放图片
    public interface OnClickWordPlay{
        /**
         * The boolean tells the listener whether this is the first play.
         */
        void onClickedPlay(boolean isFristPlay);
    }

    //重新播放
    public interface OnClickedWordPlay{
        void onClickedPlay();
    }


    public interface OnListenRecycleScrollListen{
        void onScrolled();
    }


    public interface WordDeleteOnClickListener{
        void onDeleteClick(int position);
    }


    public interface OnTitleItemClickListener{
        void onTitleItemClick(int position);
    }

    public interface OnWordQuestionListener{
        void onSuccess(List<WordQuestionEntity> questionBeen);
        void onFail(String status,String msg);
    }


    public interface OnSentenceWordQuestionListener{
        /**
         * Unlike the other loader listeners, success here also carries a questionId string
         * alongside the list.
         */
        void onSuccess(List<SentenceWordQuestionEntity> questionBeen,
                       String questionId);

        void onFail(String status, String msg);
    }

    public interface OnSentenceSortQuestionListener{
        void onSuccess(List<SentenceSortQuestionEntity> questionBeen);
        void onFail(String status,String msg);
    }

    public interface WordLisntener{
        void onSuccess(List<CourseWordUtil> data);
        void onFail(String status,String msg);
    }




}
