/*
 * Maps numeric ids to packet kinds: a string is parsed as a decimal integer and matched against
 * each constant's id, and unparsable text or an unknown id yields INVALID.
 */
package com.ar.Brironor;

public class Packet{
	public byte packetId;

	public Packet(int packetId){
		this.packetId=(byte)packetId;
	}

	public static PacketTypes getPacketType(String data){
		PacketTypes packetType = PacketTypes.INVALID;

		try{
			packetType = getPacketType(Integer.parseInt(data));
		}catch(NumberFormatException e){
		}

		return packetType;
	}

	public static PacketTypes getPacketType(int packetId){
		for(PacketTypes p : PacketTypes.values()){
			if(p.getId() == packetId){
				return p;
			}
		}
		return PacketTypes.INVALID;
	}

	public static enum PacketTypes{
		/**
		 * Leading-zero ids such as 05 are octal literals but equal their decimal values, so "05"
		 * finds SHOOT and "10" finds RANKING.
		 */
		INVALID(-1), LOGIN(00), DISCONNECT(01), LOBBY(02), ROOM(03), START(04), SHOOT(05), NEXTLEVEL(06), GAMEOVER(07), RANKING(10);

		private int packetId;

		private PacketTypes(int packetId){
			this.packetId=packetId;
		}

		public int getId(){
			return packetId;
		}
	}

}
