/*
 * Shows one event: its title and tag chips, an HTML description in a WebView, and a comment list
 * whose header holds an input that supports @ mentions. The event is taken from the cache in
 * EventPageController.events under the intent's "_id" extra, loaded from the server first when
 * absent, and showEvent builds the page from it. Comments live in the static
 * CommentAdapter.commentList, which loadComments, sendComment and deleteComment change before
 * telling controller.adapter to redraw. A single sending flag keeps these calls from overlapping:
 * loadComments and sendComment refuse to start while it is set, and deleteComment holds it for the
 * length of its dialog and request. CalloutData follows mentions as the text is edited, and its
 * ids go out with each new comment.
 */
package com.torrevio.torrevio.ui.mainpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.EventPageController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.CalloutData;
import com.torrevio.torrevio.model.CommentData;
import com.torrevio.torrevio.model.EventInfo;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.comment.CalloutCommentAdapter;
import com.torrevio.torrevio.ui.etc.ReportActivity;
import com.torrevio.torrevio.ui.mainpage.adapter.CommentAdapter;
import com.torrevio.torrevio.ui.widget.FlowLayout;
import com.torrevio.torrevio.util.CalloutTokenizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainEventActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private EventPageController controller;

    private WebView descriptionView;
    private RoundedCornerNetworkImageView authorImage;
    private LinearLayoutManager layoutManager;
    private EventInfo event;

    private ArrayList<CommentData> comments = new ArrayList<>();

    // mention list
    private MultiAutoCompleteTextView messageInput;
    private TextView sendButton;
    /**
     * Records mentioned users with cursor offsets; onTextChanged reports every edited range to it.
     */
    private CalloutData mentionTracker = new CalloutData();

    private boolean sending = false;


    public void insertMention(UserData mentionedUser) {
            if(mentionedUser.name.contains(" ")){
                String userName = mentionedUser.name.replaceAll(" ", "_");

                if(messageInput.length() == 0)
                    messageInput.setText("@" + userName + " ");
                else
                    messageInput.append("@" + userName + " ");
            }else {
                if (messageInput.length() == 0)
                    messageInput.setText("@" + mentionedUser.name + " ");
                else
                    messageInput.append("@" + mentionedUser.name + " ");
            }

        messageInput.setSelection(messageInput.length());
        // setSelection on the previous line moves the cursor to the end, so the offset stored with
        // the user is the one just after the trailing space.
        mentionTracker.add(mentionedUser, messageInput.getSelectionStart());
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Replaces the whole comment list with the server's reply. On reply a new list is filled, and
     * commentCount is set to the number of objects returned, e.g. 12 objects give commentCount 12.
     * The finally block redraws, stops the refresh spinner and clears sending whether or not
     * parsing finished; the error path clears sending and the spinner too.
     */
    public void loadComments(String eventID, int skip, int limit) {
        if(sending)
            Toast.makeText(getApplicationContext(), "Message is sending...", Toast.LENGTH_SHORT).show();
        else {
            sending = true;
            // commentList can be null before the first reply, and it is only cleared when it holds
            // items.
            if (CommentAdapter.commentList != null && !CommentAdapter.commentList.isEmpty())
                CommentAdapter.commentList.clear();
            Network.getEventComments(eventID, skip, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray result) {
                    try {
                        CommentAdapter.commentList = new ArrayList<>();
                        event.commentCount = result.length();
                        for(int i = 0; i < event.commentCount; i++){
                            JSONObject commentJSON = result.getJSONObject(i);
                            CommentData comment = new CommentData(commentJSON);
                            CommentAdapter.commentList.add(comment);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        controller.adapter.notifyDataSetChanged();
                        controller.setRefreshing(false);
                        sending = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sending = false;
                    controller.setRefreshing(false);
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Posts the text together with the ids of the mentioned users taken from mentionTracker. On
     * success the server's copy of the comment goes to index 0, so the newest comment is listed
     * first, the count rises by one and the input is cleared. The finally block hides the
     * keyboard, scrolls, redraws and clears sending even when the reply does not parse.
     */
    public void sendComment(final String userID, String eventID, String contents){
        if(sending)
            Toast.makeText(getApplicationContext(), "Message is sending...", Toast.LENGTH_SHORT).show();
        else {
            sending = true;
            Network.postEventComment(userID, eventID, contents, mentionTracker.toIDArray(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        CommentData comment = new CommentData(json);
                        CommentAdapter.commentList.add(0, comment);
                        event.commentCount = event.commentCount + 1;
                        // Clearing the input also passes through onTextChanged, so
                        // mentionTracker.edit sees the whole old text removed.
                        messageInput.setText("");

                    } catch (JSONException e) {
                        e.getStackTrace();
                    } finally {
                        //hide keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                        // For any list size n this is n - (n - 1), which is 1, so the list scrolls
                        // to position 1.
                        int start = CommentAdapter.commentList.size() - (CommentAdapter.commentList.size()-1);
                        controller.recyclerView.scrollToPosition(start);
                        controller.adapter.notifyDataSetChanged();
                        controller.setRefreshing(false);

                        sending = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    sending = false;
                    controller.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Sets sending as soon as the dialog is built, so loadComments and sendComment refuse to run
     * while it is open. "No" clears the flag, and after "Yes" the request's success or error
     * callback clears it. On success the item at position is removed and commentCount drops by
     * one. position must still index the same comment when the reply arrives, because the list is
     * not searched by commentID.
     */
    public void deleteComment(final String eventID, final String commentID, final String userID, final int position){
         sending = true;
         AlertDialog.Builder confirm_dlg = new AlertDialog.Builder(this);
         confirm_dlg.setMessage(getApplicationContext().getString(R.string.CONFIRM_DELETE));
         confirm_dlg.setPositiveButton(getApplicationContext().getString(R.string.YES), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 Network.deleteEventComment(eventID, commentID, userID, new Response.Listener<String>() {
                     @Override
                     public void onResponse(String s) {
                         CommentAdapter.commentList.remove(position);
                         event.commentCount = event.commentCount - 1;
                         controller.adapter.notifyDataSetChanged();
                         sending = false;
                     }
                 }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError error) {
                         sending = false;
                     }
                 });
             }
         });

         confirm_dlg.setNegativeButton(getApplicationContext().getString(R.string.NO), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                sending = false;
                dialog.cancel();
             }
         });

        AlertDialog dialog = confirm_dlg.create();
        dialog.show();
     }



    @Override
    public void finish() {
        // The closing animation set right after finish is the reverse of the opening one set in
        // onCreate.
        super.finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Title display is turned off here and turned back on in showEvent once the event title is
     * known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_main);

        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        final Toolbar toolbar = getActionBarToolbar();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.community_menu_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOverflowIcon(((getResources().getDrawable(R.drawable.community_more_toolbar))));
        controller = new EventPageController();
        controller.setActivity(this);
        controller.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_main_event);
        controller.swipeLayout.setOnRefreshListener(this);

        // Inflated with the swipe layout only as a source of layout parameters, since attachToRoot
        // is false. CommentAdapter receives this view, and the input, send button, tag container
        // and description are all found inside it.
        final View headView = LayoutInflater.from(this).inflate(R.layout.community_board_detail_header, controller.swipeLayout, false);
        authorImage = (RoundedCornerNetworkImageView) headView.findViewById(R.id.author_profile);
        authorImage.setCircular(true);

        descriptionView = (WebView) headView.findViewById(R.id.hashtag_description);
        // The event is read from EventPageController.events under the "_id" extra. When it is not
        // cached there yet, the events are loaded and the page is built from the reply.
        final String id = getIntent().getStringExtra("_id");
        event = (EventInfo) EventPageController.events.get(id);
        if (event != null) {
            showEvent(toolbar, headView);
        } else {
            EventPageController.load(new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The lookup is repeated after loading; if the id is still absent, or the load
                    // fails, no page content is built.
                    event = (EventInfo) EventPageController.events.get(id);
                    if (event != null)
                        showEvent(toolbar, headView);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });
        }
    }

    /**
     * Needs a non-null event. Builds the tag chips, the comment list with its header, the WebView
     * description and the mention input, then loads comments with skip 0 and limit 100.
     */
    private void showEvent(Toolbar toolbar, View headView) {
        toolbar.setTitle(event.title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_100));

        // flow layout --------------------------------------------------------------------
        controller.flowContainer = (ViewGroup) headView.findViewById(R.id.flow_container);
        // setFlag is called on the class, so its value is shared; onResume sets the same value 2
        // again.
        FlowLayout.setFlag(2);
        // With no tags the container is hidden. Otherwise each tag becomes a view from
        // controller.createTagView with its index, e.g. three tags give views 0, 1 and 2, each
        // wrapping its content.
        if(event.tags.size() == 0) {
            controller.flowContainer.setVisibility(View.GONE);
        } else {
            controller.flowContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < event.tags.size(); i++) {
                controller.flowContainer.addView(controller.createTagView("" + event.tags.get(i).toString(), i), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        String eventTitle = event.title.toString();
        if (eventTitle != null) {
            getSupportActionBar().setTitle(eventTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        controller.recyclerView = (RecyclerView) findViewById(R.id.lists);
        controller.adapter = new CommentAdapter(this, headView, event, controller);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        controller.recyclerView.setLayoutManager(layoutManager);
        controller.recyclerView.setAdapter(controller.adapter);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on updates.
        controller.recyclerView.setHasFixedSize(true);
        controller.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // add header
        String header = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
                "<style>img{max-width:100%;height:auto !important;} span{!important;} iframe{margin-left:0% !important; max-width:100% !important; height:auto !important; scrolling:no !important} </style></head>"
                + "<body style='margin:0; !important padding:1px; !important'>";
        String content = header + event.description.toString();
        content += "</body></html>";

        // enable scroll bar on webview
        descriptionView.setScrollbarFadingEnabled(false);
        descriptionView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // false clears only the in-memory resource cache, not files on disk.
        descriptionView.clearCache(false);

        descriptionView.getSettings().setDomStorageEnabled(true);
        // Enable Javascript
        descriptionView.getSettings().setJavaScriptEnabled(true);
        descriptionView.getSettings().setLoadWithOverviewMode(true);
        descriptionView.setSoundEffectsEnabled(false);
        descriptionView.getSettings().setUseWideViewPort(true);
        descriptionView.getSettings().setMinimumFontSize(15);

        // Mixed content mode exists only from Lollipop (API 21) on; compatibility mode lets some
        // http content load inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            descriptionView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        descriptionView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();

            }
        });

        // listener for customized webviewClient
        descriptionView.setWebViewClient(new WebViewClient() {
            // The page's own title is used only while the action bar title is still null.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // if no title is set yet, use the page title
                if(MainEventActivity.this.getSupportActionBar().getTitle() == null) {
                    MainEventActivity.this.getSupportActionBar().setTitle(view.getTitle());       // Title : navigation bar
                    MainEventActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(true);

                }
            }

        });

        try{
            // A null base URL loads the page as about:blank, so relative links in the description
            // have no base to resolve against.
            descriptionView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }catch(Exception e){
            e.printStackTrace();
        }

        messageInput = (MultiAutoCompleteTextView) headView.findViewById(R.id.send_msg);
        // Starts with an empty user array and shares mentionTracker. It gets the cursor position
        // through the listener set next.
        CalloutCommentAdapter mentionAdapter = new CalloutCommentAdapter(this, R.layout.item_comment_suggest, new UserData[0], mentionTracker);
        mentionAdapter.setCursorPositionListener(new CalloutCommentAdapter.CursorPositionListener() {
            @Override
            public int currentCursorPosition() {
                return messageInput.getSelectionStart();
            }
        });

        messageInput.setAdapter(mentionAdapter);
        messageInput.setTokenizer(new CalloutTokenizer());
       // On every change all colour spans are removed, then each "@" or "#" run of non-space
       // characters followed by a space is coloured blue. For example, in "hi @Ann_Lee #tag" only
       // "@Ann_Lee " is coloured, because "#tag" has no trailing space yet.
       messageInput.addTextChangedListener(new TextWatcher() {
           @Override
           public void afterTextChanged(Editable s) {
               ForegroundColorSpan[] fcs = s.getSpans(0, s.length() - 1,
                       ForegroundColorSpan.class);
               for (int i = 0; i < fcs.length; i++) {
                   s.removeSpan(fcs[i]);
               }

               // highlight mentions and hashtags
               Pattern myPattern = Pattern.compile("[@#][^\\s]+ ");
               Matcher matcher = myPattern.matcher(s);

               while (matcher.find()) {
                   ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                   s.setSpan(foregroundSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
               }
           }

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Runs before afterTextChanged and passes the replaced range with the full new
               // text, e.g. deleting two characters at offset 5 reports 5 to 7.
               mentionTracker.edit(start, start+before, s.toString());
           }

       });

        messageInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // AutoCompleteTextView inserts the chosen text before calling this listener, so
                // the offset recorded is the cursor position after the insertion.
                UserData mentionObj = (UserData)adapterView.getItemAtPosition(position);
                mentionTracker.add(mentionObj, messageInput.getSelectionStart());
            }
        });

        sendButton = (TextView) headView.findViewById(R.id.send_btn);
        // Blank or whitespace-only input is not sent, and a click does nothing while sending is
        // set. The untrimmed text is what gets posted.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sending) {
                    if (messageInput.getText().toString().trim().length() > 0)
                        sendComment(AuthUserData.userData.userID, event.id, messageInput.getText().toString());
                }
            }
        });

        loadComments(event.id.toString(), 0, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a comment still sending answers no screen
        RequestManager.cancelRequestQueue(Arrays.asList("tag_postEventComment"));
        mentionTracker = null;
        messageInput = null;
        sendButton = null;
    }

    /**
     * Report opens ReportActivity with content type "event" and the event id. Share sends a
     * plain-text link ending in event.getSharePath() as an ACTION_SEND intent. Both mark the item
     * handled by returning true, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle action bar item clicks here. The action bar will
        // automatically handle clicks on the home/up button, so long
        // as you specify a parent activity in androidmanifest.xml.
        int id = item.getItemId();

        switch(id) {
            case R.id.menu_more_report_item :
                Intent intent_report = new Intent(this, ReportActivity.class);
                intent_report.putExtra("contentType", "event");
                intent_report.putExtra("contentID", event.id);
                startActivity(intent_report);
                break;

            case R.id.menu_share_item :
                String text =  "https://www.share.example/" + event.getSharePath();
                if(text != null) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    share.setType("text/plain");
                    startActivity(share);
                }
                break;

            default :
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRefresh() {
        loadComments(event.id.toString(), 0, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // descriptionView is assigned in onCreate before the event is looked up, so it exists here
        // even when showEvent has not run.
        descriptionView.onPause();

    }
    @Override
    protected void onResume() {
        super.onResume();
        FlowLayout.setFlag(2);
    }

}
