/*
 * Runs on its own thread and calls link.processIncoming() every 5 ms until requestStop() is called
 * or the thread is interrupted; the stop flag is checked before each call.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.bcsp;

class PollingTask implements Runnable {

    private BCSPLink link;
    private boolean stop = false;

    public PollingTask(BCSPLink link) {
        this.link = link;
    }

    public void requestStop() {
        stop = true;
    }

    public void idle() {
    }

    public void run() {
        try {
            do {
                if (stop)
                    return;

                link.processIncoming();
                Thread.sleep(5);
            } while (!BCSPChannel.singleShot);
        } catch (InterruptedException e) {
        }
    }
}
