/*
 * Registers the modular BOM export type as "modularBom", reusing BOMConfiguration with its third
 * constructor flag set to true and its own list name.
 */
package de.alvivik.apollo.export;

import de.alvivik.tools.Messages;

/**
 * Configuration of the ModularBOM export table.
 */
public class ModularBOMConfiguration extends BOMConfiguration {

    public static final String ID = "modularBom";

    /**
     * Constructor
     */
    public ModularBOMConfiguration(boolean withColumns) {
	super(ID, withColumns, true);
    }

    @Override
    protected String getNameForConfigurationList() {
	return Messages.getString("ExportTypeNameModularBOM");
    }

}
