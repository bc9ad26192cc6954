package com.actions.ibluz.ota.data.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one "part" element: an id and desc attribute, inline "sub" children and a single "param"
 * child, read by the Simple XML framework.
 */
@Root(name = "part")
public class XmlPartConfig {
    @Attribute(name = "id")
    private int mId;
    @Attribute(name = "desc")
    private String mDescription;
    /**
     * Inline means "sub" elements sit directly inside "part" with no wrapping list element; the
     * list is null when none are present.
     */
    @ElementList(inline = true)
    private List<XmlPartSub> mXmlPartSubs;
    @Element(name = "param")
    private XmlPartParam mXmlPartParam;

    /**
     * No-argument constructor needed so the serializer can create the object before filling its
     * fields.
     */
    public XmlPartConfig() {
    }

    public XmlPartConfig(String desc, int id, XmlPartParam param, List<XmlPartSub> subs) {
        this.mDescription = desc;
        this.mId = id;
        this.mXmlPartParam = param;
        this.mXmlPartSubs = subs;
    }

    /**
     * get the xml file's part description
     * @return the part description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * get the xml file's part id
     * @return the part id
     */
    public int getId() {
        return mId;
    }

    /**
     * get the xml part param
     * @return the xml part param
     */
    public XmlPartParam getXmlPartParam() {
        return mXmlPartParam;
    }

    /**
     * get the sub file list in a part
     * @return a list which contains all sub file in a part
     */
    public List<XmlPartSub> getXmlPartSubs() {
        return mXmlPartSubs;
    }
}
