package dev.geom;

class MeshInfo {
	
	
	public
	int		m_element;		// Index of element.
	
	public
	int[]	m_tex;			// Indices of texture coordinates.
	
	public
	int[]	m_neighbour;	// Indices of neighbours.
	
	public
	MeshInfo( ) {
		// Defaults: element 0, both texture indices 0, all four neighbour slots -1.
		m_element   = 0;
		m_tex       = new int[2];
		m_neighbour = new int[]{-1,-1,-1,-1};
	}
	public
	MeshInfo( int element, int tex0, int tex1, int neigh0, int neigh1, int neigh2, int neigh3) {
		m_element   = element;
		m_tex       = new int[]{tex0,tex1};
		m_neighbour = new int[]{neigh0, neigh1, neigh2, neigh3};
	}

}
