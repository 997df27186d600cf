/*
 * Callback interface invoked to signal that running work should cancel.
 */
package de.alvivik.tools.event;

import java.util.EventListener;

public interface CancelListener extends EventListener {

	public	void cancelEvent();
}
