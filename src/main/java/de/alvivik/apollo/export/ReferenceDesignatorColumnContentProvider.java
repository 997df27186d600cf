/*
 * Column named referenceDesignatorNames, hidden by default, whose cells hold the reference
 * designator text PDXModel builds for each row tag; the key is ignored.
 */
package de.alvivik.apollo.export;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.StandardColumnContentProvider;

public class ReferenceDesignatorColumnContentProvider extends StandardColumnContentProvider {

  public ReferenceDesignatorColumnContentProvider() {
    this(false);
  }

  public ReferenceDesignatorColumnContentProvider(boolean visible) {
    super("referenceDesignatorNames", visible);
    
  }
  
  public Object getDataFor(Object key, XMLTagObject object) {
    return PDXModel.createReferenceDesignatorsString(object);
  }

}
