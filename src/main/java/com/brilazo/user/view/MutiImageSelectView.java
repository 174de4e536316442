/*
 * A bottom-aligned LinearLayout that lists image folders in a ListView and lets the user pick one.
 * setData supplies the folders and sizes the list to their number, up to a cap. show slides the
 * list in and fades a dark background in over 200 ms; hide reverses both over 150 ms and then
 * parks the list at a large downward offset. Picking a row moves the radio mark, reports that
 * folder's images and name to the listener, and hides the panel. A touch-down that reaches the
 * panel itself while it is showing goes to handleTouch.
 */
package com.brilazo.user.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.user.R;
import com.brilazo.user.account.ImageFolder;
import com.brilazo.user.account.ImageItem;

import java.util.List;

public class MutiImageSelectView  extends LinearLayout {
    private List<ImageFolder> items;
    private Context context;
    private ListView listView;

    private ImageAdapter adapter;
    private int screenWidth;
    private Animation currentAnimation;
    private boolean showing = false;

    private int overlayColor = 0x7F000000;
    /**
     * The %s is filled with the alpha text from ViewUtils.toHexPadded, and the result goes to
     * Color.parseColor. The rest of the pattern spells black in #AARRGGBB form.
     */
    private String overlayFormat = "#%s000000"; // content overlay start
    // alpha
    private int hiddenTranslationY = 0;
    private View overlayView;

    private OnImageSelectListener selectListener;
    private View rootView;
    private int listHeight;
    private int listTop = 0;
    private int itemHeight;
    private int maxListHeight;
    /**
     * Last picked row. The adapter's click listener writes it, and show scrolls back to it.
     */
    private int selectedPosition = 0;

    public MutiImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // The panel itself acts as the overlay, so the fading background covers the whole panel
        // behind the list.
        overlayView = this;

