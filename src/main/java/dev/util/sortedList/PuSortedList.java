package dev.util.sortedList;

import java.util.Comparator;

/**
 * Class to realize a sorted list of arbitrary elements using
 * a linked list and a comparator function specifying the order
 * on the list.
 * 
 * @param <T>: The type of elements in this list.
 */
public class PuSortedList<T>
{
	protected int length;
	
	protected PuListElement<T> head;
	
	protected Comparator<T> comparator;
	
	/**
	 * Class constructor.
	 * 
	 * @param comparator: The comparator function specifying the order
	 *   of the elements in the list.
	 */
	public PuSortedList(Comparator<T> comparator)
	{
		this.comparator=comparator;
		length=0;
	}
	
	/**
	 * Adds a new element to the list at the right ordered position.
	 * 
	 * @param element: The element to be added.
	 */
	public void add(T element)
	{
		// The length is counted before insertion, because every branch below inserts exactly one
		// element.
		length++;
		if (head==null)
		{
			head=new PuListElement<T>(element, head);
		}
		else 
		{
			// An element that the comparator ranks above the head becomes the new head, so the
			// head holds the largest element.
			if (comparator.compare(element, head.getElement())>0)
				head=new PuListElement<T>(element, head);
			else
			{
				PuListElement<T> currentElement=head;
				PuListElement<T> successor=currentElement.getSuccessor();
				// The walk passes every successor that the new element ranks below and inserts it
				// before the first one it ranks equal to or above. An element equal to the head
				// lands after the head; other ties land before existing equal elements.
				while (successor!=null && comparator.compare(element, successor.getElement())<0)
				{
					currentElement=successor;
					successor=currentElement.getSuccessor();
				}
				currentElement.setSuccessor(new PuListElement<T>(element, successor));
			}
		}
	}
	
	/**
	 * Returns the head element of the list, i.e. the first one 
	 * according to the order specified in the comparator.
	 * 
	 * @return The head element of the list or null, if the list 
	 *   contains no elements.
	 */
	public T peek()
	{
		// A null result is ambiguous if null elements were added.
		if (head==null)
			return null;
		else 
			return head.getElement();
	}
	
	/**
	 * Removes and returns the head element of the list, i.e. 
	 * the first one according to the order specified by the 
	 * comparator from this list.
	 * 
	 * @return The element, which was the head of the list before
	 *   this opperation or null, if the list contains no elements.
	 */
	public T pop()
	{
		// On an empty list nothing changes, length stays 0 and null is returned.
		if (head==null)
			return null;
		else 
		{
			length--;
			T result=head.getElement();
			head=head.getSuccessor();
			return result;
		}
	}
	
	/**
	 * Returns the length of this list, i.e. its number of elements.
	 * 
	 * @return The number of elements in this list.
	 */
	public int getLength()
	{
		return length;
	}

	/**
	 * Returns the head element of this list, i.e. the first element
	 * according to the specified ordering.
	 * 
	 * @return The head element of this list or null, if the list is
	 *   empty.
	 */
	public PuListElement<T> getHead()
	{
		return head;
	}
}
