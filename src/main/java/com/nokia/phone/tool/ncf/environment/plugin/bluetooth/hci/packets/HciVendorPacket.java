/*
 * Wraps a command packet, an ACL packet or an OpcodeCommand behind a 4-byte header: a 16-bit type
 * id (129, 130 or 132) followed by a 16-bit length. The buffer is padded to an even size with one
 * zero byte. The wrapping constructor builds that header, readFrom rebuilds the same layout from a
 * stream, and writeTo sends the bytes back as they are. getPacket and toString both read the id to
 * choose which packet type to lay over the bytes after the header.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HciVendorPacket extends HCIPacket {
   public static final int TYPE_CMD_WRAP = 129;
   public static final int TYPE_CMD_WRAP_B = 130;
   public static final int TYPE_CMD_WRAP_C = 132;


   /**
    * The length at offset 2 counts only the wrapped packet; it excludes the 4-byte header and any
    * pad byte.
    */
   public int getPayloadLength() {
      return this.readShort(2);
   }

   public int getHeaderSize() {
      return 4;
   }

   public int getType() {
      return this.readShort(0);
   }

   /**
    * Returns a view over this same buffer starting after the 4-byte header, typed by the id; for
    * any other id it returns null.
    */
   public HCIPacket getPacket() {
      HCIPacket packet = null;
      int headerSize;
      switch(this.getType()) {
      case 129:
         headerSize = this.getHeaderSize();
         packet = new HCICommandPacket(super.data, super.offset + headerSize, this.getPayloadLength());
         break;
      case 130:
         headerSize = this.getHeaderSize();
         packet = new HCIAclPacket(super.data, super.offset + headerSize, this.getPayloadLength());
         break;
      case 132:
         headerSize = this.getHeaderSize();
         packet = new OpcodeCommand(super.data, super.offset + headerSize, this.getPayloadLength());
      }

      return packet;
   }

   public HciVendorPacket() {
      super.data = new byte[5];
      super.offset = 0;
   }

   /**
    * The type checks run in this order, and when HCIPacket.alternateFlow is false the first match
    * picks the id; a packet of none of these types throws IllegalArgumentException.
    */
   public HciVendorPacket(HCIPacket packet) {
      boolean alternate = HCIPacket.alternateFlow;
      super.data = new byte[4];
      super.offset = 0;
      super.length = 4;
      int id;
      found: {
         if(packet instanceof HCICommandPacket) {
            id = TYPE_CMD_WRAP;
            if(!alternate) {
               break found;
            }
         }

         if(packet instanceof OpcodeCommand) {
            id = TYPE_CMD_WRAP_C;
            if(!alternate) {
               break found;
            }
         }

         if(packet instanceof HCIAclPacket) {
            id = TYPE_CMD_WRAP_B;
            if(!alternate) {
               break found;
            }
         }

         throw new IllegalArgumentException(unmask(""));
      }

      this.writeShort(0, id);
      // Stores the unpadded size: a 5-byte packet records 5, although the buffer grows to 4 + 5 +
      // 1 = 10 bytes.
      this.writeShort(2, packet.getLength());
      this.appendBytes(packet.getBytes(), packet.getOffset(), packet.getLength());
      // odd-sized contents get a trailing zero so the total length stays even
      if(this.getLength() % 2 > 0) {
         this.appendBytes(DataPacket.toUInt8(0), 0, 1);
      }
   }

   /**
    * Skips 16-bit words until one of the three ids appears. It writes that id and then the length
    * word back low byte first, then copies that many payload bytes. If the stream ends before they
    * arrive, it throws EOFException.
    */
   public void readFrom(InputStream istream) throws IOException {
      boolean alternate = HCIPacket.alternateFlow;
      super.data = null;
      super.offset = -1;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int id = this.readWord(istream);
      while(id != 129 && id != 130 && id != 132) {
         id = this.readWord(istream);
         if(alternate) {
            break;
         }
      }

      out.write(id & 255);
      out.write(id >>> 8 & 255);
      id = this.readWord(istream);
      out.write(id & 255);
      out.write(id >>> 8 & 255);
      int i = 0;

      while(i < id) {
         int b = istream.read();
         if(b < 0) {
            throw new EOFException();
         }
         out.write(b);
         ++i;
         if(alternate) {
            break;
         }
      }

      // An odd length means a pad byte follows. Nonzero bytes are dropped until a zero is read,
      // and that zero is kept so the stored buffer stays even.
      if(id % 2 > 0) {
         int bb = istream.read();

         while(bb != 0) {
            if(bb < 0) {
               throw new EOFException();
            }
            bb = istream.read();
            if(alternate) {
               break;
            }
         }

         out.write(bb);
      }

      super.data = out.toByteArray();
      super.offset = 0;
      super.length = super.data.length;
   }

   /**
    * Writes the whole buffer, including the header and any pad byte.
    */
   public void writeTo(OutputStream ostream) throws IOException {
      ostream.write(this.getBytes(), this.getOffset(), this.getLength());
      ostream.flush();
   }

   /**
    * Formats through a new packet of the matching type laid over the payload. When
    * HCIPacket.alternateFlow is set, each call also flips PacketFlags.countingEnabled.
    */
   public String toString() {
      boolean alternate = HCIPacket.alternateFlow;
      String str = unmask("");
      int type = this.getType();
      str = str + unmask("");
      HCIPacket pkt;
      switch(type) {
      case 129:
         str = str + unmask("") + describeValue(type) + "";
         pkt = new HCICommandPacket();
         break;
      case 130:
         str = str + unmask("") + describeValue(type) + "";
         pkt = new HCIAclPacket();
         break;
      case 132:
         str = str + unmask("") + describeValue(type) + "";
         pkt = new OpcodeCommand();
         break;
      default:
         pkt = new HCIPacket();
         str = str + unmask("") + describeValue(type) + "";
      }

      str = str + '\n';
      int l = this.getPayloadLength();
      str = str + unmask("") + l + unmask("") + describeValue(l) + unmask("");
      str = str + unmask("");
      pkt.setBytes(super.data, super.offset + this.getHeaderSize(), this.getPayloadLength());
      str = str + pkt.toString();
      str = str + unmask("");
      if(alternate) {
         PacketFlags.countingEnabled = !PacketFlags.countingEnabled;
      }

      return str;
   }

   // little-endian 16-bit value from the stream
   private int readWord(InputStream istream) throws IOException {
      // A -1 from either read makes the result negative (for example -1 << 8 is -256), so both
      // bytes must arrive or EOFException is thrown.
      int word = istream.read() | istream.read() << 8;
      if(word < 0) {
         throw new EOFException();
      }
      return word;
   }

   // XOR-decodes an obfuscated string literal
   private static String unmask(String str) {
      if (str.length() == 0) { return str; }
      char[] chars = str.toCharArray();
      int len = chars.length;
      int i = 0;

      do {
         chars[i] = (char)(chars[i] ^ "KsQR+".charAt(i % "KsQR+".length()));
         ++i;
      } while(i < len);

      return new String(chars);
   }

}
