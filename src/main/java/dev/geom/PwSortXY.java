/*
 * Arranges the vertices of a 2D point set in a square grid of vertex indices so that x tends to
 * grow along each row and y along each column, then rebuilds the set's elements as quads over that
 * grid. assureSquareNumber pads the set to the next square count and sizes m_vertexIndex, an init
 * method fills the grid with a start permutation, and initializeSortVectors builds per-vertex
 * keys. sort() then dispatches on m_sortMode to a row, column, neighbour-swap or pair-swap
 * strategy before setQuads turns the grid into elements. Sorting only permutes m_vertexIndex and
 * never moves vertices, so the keys and the nearest-neighbour table stay valid across repeated
 * sorts. The experiment methods generate random point sets, compare several strategies against k-d
 * tree neighbourhoods and write averaged hit counts to text files.
 */
package dev.geom;

import dev.util.kdtree.PuKdTree;

import java.io.PrintWriter;

import jv.geom.PgElementSet;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;
import jvx.util.PuAVLTree;
import jvx.util.PuBinaryTreeNode;
import jvx.util.PuComparePdVectorsLexi;

public class PwSortXY extends PjWorkshop {

	
	/**
	 * When true, each step of the until-stable loops recomputes computeQuality and logs the sum;
	 * runExperiments turns this off.
	 */
	public boolean m_bLogQuality  = true;
	/**
	 * When true, the until-stable loops log how many steps they took.
	 */
	public boolean m_bLogNum      = true;
	
	// initialisation modes
	public static final int INIT_ROW_BY_ROW	= 0;
	public static final int INIT_COL_BY_COL	= 1;
	public static final int INIT_RANDOM		    = 2;
	/**
	 * Start permutation chosen by initializeMatrix; any other value leaves the grid as
	 * assureSquareNumber left it.
	 */
	protected int m_initMode					        = INIT_ROW_BY_ROW;

	// sorting modes
	public static final int SORT_BY_X_TO_COLUMNS				          = 0;
	public static final int SORT_BY_Y_TO_ROWS					          = 1;
	public static final int SORT_ROWS_BY_X 						          = 2;
	public static final int SORT_COLUMNS_BY_Y					          = 3;
	public static final int SWAP_NEIGHBOUR									      = 4;
	public static final int SWAP_NEIGHBOUR_UNTIL_STABLE			    = 5;
	public static final int SORT_ROWS_AND_COLUMNS_UNTIL_STABLE 	= 6;
	public static final int SORT_COLUMNS_AND_ROWS_UNTIL_STABLE  = 7;
	public static final int SWAP_BEST_PAIR                      = 8;
	public static final int SWAP_BEST_PAIR_UNTIL_STABLE         = 9;
	
	/**
	 * Strategy run by sort(); a value outside 0 to 9 runs no sorting, and sort() still rebuilds
	 * the quads.
	 */
	protected int m_sortMode									          = SORT_ROWS_BY_X;
	
	// sum of x entries times their column index
	protected double m_sum_jx	  = 0;
	
	// sum of y entries times their row index
	protected double m_sum_iy	  = 0;
	
	// sum of x entries times their column index + y entries times their row index
	protected double m_sum_jx_iy	= 0;
	
	PgElementSet m_elementSet;
	/**
	 * Side length of the square grid; the vertex count is padded up to its square.
	 */
	protected int m_rootNov						= 1;
	/**
	 * Grid of vertex indices addressed as [row][column]; after any init method it holds a
	 * permutation of 0 to m_rootNov²-1.
	 */
	protected int[][] m_vertexIndex		= new int[1][1];

	/**
	 * Sort keys indexed by vertex index, not by grid position: entry 0 is x, entry 1 is y, entry 2
	 * the vertex index, so a key taken from a sorted tree maps back to its vertex.
	 */
	private PdVector[] m_sortXVector;
	/**
	 * Same as the x keys with entries 0 and 1 swapped, so entry 0 holds y.
	 */
	private PdVector[] m_sortYVector;
	
	/**
	 * Single comparator shared by every tree sort, stability test and swap test; its result on the
	 * keys decides what counts as out of order.
	 */
	PuComparePdVectorsLexi m_comparator = new PuComparePdVectorsLexi();

	
	/**
	 * Casts the geometry to an element set and fixes the vertex dimension at 2, matching the two
	 * coordinates the keys and sums use.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_elementSet = (PgElementSet)geom;
		m_elementSet.setDimOfVertices(2);
	}
	
	/**
	 * Phases for evenOddSort: X modes compare neighbours along rows, Y modes along columns; EVEN
	 * modes use pairs starting at even positions, ODD modes pairs starting at odd ones.
	 */
	public static final int MODE_X_EVEN		= 0;
	public static final int MODE_Y_EVEN		= 1;
	public static final int MODE_X_ODD		= 2;
	public static final int MODE_Y_ODD		= 3;

