/*
 * A TextSwitcher whose two TextViews come from makeView with the current style; showing a new text
 * swaps them with a slide-up animation. startAutoScroll posts the view itself as a Runnable. Each
 * run advances currentIndex cyclically and posts itself again, so one chain runs until
 * stopAutoScroll. The click handler reports currentIndex, the index of the text last set.
 */
package com.mireno.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one text of a list at a time; while started, each text stays still for the still time and
 * then rolls up out of view as the next one rolls in (anim time). A tap on the text reports its
 * index in the list.
 */
public class TXVerticalRollingTextView extends TextSwitcher implements ViewSwitcher.ViewFactory, Runnable {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private List<String> textList = new ArrayList<>();
    private int currentIndex;
    private float textSize = 15f;
    private int padding;
    private int textColor = 0xff666666;
    private long stillTime = 3000;
    private long animTime = 500;
    private boolean scrolling;
    private OnItemClickListener itemClickListener;

    public TXVerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // Builds the in and out animations with the default 500 ms duration before any text is
        // shown.
        setAnimTime(animTime);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check covers an empty list, where the shown text is "" and index 0 has
                // no entry.
                if (itemClickListener != null && currentIndex < textList.size()) {
                    itemClickListener.onItemClick(currentIndex);
                }
            }
        });
        applyStyle(textView);
        return textView;
    }

    private void applyStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
    }

    /**
     * Text size in sp, padding in px and colour of the texts.
     */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // Children the factory has already made are restyled in place, so a style change shows
        // without a new text.
        for (int i = 0; i < getChildCount(); i++) {
            applyStyle((TextView) getChildAt(i));
        }
    }

    public void setTextStillTime(long stillTime) {
        this.stillTime = stillTime;
    }

    public void setAnimTime(long animTime) {
        this.animTime = animTime;
        // The in animation starts one own height below and slides into place. The out animation
        // slides from its place to one height above, so the text rolls upward.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animTime);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animTime);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Takes a copy of the list and shows its first text.
     */
    public void setTextList(List<String> list) {
        textList = new ArrayList<>(list);
        currentIndex = 0;
        // setCurrentText shows the text without animation, unlike the setText call in run.
        setCurrentText(textList.isEmpty() ? "" : textList.get(0));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void startAutoScroll() {
        scrolling = true;
        // Removing any pending run first keeps repeated starts from queueing several chains that
        // would advance the text faster.
        removeCallbacks(this);
        postDelayed(this, stillTime);
    }

    public void stopAutoScroll() {
        scrolling = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!scrolling) {
            return;
        }
        if (textList.size() > 1) {
            currentIndex = (currentIndex + 1) % textList.size();
            setText(textList.get(currentIndex));
        }
        // The wait is stillTime plus animTime, so each text rests for stillTime after its roll-in
        // ends; with the defaults, the text changes every 3.5 s. With one text or none, the chain
        // keeps running without changing anything.
        postDelayed(this, stillTime + animTime);
    }
}
