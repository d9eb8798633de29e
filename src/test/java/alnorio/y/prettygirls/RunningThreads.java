/*
 * Counts the threads whose current stack holds a frame of the given method, rechecking every 50
 * ms, up to 40 times, until the count is at most expected. A stack counts once however many
 * matching frames it holds.
 */
package alnorio.y.prettygirls;

/** Counts the threads that are inside a method, named as "Class.method" (e.g. "MyCharaService.workerLoop"). */
final class RunningThreads {
    /** Waits up to two seconds for the count to fall to at most expected, then returns it. */
    static int in(String method, int expected) throws InterruptedException {
        int count = 0;
        for (int wait = 0; wait < 40; wait++) {
            count = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // Matching the name followed by "(" keeps a method from also matching a longer
                    // name that starts with it.
                    if (frame.toString().contains(method + "(")) {
                        count++;
                        break;
                    }
                }
            }
            if (count <= expected) {
                return count;
            }
            Thread.sleep(50);
        }
        return count;
    }
}
