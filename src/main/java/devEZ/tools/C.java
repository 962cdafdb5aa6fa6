package devEZ.tools;

import dev.util.kdtree.PuKdTree;

import java.awt.Color;
import java.util.Objects;

import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class is an ever-growing arsenal of useful methods, variables and
 * constants
 */
public class C {
	
	public static boolean DEBUG = false;
	
	// CONSTANTS
	public static Color DARK_TEAL = new Color(55,115,135);
	public static Color LIGHT_TEAL = new Color(80,180,200);
	public static Color DARK_BEIGE = new Color(125,110,70);
	public static Color LIGHT_BEIGE = new Color(195,180,130);
	public static Color GRAY = new Color(100,100,100);
	public static Color DGD_DARK_BLUE = new Color(9,61,127);
	public static Color DGD_BLUE = new Color(54,116,195);
	public static Color DGD_LIGHT_BLUE = new Color(114,176,255);
	public static Color DGD_ORANGE = new Color(204,150,52);
	public static long STARTTIME = -1;

	// OTHER FILES
	@SuppressWarnings("unused")
	public static String venusObj = "C:\\Users\\user\\Downloads\\models\\venus.obj";
	
	// VARIOUS
	public static double ACCURACY = 0.0001;
	
	public static void w(String s) {
		System.out.println(s);
	}
	
	public static void d(String s) {
		PsDebug.showStatus(s);
	}
	
	/**
	 * Method for initializing a timer.
	 */
	public static void startTimer() {
		STARTTIME = System.currentTimeMillis();
	}
	
	/**
	 * Method which displays the current timestamps.
	 */
	public static void getTime() {
		// -1 is the marker meaning startTimer has not run yet.
		if(STARTTIME == -1) {
			w("Starttime not initialized.");
		} else {
			// Elapsed milliseconds become seconds as a double, so 1500 ms prints 1.5.
			w("Timestamp (s): " + ((System.currentTimeMillis() - STARTTIME)/1000.));
		}
	}
	
	/**
	 * Method which displays the current timestamps.
	 */
	public static void getTime(String s) {
		if(STARTTIME == -1) {
			w("Starttime not initialized.");
		} else {
			w("Timestamp (s) [" + s + "]: " + ((System.currentTimeMillis() - STARTTIME)/1000.));
		}
	}
	
	// COLOR CONVERSION METHODS
	
	/**
	 * Interpolates nbr colors starting at col1 towards col2
	 * @param col1
	 * @param col2
	 * @param nbr
	 * @return
	 */
	public static Color[] colorInterpolation(Color col1, Color col2, int nbr) {
		// A negative nbr throws when the array is created. A zero nbr gives an empty array.
		Color [] colors = new Color[nbr];
		double min = 0.0;
		double max = nbr;
		double fraction = (double) 1 / nbr;
		// Since i stops at nbr - 1, col2 itself is never produced. For example, red values 0 to
		// 100 with nbr = 4 give 0, 25, 50 and 75.
		for (int i=0;i<nbr;++i) {
			/* Add min here, if min !=0 .
			 (Set min in the interval of [0..1] *256) */
			int red = (int) Math.round((col2.getRed()-col1.getRed())*i*fraction + col1
					.getRed());
			int green = (int) Math.round((col2.getGreen()-col1.getGreen())*i*fraction
					+ col1.getGreen());
			int blue = (int) Math.round((col2.getBlue()-col1.getBlue())*i*fraction + col1
					.getBlue());
			colors[i] = new Color(red,green,blue);
		}
		return colors;

	}

	/**
	 * Interpolate a color between a1 and a2 in the given color value.
	 * @param c1
	 * @param c2
	 * @param a1
	 * @param a2
	 * @param value
	 * @return
	 */
	public static Color interpolateColor(Color c1, Color c2, double a1, double a2, double value) {
		// Returns null outside [a1, a2]. For example, a1 = 0, a2 = 10 and value = 2.5 give p =
		// 0.25, a quarter of the way from c1 to c2.
		if(a1<=value && value<=a2) {
			double p = (value-a1) / (a2 - a1);
			int red = (int) Math.round(p * (double) c2.getRed() + (1.0-p) * (double) c1.getRed());
			int blue = (int) Math.round(p * (double) c2.getBlue() + (1.0-p) * (double) c1.getBlue());
			int green = (int) Math.round(p * (double) c2.getGreen() + (1.0-p) * (double) c1.getGreen());
			return new Color(red,green,blue);
		}
		return null;
	}
	
	/**
	 * Returns a cosinus-kernel defined by two interval boundaries alpha and beta with
	 * <ul>
	 *  <li>D = 1 for entries smaller alpha</li>
	 *  <li>D = 0 for entries greater beta</li>
	 *  <li>D = cos-curve entries between alpha and beta</li>
	 * </ul>
	 * 
	 * 
	 * @param alpha
	 * @param beta
	 * @param angle
	 * @return
	 */
	public static double psi(double alpha, double beta, double angle) {
		if(angle<alpha) {
			return 1.0;
		} else if (angle < beta) {
			// This falls smoothly from 1 at alpha to 0 at beta. For example, alpha = 0, beta = 2
			// and angle = 1 give 0.5.
			return 0.5 * Math.cos(Math.PI * (angle-alpha)/(beta-alpha)) + 0.5;
		} else {
			return 0.0;
		}
	} 
	
	public static void generateNeighborhoods(PiVector[] u, PiVector[] p2u, PuKdTree tree, int k, double r) {
		// initializing containers
		int nov = tree.getPointSet().getNumVertices();
		for (int i = 0; i < nov; i++) {
			p2u[i] = new PiVector();
		}
		
		// computing neighborhoods
		
		// iterate over points
		for (int i = 0; i < nov; i++) {
			
			// get k/r-nearest neighborhood
			u[i] = tree.getNearestNeighbors(i, k, r, true);
			
			// update p2u
			for (int j : u[i].m_data) {
				// p2u is the inverse of u: entry j lists every point whose neighbourhood contains
				// j.
				p2u[j].addEntry(i);
			} /* for (int j : u[i]) */
			
		} /* (for i = 0 to nov) */
	}
	
	/**
	 * Calculates a control array. If first entry in eVals is 0, null is returned.
	 * 
	 * @param eVals
	 * @return
	 */
	public static PdVector calculateLinPlaSca(double[] eVals) {
		
		// Needs at least three entries. The three results always sum to 1; for example, 4, 2, 1
		// gives 0.5, 0.25, 0.25.
		if(eVals[0] == 0) {
			return null;
		} else {
			return new PdVector(
					((eVals[0]-eVals[1])/(eVals[0])),
					((eVals[1]-eVals[2])/(eVals[0])),
					(eVals[2]/eVals[0])
					);
		}
	}
	
	/**
	 * Removes all geometries with name equal to geomName from display.
	 * @param display
	 * @param geomName
	 */
	public static void removeGeometry(PvDisplayIf display, String geomName) {
		for(PgGeometryIf g : display.getGeometries()) {
			// Objects.equals lets a null name match a null geomName without throwing.
			if(Objects.equals(g.getName(), geomName)) {
				display.removeGeometry(g);
			}
		}
	}
	
	/**
	 * Removes all geometries but geometry with name equal to geomName from display
	 * @param display
	 * @param geomName
	 */
	public static void removeAllGeometriesBut(PvDisplayIf display, String geomName) {
		for(PgGeometryIf g : display.getGeometries()) {
			if(!Objects.equals(g.getName(), geomName)) {
				display.removeGeometry(g);
			}
		}
	}
}