	public PuInteger m_iLinearSize;

	public boolean update(Object event) {
		// Changes of the size control are accepted without further action; this class reads the
		// value in randomPoints and evaluateNeighbourhoodQuality.
		if(event == m_iLinearSize ) {
			return true;
		}
		return(super.update(event));
	}
		
	public PwSortXY( ) {
		super("X-Y-Sorting");
		
		// ask for number of columns
		m_iLinearSize   = new PuInteger("Linear Size", this);
		m_iLinearSize.setDefBounds( 12, 128, 1, 16);
		m_iLinearSize.setDefValue( 42);
		m_iLinearSize.init();		
	}
  
 
  /**
   * Compares against the cached side first, so a set that already has m_rootNov² vertices keeps
   * its current grid. Otherwise it finds the smallest side whose square is at least the vertex
   * count, resets the grid row by row and appends the missing vertices on the bounding box border.
   * Example: 10 vertices give side 4 and 6 new vertices, 3 at indices 10 to 12 and 3 at 13 to 15.
   */
  public void assureSquareNumber() {
	
    int nov = m_elementSet.getNumVertices();
		// correct?
		if(nov==m_rootNov*m_rootNov) return;
		
		// determine number of rows
		m_rootNov = 1;
		while( m_rootNov * m_rootNov < nov )
			m_rootNov++;
			
		// init index matrix
		m_vertexIndex = new int[m_rootNov][m_rootNov];
		// default initialization
		initByIndexRowByRow();
		// add vertices
		PdVector[] bnd = m_elementSet.getBounds();
		int numNew = m_rootNov*m_rootNov - nov;
		// no further vertices required?
		if(numNew==0) return;

		// The box was read before setNumVertices, so the padding depends only on the original
		// points; dx and dy split each side of the box into m_rootNov-1 steps.
		nov = m_rootNov*m_rootNov;
		m_elementSet.setNumVertices(nov);
		double dx = (bnd[1].m_data[0]-bnd[0].m_data[0]) / (double)(m_rootNov-1);
		double dy = (bnd[1].m_data[1]-bnd[0].m_data[1]) / (double)(m_rootNov-1);
		// The first half, rounded up, goes along the top edge (largest y), stepping left from the
		// largest x, into the slots right after the original vertices.
		for(int i=0; i<(numNew+1)/2; i++) {
			PdVector vertex = new PdVector(m_elementSet.getDimOfVertices());
			vertex.m_data[1] = bnd[1].m_data[1];
			vertex.m_data[0] = bnd[1].m_data[0] - (double)i*dx;
			m_elementSet.setVertex(nov-numNew+i, vertex);
		}
		// numNew now holds the rounded-down half; indexing from nov-numNew puts these in the last
		// slots, down the right edge starting one step below the corner so the corner point is not
		// repeated.
		numNew -= (numNew+1)/2;
		for(int i=0; i<numNew; i++) {
			PdVector vertex = new PdVector(m_elementSet.getDimOfVertices());
			vertex.m_data[1] = bnd[1].m_data[1] - (double)(i+1)*dy;
			vertex.m_data[0] = bnd[1].m_data[0];
			m_elementSet.setVertex(nov-numNew+i, vertex);
		}
		
	}
	 
  /**
   * Builds one quad per grid cell from corners [i][j], [i+1][j], [i+1][j+1], [i][j+1], stored at
   * element index i + j*(m_rootNov-1); evaluateNeighbourhoodQuality reads corners back by this
   * exact layout, so both must change together.
   */
  public void setQuads() {
		m_elementSet.setDimOfElements(4);
		m_elementSet.setNumElements( (m_rootNov-1)*(m_rootNov-1));
		for( int i=0; i<m_rootNov-1; i++) {
			for(int j=0; j<m_rootNov-1; j++) {
				m_elementSet.setElement(i+j*(m_rootNov-1), m_vertexIndex[i][j], m_vertexIndex[i+1][j], m_vertexIndex[i+1][j+1], m_vertexIndex[i][j+1]);
			}
		}
		m_elementSet.makeNeighbour();
	}
	
	/**
	 * Row r holds vertices r*m_rootNov onward in order; side 3 gives row 1 = 3, 4, 5.
	 */
	public void initByIndexRowByRow() {
		// index row wise
		for( int i=0; i<m_rootNov; i++) {
			for(int j=0; j<m_rootNov; j++) {
				m_vertexIndex[j][i] = j*m_rootNov+i;
			}
		}
	}
	
