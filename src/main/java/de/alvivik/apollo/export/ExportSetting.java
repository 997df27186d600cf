/*
 * Holds a named export setting: two flags plus the selected export type configuration. toXML
 * writes it as a "setting" element with attributes and a wrapped configuration element. fromXML
 * reverses that and returns null when the node, an attribute or a readable configuration is
 * missing.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines a set of parameters controlling the behavior of the export.
 */
public class ExportSetting {

    private static final String NODE_NAME = "setting";

    private static final String NAME_NAME = "name";

    private static final String SELECTED_PART_NAME = "onlySelectedPart";

    private static final String COLUMN_HEADER_NAME = "includeColumnHeader";

    private static final String EXPORT_TYPE_CONFIG_NAME = "exportTypeConfiguration";

    /**
     * toXML does not write this, and fromXML always builds a non-default setting.
     */
    private boolean isDefault;

    private String name;

    private boolean exportOnlySelectedPart;

    private boolean includeColumnHeader;

    private ExportTypeConfiguration selectedExportType;

    public ExportSetting(String name, ExportTypeConfiguration config) {
        this(false, name, config);
    }

    public ExportSetting(boolean isDefault, String name,
            ExportTypeConfiguration config) {
        // Defaults: the whole content is exported and column headers are included.
        this(isDefault, name, config, false, true);
    }

    public ExportSetting(boolean isDefault, String name,
            ExportTypeConfiguration config, boolean onlySelectedPart,
            boolean includerColumnHeaders) {
        setDefault(isDefault);
        setName(name);
        setSelectedExportType(config);
        setExportOnlySelectedPart(onlySelectedPart);
        setIncludeColumnHeader(includerColumnHeaders);
    }

    public void setName(String name) {
        // Names rejected by Util.checkObject are ignored and the previous name is kept, which is
        // null for a new setting.
        if (Util.checkObject(name)) {
            this.name = name;
        }
    }

    public String getName() {
        return name;
    }
    
    public String toString() {
        return getName();
    }

    public void setSelectedExportType(ExportTypeConfiguration type) {
        this.selectedExportType = type;
    }

    public ExportTypeConfiguration getSelectedExportType() {
        return selectedExportType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    private void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setExportOnlySelectedPart(boolean exportOnlySelectedPart) {
        this.exportOnlySelectedPart = exportOnlySelectedPart;
    }

    public boolean getExportOnlySelectedPart() {
        return exportOnlySelectedPart;
    }

    public void setIncludeColumnHeader(boolean includeColumnHeader) {
        this.includeColumnHeader = includeColumnHeader;
    }

    public boolean getIncludeColumnHeader() {
        return includeColumnHeader;
    }

    /** Records the setting for an export into an xml DOM. */
    public Node toXML(Document doc) {
        final Element settingElem = doc.createElement(NODE_NAME);
        settingElem.setAttribute(NAME_NAME, getName());
        settingElem.setAttribute(SELECTED_PART_NAME, String
                .valueOf(getExportOnlySelectedPart()));
        settingElem.setAttribute(COLUMN_HEADER_NAME, String
                .valueOf(getIncludeColumnHeader()));
        final Element exportTypeConfigurationElem = doc
                .createElement(EXPORT_TYPE_CONFIG_NAME);
        // A selected export type is required here; if it is null, this call throws
        // NullPointerException.
        exportTypeConfigurationElem.appendChild(getSelectedExportType()
                .toXML(doc));
        settingElem.appendChild(exportTypeConfigurationElem);
        return settingElem;
    }

    /** Reads a setting for an export from an xml DOM node. */
    public static ExportSetting fromXML(Node node) {
        if (node == null || !NODE_NAME.equals(node.getNodeName())) {
            return null;
        }
        final NamedNodeMap attributes = node.getAttributes();
        final Node name = attributes.getNamedItem(NAME_NAME);
        final Node onlySelectedPart = attributes
                .getNamedItem(SELECTED_PART_NAME);
        final Node includeColumnHeaders = attributes
                .getNamedItem(COLUMN_HEADER_NAME);
        // All three attributes are required, and if any one is missing the result is null rather
        // than a partial setting.
        if (name == null || onlySelectedPart == null
                || includeColumnHeaders == null) {
            return null;
        }
        String nameString = name.getNodeValue();
        final NodeList children = node.getChildNodes();
        ExportTypeConfiguration config = null;
        // Only the first exportTypeConfiguration child is examined, and within it only the first
        // child that ExportTypeConfiguration.fromXML accepts.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child == null
                    || !EXPORT_TYPE_CONFIG_NAME.equals(child.getNodeName())) {
                continue;
            }
            NodeList searchChildren = child.getChildNodes();
            for (int j = 0; j < searchChildren.getLength(); j++) {
                config = ExportTypeConfiguration.fromXML(searchChildren.item(j));
                if (config != null) {
                    break;
                }
            }
            // Stops after the first wrapper, even if none of its children could be read.
            break;
        }
        // Without a readable export type, no setting is returned.
        if (config != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text reads
            // as false.
            boolean onlySelectedParts = Boolean.valueOf(
                    onlySelectedPart.getNodeValue()).booleanValue();
            boolean includeHeaders = Boolean.valueOf(
                    includeColumnHeaders.getNodeValue()).booleanValue();
            return new ExportSetting(false, nameString, config,
                    onlySelectedParts, includeHeaders);
        }
        return null;
    }
}
