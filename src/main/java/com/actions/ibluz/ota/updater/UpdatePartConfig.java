package com.actions.ibluz.ota.updater;

import android.util.Log;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartSub;
import com.actions.ibluz.ota.data.xml.XmlRoot;

import util.FileTypeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Answers questions about the update parts read from the xml config: ids, size limits, backup
 * needs and accepted file types.
 */
public class UpdatePartConfig {
    private XmlRoot xmlRoot;

    public UpdatePartConfig(List<XmlPartConfig> xmlParts) {
        xmlRoot = new XmlRoot(xmlParts);
    }

    /**
     * Reads the whole config from the stream; any parse or mapping error is thrown and no object
     * is built.
     */
    public UpdatePartConfig(InputStream inputStream) throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, ParseException, ParserConfigurationException,
            XMLStreamException, ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException, Exception {
        Serializer serializer = new Persister();
        xmlRoot = serializer.read(XmlRoot.class, inputStream);
    }

    public UpdatePartConfig(File xmlFile) throws IOException, ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, ParseException, ParserConfigurationException,
            XMLStreamException, ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException, Exception {
        Serializer serializer = new Persister();
        xmlRoot = serializer.read(XmlRoot.class, xmlFile);
    }

    /**
     * get the max size of the part which is the param id
     * @param fileTypeId id of the part in xml config file
     * @return the allowed max size of the part, or 0 if the part does not exist
     */
    public int getPartMaxSize(int fileTypeId) {
        // A missing part yields 0, so callers cannot tell a missing part from a zero limit; a part
        // without a valid size string throws from getSize.
        return getPartConfig(fileTypeId) == null ? 0 : getPartConfig(fileTypeId).getXmlPartParam().getSize();
    }

    /**
     * judge the part whether need it's file to be backup before update the part
     * @param partId the part id in xml config file
     * @return true if need backup the part or the part does not exist
     */
    public boolean getPartNeedBackUp(int partId) {
        // An unknown part id counts as needing backup, so the default leans toward keeping data.
        return getPartConfig(partId) == null || getPartConfig(partId).getXmlPartParam().needBackUp();
    }

    /**
     * get the xml part which has the param id
     * @param partId the part id in xml config file
     * @return the xml part if the part id is right, else return null
     */
    private XmlPartConfig getPartConfig(int partId) {
        // Returns the first part with the id, so if ids repeat, later parts with the same id are
        // never seen; throws if the file held no parts.
        List<XmlPartConfig> partList = xmlRoot.getXmlPartConfigs();
        for (XmlPartConfig part : partList) {
            if (part.getId() == partId) {
                return part;
            }
        }
        return null;
    }

    /**
     * get the xml config file's description of a part whose id matches the given param
     * @param partId the id of the part in the xml config file
     * @return the xml config file's description about the part
     */
    public String getPartDescriptionById(int partId) {
        List<XmlPartConfig> xmlPartConfigs = xmlRoot.getXmlPartConfigs();
        for (XmlPartConfig xmlPartConfig : xmlPartConfigs) {
            if (xmlPartConfig.getId() == partId) {
                return xmlPartConfig.getDescription();
            }
        }
        // Null means no part has this id.
        return null;
    }

    /**
     * judge whether a file can be update to the param part of the param part id in local update parts config
     * @param partId the id of the part in the xml config file
     * @param fileLength the length of the file to be update
     * @param fileName the name of the file to be update
     * @return true if the file can be update to the param part in local update parts
     */
    public boolean isValidFilePart(int partId, int fileLength, String fileName) {
        // Each check below looks the part up again; the file name check runs only after the id and
        // size both pass.
        Log.d("UpdatePartConfig", "isValidFilePart() called with: partId = [" + partId + "], size = ["
                + fileLength + "], fileName = [" + fileName + "]");
        boolean flag = false;
        // judge the part id is valid and the file size is below the part's limit
        if (isValidFilePartId(partId) && isValidFilePartSize(partId, fileLength)) {
            // judge the file type is accepted by the part
            flag = isValidFilePartFileName(partId, fileName);
        }
        return flag;
    }

    /**
     * judge the part id whether exists in the xml config file
     * @param partId the id of the part in xml config file
     * @return true if it is a part which can be find in the xml config file
     */
    public boolean isValidFilePartId(int partId) {
        // part ids 1 to 15 are never accepted
        if (partId > 0 && partId < 16) {
            // This range is rejected before the config is consulted, so such ids fail even when
            // the file lists them; 0 and negative ids are still looked up.
            return false;
        }

        List<XmlPartConfig> xmlPartConfigs = xmlRoot.getXmlPartConfigs();
        for (XmlPartConfig xmlPartConfig : xmlPartConfigs) {
            // the part id is right if it can be find in the xml config file
            if (xmlPartConfig.getId() == partId) {
                return true;
            }
        }
        return false;    // the part id can not be find in the xml config file
    }

