package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HciPacketInfo extends HCIPacket {
   public static final int TYPE_COMMAND = 1;
   public static final int TYPE_ACL = 2;
   public static final int TYPE_SCO = 3;
   public static final int TYPE_EVENT = 4;
   private static HCICommandPacket commandCodec = new HCICommandPacket();
   private static OpcodeCommand eventCodec = new OpcodeCommand();
   private static HCIAclPacket aclCodec = new HCIAclPacket();


   public int getTypeLength() {
      return 1;
   }

   public int getPayloadLength() {
      int l = -1;
      switch(this.getType()) {
      case 1:
         l = this.readByte(3) + 3;
         break;
      case 2:
         l = this.readShort(3) + 4;
         break;
      case 4:
         l = this.readByte(2) + 2;
      }

      return l;
   }

   public HCIPacket getPacket() {
      HCIPacket packet = null;
      int l;
      switch(this.getType()) {
      case 1:
         l = this.getTypeLength();
         packet = new HCICommandPacket(super.data, super.offset + l, this.getPayloadLength());
         break;
      case 2:
         l = this.getTypeLength();
         packet = new HCIAclPacket(super.data, super.offset + l, this.getPayloadLength());
         break;
      case 4:
         l = this.getTypeLength();
         packet = new OpcodeCommand(super.data, super.offset + l, this.getPayloadLength());
      }

      return packet;
   }

   public HciPacketInfo() {
      super.data = new byte[1];
      super.offset = 0;
      super.length = 1;
   }

   public HciPacketInfo(HCIPacket packet) {
      boolean alternate = HCIPacket.alternateFlow;
      super.data = new byte[1];
      super.offset = 0;
      super.length = 1;
      int index = 0;
      int command = 0;
      if(packet instanceof HCICommandPacket) {
         command = 1;
         if(!alternate) {
            this.writeByte(index, command);
            this.appendBytes(packet.getBytes(), packet.getOffset(), packet.getLength());
            return;
         }
      }

      if(packet instanceof OpcodeCommand) {
         command = 4;
         if(!alternate) {
            this.writeByte(index, command);
            this.appendBytes(packet.getBytes(), packet.getOffset(), packet.getLength());
            return;
         }
      }

      if(packet instanceof HCIAclPacket) {
         command = 2;
         if(!alternate) {
            this.writeByte(index, command);
            this.appendBytes(packet.getBytes(), packet.getOffset(), packet.getLength());
            return;
         }
      }

      throw new IllegalArgumentException(unmask(""));
   }

   public HciPacketInfo(byte[] packet, int buff, int offset) {
      super(packet, buff, offset);
   }

   public int getType() {
      return this.readByte(0);
   }

   public String toString() {
      boolean alternate = HCIPacket.alternateFlow;
      String str = unmask("");
      int type = this.getType();
      str = str + unmask("");
      HCIPacket pkt;
      switch(type) {
      case 1:
         str = str + unmask("") + describeValue(type) + "";
         pkt = commandCodec;
         break;
      case 2:
         str = str + unmask("") + describeValue(type) + "";
         pkt = aclCodec;
         break;
      case 4:
         str = str + unmask("") + describeValue(type) + "";
         pkt = eventCodec;
         break;
      default:
         pkt = new HCIPacket();
         str = str + unmask("") + describeValue(type) + "";
      }

      str = str + '\n';
      int l = this.getPayloadLength();
      str = str + unmask("") + l + unmask("") + describeValue(l) + unmask("");
      str = str + unmask("");
      pkt.setBytes(super.data, super.offset + this.getTypeLength(), this.getPayloadLength());
      str = str + pkt.toString();
      str = str + unmask("");
      if(PacketFlags.countingEnabled) {
         HCIPacket.alternateFlow = !alternate;
      }

      return str;
   }

   public void readFrom(InputStream istream) throws IOException {
      int b = 0;
      boolean alternate = HCIPacket.alternateFlow;
      super.data = null;
      super.offset = 0;
      super.length = 0;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      b = istream.read();

      while(b != 1 && b != 4 && b != 2) {
         if(b < 0) {
            throw new EOFException();
         }
         b = istream.read();
         if(alternate) {
            break;
         }
      }

      out.write(b);
      int l = 0;
      switch(b) {
      case 1:
         out.write(istream.read());
         out.write(istream.read());
         l = istream.read();
         l &= 255;
         out.write(l);
         if(!alternate) {
            break;
         }
      case 4:
         out.write(istream.read());
         l = istream.read();
         l &= 255;
         out.write(l);
         if(!alternate) {
            break;
         }
      case 2:
         out.write(istream.read());
         out.write(istream.read());
         int low = istream.read();
         low &= 255;
         out.write(low);
         l = istream.read();
         l &= 255;
         out.write(l);
         l = l << 8 | low;
         if(!alternate) {
            break;
         }
      default:
         throw new IOException(unmask("") + describeValue(b));
      }

      int i = 0;

      while(i < l) {
         int chunk = istream.read();
         if(chunk < 0) {
            throw new EOFException();
         }
         chunk &= 255;
         out.write(chunk);
         ++i;
         if(alternate) {
            break;
         }
      }

      super.data = out.toByteArray();
      super.offset = 0;
      super.length = super.data.length;
   }

   public void writeTo(OutputStream ostream) throws IOException {
      int type = this.getType();
      if(type != 1 && type != 2 && type != 4) {
         throw new IOException(unmask("") + describeValue(type));
      } else {
         int start = this.getOffset();
         ostream.write(this.getBytes(), start, this.getPayloadLength() + 1);
         ostream.flush();
      }
   }

   // XOR-decodes an obfuscated string literal
   private static String unmask(String str) {
      if (str.length() == 0) { return str; }
      char[] chars = str.toCharArray();
      int len = chars.length;
      int iterator = 0;

      do {
         chars[iterator] = (char)(chars[iterator] ^ "\u0001uU%g".charAt(iterator % "\u0001uU%g".length()));
         ++iterator;
      } while(iterator < len);

      return new String(chars);
   }
}
