package jv.object;

/**
 * Interface of objects which take part in the update mechanism: an object is
 * updated by its children and informs its father and its update listeners.
 */
public interface PsUpdateIf {

	/**
	 * Update the receiver, the argument is the object which has changed.
	 * @param	event	object which has changed, often a child or the receiver itself
	 * @return	true if the event has been handled
	 */
	boolean update(Object event);

	/**
	 * Get the father of this object, i.e. the parent which is updated directly.
	 * @return	father, or null
	 */
	PsUpdateIf getFather();

	/**
	 * Get the name of this object.
	 * @return	name of object
	 */
	String getName();
}
