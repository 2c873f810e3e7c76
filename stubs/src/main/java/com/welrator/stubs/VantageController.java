/*
 * Stand-in for a Vantage lighting controller (there is none here): a TCP server on a given port
 * speaking the controller's text protocol, one command a line, holding load levels, blind
 * positions and LED states in memory.
 *
 *   GETLOAD <vid>, GETBLIND <vid>, GETLED <vid>       -> R:GETxxx <vid> <value>
 *   LOAD <vid> <level>                                -> R:LOAD <vid> <level>
 *   BLIND <vid> OPEN|CLOSE|STOP|POS <x>               -> R:BLIND <vid> <position>
 *   STATUS <what>                                     -> R:STATUS <what>, status reports on
 *   anything else                                     -> R:ERROR:<code> <text>
 *
 * Each change is sent as "S:LOAD|BLIND <vid> <value>" to every client whose status reports are on.
 *
 * Usage: VantageController <port>
 */
package com.welrator.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VantageController implements Runnable {

	private final ServerSocket server;
	private final Map<Integer, Double> loads = new HashMap<Integer, Double>();
	private final Map<Integer, Double> blinds = new HashMap<Integer, Double>();
	private final Map<Integer, Double> leds = new HashMap<Integer, Double>();
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();

	public VantageController(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized double getLoad(int vid) {
		return value(loads, vid);
	}

	public synchronized double getBlind(int vid) {
		return value(blinds, vid);
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Client c = new Client(server.accept());
				clients.add(c);
				Thread t = new Thread(c, "Vantage controller client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public void close() throws IOException {
		server.close();
		for (Client c : clients)
			c.socket.close();
	}

	private static double value(Map<Integer, Double> map, int vid) {
		Double v = map.get(vid);
		return v == null ? 0 : v.doubleValue();
	}

	private static String format(double v) {
		return String.format(Locale.ROOT, "%.3f", v);
	}

	/** Answers one command line; a change is reported as status to the clients that want it. */
	public synchronized String execute(String line) {
		String[] a = line.trim().split("\\s+");
		String cmd = a[0].toUpperCase(Locale.ROOT);
		try {
			if (cmd.equals("STATUS") && a.length == 2)
				return "R:STATUS " + a[1];
			if (a.length < 2)
				return "R:ERROR:1 Unknown command '" + line.trim() + "'";
			int vid = Integer.parseInt(a[1]);
			if (cmd.equals("GETLOAD") && a.length == 2)
				return "R:GETLOAD " + vid + " " + format(value(loads, vid));
			if (cmd.equals("GETBLIND") && a.length == 2)
				return "R:GETBLIND " + vid + " " + format(value(blinds, vid));
			if (cmd.equals("GETLED") && a.length == 2)
				return "R:GETLED " + vid + " " + (int) value(leds, vid);
			if (cmd.equals("LOAD") && a.length == 3) {
				double level = Math.max(0, Math.min(100, Double.parseDouble(a[2])));
				change(loads, "LOAD", vid, level);
				return "R:LOAD " + vid + " " + format(level);
			}
			if (cmd.equals("BLIND") && a.length >= 3) {
				String op = a[2].toUpperCase(Locale.ROOT);
				double pos = value(blinds, vid);
				if (op.equals("OPEN") && a.length == 3)
					pos = 100;
				else if (op.equals("CLOSE") && a.length == 3)
					pos = 0;
				else if (op.equals("POS") && a.length == 4)
					pos = Math.max(0, Math.min(100, Double.parseDouble(a[3])));
				else if (!(op.equals("STOP") && a.length == 3))
					return "R:ERROR:4 Invalid blind command";
				change(blinds, "BLIND", vid, pos);
				return "R:BLIND " + vid + " " + format(pos);
			}
		} catch (NumberFormatException e) {
			return "R:ERROR:2 Invalid parameter";
		}
		return "R:ERROR:1 Unknown command '" + line.trim() + "'";
	}

	private void change(Map<Integer, Double> map, String type, int vid, double v) {
		if (value(map, vid) == v && map.containsKey(vid))
			return;
		map.put(vid, v);
		for (Client c : clients)
			if (c.status)
				c.send("S:" + type + " " + vid + " " + format(v));
	}

	private class Client implements Runnable {
		final Socket socket;
		final PrintWriter out;
		volatile boolean status = false;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		synchronized void send(String line) {
			out.print(line + "\r\n");
			out.flush();
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().isEmpty())
						continue;
					String reply;
					synchronized (VantageController.this) {
						reply = execute(line);
						if (reply.startsWith("R:STATUS"))
							status = true;
						send(reply);
					}
				}
			} catch (IOException e) {
				// client gone
			} finally {
				clients.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void main(String[] args) throws IOException {
		VantageController c = new VantageController(args.length > 0 ? Integer.parseInt(args[0]) : 3001);
		System.out.println("Vantage controller stand-in on 127.0.0.1:" + c.getPort());
		c.run();
	}
}
