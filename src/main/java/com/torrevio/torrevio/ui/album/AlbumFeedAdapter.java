/*
 * Declares an empty class with no fields or methods.
 */
package com.torrevio.torrevio.ui.album;

public class AlbumFeedAdapter {
}
