/*
 * Tests comments, mentions and hashtags. The server-backed tests register users and upload records
 * through ServerData, sign in as a commenter, open CommentActivity on a record, and then check
 * both the list on screen and the comments read back through Network. BackgroundFilter replaces
 * Filter.filter so that suggestion filtering runs on a worker thread and publishes on the main
 * looper. The last two tests exercise CalloutData and CalloutTokenizer directly, with no server or
 * screen.
 */
package com.torrevio.torrevio.comment;

import static com.torrevio.torrevio.ServerData.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.model.CalloutData;
import com.torrevio.torrevio.model.CalloutLink;
import com.torrevio.torrevio.model.HashTag;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.SearchActivity;
import com.torrevio.torrevio.ui.comment.CommentActivity;
import com.torrevio.torrevio.ui.hashtag.HashtagActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.util.CalloutTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The shadow applies to every Filter in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommentTest.BackgroundFilter.class)
public class CommentTest {

    /** Filters on a worker thread and publishes on the main thread, as Android does. */
    @Implements(Filter.class)
    public static class BackgroundFilter {
        /**
         * The Filter instance being shadowed.
         */
        @RealObject
        private Filter filter;

        @Implementation
        protected void filter(final CharSequence constraint, final Filter.FilterListener listener) {
            // The handler is bound to the main looper, so results are published only when the test
            // idles it, for example inside Reply.await.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // performFiltering is protected, so it is reached through reflection on the
                    // worker thread.
                    final Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                            ReflectionHelpers.ClassParameter.from(CharSequence.class, constraint));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ReflectionHelpers.callInstanceMethod(filter, "publishResults",
                                    ReflectionHelpers.ClassParameter.from(CharSequence.class, constraint),
                                    new ReflectionHelpers.ClassParameter<>(results.getClass(), results));
                            if (listener != null) {
                                // The count comes from the same results object that was just
                                // published.
                                listener.onFilterComplete((Integer) ReflectionHelpers.getField(results, "count"));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private static String word() {
        // Six hex digits of a UUID keep handles and tags unique on the shared server.
        return "w" + UUID.randomUUID().toString().substring(0, 6);
    }

    private CommentActivity openComments(String recordId) {
        // windowFocusChanged(true) gives the activity window focus, as a screen on display has.
        return Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("recordID", recordId).putExtra("imageUrl", "/files/default.png"))
                .setup().windowFocusChanged(true).get();
    }

