package sysaRix.modules;

import java.util.Vector;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.numeric.PnSparseMatrix;

/**
 * Linear subspace represented by a set of vectors, i.e. the space spanned by all 
 * linear combinations of a set of vectors.
 * The main application of this class is describing the solution space 
 * of some equation system.
 * At first the constraints should be entered as <b>sparse</b> rows in the matrix. 
 * To store the constraints use the method: addConstraint.
 *
 */
public class PnBasis {

  protected Vector<PiVector> m_sindsInput;
  protected Vector<PiVector> m_valsInput;
  private int m_numVars;
  /**
   * After makeBasis, each nonempty row starts with its pivot variable, and pivot variables
   * increase from row to row.
   */
  private PiVector[] m_sinds; // sparse triangular matrix, diagonal elements are first entries
  private PiVector[] m_vals;
  private PiVector m_freeVars;

  /**
   * Constructor, initialize empty system.
   */
  public PnBasis(int numVars) {
    m_numVars=numVars;
    m_sindsInput = new Vector<PiVector>();
    m_valsInput=new Vector<PiVector>();
  }

  /**
   * Adds the Constraint x_sinds*vals=0 to the system.
   */
  public void addConstraint(PiVector sinds, PiVector vals) {
    // The vectors are kept by reference; makeBasis sorts and reduces copies of them.
    m_sindsInput.add(sinds);
    m_valsInput.add(vals);   
  }


  /**
   * Computes a basis of the solution space of the equation system
   * given by the constraints.
   * @return vector containing all indices of free Variables
   */
  public PiVector makeBasis() {
    int numRows=m_sindsInput.size();

    // first: sort rows
    m_sinds=new PiVector[numRows];
    m_vals=new PiVector[numRows];
    for(int i=0;i<numRows;i++) {
      PiVector si = PiVector.copyNew(m_sindsInput.get(i));
      PiVector vl = PiVector.copyNew(m_valsInput.get(i));
      sortMatrixRow(si,vl);
      m_sinds[i]=si;
      m_vals[i]=vl;
    }

    // 2nd: make triangular matrix, variables without pivot become free variables
    m_freeVars=new PiVector();
    int actVar=0;
    for (int i=0;i<numRows;i++) {
      // find pivot element
      int pivot=-1;
      for (int j=i;j<numRows;j++) {
        PiVector si=m_sinds[j];
        PiVector vl=m_vals[j]; 
        // A row can serve as pivot only if it starts at actVar with a nonzero coefficient.
        if ((si.getSize()>0) && (si.m_data[0]==actVar) && (vl.m_data[0]!=0)) {
          pivot=j;
          break;
        }
      }
      if (pivot>=0) {
        // swap rows to have it in the triangular part
        if (i!=pivot) {
          PiVector tmp=m_sinds[i];
          m_sinds[i]=m_sinds[pivot];
          m_sinds[pivot]=tmp;
          tmp=m_vals[i];
          m_vals[i]=m_vals[pivot];
          m_vals[pivot]=tmp;
        }
        PiVector si0=m_sinds[i];
        PiVector vl0=m_vals[i]; 
        for (int j=i+1;j<numRows;j++) { // operations on the rows
          PiVector si=m_sinds[j];
          PiVector vl=m_vals[j]; 
          if ((si.getSize()>0) && (si.m_data[0]==actVar) && (vl.m_data[0]!=0)) {
            // add first reduced line
            PiVector newSinds=PiVector.concatNew(si0,si);
            int tmp=vl.m_data[0];
            vl.multScalar(-vl0.m_data[0]);
            PiVector newVals=PiVector.concatNew(vl0,vl);
            if (tmp!=1) {
              // multiply pivot row part with first element of this row
              for (int k=0;k<vl0.getSize();k++) {
                newVals.m_data[k]=newVals.m_data[k]*tmp;
              }
            }
            // Sorting merges the cancelled x0 terms and drops them, so the row now starts with a
            // later variable.
            sortMatrixRow(newSinds, newVals);
            // copy back into rows
            int newSize=newSinds.getSize();
            m_sinds[j].setSize(newSize);
            m_sinds[j].copy(newSinds);
            m_vals[j].setSize(newSize);
            // divide by largest common divisor
            int ggT=PuMath.gcd(newVals);
            for (int k=0;k<newSize;k++) {
              m_vals[j].m_data[k]=newVals.m_data[k]/ggT;
            } 
          }
        }
        actVar++;
        if (actVar>=m_numVars) {
          break;
        }
      } else {
        m_freeVars.addEntry(actVar);
        actVar++;
        if (actVar>=m_numVars) {
          break;
        }
        // When no pivot exists, actVar becomes free and the same row is tried again with the next
        // variable.
        i--; // same line again
      }
    }
    // All variables after the last pivot found are free.
    for (int i=actVar;i<m_numVars;i++) {
      m_freeVars.addEntry(i);
    }

    return m_freeVars;
  }



