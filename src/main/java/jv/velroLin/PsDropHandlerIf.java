package jv.velroLin;

import java.awt.Component;

/**
 * Handler which installs dropping of files onto a component.
 */
public interface PsDropHandlerIf {
	/**
	 * Install drop target on component, optionally on all its children.
	 * @return true if dropping is supported.
	 */
	public boolean configure(Component comp, boolean bRecursive, PsDropListenerIf dropListener);
}