    @Test
    public void aCommentWithAMentionAndATagIsListedWithItsCallouts() throws Exception {
        final String handle = "Mia" + word();
        // The display name contains a space, which the mention later shows as an underscore.
        JSONObject mentioned = ServerData.register(handle + " Ro");
        JSONObject record = ServerData.upload(ServerData.register("Singer"), "Song", 1);
        ServerData.signIn("Commenter");
        final CommentActivity comments = openComments(record.getString("_id"));

        final MultiAutoCompleteTextView box = (MultiAutoCompleteTextView) comments.findViewById(R.id.ed_refly);
        box.requestFocus();
        box.setText("Great take @" + handle);
        // The cursor goes to the end so the tokenizer finds the @ word being typed.
        box.setSelection(box.length());
        // what typing the last letter does
        box.refreshAutoCompleteResults();
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // BackgroundFilter publishes the matches on the main looper, which Reply.await
                // idles.
                return box.getAdapter().getCount() > 0;
            }
        });
        // the first suggested user is chosen: the word is replaced and the choice reported
        Object first = box.getAdapter().getItem(0);
        // These steps follow what AutoCompleteTextView does when a suggestion is chosen: turn the
        // item into text, replace the token with it, then report the click.
        CharSequence chosen = ReflectionHelpers.callInstanceMethod(box, "convertSelectionToString",
                ReflectionHelpers.ClassParameter.from(Object.class, first));
        // Blocking completion keeps the replacement from starting another filtering round.
        ReflectionHelpers.setField(box, "mBlockCompletion", true);
        ReflectionHelpers.callInstanceMethod(box, "replaceText", ReflectionHelpers.ClassParameter.from(CharSequence.class, chosen));
        ReflectionHelpers.setField(box, "mBlockCompletion", false);
        // onItemClick needs an AdapterView, and a bare ListView over the same adapter makes
        // position 0 the chosen item.
        ListView suggestions = new ListView(comments);
        suggestions.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        String tag = "tag" + word();
        // The trailing space ends the tag word.
        box.append("#" + tag + " ");
        comments.findViewById(R.id.btn_send).performClick();

        String shown = "@" + handle + "_Ro";
        TextView text = waitForText(comments.findViewById(R.id.list_comment), shown);
        Spanned spans = (Spanned) text.getText();
        // There is one clickable callout for the mention and one for the tag.
        assertEquals(1, spans.getSpans(0, spans.length(), CalloutLink.class).length);
        assertEquals(1, spans.getSpans(0, spans.length(), HashTag.class).length);

        Reply<JSONArray> stored = new Reply<>();
        Network.getComment(record.getString("_id"), 0, stored, stored);
        JSONObject comment = stored.get().getJSONObject(0);
        // The stored text is what the box held, including the trailing space.
        assertEquals("Great take " + shown + " #" + tag + " ", comment.getString("text"));
        // The tag array carries the mentioned user's id, which comes from the chosen suggestion.
        assertEquals(mentioned.getString("_id"), comment.getJSONArray("tag").getString(0));

        // a tap on the mention opens the user's page, a tap on the tag searches for it
        spans.getSpans(0, spans.length(), CalloutLink.class)[0].onClick(text);
        // getNextStartedActivity also removes the intent, so the next call sees only the search.
        Intent page = shadowOf(comments).getNextStartedActivity();
        assertEquals(MyPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(mentioned.getString("_id"), page.getStringExtra("idname"));
        spans.getSpans(0, spans.length(), HashTag.class)[0].onClick(text);
        Intent search = shadowOf(comments).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(tag, search.getStringExtra("query"));
    }

    @Test
    public void theAuthorDeletesTheirComment() throws Exception {
        final JSONObject record = ServerData.upload(ServerData.register("Singer"), "Song", 1);
        ServerData.signIn("Regretful");
        Reply<JSONObject> written = new Reply<>();
        // an @ word no user was picked for stays plain text
        Network.writeComment(record.getString("_id"), "oops @nobody", new java.util.ArrayList<String>(), written, written);
        // The comment is written before the screen opens, so it arrives with the first load.
        written.get();

        CommentActivity comments = openComments(record.getString("_id"));
        final ListView list = (ListView) comments.findViewById(R.id.list_comment);
        TextView text = waitForText(list, "oops @nobody");
        // The row is the text's parent when that parent is a direct child of the list, and
        // otherwise the list's first child.
        View row = list.getChildAt(list.indexOfChild((View) text.getParent()) >= 0 ? list.indexOfChild((View) text.getParent()) : 0);
        row.findViewById(R.id.btn_comment_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count includes header and footer views, so they are subtracted, and
                // the wait ends when no comment row is left.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0;
            }
        });
        Reply<JSONArray> left = new Reply<>();
        Network.getComment(record.getString("_id"), 0, left, left);
        assertEquals(0, left.get().length());
    }

    @Test
    public void theNextPageAfterAnOwnPostHoldsEachCommentOnce() throws Exception {
        JSONObject record = ServerData.upload(ServerData.register("Singer"), "Song", 1);
        ServerData.signIn("Chatty");
        // Texts run from note 01 to note 21. The zero padding keeps each one unique under
        // substring search, where "note 1" would also match "note 10" to "note 19".
        for (int i = 1; i <= 21; i++) {
            Reply<JSONObject> written = new Reply<>();
            Network.writeComment(record.getString("_id"), String.format("note %02d", i), new java.util.ArrayList<String>(), written, written);
            written.get();
        }
        CommentActivity comments = openComments(record.getString("_id"));
        final ListView list = (ListView) comments.findViewById(R.id.list_comment);
        waitForText(list, "note 21");
        ((TextView) comments.findViewById(R.id.ed_refly)).setText("fresh");
        // The own post is added before the next page is fetched.
        comments.findViewById(R.id.btn_send).performClick();
        waitForText(list, "fresh");
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Selecting the last row on every poll scrolls to the end, so the list keeps
                // reaching its end until note 01 is shown.
                list.setSelection(list.getCount() - 1);
                return ServerData.find(list, "note 01") != null;
            }
        });
        // 21 notes plus "fresh" makes 22 rows, so any comment listed twice would raise the count.
        assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aHashtagListsItsRecords() throws Exception {
        String tag = "tag" + word();
        ServerData.upload(ServerData.register("Tagger"), "Tagged song", 1, tag);
        ServerData.upload(ServerData.register("Other"), "Untagged song", 1, "else");
        ServerData.signIn("Browser");
        HashtagActivity page = Robolectric.buildActivity(HashtagActivity.class,
                new Intent().putExtra("hashtag", tag)).setup().get();
        waitForText(page, "Tagged song");
        // The other record, tagged "else", must not appear anywhere on the page.
        assertEquals(null, ServerData.find(page.getWindow().getDecorView(), "Untagged song"));
    }

    @Test
    public void eachMentionKeepsItsUserWhenOthersArePastedOrDeleted() {
        CalloutData callout = new CalloutData();
        UserData mia = new UserData();
        mia.userID = "mia";
        // The text becomes "@mia", and mia is attached at 4, the end of that word.
        callout.edit(0, 0, "@mia");
        callout.add(mia, 4);
        // two mentions pasted in front at once
        callout.edit(0, 6, "@x @y @mia");
        // toIDArray holds one entry per @ word in text order, with an empty string where no user
        // was chosen.
        assertEquals(Arrays.asList("", "", "mia"), callout.toIDArray());
        // one typed at the end, then deleted again
        callout.edit(10, 13, "@x @y @mia @z");
        // Removing "@z" from the end must leave mia's entry in place.
        callout.edit(11, 13, "@x @y @mia ");
        assertEquals(Arrays.asList("", "", "mia"), callout.toIDArray());
    }

    @Test
    public void theTokenizerTakesWordsStartingWithAtOrHash() {
        CalloutTokenizer tokenizer = new CalloutTokenizer();
        String text = "hi @mi and #ro";
        // In "hi @mi and #ro" the @ is at 3, so a cursor at 6, just after "@mi", starts its token
        // there.
        assertEquals(3, tokenizer.findTokenStart(text, 6));
        // From 4, inside "@mi", the token ends at the space at 6.
        assertEquals(6, tokenizer.findTokenEnd(text, 4));
        // At the end, 14, the token is "#ro", which starts at 11.
        assertEquals(11, tokenizer.findTokenStart(text, text.length()));
        // a plain word is no token: the start stays at the cursor
        assertEquals(10, tokenizer.findTokenStart(text, 10));
        // terminateToken puts the @ in front and a space after the chosen name.
        assertEquals("@mia_ro ", tokenizer.terminateToken("mia_ro").toString());
        // A lone @ is already a token that starts at 0.
        assertTrue(tokenizer.findTokenStart("@", 1) == 0);
    }
}
