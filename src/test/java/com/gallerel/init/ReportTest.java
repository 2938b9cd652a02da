package com.gallerel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.gallerel.core.SQLiteHelper;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.util.LogUtil;

import org.junit.Test;

/** J46 platform reporting: init events, and an error log from the table to sdk.log.report. */
public class ReportTest extends AppTestBase {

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

    @Test
    public void errorLogIsUploadedThenDeleted() {
        startGame();
        assertTrue(waitFor(() -> reported("1201-SDK"), 5000));
        String marker = "lost connection " + System.nanoTime();
        LogUtil.errorDB("ReportTest", marker, "sdk.user.login");
        assertTrue(waitFor(() -> row(marker) != null, 5000));
        String[] written = row(marker);
        assertEquals("ReportTest", written[0]);
        assertEquals("3", written[1]);
        assertEquals(LogUtil.sessionId, written[2]);
        assertEquals("sdk.user.login", written[3]);

        assertTrue(waitFor(() -> reported(marker), 20000));
        assertTrue(BackendServer.LOG.contains("sdk.log.report"));
        assertTrue(waitFor(() -> row(marker) == null, 5000));
    }
}
