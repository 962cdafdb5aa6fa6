/*
 * Generates 100 random booleans and round-trips them through PuCompress, once as booleans and once
 * converted to ints, printing the message, the code and the decoded result at each stage. The
 * printing and message helpers are also called by the array demo.
 */
package evbeVio;

public class TestBooleanEncoding {

  public static void main(String[] args) {

   boolean[] bMessage = getRandomMessage(100);
   System.out.println("generated random booleans:");
   printBooleans(bMessage);

   byte[] bCode = PuCompress.encode(bMessage,bMessage.length);
   System.out.println("encoded booleans:");
   printBytes(bCode);

   boolean[] decodedBools = PuCompress.decodeBoolean(bCode);
   System.out.println("decoded booleans:");
   printBooleans(decodedBools);

   int[] iMessage = PuCompress.booleansToInts(bMessage,bMessage.length);
   byte[] iCode = PuCompress.encode(iMessage,iMessage.length);
   System.out.println("encoded ints:");
   printBytes(iCode);

   int[] decodedInts = PuCompress.decode(iCode);
   System.out.println("decoded ints:");
   printBooleans(PuCompress.intsToBooleans(decodedInts));
  }

  /**
   * Each signed byte is shifted by 128 so it prints in the range 0..255. The array must hold at
   * least one byte, because the last one is printed without a length check.
   */
  protected static void printBytes(byte[] code){
      System.out.print("["+code.length+"](");
      for (int i=0;i<code.length -1 ;i++ )
          System.out.print(""+(code[i] +128)+" ");
      System.out.println((code[code.length -1] +128)+")");
    }

  protected static void printBooleans(boolean[] code){
      System.out.print("["+code.length+"](");
      for (int i=0;i<code.length -1 ;i++ )
          System.out.print((code[i]?1:0));
      // The guard lets an empty array print as "[0]()".
      if (code.length>0)
          System.out.print((code[code.length -1]?1:0));
      System.out.println(")");
    }

  protected static boolean[] getRandomMessage(int length ){
      boolean[] message = new boolean[length];
      for (int i = 0; i<length; i++)
          message[i] = Math.random()<0.3;
      return message;
  }
}
