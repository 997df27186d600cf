/*
 * Round-trips a full parts table configuration through XML: toXML writes it into a fresh DOM
 * document and TableConfiguration.fromXML reads it back, re-creating each provider. Both are
 * compared as lists of one-line descriptions built from class name, id, visibility and
 * configuration column name, so order, type and state must all match.
 */
package de.alvivik.apollo.rendering.config.partsTable;

import static org.junit.Assert.assertEquals;

import de.alvivik.apollo.config.ColumnContentProvider;
import de.alvivik.apollo.rendering.config.TableConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * A profile stores the parts table providers by class name; read back, every one is re-created as
 * it was.
 */
public class PartsTableProfileTest {

    @Test
    public void storedPartsTableIsReadBackAsItWas() throws Exception {
        PartsTableConfiguration configuration = new PartsTableConfiguration(true);
        TableConfiguration loaded = TableConfiguration.fromXML(configuration.toXML(
                DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()));

        assertEquals(describe(configuration.getColumnContentProviders()), describe(loaded.getColumnContentProviders()));
    }

    /**
     * The list is raw, so each element is cast to ColumnContentProvider, and an element of any
     * other type throws ClassCastException.
     */
    private static List<String> describe(List providers) {
        List<String> result = new ArrayList<String>();
        for (Object object : providers) {
            ColumnContentProvider provider = (ColumnContentProvider) object;
            result.add(provider.getClass().getName() + " " + provider.getId() + " " + provider.isVisible() + " "
                    + provider.getColumnNameForConfiguration());
        }
        return result;
    }
}
