/*
 * An EditText that shows a delete icon on its right while it is focused and not empty, and clears
 * the text when that icon is tapped. Styleable flags pick one of three ways to reformat input as
 * it is typed: card mode groups digits into blocks split by spaces, money mode limits integer and
 * decimal digits, and number mode puts spaces where the hint text has them and draws bars for the
 * hint positions not yet typed. A TextWatcher added at construction drives all of this. Text it
 * sets calls the watcher again, so mIsTextChanged and ignoreOnPhoneChange stop that nested call.
 * onTextChange must run after text or layout changes so the widths that onDraw uses stay current.
 */
package com.sytevel.orienteering.widget.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.widget.utils.UiUtil;

/**
 * 一款带删除按钮的编辑器区域
 *
 */

public class ClearEditText extends EditText {
    /**
     * Card mode keeps at most this many digits, counted before the separating spaces are added.
     */
    public static final int MAX_CONTENT_LENGTH = 19;
    private static final String TAG = ClearEditText.class.getSimpleName();
    private Drawable mClearDrawable;
    private boolean mHasFocus;
    private OnClearEditTextFocusChangeListener mOnClearEditTextFocusChangeListener;
    /**
     * The three mode flags are read from styleable indexes 1, 2 and 3. Card and money modes are
     * exclusive in onTextChanged, and card mode takes precedence.
     */
    private boolean mIsCardNumber = false;

    private boolean mIsMoneyNumber = false;

    private boolean mIsNumber = false;

    /**
     * Digits per card-number group, read from styleable index 4.
     */
    private int mSplitNumber = 4;
    /**
     * Card and money handlers share this as scratch text; mResult holds the last formatted card
     * text that handleCursor measures against.
     */
    private String mContent;
    /**
     * Flips on every card-mode onTextChanged. The call caused by the handler's own setText finds
     * it true, resets it and returns, so the text is formatted once per user edit.
     */
    private boolean mIsTextChanged = false;
    private String mResult = "";

    private Paint paint = new Paint();
    private Rect rect = new Rect();

