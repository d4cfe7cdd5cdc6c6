/*
 * Shows a paged comment thread for one user's board over a background image, and lets the user
 * post new comments with @ and # tags or remove existing ones. Pages are fetched from the network
 * and appended to the shared comments list that backs the adapter. Scrolling to the end of the
 * list asks for the next page at offset loadedCount. Posting and removing shift that offset by one
 * each, so the next page lines up with what the server holds. The input field autocompletes users,
 * and mentionHelper tracks the edits and chosen users whose IDs are sent with each post. Every way
 * out of the screen goes through finish, which reopens MyPageActivity.
 */
package com.torrevio.torrevio.ui.comment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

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
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.util.CalloutTokenizer;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionActivity extends BaseActivity implements OnClickListener, OnScrollListener {
    private final String tag = "CommentActivity";

    private NetworkImageView background;
    private MultiAutoCompleteTextView commentInput;
    private ImageButton sendButton;

    /**
     * Starts from the "reflyCount" extra, then goes up by one for each successful post and down by
     * one for each successful removal.
     */
    int replyCount;
    /**
     * Changes exactly as replyCount does but starts at 0, so it holds the net number of comments
     * added on this screen.
     */
    int commentCount;
    int position;
    String userName;
    String userId;
    private ListView commentList;
    private ArrayList<CommentData> comments;
    private CommentAdapter adapter;
    /**
     * True while a page request is in flight and also after a page came back shorter than
     * requested; onScroll fetches only while it is false.
     */
    private boolean loading;
    /**
     * Offset sent with the next page request, counted in comments as the server orders them.
     */
    int loadedCount;
    private boolean exhausted;
    int pageSize;
    private LinearLayout loadingFooter;
    /**
     * Set while a post is in flight, so that onClick ignores further taps on send.
     */
    private boolean sending = false;

    private ImageView loadingIcon;

    private CalloutData mentionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discussion);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back_down);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userName=getIntent().getStringExtra("userName");
        userId = getIntent().getStringExtra("userID");
        imageUrl =getIntent().getStringExtra("imageUrl");
        replyCount = getIntent().getIntExtra("reflyCount", 0);
        position = getIntent().getIntExtra("position",0);
        commentCount=0;
        loadedCount =0;
        pageSize=20;
        // Blocks onScroll until the first page has answered.
        loading=true;
        exhausted=false;

        background = (NetworkImageView) findViewById(R.id.comment_bg);
        String backgroundUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(imageUrl));
        background.setImageUrl(backgroundUrl, ImageCacheManager.getInstance().getImageLoader());

        // This runs before commentList, loadingFooter and comments are assigned, so showLoading
        // does nothing on this call. The response is handled later, once the list exists.
        loadComments(userId, 0, pageSize);

        comments = new ArrayList<>();

        commentList = (ListView) findViewById(R.id.list_comment);
        commentList.setOnScrollListener(this);
        adapter = new CommentAdapter(this, comments, userId);
        commentList.setAdapter(adapter);

        loadingFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_loading, null);
        loadingIcon = (ImageView) loadingFooter.findViewById(R.id.loading_icon);
        if (loadingFooter != null && loadingIcon != null) {
            loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate360));
            commentList.addFooterView(loadingFooter);
        }


        commentInput = (MultiAutoCompleteTextView) findViewById(R.id.ed_refly);

        mentionHelper = new CalloutData();
        // This local adapter hides the field of the same name. Only the autocomplete uses
        // it, and it starts with no users.
        CalloutCommentAdapter adapter = new CalloutCommentAdapter(this, R.layout.item_comment_suggest, new UserData[0], mentionHelper);
        // Lets the autocomplete adapter read the caret position of the input field whenever it
        // needs it.
        adapter.setCursorPositionListener(new CalloutCommentAdapter.CursorPositionListener() {
            @Override
            public int currentCursorPosition() {
                return commentInput.getSelectionStart();
            }
        });

        commentInput.setAdapter(adapter);
        commentInput.setTokenizer(new CalloutTokenizer());
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports the replaced range [start, start + before) and the full new text, so
                // mentionHelper can keep its record of mentions in step with the typed text.
                mentionHelper.edit(start, start + before, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears every colour span and then recolours from scratch, so a tag that stops
                // matching loses its colour. For example, "hi @sam ok" colours "@sam " including
                // the trailing space, while a final "@sam" with no space stays plain until a space
                // is typed.
                ForegroundColorSpan[] spans = s.getSpans(0, s.length() - 1, ForegroundColorSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }

                Pattern p = Pattern.compile("[@#][^\\s]+ ");
                Matcher m = p.matcher(s);
                while (m.find()) {
                    // With EXCLUSIVE_INCLUSIVE, text typed right after a match joins its span
                    // until the next pass recomputes the spans.
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        });
        commentInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserData user = (UserData) parent.getItemAtPosition(position);
                // Passes the chosen user and the cursor position to mentionHelper; postComment
                // sends its toIDArray().
                mentionHelper.add(user, commentInput.getSelectionStart());
            }
        });

        sendButton = (ImageButton) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * The limit is not sent to the server. It is only compared with the size of the returned page
     * to decide whether more pages may exist.
     */
    public void loadComments(String id, final int offset, final int limit) {
        loading=true;
        showLoading(true);
        Network.getDiscussion(id, offset, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                showLoading(false);
                System.out.println("FATAL : " + jsonArray.toString());
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        CommentData comment = new CommentData(json);
                        // Parsed comments are appended after those already held, keeping server
                        // order.
                        comments.add(comment);
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A full page (for example 20 items for limit 20) records loadedCount, the
                // comments held with own posts and removals, and allows the next fetch. A short
                // page leaves loading true, so scrolling asks for nothing more.
                if (jsonArray.length() == limit){
                    loadedCount = comments.size();
                    loading = false;
                }else{
                    loading = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                // scrolling asks for the page again
                loading = false;
                SingleToast.show(DiscussionActivity.this, getString(R.string.alert_network_err), Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * The mention IDs are taken from mentionHelper at call time and sent together with the text.
     */
    public void postComment(String boardUserId, String comment) {
        sending = true;
        Network.writeDiscussion(boardUserId, comment, mentionHelper.toIDArray(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                sending = false;
                replyCount += 1;
                commentCount += 1;
                try {
                    CommentData comment = new CommentData(jsonObject);
                    // The new comment goes to the top of the list, ahead of the loaded pages.
                    comments.add(0, comment);
                    // the next page starts one further on the server
                    loadedCount++;
                    commentInput.setText("");
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.getStackTrace();
                    Logger.error(tag, e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Clearing the flag allows another try. The typed text is kept because it is only
                // cleared on success.
                sending = false;
            }
        });
    }

    /**
     * position is the index in comments when the call is made. The item is removed only after the
     * server confirms, and it is removed at that same index.
     */
    public void deleteComment(String boardUserId, String commentId, String token, final int position) {
        Network.removeDiscussion(boardUserId, commentId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                replyCount -= 1;
                commentCount -= 1;
                comments.remove(position);
                loadedCount--;
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    public void showLoading(boolean show) {
        // Both views may still be null during the first load in onCreate.
        if (commentList != null && loadingFooter != null) {
            if (show) {
                loadingFooter.setVisibility(View.VISIBLE);

            } else {
                loadingFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        Intent i = new Intent(DiscussionActivity.this, MyPageActivity.class);
        // CLEAR_TOP removes any activities above an existing MyPageActivity in its task rather
        // than stacking a new one on top.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("idname",userName);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Routed through finish instead of the default, so going back also reopens MyPageActivity.
        finish();
    }

    String imageUrl;


    private GoogleApiClient apiClient;


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_send:
                if (!sending) {
                    // The keyboard is hidden only when a post actually starts.
                    postComment(userId, commentInput.getText().toString());
                    ((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem >= totalItemCount-visibleItemCount && totalItemCount != 0 && !loading && !exhausted) {
            loadComments(userId, loadedCount, pageSize);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects the app-indexing client while the screen is visible; onStop disconnects it.
        apiClient.connect();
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
        apiClient.disconnect();
    }
}
