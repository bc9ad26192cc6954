package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Maps one "sub" element whose name attribute is a file name within a part.
 */
@Root(name = "sub")
public class XmlPartSub {
    @Attribute(name = "name")
    private String name;

    public XmlPartSub() {

    }

    public XmlPartSub(String name) {
        this.name = name;
    }

    /**
     * get the sub file name
     * @return sub file name
     */
    public String getName() {
        return name;
    }
}
