/*
 * Checks MemoryPlugin's figures against the machine the tests run on, reading the expected values
 * from this machine's /proc/meminfo and from Runtime, so the tests hold wherever they run. Each
 * test first launches MainActivity, which becomes UnityPlayer.currentActivity. The last test
 * clears it to check that the memory jobs then report nothing.
 */
package com.renralia.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.renralia.plugin.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MemoryPluginTest {
    /**
     * A float, so dividing byte counts gives fractional megabytes instead of truncating.
     */
    private static final float MB = 1024 * 1024;

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A figure of this machine's /proc/meminfo, in MB. */
    private static float meminfo(String key) throws Exception {
        // Matching the key plus ":" keeps "Active" from matching "Active(anon)". A key that is not
        // found throws an AssertionError naming it.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith(key + ":")) {
                // A line such as "MemTotal:  16384000 kB" keeps only its digits, 16384000 kB,
                // which ÷ 1024 gives 16000 MB.
                return Float.parseFloat(line.replaceAll("\\D", "")) / 1024;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void memoryInfoComparesUseWithTheThreshold() throws Exception {
        MemoryPlugin.MemoryData data = new MemoryPlugin().getMemoryInfo(200, 0.8f, 0.9f);
        assertTrue(data.totalUse > 0);
        // With 16000 MB total, 16000 × 0.8 − 200 gives a threshold of 12600.
        assertEquals(meminfo("MemTotal") * 0.8f - 200, data.threshold, 0.01f);
        assertEquals(data.totalUse > data.threshold, data.isMemoryOver);
        // vmMemoryTotal is the VM's maximum heap in MB.
        assertEquals(Runtime.getRuntime().maxMemory() / MB, data.vmMemoryTotal, 0.01f);
        assertEquals(data.vmMemoryKeep / data.vmMemoryTotal > 0.9f, data.isVmOver);
    }

    @Test
    public void totalsAreThisMachinesInMegabytes() throws Exception {
        MemoryPlugin.MemoryTotals totals = new MemoryPlugin().getMemoryTotals();
        assertEquals(meminfo("MemTotal"), totals.memTotal, 0.01f);
        // MemTotal is fixed, but the free, cached and active figures move between two reads, hence
        // the 256 MB tolerance.
        assertEquals(meminfo("MemFree"), totals.memFree, 256);
        assertEquals(meminfo("Cached"), totals.memCache, 256);
        assertEquals(meminfo("SwapCached"), totals.memSwapCache, 256);
        assertEquals(meminfo("Active"), totals.activeTotal, 256);
        assertEquals(meminfo("Inactive"), totals.inActiveTotal, 256);
    }

    @Test
    public void memoryLogKeepsMoreEachRow() {
        // With a 64 MB step, the first INFO row is a header. Each later row has 22 tab-separated
        // columns, with the zero-based row index in column 1 and, in column 13, at least 64 ×
        // index MB: row 3 (index 2) holds 128 or more.
        new MemoryPlugin().outputMemoryinfo(64);
        List<String> rows = ShadowLog.getLogsForTag("MemoryInfo").stream()
                .filter(item -> item.type == Log.INFO).map(item -> item.msg).collect(Collectors.toList());
        assertTrue(rows.get(0).startsWith("Header:buffer_size\t"));
        assertTrue(rows.size() > 3);
        for (int row = 1; row < rows.size(); row++) {
            String[] columns = rows.get(row).split("\t");
            assertEquals(22, columns.length);
            assertEquals(String.valueOf(row - 1), columns[1]);
            assertTrue(Float.parseFloat(columns[13]) >= 64 * (row - 1));
        }
    }

    @Test
    public void withoutActivityMemoryJobsReportNothing() {
        // Cleared after the launch, so the plugin finds no activity.
        UnityPlayer.currentActivity = null;
        MemoryPlugin.MemoryData data = new MemoryPlugin().getMemoryInfo(200, 0.8f, 0.9f);
        // The four figures must add up to exactly 0, and no MemoryInfo log may be written.
        assertEquals(0, data.totalUse + data.threshold + data.vmMemoryTotal + data.vmMemoryKeep, 0);
        new MemoryPlugin().outputMemoryinfo(64);
        assertTrue(ShadowLog.getLogsForTag("MemoryInfo").isEmpty());
    }
}
