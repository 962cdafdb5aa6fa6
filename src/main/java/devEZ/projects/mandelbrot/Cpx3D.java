package devEZ.projects.mandelbrot;

/**
 * Three-component number (real, i, j). The multN variants differ only in signs and cross terms,
 * and every operation returns a new object without changing either operand.
 */
public class Cpx3D {
	double x;
	double y;
	double z;	
	public Cpx3D(double px, double py, double pz){
		x=px;
		y=py;
		z=pz;			
	}
	
	public Cpx3D(Cpx3D c) {
		x=c.x;
		y=c.y;
		z=c.z;
	}

	public Cpx3D mult4(Cpx3D c) {		
		return new Cpx3D(   x*c.x - y*c.y - z*c.z + y*c.z - c.y*z,      /*real part*/
							x*c.y + c.x*y,				    /*i part*/
							-x*c.z - c.x*z);					    /*j part*/
	}
	
	public Cpx3D mult0(Cpx3D c) { //mirror on z (only rot around z)
		return new Cpx3D(   x*c.x - y*c.y + z*c.z - y*c.z - c.y*z,     /*real part*/
							-x*c.y - c.x*y, 				   /*i part*/	
							-x*c.z - c.x*z);                               /*j part*/
	}
	
	public Cpx3D mult1(Cpx3D c) { //symmetrical (only rot around z)
		return new Cpx3D(   x*c.x - y*c.y - z*c.z - y*c.z + c.y*z,     /*real part*/
							x*c.y + c.x*y, 				   /*i part*/
							x*c.z + c.x*z);                               /*j part*/
	}	

	public Cpx3D mult3(Cpx3D c) { //mirror every operator(no rot)
		return new Cpx3D(   x*c.x - y*c.y - z*c.z + x*c.y*c.z,     /*real part*/
							x*c.y + c.x*y, 				   /*i part*/
							x*c.z + c.x*z);                               /*j part*/
	}	
	public Cpx3D mult2(Cpx3D c) {
		return new Cpx3D(   x*c.x - y*c.y + z*c.z + y*c.z - c.y*z,     /*real part*/
							x*c.y + c.x*y, 				   /*i part*/
							-x*c.z - c.x*z);                               /*j part*/
	}			
	public Cpx3D add(Cpx3D c){
		return new Cpx3D(x+c.x, 
						 y+c.y,
						 z+c.z);					
	}
	/**
	 * Same as add, but the j part is negated after summing: (1,2,3) add1 (1,1,1) gives (2,3,-4).
	 */
	public Cpx3D add1(Cpx3D c){
		return new Cpx3D(x+c.x, 
						 y+c.y,
						 -z-c.z);					
	}
	/**
	 * Euclidean length; escape tests compare it against 2.
	 */
	public double abs(){
		return Math.sqrt(x*x + y*y + z*z);
	}
	public double[] getCoords(){
		return new double[]{x,y,z};
	}
	
}
