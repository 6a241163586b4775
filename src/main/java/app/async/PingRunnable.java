/*
 * Probes the server's ping endpoint and reports the outcome to a ConnectionController by posting
 * its runnables, either to the controller's handler or to a handler on the main looper. While
 * active is true, a ping shows the spinner first, and a success or timeout goes through stopPing,
 * which clears active. Later pings go through settleState, which picks a retry or message runnable
 * from the reachable and timedOut flags. Once the controller is stopped, a run only removes
 * pending network callbacks and interrupts the worker thread.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.handlers.PingErrorRunnable;

public final class PingRunnable implements Runnable {
    /**
     * Starts true and is cleared by stopPing when the controller is not stopped, which switches
     * later results from stopPing to settleState.
     */
    public volatile boolean active;
    public volatile boolean timedOut;
    public final Handler handler;
    public volatile HttpURLConnection connection;
    public final ConnectionController owner;
    public String url;
    public volatile boolean reachable;

    public PingRunnable(ConnectionController controller) {
        this.owner = controller;
        this.handler = new Handler(Looper.getMainLooper());
        this.url = ((owner.app.getServerUrl(false) + "api/v2") + "/ping.jsp");
        this.active = true;
        this.timedOut = false;
        this.reachable = false;
        this.connection = null;
    }

    /**
     * Consumes one pending flag per call. A success clears reachable and posts retryRunnable
     * unless a timeout is still flagged; a timeout clears timedOut and posts messageRunnable.
     * Either way networkRunnable follows on the main handler, and with neither flag set nothing is
     * posted.
     */
    public final void settleState() {
        /* if reachable */
        if (this.reachable) {
            /* unset reachable */
            this.reachable = false;
            /* if NOT timed out */
            if (!this.timedOut) {
                this.owner.handler.post(owner.retryRunnable);
            }
            this.handler.post(owner.networkRunnable);
        } else if (this.timedOut) {
            /* unset timed out */
            this.timedOut = false;
            /* if NOT reachable */
            if (!this.reachable) {
                this.owner.handler.post(owner.messageRunnable);
            }
            this.handler.post(owner.networkRunnable);
        }
    }

    /**
     * Handles a result while active: clears active, removes any queued spinnerRunnable, then posts
     * retryRunnable if the ping succeeded or spinnerRunnable again if it did not, followed by
     * networkRunnable.
     */
    public final void stopPing() {
        /* if owner is stopped */
        if (owner.stopped) {
            this.handler.removeCallbacks(owner.networkRunnable);
            Thread thread = owner.workerThread;
            owner.workerThread = null;
            if (thread != null) {
                thread.interrupt();
            }
        } else {
            this.active = false;
            this.owner.handler.removeCallbacks(owner.spinnerRunnable);
            /* if reachable */
            if (this.reachable) {
                this.owner.handler.post(owner.retryRunnable);
            } else {
                this.owner.handler.post(owner.spinnerRunnable);
            }
            this.handler.post(owner.networkRunnable);
        }
    }

    @Override
    public final void run() {
        /* if owner.stopped */
        if (owner.stopped) {
            this.handler.removeCallbacks(owner.networkRunnable);
            Thread thread = this.owner.workerThread;
            this.owner.workerThread = null;
            if (thread != null) {
                thread.interrupt();
            }
        } else {
            // A response code other than 200 sets no flag and posts nothing; the connection is
            // only closed in finally.
            try {
                /* open a new connection for every ping */
                this.connection = (HttpURLConnection) (new URL(this.url)).openConnection();
                /* connection timeout in ms */
                this.connection.setConnectTimeout(800);
                this.connection.setRequestProperty("connection", "Keep-Alive");
                /* if active */
                if (this.active) {
                    /* if ping delay is enabled */
                    if (this.owner.app.pingDelayEnabled) {
                        // With ping delay enabled, an active ping waits 900 ms before posting the
                        // spinner. An interrupt during this sleep ends the run silently through
                        // the InterruptedException handler.
                        Thread.sleep(900);
                    }
                    this.owner.handler.post(owner.spinnerRunnable);
                }
                /* connection */
                connection.connect();
                /* if connection code == 200 */
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    /* reachable = true */
                    this.reachable = true;
                    /* if active */
                    if (this.active) {
                        this.stopPing();
                    } else {
                        this.settleState();
                    }
                }
            } catch (SocketTimeoutException timeout) {
                /* if active */
                if (this.active) {
                    this.stopPing();
                } else {
                    this.reachable = false;
                    this.timedOut = true;
                    this.settleState();
                }
            } catch (IOException e) {

                // When the application allows a fallback for this error, the whole run repeats
                // against the fallback server URL, recursively on this thread. Otherwise a
                // PingErrorRunnable built with 11 and this runnable is posted to the controller's
                // handler.
                if (this.owner.app.shouldRetryWithFallback(this.url, e)) {
                    if (this.connection != null) {
                        this.connection.disconnect();
                    }
                    this.url = ((this.owner.app.getServerUrl(true) + "api/v2") + "/ping.jsp");
                    this.run();
                } else {
                    this.owner.handler.post(new PingErrorRunnable(11, this));
                }
            } catch (InterruptedException ignored) {
            } finally {
                HttpURLConnection conn = this.connection;
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

}
