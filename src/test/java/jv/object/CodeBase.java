package jv.object;

import org.junit.rules.ExternalResource;

/**
 * Sets the code base to user.dir, the repository root where models/ lies, as the program started
 * there has it, before each test, and restores it after.
 */
public class CodeBase extends ExternalResource {
	private String m_codeBase;

	@Override
	protected void before() {
		m_codeBase = PsConfig.getCodeBase();
		PsConfig.setCodeBase(System.getProperty("user.dir") + "/");
	}

	@Override
	protected void after() {
		PsConfig.setCodeBase(m_codeBase);
	}
}
