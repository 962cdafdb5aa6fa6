/*
 * Holds a copied vector with an index and an angle, and orders instances by that angle, both
 * naturally and through the ANGLE comparator.
 */
package syvaNo.atlaCon;

import java.util.Comparator;

import jv.vecmath.PdVector;

public class Proj implements Comparable<Proj>
{
   public PdVector proj;
   public int index;
   /**
    * A boxed Double set only by setAngle, so both comparisons need setAngle to have been called on
    * both operands first.
    */
   public Double angle;
   
   public Proj(PdVector vec, int ind) 
   {
      this.proj = PdVector.copyNew(vec);
      this.index = ind;   
   }
   
   public void setAngle(double a)
   {
      this.angle = a;
   }
         
   @Override
   public int compareTo(Proj r)
   {
	      return this.angle.compareTo(r.angle);

   }

   public static class Comparators
   {
    
      public static final Comparator<Proj> ANGLE = new Comparator<Proj>()
      {
         @Override
         public int compare(Proj e1, Proj e2)
         {
            return (e1.angle).compareTo(e2.angle);
         }
      };

}
}
