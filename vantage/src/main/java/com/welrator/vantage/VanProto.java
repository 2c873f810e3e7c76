/*
 * Implements the controller's line protocol over one TCP socket, with a daemon worker thread that
 * owns the connection. send writes a command and appends its callback to a FIFO. The worker's
 * onLine matches each "R:" reply to the head of that FIFO, passes "S:" status lines to the
 * listener, and hands any other line to the head callback as output. The pending list is also the
 * lock for out and socket, so a send cannot interleave with a reconnect or close that swaps the
 * stream. start launches the worker; stop clears started, closes the socket to break the blocking
 * read, then interrupts and joins.
 */
package com.welrator.vantage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * The Vantage controller's TCP text protocol. Sends do not wait for their reply: replies
 * ("R:...") answer the sends in order, status lines ("S:...") come on their own. A worker thread
 * connects, turns the status reports on, reads the lines, and connects again while started.
 */
public class VanProto {

	public static final int DEFAULT_PORT = 3001;

	/**
	 * Pause in milliseconds before the next connection attempt, after a failed connect or a lost
	 * connection.
	 */
	private static final long RECONNECT_DELAY = 2000;

	/** Events of the protocol, for its owner. */
	public static interface ProtoListener {
		public void onStart(VanProto proto);

		public void onConnect(VanProto proto, String version);

		public void onReceivedStatus(int vid, String[] args);

		public void onDisconnect(VanProto proto);

		public void onStop(VanProto proto);
	}

	/** The answer to one send. */
	public static interface AsyncResult {
		public void onResult(String[] args);

		public void onOutput(CharSequence line);

		public void onError(int code, String error);
	}

	/** Keeps the place of a send whose callback is null. */
	private static final AsyncResult NO_RESULT = new AsyncResult() {
		public void onResult(String[] args) {
		}

		public void onOutput(CharSequence line) {
		}

		public void onError(int code, String error) {
		}
	};

	private final String host;
	private final int port;
	private ProtoListener listener;

	private volatile boolean started = false;
	private volatile Thread worker = null;
	private volatile Socket socket = null;
	private OutputStream out = null;
	/**
	 * Also guards out and socket: send, closeSocket and the worker's publish step all lock on it.
	 */
	private final LinkedList<AsyncResult> pending = new LinkedList<AsyncResult>();

	public VanProto(String host) {
		this(host, DEFAULT_PORT);
	}

	public VanProto(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setListener(ProtoListener listener) {
		this.listener = listener;
	}

	/**
	 * A second start is ignored while a worker is recorded; stop sets worker to null, so a later
	 * start creates a new thread.
	 */
	public synchronized void start() {
		if (worker != null)
			return;
		started = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "VanProto " + host + ":" + port);
		worker.setDaemon(true);
		worker.start();
	}

