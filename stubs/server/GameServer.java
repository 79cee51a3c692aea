/*
 * Stand-in for the game's server: UDP on port 3000 of this machine, speaking the wire format that
 * UClient reads and writes. Start it with: java stubs/server/GameServer.java
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {

	static class Player {
		String name = "";
		Room room;
		int points;
	}

	static class Room {
		final String name;
		final List<SocketAddress> players = new ArrayList<>();
		final List<SocketAddress> ready = new ArrayList<>();
		final List<Integer> hits = new ArrayList<>();
		boolean started;
		int level;

		Room(String name) {
			this.name = name;
		}
	}

	static class Team {
		final Map<String, Integer> points = new LinkedHashMap<>();
		int score;
	}

	private final DatagramSocket socket;
	private final Map<SocketAddress, Player> players = new HashMap<>();
	private final List<Room> rooms = new ArrayList<>();
	private final List<Team> ranking = new ArrayList<>();
	private final Random random = new Random();

	GameServer(int port) throws Exception {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		for (int i = 1; i <= 3; i++) {
			rooms.add(new Room("Room " + i));
		}
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(3000);
		System.out.println("Game server listening on UDP 127.0.0.1:3000");
		byte[] buffer = new byte[1024];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			server.socket.receive(packet);
			String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
			System.out.println(packet.getSocketAddress() + " > " + message);
			if (message.length() >= 2) {
				server.handle(packet.getSocketAddress(), message.substring(0, 2), message.substring(2));
			}
		}
	}

	void handle(SocketAddress from, String type, String payload) throws Exception {
		Player player = players.computeIfAbsent(from, a -> new Player());
		Room room = player.room;
		switch (type) {
		case "00":
			break;
		case "02":
			if (!payload.isEmpty()) {
				player.name = payload;
			}
			StringBuilder lobby = new StringBuilder();
			for (Room r : rooms) {
				lobby.append(r.name).append(';').append(r.players.size()).append(';').append(r.started ? "Started" : "Open").append(';');
			}
			send(from, "02" + lobby);
			break;
		case "03":
			leave(from, player);
			if (!payload.isEmpty()) {
				int row = Integer.parseInt(payload);
				if (row >= 0 && row < rooms.size() && !rooms.get(row).started) {
					player.room = rooms.get(row);
					player.room.players.add(from);
					send(from, "03" + row + ";" + player.room.name);
				}
			}
			break;
		case "04":
			if (room != null && !room.started && String.valueOf(rooms.indexOf(room)).equals(payload)) {
				if (!room.ready.contains(from)) {
					room.ready.add(from);
				}
				if (room.ready.containsAll(room.players)) {
					room.started = true;
					room.level = 1;
					for (SocketAddress address : room.players) {
						players.get(address).points = 0;
					}
					sendRoom(room, "04" + placeEnemies(room));
				}
			}
			break;
		case "05":
			if (room != null && room.started) {
				int index = Integer.parseInt(payload);
				if (index >= 0 && index < room.hits.size()) {
					int hits = room.hits.get(index) + 1;
					int code = hits >= 2 ? 0 : 1;
					if (code == 0) {
						room.hits.remove(index);
						player.points += 10;
					} else {
						room.hits.set(index, hits);
					}
					sendRoom(room, "05" + index + code);
					if (room.hits.isEmpty()) {
						room.level++;
						sendRoom(room, "06" + placeEnemies(room));
					}
				}
			}
			break;
		case "07":
			if (room != null && room.started) {
				Team team = new Team();
				for (SocketAddress address : room.players) {
					Player p = players.get(address);
					team.points.put(p.name, p.points);
					team.score += p.points;
				}
				int position = 0;
				while (position < ranking.size() && ranking.get(position).score >= team.score) {
					position++;
				}
				ranking.add(position, team);
				sendRoom(room, "07" + team.score + ";" + (position + 1));
				for (SocketAddress address : new ArrayList<>(room.players)) {
					leave(address, players.get(address));
				}
			}
			break;
		case "10":
			StringBuilder list = new StringBuilder();
			for (Team team : ranking) {
				list.append(list.length() == 0 ? "" : ";").append(team.score).append("Document{{");
				String separator = "";
				for (Map.Entry<String, Integer> entry : team.points.entrySet()) {
					list.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
					separator = ", ";
				}
				list.append("}}");
			}
			send(from, "10" + list);
			break;
		default:
			break;
		}
	}

	private void leave(SocketAddress address, Player player) {
		Room room = player.room;
		if (room != null) {
			room.players.remove(address);
			room.ready.remove(address);
			if (room.players.isEmpty()) {
				room.started = false;
				room.hits.clear();
			}
			player.room = null;
		}
	}

	/** Places level + 2 enemies at random, as "<level>;x;y;z;rot;...", like the single-player game. */
	private String placeEnemies(Room room) {
		StringBuilder data = new StringBuilder().append(room.level);
		room.hits.clear();
		for (int i = 0; i < room.level + 2; i++) {
			int y = (random.nextInt(601) + 500) * (random.nextBoolean() ? 1 : -1);
			double rot = room.level > 2 ? Math.PI / (4 + random.nextInt(7)) * (random.nextBoolean() ? 1 : -1) : 0;
			data.append(';').append(random.nextInt(1401) - 700).append(';').append(y).append(';')
					.append(random.nextInt(1001) - 500).append(';').append(rot);
			room.hits.add(0);
		}
		return data.toString();
	}

	private void sendRoom(Room room, String message) throws Exception {
		for (SocketAddress address : room.players) {
			send(address, message);
		}
	}

	private void send(SocketAddress to, String message) throws Exception {
		System.out.println(to + " < " + message);
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, to));
	}
}
