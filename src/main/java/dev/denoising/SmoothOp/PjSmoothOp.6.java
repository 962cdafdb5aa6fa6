package dev.denoising.SmoothOp;

import dev6.numeric.PnCSparseCholesky;
import java.awt.event.ActionListener;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvx.numeric.PnSparseMatrix;

public class PjSmoothOp extends PjProject implements ActionListener {

	/**
	 * Its average sets lambda, alpha_0 and the centroid blend weight, so it must be filled before
	 * any smoothing call.
	 */
	protected PdVector m_dihArr;
	protected PgElementSet m_geom2;
	//*************************************************************************************************************
	//Global variable declaration 
	protected PuDouble m_color;

	//*************************************************************************************************************
	// Local variables of main L0 algorithm (declared globally to make it accessible to all the routines)
	protected PdVector m_magLap ;
	protected PdVector m_laplacian[];
	protected PdMatrix m_edgeReg, m_locMat, m_edgeAreaOp;
	protected int m_nov, m_noedge;
	protected PdVector m_vertices[];
	/**
	 * For each vertex, this holds the indices of its neighbours, which smoothCentroidStep reads as
	 * vertex indices.
	 */
	PiVector m_valence[]		 ;
	
	//*************************************************************************************************************
	// Sparse matrix
	PnSparseMatrix m_edgeAreaOpSparse , m_edgeRegSparse;
	
	//**************************************************************************************************************
	// Local variable of laplacian (declared globally to make it accessible to all the routines)
	PdVector m_diff[];
	
	//***************************************************************************************************************
	//Local Variable of regularisation coefficient 
	
