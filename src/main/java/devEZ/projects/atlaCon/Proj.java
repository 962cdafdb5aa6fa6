/*
 * Holds a copy of a projected vector together with its point index and an angle, and orders
 * instances by that angle.
 */
package devEZ.projects.atlaCon;

import java.util.Comparator;

import jv.vecmath.PdVector;

public class Proj implements Comparable<Proj> {
	
	public PdVector proj;
	public int index;
	/**
	 * Null until setAngle is called; both compareTo and ANGLE throw NullPointerException if either
	 * angle is unset.
	 */
	public Double angle;
	
	public Proj(PdVector vec, int ind){
		proj = PdVector.copyNew(vec);
		index = ind;		
	}
	
	public void setAngle(double value) {
		angle = value;
	}
	
	public int compareTo(Proj o) {					
		return this.angle.compareTo(o.angle);
	}
	
	public static class Comparators {
		public static final Comparator<Proj> ANGLE = new Comparator<Proj>() {					
			public int compare(Proj e1, Proj e2){		
				return e1.angle.compareTo(e2.angle);
			}		
		};
	}
	
	
}
