/*
 * Stand-in for the remote push server (UDP). Not the real service: it keeps each client's
 * registration (the JSON the client sends, heartbeats included) with the address it came from,
 * sends {"aps":{"alert","badge"},"ext":{"id"}} to a registered client when asked, and records
 * the acknowledgements (receivedid) that come back. Run alone: see the README.
 */
package stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PushServer {
	public static final int PORT = Integer.getInteger("push.server.port", 18090);

	private static PushServer running;

	private final DatagramSocket socket;
	/** The last registration of each client, by uuid. */
	public final Map<String, JSONObject> registrations = new ConcurrentHashMap<String, JSONObject>();
	/** The address each client (by uuid) last sent from, where its pushes go. */
	public final Map<String, SocketAddress> addresses = new ConcurrentHashMap<String, SocketAddress>();
	/** Every datagram received (registrations and heartbeats), oldest first. */
	public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** The push ids the clients acknowledged. */
	public final List<String> acknowledged = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized PushServer start() throws IOException {
		if (running == null) {
			running = new PushServer(new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT)));
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		PushServer server = start();
		System.out.println("push stand-in server on udp 127.0.0.1:" + PORT
				+ "; type <uuid> <alert> <badge> <id> to push");
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] parts = line.trim().split(" ");
			if (parts.length == 4) {
				server.push(parts[0], parts[1], parts[2], parts[3]);
			}
		}
	}

	private PushServer(DatagramSocket socket) {
		this.socket = socket;
		Thread reader = new Thread(this::receive, "push-server");
		reader.setDaemon(true);
		reader.start();
	}

	private void receive() {
		byte[] buffer = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				JSONObject message = new JSONObject(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8));
				received.add(message);
				System.out.println("[push server] " + message);
				String uuid = message.optString("uuid");
				registrations.put(uuid, message);
				addresses.put(uuid, packet.getSocketAddress());
				if (!message.optString("receivedid").isEmpty()) {
					acknowledged.add(message.optString("receivedid"));
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Sends a push to the registered client with this uuid; false when none is registered. */
	public boolean push(String uuid, String alert, String badge, String id) throws Exception {
		SocketAddress to = addresses.get(uuid);
		if (to == null) {
			return false;
		}
		JSONObject aps = new JSONObject().put("alert", alert).put("badge", badge);
		byte[] data = new JSONObject().put("aps", aps).put("ext", new JSONObject().put("id", id))
				.toString().getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, to));
		return true;
	}

}
