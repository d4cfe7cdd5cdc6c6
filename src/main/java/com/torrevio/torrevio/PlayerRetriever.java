/*
 * Holds a play list and a cursor into it, moving the cursor by repeat and shuffle rules. mItems is
 * the play order and may be shuffled; mOriginItems keeps insertion order so unshuffling can
 * rebuild mItems. currentIndex points into mItems, with -1 meaning no current record; every method
 * that reorders or removes items adjusts it so it keeps pointing at the same record.
 */
package com.torrevio.torrevio;

import com.torrevio.torrevio.model.RecordData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PlayerRetriever {

    final String TAG = "PlayerRetriever";

    public enum Repeat {
        NONE,
        ALL,
        ONE
    }

    /**********************************************************************************************
     * Variables
     **********************************************************************************************/
    List<RecordData> mItems = new ArrayList<RecordData>();
    List<RecordData> mOriginItems = new ArrayList<RecordData>();
    Random mRandom = new Random();
    int currentIndex = -1;
    public Repeat repeatMode = Repeat.NONE;
    public boolean shuffleMode = false;

    /**********************************************************************************************
     * Public Methods
     **************************************************************************************************/
    public void setPlayList(RecordData item) {
        mItems.add(item);
        mOriginItems.add(item);
        // Re-applies the current mode after adding, so a shuffled list is reshuffled in full and
        // an unshuffled one is rebuilt from mOriginItems.
        shuffle(this.shuffleMode);
    }

    public void setPlayList(ArrayList<RecordData> items) {
        mItems.addAll(items);
        mOriginItems.addAll(items);
        shuffle(this.shuffleMode);
    }

    public List<RecordData> getPlayList() {
        return mItems;
    }

    public RecordData getCurrentRecord() {
        if (mItems.size() > 0) {

            if (currentIndex < 0) {
                return null;
            }

            // An index past the end, for example one set through setCurrentRecord(int), is reset
            // to -1 here as a side effect.
            if (currentIndex >= mItems.size()) {
                currentIndex = -1;
                return null;
            }

            return mItems.get(currentIndex);
        } else {
            return null;
        }
    }

    public RecordData getNextRecord(boolean isPressed) {
        // In Repeat.ONE an automatic advance leaves the index unchanged, so the same record plays
        // again; only a press moves on.
        if (this.repeatMode == Repeat.ONE) {
            if (isPressed) {
                currentIndex += 1;
            }
        } else {
            currentIndex += 1;
        }

        if (this.repeatMode == Repeat.ALL) {
            if (currentIndex == mItems.size()) {
                currentIndex = 0;
            }
        }

        // Past the end without wrapping: step back and report no next record
        if (this.repeatMode == Repeat.NONE || isPressed) {
            if (currentIndex >= mItems.size()) {
                currentIndex -= 1;
                return null;
            }
        }
        return getCurrentRecord();
    }

    public RecordData getPrevRecord() {
        currentIndex -= 1;
        // Stepping back from the first record wraps to the last one; from -1 the index drops to -2
        // and is clamped back, giving null.
        if (currentIndex == -1) {
            currentIndex = mItems.size() - 1;
        }
        if(currentIndex < -1){
            currentIndex = -1;
        }
        return getCurrentRecord();
    }

    public void resetList() {
        mItems.clear();
        mOriginItems.clear();
        currentIndex = -1;
    }

    public boolean deleteRecord(String recordID) {
        for(RecordData item : mItems){
            if(recordID.equals(item.recordID)) {
                int removedIndex = mItems.indexOf(item);
                // Moving the index down when an earlier item goes keeps the same record current;
                // if the current record itself is removed, the index then points at the one after
                // it.
                if(removedIndex < currentIndex){
                    currentIndex -= 1;
                }
                mItems.remove(item);
                mOriginItems.remove(item);
                // Returning right after the removal ends the for-each loop, which would otherwise
                // throw ConcurrentModificationException on its next step.
                return true;
            }
        }

        return false;
    }

    public void setShuffleMode(boolean isShuffled) {
        this.shuffleMode = isShuffled;
        shuffle(this.shuffleMode);
    }

    public void changeRepeatMode() {
        // Each call cycles NONE, ALL, ONE and back to NONE.
        if (repeatMode == Repeat.NONE) {
            repeatMode = Repeat.ALL;
        } else if (repeatMode == Repeat.ALL) {
            repeatMode = Repeat.ONE;
        } else if (repeatMode == Repeat.ONE) {
            repeatMode = Repeat.NONE;
        }
    }

    public void shuffle(boolean isShuffled) {
        // Captured before reordering; when nothing is current this is null and the index stays -1
        // after indexOf.
        RecordData current = getCurrentRecord();
        if (isShuffled) {
            Collections.shuffle(mItems);
        } else {
            mItems.clear();
            mItems.addAll(mOriginItems);
        }
        // Keep pointing at the same record after reordering
        currentIndex = mItems.indexOf(current);
    }

    public void setCurrentRecord(int n) {
        // No range check here; an out-of-range value is only caught later by getCurrentRecord.
        currentIndex = n;
    }

    public void setCurrentRecord(RecordData item) {
        // Becomes -1 if the item is not in the play list. Another parse of the same record counts
        // as that record.
        currentIndex = mItems.indexOf(item);
        // The loop condition stops at the first recordID match, since currentIndex is then no
        // longer negative.
        for (int i = 0; currentIndex < 0 && item.recordID != null && i < mItems.size(); i++) {
            if (item.recordID.equals(mItems.get(i).recordID)) currentIndex = i;
        }
    }

    public int getCurrentPosition() {
        return currentIndex;
    }
}
