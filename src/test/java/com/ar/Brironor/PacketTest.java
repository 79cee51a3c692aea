/*
 * Checks that Packet.getPacketType maps the codes 00, 03, 07 and 10 to their types, while 08, a
 * negative number and letters give INVALID.
 */
package com.ar.Brironor;

import static org.junit.Assert.assertEquals;

import com.ar.Brironor.Packet.PacketTypes;

import org.junit.Test;

public class PacketTest {

	@Test
	public void twoDigitCodesMapToTheirTypesAndAnythingElseIsInvalid() {
		assertEquals(PacketTypes.LOGIN, Packet.getPacketType("00"));
		assertEquals(PacketTypes.ROOM, Packet.getPacketType("03"));
		assertEquals(PacketTypes.GAMEOVER, Packet.getPacketType("07"));
		assertEquals(PacketTypes.RANKING, Packet.getPacketType("10"));
		assertEquals(PacketTypes.INVALID, Packet.getPacketType("08"));
		assertEquals(PacketTypes.INVALID, Packet.getPacketType("-1"));
		assertEquals(PacketTypes.INVALID, Packet.getPacketType("Lo"));
	}
}
