/*
 * Wraps an EditText and a TextView counter inflated from one layout. It configures the field from
 * NewsEditTextView attributes and shows how many characters are left out of a maximum length. The
 * constructor reads the hint, text size, line limits, an input type code and the maximum length,
 * installs a length filter, and seeds the counter with the full maximum. Once the view is attached
 * to a window, a TextWatcher recalculates the counter after every edit through updateCount. The
 * getters and setters forward to the inner EditText, so callers never touch the child views
 * directly.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.user.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText自定义控件
 * <p>
 */
public class MyEditTextCoutView extends LinearLayout {

    private RelativeLayout parentLayout;

    private EditText editInput;

    /**
     * Upper bound that updateCount uses. It starts at 30, but the constructor overwrites it with
     * the maxLength attribute, which also falls back to 30, so the counter and the length filter
     * agree.
     */
    private int maxLength = 30;


    private TextView countView;

    /**
     * Returns the text with leading and trailing whitespace removed, so a field holding only
     * spaces reads as empty.
     */
    public String getText() {
        return editInput.getText().toString().trim();
    }

    public MyEditTextCoutView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(getContext()).inflate(R.layout.my_cout_edittext, this, true);
        editInput = (EditText) findViewById(R.id.edit_input);
        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        countView = (TextView) findViewById(R.id.tv_cout);

        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.NewsEditTextView);
        CharSequence charSequence = typedArray.getText(R.styleable.NewsEditTextView_hintText);
        editInput.setTextColor(ContextCompat.getColor(context, R.color.color_login_text));
        // The dimension arrives in pixels and is applied as COMPLEX_UNIT_PX, so when the attribute
        // is absent the fallback is 16 raw pixels, not 16sp.
        editInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.NewsEditTextView_textSize, 16));
        int hintColor = ContextCompat.getColor(context, R.color.color_login_hint);
        if (!TextUtils.isEmpty(charSequence)) {
            editInput.setHint(charSequence);
            editInput.setHintTextColor(hintColor);
        }
        float hintTextSize = typedArray.getDimensionPixelSize(R.styleable.NewsEditTextView_hintTextSize, 16);


        // maxLine 未设置值时，使用-1
        int maxLine = typedArray.getInt(R.styleable.NewsEditTextView_maxLine, -1);
        // Values below 1, including the -1 fallback, leave the EditText's own line limit
        // untouched.
        if (maxLine >= 1) {
            editInput.setMaxLines(maxLine);
        }
        boolean isSingleline = typedArray.getBoolean(R.styleable.NewsEditTextView_singleline, false);
        editInput.setSingleLine(isSingleline);
        int inputType = typedArray.getInteger(R.styleable.NewsEditTextView_inputType, 0x00000003);
        // Maps the attribute code to platform input types: 1 is number, 2 is password, 4 is phone
        // and 5 is email. Any other code, including the fallback 3, gives multi-line text.
        switch (inputType) {
            case 0x00000001:
                editInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 0x00000002:
                editInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 0x00000004:
                editInput.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 0x00000005:
                editInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                editInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
        }
        int length = typedArray.getInt(R.styleable.NewsEditTextView_maxLength, 30);

        // setFilters replaces the whole filter array, so this length filter becomes the field's
        // only filter. A zero or negative length installs no filter at all.
        if (length > 0) {
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
            editInput.setFilters(new InputFilter[]{lengthFilter});
        }
        typedArray.recycle();
        maxLength = length;
        // Before any typing the counter shows the full allowance, for example 30.
        countView.setText(String.valueOf(maxLength));
    }

    /**
     * Adds a watcher that refreshes the counter after each change. It is called from
     * onAttachedToWindow, so edits made before attachment do not update the counter until the next
     * change or an explicit updateCount call.
     */
    private void bindTextListener() {
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    /**
     * Shows the remaining characters as maxLength minus the untrimmed length, but only when the
     * trimmed text is non-empty. Example: maxLength 30 with text "ab " gives 30 - 3 = 27, while
     * text "   " trims to empty, so the counter shows 30 even though three characters are stored.
     */
    public void updateCount() {
        if (!TextUtils.isEmpty(getText())) {
            int count = maxLength - editInput.getText().length();
            countView.setText(String.valueOf(count));
        } else {
            countView.setText(String.valueOf(maxLength));
        }
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        if (textWatcher != null) {
            editInput.addTextChangedListener(textWatcher);
        }
    }


    public int getSelectionEnd() {
        return editInput.getSelectionEnd();
    }

    public int getSelectionStart() {
        return editInput.getSelectionStart();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindTextListener();
    }

    public void setHint(String content) {
        editInput.setHint(content);
    }

    /**
     * Forwards to the inner EditText, so the listener reports focus changes of the typing field
     * rather than of this wrapper layout.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        editInput.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setSelection(int index) {
        editInput.setSelection(index);
    }

    public void setText(String content) {
        editInput.setText(content);
    }


    InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {

                return "";
            }
            return null;
        }


    };
}
