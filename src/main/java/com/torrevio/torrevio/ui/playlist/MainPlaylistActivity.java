/*
 * Shows the user's saved playlist records in a list and offers an edit mode where items can be
 * selected, then added to another playlist or deleted on the server. loadPlaylists fetches the
 * records and rebuilds the adapter and the parallel checkedStates list. It also syncs the shared
 * player service so its queue matches what is shown. The static normalMode flag decides whether
 * the edit bar or the mini player is visible, and the edit button, the load callback and onDestroy
 * all flip or reset it. Three local broadcasts registered in onResume trigger reloads or a recount
 * of the selection, and onDestroy unregisters them.
 */
package com.torrevio.torrevio.ui.playlist;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.PlayerRetriever;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.album.AddToPlaylistDialog;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPlaylistActivity extends BaseActivity {

    private final String TAG = "Main_Playlist_Activity";
    /**
     * Guards loadPlaylists: while a request is in flight it is false, and further load calls are
     * dropped rather than queued.
     */
    protected boolean isIdle = true;
    public FragmentManager fragmentManager;
    protected PlayerRetriever playlistManager;
    /**
     * Shared by the add, delete and update handlers; the delete toast reads it only when the
     * server answers, so it shows whatever value the field holds at that moment.
     */
    protected int selectedCount = 0;

    protected static int pageIndex = 0;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected DialogFragment addDialog;
    protected NetworkImageView coverImage;
    protected TextView editButton, selectAllText;
    protected CheckBox selectAllCheckBox;
    protected LinearLayout editBar;
    protected RelativeLayout deleteButton, addButton;
    protected PlaylistAdapter adapter;
    protected RelativeLayout loadingPanel;
    protected FrameLayout miniPlayerFrame;
    protected ProgressBar loadingBar;
    /**
     * Holds one flag per entry of playlists at the same index, so it must be rebuilt whenever
     * playlists is reloaded. It is static, so each new activity instance replaces the list.
     */
    public static ArrayList<Boolean> checkedStates;
    protected ArrayList<RecordData> playlists;
    /**
     * True means the edit bar is hidden and the mini player is shown. It is static, so its value
     * outlives a single instance until onDestroy resets it.
     */
    protected static boolean normalMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

        // The retriever obtained here from the application's player service is the queue object
        // that the load callback resets and refills.
        playlistManager = TorreVioApplication.playerService.getRetriever();
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back_down);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        editButton = (TextView) findViewById(R.id.playlist_edit);
        editBar = (LinearLayout) findViewById(R.id.module_test);
        miniPlayerFrame = (FrameLayout) findViewById(R.id.frame_player_mini);
        selectAllText = (TextView) findViewById(R.id.checklist_info);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checklist_checkbox);
        addButton = (RelativeLayout) findViewById(R.id.btn_add);
        deleteButton = (RelativeLayout) findViewById(R.id.btn_del);
        coverImage = (NetworkImageView) findViewById(R.id.img_player_bg);
        recyclerView = (RecyclerView) findViewById(R.id.pickListview);
        // Fresh lists each time the screen is created; they stay empty until the first load in
        // onResume fills them.
        checkedStates = new ArrayList<Boolean>();
        playlists = new ArrayList<>();
        playlists.clear();

        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
        // Stays visible until a load succeeds or fails.
        loadingPanel.setVisibility(View.VISIBLE);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        setupMiniPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because normalMode is static, resetting it here keeps the next instance of this screen
        // from opening in the previous instance's mode.
        normalMode = true;
        // Each receiver registered in onResume is released here so the manager no longer holds
        // this activity.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(playlistUpdateReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(updateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 0 lets the load start playback when nothing is currently playing. A reload happens
        // on every resume, not only the first.
        loadPlaylists(0);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode swaps the mini player for the edit bar and starts the counter
                // at zero. For example, with 5 playlists the label reads "(0/5)".
                if (normalMode) {
                    editButton.setText(getResources().getString(R.string.ENDED));
                    editBar.setVisibility(View.VISIBLE);
                    miniPlayerFrame.setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + 0 + "/" + playlists.size() + ")");
                    normalMode = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    editButton.setText(getResources().getString(R.string.PLAYLIST_EDIT));
                    editBar.setVisibility(View.GONE);
                    miniPlayerFrame.setVisibility(View.VISIBLE);
                    selectAllCheckBox.setChecked(false);
                    normalMode = true;
                    // Leaving edit mode drops every selection by rebuilding the list with one
                    // false per playlist, so the indices stay aligned.
                    checkedStates.clear();
                    for (int i = 0; i < playlists.size(); i++) {
                        checkedStates.add(false);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all replaces every flag rather than toggling them one by one. Checked
                // gives "(n/n)", and unchecked gives "(0/n)".
                if (selectAllCheckBox.isChecked()) {
                    checkedStates.clear();
                    for (int i = 0; i < playlists.size(); i++) {
                        checkedStates.add(true);
                    }
                    selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + checkedStates.size() + "/" + playlists.size() + ")");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    checkedStates.clear();
                    for (int i = 0; i < playlists.size(); i++) {
                        checkedStates.add(false);
                    }
                    selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + 0 + "/" + playlists.size() + ")");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCount = 0;
                final JSONArray addPlayLists = new JSONArray();
                // Collects the recordID at each checked index. For example, flags [true, false,
                // true] put the ids of items 0 and 2 in the array and make selectedCount 2.
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        selectedCount++;
                        addPlayLists.put(playlists.get(i).recordID);
                    }
                }
                // The dialog is only shown when at least one item is selected, so it never
                // receives an empty array.
                if (selectedCount == 0) {
                    Toast.makeText(MainPlaylistActivity.this, getResources().getString(R.string.PLAYLIST_NO_SELECT), Toast.LENGTH_SHORT).show();
                } else {
                    // Kept in a field so playlistUpdateReceiver can dismiss it once the add has
                    // gone through.
                    addDialog = AddToPlaylistDialog.newInstance(addPlayLists);
                    addDialog.show(getSupportFragmentManager(), "dialog");
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCount = 0;
                final JSONArray deletePlayLists = new JSONArray();
                // Same index walk as the add button, pairing each checked flag with the record at
                // that position.
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        selectedCount++;
                        deletePlayLists.put(playlists.get(i).recordID);
                    }
                }
                if (selectedCount == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.PLAYLIST_NO_SELECT), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainPlaylistActivity.this);
                    builder.setMessage(getString(R.string.CONFIRM_DELETE))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The delete request runs only after the user confirms. On
                                    // success the list is reloaded and the toast prefixes the
                                    // count, for example "2" followed by the completion text.
                                    Network.deletePlaylist(deletePlayLists, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                loadPlaylists(0);
                                                Toast.makeText(MainPlaylistActivity.this, selectedCount + getResources().getString(R.string.PLAYLIST_DELETE_RECORD_COMPLETE), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError e) {
                                            // A failed delete only logs; the list and the
                                            // selections are left as they were.
                                            e.printStackTrace();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(getString(R.string.DELETE));
                    alertDialog.show();
                }
            }
        });

        // On resume the cover shows the player's current record. It is left unchanged when nothing
        // is playing.
        RecordData playlist = TorreVioApplication.playerService.getCurrentPlaying();
        if (playlist != null) {
            coverImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(playlist.image)), ImageCacheManager.getInstance().getImageLoader());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The receivers are registered on each resume against fixed action strings; the senders
        // must use the same strings for these to fire.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(refreshReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.refresh"));

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(updateReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.update"));

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(this.playlistUpdateReceiver,
                        new IntentFilter("com.torrevio.torrevio.broadcast.playlist.update"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches the records, rebuilds the list UI and aligns the player service with them. The mode
     * only matters when nothing is playing: 0 starts playback, and any other value just loads the
     * queue.
     */
    private void loadPlaylists(final int mode) {
        if (isIdle) {
            // Setting this before the request means the callback below normally takes its second
            // branch and leaves edit mode. The exception is when the edit button is tapped while
            // the request is pending.
            normalMode = false;
            loadingPanel.setVisibility(View.VISIBLE);
            // Both lists are cleared before the request so they can be refilled in step and stay
            // index-aligned.
            playlists.clear();
            checkedStates.clear();
            isIdle = false;
            Network.getPlaylist(0, 99,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {

                                // With no records, the player's queue is reset, playback stops,
                                // the service playlist is emptied and the label reads "(0/0)".
                                if (response.length() < 1) {
                                    loadingBar.setVisibility(View.GONE);
                                    playlists.clear();
                                    selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + 0 + "/" + 0 + ")");
                                    editButton.setText(getResources().getString(R.string.PLAYLIST_EDIT));
                                    selectAllCheckBox.setChecked(false);

                                    playlistManager.resetList();
                                    TorreVioApplication.playerService.processStopRequest();
                                    TorreVioApplication.playerService.emptyPlayList();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Each JSON object is turned into one RecordData in server
                                    // order.
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject obj = response.getJSONObject(i);
                                        RecordData playlist = new RecordData(obj);
                                        playlists.add(playlist);
                                    }

                                    // Adds one unchecked flag per loaded record, so
                                    // checkedStates.get(i) always refers to playlists.get(i).
                                    for (int i = 0; i < playlists.size(); i++) {
                                        checkedStates.add(false);
                                    }
                                    if (!playlists.isEmpty()) {
                                        // A new adapter and layout manager are created on every
                                        // successful load instead of reusing the previous ones.
                                        adapter = new PlaylistAdapter(getApplicationContext(), playlists, fragmentManager);
                                        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setAdapter(adapter);

                                        // If something is playing, its recordID is looked up in
                                        // the new list so the queue can continue from the same
                                        // item.
                                        if (TorreVioApplication.playerService.getCurrentPlaying() != null) {
                                            // 101 means the current item is not in the loaded list
                                            int index = 101;
                                            for (int i = 0; i < playlists.size(); i++) {
                                                if (TorreVioApplication.playerService.getCurrentPlaying().recordID.equals(playlists.get(i).recordID)) {
                                                    index = i;
                                                    break;
                                                }
                                            }
                                            // When the playing record is not in the list, playback
                                            // stops and restarts from the first record, and the
                                            // view scrolls to the top.
                                            if (index == 101) {
                                                TorreVioApplication.playerService.processStopRequest();
                                                TorreVioApplication.playerService.setPlayList(playlists);
                                                TorreVioApplication.playerService.setRecord(playlists.get(0));
                                                TorreVioApplication.playerService.play();
                                                layoutManager.scrollToPosition(0);
                                            } else {
                                                // When it is found, the service gets the new list
                                                // and the retriever's position is moved to that
                                                // index without calling play. For example, a match
                                                // at index 3 scrolls the view to row 3.
                                                TorreVioApplication.playerService.processStopRequest();
                                                TorreVioApplication.playerService.setPlayList(playlists);
                                                TorreVioApplication.playerService.getRetriever().setCurrentRecord(index);
                                                layoutManager.scrollToPosition(index);
                                            }
                                        } else {
                                            // When nothing is playing, the list is reversed in
                                            // place before it becomes the queue. Loaded [A, B, C]
                                            // becomes [C, B, A], and C is made current. This
                                            // happens after the adapter was created with the same
                                            // list.
                                            Collections.reverse(playlists);
                                            playlistManager.resetList();
                                            playlistManager.setPlayList(playlists);
                                            playlistManager.setCurrentRecord(playlists.get(0));
                                            TorreVioApplication.playerService.processStopRequest();
                                            TorreVioApplication.playerService.setPlayList(playlists);
                                            TorreVioApplication.playerService.setRecord(playlists.get(0));
                                            // Only mode 0 starts playback here; the refresh
                                            // broadcast with flag 2 passes mode 2 and so only
                                            // prepares the queue.
                                            if (mode == 0) {
                                                TorreVioApplication.playerService.play();
                                            }
                                        }

                                        selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + 0 + "/" + playlists.size() + ")");
                                        // The cover comes from the retriever's current record,
                                        // which one of the branches above has just set.
                                        coverImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(playlistManager.getCurrentRecord().image)), ImageCacheManager.getInstance().getImageLoader());
                                        // Because normalMode was set to false at the start of the
                                        // load, this normally runs the second branch. That branch
                                        // hides the edit bar, shows the mini player, clears the
                                        // selections and sets normalMode back to true.
                                        if (normalMode) {
                                            editButton.setText(getResources().getString(R.string.ENDED));
                                            editBar.setVisibility(View.VISIBLE);
                                            miniPlayerFrame.setVisibility(View.GONE);
                                            selectAllCheckBox.setChecked(false);
                                            selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + 0 + "/" + playlists.size() + ")");
                                            normalMode = false;
                                        } else {
                                            editButton.setText(getResources().getString(R.string.PLAYLIST_EDIT));
                                            editBar.setVisibility(View.GONE);
                                            miniPlayerFrame.setVisibility(View.VISIBLE);
                                            selectAllCheckBox.setChecked(false);
                                            normalMode = true;
                                            checkedStates.clear();
                                            for (int i = 0; i < playlists.size(); i++) {
                                                checkedStates.add(false);
                                            }
                                        }

                                        // The panel is hidden only after the list and the player
                                        // state are updated, so the user does not see a
                                        // half-filled list.
                                        loadingPanel.setVisibility(View.GONE);

                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException je) {
                                je.getStackTrace();
                                // A parse failure hides the panel, leaving whatever records were
                                // added before the bad entry.
                                loadingPanel.setVisibility(View.GONE);
                                isIdle = true;
                            } finally {
                                // Runs after both success and a parse failure, so the next
                                // loadPlaylists call is accepted.
                                isIdle = true;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // A network failure closes the screen instead of showing an empty
                            // list.
                            loadingPanel.setVisibility(View.GONE);
                            finish();
                        }
                    }
            );
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flags 5 and 10 are ignored. Flag 2 reloads without starting playback, and any other
            // flag reloads with mode 0.
            if (intent.getFlags() != 5 && intent.getFlags() != 10) {
                if (intent.getFlags() == 2) {
                    loadPlaylists(2);
                } else {
                    loadPlaylists(0);
                }
            }
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Recounts the selection from checkedStates instead of tracking a running total, so
            // the label matches the flags whatever changed them.
            selectedCount = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedCount++;
                }
            }
            selectAllText.setText(getResources().getString(R.string.SELECT_ALL) + " (" + selectedCount + "/" + playlists.size() + ")");
            // The select-all box is checked only when every item is selected. For example, 3 of 3
            // checks it and 2 of 3 clears it.
            if (selectedCount == playlists.size()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
            // The cover is refreshed from the player's current record on every update broadcast.
            RecordData playlist = TorreVioApplication.playerService.getCurrentPlaying();
            coverImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(playlist.image)), ImageCacheManager.getInstance().getImageLoader());
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver playlistUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the add dialog opened by the add button, if there is one, before reloading
            // the list with the new contents.
            if (MainPlaylistActivity.this.addDialog != null) {
                MainPlaylistActivity.this.addDialog.dismiss();
            }
            loadPlaylists(0);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.PLAYLIST_ADD_ALBUM_COMPLETE), Toast.LENGTH_SHORT).show();
        }
    };
}
