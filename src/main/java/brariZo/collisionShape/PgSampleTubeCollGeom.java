package brariZo.collisionShape;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

public class PgSampleTubeCollGeom extends PgElementSet {
	public static final double CLOSING_ANGLE				=  Math.PI;				// Angle covered by the tube cross section
	public static final int NUM_TILES_PER_CLOSING_ANGLE 	=  6;		// Number of tiles across the cross section
	public static final double DESCENDING					=  1.0;						// How much the tube descends per step
	public static final int NUM_TILES_PER_CIRCLE   		= 10;
	
	public static final double TUBE_RADIUS			       =  2.0;							// Radius of the tube cross section
	public static final double BIG_RADIUS  			   =  5.0;							// Large Radius
	
	public PgSampleTubeCollGeom (){
		super(3);
		if (getClass() == PgSampleTubeCollGeom.class)
		init();
	}
	public void init(){
		super.init();
		setName("Tube");
		
		int i, j;
		double   phi;
		double   xTube ;
		double   zTube;
		double   psi;
		double   x, y, z;
		
		// 11 rings of 7 cross-section points give 77 vertices. Each of the 6 by 10 quads becomes
		// two triangles, giving 120 elements.
		setNumVertices((NUM_TILES_PER_CLOSING_ANGLE + 1) * (NUM_TILES_PER_CIRCLE + 1));
		
		setNumElements(2 *  NUM_TILES_PER_CLOSING_ANGLE * NUM_TILES_PER_CIRCLE);
		
		for (i= 0; i <= NUM_TILES_PER_CIRCLE; i++)
		{
			for(j = 0; j <= NUM_TILES_PER_CLOSING_ANGLE; j++)
			{
				// Tube cross section's points:
				phi  = -Math.PI / 2 + j * Math.PI  / NUM_TILES_PER_CLOSING_ANGLE;
				// phi runs from -pi/2 to pi/2 in 30 degree steps. j = 3 gives the trough bottom
				// (0, -2), and j = 0 and 6 give the rims at height 0.
				xTube = -TUBE_RADIUS * Math.sin(phi);
				zTube = -TUBE_RADIUS * Math.cos(phi);
				
				// psi turns a full circle over the 10 ring steps, starting at -0.1. z drops by 1
				// per ring, so the last ring lies 10 below the first.
				psi		= 2*Math.PI * i / NUM_TILES_PER_CIRCLE - 0.1;
				x = BIG_RADIUS * (Math.cos(psi) - 1);           					// Shift so the circle passes through the origin
				y =    -BIG_RADIUS * Math.sin(psi);
				z =    -i * DESCENDING;
				
				// Add vertex to vertices
				setVertex(i * (NUM_TILES_PER_CLOSING_ANGLE + 1) + j, x + xTube * Math.cos(psi), y - xTube * Math.sin(psi), z + zTube);
				
				// Vertex index is i*7 + j, and xTube offsets it along the circle's outward
				// direction (cos psi, -sin psi). For i = 1, j = 1 the quad gives triangles 0 = (0,
				// 1, 7) and 1 = (1, 8, 7).
				if ((i > 0)&&(j > 0)) // if vertices with the specified indices exist
				{
					// First triangle of the quad with (i,j) as top right corner:
					setElement(2*((i-1) * NUM_TILES_PER_CLOSING_ANGLE + (j-1)),new PiVector(( (i-1) * (NUM_TILES_PER_CLOSING_ANGLE + 1) + (j-1) ),( (i-1) * (NUM_TILES_PER_CLOSING_ANGLE + 1) + j ),( i * (NUM_TILES_PER_CLOSING_ANGLE + 1) + (j-1) )));
					// Second triangle of the same quad:
					setElement(2*((i-1) * NUM_TILES_PER_CLOSING_ANGLE + (j-1))+1, new PiVector(( (i-1) * (NUM_TILES_PER_CLOSING_ANGLE + 1) + j ),( i * (NUM_TILES_PER_CLOSING_ANGLE + 1) + j ),( i * (NUM_TILES_PER_CLOSING_ANGLE + 1) + (j-1) )));
				}				
			} // End of j
		} // End of i
	}


}
