/*
 * Looks up a Spring ApplicationContext through the shared SingletonBeanFactoryLocator, using
 * either the fixed key "default" or a key the caller supplies, and returns the referenced factory
 * cast to an ApplicationContext.
 */
package trx.util.spring;

import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.access.SingletonBeanFactoryLocator;
import org.springframework.context.ApplicationContext;

public class ApplicationContextHelper
{
	private static final String DEFAULT_CONTEXT_RESOURCE = "default";
	
	public static ApplicationContext getContext()
	{
		return getContext(DEFAULT_CONTEXT_RESOURCE);
	}

	public static ApplicationContext getContext(String contextResource)
	{
		BeanFactoryLocator bfl = SingletonBeanFactoryLocator.getInstance();		
		BeanFactoryReference bf = bfl.useBeanFactory(contextResource);
		// The cast throws ClassCastException if the factory found under the key is a plain
		// BeanFactory rather than an ApplicationContext.
		return (ApplicationContext)bf.getFactory();
	}
}
