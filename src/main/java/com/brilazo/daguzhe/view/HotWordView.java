/*
 * A flow layout of tappable keyword chips. setHotWords inflates one item per word and tags it with
 * that word. onMeasure counts how many rows the chips need within maxWidth to set the height, and
 * onLayout places the chips left to right, wrapping to a new row when the next one does not fit.
 * Both passes compute a chip's width the same way, trimmed text width plus spacing on each side,
 * so the measured rows match the laid-out rows. Clicks go through one shared listener that reads
 * the word from the tag and forwards it to OnWordClickListener.
 */
package com.brilazo.daguzhe.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;

import java.util.ArrayList;
import java.util.List;

public class HotWordView extends ViewGroup {

    private int spacing;
    private int itemHeight;
    LayoutInflater inflater;
    private List<String> words = new ArrayList<>();
    private OnWordClickListener wordClickListener;
    private String className = getClass().getSimpleName();
    private int maxWidth;

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        spacing = AppUtils.dpToPx(context, 10.0F);
        itemHeight = AppUtils.dpToPx(context, 30.0F);
        // Screen width minus 32dp, not this view's measured width; rows wrap against this value in
        // both passes.
        maxWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 32.0F);
    }

    public void clearWords() {
        words.clear();
        removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = spacing;
        // Right edge of the last chip on the current row; 0 means the row is still empty.
        int tempLeft = 0;
        int childWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.tv_words);
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            float measureText = paint.measureText(text.trim());
            childWidth = (int) (spacing * 2 + measureText);

            // Example with spacing 10 and maxWidth 300: chips of 100 and 120 sit at 0–100 and
            // 110–230; a third of 80 gives 230+80+10=320, which is not below 300, so it starts a
            // new row at 0 and top moves down by itemHeight+spacing.
            if (tempLeft + childWidth + spacing < maxWidth) {
                left = tempLeft != 0 ? tempLeft + spacing : tempLeft;
                tempLeft = left + childWidth;
            } else {
                left = 0;
                tempLeft = childWidth;
                top = top + itemHeight + spacing;
            }
            // Rows start one spacing below the top edge, and each row is exactly itemHeight tall.
            view.layout(left, top, tempLeft, top + itemHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int line = 1;
        int width = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.tv_words);
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();

            float measureText = paint.measureText(text.trim());
            int childWidth = (int) (measureText + spacing * 2);

            view.measure(childWidth, itemHeight);

            if (width + childWidth + spacing < maxWidth) {
                width = width != 0 ? width + spacing : width;
                width += childWidth;
            } else {
                width = childWidth;
                line++;
            }
        }

        // Each row adds itemHeight+spacing; line starts at 1, so even with no children the height
        // is one row, and three rows of 90px with 30px spacing give 360.
        int measuredHeight = line > 0 ? itemHeight * line + spacing * line : height;
        setMeasuredDimension(widthMeasureSpec, measuredHeight);
    }

    public void setHotWords(List<String> list) {
        // The list is kept by reference; a null or empty list leaves the current chips in place.
        words = list;
        if (words != null && !words.isEmpty()) {
            removeAllViews();
            for (String word : words) {
                // Inflated without a parent; the LayoutParams passed to addView fix the chip
                // height at itemHeight.
                View root = inflater.inflate(R.layout.item_hot_words_layout, null);
                root.setBackgroundResource(R.drawable.bg_hot_word);
                TextView textView = (TextView) root.findViewById(R.id.tv_words);
                textView.setText(word);

                // The tag carries the word to the shared itemClickListener.
                root.setTag(word);
                root.setOnClickListener(itemClickListener);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
                addView(root, params);
            }
            invalidate();
        }
    }

    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String word = (String) v.getTag();
            // Empty words and a missing listener are both ignored.
            if (!TextUtils.isEmpty(word) && wordClickListener != null) {
                wordClickListener.onWordClick(word);
            }
        }
    };

    public void setOnWordsClick(OnWordClickListener onWordClickListener) {
        this.wordClickListener = onWordClickListener;
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
