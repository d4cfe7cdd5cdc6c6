/*
 * Clickable text span that opens either a search or a user page. With an empty userID, a click
 * takes the text the span covers, minus its first character, and starts SearchActivity with it as
 * the "query" extra. Otherwise it starts MyPageActivity with userID as "idname".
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
import com.torrevio.torrevio.ui.mypage.MyPageActivity;

public class  CalloutLink extends ClickableSpan {

    String userID;
    Context context;

    public CalloutLink(Context context, String userID) {
        this.userID = userID;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // setARGB replaces the link color set just before, so the span always draws in opaque RGB
        // 107,171,250.
        ds.setColor(ds.linkColor);
        ds.setARGB(255, 107, 171, 250);
    }

    @Override
    public void onClick(View widget) {
        // userID must not be null, because the empty string is what selects the search branch.
        if( userID.equals("") ) {
            if (widget instanceof TextView) {
                TextView tv = (TextView) widget;
                Spanned s = (Spanned) tv.getText();
                int start = s.getSpanStart(this);
                int end = s.getSpanEnd(this);
                // start + 1 drops the span's first character; for example, a span over "#jazz"
                // gives "jazz".
                String tag = s.subSequence(start + 1, end).toString();

                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("query", tag);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(context, MyPageActivity.class);
            intent.putExtra("idname", userID);
            context.startActivity(intent);
        }
    }

};
