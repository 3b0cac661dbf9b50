/*
 * Queues text items and posts each one to a fixed URL as a multipart form upload on a background
 * thread. The constructor starts the Sender thread at once. addStatsItem appends to the shared
 * list under its lock and wakes that thread. Sender takes an item, empties the list and calls
 * send, which encodes the item as UTF-8 for postData. stop sets the flag that ends the loop and
 * discards anything pending.
 */
package io.agora;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class StatsReporter {
    private boolean stop = false;

    private String url;
    private Sender sender;
    private final LinkedList<String> list = new LinkedList<String>();

    protected final static int sender_max = 5;
    /**
     * This counter is static, so it is shared by every reporter in the process rather than kept
     * per instance.
     */
    protected static int sender_total = 0;

    public StatsReporter(String u) {
        url = u;

        sender = new Sender();

        Thread th = new Thread(sender);
        th.start();
    }

    public void stop() {
        if (stop)
            return;

        // Setting the flag before notifying lets the woken Sender see stop and leave its loop.
        stop = true;

        synchronized (list) {
            list.clear();
            list.notifyAll();
        }
    }

    public void addStatsItem(String si) {
        if (si == null) {
            return;
        }

        // The check reads the count before incrementing it. Calls one to five see 0 to 4 and queue
        // their item; the sixth sees 5, stops this reporter and drops its item.
        if (sender_total++ >= sender_max) {
            stop();
            return;
        }

        synchronized (list) {
            list.add(si);
            list.notifyAll();
        }
    }

    private void send(String item) {
        try {
            postData(url, item.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    private static void postData(String url, byte buf[]) {

        final String lineEnd = "\r\n";
        final String boundary = "aGoRaSiG";
        final String twoHyphens = "--";

        try {
            // The whole body is built in memory first so that its exact size can be sent as
            // Content-Length.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 + buf.length);
            DataOutputStream ds = new DataOutputStream(bos);

            ds.writeBytes(twoHyphens + boundary + lineEnd);
            ds.writeBytes("Content-Disposition: form-data; name=\"data\"; filename=\"log\"" + lineEnd);
            ds.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);
            ds.write(buf);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            URL connectURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) connectURL.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("Content-Length", "" + bos.size());

            OutputStream ts = connection.getOutputStream();
            ts.write(bos.toByteArray());
            ts.flush();

            // The response is read to the end and then discarded; any failure is swallowed
            // silently.
            InputStream ins = connection.getInputStream();
            StringBuffer lines = new StringBuffer();
            int ch = -1;
            while ((ch = ins.read()) != -1) {
                lines.append((char) ch);
            }

            lines.toString();

            ds.close();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
    }

    private class Sender implements Runnable {

        @Override
        public void run() {
            while (!stop) {
                String item = null;

                synchronized (list) {
                    if (list.isEmpty()) {
                        try {
                            // The wait is timed, so the loop rechecks stop at least once a second
                            // even without a notify.
                            list.wait(1000);
                        } catch (InterruptedException ie) {
                        }
                        continue;
                    }

                    // only the oldest pending item is sent, the rest are dropped
                    item = list.get(0);

                    // Clearing under the lock means items added during the slow post are kept for
                    // the next pass.
                    list.clear();
                }

                send(item);
            }
        }
    }
}
