package device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether this device counts as high end for live video: at least 4 GB of memory and 8 cores.
 * The application sets it once at start (init); until then it is false, the safe, smaller choice.
 */
public final class DeviceInfo {

    private static final long HIGH_END_MEMORY_BYTES = 4L * 1024 * 1024 * 1024;
    private static final int HIGH_END_CORES = 8;

    public static boolean highEndDevice = false;

    private DeviceInfo() {
    }

    public static void init(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            highEndDevice = false;
            return;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        highEndDevice = memoryInfo.totalMem >= HIGH_END_MEMORY_BYTES
                && Runtime.getRuntime().availableProcessors() >= HIGH_END_CORES;
    }
}
