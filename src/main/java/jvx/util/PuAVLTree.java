package jvx.util;

/**
 * AVL-balanced binary search tree over arbitrary values, ordered by a comparator. Each node stores
 * its height: a leaf is 0 and a missing child counts as -1. Sibling heights may differ by at most
 * one.
 */
public class PuAVLTree
{
	private PuBinaryTreeNode m_root;
	
	/**
	 * Number of nodes. It is also the key given to the next inserted node.
	 */
	private int m_size;
	
	private PuCompare_If m_comparator;
	
	/**
	 * When true, inserting a value that compares equal to a stored one adds nothing and returns
	 * the stored node's key.
	 */
	private boolean m_bAvoidDuplicates = true;
	
	/**
	 * Creates an empty AVL tree using the given comparator
	 * @param a_comparator the comparator used to order the values
	 */
	public PuAVLTree(PuCompare_If a_comparator)
	{
		m_comparator = a_comparator;
		m_root = null;
		m_size=0;
	}

	public int getSize()
	{
		return m_size;
	}

	public PuBinaryTreeNode getRoot()
	{
		return m_root;
	}

	public void setAvoidDuplicates(boolean a_bValue)
	{
		m_bAvoidDuplicates = a_bValue;
	}

	public boolean getAvoidDuplicates()
	{
		return m_bAvoidDuplicates;
	}

	
	/**
	 * Returns all nodes of the tree in sorted order
	 * @return the list of nodes
	 */
	public PuBinaryTreeNode[] getSortedList()
	{
		// The array is sized by m_size, so it is filled exactly only while m_size equals the node
		// count. An empty tree yields an empty array.
		PuBinaryTreeNode tnLst[]=new PuBinaryTreeNode[m_size];
		if (m_root!=null) {
			fillList(tnLst,m_root,0);
		}
		return tnLst;
	}
	
	/**
	 * In-order walk that writes each node at the next free slot and returns the index after the
	 * last node written. A root with one left child fills slots 0 and 1 and returns 2.
	 */
	private int fillList(PuBinaryTreeNode a_tnLst[],PuBinaryTreeNode a_node, int a_nIndex)
	{
		int n=a_nIndex;
		if (a_node.getLeft()!=null) {
			n=fillList(a_tnLst,a_node.getLeft(), n);
		}
		a_tnLst[n]=a_node;
		n++;
		if (a_node.getRight()!=null) {
			n=fillList(a_tnLst,a_node.getRight(), n);
		}
		return n;
	}
	


	
	/**
	 * Returns the key of the new node, or, with duplicates avoided, the key of the equal node
	 * already present. The first node gets key 0.
	 */
	public int insert(Object a_data)
	{
		if (m_root==null) 
		{
			m_root=new PuBinaryTreeNode(0,a_data);
			m_root.setParent(null);
			m_root.setLeft(null);
			m_root.setRight(null);
			m_root.setHeight(0);
			m_size=1;
			return 0;
		}
		return insert(a_data,m_root);
	}
	
	private int insert(Object a_data,PuBinaryTreeNode a_node)
	{
		PuBinaryTreeNode tn;
		// cv<0 means the stored value sorts before a_data, so the search goes right. Equal values
		// go left when duplicates are allowed.
		int cv = compareValue(a_node.getValue(),a_data);
		if (m_bAvoidDuplicates && cv==0) {
			return a_node.getKey();
		}
	
		if (cv<0) {
			if (a_node.getRight() == null) {
				// The new key is the current size, taken before m_size is incremented.
				tn=new PuBinaryTreeNode(m_size,a_data);
				tn.setParent(a_node);
				a_node.setRight(tn);
				// Rebalancing starts at the new leaf's parent and walks upward.
				balance(a_node);
				m_size++;
				return m_size-1;
			}
			return insert(a_data,a_node.getRight());
		} else {
			if (a_node.getLeft() == null) {
				tn=new PuBinaryTreeNode(m_size,a_data);

				tn.setParent(a_node);
				a_node.setLeft(tn);
				balance(a_node);
				m_size++;
				return m_size-1;
			}
			return insert(a_data,a_node.getLeft());
		}
	}