	/**
	 * Transpose of the row-wise layout: column c holds c*m_rootNov onward, so with side 3 column 1
	 * reads 3, 4, 5 by increasing row.
	 */
	public void initByIndexColByCol() {
		// index column by column
		for( int i=0; i<m_rootNov; i++) {
			for(int j=0; j<m_rootNov; j++) {
				m_vertexIndex[i][j] = j*m_rootNov+i;
			}
		}
	}
	
	/**
	 * Draws a uniform random permutation by picking, for each slot, the idx-th still unused value,
	 * then writes it column by column into the grid.
	 */
	public void initByRandom() {
		int sqr = m_rootNov*m_rootNov;
    int[] permutation = new int[sqr];
  
    // initialize permutation
    boolean[] used = new boolean[sqr];
    for( int i=0; i<sqr; i++ ) {
 	   // idx is a rank among the sqr-i values not yet used.
 	   int idx = (int)(java.lang.Math.random()*(double)(sqr-i));
 	   // Walks permutation[i] up from 0, counting idx down only on unused values, and stops on an
 	   // unused value once idx is spent. Example: sqr 4, value 2 used, idx 2: counts past 0 and 1,
 	   // skips used 2, stops at 3.
 	   while(idx != 0 || used[permutation[i]]) {
 		   if(!used[permutation[i]])
 		     idx--;
 		   permutation[i]++;
	   }
	   used[permutation[i]] = true; 
    }
		for(int j=0; j<m_rootNov; j++) {
			for( int i=0; i<m_rootNov; i++) {
				// Permutation position j*m_rootNov+i fills row i of column j, so the grid is
				// filled column-major.
				m_vertexIndex[i][j] = permutation[j*m_rootNov+i];
			}
		}
	}
	
  /**
   * Sizes the grid first, since every init method writes m_rootNov² entries; a row-wise reset done
   * by assureSquareNumber on a resize is then overwritten when m_initMode names a mode.
   */
  public void initializeMatrix() {
		
  	assureSquareNumber();
    if( m_initMode==INIT_ROW_BY_ROW)
		    initByIndexRowByRow();
		else if( m_initMode == INIT_COL_BY_COL )
				initByIndexColByCol();	
		else if( m_initMode == INIT_RANDOM )
				initByRandom();
  }
		
  /**
   * Must run after assureSquareNumber so the set holds at least m_rootNov² vertices; keys copy
   * current coordinates, so call again after vertices move.
   */
  public void initializeSortVectors() {
  	int sqr = m_rootNov*m_rootNov;
		m_sortXVector = new PdVector[sqr];
		m_sortYVector = new PdVector[sqr];
		for( int i=0; i<sqr; i++ ) {
			PdVector vertex = m_elementSet.getVertex(i);
			m_sortXVector[i] = new PdVector( vertex.m_data[0], vertex.m_data[1], i );
			m_sortYVector[i] = new PdVector( vertex.m_data[1], vertex.m_data[0], i );
		}
	}

