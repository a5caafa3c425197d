/*
 * Renders a fill-in-the-blank passage into a TextView as one SpannableString. The constructor
 * pulls image URLs out of the title, then splits the title at each "[A]" marker into ChoiceSpan
 * pieces (literal text and blanks) and strips the <b>, <i>, <u> and <d> tags of each piece into
 * SpanType ranges relative to that piece. setTextViewSpan joins the pieces, shifts those ranges to
 * absolute offsets, adds blank styling for the edit or submitted state and attaches Android spans;
 * taps on blanks go to SpanClickLister and taps on loaded images to SpanImageClickLister.
 * setChoiceSpanData, initData and setUserAnswers change state without redrawing, so a later
 * setTextViewSpan is needed, while setSelectPosition and setSubmit redraw at once.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.alvonor.yctlw.R;

import app.ui.text.span.ClickableImageSpan;
import app.ui.text.span.ClickableMovementMethod;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class FillSpanHelper {

    public static final String TAG = "PGC";

    /**
     * 文本样式区间描述类
     */
    public static class SpanType {
        /**
         * start and end are offsets into tag-free text with end exclusive, as every span is set
         * with SPAN_EXCLUSIVE_EXCLUSIVE; inside a ChoiceSpan they are relative to that piece, and
         * setTextViewSpan shifts copies of them to absolute offsets.
         */
        public int start;
        public int end;
        /**
         * Style code read by setTextViewSpan: 0 italic, 1 underline, 2 bold, 3 tappable blank, 4
         * sureColor text, 5 red text, 6 image.
         */
        public int type;
        /**
         * Blank index for the blank codes, and image index for code 6, which indexes imageUrls and
         * imageDrawables; tag ranges keep -1, which CustomUnderlineSpan uses to pick the text
         * paint.
         */
        public int position = -1;
        /**
         * When 1, the range holds the placeholder text and setTextViewSpan makes it transparent.
         */
        public int defValue;//0 用户输入，1 默认值
    }

    /**
     * 每位填空类信息
     */
    public static class ChoiceSpan {
        /**
         * True for a blank; false for the literal text between blanks, which always gets position
         * -1.
         */
        public boolean isChoiceFill;
        /**
         * For a blank this starts as the user's answer, with tags removed by initSpan; in the
         * submitted, wrong case setTextViewSpan rewrites it to the user text, a slash and the
         * answer.
         */
        public String text;
        public String answer;
        /**
         * Shown, made invisible, in an empty blank so the blank still takes up width and can be
         * tapped.
         */
        public String defaultText;
        public int position;
        /**
         * Set to 1 when the piece before the marker ends with <b>, since initChoiceSpan cuts that
         * tag and the leading </b> from the pieces around the blank.
         */
        public int spanType;//1:粗体,-1:非粗体
        /**
         * Ranges found by initSpan, relative to the start of text.
         */
        public List<SpanType> spanTypes;
    }

    /**
     * underLineColor and bgColor are only used on Android Q and later, through
     * CustomUnderlineSpan.
     */
    public final int underLineColor;
    public final int bgColor;
    public final Context context;
    /**
     * 文本
     */
    public String title;
    /**
     * 每一位填空答案
     */
    public final List<String> answers;
    /**
     * 每一位填空UI
     */
    public final List<ChoiceSpan> choiceSpans;

    /**
     * Colors correct answers and the answer part of wrong ones after submit.
     */
    public final int sureColor;
    public final SpanClickLister spanClickLister;
    /**
     * Indexed by blank number; initChoiceSpan reads one entry per "[A]" marker, so this list and
     * answers must each have at least that many entries.
     */
    public List<String> userAnswers;
    public final TextView textView;
    /**
     * Blank that gets the highlight background in edit mode.
     */
    public int selectPosition;
    public final int textColor;
    public boolean isSubmit;
    /**
     * Parallel lists in image order: the URL and, once Glide delivers it, the drawable; a null
     * drawable entry means it has not loaded yet.
     */
    public List<String> imageUrls = new ArrayList<>();
    public List<Drawable> imageDrawables = new ArrayList<>();
    /**
     * Running counter that initSpan uses to number each </d> it meets; setUserAnswers resets it
     * before parsing again.
     */
    public int imagePosition;
    /**
     * Tags removed by checkAnswer and by the wrong-answer path of setTextViewSpan.
     */
    public static final String[] labelList = {"<i>", "</i>", "<u>", "</u>", "<b>", "</b>"};
    public final SpanImageClickLister spanImageClickLister;


    /**
     * Order matters here: URLs must be read from the original title before their tags are renamed,
     * and the title must be final before initChoiceSpan splits it. Nothing is drawn yet;
     * setTextViewSpan renders.
     */
    public FillSpanHelper(Context context, int selectPosition, String title, TextView textView, boolean isSubmit, List<String> answers, List<String> userAnswers, int underLineColor, int bgColor, int sureColor, int textColor, SpanClickLister spanClickLister, SpanImageClickLister spanImageClickLister) {
        this.selectPosition = selectPosition;
        this.title = title;
        this.textView = textView;
        this.context = context;
        this.isSubmit = isSubmit;
        this.answers = answers;
        this.spanClickLister = spanClickLister;
        this.userAnswers = userAnswers;
        this.underLineColor = underLineColor;
        this.bgColor = bgColor;
        this.sureColor = sureColor;
        this.textColor = textColor;
        this.spanImageClickLister = spanImageClickLister;
        choiceSpans = new ArrayList<>();

        initImageUrl();
        if (imageUrls.size() > 0) {
            // Image tags become <d> so initSpan, which reads only the letter after "<", treats
            // them as a one-letter tag, and each URL becomes the fixed text myImageDef, which the
            // image span later covers.
            this.title = title.replaceAll("<image>", "<d>");
            this.title = this.title.replaceAll("</image>", "</d>");
            for (String imageUrl : imageUrls) {
                // One null slot per URL lets imageDrawables.get and set work by index before any
                // load finishes.
                imageDrawables.add(null);
                this.title = this.title.replaceAll(imageUrl, "myImageDef");
            }
        }
        initChoiceSpan();
    }

    /**
     * Example: for "x<image>u1</image>y<image>u2</image>" the loop reads u1, continues on
     * "y<image>u2</image>" and reads u2. The offsets 7 and 8 are the lengths of "<image>" and
     * "</image>".
     */
    private void initImageUrl() {
        if (!TextUtils.isEmpty(title) && title.contains("<image>")) {
            String allUrl = title;
            while (allUrl.contains("<image>")) {
                int start = allUrl.indexOf("<image>");
                int end = allUrl.indexOf("</image>");
                String url = allUrl.substring(start + 7, end);
                imageUrls.add(url);
                allUrl = allUrl.substring(end + 8);
            }
        }
    }


    /**
     * 初始化填空按照类型存储
     */
    private void initChoiceSpan() {
        // Without a title or view nothing is built and choiceSpans stays empty, which makes
        // setTextViewSpan return early.
        if (!TextUtils.isEmpty(title) && textView != null) {
            // Every "[A]" marks a blank, and each piece except the last is followed by one.
            // The limit -1 keeps trailing empty strings, so for "a[A]b[A]" the pieces are
            // ["a","b",""]. An empty last piece adds nothing.
            String[] fillList = title.split("\\[A]", -1);
            int choicePosition = 0;
            for (int i = 0; i < fillList.length; i++) {
                String s = fillList[i];
                if (i == fillList.length - 1) {
                    if (!TextUtils.isEmpty(s)) {
                        // Drops the </b> that closes a bold tag wrapped around the preceding
                        // blank.
                        if (s.indexOf("</b>") == 0) {
                            s = s.substring(4);
                        }
                        ChoiceSpan choiceSpan = new ChoiceSpan();
                        choiceSpan.text = s;
                        choiceSpan.isChoiceFill = false;
                        choiceSpan.position = -1;
                        choiceSpans.add(choiceSpan);
                    }
                } else {
                    int spanType = -1;
                    if (!TextUtils.isEmpty(s)) {
                        // A piece ending in <b> opens bold around the following blank: the tag is
                        // cut off and the blank is marked bold instead. Example: "go <b>" becomes
                        // "go " with spanType 1.
                        if (s.lastIndexOf("<b>") != -1 && s.lastIndexOf("<b>") + 3 == s.length()) {
                            spanType = 1;
                            s = s.substring(0, s.length() - 3);
                        } else if (s.indexOf("</b>") == 0) {
                            s = s.substring(4);
                        }
                        ChoiceSpan choiceSpan = new ChoiceSpan();
                        choiceSpan.text = s;
                        choiceSpan.isChoiceFill = false;
                        choiceSpan.position = -1;
                        choiceSpans.add(choiceSpan);
                    }

                    // Each marker adds a blank in order, numbered from 0; its text starts as the
                    // stored user answer and its answer comes from answers at the same index.
                    ChoiceSpan choiceSpan2 = new ChoiceSpan();
                    choiceSpan2.isChoiceFill = true;
                    choiceSpan2.defaultText = "AAAAA";
                    choiceSpan2.position = choicePosition;
                    choiceSpan2.text = userAnswers.get(choiceSpan2.position);
                    choiceSpan2.answer = answers.get(choiceSpan2.position);
                    choiceSpan2.spanType = spanType;
                    choiceSpans.add(choiceSpan2);
                    choicePosition++;
                }
            }
            // Tags are parsed only after every piece exists and in list order, so image numbers
            // follow document order across pieces.
            for (ChoiceSpan fillSpan : choiceSpans) {
                initSpan(fillSpan);
            }
        }
    }


    /**
     * Removes one-letter tags from text and records each closed tag as a SpanType whose range is
     * in the tag-free text. Example: "a<b>cd</b>e" gives "acde" and a bold range from 1 to 3. Text
     * without "</" is kept as is with an empty list, so an opening tag with no close stays in the
     * text.
     */
    private void initSpan(ChoiceSpan choiceSpan) {
        if (choiceSpan.text.contains("</")) {
            List<SpanType> spanTypes = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            // Start offset of the latest opening tag of each kind; a second opening tag of the
            // same kind before its close replaces the first.
            int bStart = -1, uStart = -1, iStart = -1, dStart = -1;
            char[] chars = choiceSpan.text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                String s = String.valueOf(chars[i]);

                if (s.equals("<")) {
                    // Only the character after "<" is examined to choose the tag.
                    String lastStr = String.valueOf(chars[i + 1]);
                    switch (lastStr) {
                        case "b":
                            bStart = text.length();
                            break;
                        case "i":
                            iStart = text.length();
                            break;
                        case "u":
                            uStart = text.length();
                            break;
                        case "d":
                            dStart = text.length();
                            break;
                        case "/":
                            // For a closing tag the third character gives its kind, and the range
                            // runs from the saved start to the current tag-free length.
                            String thirdStr = String.valueOf(chars[i + 2]);
                            switch (thirdStr) {
                                case "b":
                                    SpanType spanType2 = new SpanType();
                                    spanType2.type = 2;
                                    spanType2.start = bStart;
                                    spanType2.end = text.length();
                                    spanTypes.add(spanType2);
                                    break;
                                case "i":
                                    SpanType spanType = new SpanType();
                                    spanType.type = 0;
                                    spanType.start = iStart;
                                    spanType.end = text.length();
                                    spanTypes.add(spanType);
                                    break;
                                case "u":
                                    SpanType spanType3 = new SpanType();
                                    spanType3.type = 1;
                                    spanType3.start = uStart;
                                    spanType3.end = text.length();
                                    spanTypes.add(spanType3);
                                    break;
                                case "d":
                                    SpanType spanType4 = new SpanType();
                                    spanType4.type = 6;
                                    spanType4.start = dStart;
                                    spanType4.end = text.length();
                                    // Images are numbered by the shared counter, so the nth </d>
                                    // parsed maps to imageUrls entry n.
                                    spanType4.position = imagePosition;
                                    spanTypes.add(spanType4);
                                    imagePosition++;
                                    break;
                            }
                            // Together with the loop increment this skips four characters, the
                            // length of a closing tag such as "</b>".
                            i += 3;
                            continue;
                        default:
                            // 未知标签只跳过 "<"
                            continue;
                    }

                    // Together with the loop increment this skips three characters, the length of
                    // an opening tag such as "<b>".
                    i += 2;
                    continue;
                }

                text.append(s);
            }
            choiceSpan.spanTypes = spanTypes;
            choiceSpan.text = text.toString();
        } else {
            choiceSpan.spanTypes = new ArrayList<>();
        }
    }


    /**
     * Called with the blank index when a blank is tapped before submit.
     */
    public interface SpanClickLister {
        void onSpanClick(int position);
    }

    /**
     * Called with the image URL when a loaded image is tapped; the fallback image is not
     * clickable.
     */
    public interface SpanImageClickLister {
        void onImageUrl(String url);
    }

    private void spanImageClick(String url) {
        if (spanImageClickLister != null) {
            spanImageClickLister.onImageUrl(url);
        }
    }


    /**
     * 获取position的光标所在位置
     *
     * @param position 第几位填空，0第一位
     */
    public int getPositionTextIndex(int position) {
        // Rebuilds the text setTextViewSpan shows in edit mode, where an empty blank shows
        // defaultText, up to and including the given blank, so the result is the offset just past
        // it. Example: pieces "ab", empty blank 0, "c", blank 1 "xy": position 0 gives 2 + 5 = 7.
        // An unknown position gives the full length.
        StringBuilder stringBuilder = new StringBuilder();
        for (ChoiceSpan choiceSpan : choiceSpans) {
            String text = choiceSpan.isChoiceFill ? TextUtils.isEmpty(choiceSpan.text) ? choiceSpan.defaultText : choiceSpan.text : choiceSpan.text;
            stringBuilder.append(text);
            if (choiceSpan.position == position) {
                break;
            }
        }
        return stringBuilder.length();
    }


    /**
     * 滚动到指定的位置
     *
     * @param prePosition      上一个填空
     * @param nextPosition     最新填空
     * @param spanLineNumberPx 弹框所占的行数高度 px
     */
    public int getScrollY(int prePosition, int nextPosition, int spanLineNumberPx) {
        // Uses the line under the end of the next blank. Going back to an earlier blank leaves a
        // fixed 200 px above it; going forward leaves the given panel height. Returns -1 when the
        // view has no layout yet.
        int textIndex = getPositionTextIndex(nextPosition);
        int textViewSelectionY = getTextViewSelectionBottomY(textView, textIndex);//获取光标y坐标
        if (textViewSelectionY == -1) {
            return -1;
        }

        int scrollY;
        if (prePosition > nextPosition) {
            //往前点击候选词语
            scrollY = textViewSelectionY - 200;
        } else {
            scrollY = textViewSelectionY - spanLineNumberPx;
        }
        return scrollY;
    }


    /**
     * 获取输入框光标的位置下边缘的y坐标(px)
     */
    public int getTextViewSelectionBottomY(TextView tv, int pos) {
        // Layout is null until the view has been measured and laid out.
        Layout layout = tv.getLayout();
        L.d("滚动==" + layout);
        if (layout == null) {
            return -1;
        }
        // 获取当前的字符的行号，如果你想要获取光标处的字符居于第几行
        int line = layout.getLineForOffset(pos);
        Rect rect = new Rect();
        // getLineBounds fills the rectangle of the whole line, so the value is the bottom of the
        // line holding pos, not of the character itself.
        tv.getLineBounds(line, rect);
        return rect.bottom;
    }


    public void initData(int spanInputPosition) {
        // With spanInputPosition 0 every blank is cleared; with any other value only blanks whose
        // current text fails checkAnswer are cleared and correct ones are kept. Cleared blanks
        // show the placeholder on the next setTextViewSpan.
        for (ChoiceSpan choiceSpan : choiceSpans) {
            if (choiceSpan.isChoiceFill) {
                if (spanInputPosition == 0 || !checkAnswer(choiceSpan.answer, choiceSpan.text)) {
                    choiceSpan.text = "";
                    choiceSpan.spanTypes = new ArrayList<>();
                }
            }
        }
    }

    public void setChoiceSpanData(String s, int position) {
        // Stops at the first blank with that index and changes nothing when none matches. initSpan
        // runs again so tags in the new answer become ranges; the view changes only on a later
        // setTextViewSpan.
        for (ChoiceSpan choiceSpan : choiceSpans) {
            if (choiceSpan.position == position) {
                choiceSpan.text = s;
                initSpan(choiceSpan);
                break;
            }
        }
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        setTextViewSpan();
    }


    public void setSubmit(boolean submit) {
        isSubmit = submit;
        setTextViewSpan();
    }

    public void setTextViewSpan() {
        if (choiceSpans.size() == 0) {
            return;
        }

        // style collects the shown text and spanTypes the ranges with absolute offsets; each range
        // start is taken from the length of style before the piece is appended.
        StringBuilder style = new StringBuilder();
        List<SpanType> spanTypes = new ArrayList<>();
        for (int j = 0; j < choiceSpans.size(); j++) {
            String text;

            ChoiceSpan choiceSpan = choiceSpans.get(j);
            if (choiceSpan.isChoiceFill) {
                SpanType spanType;
                if (isSubmit) {
                    //设置 系提交状态，判断系统选择正确与否
                    if (TextUtils.isEmpty(choiceSpan.text)) {
                        // An empty blank shows this word when submitted and is judged with it, so
                        // it counts as wrong unless the answer is that word.
                        text = "未填写";
                    } else {
                        text = choiceSpan.text;
                    }
                    if (checkAnswer(choiceSpan.answer, text)) {
                        //选择正确
                        spanType = new SpanType();
                        // A correct answer is colored with sureColor over its whole text.
                        spanType.type = 4;
                        spanType.start = style.length();
                        spanType.end = style.length() + text.length();
                        spanType.position = choiceSpan.position;
                        spanTypes.add(spanType);
                    } else {

                        // choiceSpan.text itself is changed to "user/answer", and its tags are
                        // removed below. This guard keeps later redraws from adding the answer again.
                        String plainAnswer = choiceSpan.answer;
                        for (String label : labelList) {
                            plainAnswer = plainAnswer.replaceAll(label, "");
                        }
                        if (!text.contains("/" + plainAnswer)) {
                            text += "/" + choiceSpan.answer;
                            choiceSpan.text = text;
                        }
                        String newText = text;
                        for (String s : labelList) {
                            newText = newText.replaceAll(s, "");
                        }

                        // Length of the user part, from tag-free text before the first slash, so
                        // the red range ends there. Example: user "cat", answer "dog" gives
                        // "cat/dog", red over 3 characters and sureColor over "/dog".
                        String uers = newText.substring(0, newText.indexOf("/"));
                        //重新解析选择
                        List<SpanType> typesClone = new ArrayList<>(choiceSpan.spanTypes);
                        initSpan(choiceSpan);
                        choiceSpan.spanTypes.addAll(typesClone);
                        text = choiceSpan.text;
                        //选择错误
                        spanType = new SpanType();
                        spanType.type = 5;
                        spanType.start = style.length();
                        spanType.end = style.length() + uers.length();
                        spanType.position = choiceSpan.position;
                        spanTypes.add(spanType);

                        spanType = new SpanType();
                        spanType.type = 4;
                        spanType.start = style.length() + uers.length();
                        spanType.end = style.length() + choiceSpan.text.length();
                        spanType.position = choiceSpan.position;
                        spanTypes.add(spanType);
                    }

                    // Submitted blanks are underlined over their full text, answer included.
                    spanType = new SpanType();
                    spanType.type = 1;
                    spanType.start = style.length();
                    spanType.end = style.length() + choiceSpan.text.length();
                    spanType.position = choiceSpan.position;
                    spanTypes.add(spanType);
                } else {
                    // Edit-mode blanks are tappable; an empty one shows defaultText and is flagged
                    // with defValue 1.
                    spanType = new SpanType();
                    if (TextUtils.isEmpty(choiceSpan.text)) {
                        text = choiceSpan.defaultText;
                        spanType.defValue = 1;
                    } else {
                        text = choiceSpan.text;
                    }
                    spanType.type = 3;
                    spanType.start = style.length();
                    spanType.end = style.length() + text.length();
                    spanType.position = choiceSpan.position;
                    spanTypes.add(spanType);
                }

                // Bold covers choiceSpan.text, which is empty for an unfilled blank in edit mode,
                // so the placeholder is not bolded.
                if (choiceSpan.spanType == 1) {
                    //粗体
                    spanType = new SpanType();
                    spanType.type = 2;
                    spanType.start = style.length();
                    spanType.end = style.length() + choiceSpan.text.length();
                    spanType.position = choiceSpan.position;
                    spanTypes.add(spanType);
                }


            } else {
                text = choiceSpan.text;
            }
            // Ranges parsed from the piece's own tags are copied and shifted by the piece start,
            // so the stored relative ranges stay usable for the next redraw.
            if (choiceSpan.spanTypes != null) {
                for (SpanType spanType : choiceSpan.spanTypes) {
                    SpanType spanType2 = new SpanType();
                    spanType2.start = style.length() + spanType.start;
                    spanType2.end = style.length() + spanType.end;
                    spanType2.type = spanType.type;
                    spanType2.position = spanType.position;
                    spanTypes.add(spanType2);
                }
            }
            style.append(text);
        }

        SpannableString spannableString = new SpannableString(style);
        // With BufferType.SPANNABLE TextView keeps its own copy of the text, so the spans set
        // below reach the view only through the second setText at the end.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);


        for (SpanType spanType : spanTypes) {

            if (spanType.type == 3) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {//点击
                        // Taps are ignored once submitted.
                        if (spanClickLister != null && !isSubmit) {
                            spanClickLister.onSpanClick(spanType.position);
                        }

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // 设置文字的状态 ,不是链接形式
                        ds.setColor(textColor);
                        // Before Q the selection shows through the paint background color; from Q
                        // on CustomUnderlineSpan draws it. selectPosition and isSubmit are read
                        // each time the span is drawn.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (selectPosition == (spanType.position) && !isSubmit) {
                                ds.bgColor = ContextCompat.getColor(context, R.color.FFE56F);
                            } else {
                                ds.bgColor = ContextCompat.getColor(context, R.color.E6E6E6);
                            }

                        }
                    }
                }, spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //自定义下划线和背景色
                    spannableString.setSpan(new CustomUnderlineSpan(underLineColor, bgColor, spanType, selectPosition, isSubmit), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The placeholder text is made transparent, so an empty blank shows only its
                // underline and background.
                if (spanType.defValue == 1) {
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.transparent)), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (spanType.type == 0) {
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType.type == 1) {
                // From Q on, a tag underline, whose position is -1, is drawn with the text paint
                // and a blank underline with underLineColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //自定义下划线和背景色
                    spannableString.setSpan(new CustomUnderlineSpan(underLineColor, bgColor, spanType, selectPosition, isSubmit), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new UnderlineSpan(), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else if (spanType.type == 2) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType.type == 4) {
                spannableString.setSpan(new ForegroundColorSpan(sureColor), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType.type == 5) {//选择错误标红
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (spanType.type == 6) {
                // A one-element array lets the Glide callback swap the span that this method sets
                // afterwards.
                ImageSpan[] imageSpan = new ImageSpan[1];

                if (imageDrawables.get(spanType.position) == null) {
                    // A fallback drawable stands in until the download ends.
                    Drawable bitmap = ContextCompat.getDrawable(context, R.drawable.default_error_image);
                    imageSpan[0] = new ImageSpan(bitmap);
                    //图片是网络图片，未加载
                    Glide.with(context).load(imageUrls.get(spanType.position)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Loaded images are drawn at a fixed 300 by 300 px size.
                            resource.setBounds(0, 0, 300, 300);
                            // Caching the drawable makes later redraws take the branch below and
                            // skip Glide.
                            imageDrawables.set(spanType.position, resource);
                            // This cast works because the text is always set with
                            // BufferType.SPANNABLE. The image is placed only if the text the view
                            // currently shows still holds this placeholder span.
                            Spannable spannable = (Spannable) textView.getText();
                            boolean shown = spannable.getSpanStart(imageSpan[0]) != -1;
                            spannable.removeSpan(imageSpan[0]);
                            imageSpan[0] = new ClickableImageSpan(resource) {
                                @Override
                                public void onClick(View widget) {
                                    spanImageClick(imageUrls.get(spanType.position));
                                }
                            };

                            if (shown) {
                                spannable.setSpan(imageSpan[0], spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                } else {
                    Drawable resource = imageDrawables.get(spanType.position);
                    imageSpan[0] = new ClickableImageSpan(resource) {
                        @Override
                        public void onClick(View widget) {
                            spanImageClick(imageUrls.get(spanType.position));
                        }
                    };
                }

                // If Glide has already called onResourceReady by now, imageSpan[0] holds the
                // loaded, clickable span, and that is the span set here.
                spannableString.setSpan(imageSpan[0], spanType.start, spanType.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        }


        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        textView.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明，否则会一直出现高亮答案
        textView.setMovementMethod(ClickableMovementMethod.getInstance()); // 开始响应点击事件
    }

    /**
     * Tags are removed from both sides, and an answer with slashes lists alternatives, any one of
     * which may match. Each pair of spaces becomes one and the ends are trimmed, so "a  b " equals
     * "a b". Example: answer "x/y" accepts "y".
     */
    private boolean checkAnswer(String answer, String s) {
        for (String s1 : labelList) {
            answer = answer.replaceAll(s1, "");
            s = s.replaceAll(s1, "");
        }
        if (answer.contains("/")) {
            String[] split = answer.split("/");
            for (String s1 : split) {
                if (s1.replaceAll(" {2}", " ").trim().equals(s.replaceAll(" {2}", " ").trim())) {
                    return true;
                }
            }
            return false;
        }
        return answer.replaceAll(" {2}", " ").trim().equals(s.replaceAll(" {2}", " ").trim());
    }

    /**
     * Draws an underline at the bottom of each line the range covers and, for the selected blank
     * before submit, a filled background. The selected index and submit flag are copied at
     * construction, so a change needs a new span, which setTextViewSpan creates on each redraw.
     */
    public static class CustomUnderlineSpan implements LineBackgroundSpan {


        public Paint bgP;
        public Paint lineP;
        public boolean submit;
        public int position;
        public FillSpanHelper.SpanType spanType;

        public CustomUnderlineSpan(int underLineColor, int bgColor, FillSpanHelper.SpanType spanType, int position, boolean submit) {
            this.submit = submit;
            this.position = position;
            this.spanType = spanType;
            lineP = new Paint();
            lineP.setColor(underLineColor);
            lineP.setStrokeWidth(4);
            lineP.setStyle(Paint.Style.FILL);

            bgP = new Paint();
            bgP.setColor(bgColor);
            bgP.setStyle(Paint.Style.FILL);
        }

        @Override
        public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
            // 已知起始字符位置start、end，measureText计算这两个字符之间的宽度，也就是字符串显示的长度，相应的x偏移量也可推出。

            int max = Math.min(spanType.end, end);
            // Clips the range to the current line. Example: a line holding characters 10 to 30 and
            // a range 25 to 40 give min 25 and max 30; startX is the width of characters 10 to 25
            // and the underline spans the width of 25 to 30.
            int min = Math.max(spanType.start, start);


            // x positions are measured from 0 at the first character of the line, not from the
            // left argument.
            int startX = 0;
            int startY = bottom - 0;
            int endY = bottom - 0;

            int length = (int) p.measureText(text.subSequence(min, max).toString());
            if (start != min) {
                startX = (int) p.measureText(text.subSequence(start, min).toString());
            }
            int endX = startX + length;
            // Tag underlines use the text paint p; blank underlines use lineP, 4 px wide.
            if (spanType.position == -1) {
                c.drawLine(startX, startY, endX, endY, p);
            } else {
                c.drawLine(startX, startY, endX, endY, lineP);
            }

            // The background runs from 6 px below the line top to 2 px above its bottom.
            if ((spanType.position) == position && !submit) {
                c.drawRect(startX, top + 6, endX, bottom - 2, bgP);
            }
        }
    }

    public void setUserAnswers(List<String> userAnswers) {
        // Rebuilds every piece from the title, whose image tags are already renamed, against the
        // new answers; the counter reset makes image numbers start from 0 again. setTextViewSpan
        // must be called to show the result.
        this.userAnswers = userAnswers;
        choiceSpans.clear();
        imagePosition = 0;
        initChoiceSpan();
    }

    /**
     * 缩放Drawable
     */
    public Drawable zoomImage(Drawable drawable, int w, int h) {
        // Works only on a BitmapDrawable, as the cast throws otherwise; the bitmap is scaled with
        // filtering to exactly w by h, ignoring the source aspect ratio.
        Resources res = context.getResources();
        Bitmap oldbmp = ((BitmapDrawable) drawable).getBitmap(); // drawable 转换成bitmap
        Bitmap newbmp = Bitmap.createScaledBitmap(oldbmp, w, h, true); // 按指定宽高缩放
        Drawable newIcon = new BitmapDrawable(res, newbmp); // 把bitmap转换成drawable并返回
        return newIcon;
    }


}