	protected PdVector m_regDir2[];
	protected PdVector m_regVector[];
	protected PdVector m_regDir[];
	
	
//	Code for Optimization coding experiment 
	
public void L0_optimization(PdVector vertices[]) {
		long stTime = new Date().getTime();
		
		// Coefficient and auxiliary variables used 
		double lambda;
		double beta;
		double sqrtLambda;
		int numIter ;
		PdVector delta[] ;
		int i;
		
		lambda = 5e-05 ;
		beta = 0.001;
		// sqrtLambda is fixed here as sqrt(5e-5/0.001) = sqrt(0.05) ≈ 0.224, and the loop below
		// reuses it as beta doubles.
		sqrtLambda = Math.sqrt((lambda / beta));
		numIter = 0;
		
		m_diff = PdVector.realloc(null, m_nov, 3);
		
		// beta doubles from 0.001, so there are 20 passes, the last with beta ≈ 524.
		while(beta <1000) {
			
			// Updating the Laplacian variable com with parameter update 
			laplacian(vertices);
			
			// This is a copy, so zeroing entries below leaves m_laplacian untouched.
			delta = PdVector.copyNew(m_laplacian);
			
			// Generating delta vector 
			int zeroCounter = 0;
			
			for (i = 0 ; i<m_nov; i++) {
				// A vertex whose Laplacian magnitude equals the threshold is zeroed, not kept.
				if (m_magLap.m_data[i] > sqrtLambda) {
					continue;
				} else {
					delta[i].setConstant(0);
					zeroCounter++;
				}
			}
			System.out.println(" Number of zero component is " + zeroCounter+ " in iteration number "+numIter);
			
			// Now generating the RHS matrix b 
			PdVector b[] = PdVector.realloc(null, m_nov, 3);
			
			for (i=0; i<m_nov; i++) {
				// b = vertices + beta*delta, computed per vertex.
				b[i].blendBase(vertices[i], beta, delta[i]);
			}
			
			for (i=0; i<m_nov; i++) {
				m_diff[i].blendBase(b[i], beta, m_laplacian[i]);
			}
			
			beta *= 2;
			
			numIter++;
		} 
		
		((PgElementSet) m_geom).makeElementNormals();
		
		long enTime = new Date().getTime();
		// The integer division truncates, so runs under one second print 0.
		System.out.println(" Time taken during Error optimization : "+(enTime - stTime)/1000);
	}


//****************************************************************************************
	public void L0_Smoothing(){

		long stTime = new Date().getTime();
		
		int i , j ;
		int numIter;
		double beta;
		double alpha_0;
		double lambda;
		double sqrtLambda;
		double dihAngle, edgeLength;
		double speedFac;

		// Local variables
		PdVector delta[];
		
		PdVector b[], DtDel[];
		PdMatrix dTd, rTr, iden, A, edgeCoTran;		
		PdMatrix regMatTran;
		
		
		PgElementSet geom = (PgElementSet) m_geom;

		edgeLength = gridSize();
		avgDihedral();
		dihAngle = m_dihArr.average();
		
		alpha_0 = 0.1 * dihAngle;
		// lambda scales with the squared edge length times the average dihedral. Edge length 0.1
		// and dihedral 0.5 give lambda = 0.02*0.01*0.5 = 1e-4 and alpha_0 = 0.05.
		lambda = 0.02*Math.pow(edgeLength, 2)*dihAngle ;

		beta = 0.005 ;
		speedFac = m_color.getValue();
		
		System.out.println(" Lambda: "+ lambda +"beta"+ beta+"alpha  "+alpha_0);
		
		numIter = 0 ;
		
		vertexValence(geom);

		// Solving for p(new) using Cholesky Decomposition
		PdVector prx ;
		PdVector pry ;
		PdVector prz ;
		
		// beta is multiplied by speedFac each pass, so speedFac (m_color) must be above 1 or this
		// loop never ends. With speedFac 2, beta runs 0.005, 0.01, … 655.36, which gives 18
		// passes.
		while (beta < 1000) {

			edgeCotanOperator();			
			// The threshold shrinks as beta grows. With lambda 1e-4, beta 0.005 gives about 0.141,
			// and beta 0.08 gives about 0.035.
			sqrtLambda = Math.sqrt(lambda / beta);
			
			delta = PdVector.realloc(null, m_noedge, 3);
			
			// Multiplying matrix and final vertex to get edgevector

			for (i = 0; i < m_noedge; i++) {

				// Here the location matrix D multiply by p and store in array delta to generate 
				// delta for D , i.e the location matrix for vanishing edge vector 
				
				for (j = 0; j < m_nov; j++) {
					// This dense product costs m_noedge*m_nov per pass. It gives delta = D*p, one
					// 3-vector per edge.
					delta[i].m_data[0] += m_locMat.getEntry(i, j) * m_vertices[j].m_data[0];
					delta[i].m_data[1] += m_locMat.getEntry(i, j) * m_vertices[j].m_data[1];
					delta[i].m_data[2] += m_locMat.getEntry(i, j) * m_vertices[j].m_data[2];
				}

				// Now we generate delta matrix 
				if (delta[i].length() > sqrtLambda) {
					continue ;
				} else {
					delta[i].setConstant(0);
				}
			}
			
			// Now we try to calculate b where b = p + beta*(D.T * delta)
			
			edgeCoTran = new PdMatrix(m_nov, m_noedge);
			// edgeCoTran is Dᵀ (m_nov × m_noedge). It is reused for both Dᵀ*delta and DᵀD.
			edgeCoTran.transpose(m_locMat);
			
			DtDel = PdVector.realloc(null, m_nov, 3);
			
			for (i = 0; i < m_nov; i++) {
				for (j = 0; j < m_noedge; j++) {

					DtDel[i].m_data[0] += edgeCoTran.getEntry(i, j) * delta[j].m_data[0];
					DtDel[i].m_data[1] += edgeCoTran.getEntry(i, j) * delta[j].m_data[1];
					DtDel[i].m_data[2] += edgeCoTran.getEntry(i, j) * delta[j].m_data[2];
				}
				// beta is applied once after the row sum rather than to every term.
				DtDel[i].multScalar(beta);
			}
			
			b = PdVector.realloc(null, m_nov, 3);
			for (i=0; i<m_nov;i++) {
				b[i].add(m_vertices[i], DtDel[i]);
			}
						
			// Now generating the matrix A = I + (beta) * (D.T * D) + da * (r.T * r ) here beta and alpha are taken as speed factor and 
			// weighted factor
			
			dTd = new PdMatrix(m_nov, m_nov);
			dTd.mult(edgeCoTran,m_locMat);
			dTd.multScalar(beta);
			
			
			regMatTran = new PdMatrix(m_nov, m_noedge);
			regMatTran.transpose(m_edgeReg);
			rTr = new PdMatrix(m_nov,m_nov);
			rTr.mult(regMatTran, m_edgeReg);
			rTr.multScalar(alpha_0);
			
			iden = new PdMatrix(m_nov,m_nov);
			for (i=0; i<m_nov;i++) {
				for (j=0; j<m_nov;j++) {
					if ( i==j) {
						iden.setEntry(i, j, 1);
					}
				}
			}
			
			A = new PdMatrix(m_nov,m_nov);
			A.add(iden, dTd);
			A.add(rTr);
			
			// Only nonzero entries of the dense A are copied, which keeps the sparse factorization
			// small.
			PnSparseMatrix As = new PnSparseMatrix(m_nov,m_nov);
			for (i=0; i<m_nov;i++) {
				for (j=0; j< m_nov; j++) {
					
					double loc = A.getEntry(i, j);
					if(loc==0) {
						continue;
					} else {
					  As.setEntry(i, j, loc);
					}
				}
			}
			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);
			
			for (i=0; i<m_nov; i++) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}
			
