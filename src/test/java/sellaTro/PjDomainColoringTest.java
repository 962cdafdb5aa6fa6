package sellaTro;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.junit.Test;

import sellaTro.colors.PuColorSchemeIf;

public class PjDomainColoringTest {

	@Test
	public void eachBackgroundSchemeColorsTheDomain() {
		PjDomainColoring pj = new PjDomainColoring();
		pj.m_imageDomain.createImage(null, 12, 12);
		pj.m_imageDomain.setFunction(pj.m_function);
		pj.m_imageDomain.setColorScheme(pj.m_csManager.getComposedColorScheme());
		pj.m_imageDomain.compute();
		HashSet images = new HashSet();
		for (Object cs : pj.m_csManager.m_bkgColorSchemes) {
			pj.m_csManager.m_activeBkgColorScheme = (PuColorSchemeIf)cs;
			pj.m_imageDomain.computeColors();
			images.add(java.util.Arrays.toString(pj.m_imageDomain.getPixArr().m_data));
		}
		assertEquals(pj.m_csManager.m_bkgColorSchemes.size(), images.size());
	}
}
