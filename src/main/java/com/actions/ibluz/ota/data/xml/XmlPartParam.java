package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps the "param" element; both attributes are required, so a missing one makes reading the file
 * fail.
 */
@Root
public class XmlPartParam {
    @Attribute(name = "needbackup")
    private int needBackUp;   // 1 means need backup, any other value means no backup
    @Attribute(name = "size")
    private String size;  // max size

    public XmlPartParam() {
    }

    public XmlPartParam(int needBackUp, String size) {
        this.needBackUp = needBackUp;
        this.size = size;
    }

    /**
     * get the max file size of the part which have this param
     * @return the max file size of the part
     */
    public int getSize() {
        // Integer.decode accepts decimal, "0x" hex or leading-zero octal, for example "0x1000"
        // gives 4096; a non-numeric value throws NumberFormatException.
        return Integer.decode(size);
    }

    /**
     * judge the part whether need backup before update it
     * @return true if need backup the part
     */
    public boolean needBackUp() {
        return needBackUp==1;
    }
}
