/*
 * Styles a clickable span of text in the blue_text color from the app resources and keeps the
 * given text without its first character.
 */
package com.zenralia.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenralia.R;

public class LinkSpan extends ClickableSpan {
    Context context;

    public final static int LINK_COLOR = 0x111111;

    String text;

    public LinkSpan(String txt, Context context) {
        // Drops the first character, so "#tag" keeps "tag"; an empty string throws here.
        text = txt.substring(1, txt.length());
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.blue_text));

    }

    @Override
    public void onClick(View widget) {
    }

}
