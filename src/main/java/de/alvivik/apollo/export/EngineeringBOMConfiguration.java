/*
 * Engineering bill-of-materials export type under ID "bom", which ExportTypeConfiguration.fromXML
 * maps back to this class.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Messages;

/**
 * Configuration for an engineering bill of materials.
 */
public class EngineeringBOMConfiguration extends BOMConfiguration {
    public static final String ID = "bom";

    public EngineeringBOMConfiguration(boolean read) {
        super(ID, read, false);
    }

    protected String getNameForConfigurationList() {
        return Messages.getString("ExportTypeNameBOM");
    }
}
