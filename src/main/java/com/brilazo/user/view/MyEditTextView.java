/*
 * Wraps an EditText with a clear button inflated from one layout. It configures the field from
 * NewsEditTextView attributes and drops insertions that contain characters matched by an emoji
 * pattern. The constructor reads the hint, text size, line limits, an input type code and an
 * optional maximum length, loads the clear icon, installs filters and then binds listeners. A
 * TextWatcher shows the clear button whenever the trimmed text is non-empty, and a focus listener
 * hides it when the field loses focus. Tapping the button empties the field, which in turn hides
 * the button through the watcher.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText自定义控件
 * <p>
 */
public class MyEditTextView extends LinearLayout {

    private RelativeLayout containerLayout;

    private EditText editInput;

    private View clearButton;

    /**
     * Trimmed text, which the clear-button logic also uses, so whitespace-only content counts as
     * empty.
     */
    public String getText() {
        return editInput.getText().toString().trim();
    }

    private ImageView clearIcon;

    public MyEditTextView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(getContext()).inflate(R.layout.my_edittext, this, true);
        editInput = (EditText) findViewById(R.id.edit_input);
        clearIcon = (ImageView)findViewById(R.id.img_clear);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.NewsEditTextView);
        CharSequence charSequence = typedArray.getText(R.styleable.NewsEditTextView_hintText);
        clearButton = findViewById(R.id.rl_clear);
        editInput.setTextColor(ContextCompat.getColor(context, R.color.color_login_text));
        // Text size is taken in pixels, and the fallback is 16 raw pixels.
        editInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.NewsEditTextView_textSize, 16));
        int hintColor = ContextCompat.getColor(context, R.color.color_login_hint);
        if (!TextUtils.isEmpty(charSequence)) {
            editInput.setHint(charSequence);
            editInput.setHintTextColor(hintColor);
        }
        float hintTextSize = typedArray.getDimensionPixelSize(R.styleable.NewsEditTextView_hintTextSize, 16);


        // maxLine 未设置值时，使用-1
        int maxLine = typedArray.getInt(R.styleable.NewsEditTextView_maxLine, -1);
        if (maxLine >= 1) {
            editInput.setMaxLines(maxLine);
        }
        boolean isSingleline = typedArray.getBoolean(R.styleable.NewsEditTextView_singleline, false);
        editInput.setSingleLine(isSingleline);
        // Unlike the counting variant, the fallback code here is 4, so a field without the
        // attribute accepts phone input. Codes outside 1, 2, 4 and 5 give plain single-class text.
        int inputType = typedArray.getInteger(R.styleable.NewsEditTextView_inputType, 0x00000004);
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
                editInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // A missing or non-positive maxLength means no length limit, so only the emoji filter is
        // installed.
        int length = typedArray.getInt(R.styleable.NewsEditTextView_maxLength, 0);
        typedArray.recycle();

        // Pixel size that AppUtils.dpToPx returns for 24, used for both the icon's width and
        // height.
        int iconSize = AppUtils.dpToPx(getContext(),24f);
        ImageLoader.setPicture(getContext(),clearIcon, R.raw.ic_clear_24px,Color.BLACK,Color.parseColor("#c6c6c6"),iconSize,iconSize);


        if (length > 0) {
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
            // emojiFilter is a field initializer, which runs before this constructor body, so it
            // is already set here. Filters run in array order, so the emoji check sees each
            // insertion before the length limit trims it.
            editInput.setFilters(new InputFilter[]{emojiFilter, lengthFilter});
        } else {
            editInput.setFilters(new InputFilter[]{emojiFilter});
        }

        // Starts hidden because the field starts empty; from here on the watcher and the focus
        // listener control it.
        clearButton.setVisibility(GONE);

        bindListeners();

    }

    /**
     * Runs once from the constructor and registers the three listeners that keep the clear button
     * in step with the field's content and focus.
     */
    private void bindListeners() {
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText and the clear tap, whether or not the
                // field has focus.
                if (!TextUtils.isEmpty(getText())) {
                    clearButton.setVisibility(VISIBLE);
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });

        editInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Regaining focus re-checks the content, while losing focus hides the button even
                // if text remains.
                if (hasFocus) {
                    if (!TextUtils.isEmpty(getText())) {
                        clearButton.setVisibility(VISIBLE);
                    } else {
                        clearButton.setVisibility(GONE);
                    }
                } else {
                    clearButton.setVisibility(GONE);
                }
            }
        });


        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text triggers afterTextChanged, which then hides the button.
                editInput.setText("");
            }
        });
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

    }

    public void setHint(String content) {
        editInput.setHint(content);
    }

    public void setSelection(int index) {
        editInput.setSelection(index);
    }

    public void setText(String content) {
        editInput.setText(content);
    }


    /**
     * Rejects the whole inserted chunk when any character in it matches the pattern. Returning an
     * empty string drops the insertion, while null accepts the source unchanged, so pasting "ab"
     * plus one matched character inserts nothing. The pattern is compiled anew on every call.
     */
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
