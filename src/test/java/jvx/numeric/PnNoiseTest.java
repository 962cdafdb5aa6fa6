package jvx.numeric;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PnNoiseTest {

	@Test(timeout=10000)
	public void noiseAtLargeNegativeCoordinate() {
		float value = new PnNoise().noise(-1.e10f, -3.5e7f);
		assertTrue("value "+value, value >= -1.f && value <= 1.f);
	}

	@Test
	public void noiseIsSmoothAcrossLatticeLines() {
		PnNoise noise = new PnNoise();
		float maxJump = 0.f, maxKink = 0.f, h = 1.e-3f;
		for (int k=0; k<10; k++) {
			float y = 3.3f+7.1f*k, x = 10.f+k;
			// The lattice repeats after 255 cells, so the noise goes on without a jump there.
			maxJump = Math.max(maxJump, Math.abs(noise.noise(254.9999f, y)-noise.noise(255.0001f, y)));
			// The slopes left and right of the lattice line x agree.
			float left = (noise.noise(x, y)-noise.noise(x-h, y))/h, right = (noise.noise(x+h, y)-noise.noise(x, y))/h;
			maxKink = Math.max(maxKink, Math.abs(left-right));
		}
		assertTrue("jump "+maxJump, maxJump < 0.01f);
		assertTrue("kink "+maxKink, maxKink < 0.1f);
	}
}
