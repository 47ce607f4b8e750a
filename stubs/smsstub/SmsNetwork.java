/*
 * Stand-in for the SMS network and this device's message ports. This device's number is the system
 * property sms.phoneNumber; messages to that number and a port come back here, others leave.
 */
package smsstub;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.wireless.messaging.MessageListener;

final class SmsNetwork {
    /**
     * A network takes a moment; it also lets send return before its message arrives.
     */
    private static final long DELAY_MILLIS = 100;

    private static final Map<String, SmsConnection> holders = new HashMap<>();
    /**
     * Arrived messages per port, oldest first, kept until a connection on that port takes them.
     */
    private static final Map<String, LinkedList<SmsMessage>> waiting = new HashMap<>();
    private static final ScheduledExecutorService delivery =
        Executors.newSingleThreadScheduledExecutor(SmsNetwork::daemon);
    /**
     * One thread calls the listeners, so that one listener's calls never overlap.
     */
    private static final ExecutorService listeners = Executors.newSingleThreadExecutor(SmsNetwork::daemon);

    private SmsNetwork() {
    }

    /**
     * The number in sms://NUMBER:PORT; empty for a server URL.
     */
    static String number(String address) {
        int colon = address.indexOf(':', 6);
        return address.substring(6, colon < 0 ? address.length() : colon);
    }

    static String port(String address) {
        int colon = address == null ? -1 : address.indexOf(':', 6);
        return colon < 0 ? null : address.substring(colon + 1);
    }

    static synchronized void open(SmsConnection conn) throws IOException {
        if (holders.containsKey(conn.port)) {
            throw new IOException("port " + conn.port + " is in use");
        }
        holders.put(conn.port, conn);
    }

    static synchronized void close(SmsConnection conn) {
        holders.remove(conn.port);
        // Wakes the receives blocked on conn, which then throw.
        SmsNetwork.class.notifyAll();
    }

    static void send(SmsConnection from, SmsMessage msg) {
        String own = System.getProperty("sms.phoneNumber");
        String port = port(msg.getAddress());
        // A message to another number, or to this number without a port, is dropped here with no
        // error, whereas a real network would carry it on.
        if (port == null || !number(msg.getAddress()).equals(own)) {
            return;
        }
        SmsMessage copy = msg.copy("sms://" + own + (from.port == null ? "" : ":" + from.port));
        delivery.schedule(() -> deliver(port, copy), DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    private static void deliver(String port, SmsMessage msg) {
        SmsConnection holder;
        MessageListener listener;
        synchronized (SmsNetwork.class) {
            msg.timestamp = new Date();
            queue(port).add(msg);
            SmsNetwork.class.notifyAll();
            holder = holders.get(port);
            listener = holder == null ? null : holder.listener;
        }
        notify(holder, listener, 1);
    }

    /**
     * Sets the listener and tells it once of each message already waiting.
     */
    static void listen(SmsConnection conn, MessageListener listener) {
        int count;
        synchronized (SmsNetwork.class) {
            conn.listener = listener;
            count = conn.port == null ? 0 : queue(conn.port).size();
        }
        notify(conn, listener, count);
    }

    private static void notify(SmsConnection conn, MessageListener listener, int count) {
        for (int i = 0; listener != null && i < count; i++) {
            listeners.execute(() -> {
                if (conn.open) {
                    listener.notifyIncomingMessage(conn);
                }
            });
        }
    }

    static synchronized SmsMessage receive(SmsConnection conn) throws IOException {
        LinkedList<SmsMessage> queue = queue(conn.port);
        while (conn.open && queue.isEmpty()) {
            try {
                SmsNetwork.class.wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (!conn.open) {
            throw new IOException("connection closed");
        }
        return queue.removeFirst();
    }

    private static LinkedList<SmsMessage> queue(String port) {
        return waiting.computeIfAbsent(port, p -> new LinkedList<>());
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "sms network");
        thread.setDaemon(true);
        return thread;
    }
}
