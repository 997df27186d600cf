package de.alvivik.apollo.export;

import de.alvivik.apollo.PDXTreeNode;
import de.alvivik.apollo.config.AbstractTableOrExportTypeConfiguration;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableModel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds a configuration of the export type.
 */
public abstract class ExportTypeConfiguration extends
        AbstractTableOrExportTypeConfiguration {
    /**
     * the name used when the xml tag object column is referenced from an xml
     * file.
     */
    public static final String XML_TAG_OBJECT_COLUMN_NAME = "xmlTagObjectColumn";
    
    private static final String ROOT_NAME = "exportTypeConfiguration";

    public ExportTypeConfiguration(String id) {
        super(id);
    }

    /**
     * Creates a table model which can be exported to an excel table or just be
     * displayed.
     * 
     * @param exportTypeContainer
     *            where to pick up the data
     */
    protected abstract TableModel createExportContent(
            PDXTreeNode exportTypeContainer, boolean includeColumnHeader);

    /** Reads the export type configuration from an xml DOM node. */
    public static ExportTypeConfiguration fromXML(Node node) {
        // Returns null for a wrong node name, a missing id or an unknown id.
        if (node == null || !ROOT_NAME.equals(node.getNodeName())) {
            return null;
        }
        NamedNodeMap attributes = node.getAttributes();
        Node item = attributes.getNamedItem("id");
        if (item != null) {
            ExportTypeConfiguration result = createExportTypeConfigurationForId(item
                    .getNodeValue());
            if (result != null) {
                // loadFromXML fills in the fresh instance from the same node.
                result.loadFromXML(node);
                return result;
            }
        }
        return null;
    }

    protected String getRootNodeNameForXML() {
        return ROOT_NAME;
    }

    /**
     * Each id must equal the ID of the configuration it creates. A new export type needs an entry
     * here and in createExportTypeConfigurationList. Instances created for loading pass false.
     */
    private static ExportTypeConfiguration createExportTypeConfigurationForId(
            String id) {
        if ("partContent".equals(id)) {
            return new PartContentConfiguration(false);
        } else if (EngineeringBOMConfiguration.ID.equals(id)) {
            return new EngineeringBOMConfiguration(false);
        } else if ("modularBom".equals(id)) {
            return new ModularBOMConfiguration(false);
        } else if ("manufacturerSupplierList".equals(id)) {
            return new ManufacturerSupplierListConfiguration(false);
        }
        return null;
    }

    /**
     * Returns a new list of fresh instances on every call. Each is constructed with true, unlike
     * those built in fromXML.
     */
    protected static List createExportTypeConfigurationList() {
        List exportTypeConfiList = new LinkedList();
        exportTypeConfiList.add(new PartContentConfiguration(true));
        exportTypeConfiList.add(new EngineeringBOMConfiguration(true));
        exportTypeConfiList.add(new ModularBOMConfiguration(true));
        exportTypeConfiList.add(new ManufacturerSupplierListConfiguration(true));
        return exportTypeConfiList;
    }
}
