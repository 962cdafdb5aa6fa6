/*
 * Key and value slot of PuCollisionHeap, which keeps the largest key on top.
 */
package brariZo;

/**
 * Heap Element.
 */
public class PuCollisionHeapElement {

	double key;
	int epsilonValue;

}
