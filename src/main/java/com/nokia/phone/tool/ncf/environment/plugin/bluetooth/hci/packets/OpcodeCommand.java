/*
 * Reads and writes a packet with a 2-byte header, an opcode byte and then a payload length byte,
 * followed by the payload. A DataPacket over the contents is made on demand and refreshed whenever
 * setBytes points at a new buffer. toString prints the opcode through ConstantNames.describeStatus
 * and hex-dumps the payload after the header.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class OpcodeCommand extends HCIPacket {
   private DataPacket payload;




   /**
    * Creates the DataPacket once and calls loadFrom(this) on every call, so callers share one
    * object that follows the current bytes.
    */
   public synchronized DataPacket getPayload() {
      if(this.payload == null) {
         this.payload = new DataPacket();
      }

      this.payload.loadFrom(this);
      return this.payload;
   }

   /**
    * Refreshes the payload only if it was already created; this method never creates one.
    */
   public void setBytes(byte[] buff, int offset, int payloadLength) {
      super.setBytes(buff, offset, payloadLength);
      if(this.payload != null) {
         this.payload.loadFrom(this);
      }
   }

   public OpcodeCommand(byte[] buff, int offset, int payloadLength) {
      this.setBytes(buff, offset, payloadLength);
   }

   public int getLengthOffset() {
      return 1;
   }

   public int getPayloadLength() {
      return this.readByte(1);
   }

   public int getHeaderLength() {
      return 2;
   }

   public void setOpcode(int opcode) {
      this.writeByte(0, opcode);
   }

   public int getOpcode() {
      return this.readByte(0);
   }

   public void setLength(int length) {
      this.writeByte(1, length);
   }

   /**
    * Subtracts the 2-byte header and stores the result in one byte, so a 7-byte buffer gives 5.
    */
   public void updateLength() {
      this.writeByte(1, this.getLength() - 2);
   }

   public OpcodeCommand() {
      super.data = new byte[2];
      super.length = 2;
      super.offset = 0;
   }

   public String toString() {
      String str = unmask("");
      str = str + unmask("") + ConstantNames.describeStatus(this.getOpcode()) + '\n';
      int l = this.getPayloadLength();
      str = str + unmask("") + l + unmask("") + Integer.toHexString(l) + unmask("");
      str = str + unmask("");
      str = str + unmask("");
      str = str + dump(super.data, super.offset + 2, this.getPayloadLength(), 4, unmask("")) + '\n';
      str = str + unmask("");
      return str;
   }

   // XOR-decodes an obfuscated string literal
   private static String unmask(String str) {
      if (str.length() == 0) { return str; }
      char[] chars = str.toCharArray();
      int len = chars.length;
      int i = 0;

      do {
         chars[i] = (char)(chars[i] ^ "A{lUM".charAt(i % "A{lUM".length()));
         ++i;
      } while(i < len);

      return new String(chars);
   }

}
