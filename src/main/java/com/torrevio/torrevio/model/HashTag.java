/*
 * Clickable span for tag text. It draws in opaque RGB 107,171,250, and on click it starts
 * SearchActivity with the covered text, minus its first character, as the "query" extra.
 */
package com.torrevio.torrevio.model;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.torrevio.torrevio.ui.SearchActivity;

public class HashTag extends ClickableSpan {

    Context context;

    public HashTag(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setARGB(255, 107, 171, 250);
    }

    @Override
    public void onClick(View widget) {
        // A click from a view that is not a TextView does nothing.
        if (widget instanceof TextView) {
            TextView tv = (TextView) widget;
            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            // start + 1 drops the leading character; for example, "#rock" searches for "rock".
            String tag = s.subSequence(start + 1, end).toString();

            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("query", tag);
            context.startActivity(intent);
        }
    }

};
