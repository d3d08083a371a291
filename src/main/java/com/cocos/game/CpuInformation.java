/*
 * Static reads of CPU facts: the core count from the runtime, and a model string from
 * /proc/cpuinfo with Build.HARDWARE as the fallback.
 */
package com.cocos.game;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class CpuInformation {
    public static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The "Hardware" or "model name" line of /proc/cpuinfo; Build.HARDWARE when neither is there.
     */
    public static String getCpuModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no colon and lines that start with one.
                if (colon > 0) {
                    String key = line.substring(0, colon).trim();
                    // The first matching line wins: "model name\t: X" gives "X" after both sides
                    // are trimmed.
                    if ("Hardware".equals(key) || "model name".equals(key)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return Build.HARDWARE;
    }
}
