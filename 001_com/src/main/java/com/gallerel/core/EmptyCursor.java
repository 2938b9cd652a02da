/*
 * Supplies a Cursor with no rows and no columns, returned in place of a real query result when a
 * table is missing. Every method is a no-op or returns a fixed zero, false, null or empty array.
 * As a result, a caller's moveToNext loop ends at once, and close can be called any number of
 * times.
 */
package com.gallerel.core;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

/**
 * Holds no state, so one instance behaves the same no matter how many calls or closes it has seen,
 * and the values below never change between calls.
 */
class EmptyCursor implements Cursor {
    @Override
    public void close() {

    }

    @Override
    public void copyStringToBuffer(int i, CharArrayBuffer charArrayBuffer) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public byte[] getBlob(int i) {
        // Returns a fresh empty array on each call, so callers get a non-null blob whose length
        // they can read without a null check.
        return new byte[0];
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public int getColumnIndex(String s) {
        // Returns 0 for any name, including names that do not exist, so a column lookup never
        // signals absence here. Callers reach the getters only after a successful move, which
        // never happens.
        return 0;
    }

    @Override
    public int getColumnIndexOrThrow(String s) {
        return 0;
    }

    @Override
    public String getColumnName(int i) {
        return null;
    }

    @Override
    public String[] getColumnNames() {
        return new String[0];
    }

    @Override
    public int getCount() {
        // Zero rows is what makes loops over this cursor skip their bodies.
        return 0;
    }

    @Override
    public double getDouble(int i) {
        return 0;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public float getFloat(int i) {
        return 0;
    }

    @Override
    public int getInt(int i) {
        return 0;
    }

    @Override
    public long getLong(int i) {
        return 0;
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public short getShort(int i) {
        return 0;
    }

    @Override
    public String getString(int i) {
        return null;
    }

    @Override
    public int getType(int i) {
        return 0;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        return false;
    }

    @Override
    public boolean isBeforeFirst() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isFirst() {
        return false;
    }

    @Override
    public boolean isLast() {
        return false;
    }

    @Override
    public boolean isNull(int i) {
        return false;
    }

    @Override
    public boolean move(int i) {
        return false;
    }

    @Override
    public boolean moveToFirst() {
        return false;
    }

    @Override
    public boolean moveToLast() {
        return false;
    }

    @Override
    public boolean moveToNext() {
        // Always false, so while (cursor.moveToNext()) runs its body zero times, as in
        // LogReportTask.readLogAndReport.
        return false;
    }

    @Override
    public boolean moveToPosition(int i) {
        return false;
    }

    @Override
    public boolean moveToPrevious() {
        return false;
    }

    @Override
    public void registerContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean requery() {
        return false;
    }

    @Override
    public Bundle respond(Bundle bundle) {
        return null;
    }

    @Override
    public void setExtras(Bundle bundle) {

    }

    @Override
    public void setNotificationUri(ContentResolver contentResolver, Uri uri) {

    }

    @Override
    public void unregisterContentObserver(ContentObserver contentObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }
}