	/**
	 * Sum of column index times x plus row index times y over the grid; for a fixed point set it
	 * grows as larger x move to larger columns and larger y to larger rows. Example: x values 1
	 * and 3 at columns 0 and 1 add 3; swapped, they add 1.
	 */
	public void computeQuality() {
		m_sum_jx 	      = 0.;
		m_sum_iy 	      = 0.;
		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov; j++ ) {
				PdVector vertex = m_elementSet.getVertex(m_vertexIndex[i][j]);
				m_sum_jx += (double)j * vertex.m_data[0];
				m_sum_iy += (double)i * vertex.m_data[1];
			}
		}
		m_sum_jx_iy  	= m_sum_jx + m_sum_iy;
	}
	
	/**
	 * True when every row is non-decreasing under the comparator on x keys and every column on y
	 * keys; this is the stop test of all until-stable loops. Keys are built here only when missing
	 * or too short, otherwise the existing ones are used.
	 */
	public boolean isStable() {
		
		if( m_sortXVector==null || m_sortYVector==null || 
			  m_sortXVector.length < m_rootNov*m_rootNov || m_sortYVector.length < m_rootNov*m_rootNov )
			initializeSortVectors();
		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov-1; j++ ) {
				if( m_comparator.compare( m_sortXVector[m_vertexIndex[i][j]], m_sortXVector[m_vertexIndex[i][j+1]])>0.)
					return false;
			}
		}
		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov-1; j++ ) {
				if( m_comparator.compare( m_sortYVector[m_vertexIndex[j][i]], m_sortYVector[m_vertexIndex[j+1][i]])>0.)
					return false;
			}
		}
		return true;
			
	}
	
	/** apply particular sorting scheme. */
	public void sort(  ) {
		
		// Grid size and keys are refreshed but the grid is not reinitialised, so each call
		// continues from the previous arrangement.
		assureSquareNumber();
		initializeSortVectors();
		
		if( m_sortMode == SORT_BY_X_TO_COLUMNS ) {
			sortXToColumns();
		}
		else if( m_sortMode == SORT_BY_Y_TO_ROWS ) {
			sortYToRows();
		} else if( m_sortMode == SORT_ROWS_BY_X ) {
			sortRowsByX();
		} else if( m_sortMode == SORT_COLUMNS_BY_Y ) {
			sortColumnsByY();
		} else if( m_sortMode == SWAP_NEIGHBOUR ) {
			swapMaxNeighbours();
		} else if( m_sortMode == SWAP_NEIGHBOUR_UNTIL_STABLE ) {
			swapNeighboursUntilStable();
		} else if( m_sortMode == SWAP_BEST_PAIR ) {
			swapMaxPair();
		} else if( m_sortMode == SWAP_BEST_PAIR_UNTIL_STABLE ) {
			swapMaxUntilStable();
		} else if( m_sortMode == SORT_ROWS_AND_COLUMNS_UNTIL_STABLE ) {
			sort_x_y_untilStable();
		} else if( m_sortMode == SORT_COLUMNS_AND_ROWS_UNTIL_STABLE ) {
			sort_y_x_untilStable();
		}
  	// Quads are rebuilt whatever mode ran, so the element set follows the current grid.
  	setQuads();
	}
		
	/**
	 * Global sort by x key: the sorted list is cut into blocks of m_rootNov and block i becomes
	 * column i, so with side 3 the three smallest keys fill column 0. Within a column entries end
	 * up in x order, which is why runExperiments follows this with sortColumnsByY.
	 */
	public void sortXToColumns() {
    // sort vertices according to x values using a balanced tree
		PuAVLTree tree = new PuAVLTree(m_comparator);
		int sqr = m_rootNov*m_rootNov;
		for( int i=0; i<sqr; i++ )
			tree.insert(m_sortXVector[i]);
		PuBinaryTreeNode[] list = tree.getSortedList();
		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov; j++ ) {
				PdVector v = (PdVector)list[i*m_rootNov+j].getValue();
				m_vertexIndex[j][i] = (int)v.m_data[2];
			}
		}
	}
	
	
	/**
	 * Mirror of sortXToColumns on y keys: block i of the sorted list becomes row i, so each row
	 * holds a band of y values.
	 */
	public void sortYToRows() {
    // sort vertices according to y values using a balanced tree
    PuAVLTree tree = new PuAVLTree(m_comparator);
    int sqr = m_rootNov*m_rootNov;
    for( int i=0; i<sqr; i++ )
    	tree.insert(m_sortYVector[i]);
		PuBinaryTreeNode[] list = tree.getSortedList();
		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov; j++ ) {
				PdVector v = (PdVector)list[i*m_rootNov+j].getValue();
				m_vertexIndex[i][j] = (int)v.m_data[2];
			}
		}
	}
	
	/**
	 * Sorts each row on its own by x key; a row keeps the same vertices, only their order changes.
	 */
	public void sortRowsByX() {
		for( int i=0; i<m_rootNov; i++ ) {
			// sort current row     
			PuAVLTree tree = new PuAVLTree(m_comparator);
			for( int j=0; j<m_rootNov; j++ )
				tree.insert(m_sortXVector[m_vertexIndex[i][j]]);
			PuBinaryTreeNode[] list = tree.getSortedList();
			for( int j=0; j<m_rootNov; j++ ) {
				PdVector v = (PdVector)list[j].getValue();
				m_vertexIndex[i][j] = (int)v.m_data[2];
			}
		}
	}
	
	/**
	 * Column counterpart of sortRowsByX using y keys; each column keeps its vertices.
	 */
	public void sortColumnsByY() {
		for( int i=0; i<m_rootNov; i++ ) {
			// sort current column
			PuAVLTree tree = new PuAVLTree(m_comparator);
			for( int j=0; j<m_rootNov; j++ )
				tree.insert(m_sortYVector[m_vertexIndex[j][i]]);
			PuBinaryTreeNode[] list = tree.getSortedList();
			for( int j=0; j<m_rootNov; j++ ) {
				PdVector v = (PdVector)list[j].getValue();
				m_vertexIndex[j][i] = (int)v.m_data[2];
			}
		}
	}

	/**
	 * Scores every horizontal neighbour pair out of order in x keys and every vertical pair out of
	 * order in y keys by their coordinate difference, and swaps only the best one. An out-of-order
	 * pair with equal coordinate still scores 0, above the starting -1.
	 */
	public void swapMaxNeighbours() {
	  
	  // find neighbour with max difference and change
	  
	  // initialize
	  double max=-1;
	  double current=-1;
	  int firstRow = -1; 
	  int secondRow = -1;
	  int firstCol = -1;
	  int secondCol = -1;

	  // look for max
    for( int i=0; i<m_rootNov; i++ ) {
      for( int j=0; j<m_rootNov-1; j++ ) {
        if( m_comparator.compare(m_sortXVector[m_vertexIndex[i][j]],m_sortXVector[m_vertexIndex[i][j+1]])>0 ) {
        	current  = m_sortXVector[m_vertexIndex[i][j]].m_data[0] -
                   m_sortXVector[m_vertexIndex[i][j+1]].m_data[0];
        	if( current > max ) {
        		max = current;
        		firstRow = i;
        		secondRow = i;
        		firstCol = j;
        		secondCol = j+1;
        	}
        } 
        // Here j runs over rows and i over columns, so this is the vertical pair [j][i], [j+1][i];
        // entry 0 of a y key is y, so the score is a y difference.
        if( m_comparator.compare(m_sortYVector[m_vertexIndex[j][i]],m_sortYVector[m_vertexIndex[j+1][i]])>0 ) {
        	current  =  m_sortYVector[m_vertexIndex[j][i]].m_data[0] -
        		          m_sortYVector[m_vertexIndex[j+1][i]].m_data[0];
        	if( current > max ) {
        		max = current;
        		firstRow = j;
        		secondRow = j+1;
        		firstCol = i;
        		secondCol = i;
        	}
        } 
      }
    }
    
  	// The swap happens only when the best recorded score is non-negative; with no out-of-order
  	// pair max stays -1 and the grid is unchanged.
  	if( max < 0 ) return;

  	int tmp = m_vertexIndex[firstRow][firstCol];
  	m_vertexIndex[firstRow][firstCol] = m_vertexIndex[secondRow][secondCol];
  	m_vertexIndex[secondRow][secondCol] = tmp;
  }

	/**
	 * Tries every unordered pair of cells, O(m_rootNov⁴) per call, and swaps the pair that raises
	 * the computeQuality sum most; equal scores go to the later pair in scan order. Zero-gain
	 * pairs are only used while no positive gain has been seen, chosen by tie-break rules.
	 */
	public void swapMaxPair() {
		
	  // find pair of entries that should be swapped
	  
	  // initialize
	  double max=-1;
	  double maxIdx=-1;
	  double current=-1;
	  int firstRow = -1; 
	  int secondRow = -1;
	  int firstCol = -1;
	  int secondCol = -1;

		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov; j++ ) {
				for( int m=0; m<m_rootNov; m++ ) {
					for( int n=0; n<m_rootNov; n++ ) {
						// Keeps only pairs whose second cell comes after the first in row-major
						// order, so each pair is scored once.
						if( i==m && j==n || i>m || i==m && j>n ) continue;
						// The score below is exactly the change of computeQuality after swapping
						// cell a at [i][j] with b at [m][n]: (m-i)(y_a-y_b) + (n-j)(x_a-x_b).
						// Example: same row, x_a=3 at column 0, x_b=1 at column 1 gives gain 2.
						boolean better = false;
						// check x positions
						current  = (m-i)*(m_sortXVector[m_vertexIndex[i][j]].m_data[1] -
								            m_sortXVector[m_vertexIndex[m][n]].m_data[1]) +
								       (n-j)*(m_sortXVector[m_vertexIndex[i][j]].m_data[0] -
								    		      m_sortXVector[m_vertexIndex[m][n]].m_data[0]);
						// if not better continue with next pair
						if( current < 0 || current < max ) continue;
						// looks good so far, so continue checking y positions
			      max = current;
			      
			      // A positive gain beats any tie-break candidate; max is already set, so later
			      // zero-gain pairs are filtered out by current < max.
			      if( max > 0 ) 
			    	  better = true;
			      else
			      {
			    	// check vertical difference
			    	if( i==m ) {
			        	// Same row with zero gain means equal x, as n-j is non-zero; the pair
			        	// qualifies when the left cell has the larger y, or equal y and the larger
			        	// vertex index, preferring the widest distance through maxIdx.
			        	current  = (n-j)*(m_sortXVector[m_vertexIndex[i][j]].m_data[1] -
						    		          m_sortXVector[m_vertexIndex[m][n]].m_data[1]);
			        	if( (current > 0 || current == 0 && (n-j)*(m_sortXVector[m_vertexIndex[i][j]].m_data[2] -
															  m_sortXVector[m_vertexIndex[m][n]].m_data[2])> 0) &&
			        	    Math.abs(n-j) > maxIdx ) {
			        		maxIdx = Math.abs(n-j);
			            better = true;
			        	}
			    	}
			    	// check horizontal difference
			    	if( j==n ) {
			    		// Same column with zero gain means equal y; the cell with the lower row
			    		// index must have the larger x, or equal x and the larger vertex index.
			    		current  = (m-i)*(m_sortXVector[m_vertexIndex[i][j]].m_data[0] -
				    					        m_sortXVector[m_vertexIndex[m][n]].m_data[0]);
				    	if( (current > 0 || current == 0 && (m-i)*(m_sortXVector[m_vertexIndex[i][j]].m_data[2] -
														                    m_sortXVector[m_vertexIndex[m][n]].m_data[2])> 0) &&
			        	    Math.abs(m-i) > maxIdx ) {
			            better = true;
			            maxIdx = Math.abs(m-i);
			        	}
			    	}
			      }
			      
			      // see if something better has been found
    	      if( better ) {
				    	firstRow = i;
					    secondRow = m;
					    firstCol = j;
					    secondCol = n;
    	      }	     
					}
				}
			}
		}
	// No pair with non-negative gain, as in a 1x1 grid, leaves the grid unchanged.
	if( max < 0) return;
	
	// Zero best gain without a tie-break candidate means no swap is made.
	if( max ==0 && maxIdx < 0 ) return;

	int tmp = m_vertexIndex[firstRow][firstCol];
	m_vertexIndex[firstRow][firstCol] = m_vertexIndex[secondRow][secondCol];
	m_vertexIndex[secondRow][secondCol] = tmp;
}

	
	
	
	// even-odd transposition step along the rows or the columns of the grid
	public void evenOddSort(int mode) {
  
		// Pairs in one phase are disjoint, so the order of comparisons within a phase does not
		// change the result; X modes treat i as row and j as column, Y modes the reverse.
		for( int i=0; i<m_rootNov; i++ ) {
			for( int j=0; j<m_rootNov-1; j++ ) {
				// bottom/top even/odd rows sorting
				if( mode==MODE_X_EVEN || mode==MODE_X_ODD ) {
					// X_EVEN compares pairs (0,1), (2,3), and so on; X_ODD compares (1,2), (3,4),
					// and so on.
					if( j%2==0 && mode == MODE_X_ODD || j%2==1 && mode == MODE_X_EVEN ) continue;
		      if( m_comparator.compare(m_sortXVector[m_vertexIndex[i][j]],m_sortXVector[m_vertexIndex[i][j+1]])>0 ) {
		      	int tmp = m_vertexIndex[i][j+1];
		      	m_vertexIndex[i][j+1] = m_vertexIndex[i][j];
		      	m_vertexIndex[i][j] = tmp;
			    }
				}
		    // left/right even/odd column sorting
      	if( mode==MODE_Y_EVEN || mode==MODE_Y_ODD ) {
      		if( j%2==0 && mode==MODE_Y_ODD || j%2==1 && mode==MODE_Y_EVEN ) continue;
		      if( m_comparator.compare(m_sortYVector[m_vertexIndex[j][i]],m_sortYVector[m_vertexIndex[j+1][i]])>0 ) {
			        int tmp = m_vertexIndex[j+1][i];
			        m_vertexIndex[j+1][i] = m_vertexIndex[j][i];
			        m_vertexIndex[j][i] = tmp;
			    }
      	}
      }
		}
	}

	/**
	 * Cycles the phases X even, Y even, X odd, Y odd through (mode+1)%4 until isStable holds; each
	 * phase counts as one step.
	 */
	public void evenOddUntilStable() {

	  int mode = MODE_X_EVEN;
	  int num=0;
    while( !isStable() ) {
    	// even Odd sweep through array
    	evenOddSort(mode);
    	mode = (mode+1)%4;
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    }
    if(m_bLogNum)
	    PsDebug.message( "Num even/odd steps: "+num);
	}

	/**
	 * Repeats the single best neighbour swap until no row or column is out of order.
	 */
	public void swapNeighboursUntilStable() {

	  int num=0;
    while( !isStable() ) {
    	swapMaxNeighbours();
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    }
    if(m_bLogNum)
	    PsDebug.message( "Num swaps: "+num);
}
	
	/**
	 * Repeats swapMaxPair until stable; each iteration costs O(m_rootNov⁴).
	 */
	public void swapMaxUntilStable() {

	  int num=0;
    while( !isStable() ) {
    	swapMaxPair();
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    }
    if(m_bLogNum)
	    PsDebug.message( "Num swaps: "+num);
	}

	/**
	 * Alternates full row and column passes; the check between them stops as soon as either pass
	 * leaves the grid stable, and num counts passes rather than iterations.
	 */
	public void sort_x_y_untilStable() {

	  int num=0;
    while( !isStable() ) {
    	sortRowsByX();
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    	if(isStable()) break;
    	sortColumnsByY();
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    }
    if(m_bLogNum)
	    PsDebug.message( "Num sortings: "+num);
	}
	
	/**
	 * Same loop as sort_x_y_untilStable with columns sorted first.
	 */
	public void sort_y_x_untilStable() {

	  int num=0;
    while( !isStable() ) {
    	sortColumnsByY();
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    	if(isStable()) break;
    	sortRowsByX();
    	num++;
    	if(m_bLogQuality) {
    		computeQuality();
		    PsDebug.message("Sum "+m_sum_jx_iy);
    	}
    }
    if(m_bLogNum)
	    PsDebug.message( "Num sortings: "+num);
	}
	

	
  //==============================================================================================
	// 
	//    Experiments
	// 
	//==============================================================================================

	
	public void randomPoints() {
	
		// Replaces the vertices with n² uniform points in the unit square; n² is a square, so
		// assureSquareNumber adds none and resizes the grid only when n differs from the current
		// side.
		int n = m_iLinearSize.getValue();
		int sqrNum = n*n;
		
		m_elementSet.setNumVertices(sqrNum);
	  for( int i=0; i<sqrNum; i++ ) {
		  m_elementSet.getVertex(i).m_data[0] = java.lang.Math.random();
		  m_elementSet.getVertex(i).m_data[1] = java.lang.Math.random();
	  }
	  assureSquareNumber();
		initializeSortVectors();
		initByRandom();
		setQuads();
	}
	
	public PiVector[] m_nearest;
	
	/**
	 * Stores, per vertex index, the neighbour list the k-d tree returns for a request of 8; since
	 * sorting never moves vertices, one call serves every arrangement of the same point set.
	 */
	public void evaluateKDTree() {
		PuKdTree tree = new PuKdTree(m_elementSet);
		int num = m_elementSet.getNumVertices();
		
		m_nearest = new PiVector[num];
		
		for( int i=0; i<num; i++ ) {
			// find the 8 nearest neighbours of each vertex
		  m_nearest[i] = tree.getNearestNeighbors(i, 8, -1., false);
		}
	}
	
	/**
	 * Needs evaluateKDTree on the current points and a grid side equal to the size control, as
	 * after randomPoints. For each interior cell it gathers the 8 surrounding grid vertices from
	 * the quads and counts how many stored nearest neighbours lie among them.
	 */
	public String evaluateNeighbourhoodQuality() {
	
		int n = m_iLinearSize.getValue();
		PiVector neigh = new PiVector(8);
		
		double[] q = new double[8];
		
		
		for( int i=1; i<n-1; i++ ) {
			for( int j=1; j<n-1; j++ ) {
				// Quad (j-1)*(n-1)+(i-1) has corners [i-1][j-1], [i][j-1], [i][j], [i-1][j] by the
				// setQuads order; the other quads supply the rest of the 3x3 block, e.g. entry 2
				// of quad j*(n-1)+i is [i+1][j+1].
				neigh.m_data[0] = m_elementSet.getElement((j-1)*(n-1)+i-1).m_data[0];
				neigh.m_data[1] = m_elementSet.getElement((j-1)*(n-1)+i-1).m_data[1];
				neigh.m_data[2] = m_elementSet.getElement((j-1)*(n-1)+i).m_data[1];
				neigh.m_data[3] = m_elementSet.getElement((j-1)*(n-1)+i-1).m_data[3];
				neigh.m_data[4] = m_elementSet.getElement((j-1)*(n-1)+i).m_data[2];
				neigh.m_data[5] = m_elementSet.getElement(j*(n-1)+i-1).m_data[3];
				neigh.m_data[6] = m_elementSet.getElement(j*(n-1)+i-1).m_data[2];
				neigh.m_data[7] = m_elementSet.getElement(j*(n-1)+i).m_data[2];
				// Entry 2 of that quad is cell [i][j], the centre vertex.
				int idx = m_elementSet.getElement((j-1)*(n-1)+i-1).m_data[2];
				int found = 0;
				
				// found is cumulative: q[k] adds how many of list entries 7 down to 7-k lie in the
				// block, so q[7] counts all 8.
				if(neigh.getIndexOf(m_nearest[idx].m_data[7]) > -1) ++found;
				q[0] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[6]) > -1) ++found;
				q[1] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[5]) > -1) ++found;
				q[2] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[4]) > -1) ++found;
				q[3] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[3]) > -1) ++found;
				q[4] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[2]) > -1) ++found;
				q[5] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[1]) > -1) ++found;
				q[6] += found;
				if(neigh.getIndexOf(m_nearest[idx].m_data[0]) > -1) ++found;
				q[7] += found;
			}
		}
		
		// Each sum is divided by the (n-2)² interior cells, giving an average count per vertex.
		String output = "Quote 1: "+q[0]/((n-2)*(n-2))+" Quote 2: "+q[1]/((n-2)*(n-2))+" Quote 3: "+q[2]/((n-2)*(n-2))+" Quote 4: "+q[3]/((n-2)*(n-2))+" Quote 5: "+q[4]/((n-2)*(n-2))+
		                " Quote 6: "+q[5]/((n-2)*(n-2))+" Quote 7: "+q[6]/((n-2)*(n-2))+" Quote 8: "+q[7]/((n-2)*(n-2));
		
		return(output);
		
	}
  
	/**
	 * Runs four strategies on 1024 random point sets, three of them from 32 random start
	 * permutations each, and writes one line per run to four text files; logging is off so the
	 * loops do not print per step.
	 */
	public void runExperiments() {
		
		m_bLogNum      = false;
	  m_bLogQuality  = false;
		
		int numRandomPointSets = 1024;
		int numRandomPermutations = 32;
		
		PrintWriter writer1 = PsUtil.writeFile("C:\\Test\\NeighbourhoodGrid\\randomPoints_swapMax.txt");
		PrintWriter writer3 = PsUtil.writeFile("C:\\Test\\NeighbourhoodGrid\\randomPoints_direct.txt");
		PrintWriter writer2 = PsUtil.writeFile("C:\\Test\\NeighbourhoodGrid\\randomPoints_xy.txt");
		PrintWriter writer4 = PsUtil.writeFile("C:\\Test\\NeighbourhoodGrid\\randomPoints_evenOdd.txt");
		
	  long tStart = System.currentTimeMillis();
		
		for(int i=0; i<numRandomPointSets; i++) {
			randomPoints();
			
		  assureSquareNumber();
		  // The k-d tree below depends only on the points, not on this grid.
		  initializeMatrix();
		  initializeSortVectors();
	  	setQuads();	
	  	
	  	m_elementSet.update(m_elementSet);
	  	
	  	// evaluate kd-Tree on generated grid
	  	evaluateKDTree();
	  	
	  	// sort with direct sorting
	  	initializeMatrix();
	  	initializeSortVectors();
			// Each strategy starts from a fresh random permutation, overwriting what
			// initializeMatrix produced.
			initByRandom();
			setQuads();
	  	m_elementSet.update(m_elementSet);
	  	// Direct method: one global x split into columns, then each column sorted by y.
	  	sortXToColumns();
	  	sortColumnsByY();
	  	setQuads();	  	
	  	m_elementSet.update(m_elementSet);		  	
	  	
	  	// Uses the k-d tree result computed once above for this point set.
	  	String qs1 = evaluateNeighbourhoodQuality();
	  	
	  	writer3.println("points "+i+": "+qs1);
	  	writer3.flush();

			writer2.println("points "+i);
			writer4.println("points "+i);
					  
		  for(int j=0; j<numRandomPermutations; j++) {
			  
			  // sort with x_y_untilStable
			  initializeMatrix();
			  initializeSortVectors();
		  	initByRandom();
		  	setQuads();
		  	m_elementSet.update(m_elementSet);
		  	sort_x_y_untilStable();
		  	setQuads();	
		
		  	m_elementSet.update(m_elementSet);
		  	
		    
		  	String qs2 = evaluateNeighbourhoodQuality();

		  	writer2.println("random "+j+": "+qs2);
		  	writer2.flush();
		  	
		  	
		  	// sort with even odd sorting
		  	initializeMatrix();
		  	initializeSortVectors();
				initByRandom();
				setQuads();		  	
		  	m_elementSet.update(m_elementSet);
		  	
		  	evenOddUntilStable();
		  	setQuads();	  	
		  	m_elementSet.update(m_elementSet);
		  	
		  	String qs4 = evaluateNeighbourhoodQuality();
		  	
		  	writer4.println("random "+j+": "+qs4);
		  	writer4.flush();	
		  	

		  	// sort with N best swaps sorting
		  	initializeMatrix();
		  	initializeSortVectors();
			  initByRandom();
			  setQuads();
		  	m_elementSet.update(m_elementSet);
		  
			  swapMaxUntilStable();
			  setQuads();		  	
		  	m_elementSet.update(m_elementSet);
		  	String qsm = evaluateNeighbourhoodQuality();

		  	writer1.println("random "+j+": "+qsm);
		  	writer1.flush();
		  }
	    	
	    // Whole seconds elapsed since the start, printed after each point set.
	    long tCurrent = (System.currentTimeMillis() - tStart)/1000;
	    System.out.println("Loop "+i+" - total time "+tCurrent+"s");
		}
		
		writer1.close();
		writer3.close();
		writer2.close();
		writer4.close();
	}
	

}
