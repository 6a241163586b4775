/*
 * Checks whether the server answers a ping and drives the owning QueryTask's status display from
 * the outcome. run opens a fresh HttpURLConnection with an 800 ms connect timeout; a 200 reply or
 * a timeout then leads to cancel or updateStatus, chosen by the volatile flags running, connected
 * and timedOut, and both post the owner's runnables, with queryRunnable going to this class's
 * main-looper handler. IO failures that the app accepts for fallback switch pingUrl to the
 * fallback server and run again. When the owner's threadInterrupted is set, run and cancel instead
 * detach and interrupt its worker thread.
 */
package app.query;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class PingTask implements Runnable {
    public final Handler handler;
	public final QueryTask owner;
	public volatile HttpURLConnection connection;
	public volatile boolean connected;
	public String pingUrl;
	public volatile boolean running;
	public volatile boolean timedOut;
    

    public PingTask(QueryTask queryTask) {
        this.owner = queryTask;
        handler = new Handler(Looper.getMainLooper());
        pingUrl = owner.app.getServerUrl(false) + "api/v2/ping.jsp";

        running = true;
        timedOut = false;
        connected = false;
        connection = null;
    }

    /**
     * Posts clearRunnable after a successful ping unless timedOut is set, or textRunnable after a
     * timeout (connected is already false in that branch); either way queryRunnable follows and
     * the consumed flag is reset.
     */
    public final void updateStatus() {
        if (connected) {
            connected = false;
            if (!timedOut) {
                QueryTask queryTask = owner;
                queryTask.handler.post(queryTask.clearRunnable);
            }
            handler.post(this.owner.queryRunnable);
        } else if (timedOut) {
            timedOut = false;
            if (!connected) {
                QueryTask queryTask = owner;
                queryTask.handler.post(queryTask.textRunnable);
            }
            handler.post(this.owner.queryRunnable);
        }
    }

    /**
     * While running, stops further work, drops any pending startRunnable, and posts clearRunnable
     * if the ping succeeded or startRunnable if not, then queryRunnable.
     */
    public final void cancel() {
        if (this.owner.threadInterrupted) {
            handler.removeCallbacks(this.owner.queryRunnable);
            Thread thread = this.owner.workerThread;
            this.owner.workerThread = null;
            if (thread != null) {
                thread.interrupt();
            }
        } else {
            this.running = false;

            QueryTask queryTask = this.owner;

            queryTask.handler.removeCallbacks(queryTask.startRunnable);

            if (this.connected) {
                queryTask.handler.post(queryTask.clearRunnable);
            } else {
                queryTask.handler.post(queryTask.startRunnable);
            }
            handler.post(owner.queryRunnable);
        }
    }

	@Override
    public final void run() {
        if (this.owner.threadInterrupted) {
            handler.removeCallbacks(this.owner.queryRunnable);
            Thread thread =  this.owner.workerThread;
            this.owner.workerThread = null;
            if (thread != null) {
                thread.interrupt();
                return;
            }
            return;
        }
        try {
            // Each ping opens its own connection; the one before was disconnected.
            this.connection = (HttpURLConnection)new URL(this.pingUrl).openConnection();
            this.connection.setConnectTimeout(800);
            this.connection.setRequestProperty("connection", "Keep-Alive");
            // The start status is posted only while running; the 900 ms debug sleep delays it and
            // can end in the ignored InterruptedException.
            if (this.running) {
                if (this.owner.app.debug) {
                    Thread.sleep(900);
                }
                QueryTask queryTask = this.owner;
                queryTask.handler.post(queryTask.startRunnable);
            }
            this.connection.connect();
            // A non-200 reply sets no flag and posts nothing; the finally block only disconnects.
            if (this.connection.getResponseCode() == 200) {
                this.connected = true;
                if (this.running) {
                    cancel();
                    return;
                }
                updateStatus();
            }
        } catch (SocketTimeoutException e) {
            if (this.running) {
                cancel();
                return;
            }
            this.connected = false;
            this.timedOut = true;
            updateStatus();
        } catch (IOException e2) {
            // pingUrl is replaced before recursing, so the retry pings the fallback server over a
            // new connection.
            if (this.owner.app.shouldRetryWithFallback(this.pingUrl, e2)) {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                this.pingUrl = this.owner.app.getServerUrl(true) + "api/v2/ping.jsp";
                run();
                return;
            }
            // Any other IOException shows the communicating status.
            this.owner.handler.post(new UiUpdateRunnable(this.owner, 3));
        } catch (InterruptedException ignored) {
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
    }


}