  /**
   * Sorts row value pairs according to the column values.
   * Entries with equal column are summed up, zero entries are removed.
   */
  private static void sortMatrixRow(PiVector sinds, PiVector vals) {
    int len = sinds.getSize();
    if(len==0) {
      return;
    }
    // Sort the entries
    PiVector index = new PiVector(len);
    // Heapsort fills index with the sorted order, and the loops below read the columns through
    // that order.
    PuMath.heapsort(len, sinds.m_data, index.m_data);
    // Check , how may double positions we have:
    int numEntries=1;
    for(int i=0; i<len-1; i++) {
      if(sinds.m_data[index.m_data[i]] != sinds.m_data[index.m_data[i+1]]) {
        numEntries++;
      }
    }
    PiVector stiff=new PiVector(numEntries);
    PiVector sidx=new PiVector(numEntries);
    int idx=0;
    // Resolve double declared spots.
    for(int i=0; i<len-1; i++) {
      // Duplicate columns are summed: columns (3,1,3) with values (2,5,-2) give column 1 with 5
      // and column 3 with 0, which is then trimmed.
      stiff.m_data[idx] += vals.m_data[index.m_data[i]];
      sidx.m_data[idx] = sinds.m_data[index.m_data[i]];
      if(sinds.m_data[index.m_data[i+1]] != sidx.m_data[idx]) {
        idx++;
      }
    }
    stiff.m_data[idx] += vals.m_data[index.m_data[len-1]];
    sidx.m_data[idx] = sinds.m_data[index.m_data[len-1]];
    // trim zeros
    int num=0;
    for (int i=0;i<idx+1;i++) {
      if (stiff.m_data[i]!=0)
        num++;
    }
    if (num!=idx+1) {
      PiVector newStiff=new PiVector(num);
      PiVector newSinds=new PiVector(num);
      num=0;
      for (int i=0;i<idx+1;i++) {
        if (stiff.m_data[i]!=0) {
          newStiff.m_data[num]=stiff.m_data[i];
          newSinds.m_data[num]=sidx.m_data[i];
          num++;
        }
      }
      stiff=newStiff;
      sidx=newSinds;
      numEntries=num;
    }
    // The row may end up empty when all of its terms cancel.
    sinds.setSize(numEntries);
    vals.setSize(numEntries);
    sinds.copy(sidx);
    vals.copy(stiff);
  }




  /**
   * Computes the Basis Vector no. basisInd in an integral vector.
   */
  public PiVector getBasisVectorInteger(int basisInd) {
    PiVector basisVector=new PiVector(m_numVars);
    // free vars
    int col=m_freeVars.m_data[basisInd];
    int r=m_sinds.length-1;
    // skip empty rows and rows starting after col at the end
    while ((r>=0) && ((m_sinds[r].getSize()==0) || (m_sinds[r].m_data[0]>col))) r--;
    basisVector.m_data[col]=1;
    // compute according to the triangular Matrix
    while (r>=0) {
      if (m_sinds[r].getSize()!=0) {
        int var=m_sinds[r].m_data[0];
        int size=m_sinds[r].getSize();
        for (int i=1;i<size;i++) {
          // Back substitution runs from the last row upwards, so every variable used here is
          // already set.
          basisVector.m_data[var]-=m_vals[r].m_data[i]*basisVector.m_data[m_sinds[r].m_data[i]];
        }
        // scale the whole vector if current entry is not divisible by the pivot
        // and then divide.
        if (basisVector.m_data[var]!=0) {
          // When the division would not be exact, the whole vector is scaled first. For example, a
          // value of 3 with pivot 2 scales by 2/gcd(2,3)=2, and 6/2=3 stays integral.
          if (Math.abs(basisVector.m_data[var]) % Math.abs(m_vals[r].m_data[0]) != 0) {
            // multiply with it
            int scale=Math.abs(m_vals[r].m_data[0])/PuMath.gcd(
                Math.abs(m_vals[r].m_data[0]),
                Math.abs(basisVector.m_data[var]));
            basisVector.multScalar(scale);
          }
          basisVector.m_data[var]/=m_vals[r].m_data[0];
        }
      }
      r--;
    }
    return basisVector;
  }
  
  
  /**
   * Computes the Basis Vector no. basisInd in an double vector.
   */
  public PdVector getBasisVector(int basisInd) {
    PdVector basisVector=new PdVector(m_numVars);
    // free vars
    int col=m_freeVars.m_data[basisInd];
    int r=m_sinds.length-1;
    // skip empty rows and rows starting after col at the end
    while ((r>=0) && ((m_sinds[r].getSize()==0) || (m_sinds[r].m_data[0]>col))) r--;
    basisVector.m_data[col]=1;
    // compute according to the triangular Matrix
    while (r>=0) {
      if (m_sinds[r].getSize()!=0) {
        int var=m_sinds[r].m_data[0];
        int size=m_sinds[r].getSize();
        for (int i=1;i<size;i++) {
          basisVector.m_data[var]-=m_vals[r].m_data[i]*basisVector.m_data[m_sinds[r].m_data[i]];
        }
        if (basisVector.m_data[var]!=0) {
          // The double version divides directly and needs no scaling.
          basisVector.m_data[var]*=((double)1)/m_vals[r].m_data[0];
        }
      }
      r--;
    }
    return basisVector;
  }

  
  
  /**
   * Returns the actual non - triangularized - Sparse Matrix.
   */
  public PnSparseMatrix getConstraintsMatrix() {
    int numRows=m_sindsInput.size();
    PnSparseMatrix m=new PnSparseMatrix(numRows,m_numVars);
    for (int i=0;i<numRows;i++) {
      PiVector si = m_sindsInput.get(i);
      PiVector vl = m_valsInput.get(i);
      int len=si.getSize();
      for (int j=0;j<len;j++) {
        m.addEntry(i, si.m_data[j], vl.m_data[j]);
      }
    }
    m.validate();
    return m;
  }
  
}
