/*
 * Shows the comment thread of one record, posts and removes comments, and lets the user call out
 * other users with '@' while typing. onCreate reads the record id and counts from the launching
 * Intent, requests the first page, and wires the reply field to CalloutCommentAdapter. A
 * CalloutData, kept in step with the text by a text watcher and an item-click listener, is shared
 * with that adapter. getComment, writeComment, removeComment and onScroll share the paging state:
 * a full page advances mFrom, each own post or removal shifts it by one, and onScroll requests the
 * next page only while mLockListView is false. Successful posts and removals send a local
 * record-update broadcast.
 */
package com.torrevio.torrevio.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.CalloutData;
import com.torrevio.torrevio.model.CommentData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.CalloutTokenizer;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Log tag passed to Logger.debug.
     */
    private final String TAG = "CommentActivity";

    private TextView mTitle;
    private ImageButton mBack;
    private ImageButton mSearch;
    private ImageButton mNotifi;

    private NetworkImageView mBgView;

    private ImageButton mSend;
    private MultiAutoCompleteTextView mRefly;
    private ListView mListView;

    private LinearLayout mFooterLoading;
    private ImageView mFooterLoadingIcon;

    private ArrayList<CommentData> mCommentList;
    private CommentAdapter mAdapter;

    /**
     * Id of the record whose comments are shown; sent with every load and post.
     */
    String recordID;
    String imageUrl;
    /**
     * Comment count from the launching Intent, kept current by posts and removals on this screen.
     */
    int reflyCount;
    int reflyPosition;
    int groupPosition;
    /**
     * Net number of comments added on this screen: up one per post, down one per removal.
     */
    int addCount;

    /**
     * Server offset of the next page to request.
     */
    int mFrom;
    /**
     * Page size; a page of exactly this many unlocks further paging.
     */
    int mCount;

    /**
     * True while a page request is out or after a short page, blocking onScroll from requesting
     * more.
     */
    private boolean mLockListView;
    private boolean mEnd;
    /**
     * Set while a post is in flight, so a second tap on send does not post the text again.
     */
    private boolean isSending = false;

    /**
     * Client for the App Indexing API, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    /**
     * Tracks the callouts in the reply text; shared with the suggestion adapter and updated by the
     * text watcher and item clicks.
     */
    private CalloutData callout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Opening slides in from the bottom; finish plays the reverse.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back_down);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordID = getIntent().getStringExtra("recordID");
        imageUrl = getIntent().getStringExtra("imageUrl");
        // Missing extras default to 0.
        reflyCount = getIntent().getIntExtra("reflyCount", 0);
        reflyPosition = getIntent().getIntExtra("position", 0);
        groupPosition = getIntent().getIntExtra("groupPosition", 0);
        addCount = 0;

        mFrom = 0;
        mCount = 20;
        mLockListView = true;
        mEnd = false;

        mBgView = (NetworkImageView) findViewById(R.id.comment_bg);
        String url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(imageUrl));
        mBgView.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());

        // The first page is requested before mCommentList and mAdapter are created while its
        // listener uses both, so it relies on the response arriving after onCreate returns.
        getComment(recordID, 0, mCount);

        mCommentList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.list_comment);
        mListView.setOnScrollListener(this);
        mAdapter = new CommentAdapter(this, mCommentList, recordID);
        mListView.setAdapter(mAdapter);

        mFooterLoading = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_loading, null);
        mFooterLoadingIcon = (ImageView) mFooterLoading.findViewById(R.id.loading_icon);
        if (mFooterLoading != null && mFooterLoadingIcon != null) {
        }

        // multi auto-complete input
        mRefly = (MultiAutoCompleteTextView) findViewById(R.id.ed_refly);

        this.callout = new CalloutData();

        // Starts with no users; suggestions come only from the filter's network search.
        CalloutCommentAdapter calloutAdapter = new CalloutCommentAdapter(this, R.layout.item_comment_suggest, new UserData[]{}, callout);
        // The adapter's filter reads the cursor from here to ask callout whether it sits inside an
        // existing callout.
        calloutAdapter.setCursorPositionListener(new CalloutCommentAdapter.CursorPositionListener() {
            @Override
            public int currentCursorPosition() {
                return mRefly.getSelectionStart();
            }
        });
        mRefly.setAdapter(calloutAdapter);
        mRefly.setTokenizer(new CalloutTokenizer());

        mRefly.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors every edit into callout: the old range from start to start+before is
                // replaced, with the whole new text passed along, e.g. typing one character at 5
                // gives edit(5, 5, text).
                CommentActivity.this.callout.edit(start, start + before, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All foreground colors are cleared and reapplied on each change, so spans do not
                // pile up or stay on text that no longer matches.
                ForegroundColorSpan[] spans = s.getSpans(0, s.length() - 1, ForegroundColorSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }

                // Only '@' or '#' tokens followed by a space are colored, the space included: in
                // "@ab cd" the four characters "@ab " turn blue, while a token still being typed
                // at the end stays plain until a space follows it.
                Pattern pattern = Pattern.compile("[@#][^\\s]+ ");
                Matcher m = pattern.matcher(s);
                while (m.find()) {
                    ForegroundColorSpan tagColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                    s.setSpan(tagColorSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        });

        mRefly.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserData userData = (UserData) parent.getItemAtPosition(position);
                // The chosen user is recorded with the cursor position at the time of the click,
                // so CalloutData can place it in the text.
                CommentActivity.this.callout.add(userData, mRefly.getSelectionStart());
            }
        });

        mSend = (ImageButton) findViewById(R.id.btn_send);
        mSend.setOnClickListener(this);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Ignored while a post is pending; the keyboard is hidden only when a post starts.
                if(isSending == false)  {
                    writeComment(recordID, mRefly.getText().toString());
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(mRefly.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Locks paging and shows the footer until the answer comes; count is only compared with the
     * page length, since Network.getComment receives just the offset.
     */
    public void getComment(String musicID, final int from, final int count) {
        mLockListView = true;
        setFooterLoading(true);
        Network.getComment(musicID, from, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                setFooterLoading(false);

                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        CommentData comment = new CommentData(json);
                        mCommentList.add(comment);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A full page advances the offset to the comments held, own posts and removals
                // included, and unlocks paging, e.g. a page of 20 with 40 comments held gives
                // mFrom 40. A short page leaves paging locked for good.
                if (jsonArray.length() == count) {
                    mFrom = mCommentList.size();
                    mLockListView = false;
                } else {
                    mLockListView = true;
                }
            }
        }, new Response.ErrorListener() {
            // On error the lock stays set, so scrolling does not retry the page.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                setFooterLoading(false);
            }
        });
    }

    /**
     * callout.toIDArray() sends the ids of the users called out in the text along with it.
     */
    public void writeComment(final String musicID, String text) {
        isSending = true;
        final Activity activity = this;
        Network.writeComment(musicID, text, this.callout.toIDArray(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                isSending = false;
                reflyCount++;
                addCount++;

                try {
                    CommentData comment = new CommentData(jsonObject);
                    // The new comment goes to the top. reflyCount and addCount track posts made on
                    // this screen; the next page starts one further on the server.
                    mCommentList.add(0, comment);
                    mFrom++;

                    // Clearing the field runs the text watcher, which passes the removal of the
                    // whole text to callout and drops the colors.
                    mRefly.setText("");
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.getStackTrace();
                    Logger.debug(TAG, e.toString());
                } finally {
                    // Broadcast in finally, so listeners are told to refresh even when the
                    // returned comment fails to parse.
                    Intent intentBroadcast = new Intent("com.torrevio.torrevio.broadcast.record.update");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intentBroadcast);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On failure the text stays in the field and send works again.
                isSending = false;
            }
        });
    }

    /**
     * index must still point at the same comment when the response arrives, since the list is
     * changed by position then; a failed removal is ignored.
     */
    public void removeComment(String authorID, String commentID, String musicID, final int index) {
        final Activity activity = this;
        Network.removeComment(authorID, commentID, musicID, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                reflyCount--;
                addCount--;
                mCommentList.remove(index);
                // One fewer comment now sits before the server offset, so the next page does not
                // skip one.
                mFrom--;
                mAdapter.notifyDataSetChanged();

                Intent intentBroadcast = new Intent("com.torrevio.torrevio.broadcast.record.update");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intentBroadcast);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // itemCount is the first-visible index at which the last row shows: 40 rows with 8 visible
        // give 32, so reaching first row 32 loads the page from mFrom; an empty list never
        // triggers.
        int itemCount = totalItemCount - visibleItemCount;

        if (firstVisibleItem >= itemCount && totalItemCount != 0 && !mLockListView && !mEnd) {
            getComment(recordID, mFrom, mCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and the home item both go through finish, so every exit plays the slide-out
        // animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connected here and disconnected in onStop, pairing the two over the screen's visible
        // lifetime.
        client.connect();
        Action.newAction(
                Action.TYPE_VIEW,
                "Comment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.torrevio.torrevio.ui.comment/http/host/path")
        );
    }

    @Override
    public void onStop() {
        super.onStop();

        Action.newAction(
                Action.TYPE_VIEW,
                "Comment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.torrevio.torrevio.ui.comment/http/host/path")
        );
        client.disconnect();
    }

    /**
     * Shows or hides the loading footer; does nothing before mListView and the footer exist, as on
     * the first getComment call from onCreate.
     */
    public void setFooterLoading(boolean isLoading) {
        if (mListView != null && mFooterLoading != null) {
            if (isLoading) {
                mFooterLoading.setVisibility(View.VISIBLE);
            } else {
                mFooterLoading.setVisibility(View.GONE);
            }
        }
    }
}
