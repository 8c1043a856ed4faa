/*
 * Background thread that asks the SlidingWindow to retransmit every delay milliseconds while
 * armed, and naps for a second at a time otherwise.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

class RetransmitTimer extends Thread {
    private boolean stop = false;
    private boolean cancel = false;
    private SlidingWindow window;
    private int delay;

    public RetransmitTimer(SlidingWindow w, int d) {
        window = w;
        delay = d;
    }

    /**
     * Setting cancel arms retransmission; the interrupt cuts the current sleep short so the new
     * state applies at once.
     */
    public void pause() {
        cancel = true;
        interrupt();
    }

    public void resumeTimer() {
        cancel = false;
        interrupt();
    }

    public void requestStop() {
        stop = true;
        interrupt();
    }

    public void run() {
        boolean singleShot = BCSPChannel.singleShot;

        while (!stop) {
            // Interrupts from pause, resumeTimer or requestStop land in the catch, so the loop
            // just re-reads its flags; exceptions from retransmit are swallowed the same way.
            try {
                // Not armed: idle for a second and check again
                if (!cancel) {
                    sleep(1000);
                    if (!singleShot) {
                        continue;
                    }
                }

                // Armed: wait for the delay, then retransmit
                sleep(delay);

                window.retransmit();
            } catch (Exception e) {
            }
            if (singleShot) {
                break;
            }
        }
    }
}
