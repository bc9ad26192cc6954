/*
 * Builds byte packets for protocol group 97 that set and query Wi-Fi and static IP settings. Every
 * packet starts with the three bytes from writeHeader: 90, the group, and the count of bytes after
 * those three. The two set-Wi-Fi encoders join their fields into one data buffer and split it over
 * as many packets as hciMaxSize allows. Each of those packets carries the opcode, a counter whose
 * high bit marks that more packets follow, and the SSID and password byte lengths. The other
 * encoders each build one fixed-size packet.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

public class EncodeWifiSetup {

  /**
   * The data is the SSID bytes, then the password bytes, then one security-mode byte. Each packet
   * holds at most hciMaxSize - 4 data bytes after a 7-byte prefix. Example: a 4-byte SSID and an
   * 8-byte password give 13 data bytes. With hciMaxSize 10 the chunks are 6, 6 and 1 bytes, the
   * counter bytes are 0x80, 0x81 and 0x02, and byte 2 holds 10, 10 and 5.
   */
  static ArrayList<byte[]>  encodeSetWifi(String ssid, String password, int securityMode, int hciMaxSize) {

    ArrayList<byte[]> notificationPacketList = new ArrayList<>();

    // If encoding fails, the SSID contributes zero bytes, and the length byte written later is
    // zero as well.
    byte[] bssidBytes = new byte[0];
    try {
      bssidBytes = ssid.getBytes("UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    byte[] passwordBytes = new byte[0];
    try {
      passwordBytes = password.getBytes("UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    int maxHciDataSize = hciMaxSize - 4; //4 bytes for header
    int totalLength = bssidBytes.length + passwordBytes.length + 1;
    byte[] oriDataBuf = new byte[totalLength];
    int packetCounter = 0;

    try {
      System.arraycopy(bssidBytes, 0, oriDataBuf, 0, bssidBytes.length);
      System.arraycopy(passwordBytes, 0, oriDataBuf, bssidBytes.length, passwordBytes.length);
      oriDataBuf[bssidBytes.length + passwordBytes.length] = (byte)securityMode;
    } catch (Exception e) {
      e.printStackTrace();
    }

    int index = 0;
    while(totalLength - index > 0) {
      // A packet that is not the last takes a full chunk and sets 0x80 on the counter byte. The
      // else branch takes whatever is left and leaves that bit clear.
      if (totalLength - index > maxHciDataSize) {
        byte[] notificationPacket = new byte[maxHciDataSize + 3+4];
        writeHeader(notificationPacket, 97, maxHciDataSize+4);
        // The opcode byte is 0 here, while the static-IP variant writes SET_WIFI_STATIC_IP.
        notificationPacket[3] = 0;
        notificationPacket[4] = (byte) (0x80 | packetCounter);
        // These are UTF-8 byte counts, matching the data lengths. Both are truncated to one byte.
        notificationPacket[5] = (byte)bssidBytes.length;
        notificationPacket[6] = (byte)passwordBytes.length;
        System.arraycopy(oriDataBuf, index, notificationPacket, 7, maxHciDataSize);
        index += maxHciDataSize;
        notificationPacketList.add(notificationPacket);
      } else {
        byte[] notificationPacket = new byte[totalLength + 3+4- index];
        writeHeader(notificationPacket, 97, totalLength + 4 - index);
        notificationPacket[3] = 0;
        notificationPacket[4] = (byte) (0x00 | packetCounter);
        notificationPacket[5] = (byte)bssidBytes.length;
        notificationPacket[6] = (byte)passwordBytes.length;
        System.arraycopy(oriDataBuf, index, notificationPacket, 7, totalLength - index);
        index += totalLength - index;
        notificationPacketList.add(notificationPacket);
      }
      packetCounter += 1;
    }
    return notificationPacketList;
  }



  /**
   * Uses the same chunking as encodeSetWifi, with more data after the security mode: ip, subnet,
   * one prefix-length byte, then oriGateway and altGateway when they are non-null. Each int array
   * is written last element first, and each element is cut to one byte, so ip {192, 168, 1, 10}
   * becomes 10, 1, 168, 192. ip and subnet must be non-null, because their lengths are read
   * outside any try.
   */
  static ArrayList<byte[]>  encodeSetWifiStaticIp(String ssid, String password, int securityMode, int hciMaxSize,
                                                        int[] ip, int[] subnet, int prefixLength, int[] oriGateway, int[] altGateway) {

    ArrayList<byte[]> notificationPacketList = new ArrayList<>();

    byte[] bssidBytes = new byte[0];
    try {
      bssidBytes = ssid.getBytes("UTF-8");
      CtUtilityLogger.logInfo(TAG, "ssidString: " + new String(bssidBytes, "UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    byte[] passwordBytes = new byte[0];
    try {
      passwordBytes = password.getBytes("UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    int maxHciDataSize = hciMaxSize - 4; //4 bytes for header
    // A null gateway array contributes zero bytes.
    int totalLength = bssidBytes.length + passwordBytes.length + 1 + ip.length + subnet.length + 1 + (oriGateway == null ? 0 : oriGateway.length) +
                                                                                                 (altGateway == null ? 0 : altGateway.length);
    byte[] oriDataBuf = new byte[totalLength];
    int packetCounter = 0;

    try {
      System.arraycopy(bssidBytes, 0, oriDataBuf, 0, bssidBytes.length);
      System.arraycopy(passwordBytes, 0, oriDataBuf, bssidBytes.length, passwordBytes.length);
      oriDataBuf[bssidBytes.length + passwordBytes.length] = (byte)securityMode;
      int i = 0;
      int j = 0;
      for (i=0; i<ip.length; i++) {
        oriDataBuf[bssidBytes.length+passwordBytes.length+1+i] = (byte) ip[ip.length-1-i];
      }
      for (j=0; j<subnet.length; j++) {
        oriDataBuf[bssidBytes.length+passwordBytes.length+1+ip.length+j] = (byte) subnet[subnet.length-1-j];
      }
      oriDataBuf[bssidBytes.length+passwordBytes.length+1+ip.length+subnet.length] = (byte) prefixLength;
      if (oriGateway != null)
      {
        for (i=0; i<oriGateway.length; i++) {
          oriDataBuf[bssidBytes.length+passwordBytes.length+1+ip.length+subnet.length+1+i] = (byte) oriGateway[oriGateway.length-1-i];
        }
      }
      if (altGateway != null)
      {
        for (j=0; j<altGateway.length; j++) {
          // The offset skips the oriGateway bytes, if that array is present.
          oriDataBuf[bssidBytes.length + passwordBytes.length + 1 + ip.length + subnet.length + 1 + (oriGateway == null ? 0 : oriGateway.length) + j] = (byte) altGateway[altGateway.length - 1 - j];
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    int index = 0;
    while(totalLength - index > 0) {
      if (totalLength - index > maxHciDataSize) {
        byte[] notificationPacket = new byte[maxHciDataSize + 3+4];
        writeHeader(notificationPacket, 97, maxHciDataSize+4);
        notificationPacket[3] = (byte) WifiSetup.OPERATIONS.SET_WIFI_STATIC_IP.getValue();
        notificationPacket[4] = (byte) (0x80 | packetCounter);
        notificationPacket[5] = (byte)bssidBytes.length;
        notificationPacket[6] = (byte)passwordBytes.length;
        System.arraycopy(oriDataBuf, index, notificationPacket, 7, maxHciDataSize);
        index += maxHciDataSize;
        notificationPacketList.add(notificationPacket);
      } else {
        byte[] notificationPacket = new byte[totalLength + 3+4- index];
        writeHeader(notificationPacket, 97, totalLength + 4 - index);
        notificationPacket[3] = (byte) WifiSetup.OPERATIONS.SET_WIFI_STATIC_IP.getValue();
        notificationPacket[4] = (byte) (0x00 | packetCounter);
        notificationPacket[5] = (byte)bssidBytes.length;
        notificationPacket[6] = (byte)passwordBytes.length;
        System.arraycopy(oriDataBuf, index, notificationPacket, 7, totalLength - index);
        index += totalLength - index;
        notificationPacketList.add(notificationPacket);
      }
      packetCounter += 1;
    }

    return notificationPacketList;
  }

  /**
   * Callers pass the packet length minus these 3 bytes. The cast keeps only the low 8 bits, so 300
   * is written as 44.
   */
  private static void writeHeader(byte[] notificationPacket, int group, int packetByteSize) {
    notificationPacket[0] = 90;
    notificationPacket[1] = (byte) group;
    notificationPacket[2] = (byte) packetByteSize;
  }


  /**
   * Shows the opcode-only request shape: length 1 covers byte 3 alone. encodeAdvanceSupportRequest
   * and encodeConnectionStateRequest build the same shape.
   */
  static byte[] encodeWifiRequest() {
    byte[] notificationPacket = new byte[4];
    writeHeader(notificationPacket, 97, 1);
    notificationPacket[3] = (byte) WifiSetup.OPERATIONS.GET_WIFI.getValue();
    return notificationPacket;
  }


  /**
   * Length 3 covers the opcode, the type byte and byte 5, which stays 0.
   */
  static byte[] encodeGetStaticIp(int type) {
    byte[] notificationPacket = new byte[6];
    writeHeader(notificationPacket, 97, 3);
    notificationPacket[3] = (byte) WifiSetup.OPERATIONS.GET_STATIC_IP.getValue();
    notificationPacket[4] = (byte)type;
    return notificationPacket;
  }



  /**
   * Builds one fixed 25-byte packet, so the layout assumes 4-element arrays: ip at 8-11, subnet at
   * 12-15, prefix at 16, oriGateway at 17-20 and altGateway at 21-24. A null gateway leaves its
   * bytes at 0. A null oriGateway moves altGateway to start at index 17. Arrays are written last
   * element first, as in encodeSetWifiStaticIp.
   */
  static byte[] encodeSetStaticIp(int type, int operation, int[] ip, int[] subnet, int prefixLength, int[] oriGateway, int[] altGateway) {
    byte[] notificationPacket = new byte[25]; // 3 header + 1 opcode + 1 pkt cntr + 1 data size + 1 type + 1 operation +
                                              //   4 IP + 4 subnet + 1 prefix + 4 oriGateway + 4 altGateway
    writeHeader(notificationPacket, 97, 22);  // pktByteSize - 3 header
    notificationPacket[3] = (byte) WifiSetup.OPERATIONS.SET_STATIC_IP.getValue();
    notificationPacket[4] = 0; // PACKET COUNTER
    // 19 is the count of bytes from index 6 through 24.
    notificationPacket[5] = 19;  // ORIGINAL DATA SIZE
    notificationPacket[6] = (byte)type; //TYPE
    notificationPacket[7] = (byte)operation; //OPERATION

    int i = 0;
    int j = 0;
    int k = 0;
    int l = 0;

    for (i=0; i<ip.length; i++)  notificationPacket[3+5+i] = (byte) ip[ip.length-1-i];
    for (j=0; j<subnet.length; j++)  notificationPacket[3+5+ip.length+j] = (byte) subnet[subnet.length-1-j];
    // The prefix length follows the subnet; with 4-element arrays this is index 16.
    notificationPacket[3+5+ip.length+subnet.length] = (byte) prefixLength;
    if (oriGateway != null)
    {
      for (k=0; k<oriGateway.length; k++)  notificationPacket[3+5+1+subnet.length+ip.length+k] = (byte) oriGateway[oriGateway.length-1-k];
    }
    if (altGateway != null)
    {
      for (l=0; l<altGateway.length; l++) notificationPacket[3+5+1+subnet.length+ip.length+(oriGateway == null ? 0 : oriGateway.length)+l] = (byte) altGateway[altGateway.length-1-l];
    }
    return notificationPacket;
  }



  static byte[] encodeAdvanceSupportRequest() {
    byte[] notificationPacket = new byte[4];
    writeHeader(notificationPacket, 97, 1);
    notificationPacket[3] = (byte) WifiSetup.OPERATIONS.GET_ADVANCE_SUPPORT.getValue();
    return notificationPacket;
  }



  static byte[] encodeConnectionStateRequest() {
    byte[] notificationPacket = new byte[4];
    writeHeader(notificationPacket, 97, 1);
    notificationPacket[3] = (byte) WifiSetup.OPERATIONS.GET_WIFI_CONNECTION_STATE.getValue();
    return notificationPacket;
  }


  private static final String TAG = "EncodeWifiSetup";

}