    /**
     * Cached by onTextChange: the width of the current text, of a space and of "1", which onDraw
     * uses to step across the hint.
     */
    private float textOffset;
    private float spaceSize;
    private float numberSize;
    private String mHintText;
    /**
     * True while hintTextChange writes its rebuilt text, so the afterTextChanged that this write
     * triggers returns at once.
     */
    private boolean ignoreOnPhoneChange = false;


    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet atts) {
        paint.setColor(0x00000000);
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
        final Resources resources = getResources();
        TypedArray ta = getContext().obtainStyledAttributes(atts, R.styleable.ClearEditText);
        // Attributes are read by position, so the order of the ClearEditText styleable must stay
        // hint, card, money, number, split.
        mIsCardNumber = ta.getBoolean(1, mIsCardNumber);
        mIsMoneyNumber = ta.getBoolean(2, mIsMoneyNumber);
        mIsNumber = ta.getBoolean(3, mIsNumber);
        mHintText = ta.getString(0);

        // Card mode forces a numeric keyboard.
        if (mIsCardNumber)
            setInputType(InputType.TYPE_CLASS_NUMBER);
        mSplitNumber = ta.getInt(4, mSplitNumber);
        ta.recycle();

        // Index 2 is the right compound drawable. One set in the layout is used; otherwise the
        // bundled delete icon is.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = resources.getDrawable(R.drawable.com_icon_delete);
        }
        // Bounds must be set here because setCompoundDrawables uses a drawable's existing bounds
        // rather than its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);

        initEvent();
    }

    /**
     * 设置监听事件
     * @param onClearEditTextFocusChangeListener - OnClearEditTextFocusChangeListener
     */
    public void addOnClearEditTextFocusChangeListener(OnClearEditTextFocusChangeListener onClearEditTextFocusChangeListener) {
        // Only one listener is kept; each call replaces the previous one.
        mOnClearEditTextFocusChangeListener = onClearEditTextFocusChangeListener;
    }

    /**
     * 监听点击后作比较用
     * @param event - MotionEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The clear test runs only on ACTION_UP, and every event still goes to super so normal
        // focus and cursor handling happen.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The icon is present only while setClearIconVisible has shown it, so a hidden
                // icon cannot be tapped.
                if (getCompoundDrawables()[2] != null) {
                    int eventX = (int) event.getX();
                    // The tap must fall between the left edge of the right drawable area and the
                    // inner padding edge, e.g. width 300, total right padding 60 and padding 10
                    // accept x in (240, 290).
                    boolean touchable = eventX > (getWidth() - getTotalPaddingRight()) && (eventX < ((getWidth() - getPaddingRight())));
                    int height = getCompoundDrawables()[2].getBounds().height();
                    int eventY = (int) event.getY();
                    // The icon is taken as vertically centered, e.g. height 100 and icon 40 give
                    // distance 30, accepting y in (30, 70).
                    int distance = (getHeight() - height) / 2;
                    boolean touchable2 = eventY > distance && eventY < (distance + height);
                    if (touchable && touchable2) {
                        // Clearing goes through the watcher, whose onTextChanged then hides the
                        // icon.
                        this.setText("");
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        this.mHasFocus = focused;
        // While focused the icon follows the content; on losing focus it is always hidden. The
        // listener is told afterwards.
        if (mHasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (mOnClearEditTextFocusChangeListener != null)
            mOnClearEditTextFocusChangeListener.onFocusChange(focused);
        invalidate();
    }

    /**
     * 设置清除按钮是否可见
     * @param visible - if visible
     */
    protected void setClearIconVisible(boolean visible) {
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 获取提示文字
     * @return - 获取提示文字
     */
    public String getHintText() {
        return mHintText;
    }

    /**
     * 设置提示文字
     * @param hintText - 提示文字
     */
    public void setHintText(String hintText) {
        mHintText = hintText;
        // The widths are measured again, and the current text is set again so the watcher
        // reformats it against the new hint.
        onTextChange();
        setText(getText());
    }

    /**
     * onLayout
     * @param changed -
     * @param left - left
     * @param top - top
     * @param right - right
     * @param bottom - bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The widths are measured again after each layout so the bars line up once the paint and
        // size are final.
        onTextChange();
    }

    /**
     * 当文字改变时进行相关改动
     */
    public void onTextChange() {
        // Width of the whole typed text, or 0 when empty; the bars start at this x.
        textOffset = (length() > 0) ? getPaint().measureText(getText(), 0, length()) : 0;
        spaceSize = getPaint().measureText(" ");
        numberSize = getPaint().measureText("1");
        invalidate();
    }

    /**
     * 在未输入的位置按提示文字绘制占位线
     * @param canvas - canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHintText != null) {
            // Bars are drawn only past the typed length. A hint space advances by a space width
            // with no bar; any other char gets a 2dp bar at mid-height, the width of "1" less 1dp
            // each side. With hint "1234 5678" and text "12", bars cover positions 3-4, then a
            // gap, then 5-8.
            if (length() < mHintText.length()) {
                int offsetY = getMeasuredHeight() / 2;
                float offset = textOffset;
                for (int i = length(); i < mHintText.length(); i++) {
                    if (mHintText.charAt(i) == ' ') {
                        offset += spaceSize;
                    } else {
                        rect.set((int) offset + UiUtil.dp(1f), offsetY, (int) (offset + numberSize) - UiUtil.dp(1f), offsetY + UiUtil.dp(2f));
                        canvas.drawRect(rect, paint);
                        offset += numberSize;
                    }
                }
            }
        }
    }

    private void initEvent() {
        addTextChangedListener(new TextWatcher() {
            // characterAction: 1 is one char inserted, 2 is one char deleted, 3 is a deleted space
            // that had a char before it, and -1 is anything else, such as a paste.
            private int characterAction = -1;
            private int actionPosition;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mIsNumber) {
                    hintActionChanged(s, start, count, after);
                }
            }

            private void hintActionChanged(CharSequence s, int start, int count, int after) {
                if (count == 0 && after == 1) {
                    characterAction = 1;
                } else if (count == 1 && after == 0) {
                    // Deleting a separator alone would be undone by regrouping, so actionPosition
                    // marks the char before it, which hintTextChange then removes.
                    if (s.charAt(start) == ' ' && start > 0) {
                        characterAction = 3;
                        actionPosition = start - 1;
                    } else {
                        characterAction = 2;
                    }
                } else {
                    characterAction = -1;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIsCardNumber) {
                    if (mIsTextChanged) {
                        mIsTextChanged = false;
                        return;
                    } else {
                        mIsTextChanged = true;
                    }
                    Lg.d("onTextChanged s=" + s
                            + ", start=" + start
                            + ", before=" + before
                            + ", count=" + count);

                    handleInputContent(s, before, count);
                } else if (mIsMoneyNumber) {
                    handleInputMoneyContent(s, before);
                }
                // The icon tracks the content only while the field has focus.
                if (mHasFocus)
                    setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsNumber) {
                    hintTextChange();
                }
            }

            private void hintTextChange() {
                if (ignoreOnPhoneChange) {
                    return;
                }
                // The cursor is read before the text is rebuilt so it can be moved along with the
                // inserted spaces.
                int start = ClearEditText.this.getSelectionStart();
                String s = ClearEditText.this.getText().toString();
                if (characterAction == 3) {
                    // With "1234 5" and a backspace over the space, the text becomes "12345" with
                    // the cursor at 4; removing index 3 gives "1235" and cursor 3.
                    s = s.substring(0, actionPosition) + s.substring(actionPosition + 1, s.length());
                    start--;
                }
                StringBuilder builder = new StringBuilder(s.length());
                // Only ASCII digits survive; spaces and other chars are dropped before regrouping.
                for (int i = 0; i < s.length(); i++) {
                    String symbol = s.substring(i, i + 1);
                    if ("0123456789".contains(symbol)) {
                        builder.append(symbol);
                    }
                }
                ignoreOnPhoneChange = true;
                String hint = ClearEditText.this.getHintText();
                if (hint != null) {
                    // At each index where the hint has a space, a space is inserted and i skips
                    // it. On inserts the cursor moves past it, e.g. hint "123 456" with "1234" and
                    // cursor 4 gives "123 4" and cursor 5. Digits beyond the hint length get one
                    // space at that point, then the loop stops.
                    for (int i = 0; i < builder.length(); i++) {
                        if (i < hint.length()) {
                            if (hint.charAt(i) == ' ') {
                                builder.insert(i, ' ');
                                i++;
                                if (start == i && characterAction != 2 && characterAction != 3) {
                                    start++;
                                }
                            }
                        } else {
                            builder.insert(i, ' ');
                            if (start == i + 1 && characterAction != 2 && characterAction != 3) {
                                start++;
                            }
                            break;
                        }
                    }
                }
                // This setText calls the watcher again; ignoreOnPhoneChange, already set, makes
                // that nested call return.
                setText(builder);
                if (start >= 0) {
                    // The cursor is clamped to the new length, since removed chars can leave it
                    // past the end.
                    setSelection(start > length() ? length() : start);
                }
                onTextChange();
                ignoreOnPhoneChange = false;
            }
        });
    }

    /**
     * 输入银行卡号时按位分隔
     * @param s -
     * @param before -
     * @param counts -
     */
    private void handleInputContent(CharSequence s, int before, int counts) {
        if (mIsCardNumber) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            mContent = s.toString();
            // mResult briefly holds the raw text, and mContent becomes it without spaces.
            mContent = (mResult = mContent).replace(" ", "");
            if (mContent != null) {
                int length = mContent.length();
                //默认最大19
                if(length > MAX_CONTENT_LENGTH && counts < 2) {
                    mContent = mContent.substring(0, MAX_CONTENT_LENGTH);
                }

                mResult = "";
                int i = 0;
                // The condition is strict, so no trailing space is added: with 4, "123456789"
                // gives "1234 5678 9" and "12345678" gives "1234 5678".
                for (; i + mSplitNumber < mContent.length(); i += mSplitNumber) {
                    mResult = mResult + mContent.substring(i, i + mSplitNumber) + " ";
                }
                mResult = mResult + mContent.substring(i, mContent.length());
            }
            int cursor = getSelectionStart();
            // The onTextChanged this causes is skipped through mIsTextChanged.
            setText(mResult);
            handleCursor(before, cursor, counts);
        }
    }

    //两个分隔符之间数据的长度+1

    /**
     * 手动处理光标位置
     * @param before -
     * @param cursor - cursor
     * @param counts -
     */
    private void handleCursor(int before, int cursor, int counts) {
        // Any exception from setSelection is logged instead of thrown.
        try {
            cursor += 1;
            if (cursor < mResult.length()) {
                if (before == 0) {//添加
                    // When inserting, a cursor that lands on a group boundary (a multiple of
                    // split+1) moves past the new space; a paste of 8 or more chars goes to the
                    // end; otherwise the cursor stays. When a change removed exactly one char, it
                    // stays; other changes leave it alone.
                    if ((cursor - 1) % (mSplitNumber + 1) == 0) {
                        setSelection(cursor);
                    } else {
                        if (counts >= 8) {
                            setSelection(mResult.length());
                        } else {
                            setSelection(cursor - 1);
                        }
                    }
                } else if (before == 1) {//删除
                    setSelection(cursor - 1);
                }
            } else {
                setSelection(mResult.length());
            }
        } catch (Exception e) {
            Lg.e(TAG, e);
        }
    }

    /**
     * 输入钱数放到此处
     * @param s -
     * @param before -
     */
    private void handleInputMoneyContent(CharSequence s, int before) {
        mContent = s.toString();
        // First case: with a "." before index 7 and more than 9 chars, the text is cut to 9, e.g.
        // "123456.789" becomes "123456.78". Each setText here calls the watcher again, which
        // checks the shorter text.
        if (s.toString().contains(".") && s.toString().length() > 9 && s.toString().indexOf(".") < 7) {
            mContent = s.toString().substring(0, 9);
            int start = getSelectionStart();//更改前的位置
            setText(mContent);
            if (start + 1 < mContent.length()) {
                if (start % (mContent.indexOf(".") + 1) == 0) {
                    setSelection(start + 1);
                } else {
                    setSelection(start);
                }
            } else {
                setSelection(mContent.length());
            }
        } else if ((!s.toString().contains(".") && s.toString().length() > 6) || s.toString().indexOf(".") > 6) {
            String money = "";
            if (mContent.contains(".")) {
                money = mContent.substring(mContent.indexOf("."), mContent.length());
            }
            mContent = s.toString().substring(0, 6);
            mContent += money;
            int start = getSelectionStart();//更改后的位置
            setText(mContent);
            if (start + 1 < mContent.length()) {
                setSelection(start);
            } else {
                setSelection(mContent.length());
            }
        } else {
            handleInputSpecialContent();
        }
    }

    /**
     * 输入了特殊钱数格式
     */
    private void handleInputSpecialContent() {
        // More than two digits after the point are cut to two, e.g. "12.345" becomes "12.34".
        if (mContent.contains(".") && (mContent.length() - 1 - mContent.indexOf(".")) > 2) {
            mContent = mContent.substring(0, mContent.indexOf(".") + 3);
            setText(mContent);
            setSelection(mContent.length());
        }

        // A lone or leading point gets a "0" in front, e.g. ".5" becomes "0.5", with the cursor
        // after the point.
        if (mContent.substring(0).equals(".")) {
            mContent = "0" + mContent;
            setText(mContent);
            setSelection(2);
        } else if (mContent.startsWith(".") && mContent.length() > 1) {
            mContent = "0" + mContent;
            setText(mContent);
            setSelection(2);
        }

        // A leading zero followed by anything but a point collapses the text to "0", e.g. "05"
        // becomes "0".
        if (mContent.startsWith("0") && mContent.length() > 1 && !mContent.substring(1, 2).equals(".")) {
            setText(mContent.subSequence(0, 1));
            setSelection(1);
        }
    }

    /**
     * Moves the view 10px right and back; CycleInterpolator repeats that counts times within 1000
     * ms.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * 添加左右移动的动画
     */
    public void setShakeAnimation() {
        // Attaches a five-cycle shake built by shakeAnimation.
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * Called from onFocusChanged with the new focus state, after the icon has been updated.
     */
    public interface OnClearEditTextFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }
}
