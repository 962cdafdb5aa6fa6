package evbeVio;

public class TestBooleanArrayEncoding {

  public static void main(String[] args) {

   int numArrays = 10;

   // Demo for compression of a message of booleans.
   boolean[][] bMessage = new boolean[numArrays][];
   int[] length = new int[numArrays];

   // Generate a random message
   System.out.println("generated random booleans:");

   for (int i=0;i<numArrays;i++){
       // Row lengths grow exponentially and are truncated by the cast. Example: i=0 gives 2, and
       // i=9 gives 2*e^2.7 ≈ 29.8, so 29.
       length[i] = (int)(2.0 * Math.exp(0.3*i));
       bMessage[i] = TestBooleanEncoding.getRandomMessage(length[i]);
       TestBooleanEncoding.printBooleans(bMessage[i]);
   }
   System.out.println();

   // Compact encoding.
   byte[] cCode = PuCompress.encodeCompact(bMessage,length,null);
   // Print to screen.
   System.out.println("compactly encoded boolean arrays:");
   TestBooleanEncoding.printBytes(cCode);

   // Decode the message.
   System.out.println("decoded compact boolean arrays:");
   // Printing assumes the decoded result has numArrays rows, in the original order.
   boolean[][] decodedBools = PuCompress.decodeCompactBooleanArray(cCode);
   for(int i=0;i<numArrays;i++)
     TestBooleanEncoding.printBooleans(decodedBools[i]);
   System.out.println();

   // Encode the message as booleans.
   byte[] bCode = PuCompress.encode(bMessage,length);
   // Print to screen.
   System.out.println("encoded boolean arrays:");
   TestBooleanEncoding.printBytes(bCode);
   // Decode the message.
   System.out.println("decoded boolean arrays:");
   decodedBools = PuCompress.decodeBooleanArray(bCode);
   for(int i=0;i<numArrays;i++)
     TestBooleanEncoding.printBooleans(decodedBools[i]);
   System.out.println();

   int[][] iMessage = new int[numArrays][];
   for (int i=0;i<numArrays;i++){
      // Convert booleans to ints
      iMessage[i] = PuCompress.booleansToInts(bMessage[i],bMessage[i].length);
   }

   // Encode the message
   byte[] iCode = PuCompress.encode(iMessage, length);
   // Print to screen.
   System.out.println("encoded ints:");
   TestBooleanEncoding.printBytes(iCode);

   // Decode the message.
   int[][] decodedInts = PuCompress.decodeArray(iCode);
   System.out.println("decoded ints:");
   for(int i=0;i<numArrays;i++)
     TestBooleanEncoding.printBooleans(PuCompress.intsToBooleans(decodedInts[i]));
  }
}
