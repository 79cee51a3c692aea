/*
 * UDP client for a multiplayer server, with all of its state held in static fields shared by every
 * instance. The String constructor closes any earlier socket, opens a new one and resolves the
 * server host. run, on this thread, receives datagrams of up to 1024 bytes, drops those not sent
 * from that host, and passes the rest to parsePacket. parsePacket maps the two-character prefix
 * through Packet.getPacketType to an action code and broadcasts the remaining text locally as
 * "server" or "game". init must be called with a Context before any broadcast, and sendData sends
 * from the same socket to port 3000.
 */
package com.ar.Brironor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UClient extends Thread {

	private static InetAddress ipAddress;
	private static DatagramSocket socket;
	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	/**
	 * If opening the socket throws, the host is not resolved and ipAddress keeps its earlier
	 * value. An unknown host sets it to null, which makes sendData report an error.
	 */
	public UClient(String string) {
		try {
			if (socket != null) {
				// Closing the earlier socket ends the earlier client's listener thread.
				socket.close();
			}
			socket = new DatagramSocket();
			ipAddress = InetAddress.getByName(string);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			ipAddress = null;
		}
	}

	/**
	 * Leaves the shared static state unchanged, so a thread started from this instance listens on
	 * the socket that is already open.
	 */
	public UClient() {
		if (ipAddress != null) {
			if (socket == null) {

			}
		}
	}

	@Override
	public void run() {
		if (socket == null) {
			// The constructor could not open the socket.
			return;
		}

		while (true) {
			// Unused buffer bytes stay zero. trim in parsePacket strips them, so a 10-byte
			// datagram still yields a 10-character message.
			byte[] data = new byte[1024];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			try {
				// Blocks until a datagram arrives. Closing the socket makes this throw, which ends
				// the loop.
				socket.receive(packet);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (packet.getAddress() == null || !packet.getAddress().equals(ipAddress)) {
				continue;
			}
			parsePacket(packet.getData(), packet.getAddress(), packet.getPort());
			
		}
	}

	private static void sendMessage(String string, int action) {
		Intent in = new Intent("server");
		in.putExtra("action", action);
		in.putExtra("message", string);
		LocalBroadcastManager.getInstance(context).sendBroadcast(in);
	}
	
	private static void sendMessageGame(String string, int action) {
		Intent in = new Intent("game");
		in.putExtra("action", action);
		in.putExtra("message", string);
		LocalBroadcastManager.getInstance(context).sendBroadcast(in);
	}

	private void parsePacket(byte[] data, InetAddress address, int port) {
		String message = new String(data).trim();
		if (message.length() < 2) {
			return;
		}
		// A null type means the prefix matched no known packet, and the message is dropped.
		Packet.PacketTypes type = Packet.getPacketType(message.substring(0, 2));
		System.out.println("Packet type: " + type);
		if (type == null) {
			return;
		}
		switch (type) {
		case LOBBY:
			System.out.println("LOBBY< " + message);
			// Action codes: "server" receives 1 lobby, 3 room, 4 start, 10 ranking and 0 errors;
			// "game" receives 5 shoot, 6 next level and 7 game over.
			sendMessage(parseResponse(message), 1);
			break;
		case ROOM:
			sendMessage(parseResponse(message), 3);
			System.out.println("ROOM< " + message);
			break;
		case START:
			sendMessage(parseResponse(message), 4);
			System.out.println("START");
			break;
		case SHOOT:
			sendMessageGame(parseResponse(message), 5);
			System.out.println("SHOOT RECEIVED");
			break;
		case NEXTLEVEL:
			sendMessageGame(parseResponse(message), 6);
			System.out.println("NEXT LEVEL RECEIVED");
			break;
		case GAMEOVER:
			sendMessageGame(parseResponse(message), 7);
			System.out.println("GAME OVER RECEIVED: " + message);
			break;
		case RANKING:
			sendMessage(parseResponse(message), 10);//action 10 for the ranking
			break;
		default:
			break;
		}
	}

	private String parseResponse(String string) {
		// Drops the two-character type prefix, e.g. "ABhello" becomes "hello".
		return string.substring(2, string.length());
	}

	public static void sendData(byte[] data) {
		if (socket == null || ipAddress == null) {
			// The constructor could not open the socket or resolve the server.
			sendMessage("ERROR", 0);
			return;
		}
		// Every outgoing datagram goes to the resolved host on port 3000, from the socket that run
		// listens on.
		DatagramPacket packet = new DatagramPacket(data, data.length, ipAddress, 3000);
		try {
			socket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
			// send an error message
			sendMessage("ERROR", 0);
		}
	}
}
