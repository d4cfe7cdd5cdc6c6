/*
 * Shows a full-screen player page for one record passed in the launching intent, and drives the
 * app-wide player service from it. onCreate binds the views, builds the tag chips and a clickable
 * hashtag line, then calls setPlayer, which fills the page from a RecordData; setBtn and
 * likeUpdate redraw the counts, the repeat and shuffle icons and the like state. While the
 * activity is resumed, a system broadcast receiver passes position, duration and pause state to
 * updatePlayer, which moves the controls only once this page has been tied to the service's
 * current record. A local refresh broadcast sets a flag, and the next onResume refetches the
 * record from the network. The options menu shares, edits, deletes or reports the record, and
 * opens a purchase page or a video, depending on the record's fields and on whether the signed-in
 * user is its first artist.
 */
package com.torrevio.torrevio.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.PlayerRetriever;
import com.torrevio.torrevio.PlayerService;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.album.DialogAddToAlbumFragment;
import com.torrevio.torrevio.ui.comment.CommentActivity;
import com.torrevio.torrevio.ui.etc.FullSizeImageActivity;
import com.torrevio.torrevio.ui.etc.ReportActivity;
import com.torrevio.torrevio.ui.etc.WebViewActivity;
import com.torrevio.torrevio.ui.hashtag.HashtagActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.upload.RecordEditActivity;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is its own click and seek bar listener, so onClick dispatches on view ids, and the
 * three seek bar callbacks share seekProgress and isSeeking.
 */
