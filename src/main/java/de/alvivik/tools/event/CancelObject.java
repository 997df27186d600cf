/*
 * Source that registers and unregisters cancel callbacks for interruptible work.
 */
package de.alvivik.tools.event;

public interface CancelObject {

	public void addCancelListener(CancelListener cl);

	public void removeCancelListener(CancelListener cl);
}
