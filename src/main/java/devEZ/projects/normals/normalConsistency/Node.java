/*
 * Tree node that ties a vertex index and a list position to parent and child links. It also
 * carries flags for marking the node visited and its children collected during a traversal.
 */
package devEZ.projects.normals.normalConsistency;

import java.util.ArrayList;
import java.util.List;

public class Node {

    protected List<Node> m_children = new ArrayList<>();
    protected Node m_parent = null;
    protected boolean m_childs_collected = false;
    protected boolean m_visited = false;
    protected int m_vertex_index;
    protected int m_list_position;

    public Node(int index, int list_position) {
        m_vertex_index = index;
        m_list_position = list_position;
    }

    /**
     * Registers this node in the parent's child list before its own fields are set; a null parent
     * throws a NullPointerException.
     */
    public Node(int index, int list_position, Node parent) {
        setParent(parent);
        m_vertex_index = index;
        m_list_position = list_position;
    }

    /**
     * The node is appended to the new parent's children without leaving any earlier parent, so
     * calling this twice records it twice.
     */
    public void setParent(Node parent) {
        parent.addChild(this);
        m_parent = parent;
    }

    public void addChild(Node child) {
        m_children.add(child);
    }

    public Node getParent() {
        return m_parent;
    }

    public List<Node> getChildren() {
        return m_children;
    }

    public boolean isChilds_collected() {
        return m_childs_collected;
    }

    public void setChilds_collected(boolean childs_collected) {
        this.m_childs_collected = childs_collected;
    }

    public boolean isVisited() {
        return m_visited;
    }

    public void setVisited(boolean visited) {
        this.m_visited = visited;
    }

    /**
     * @return the m_vertex_index
     */
    public int getVertex_index() {
        return m_vertex_index;
    }

    /**
     * @return the m_list_position
     */
    public int getList_position() {
        return m_list_position;
    }

}
