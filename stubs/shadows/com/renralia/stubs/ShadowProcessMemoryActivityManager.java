/*
 * Stand-in for the device's per-process memory figures: a Robolectric shadow of ActivityManager,
 * registered in robolectric.properties. Robolectric answers getProcessMemoryInfo with null; this
 * reports the running process's resident size (VmRSS of /proc/self/status, in kB) as each pid's
 * PSS. Robolectric's other ActivityManager answers stay.
 */
package com.renralia.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        int residentKb = 0;
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
                if (line.startsWith("VmRSS:")) {
                    residentKb = Integer.parseInt(line.replaceAll("\\D", ""));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            result[i] = new Debug.MemoryInfo();
            result[i].otherPss = residentKb;
        }
        return result;
    }
}
