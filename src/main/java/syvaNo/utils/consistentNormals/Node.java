package syvaNo.utils.consistentNormals;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a simple class of a node as it is needed for establishing consistent normal directions.
 */

public class Node {

    /**
     * This list saves all children that are associated to one particular node.
     */
	protected List<Node> m_children = new ArrayList<Node>(); //this list contains the children of this Node (if any are set)
	
	/**
	 * This object of class node is set to the parent of this node.
	 */
	protected Node m_parent = null; //reference to the parent of this node
	
	/**
	 * the boolean determining whether the childs of this node are already collected or not...
	 */
	protected boolean m_childs_collected = false;
	
	/**
	 * the boolean determining whether this node is already visited or not...
	 */
	protected boolean m_visited = false;
	
	/**
	 * the index of the vertex that is linked to this node
	 */
	protected int m_vertex_index;
	
	/**
	 * the position of this element in the list, which is equivalent to the newly assigned index that can be uniquely mapped to each element
	 */
	protected int m_list_position;

	
	/**
	 * Constructor for a node without a parent, e.g. the root.
	 */
	public Node(int index, int list_position){
		// m_parent stays null, so getParent returns null only for a node built this way.
		m_vertex_index = index;
		m_list_position = list_position;
	}


	/**
	 * constructor to set node with given parent-node
	 *
	 * @param index stores the current node`s index
	 * @param list_position the position of the node in the list when it is created
	 * @param parent the parent of this node as an object of the Node-class
	 */
	public Node(int index, int list_position, Node parent){
		// Registers this node with the parent first, so parent must not be null.
		setParent(parent);
		m_vertex_index = index;
		m_list_position = list_position;
	}


	/**
	 * This method sets a parent of this very Node.
	 *
	 * @param parent the actual parent of this node that is added.
	 */
	public void setParent(Node parent){
		// The node is not removed from an earlier parent's list, so calling this twice leaves it
		// in both.
		parent.addChild(this); //we tell the parent of this node, that we are now its new children
		m_parent = parent;
    }
	
	/**
	 * This method adds a child to the list of children of this very Node.
	 */
	public void addChild(Node child){
		// There is no duplicate check, so the same child can be added twice.
		m_children.add(child);
	}

	/**
	 * This method allows to return the parent of this very node.
	 */
	public Node getParent(){
		return m_parent;
	}

	/**
	 * This method allows to return the list of children to this very node to the caller.
	 */
	public List<Node> getChildren(){
		// Returns the live list, so changes made by callers affect this node.
		return m_children;
	}


	/**
	 * This method can be used to enquire if a node is already collected or not.
	 * @return m_childs_collected determining whether this vertex child`s are collected already or not
	 */
	public boolean isChilds_collected() {
		return m_childs_collected;
	}

	/**
	 * This method is used to determine whether a vertex is already collected or not.
	 * @param childs_collected determins wheteher the considered vertex is collected or not
	 */
	public void setChilds_collected(boolean childs_collected) {
		this.m_childs_collected = childs_collected;
	}

	/**
	 * This method can be used to enquire whether a node has already been visited or not.
	 * @return m_visited telling whether a node is already visited or not
	 */
	public boolean isVisited() {
		return m_visited;
	}

	/**
	 * This method is used to set a node visited or not.
	 * @param visited tells whether the node is visited or not
	 */
	public void setVisited(boolean visited) {
		this.m_visited = visited;
	}
	
	/**
	 * This method returns the index of the vertex linked to this node.
	 * 
	 * @return the vertex index
	 */
	public int getVertex_index() {
		return m_vertex_index;
	}

	
	/**
	 * This method returns the position index of any vertex which is unique among the other vertices
	 * @return the position of this node in the list
	 */
	public int getList_position() {
		// In ConsistentNormals this equals the node's index in the nodes list and is used to jump
		// back to the parent when backtracking.
		return m_list_position;
	}
}