	public void stop() {
		try {
			stop(5000);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Closing the socket makes the worker's readLine throw, and interrupting it ends a reconnect
	 * sleep. Join is skipped when stop runs on the worker itself, for example from a listener
	 * callback, because a thread joining itself would just wait out the timeout.
	 */
	public void stop(long joinTimeout) throws InterruptedException {
		Thread w;
		synchronized (this) {
			started = false;
			w = worker;
			worker = null;
		}
		closeSocket();
		if (w != null && w != Thread.currentThread()) {
			w.interrupt();
			w.join(joinTimeout);
		}
	}

	public boolean isConnected() {
		// Reads the volatile once, so all three checks test the same socket.
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	/**
	 * Sends one command line without waiting; its reply goes to the callback, which may be null.
	 */
	public void send(String line, AsyncResult cb) throws IOException {
		// The connection check, the enqueue and the write share closeSocket's lock, so out cannot
		// become null between check and write. The line must carry its own terminator, as "STATUS
		// ALL\n" does.
		synchronized (pending) {
			if (!isConnected())
				throw new IOException("Not connected to " + host + ":" + port);
			pending.addLast(cb != null ? cb : NO_RESULT);
			try {
				out.write(line.getBytes("US-ASCII"));
				out.flush();
			} catch (IOException e) {
				// Drops the callback just queued; otherwise it would take the reply meant for the
				// next send.
				pending.removeLast();
				throw e;
			}
		}
	}

	private void work() {
		if (listener != null)
			listener.onStart(this);
		while (started) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(host, port), 5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
				// Callbacks left over from an earlier connection are dropped, because their
				// replies will never arrive on the new socket.
				synchronized (pending) {
					pending.clear();
					out = s.getOutputStream();
					socket = s;
				}
				// stop may have run during the connect; the loop ends here instead of sending.
				if (!started)
					break;
				// Asks the controller for status reports; the reply fills the NO_RESULT slot.
				send("STATUS ALL\n", null);
				if (listener != null)
					listener.onConnect(this, null);
				String line;
				while ((line = in.readLine()) != null)
					onLine(line.trim());
			} catch (IOException e) {
				// Connect failures, read errors and the close done by stop all land here and are
				// only logged; the loop then retries.
				VanDef.log.debug("VanProto " + host + ":" + port + ": " + e.getMessage());
			}
			// Only an attempt that published a socket reports a disconnect. A failed connect, or a
			// socket already cleared by stop, does not.
			boolean wasConnected = socket != null;
			closeSocket();
			if (wasConnected && listener != null)
				listener.onDisconnect(this);
			if (!started)
				break;
			try {
				// The interrupt sent by stop ends the sleep, and with it the loop.
				Thread.sleep(RECONNECT_DELAY);
			} catch (InterruptedException ie) {
				break;
			}
		}
		if (listener != null)
			listener.onStop(this);
	}

	private void closeSocket() {
		Socket s;
		synchronized (pending) {
			s = socket;
			socket = null;
			out = null;
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	private void onLine(String line) {
		if (line.isEmpty())
			return;
		if (line.startsWith("R:")) {
			AsyncResult cb;
			synchronized (pending) {
				// A reply that arrives with nothing queued, for example after the queue was
				// cleared on reconnect, is dropped.
				cb = pending.pollFirst();
			}
			if (cb == null)
				return;
			if (line.startsWith("R:ERROR:")) {
				// Text after the 8-character "R:ERROR:" prefix. "R:ERROR:1 Unknown command 'FROB
				// 1'" gives code 1 and message "Unknown command 'FROB 1'". A non-numeric code
				// becomes -1, and a line with no space gives an empty message.
				String rest = line.substring(8);
				int sp = rest.indexOf(' ');
				int code;
				try {
					code = Integer.parseInt(sp < 0 ? rest : rest.substring(0, sp));
				} catch (NumberFormatException e) {
					code = -1;
				}
				cb.onError(code, sp < 0 ? "" : rest.substring(sp + 1));
			} else {
				// "R:GETLOAD 20 0.000" yields ["GETLOAD", "20", "0.000"].
				cb.onResult(line.substring(2).split("\\s+"));
			}
		} else if (line.startsWith("S:")) {
			// args[0] is the kind and args[1] the vid, so "S:<kind> 20 ..." reports vid 20. The
			// whole array is passed on, and loads read their value from args[2].
			String[] args = line.substring(2).split("\\s+");
			if (args.length > 1 && listener != null) {
				try {
					listener.onReceivedStatus(Integer.parseInt(args[1]), args);
				} catch (NumberFormatException e) {
					VanDef.log.debug("Bad status line: " + line);
				}
			}
		} else {
			AsyncResult cb;
			synchronized (pending) {
				// A line that is neither reply nor status belongs to the command in progress, so
				// it peeks rather than pops; the callback stays queued for its "R:" line.
				cb = pending.peekFirst();
			}
			if (cb != null)
				cb.onOutput(line);
		}
	}
}
