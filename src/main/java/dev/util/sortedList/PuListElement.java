package dev.util.sortedList;

/**
 * A wrapping class for elements in PuSortedList.
 *
 * @param <T>: The type of elements in this PuListElement.
 */
public class PuListElement<T> 
{
	protected T element;
	
	/**
	 * Null marks the last element of the chain.
	 */
	protected PuListElement<T> successor;
	
	/**
	 * Class constructor.
	 * 
	 * @param element: The wrapped element of type T.
	 * @param successor: The successor of this list element.
	 */
	public PuListElement(T element, PuListElement<T> successor)
	{
		this.element=element;
		this.successor=successor;
	}

	/**
	 * Returns the wrapped element.
	 * 
	 * @return The wrapped element.
	 */
	public T getElement()
	{
		return element;
	}
	
	/**
	 * Returns the successor of this list element, i.e. its 
	 * next adjacent element in the list.
	 * 
	 * @return The successor of this list element.
	 */
	public PuListElement<T> getSuccessor()
	{
		return successor;
	}
	
	/**
	 * Sets the successor of this list element, i.e. its 
	 * next adjacent element in the list.
	 * 
	 * @param successor: The new successor of this list element.
	 */
	public void setSuccessor(PuListElement<T> successor)
	{
		// This only relinks the chain. The length counter of PuSortedList is not updated by this
		// call.
		this.successor=successor;
	}
}
