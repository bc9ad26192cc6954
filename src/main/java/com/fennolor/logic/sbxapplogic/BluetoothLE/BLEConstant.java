/*
 * Holds three fixed Bluetooth LE UUIDs in the Bluetooth base UUID form, the first wrapped as a
 * ParcelUuid and two as plain UUIDs.
 */
package com.fennolor.logic.sbxapplogic.BluetoothLE;

import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Defines constant.
 */
public class BLEConstant {

    public static final ParcelUuid parcelServiceUuid = ParcelUuid.fromString("00007777-0000-1000-8000-00805F9B34FB");

    public static final UUID secondaryUuid = UUID.fromString("00008877-0000-1000-8000-00805F9B34FB");

    public static final UUID tertiaryUuid = UUID.fromString("00006677-0000-1000-8000-00805F9B34FB");
  }