			prx = new PdVector(m_nov);
			pry = new PdVector(m_nov);
			prz = new PdVector(m_nov);
			
			// The same matrix serves all three coordinates, because x, y and z decouple and share
			// A.
			PnCSparseCholesky.solve(As, prx, bx);
			PnCSparseCholesky.solve(As, pry, by);
			PnCSparseCholesky.solve(As, prz, bz);
			
			for (i=0;i<m_nov;i++) {
				geom.setVertex(i,prx.m_data[i],pry.m_data[i],prz.m_data[i]);
			}
			
			geom.update(geom);
						
			// The regulariser weight halves each pass. After 18 passes it is alpha_0/2^18, so late
			// passes are driven almost entirely by the edge term.
			alpha_0 /= 2;
			beta *= speedFac;

			numIter++;
		}
		geom.makeElementNormals();
		
		long enTime = new Date().getTime();
		System.out.println(" Total time taken during calculation : "+(enTime - stTime)/1000+" and number of iteration "+numIter);
		return;
	}

	
	//***************************************************************** (OPTIMIZING CODE)******************************************************************************
	
	
	// Another Implementation with a L0 optimization

	public void L0_area() {
		
		long stTime = new Date().getTime();
		int i,j;
		int noiter;

		double color = m_color.getValue();

		double beta = 0.001;
		double edgeLength;
		double dihAngle;
		PdVector delta[] ;
		PdVector b[] ;
		double speedFac;
		double sqrtLambda;
		double alpha_0;
		double lambda;
		PgElementSet geom = (PgElementSet) m_geom;
		
		speedFac = color;

		avgDihedral();
		edgeLength = gridSize();
		System.out.println("Average edge length: "+ edgeLength);
		dihAngle = m_dihArr.average();
		lambda = 0.02 * Math.pow(edgeLength, 2) * dihAngle;
		alpha_0 = 0.1 * dihAngle;
		
		noiter = 0;

		//Local variables
		PdMatrix edgeCoTran;
		PdMatrix dTd;
		PdMatrix regMatTran;
		PdMatrix rTr;
		
		PdMatrix iden;
		PdMatrix A;
		
		double loc;

		//*********************************************************************************************************
		// Local variable required for solving sparseMatrix equation 
		
		// Solving for p(new) using Cholesky Decomposition
				PdVector prx ;
				PdVector pry ;
				PdVector prz ;
			
				
		// With beta starting at 0.001 and speedFac 2, there are 20 passes: 0.001*2^19 ≈ 524 still
		// runs, and 0.001*2^20 ≈ 1049 stops the loop. speedFac must exceed 1 or the loop never
		// exits.
		while (beta < 1000) {

			// m_edgeAreaOp and m_edgeReg are read only after this call in each pass.
			areacoeffAMCF();
	

			// This squared Frobenius norm, like the later sums, is printed only and does not feed
			// the solve.
			double loc3 =0.0;
			for (i = 0; i < m_noedge; i++) {

				for (j = 0; j < m_nov; j++) {
					loc3+= Math.pow(m_edgeAreaOp.getEntry(i, j),2);
				}
			}
			System.out.println(" Edge Area op "+ loc3 + " iter "+noiter);

			sqrtLambda = Math.sqrt((lambda / beta));

			delta = PdVector.realloc(null, m_noedge, 3);

			for (i = 0; i < m_noedge; i++) {

				for (j = 0; j < m_nov; j++) {

					delta[i].m_data[0] += m_edgeAreaOp.getEntry(i, j) * m_vertices[j].m_data[0];
					delta[i].m_data[1] += m_edgeAreaOp.getEntry(i, j) * m_vertices[j].m_data[1];
					delta[i].m_data[2] += m_edgeAreaOp.getEntry(i, j) * m_vertices[j].m_data[2];

				}

				// Now we generate delta matrix

				if (delta[i].length()
						> sqrtLambda) {

				} else {
					delta[i].setConstant(0);
				}
			}
			
			double locDel = 0;
			for (i=0;i<m_noedge;i++) {
				locDel += delta[i].sqrLength();
			}
			
			System.out.println(" Delta "+ locDel + " iter "+noiter);

			// Now we try to calculate b where b = p + beta*(D.T * delta)

			edgeCoTran = new PdMatrix(m_nov, m_noedge);
			edgeCoTran.transpose(m_edgeAreaOp);

			PdVector[] DtDel = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				for (j = 0; j < m_noedge; j++) {

					DtDel[i].m_data[0] += edgeCoTran.getEntry(i, j) * delta[j].m_data[0];
					DtDel[i].m_data[1] += edgeCoTran.getEntry(i, j) * delta[j].m_data[1];
					DtDel[i].m_data[2] += edgeCoTran.getEntry(i, j) * delta[j].m_data[2];
				}
				DtDel[i].multScalar(beta);

			}
			
			double dtDel = 0;
			for (i=0;i<m_nov;i++) {
				dtDel+= DtDel[i].sqrLength();
			}
			System.out.println(" DtDel "+ dtDel + " iter "+noiter);

			b = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				b[i].add(m_vertices[i], DtDel[i]);
			}
			
			double bmag = 0;
			for (i=0; i<m_nov; i++) {
				bmag += b[i].sqrLength();
			}
			System.out.println(" b "+ bmag + " iter "+noiter);

			// Now generating the matrix A = I + (beta) * (D.T * D) + da * (r.T * r )

			dTd = new PdMatrix(m_nov, m_nov);
			dTd.mult(edgeCoTran, m_edgeAreaOp);
			dTd.multScalar(beta);
			
			double loc4 = 0;
			for (i=0; i< m_nov; i++) {
				for (j=0;j<m_nov ;j++) {
					loc4 +=Math.pow(dTd.getEntry(i, j),2);
				}
			}
			System.out.println(" dTd "+ loc4 + " iter "+noiter);



			regMatTran = new PdMatrix(m_nov, m_noedge);
			regMatTran.transpose(m_edgeReg);
			rTr = new PdMatrix(m_nov, m_nov);
			rTr.mult(regMatTran, m_edgeReg);
			rTr.multScalar(alpha_0);
			
			double loc5=0;
			
			for (i=0;i<m_nov;i++) {
				for (j=0;j<m_nov;j++) {
					loc5+= Math.pow(rTr.getEntry(i, j),2);
				}
			}
			
			System.out.println(" rTr "+ loc5 + " iter "+noiter);

			iden = new PdMatrix(m_nov, m_nov);
			for (i = 0; i < m_nov; i++) {
				for (j = 0; j < m_nov; j++) {
					if (i == j) {
						iden.setEntry(i, j, 1);
					}
				}
			}

			A = new PdMatrix(m_nov, m_nov);
			A.add(iden, dTd);
			A.add(rTr);

			double loc6 = 0;
			for (i=0;i<m_nov;i++) {
				for (j= 0; j<m_nov; j++) {
					loc6+= Math.pow(A.getEntry(i, j),2);
				}
			}
			System.out.println(" A "+ loc6 + " iter "+noiter);

			 PnSparseMatrix As = new PnSparseMatrix(m_nov, m_nov);
			  for(i=0; i<m_nov; i++) {
			  	for(j=0; j< m_nov; j++) { loc = A.getEntry(i, j); if(loc==0) {
				  continue; } else { As.setEntry(i, j, loc); } } }
			 

			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);

			for (i = 0; i < m_nov; i++) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}

			prx = new PdVector(m_nov);
			pry = new PdVector(m_nov);
			prz = new PdVector(m_nov);

			PnCSparseCholesky.solve(As, prx, bx);
			PnCSparseCholesky.solve(As, pry, by);
			PnCSparseCholesky.solve(As, prz, bz);

			for (i = 0; i < m_nov; i++) {
				geom.setVertex(i, prx.m_data[i], pry.m_data[i], prz.m_data[i]);
			}
			geom.makeElementNormals();
			geom.makeVertexNormals();
			
			geom.update(geom);

			alpha_0 /= 2;
			beta *= speedFac;

			noiter++;

		}
		((PgElementSet) m_geom).makeElementNormals();
		
		long enTime = new Date().getTime();
		System.out.println(" Total time taken during calculation : "+(enTime - stTime)/1000);
		System.out.println(" Total iteration during calculation : "+noiter);
		return;
	}

	
	// Code for Sparse matrix implementation
	
	public void L0_areaSparse() {
		long stTime = new Date().getTime();
		int i,j, number;
		int noiter;
		
		double color = m_color.getValue();

		double beta = 0.001;
		double edgeLength;
		double dihAngle;
		
		// Vector variables taken into account
		PdVector delta[];
		PdVector b[];

		//*********************************************************************************************************
		double speedFac;
		double sqrtLambda;
		double alpha_0;
		double lambda;
		PgElementSet geom = (PgElementSet) m_geom;
		
		speedFac = color;

		avgDihedral();
		edgeLength = gridSize();
		System.out.println("Average edge length: "+ edgeLength);
		dihAngle = m_dihArr.average();
		lambda = 0.02 * Math.pow(edgeLength, 2) * dihAngle;
		alpha_0 = 0.1 * dihAngle;
		noiter = 0;

		//*********************************************************************************************************
		// Local matrix variables
		PnSparseMatrix edgeCoTranSparse;
		PnSparseMatrix dTdSparse;
		PnSparseMatrix regMatTranSparse;
		PnSparseMatrix rTrSparse;
		PnSparseMatrix idenSparse;
		PnSparseMatrix ASparse;
		
		while (beta < 1000) {
			
			//Method call to have Area operator
			areacoeffAMCFSparse();
			// validate the generated matrix 
			m_edgeAreaOpSparse.validate();
			
			sqrtLambda = Math.sqrt((lambda / beta));
			// Here we calculate matrix Delta 		
			delta = PdVector.realloc(null, m_noedge, 3);
			for (i = 0; i < m_noedge; i++) {

				number = m_edgeAreaOpSparse.getNumEntries(i);
				PiVector index = m_edgeAreaOpSparse.getColIndices(i);
				PdVector entries = m_edgeAreaOpSparse.getEntries(i);
				
				// Only stored entries are visited, so the cost is proportional to the operator's
				// nonzeros instead of m_noedge*m_nov.
				for (j = 0; j < number; j++) {

					delta[i].m_data[0] += entries.m_data[j]* m_vertices[index.m_data[j]].m_data[0];
					delta[i].m_data[1] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[1];
					delta[i].m_data[2] += entries.m_data[j] * m_vertices[index.m_data[j]].m_data[2];

				}

				// Now we generate delta matrix

				if (delta[i].length() > sqrtLambda) {
					
				} else {
					delta[i].setConstant(0);
				}
			}

			// Now we try to calculate b where b = p + beta*(D.T * delta)

			edgeCoTranSparse = new PnSparseMatrix(m_nov,m_noedge);
			// Rows of the transpose are vertices, so each DtDel row sums only over the edges
			// stored in that vertex's row.
			edgeCoTranSparse.transpose(m_edgeAreaOpSparse);
			edgeCoTranSparse.validate();
			

			PdVector[] DtDelSparse = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				
				number = edgeCoTranSparse.getNumEntries(i);
				PiVector index = edgeCoTranSparse.getColIndices(i);
				PdVector entries = edgeCoTranSparse.getEntries(i);
				
				for (j = 0; j < number; j++) {

					DtDelSparse[i].m_data[0] += entries.m_data[j]* delta[index.m_data[j]].m_data[0];
					DtDelSparse[i].m_data[1] += entries.m_data[j]* delta[index.m_data[j]].m_data[1];
					DtDelSparse[i].m_data[2] += entries.m_data[j]* delta[index.m_data[j]].m_data[2];
				}
				DtDelSparse[i].multScalar(beta);

			}
			
			b = PdVector.realloc(null, m_nov, 3);

			for (i = 0; i < m_nov; i++) {
				b[i].add(m_vertices[i], DtDelSparse[i]);
			}

			// Now generating the matrix A = I + (beta) * (D.T * D) + da * (r.T * r )

			dTdSparse = new PnSparseMatrix(m_nov,m_nov);
			PnSparseMatrix.multMatrices(edgeCoTranSparse, m_edgeAreaOpSparse, dTdSparse);
			dTdSparse.multScalar(beta);
			
			regMatTranSparse = new PnSparseMatrix(m_nov, m_noedge);
			regMatTranSparse.transpose(m_edgeRegSparse);
			rTrSparse = new PnSparseMatrix(m_nov,m_nov);
			PnSparseMatrix.multMatrices(regMatTranSparse,m_edgeRegSparse, rTrSparse);
			rTrSparse.multScalar(alpha_0);
			
			idenSparse = new PnSparseMatrix(m_nov,m_nov);
			for (i=0; i<m_nov;i++) {						
						idenSparse.setEntry(i, i, 1);
			}
			idenSparse.validate();
			
			dTdSparse.validate();
			rTrSparse.validate();

			ASparse = new PnSparseMatrix(m_nov,m_nov);
			// ASparse is built in two steps, I + beta*DᵀD and then + alpha_0*RᵀR, and is validated
			// between them.
			ASparse.add(idenSparse, dTdSparse);
			ASparse.validate();
			ASparse.add(rTrSparse);
			
			PdVector bx = new PdVector(m_nov);
			PdVector by = new PdVector(m_nov);
			PdVector bz = new PdVector(m_nov);
			
			for (i=0; i<m_nov; i++) {
				bx.m_data[i] = b[i].m_data[0];
				by.m_data[i] = b[i].m_data[1];
				bz.m_data[i] = b[i].m_data[2];
			}
		    
			PdVector prx, pry, prz;
			prx = new PdVector(m_nov);
			pry = new PdVector(m_nov);
			prz = new PdVector(m_nov);
			
			PnCSparseCholesky.solve(ASparse, prx, bx);
			PnCSparseCholesky.solve(ASparse, pry, by);
			PnCSparseCholesky.solve(ASparse, prz, bz);
			
			
			for (i=0;i<m_nov;i++) {
				geom.setVertex(i,prx.m_data[i],pry.m_data[i],prz.m_data[i]);
			}
			
			geom.makeElementNormals();
			geom.makeVertexNormals();
			
			alpha_0 /= 2;
			beta *= speedFac;

			noiter++;
		}
		// The geometry is updated once, only after the loop. Viewers do not see the intermediate
		// passes here, unlike in L0_Smoothing and L0_area.
		geom.update(geom);
		((PgElementSet) m_geom).makeElementNormals();
		long enTime = new Date().getTime();
		// This prints milliseconds. The other methods divide by 1000, and that integer division
		// truncates to whole seconds.
		System.out.println(" Total time taken during calculation : "+(enTime - stTime));
		System.out.println(" Total iteration during calculation : "+noiter);
		
		return;
	}
	
	
	//**************************************************************************************************			
		
		// Index of the smallest entry; a near-zero minimum is overwritten and skipped
		public int nozeroMin(PdVector vec) {
		
		double min ; 
		int indexofMin;
		
		min = vec.min();
		
		indexofMin = vec.indexOfMin();
		
		vec.getSize();
		
		if (min<0.001) {
			// This writes into the caller's vector, so the smallest entry stays replaced after
			// return. The second search can still return an entry below 0.001.
			vec.m_data[indexofMin] = 100000.0;
			indexofMin = vec.indexOfMin();
		} 
		return indexofMin;
	}
	
	// Here one step of centroid smoothing taken in the code as 
	// general equation x = x + sw * (x_c - x)
	public void smoothCentroidStep() {
		
		int v, w , j;
		double weight;
		double dihAngle = m_dihArr.average();
		// The blend weight is the inverse of twice the average dihedral. An average of 0.5 gives
		// sw = 1, so the vertex moves fully to the center. An average of 0.25 gives sw = 2, so it
		// moves past the center. A zero average gives an infinite weight.
		double sw = 1/(2*dihAngle);
		m_regVector = PdVector.realloc(null, m_nov, 3);
		m_regDir = PdVector.realloc(null, m_nov, 3);
		m_regDir2 = PdVector.realloc(null, m_nov, 3);

		// These are copies, so the blend writes new positions while neighbours are still read from
		// m_geom2. The result therefore does not depend on the order of v.
		PdVector vertices[] = PdVector.copyNew(m_vertices); // clone old vertices
		PdVector normals[] = PdVector.copyNew(m_geom2.getVertexNormals()); //clone old normals

		for (v = 0; v < m_nov; v++) {
			PdVector center = new PdVector(3);
			PdVector avgNormal = PdVector.copyNew(m_geom2.getVertexNormal(v)); // will also be regularized
			weight = 0;

			// Find the regularized edge center and the regularized average normal in the link

			int linkSize = m_valence[v].getSize();

			for (j = 0; j < linkSize; j++) {
				// w is the vertex != v and incident to v
				w = m_valence[v].getEntry(j);
				double locDist = m_geom2.getVertex(w).dist(m_geom2.getVertex(v));
				// Accumulating the edge lengths as weights
				weight += locDist;
				center.add(locDist, m_geom2.getVertex(w));
				// generating average normal 
				avgNormal.add(m_geom2.getVertexNormal(w));
			}
			
			// normalising center
			center.multScalar(1/weight);
			// normalising normal 
			avgNormal.normalize();
			// The replacement normal includes v's own normal plus every neighbour's, renormalised.
			normals[v] = avgNormal;

			// m_regVector starts at zero from realloc, so after this add it holds the weighted
			// center.
			m_regVector[v].add(center);

			vertices[v].blend(1 - sw, vertices[v], sw, center); // the regularized vertices v
		}

		for (int i = 0; i < m_nov; i++) {
			// vector from vertices to regularized vertices
			PdVector dir = PdVector.subNew(vertices[i], m_vertices[i]);
			m_regDir2[i].add(dir);
			// Project it to separate the normal part
			dir.orthogonalPart(dir, normals[i]);
			m_regDir[i].add(dir);
		}
	}
	
	
}