	private void balance(PuBinaryTreeNode a_node)
	{
		// The old height is kept so the upward walk can stop once a balanced node's height is
		// unchanged. Nothing above such a node can be affected.
		int h = a_node.getHeight();
		computeHeight(a_node);

		int rs=-1;
		if (a_node.getRight()!=null) {
			rs=a_node.getRight().getHeight();
		}
		int ls=-1;
		if (a_node.getLeft()!=null) {
			ls=a_node.getLeft().getHeight();
		}
		
		// AVL condition
		if (rs-ls>1) {
			
			// right subtree is higher than left subtree
			PuBinaryTreeNode right = a_node.getRight();
			
			int rrs=-1;
			if (right.getRight()!=null) {
				rrs=right.getRight().getHeight();
			}
			int rls=-1;
			if (right.getLeft()!=null) {
				rls=right.getLeft().getHeight();
			}

			PuBinaryTreeNode np;
			// The right child leans left, so a single rotation would not fix the imbalance.
			// Instead rightLeft is lifted above both a_node and right.
			if (rls>rrs) {
				
				PuBinaryTreeNode rightLeft=right.getLeft();
				
				// propagate rightLeft.getLeft() to a_node.getRight()
				PuBinaryTreeNode rll = rightLeft.getLeft();
				a_node.setRight(rll);
				if (rll!=null) {
					rll.setParent(a_node);
				}
				
				
				// propagate rightLeft.getRight() to right.getLeft()
				PuBinaryTreeNode rlr = rightLeft.getRight();
				right.setLeft(rlr);
				if (rlr!=null) {
					rlr.setParent(right);
				}
				

				// set parent of a_node to rightLeft
				np = a_node.getParent();
				if (np!=null) {
					if (np.getLeft()==a_node) {
						np.setLeft(rightLeft);
					} else {
						np.setRight(rightLeft);
					}
				} else {
					m_root=rightLeft;
				}
				rightLeft.setParent(np);
				
				// set right as right of rightLeft
				rightLeft.setRight(right);
				right.setParent(rightLeft);

				// set a_node as left of rightLeft
				rightLeft.setLeft(a_node);
				a_node.setParent(rightLeft);
				
				// Heights are recomputed bottom-up: first the two demoted nodes, then rightLeft,
				// whose height depends on them.
				computeHeight(a_node);
				computeHeight(right);
				computeHeight(rightLeft);
				if (np!=null) {
					// The subtree's height may have dropped, so the parent is checked as well.
					balance(np);
				}
				return;
			} else {
				
				// rightLeft not necessary -> turn right upwards
				// propagate right.getLeft() to a_node.getRight()
				PuBinaryTreeNode rl = right.getLeft();
				a_node.setRight(rl);
				if (rl!=null) {
					rl.setParent(a_node);
				}
				
				// set parent of a_node to right
				np = a_node.getParent();
				if (np!=null) {
					if (np.getLeft()==a_node) {
						np.setLeft(right);
					} else {
						np.setRight(right);
					}
				} else {
					m_root=right;
				}
				right.setParent(np);

				// set a_node as left of right
				right.setLeft(a_node);
				a_node.setParent(right);
				
				computeHeight(a_node);
				computeHeight(right);
				if (np!=null) {
					balance(np);
				}
				return;
			}
		} else if (ls-rs>1) {
			// left subtree is higher than right subtree
			PuBinaryTreeNode left = a_node.getLeft();
			
			int lls=-1;
			if (left.getLeft()!=null) {
				lls=left.getLeft().getHeight();
			}
			
			int lrs=-1;
			
			if (left.getRight()!=null) {
				lrs=left.getRight().getHeight();
			}
			PuBinaryTreeNode np;
			// Mirror of the right-heavy case: left leans right, so leftRight is lifted above both
			// nodes.
			if (lrs>lls) {
				PuBinaryTreeNode leftRight=left.getRight();
				
				
				// propagate leftRight.getRight() to a_node.getLeft()
				PuBinaryTreeNode lrr = leftRight.getRight();
				a_node.setLeft(lrr);
				if (lrr!=null) {
					lrr.setParent(a_node);
				}
				
				
				// propagate leftRight.getLeft() to left.getRight()
				PuBinaryTreeNode lrl = leftRight.getLeft();
				left.setRight(lrl);
				if (lrl!=null) {
					lrl.setParent(left);
				}

				// set parent of a_node to leftRight
				np = a_node.getParent();
				if (np!=null) {
					if (np.getRight()==a_node) {
						np.setRight(leftRight);
					} else {
						np.setLeft(leftRight);
					}
				} else {
					m_root=leftRight;
				}
				leftRight.setParent(np);
				
				// set left as left of leftRight
				leftRight.setLeft(left);
				left.setParent(leftRight);

				// set a_node as right of leftRight
				leftRight.setRight(a_node);
				a_node.setParent(leftRight);

				computeHeight(a_node);
				computeHeight(left);
				computeHeight(leftRight);
				if (np!=null) {
					balance(np);
				}
				return;
			} else {
				
				// leftRight not necessary, turn left upwards
				
				// propagate left.getRight() to a_node.getLeft()
				PuBinaryTreeNode lr = left.getRight();
				a_node.setLeft(lr);
				if (lr!=null) {
					lr.setParent(a_node);
				}
				
				// set parent of a_node to left
				np = a_node.getParent();
				if (np!=null) {
					if (np.getRight()==a_node) {
						np.setRight(left);
					} else {
						np.setLeft(left);
					}
				} else {
					m_root=left;
				}
				left.setParent(np);

				// set a_node as right of left
				left.setRight(a_node);
				a_node.setParent(left);

				computeHeight(a_node);
				computeHeight(left);
				if (np!=null) {
					balance(np);
				}
				return;
			}
		} else if (h==a_node.getHeight()){
			// balanced and height unchanged
			return;
		} else if (a_node.getParent()!=null) {
			// The height changed but the node is still balanced, so the change is passed on to the
			// parent.
			balance(a_node.getParent());
		}
	}
	
	
	public int getHeight()
	{
		// An empty tree and a single-node tree both report 0.
		if (m_root==null) return 0;
		return m_root.getHeight();

	}
	
	
	
