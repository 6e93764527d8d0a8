package util;

import app.unit.Priority;

/** How much of the heap an image may take, by the load's priority. */
public final class MemoryBudget {
    private MemoryBudget() {
    }

    /** True when the heap in use plus bytes stays within the share that the priority may fill. */
    public static boolean canAllocate(long bytes, Priority priority) {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return used + bytes <= runtime.maxMemory() * share(priority);
    }

    private static double share(Priority priority) {
        if (priority == null) {
            return 0.5;
        }
        switch (priority) {
            case IMMEDIATE:
                return 0.9;
            case HIGH:
                return 0.75;
            case NORMAL:
                return 0.5;
            default:
                return 0.25;
        }
    }
}
