package com.sytevel.orienteering.widget.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * 可追加文字并设置样式的 SpannableStringBuilder
 */

public class Spanny extends SpannableStringBuilder {

    /**
     * 为每处匹配提供新的span
     */
    public interface GetSpan {
        Object getSpan();
    }

    private int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence sequence, Object span) {
        super(sequence);
        setSpan(span, 0, sequence.length());
    }

    public Spanny(CharSequence sequence, Object... spans) {
        super(sequence);
        for (Object span : spans)
            setSpan(span, 0, length());
    }

    /**
     * 追加内容
     *
     * @param sequence char
     * @param spans    Object
     * @return -
     */
    public Spanny append(CharSequence sequence, Object... spans) {
        append(sequence);
        for (Object span : spans) {
            setSpan(span, length() - sequence.length(), length());
        }
        return this;
    }

    /**
     * 追加内容 & 添加样式
     *
     * @param sequence char
     * @param span     Object
     * @return Spanny
     */
    public Spanny append(CharSequence sequence, Object span) {
        append(sequence);
        setSpan(span, length() - sequence.length(), length());
        return this;
    }

    public Spanny append(CharSequence sequence, ImageSpan imgSpan) {
        String flag = ".";
        sequence = flag + sequence;
        append(sequence);
        setSpan(imgSpan, length() - sequence.length(), length() - sequence.length() + 1);
        return this;
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * @see #append(CharSequence text)
     */
    @Deprecated
    public Spanny appendText(CharSequence text) {
        return append(text);

    }

    /**
     * 添加样式的flag
     *
     * @param flag 参考SPAN_INCLUSIVE_EXCLUSIVE样式
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 用当前flag设置span
     *
     * @param span  -
     * @param start -
     * @param end   -
     */
    private void setSpan(Object span, int start, int end) {
        setSpan(span, start, end, flag);
    }

    /**
     * 查找并添加span
     *
     * @param text     -
     * @param getSpan  - 自己的span
     * @see GetSpan
     * @return -
     */
    public Spanny findAndSpan(CharSequence text, GetSpan getSpan) {
        int start = 0;
        // An empty text would be found at the same index forever, so it spans nothing.
        while (start != -1 && text.length() > 0) {
            start = toString().indexOf(text.toString(), start);
            if (start != -1) {
                Object span = getSpan.getSpan();
                setSpan(span, start, start + text.length());
                start += text.length();
            }
        }
        return this;
    }


    /**
     * 添加样式
     *
     * @param sequence char
     * @param spans    Object
     * @return SpannableString
     */
    public static SpannableString spanText(CharSequence sequence, Object... spans) {
        SpannableString spanString = new SpannableString(sequence);
        for (Object span : spans) {
            spanString.setSpan(span, 0, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    /**
     * 添加样式
     *
     * @param sequence char
     * @param span     Object
     * @return SpannableString
     */
    public static SpannableString spanText(CharSequence sequence, Object span) {
        SpannableString spanString = new SpannableString(sequence);
        spanString.setSpan(span, 0, sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
}
