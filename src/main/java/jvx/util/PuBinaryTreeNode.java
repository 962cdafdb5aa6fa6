/*
 * Holds one node of a linked binary tree: parent, left and right links, a cached height, an
 * integer key and a value; the accessors only read and write these fields.
 */
package jvx.util;

public class PuBinaryTreeNode
{
	private PuBinaryTreeNode m_parent;
	private PuBinaryTreeNode m_left;
	private PuBinaryTreeNode m_right;
	/**
	 * A childless node has height 0; the value is stored as given and never recomputed here.
	 */
	private int m_height;
	private int m_key;
	private Object m_value;

	
	public PuBinaryTreeNode(int a_nKey, Object a_value)
	{
		setParent(null);
		setLeft(null);
		setRight(null);
		setHeight(0);
		setKey(a_nKey);
		setValue(a_value);
	}
	
	public void setValue(Object m_value)
	{
		this.m_value = m_value;
	}

	public Object getValue()
	{
		return m_value;
	}

	public void setKey(int m_key)
	{
		this.m_key = m_key;
	}

	public int getKey()
	{
		return m_key;
	}

	public void setHeight(int m_height)
	{
		this.m_height = m_height;
	}

	public int getHeight()
	{
		return m_height;
	}

	public void setRight(PuBinaryTreeNode m_right)
	{
		this.m_right = m_right;
	}

	public PuBinaryTreeNode getRight()
	{
		return m_right;
	}

	public void setLeft(PuBinaryTreeNode m_left)
	{
		this.m_left = m_left;
	}

	public PuBinaryTreeNode getLeft()
	{
		return m_left;
	}

	/**
	 * This does not update the parent's left or right link, so callers must set both sides.
	 */
	public void setParent(PuBinaryTreeNode m_parent)
	{
		this.m_parent = m_parent;
	}

	public PuBinaryTreeNode getParent()
	{
		return m_parent;
	}




}