	public void remove(Object a_data)
	{
		if (m_root==null) return;
		PuBinaryTreeNode tn = findNode(a_data,m_root);
		if (tn!=null) {
			removeNode(tn);
		}
	}
	
	/**
	 * Returns the stored value that compares equal to a_data, not the node itself, or null if
	 * there is none.
	 */
	public Object findNode(Object a_data)
	{
		if (m_root==null) return null;
		PuBinaryTreeNode tn = findNode(a_data,m_root);
		if (tn!=null) return tn.getValue();
		return null;
	}
	
	/**
	 * a_node must not be null. With duplicates, the first equal node met on the search path is
	 * returned.
	 */
	private PuBinaryTreeNode findNode(Object a_data, PuBinaryTreeNode a_node)
	{				
		int cv = compareValue(a_node.getValue(),a_data);
		if (cv==0) return a_node;
		
		if (cv<0) {
			if (a_node.getRight()==null) {
				return null;
			}
			return findNode(a_data,a_node.getRight());
		} else {
			if (a_node.getLeft()==null) {
				return null;
			}
			return findNode(a_data,a_node.getLeft());
		}
	}


	/**
	 * Removes the node from the current AVL tree
	 * @param a_node the node to be deleted
	 */
	public void removeNode(PuBinaryTreeNode a_node)
	{

		// a_node must belong to this tree. A lone node with no links is cleared only when it is
		// the root; otherwise nothing changes.
		PuBinaryTreeNode left = a_node.getLeft();
		PuBinaryTreeNode right = a_node.getRight();
		PuBinaryTreeNode parent = a_node.getParent();

		// single node without children and parent
		if ((left==null) && (right==null) && (parent==null)) {
			if (a_node==m_root) {
				m_root=null;
				m_size=0;
			}
			return;
		}

		if (left==null) {
			if (right==null) {
				// leaf node
				if (parent.getRight()==a_node) {
					parent.setRight(null);
				} else {
					parent.setLeft(null);
				}
				a_node.setParent(null);
				m_size--;
				balance(parent);
				return;
			} else {
				// only right child: lift it up
				right.setParent(parent);

				if (parent==null) {
					m_root=right;
				} else {
					if (parent.getRight()==a_node) {
						parent.setRight(right);
					} else {
						parent.setLeft(right);
					}
					a_node.setParent(null);
				}
				
				a_node.setRight(null);
				m_size--;
				if (parent!=null) balance(parent);
				return;
			}
		} 
				
		if (right==null) {
			// only left child: lift it up
			left.setParent(parent);

			if (parent==null) {
				m_root=left;
			} else {
				if (parent.getRight()==a_node) {
					parent.setRight(left);
				} else {
					parent.setLeft(left);
				}
				a_node.setParent(null);
			}

			a_node.setLeft(null);
			m_size--;
			if (parent!=null) balance(parent);
			return;
		}
		
		// left and right. Find compensation
		PuBinaryTreeNode leftRM = left.getRight();
		if (leftRM==null) {
			// left child has no right subtree: it replaces the node
			left.setParent(parent);
			left.setRight(right);
			right.setParent(left);
			
			
			if (parent==null) {
				m_root=left;
			} else {
				if (parent.getRight()==a_node) {
					parent.setRight(left);
				} else {
					parent.setLeft(left);
				}
				a_node.setParent(null);
			}

			a_node.setLeft(null);
			a_node.setRight(null);
			m_size--;
			left.setHeight(a_node.getHeight());
			balance(left);
			return;
		}
		
		// search right most of the left subtree
		PuBinaryTreeNode rmParent = left;

		while (leftRM.getRight()!=null) {
			rmParent = leftRM;
			leftRM=leftRM.getRight();
		}				
		
		// The largest node has no right child. Its left subtree takes its place under rmParent.
		PuBinaryTreeNode rml = leftRM.getLeft();
		rmParent.setRight( rml);
		if (rml!=null) {
			rml.setParent(rmParent);
		}

		leftRM.setParent(parent);
		if (parent==null) {
			m_root=leftRM;
		} else {
			if (parent.getRight()==a_node) {
				parent.setRight(leftRM);
			} else {
				parent.setLeft(leftRM);
			}
			a_node.setParent(null);
		}
		
		leftRM.setRight(right);
		right.setParent(leftRM);
		leftRM.setLeft(left);
		left.setParent(leftRM);
		
		a_node.setRight(null);
		a_node.setLeft(null);
		
		m_size--;
		// Balancing starts where the subtree lost a node, and the walk reaches leftRM because left
		// now hangs below it. leftRM's height is recomputed afterwards in case the walk stopped
		// below it.
		balance(rmParent);
		computeHeight(leftRM);
		
	}
	private void computeHeight(PuBinaryTreeNode a_node)
	{
		// Height is one more than the taller child; a node with no children gets 0.
		int h =0;
		if  (a_node.getRight()!=null) {
			h=a_node.getRight().getHeight()+1;
		} 
		if  (a_node.getLeft()!=null) {
			int ls=a_node.getLeft().getHeight();
			if (ls+1>h) {
				h=ls+1;
			}
		}
		a_node.setHeight(h);
	}
	
	/**
	 * The tree treats a negative result as a_o1 sorting before a_o2, and zero as equal.
	 */
	public int compareValue(Object a_o1, Object a_o2)
	{
		return m_comparator.compare(a_o1,a_o2);
	}



}
