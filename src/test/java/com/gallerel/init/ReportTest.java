/*
 * Writes log records straight into the SDK's SQLite table, starts the game and checks the report
 * task: records older than seven days are removed, newer ones stay, and an error record written
 * through LogUtil.errorDB is uploaded to the stub backend and then deleted. row reads a record
 * back by its text, and reported searches what the backend has received.
 */
package com.gallerel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.gallerel.core.SQLiteHelper;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.util.LogUtil;

import org.junit.Test;

/** Platform reporting: old records dropped, init events, and an error log from the table to sdk.log.report. */
public class ReportTest extends AppTestBase {

    /**
     * Returns tag, level, batch_id and method of the record whose log text matches, or null when
     * there is none.
     */
    private static String[] row(String log) {
        try (Cursor c = SQLiteHelper.getInstance().query(LogUtil.TABLENAME, null, "log=?", new String[]{log})) {
            if (!c.moveToFirst()) return null;
            return new String[]{c.getString(c.getColumnIndex("tag")), c.getString(c.getColumnIndex("level")),
                    c.getString(c.getColumnIndex("batch_id")), c.getString(c.getColumnIndex("method"))};
        }
    }

    private static boolean reported(String text) {
        return BackendServer.REPORTS.stream().anyMatch(r -> r.contains(text));
    }

    /** A debug record (below the report level 3) written that many days ago; returns its text. */
    private static String debugLog(int daysAgo) {
        ContentValues v = new ContentValues();
        v.put("tag", "ReportTest");
        // nanoTime makes the text unique, so row() finds only this record.
        v.put("log", "debug " + daysAgo + " " + System.nanoTime());
        v.put("level", 1);
        // Days become milliseconds at 86,400,000 a day; 8 days ago is 691,200,000 ms before now.
        v.put("time", System.currentTimeMillis() - daysAgo * 86_400_000L);
        v.put("batch_id", LogUtil.sessionId);
        v.put("method", "");
        SQLiteHelper.getInstance().addRecord(LogUtil.TABLENAME, v);
        return v.getAsString("log");
    }

    @Test
    public void oldLogsAreDroppedAndErrorLogIsUploadedThenDeleted() {
        // The task drops records older than seven days when it starts; a new one stays.
        String old = debugLog(8), recent = debugLog(0);
        startGame();
        // The 8-day-old record is expected to be removed after start, while the record from today
        // remains.
        assertTrue(waitFor(() -> row(old) == null, 5000));
        assertNotNull(row(recent));
        // Waits for the init report before writing the error record.
        assertTrue(waitFor(() -> reported("1201-SDK"), 5000));
        String marker = "lost connection " + System.nanoTime();
        LogUtil.errorDB("ReportTest", marker, "sdk.user.login");
        assertTrue(waitFor(() -> row(marker) != null, 5000));
        String[] written = row(marker);
        assertEquals("ReportTest", written[0]);
        // errorDB writes level 3, which is at the report level, unlike the level 1 debug records.
        assertEquals("3", written[1]);
        assertEquals(LogUtil.sessionId, written[2]);
        assertEquals("sdk.user.login", written[3]);

        // Uploading can take a while, so the wait allows up to 20 s.
        assertTrue(waitFor(() -> reported(marker), 20000));
        assertTrue(BackendServer.LOG.contains("sdk.log.report"));
        // The record is deleted from the table once it has been uploaded.
        assertTrue(waitFor(() -> row(marker) == null, 5000));
    }
}
