package devEZ.projects.mandelbrot;

import devEZ.tools.C;

/**
 * Samples a box on a regular grid and stores, for each point, the magnitude reached by iterating z
 * -> z*z + c from zero.
 */
public class Mandel3D {
	Mandel[][][] mandeln;
	int noi;
	double stepsize;
	double[] lb;
	double[] ub;	
	int[] max;
	double accuracy;
	
	public Mandel3D(double[] lower, double[] upper, int iterations, double step){
		// Below this threshold Cpx.mult treats y as zero and takes the branch that has no division
		// by x*c.x + y*c.y.
		accuracy = 0.00001;
		lb = lower;
		ub = upper;
		noi = iterations;
		stepsize = step;
		initMandeln();		
	}
	
	/**
	 * The single-threaded path squares with Cpx.mult, while the threaded path uses multRot, so the
	 * two modes sample different sets.
	 */
	void generateMandeln(boolean multithreading){		
		C.startTimer();
		if (multithreading == false){
			//go through all points x/y to generate the third dimension = absolute of iterated starting points
			for (int iZ = 0; iZ < max[2]; iZ++){
				for (int iY = 0; iY < max[1]; iY++){
					for (int iX = 0; iX < max[0]; iX++){
						iterate(lb[0]+iX*stepsize, lb[1]+iY*stepsize, lb[2]+iZ*stepsize, iX, iY, iZ);
					}	
				}
			}	
		}
		else{
			// One thread per z slice; each thread writes only its own iZ slice of mandeln. All
			// threads are joined before the method returns, so the grid is complete when the
			// caller reads it.
			CalcMandel[] cm = new CalcMandel[max[2]];
			for (int iZ = 0; iZ < max[2]; iZ++){
				cm[iZ] = new CalcMandel(lb[2] + iZ*stepsize, iZ);
				cm[iZ].start();
			}
			for (int iZ = 0; iZ < max[2]; iZ++){
				try {
					// An interrupted join only prints a stack trace; the loop continues joining
					// the remaining threads.
					cm[iZ].join();
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
			}
		}
		C.getTime();
	}
	void iterate(double x, double y, double z, int iX, int iY, int iZ){
		Cpx c = new Cpx(x,y,z);
		Cpx zOld  = new Cpx(0,0,0);
		Cpx zNew = null;
		// noi must be at least 1; otherwise zNew is still null when the result is stored below.
		for (int iter = 0; iter < noi; iter++){//iteration						
			zNew = zOld.mult(zOld).add(c);				
			if (zNew.abs() >= 2){
				break;
			}
			zOld=new Cpx(zNew);							
		}							
		// Stores the last magnitude reached: either the first value at or above 2, or the value
		// after noi steps.
		mandeln[iX][iY][iZ]=(new Mandel(c.getCoords(),zNew.abs()));	
	}
	//Computes one z-slice of the grid in its own thread
	class CalcMandel extends Thread{   
		double z = 0;
		int iZ = 0;
		CalcMandel (double z0, int iZ0){
			z=z0;
			iZ=iZ0;
		}
		public void run() {
			for (int iY = 0; iY < max[1]; iY++){
				for (int iX = 0; iX < max[0]; iX++){
					Cpx c = new Cpx(lb[0]+iX*stepsize, lb[1]+iY*stepsize,z);					
					Cpx zOld = new Cpx(0,0,0);
					Cpx zNew = null;	
					for (int iter = 0; iter < noi; iter++){//iteration						
						zNew = zOld.multRot(zOld).add(c); /*Apply different mult-versions here*/				
						if (zNew.abs() >= 2){
							break;
						}
						zOld=new Cpx(zNew);						
					}
					mandeln[iX][iY][iZ]=(new Mandel(c.getCoords(),zNew.abs()));
				}	
			}
		}	
	}
	
	
	class Cpx{
		double x;
		double y;
		double z;
		Cpx(double px, double py, double pz){
			x=px;
			y=py;
			z=pz;			
		}
		Cpx(Cpx c) {
			x=c.x;
			y=c.y;
			z=c.z;
		}
		Cpx mult(Cpx c){
			double pi = Math.PI;
			
			if (Math.abs(y) <accuracy){
				return new Cpx(   x*c.x - z*c.z, 0, -2*z*Math.sqrt(x*x));
			}
			else{
				return new Cpx(((x*c.x + y*c.y-z*c.z) *  (x*c.x - y*c.y))/(x*c.x + y*c.y), 
												2*(x*c.x + y*c.y - z*c.z)*x*y/(x*c.x + y*c.y),
												-2*z*Math.sqrt(x*c.x + y*c.y));
			}
		}
		
		Cpx multPeak(Cpx c) {		
			return new Cpx(   x*c.x - y*c.y - z*c.z + y*c.z - c.y*z,      /*real part*/
								x*c.y + c.x*y,				    /*i part*/
								-x*c.z - c.x*z);					    /*j part*/
		}
		Cpx multRot(Cpx c) { //mirror on x rot on x,y 
			return new Cpx(   x*c.x - y*c.y + z*c.z - y*c.z - c.y*z,     //real part
								-x*c.y - c.x*y, 				   //i part	
								-x*c.z - c.x*z);                               //j part
		}
		
		Cpx multCirc(Cpx c) { //mirror every operator(no rot)
			return new Cpx(   x*c.x - y*c.y - z*c.z - y*c.z + c.y*z,     /*real part*/
								x*c.y + c.x*y, 				   /*i part*/
								x*c.z + c.x*z);                               /*j part*/
		}	
		Cpx mult3(Cpx c) {
			//(x+iy)*(c.x+ic.y) * (z*c.z)				
			return new Cpx(   x*c.x - y*c.y - z*c.z + x*c.y*c.z,     /*real part*/
								x*c.y + c.x*y, 				   /*i part*/
								x*c.z + c.x*z);                                  /*j part*/
		}		
		Cpx multRefl(Cpx c) { //mirror on y rot on x,y 
			return new Cpx(   x*c.x - y*c.y + z*c.z + y*c.z - c.y*z,     //real part
								x*c.y + c.x*y, 				   //i part
								-x*c.z - c.x*z);                               //j part
		}
		
		Cpx add(Cpx c){
			return new Cpx(x+c.x, 
							 y+c.y,
							 z+c.z);					
		}
		double abs(){
			return Math.sqrt(x*x + y*y + z*z);
		}
		double[] getCoords(){
			return new double[]{x,y,z};
		}
		
	}
	class Mandel{
		double[] coord;
		boolean active;
		double value;
		Mandel(double[] point, double amplitude){
			coord = point;
			value = amplitude;
			// Active means the orbit never reached magnitude 2 within the iteration limit.
			if (value < 2){
				active = true;
			}
			else{
				active = false;
			}
		}	
	}
	
	void initMandeln(){
		max = new int[3];
		for (int i = 0; i < 3; i++){
			// Points per axis, from the width ub-lb. Example: lb=-1,
			// ub=1, step 0.5 gives floor(2/0.5)+1 = 5.
			max[i] = (int) Math.floor((ub[i] - lb[i])/ stepsize) + 1;
		}
		mandeln = new Mandel[max[0]][max[1]][max[2]];
	}
	
	void setStepSize(int step){
		stepsize = step;
	}
	
	void setIterations(int iterations){
		noi = iterations;
	}
	
	/**
	 * Reallocates the grid immediately, discarding earlier results. setStepSize does not resize,
	 * so set the step before the bounds.
	 */
	void setBounds(double[] lower, double[] upper){
		lb = lower;
		ub = upper;
		initMandeln();
	}
}
