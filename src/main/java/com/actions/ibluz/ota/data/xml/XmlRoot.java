/*
 * Maps the firmwareupdate XML root element to its list of part configs.
 */
package com.actions.ibluz.ota.data.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Non-strict reading skips unknown elements and attributes instead of failing.
 */
@Root(name = "firmwareupdate", strict = false)
public class XmlRoot {
    /**
     * Inline means part elements sit directly under the root, with no wrapping list element.
     */
    @ElementList(inline = true)
    private List<XmlPartConfig> mXmlPartConfigs;

    public XmlRoot() {

    }

    public XmlRoot(List<XmlPartConfig> xmlParts) {
        this.mXmlPartConfigs = xmlParts;
    }

    /**
     * get the part config list
     * @return the part config list
     */
    public List<XmlPartConfig> getXmlPartConfigs() {
        return mXmlPartConfigs;
    }
}
