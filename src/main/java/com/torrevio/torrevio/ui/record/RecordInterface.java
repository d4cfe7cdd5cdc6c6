/*
 * Declares an empty interface in the record UI package; it has no members.
 */
package com.torrevio.torrevio.ui.record;

public interface RecordInterface{
}
