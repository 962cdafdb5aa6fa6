package alriTia;

/**
 * A node of a graph, carrying a label.
 */
public class PuNode {

	/*
	 * The label of this node.
	 */
	private String label = "";
	
	
	/**
	 * Stores the given label as it is and replaces the "" default.
	 */
	public PuNode(String t_label){
		label = t_label;
	}
	
	/**
	 * Returns the label of this node. 
	 * @return The Label.
	 */
	public String getLabel(){
		return label;
	}
	
}