public class PlayerFullActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = "PlayerFullActivity";

    /**
     * Set to true in onCreate when the service is already playing this record, and again when the
     * play button starts it; nothing in this class sets it back to false. updatePlayer ignores
     * every playback broadcast until it is true.
     */
    private boolean isPlayingPage = false;
    /**
     * True from the start to the end of a touch drag, so updatePlayer does not pull the thumb away
     * from under the user's finger.
     */
    private boolean isSeeking = false;
    /**
     * These menu items are looked up in onCreateOptionsMenu, which hides every one of them except
     * report until the record's fields show they apply.
     */
    private MenuItem mDownloadItem;
    private MenuItem mReportItem;
    private MenuItem mEditItem;
    private MenuItem mDeleteItem;
    private MenuItem mYoutube;

    private NetworkImageView mPlayerImage;
    private NetworkImageView mPlayerBg;
    private TextView mPlayerTitle;
    private TextView mPlayerAuthor;
    private TextView mPlayerHit;
    private TextView mPlayerLike;
    private TextView mPlayerComment;
    private TextView mPlayerDescription;
    private TextView mPlayerDescriptionFull;
    private ProgressBar mPlayerProgressBar;
    private SeekBar mPlayerSeekBar;
    private TextView mPlayerCurrentTime;
    private TextView mPlayerDuration;
    private TextView mPlayerDescriptionFullTag;
    private TextView mPlayerDescriptionFullDate;

    private ImageButton mBtnBackward;
    private ImageButton mBtnPlay;
    private ImageButton mBtnForward;

    private RelativeLayout mBtnRepeat;
    private RelativeLayout mBtnShuffle;
    private RelativeLayout mBtnLike;
    private RelativeLayout mBtnComment;
    private RelativeLayout mBtnAdd;

    /**
     * The record currently on screen. setPlayer overwrites it, so after a skip, a rewind or a
     * refresh it can differ from the intent extra, and every later record ID comparison uses this
     * field.
     */
    private RecordData recordData;
    private RelativeLayout mPlayerContainerImage;
    private LinearLayout mPlayerContainerContent;
    private ScrollView mPlayerContainerDescription;
    private LinearLayout mPlayerContainerDescriptionTag;
    private ScrollView mPlayerContainerDescriptionFull;

    public PlayerFullActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Anonymous listeners capture this local so they can build intents with the activity as
        // their context.
        PlayerFullActivity activity = this;
        super.onCreate(savedInstanceState);
        // The page slides in from the bottom; the finish override plays the reverse animation when
        // it closes.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        setContentView(R.layout.activity_player_full);

        // Any exception during setup ends the activity in the catch below instead of showing a
        // half-built page. For example, a missing "recordData" extra leaves recordData null, and
        // the next read of one of its fields throws.
        try {
            Toolbar toolbar = getActionBarToolbar();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.toolbar_back_down);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            recordData = (RecordData) getIntent().getSerializableExtra("recordData");
            // Registered here and unregistered in onDestroy, not in onResume and onPause, so a
            // refresh notice is still caught while another activity covers this one.
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.refresh"));
            // When the service is already playing this record, the page is marked as tied to
            // playback so that broadcasts update the controls straight away.
            if (TorreVioApplication.playerService.getCurrentPlaying() != null
                    && TorreVioApplication.playerService.getCurrentPlaying().recordID.equals(recordData.recordID)) {
                isPlayingPage = true;
            }
            mPlayerImage = (NetworkImageView) findViewById(R.id.img_player_image);
            mPlayerImage.setBackgroundResource(R.color.black_100);
            mPlayerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, FullSizeImageActivity.class);
                    intent.putExtra("title", recordData.title);
                    // The original-size image is preferred, and the normal image URL is the
                    // fallback when recordData has no original.
                    if (recordData.imageOriginal != null) {
                        intent.putExtra("url", recordData.imageOriginal);
                    } else {
                        intent.putExtra("url", recordData.image);
                    }
                    startActivity(intent);
                }
            });

            mPlayerBg = (NetworkImageView) findViewById(R.id.img_player_bg);
            mPlayerBg.setBackgroundResource(R.color.black_100);

            mPlayerTitle = (TextView) findViewById(R.id.txt_record_title);
            // Selecting the view lets a long title scroll when the layout uses marquee
            // ellipsizing.
            mPlayerTitle.setSelected(true);
            mPlayerTitle.setOnClickListener(this);

            mPlayerAuthor = (TextView) findViewById(R.id.txt_record_author);
            mPlayerAuthor.setOnClickListener(this);

            mPlayerHit = (TextView) findViewById(R.id.txt_record_hit);
            mPlayerLike = (TextView) findViewById(R.id.txt_record_like);
            mPlayerComment = (TextView) findViewById(R.id.txt_record_comment);
            mPlayerDescription = (TextView) findViewById(R.id.txt_record_description);
            mPlayerDescription.setOnClickListener(this);

            mPlayerDescriptionFull = (TextView) findViewById(R.id.txt_record_description_full);
            mPlayerDescriptionFull.setOnClickListener(this);

            mPlayerCurrentTime = (TextView) findViewById(R.id.txt_player_current_time);
            mPlayerDuration = (TextView) findViewById(R.id.txt_player_duration);
            mPlayerContainerImage = (RelativeLayout) findViewById(R.id.container_player_image);
            mPlayerContainerContent = (LinearLayout) findViewById(R.id.container_player_content);
            mPlayerContainerDescription = (ScrollView) findViewById(R.id.container_player_description);
            mPlayerContainerDescriptionTag = (LinearLayout) findViewById(R.id.container_player_description_tag);
            mPlayerContainerDescriptionFull = (ScrollView) findViewById(R.id.container_player_description_full);
            mPlayerDescriptionFullTag = (TextView) findViewById(R.id.txt_record_description_full_tag);
            mPlayerDescriptionFullDate = (TextView) findViewById(R.id.txt_record_description_full_date);
            // The date is set only here and not in setPlayer, so it stays that of the intent's
            // record even after a skip or a refresh changes recordData.
            mPlayerDescriptionFullDate.setText(Utils.getDateString(recordData.createdAt));


            mPlayerSeekBar = (SeekBar) findViewById(R.id.seekBar_player);
            mPlayerSeekBar.setOnSeekBarChangeListener(this);
            // Swaps the thumb drawable on press and release. Returning false leaves the event to
            // SeekBar's own handling, so dragging and the change callbacks still work.
            mPlayerSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPlayerSeekBar.setThumb(getResources().getDrawable(R.drawable.player_bar_spot_p));
                            break;
                        case MotionEvent.ACTION_UP:
                            mPlayerSeekBar.setThumb(getResources().getDrawable(R.drawable.player_bar_spot));
                            break;
                    }
                    return false;
                }
            });

            mBtnBackward = (ImageButton) findViewById(R.id.btn_player_backward);
            mBtnBackward.setOnClickListener(this);
            mBtnPlay = (ImageButton) findViewById(R.id.btn_player_play);
            mBtnPlay.setOnClickListener(this);
            mBtnForward = (ImageButton) findViewById(R.id.btn_player_forward);
            mBtnForward.setOnClickListener(this);
            // Both the padded wrapper and the inner image button get the listener, and onClick
            // treats their ids alike, so a tap anywhere in the larger area changes the mode.
            mBtnRepeat = (RelativeLayout) findViewById(R.id.padding_btn_player_repeat);
            mBtnRepeat.setOnClickListener(this);
            ((ImageButton)findViewById(R.id.btn_player_repeat)).setOnClickListener(this);
            mBtnShuffle = (RelativeLayout) findViewById(R.id.padding_btn_player_shuffle);
            ((ImageButton)findViewById(R.id.btn_player_shuffle)).setOnClickListener(this);
            mBtnShuffle.setOnClickListener(this);


            mBtnLike = (RelativeLayout) findViewById(R.id.btn_record_like);
            mBtnLike.setOnClickListener(this);
            mBtnComment = (RelativeLayout) findViewById(R.id.btn_record_comment);
            mBtnComment.setOnClickListener(this);
            mBtnAdd = (RelativeLayout) findViewById(R.id.btn_record_add);
            mBtnAdd.setOnClickListener(this);

            // Must run after every view field above is bound, because setPlayer and setBtn write
            // into those views and read the service's retriever.
            setPlayer(recordData);
            //Tag 설정
            String description_full="";
            // Builds one string with each tag as "#tag" followed by two spaces, and records where
            // each "#tag" starts and ends. For example, tags ["rock","jazz"] give "#rock  #jazz
            // ", with spans from 0 to 5 and from 7 to 12, so the separating spaces stay
            // unclickable. With no tags, the full-description tag view is left as the layout set
            // it.
            if (recordData.tags.size()>0) {
                //어느부분부터 스타일링 할지 체크하는 어레이 리스트
                ArrayList<Integer> checkStartPositionList = new ArrayList<Integer>();
                ArrayList<Integer> checkEndPositionList = new ArrayList<Integer>();
                // For each tag, both positions start as the text length before that tag is
                // appended, so the end is worked out from the start below.
                int currentStartPosition = 0, currentEndPosition = 0;
                for (int k = 0; k < recordData.tags.size(); k++) {
                    currentStartPosition = description_full.length();
                    currentEndPosition = description_full.length();
                    // Only the first three tags become chips in the compact row; the
                    // full-description text lists all of them.
                    if(k<3)mPlayerContainerDescriptionTag.addView(tagGenerator(recordData.tags.get(k)));

                    description_full = description_full + "#" + recordData.tags.get(k) + "  ";

                    checkStartPositionList.add(currentStartPosition);
                    // The span end is the start plus the tag's length plus one for the '#', so the
                    // span covers exactly "#tag".
                    checkEndPositionList.add(currentEndPosition+(recordData.tags.get(k).length()+1));
                }

                // A second pass is needed because the spans can only be attached once the whole
                // string has been built.
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(description_full);

                for(int tagPosition = 0; tagPosition < recordData.tags.size(); tagPosition++){
                    // A final copy per iteration lets each span's click open its own tag in
                    // HashtagActivity, without the '#'.
                    final String tag = recordData.tags.get(tagPosition);
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // setARGB replaces the link color set just above with a fixed opaque
                            // color. Because super is not called, the default underline of
                            // ClickableSpan is not applied.
                            ds.setColor(ds.linkColor);
                            ds.setARGB(255, 107, 171, 250);
                        }
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, HashtagActivity.class);
                            intent.putExtra("hashtag", tag);
                            startActivity(intent);
                        }
                    };
                    spannable.setSpan(clickSpan, checkStartPositionList.get(tagPosition), checkEndPositionList.get(tagPosition), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mPlayerDescriptionFullTag.setText(spannable);
                // Without LinkMovementMethod, taps on a TextView never reach
                // ClickableSpan.onClick.
                mPlayerDescriptionFullTag.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Builds one chip for the compact tag row. Margin and padding are given in raw pixels, while
     * the text size of 12 is in scaled pixels, the unit that setTextSize(float) uses. Tapping the
     * chip opens HashtagActivity with the tag, without the '#'.
     */
    public TextView tagGenerator(final String tag){

        final PlayerFullActivity activity = this;
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,15,0);

        textView.setBackgroundResource(R.drawable.button_default_transparent);
        textView.setText("#"+tag);
        textView.setPadding(12,6,12,6);
        textView.setTextSize(12);
        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HashtagActivity.class);
                intent.putExtra("hashtag", tag);
                startActivity(intent);
            }
        });
        return textView;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.music"));
        setPlayer(recordData);
        // Refetches only when the refresh notice named this record. The flag is cleared on
        // success, on a parse failure and on a network error; if the notice named another record,
        // the flag stays set and nothing is fetched.
        if (needsRefresh && recordData.recordID.equals(refreshRecordID)) {
            Network.getMusic(recordData.recordID, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject recordJson = response.getJSONObject("data");
                        RecordData recordData = new RecordData(recordJson);
                        // The outer field is assigned explicitly because the local variable
                        // shadows it, and setPlayer then redraws the page from the new data.
                        PlayerFullActivity.this.recordData = recordData;
                        setPlayer(recordData);
                    } catch (Exception e) {
                        e.getStackTrace();
                        Logger.debug(TAG, "error: " + e);
                    } finally {
                        needsRefresh = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    needsRefresh = false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are not handled while the page
        // is hidden.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the local-broadcast registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title and the author both open the artist's page at tab position 1.
            case R.id.txt_record_title:
                Intent intent = new Intent(this, MyPageActivity.class);
                intent.putExtra("idname", recordData.getArtistIdname());
                intent.putExtra("position", 1);
                startActivity(intent);
                break;
            case R.id.txt_record_author:
                Intent authorIntent = new Intent(this, MyPageActivity.class);
                authorIntent.putExtra("idname", recordData.getArtistIdname());
                authorIntent.putExtra("position", 1);
                startActivity(authorIntent);
                break;
            case R.id.txt_record_description:
                // Tapping the short description hides the image and controls and shows the
                // scrolling full description. Tapping the full text, or pressing back, restores
                // the normal layout.
                mPlayerContainerImage.setVisibility(View.GONE);
                mPlayerContainerContent.setVisibility((View.GONE));
                mPlayerContainerDescriptionFull.setVisibility(View.VISIBLE);
                break;

            case R.id.txt_record_description_full:
                mPlayerContainerImage.setVisibility(View.VISIBLE);
                mPlayerContainerContent.setVisibility((View.VISIBLE));
                mPlayerContainerDescriptionFull.setVisibility(View.GONE);
                break;

            case R.id.padding_btn_player_repeat:
                TorreVioApplication.playerService.changeRepeatMode();
                setBtn();
                break;

            case R.id.btn_player_repeat:
                TorreVioApplication.playerService.changeRepeatMode();
                setBtn();
                break;

            case R.id.btn_player_backward:
                    // Rewinding acts only when the service is playing this page's record.
                    // Otherwise, and when the service refuses the request, the same toast is
                    // shown. On success the page redraws from the service's new current record,
                    // which setPlayer then stores as recordData.
                    if (TorreVioApplication.playerService.getCurrentPlaying() == null) {
                        SingleToast.show(this, getString(R.string.alert_player_no_backward_record), Toast.LENGTH_LONG);
                    } else if (!TorreVioApplication.playerService.getCurrentPlaying().recordID.equals(recordData.recordID)) {
                        SingleToast.show(this, getString(R.string.alert_player_no_backward_record), Toast.LENGTH_LONG);
                    } else {
                        boolean result = TorreVioApplication.playerService.processRewindRequest();
                        if (!result) {
                            SingleToast.show(this, getString(R.string.alert_player_no_backward_record), Toast.LENGTH_LONG);
                        } else {
                            setPlayer(TorreVioApplication.playerService.getCurrentPlaying());
                        }
                    }
                break;

            case R.id.btn_player_play:
                // If the service is playing nothing, or another record, this record is handed to
                // it through setSingleRecord and playback starts. Otherwise the current playback
                // is toggled. isPlayingPage is set so that the following broadcasts update this
                // page.
                if (TorreVioApplication.playerService.getCurrentPlaying() == null || !TorreVioApplication.playerService.getCurrentPlaying().recordID.equals(recordData.recordID)) {
                        isPlayingPage = true;
                        TorreVioApplication.playerService.setSingleRecord(recordData);
                        TorreVioApplication.playerService.play();
                } else {
                    boolean result = TorreVioApplication.playerService.processTogglePlaybackRequest();
                    if (!result) {
                        SingleToast.show(this, getString(R.string.alert_player_no_record), Toast.LENGTH_LONG);
                    }
                }
                break;
            case R.id.btn_player_forward:
                // Same guard as backward. On success the page switches to whatever record the
                // service now reports as current.
                if (TorreVioApplication.playerService.getCurrentPlaying() == null) {
                    SingleToast.show(this, getString(R.string.alert_player_no_forward_record), Toast.LENGTH_LONG);
                } else if (!TorreVioApplication.playerService.getCurrentPlaying().recordID.equals(recordData.recordID)) {
                    SingleToast.show(this, getString(R.string.alert_player_no_forward_record), Toast.LENGTH_LONG);
                } else {
                    boolean result = TorreVioApplication.playerService.processSkipRequest(true);
                    if (!result) {
                        SingleToast.show(this, getString(R.string.alert_player_no_forward_record), Toast.LENGTH_LONG);
                    } else {
                        setPlayer(TorreVioApplication.playerService.getCurrentPlaying());
                    }
                }
                break;

            case R.id.padding_btn_player_shuffle:
                TorreVioApplication.playerService.changeShuffleMode();
                setBtn();
                break;

            case R.id.btn_player_shuffle:
                TorreVioApplication.playerService.changeShuffleMode();
                setBtn();
                break;

            case R.id.btn_record_like:
                // clickLike updates the record's like state in memory, the icon and counts are
                // redrawn, and a local update broadcast lets other screens redraw their copy.
                recordData.clickLike();
                likeUpdate();
                setBtn();
                Intent updateIntent = new Intent("com.torrevio.torrevio.broadcast.record.update");
                LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
                break;
            case R.id.btn_record_comment:
                Intent commentIntent = new Intent(this, CommentActivity.class);
                commentIntent.putExtra("recordID", recordData.recordID);
                commentIntent.putExtra("imageUrl", recordData.image);
                commentIntent.putExtra("reflyCount", recordData.comment);
                startActivityForResult(commentIntent, 1030);
                break;
            case R.id.btn_record_add:
                // The dialog is shown with the framework fragment manager because
                // DialogAddToAlbumFragment is used as an android.app.DialogFragment.
                DialogFragment newFragment = DialogAddToAlbumFragment.newInstance(recordData);
                newFragment.show(getFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are stored. The setProgress calls in updatePlayer also fire this
        // callback, and without this check they would overwrite the user's seek target.
        if (fromUser) {
            seekProgress = progress;
        }
    }

    /**
     * The seek target in milliseconds, since updatePlayer sets the bar's maximum to the broadcast
     * duration in milliseconds.
     */
    private int seekProgress = 0;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is applied only when the service's current record is this page's record and the
        // player is playing or paused. Otherwise releasing the thumb changes nothing in playback.
        // isSeeking is cleared in every case, so broadcasts move the thumb again.
        if (TorreVioApplication.playerService.getCurrentPlaying() != null) {
            if (recordData.recordID.equals(TorreVioApplication.playerService.getCurrentPlaying().recordID)) {
                if (TorreVioApplication.playerService.getPlayer().isPlaying() || TorreVioApplication.playerService.getCurrentState() == PlayerService.State.Paused) {
                    TorreVioApplication.playerService.getPlayer().seekTo(seekProgress);
                }
            }
        }
        isSeeking = false;
    }


    /**
     * Registered in onResume and unregistered in onPause; each playback broadcast is handed to
     * updatePlayer.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayer(intent);
        }
    };

    /**
     * Callers pass either the intent's record, a refetched copy or the service's current record.
     * Whichever is passed becomes recordData, so later ID checks compare against it.
     */
    private void setPlayer(RecordData recordData) {
        this.recordData = recordData;

        // The stored image path is URL-encoded and joined to the network base URL. The same image
        // feeds both the foreground view and the background view.
        mPlayerImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(recordData.image)),
                ImageCacheManager.getInstance().getImageLoader());
        mPlayerBg.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(recordData.image)),
                ImageCacheManager.getInstance().getImageLoader());
        mPlayerTitle.setText(recordData.title);
        mPlayerAuthor.setText(recordData.getArtistName());
        // "%,d" adds locale grouping separators, so a hit count of 12345 shows as "12,345" in an
        // English locale.
        mPlayerHit.setText(String.format("%,d", recordData.hit));
        mPlayerDescription.setText(Utils.unescapeHTML(recordData.description));
        mPlayerDescriptionFull.setText(Utils.unescapeHTML(recordData.description));

        setBtn();
        // The times are reset because they belong to the previous record until the next broadcast
        // reports real values.
        mPlayerCurrentTime.setText("00:00");
        mPlayerDuration.setText("00:00");
        likeUpdate();
    }

    /**
     * Redraws the like and comment counts between their localized prefix and suffix strings, and
     * the repeat and shuffle icons from the service's retriever state. The three repeat modes each
     * map to one icon; any other value leaves the icon as it was.
     */
    public void setBtn(){

        mPlayerLike.setText(getResources().getString(R.string.count_like_pre) + Utils.coolFormat(recordData.like) + getResources().getString(R.string.count_like_post));

        mPlayerComment.setText(getResources().getString(R.string.count_comment_pre) + Utils.coolFormat(recordData.comment) + getResources().getString(R.string.count_comment_post));

        ImageButton mImageRepeat = (ImageButton)findViewById(R.id.btn_player_repeat);
        PlayerRetriever.Repeat repeatMode = TorreVioApplication.playerService.getRetriever().repeatMode;
        if (repeatMode == PlayerRetriever.Repeat.NONE) {
            mImageRepeat.setBackgroundResource(R.drawable.icon_repeat);
        } else if (repeatMode == PlayerRetriever.Repeat.ALL) {
            mImageRepeat.setBackgroundResource(R.drawable.icon_repeat_2);
        } else if (repeatMode == PlayerRetriever.Repeat.ONE) {
            mImageRepeat.setBackgroundResource(R.drawable.icon_repeat_1);
        }
        ImageButton mImageShuffle = (ImageButton)findViewById(R.id.btn_player_shuffle);
        boolean shuffleMode = TorreVioApplication.playerService.getRetriever().shuffleMode;
        mImageShuffle.setBackgroundResource(shuffleMode ? R.drawable.button_player_random_on : R.drawable.button_player_random_off );
    }

    /**
     * Acts only after this page has been tied to playback and while the service has a current
     * record. Missing extras default to false and 0, which would set the bar's maximum to 0.
     */
    private void updatePlayer(Intent intent) {
        if (isPlayingPage) {
            if (TorreVioApplication.playerService.getCurrentPlaying() != null) {
                // When the service has moved on to another record, for example after a track
                // ended, the page switches to that record with setPlayer, so the next broadcast
                // passes this check.
                if (TorreVioApplication.playerService.getCurrentPlaying().recordID.equals(recordData.recordID)) {
                    boolean isPaused = intent.getBooleanExtra("isPaused", false);
                    boolean isStopped = intent.getBooleanExtra("isStopped", false);
                    int duration = intent.getIntExtra("duration", 0);
                    int currentPosition = intent.getIntExtra("currentPosition", 0);

                    // A paused player shows the play icon, and any other state shows the pause
                    // icon.
                    mBtnPlay.setBackgroundResource(isPaused ? R.drawable.button_play : R.drawable.button_pause);
                    // Milliseconds become minutes and seconds. For example, 125000 ms gives 125 s,
                    // which shows as "02:05". Minutes do not wrap into hours, so 3725000 ms shows
                    // as "62:05".
                    mPlayerCurrentTime.setText(String.format("%02d:%02d", currentPosition/1000/60, (currentPosition/1000)%60));
                    mPlayerDuration.setText(String.format("%02d:%02d", duration/1000/60, (duration/1000)%60));

                    mPlayerSeekBar.setMax(duration);
                    // While the user is dragging, the thumb is left alone, but the labels and the
                    // maximum still update.
                    if (!isSeeking) {
                        mPlayerSeekBar.setProgress(currentPosition);
                    }
                } else {
                    setPlayer(TorreVioApplication.playerService.getCurrentPlaying());
                }
            }
        }
    }

    /**
     * Chooses the icon and text color from the record's in-memory isLike flag; the count text
     * itself is set by setBtn.
     */
    private void likeUpdate() {
        if (recordData.isLike) {
            mPlayerLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_icon_like_active, 0, 0, 0);
            mPlayerLike.setTextColor(getResources().getColor(R.color.btn_like_active));
        } else {
            mPlayerLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_icon_like, 0, 0, 0);
            mPlayerLike.setTextColor(getResources().getColor(R.color.btn_like));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_player, menu);

        mDownloadItem = menu.findItem(R.id.menu_more_download_item);
        mDownloadItem.setVisible(false);
        mReportItem = menu.findItem(R.id.menu_more_report_item);
        mEditItem = menu.findItem(R.id.menu_more_edit_item);
        mEditItem.setVisible(false);
        mDeleteItem = menu.findItem(R.id.menu_more_delete_item);
        mDeleteItem.setVisible(false);
        mYoutube = menu.findItem(R.id.menu_video_item);
        mYoutube.setVisible(false);

        // Edit and delete appear only when the signed-in user is the record's first artist and the
        // record ID is not the literal string "null". Download appears when buy is non-empty and
        // passes validURL, and video appears when a video ID is present. Any exception, such as an
        // empty artist list or no signed-in user, leaves those items hidden, and the menu is still
        // shown.
        try {
            if (recordData.artist.get(0).userID.equals(AuthUserData.userData.userID)
                    && !recordData.recordID.equals("null")) {
                mEditItem.setVisible(true);
                mDeleteItem.setVisible(true);
            }

            if (recordData.buy != null && !recordData.buy.equals("")) {
                mDownloadItem.setVisible(Utils.validURL(recordData.buy));
            }

            if (recordData.youtube != null) {
                mYoutube.setVisible(true);
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception while handling an item falls back to the superclass handler.
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.menu_share_item:
                    // Shares the site address plus the record's share path as plain text.
                    // ACTION_SEND without a chooser lets the system pick the receiving app.
                    String mShareUri = "https://www.tunehub.example/" + recordData.getShareUrl();
                    if (mShareUri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, mShareUri);
                        intent.setType("text/plain");
                        startActivity(intent);
                    }
                    break;
                case R.id.menu_more_delete_item: {

                    final PlayerFullActivity activity = this;

                    // Deletion asks for confirmation in a dialog that back and outside taps cannot
                    // dismiss. On "yes" the server delete is sent; only on success is local state
                    // cleared and the page closed.
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                    alt_bld.setMessage(getString(R.string.alert_player_remove_ask))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Network.recordDelete(recordData.recordID, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // The record is removed from the player service and
                                            // from RecordData's shared map before the refresh
                                            // broadcast tells other screens to reload.
                                            TorreVioApplication.playerService.deleteRecord(recordData.recordID);
                                            RecordData.mapRecords.remove(recordData.recordID);
                                            SingleToast.show(activity, activity.getString(R.string.alert_player_remove_success), Toast.LENGTH_SHORT);

                                            Intent intent = new Intent("com.torrevio.torrevio.broadcast.record.refresh");
                                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                                            // Finishing also plays the slide-out animation from
                                            // the finish override.
                                            activity.finish();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = alt_bld.create();
                    alert.setIcon(R.drawable.ic_launcher);
                    alert.show();
                }
                break;
                case R.id.menu_video_item: {
                    if (recordData != null) {
                        if (recordData.youtube != null) {
                            try {
                                // Opens the video through the vnd.youtube scheme. If no installed
                                // app handles it, startActivity throws ActivityNotFoundException,
                                // and the catch shows a warning toast instead.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("vnd.youtube://"+recordData.youtube));
                                startActivity(intent);
                            } catch (Exception ex) {
                                Toast.makeText(this, getResources().getString(R.string.player_youtube_warning), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
                case R.id.menu_more_report_item: {
                    System.out.println("===========gogo");
                    // The report screen receives the content type "record" and this record's ID.
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra("contentType", "record");
                    intent.putExtra("contentID", recordData.recordID);
                    startActivity(intent);
                }
                break;
                case R.id.menu_more_download_item: {
                    // The purchase link opens in the app's own web view screen, not in an external
                    // browser.
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", recordData.buy);
                    startActivity(intent);
                }
                break;
                case R.id.menu_more_edit_item: {
                    // The whole record is passed as a serializable extra; the edited result
                    // reaches this page through the refresh broadcast and onResume.
                    Intent intent = new Intent(this, RecordEditActivity.class);
                    intent.putExtra("record", recordData);
                    startActivity(intent);
                }
                break;
                default:
                    return super.onOptionsItemSelected(item);
            }

        } catch (Exception e) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the full description view; a second press finishes the
        // activity.
        if(mPlayerContainerDescriptionFull.getVisibility() == View.VISIBLE){
            mPlayerContainerImage.setVisibility(View.VISIBLE);
            mPlayerContainerContent.setVisibility((View.VISIBLE));
            mPlayerContainerDescriptionFull.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Set by refreshReceiver and consumed by onResume, together with refreshRecordID, which names
     * the record to reload.
     */
    private boolean needsRefresh = false;
    private String refreshRecordID;
    /**
     * Only records which record to reload. The fetch waits for the next onResume, so a notice that
     * arrives while the page is visible takes effect only after it is paused and resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRecordID = intent.getStringExtra("recordID");
            needsRefresh = true;
        }
    };
}
