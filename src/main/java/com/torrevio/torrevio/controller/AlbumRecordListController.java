/*
 * Record list controller for the album screen: it runs the base RecordListController setup, then
 * swaps in a RecordCardAlbumAdapter bound to the AlbumActivity and publishes it as the global
 * record adapter.
 */
package com.torrevio.torrevio.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.ui.album.AlbumActivity;
import com.torrevio.torrevio.ui.record.RecordCardAdapter;
import com.torrevio.torrevio.ui.record.RecordCardAlbumAdapter;

public class AlbumRecordListController extends RecordListController {

    private RecordCardAlbumAdapter listRecordAdapter;


    public AlbumRecordListController(AlbumData albumData) {
        super(albumData);
    }

    public AlbumRecordListController() {
        super();
    }

    @Override
    public void init(Activity activity, Fragment fragment) {
        super.init(activity, fragment);

        // Created after super.init so it replaces whatever adapter the base controller set up.
        listRecordAdapter = new RecordCardAlbumAdapter(activity, this, fragment);
        // The cast requires the activity passed to init to be an AlbumActivity, or a
        // ClassCastException is thrown.
        listRecordAdapter.setActivity((AlbumActivity) activity);
        super.setRecordAdapter(listRecordAdapter);
        setGlobalRecordListAdapter(listRecordAdapter);

    }

    public RecordCardAdapter getAlbumListAdapter() {
        return listRecordAdapter;
    }
}
