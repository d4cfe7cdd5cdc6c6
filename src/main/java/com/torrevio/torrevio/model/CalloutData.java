/*
 * Tracks @mentions in a text being edited, along with the user chosen for each one. calloutPos
 * holds each mention's start and end index as found by findCallouts. userDataList holds the
 * matching user, or null, at the same index, and the methods keep both lists in the same order.
 * After each text change, edit rescans the text and inserts or removes user slots to match. add
 * attaches a picked user, and toIDArray exports the IDs.
 */
package com.torrevio.torrevio.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalloutData {

    private  List<int[]> calloutPos = new ArrayList<int[]>();
    private List<UserData> userDataList = new ArrayList<UserData>();

    /**
     * Assigns the user to the first mention whose start is below start and whose end is at least
     * start - 1. For example, a mention at [5, 10] accepts start values 6 through 11. If no
     * mention matches, the user is dropped.
     */
    public void add(UserData user, int start) {
        for (int i = 0; i < calloutPos.size(); i++) {
            if (start > calloutPos.get(i)[0] &&
                    (start - 1) <= calloutPos.get(i)[1]) {
                userDataList.set(i, user);
                break;
            }
        }
    }

    /**
     * Unassigned mentions give an empty string, so the IDs stay aligned with the mentions.
     */
    public List<String> toIDArray() {
        List<String> idList = new ArrayList<String>();
        for (int i = 0; i < userDataList.size(); i++) {
            if (userDataList.get(i) == null)
                idList.add("");
            else
                idList.add(userDataList.get(i).userID);
        }
        return idList;
    }

    /**
     * Both ends are inclusive, so cursor 10 still hits a mention at [5, 10].
     */
    public UserData currentCallout(int cursor) {

        for (int i = 0; i < calloutPos.size(); i++) {
            if (cursor >= calloutPos.get(i)[0] && cursor <= calloutPos.get(i)[1]) {
                return userDataList.get(i);
            }
        }

        return null;
    }

    /**
     * When the mention count is unchanged, only the positions are replaced and each user stays at
     * its index.
     */
    public void edit(int start, int end, String s) {

        List<int[]> newCalloutPos = findCallouts(s);

        if (newCalloutPos.size() > calloutPos.size()) {
            int inserted = findInsertedCallout(newCalloutPos);
            // one empty slot for each new mention, as a paste may bring several
            for (int n = calloutPos.size(); n < newCalloutPos.size(); n++)
                userDataList.add(inserted, null);
        }

        else if (newCalloutPos.size() < calloutPos.size()) {
            int deletedNum = calloutPos.size() - newCalloutPos.size();
            List<Integer> deleted = findDeletedCallouts(start, end, deletedNum);

            // Removed by index from the last one down, so the indices still to be removed do not
            // shift, and an equal user elsewhere in the list stays.
            for (int i = deleted.size() - 1; i >= 0; i--)
                userDataList.remove((int) deleted.get(i));

        }

        calloutPos = newCalloutPos;
    }

    /**
     * Picks mentions that overlap the edited range, with end above start and start no greater than
     * end. It returns at most num of them, in ascending index order.
     */
    public List<Integer> findDeletedCallouts(int start, int end, int num) {

        List<Integer> result = new ArrayList<Integer>();

        for (int i = 0; i < calloutPos.size(); i++) {
            if (calloutPos.get(i)[1] > start && calloutPos.get(i)[0] <= end) {
                result.add(i);
                if (result.size() == num)
                    return result;
            }
        }

        return result;

    }

    /**
     * Returns the first index where the old and new positions differ. If every old position is
     * unchanged it returns the old count, which means the new mention was appended. newPos must be
     * at least as long as calloutPos.
     */
    public int findInsertedCallout(List<int[]> newPos) {

        int i;

        for (i = 0; i < calloutPos.size(); i++) {
            if (!Arrays.equals(calloutPos.get(i), newPos.get(i)))
                return i;
        }

        return i;
    }


    public static List<int[]> findCallouts(String s) {

        List<int[]> result = new ArrayList<int[]>();

        Matcher m;
        Pattern p = Pattern.compile("@[^\\s]+");

        if (!s.equals("")) {
            m = p.matcher(s);
            while (m.find()) {
                int[] indices = new int[2];
                indices[0] = m.start();
                indices[1] = m.end();
                result.add(indices);
            }
        }

        return result;
    }

    /**
     * Adjusts positions when a range of text is replaced; nextSpace becomes the new end of the
     * first mention starting at or after start. If that mention also covers end, it is shortened
     * to nextSpace, or removed with its user when nextSpace is just past its @. Otherwise the
     * merge happens at the first later mention starting beyond end + 1, or at the last mention.
     * There the first mention is extended to nextSpace and the mentions in between are dropped;
     * when nextSpace is just past the first mention's @, that mention is dropped too.
     */
    public void replaceRange(int start, int end, int nextSpace) {

        int startCallout = -1;

        for (int i = 0; i < calloutPos.size(); i++) {

            if (calloutPos.get(i)[0] >= start && startCallout == -1) {
                startCallout = i;
                if (end <= calloutPos.get(i)[1]) {
                    if (nextSpace == (calloutPos.get(i)[0] + 1)) {
                        calloutPos.remove(i);
                        userDataList.remove(i);
                    } else {
                        calloutPos.get(i)[1] = nextSpace;
                    }
                    return;
                }
            }

            else if (calloutPos.get(i)[0] > end + 1 || i == calloutPos.size() - 1) {
                if (startCallout != -1) {
                    boolean isBefore = true;

                    calloutPos.get(startCallout)[1] = nextSpace;
                    if (calloutPos.get(startCallout)[0] != nextSpace-1)
                        isBefore = false;

                    int deleteCount = i - startCallout;

                    if (!isBefore)
                        deleteCount--;

                    while (deleteCount > 0) {
                        if (isBefore) {
                            calloutPos.remove(startCallout);
                            userDataList.remove(startCallout);
                        } else {
                            calloutPos.remove(startCallout + 1);
                            userDataList.remove(startCallout + 1);
                        }
                        deleteCount--;
                    }
                }
                return;
            }
        }
    }

}
