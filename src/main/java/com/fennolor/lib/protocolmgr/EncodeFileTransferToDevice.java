/*
 * Declares an empty class with no members, so it encodes nothing.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeFileTransferToDevice {

}
