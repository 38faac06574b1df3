/*
 * Checks that ApplicationContextHelper's default context is an active Spring context, and that
 * asking for it by the name default returns the very same instance.
 */
package trx.util.spring;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class ApplicationContextHelperTest {

	@Test
	public void givesTheDefaultContextOfBeanRefFactory() {
		ApplicationContext context = ApplicationContextHelper.getContext();
		assertTrue(((ConfigurableApplicationContext) context).isActive());
		assertSame(context, ApplicationContextHelper.getContext("default"));
	}
}
