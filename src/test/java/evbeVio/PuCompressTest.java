/*
 * Round-trips messages through PuCompress encoding: booleans through decodeBoolean and ints
 * through decode.
 */
package evbeVio;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PuCompressTest {

	@Test
	public void booleansRoundTrip() {
		boolean[] message = new boolean[100];
		for (int i = 0; i < message.length; i++)
			message[i] = (i * 7) % 10 < 3;
		byte[] code = PuCompress.encode(message, message.length);
		assertArrayEquals(message, PuCompress.decodeBoolean(code));
	}

	@Test
	public void intsRoundTrip() {
		int[] message = PuCompress.booleansToInts(new boolean[] { true, false, false, true, true }, 5);
		assertArrayEquals(message, PuCompress.decode(PuCompress.encode(message, message.length)));
	}
}
