/*
 * A MultiAutoCompleteTextView tokenizer. It finds the word around the cursor and treats that word
 * as a token only if it begins with '@' or '#'. A chosen suggestion is written back as '@' plus
 * the text and a space, keeping its spans.
 */
package com.torrevio.torrevio.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokens for the comment box's suggestions: a word that starts with '@' (a user) or '#' (a tag),
 * the sign included, up to the next whitespace. A chosen user goes in as "@name ".
 */
public class CalloutTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        // The start is the first character after the previous whitespace. For "hi @jo" with the
        // cursor at 6, i stops at 3 on '@' and 3 is returned. i < cursor makes sure the word is
        // not empty; otherwise the cursor itself is returned, meaning no token.
        if (i < cursor && (text.charAt(i) == '@' || text.charAt(i) == '#')) {
            return i;
        }
        return cursor;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        // The end is the next whitespace or the end of the text, so a token may run past the
        // cursor.
        while (i < text.length() && !Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        CharSequence token = "@" + text + " ";
        if (text instanceof Spanned) {
            SpannableString spanned = new SpannableString(token);
            // The spans are shifted by 1 so that they still cover the text after the added '@'.
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, spanned, 1);
            return spanned;
        }
        return token;
    }
}
