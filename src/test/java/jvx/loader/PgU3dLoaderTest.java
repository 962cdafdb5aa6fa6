package jvx.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The compressed faces of a U3D mesh decode to what was encoded. */
public class PgU3dLoaderTest {

	@Test
	public void encoderDecoderRoundTripOfSmallMesh() {
		// Faces of a pyramid as PsU3dBaseMeshContinuationBlock encodes them: shading id, then per
		// corner position, normal and diffuse color index; then a value too large for its context.
		int[][] face = {{3, 2, 1}, {3, 1, 0}, {0, 1, 4}, {1, 2, 4}, {2, 3, 4}, {3, 0, 4}};
		encoder enc = new encoder();
		for (int i = 0; i < face.length; i++) {
			enc.writeCompressedU32(-1, 0);
			for (int j = 0; j < 3; j++) {
				enc.writeCompressedU32(5, face[i][j]);
				enc.writeCompressedU32(5, face[i][j]);
				enc.writeCompressedU32(6, i);
			}
		}
		enc.writeCompressedU32(20000, 123456);
		enc.finalize();
		decoder dec = new decoder(enc.getCompressedData());
		for (int i = 0; i < face.length; i++) {
			assertEquals(0, dec.readCompressedU32(-1));
			for (int j = 0; j < 3; j++) {
				assertEquals(face[i][j], dec.readCompressedU32(5));
				assertEquals(face[i][j], dec.readCompressedU32(5));
				assertEquals(i, dec.readCompressedU32(6));
			}
		}
		assertEquals(123456, dec.readCompressedU32(20000));
	}
}
