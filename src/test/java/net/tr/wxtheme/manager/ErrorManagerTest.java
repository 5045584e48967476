/*
 * Checks ErrorManager's lookup of a message by error code, where codes without their own text fall
 * back to one generic message.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** JOBS.md O3: the message ThemeBase toasts for a failed theme import. */
public class ErrorManagerTest {

	@Test
	public void eachErrorItsMessage() {
		ErrorManager errors = ErrorManager.get();
		// -1 serves as the reference for the generic text, which code 0 must also give.
		String generic = errors.getMessage(-1);
		assertEquals("主题包下载失败...", errors.getMessage(-701));
		assertEquals(errors.getMessage(-901), errors.getMessage(-406));
		assertNotEquals(generic, errors.getMessage(-405));
		assertEquals(generic, errors.getMessage(0));
	}
}