    /**
     * judge the part's file size whether is allowed
     * @param partId part id in xml config file
     * @param size the file size of the part
     * @return true if the file size of the part is allowed
     */
    public boolean isValidFilePartSize(int partId, int size) {
        // The limit is exclusive: with size "0x1000" a 4096-byte file fails and 4095 bytes passes.
        return getPartConfig(partId) != null && getPartConfig(partId).getXmlPartParam().getSize() > size;
    }

    /**
     * judge whether the part can update the file whose file type matches one of the part's file types
     * @param fileTypeId the part id in xml config file
     * @param fileName the file name of a file to be update
     * @return true if the part can update the file which is named the param fileName
     */
    public boolean isValidFilePartFileName(int fileTypeId, String fileName) {
        // part ids 1 to 15 are never accepted
        if (fileTypeId > 0 && fileTypeId < 16) {
            // Same rejected range as isValidFilePartId, so this method can be called on its own.
            return false;
        }
        List<String> validFileNames = getPartValidFileTypes(fileTypeId);
        for (String validName : validFileNames) {
            // judge whether the file type equals some file type of the part
            if (validName.equalsIgnoreCase(FileTypeUtil.getFileType(fileName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * get all the valid parts id in the xml config file
     * @return a list contains all valid parts id from the xml config file
     */
    public List<Integer> getValidPartIds() {
        List<Integer> ids = new ArrayList<Integer>();
        List<XmlPartConfig> partList = xmlRoot.getXmlPartConfigs();
        // For each part, put their id into the list when it is available
        for (XmlPartConfig part : partList) {
            // Filtering through isValidFilePartId drops ids 1 to 15; a repeated id is added once
            // per part that has it.
            if (isValidFilePartId(part.getId())) {
                ids.add(part.getId());
            }
        }
        return ids;
    }

    /**
     * get the valid file types of the param fileTypeId
     * @param fileTypeId the param part id in xml config file
     * @return a string list contains all the valid file types of the param part
     */
    protected List<String> getPartValidFileTypes(int fileTypeId) {
        // use Set to make sure there is no repeat
        Set<String> validTypeSet = new HashSet<String>();
        // An unknown part or one with no subs gives an empty list, which makes every file name
        // invalid for it.
        XmlPartConfig part = getPartConfig(fileTypeId);
        if (part != null) {
            List<XmlPartSub> partSubs = part.getXmlPartSubs();
            if (partSubs != null) {
                // put the file type of every sub name from the part to the set
                for (XmlPartSub xmlPartSub : partSubs) {
                    validTypeSet.add(FileTypeUtil.getFileType(xmlPartSub.getName()));
                }
            }
        }
        // use list to returns
        return new ArrayList<String>(validTypeSet);
    }

    /**
     * get all valid files type in the xml config update parts
     * @return a string list contains all valid file types
     */
    public List<String> getAllValidFileTypes() {
        // use Set to make sure there is no repeat
        Set<String> validTypeSet = new HashSet<String>();
        // Only parts outside ids 1 to 15 contribute types.
        List<Integer> ids = getValidPartIds();
        for (Integer id : ids) {
            XmlPartConfig part = getPartConfig(id);
            // Parts without subs are skipped rather than failing the whole collection.
            if (part == null || part.getXmlPartSubs() == null) {
                continue;
            }
            for (XmlPartSub xmlPartSub : part.getXmlPartSubs()) {
                validTypeSet.add(FileTypeUtil.getFileType(xmlPartSub.getName()));
            }
        }
        // use list to returns
        return new ArrayList<String>(validTypeSet);
    }

    /**
     * get all file's name in the param part
     * @param fileTypeId the param id of the part from xml config file
     * @return a list contains all file names of the param part
     */
    public List<String> getPartFileNames(int fileTypeId) {
        // Returns full sub names in file order, including repeats; empty for an unknown part or
        // one without subs.
        List<String> files = new ArrayList<String>();
        XmlPartConfig part = getPartConfig(fileTypeId);
        if (part == null) {
            return files;
        }
        List<XmlPartSub> partSubs = part.getXmlPartSubs();
        if (partSubs == null) {
            return files;
        }
        for (XmlPartSub xmlPartSub : partSubs) {
            files.add(xmlPartSub.getName());
        }
        return files;
    }
}