        // Uses the display height rather than the view's own height. With dpToPx giving 144 for 48
        // dp, a 1920 px display yields 1776.
        hiddenTranslationY = context.getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(getContext(), 48);
        // Starts in the hidden state: a transparent background and the list pushed down.
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        ViewCompat.setTranslationY(listView, hiddenTranslationY);
    }

    /**
     * Compares the event's coordinates with a rectangle built from the list's on-screen top and
     * height. A miss hides the panel and consumes the touch-down. A hit returns LinearLayout's own
     * touch result.
     */
    private boolean handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int[] location = new int[2];
        listView.getLocationOnScreen(location);
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = 0;
        rect.top = location[1];
        rect.bottom = rect.top + listView.getHeight();
        if (!rect.contains(x, y))
            //点击在弹出框外部
            hide();
        else // 点击在弹出框内部，消费事件啊~
            return super.onTouchEvent(event);
        return true;
    }

    private void initView() {
        // Bottom gravity keeps the list at the foot of the panel whatever height setData gives it.
        setGravity(Gravity.BOTTOM);
        context = getContext();

        adapter = new ImageAdapter();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Inflating with this as the parent attaches the layout to the panel, so rootView is the
        // panel itself.
        rootView = View.inflate(context, R.layout.popuwindow_choice_list_layout, this);
        listView =  rootView.findViewById(R.id.listview);
        listView.setBackgroundColor(ContextCompat.getColor(context,R.color.color_other_window));
        listView.setAdapter(adapter);
        // Per-row height and the height cap that setData uses to size the list.
        itemHeight = AppUtils.dpToPx(context, 96);
        maxListHeight = AppUtils.dpToPx(context,436);
    }

    /**
     * 显示
     */
    public void show() {
        showing = true;
        // Both branches scroll to selectedPosition, so the list reopens at the last picked folder.
        if (selectedPosition == 0) {
            listView.setSelection(0);
        }else{
            listView.setSelection(selectedPosition);
        }

        if (currentAnimation != null)
            currentAnimation.cancel();
        Animation listAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
        listAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The hidden offset is cleared as the enter animation starts, so the slide plays
                // at the list's laid-out place.
                ViewCompat.setTranslationY(listView, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        Animation overlayAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Alpha rises as (int)(127 * t): 63 at t = 0.5, at most 126. The frame at t = 1.0
                // is skipped, so the last value set stays.
                if (interpolatedTime != 1.0) {
                    int alpha = (int) (127 * (interpolatedTime));
                    String alphaHex = ViewUtils.toHexPadded(alpha);
                    String color = String.format(overlayFormat, alphaHex);
                    overlayView.setBackgroundColor(Color.parseColor(color));
                }
            }
        };
        overlayAnimation.setDuration(200);
        overlayView.startAnimation(overlayAnimation);
        listView.startAnimation(listAnimation);
    }

    /**
     * 隐藏
     */
    public void hide() {
        showing = false;
        Animation listAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_exit);
        listAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list moves to the hidden offset only after the exit animation ends, so it
                // stays visible while sliding out.
                ViewCompat.setTranslationY(listView, hiddenTranslationY);
            }
        });

        Animation overlayAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (interpolatedTime != 1.0) {
                    // Alpha falls from 127 toward 0 over 150 ms; the final frame clears it.
                    int alpha = (int) (127 - 127 * (interpolatedTime));
                    String alphaHex = ViewUtils.toHexPadded(alpha);
                    String color = String.format(overlayFormat, alphaHex);
                    overlayView.setBackgroundColor(Color.parseColor(color));
                } else {
                    overlayView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        };
        overlayAnimation.setDuration(150);

        listView.startAnimation(listAnimation);
        overlayView.startAnimation(overlayAnimation);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-downs while showing are intercepted. Every other event gets normal handling.
        if (showing && event.getAction() == MotionEvent.ACTION_DOWN) {
            return handleTouch(event);
        }
        return super.onTouchEvent(event);
    }


    private class ImageAdapter extends BaseAdapter {

        /**
         * Row whose radio is checked. getView reads it, so recycled rows show the right state.
         */
        private int selectedIndex = 0;
        OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag() != null) {

                    int index = (int) v.getTag();
                    selectedPosition = index;

                    // Rows are updated in place rather than by rebinding. The old row is unchecked
                    // and the new one checked, each only if it is on screen; off-screen rows pick
                    // up selectedIndex in getView.
                    adapter.setItemChecked(adapter.selectedIndex, false);
                    adapter.setItemChecked(index, true);

                    adapter.selectedIndex = index;

                    if(selectListener != null){

                        // Position 0 is reported as the system folder. The panel hides here only
                        // when a listener is set.
                        selectListener.onImageSelected(getFolder(index).images, getFolder(index).name, index == 0);
                        hide();
                    }
                }

            }

        };

        public ImageFolder getFolder(int position) {
            return items.get(position);
        }
        public void setItemChecked(int position, boolean isChecked) {
            int visiblePosition = listView.getFirstVisiblePosition();
            // Turns an adapter position into a child index by subtracting the first visible
            // position. With rows 5 to 9 visible, position 7 is child 2. Positions outside that
            // range change nothing.
            for (int i = visiblePosition, l = listView.getLastVisiblePosition(); i <= l; i++) {
                if (position == i) {
                    View itemView = listView.getChildAt(i - visiblePosition);
                    if (itemView != null) {
                        RadioButton checkbox = (RadioButton) itemView.findViewById(R.id.my_radio);
                        checkbox.setChecked(isChecked);
                    }
                    break;
                }
            }
        }



        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getFolder(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if(convertView == null){
                convertView = View.inflate(context, R.layout.item_popu_choice_image, null);
                holder = new ViewHolder();

                holder.checkBox = (RadioButton) convertView.findViewById(R.id.my_radio);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.img_thumb);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentLayout = convertView.findViewById(R.id.lin_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                //取消该imageview之前的图片加载
                Glide.with(context).clear(holder.thumbImage);
            }
            if(holder!= null) {
                final ImageFolder item = getFolder(position);

                holder.titleText.setText(item.name);

                Glide.with(context).load(item.coverPath)
                        .apply(RequestOptions.noAnimation())
                        .apply(RequestOptions.centerCropTransform())
                        .into(holder.thumbImage);
                // Every bind sets the checked state and stores the current position as the tag the
                // click listener reads. A recycled row therefore never reports an old position.
                holder.checkBox.setChecked(selectedIndex == position);
                holder.contentLayout.setTag(position);
                holder.contentLayout.setOnClickListener(itemClickListener);
            }
            return convertView;
        }

        class ViewHolder {
            RadioButton checkBox;
            ImageView thumbImage;
            TextView titleText;
            View contentLayout;
        }
    }

    public void setData(List<ImageFolder> items) {
        this.items = items;
        // items must not be null, since size() is read. With dpToPx giving 288 for 96 dp and 1308
        // for 436 dp, 3 folders give 864 px and 10 folders are capped at 1308 px.
        int height = items.size() * itemHeight;
        listHeight = height > maxListHeight ? maxListHeight : height;
        // Writing the height and then calling setLayoutParams makes the list request a layout at
        // the new height.
        listView.getLayoutParams().height = listHeight;
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listHeight;
        listView.setLayoutParams(params);
        adapter.notifyDataSetChanged();

    }

    public interface OnImageSelectListener {

        /**
         * isSystemFolder is true only for the row at position 0.
         */
        void onImageSelected(List<ImageItem> items, String titleName, boolean isSystemFolder);
    }

    public void setISelectListens(OnImageSelectListener listener){
        this.selectListener = listener;
    }

}
