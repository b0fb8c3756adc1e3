/*
 * Stand-in for the IDE's wiring library, which no registry serves: a small working replacement
 * with only the members this project calls.
 */
package com._1c.g5.wiring;

import com.google.inject.Injector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates the class named after the ':' of an extension's class attribute through the injector.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
        implements IExecutableExtensionFactory, IExecutableExtension
{
    private IConfigurationElement config;
    private String className;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        this.config = config;
        this.className = (String)data;
    }

    @Override
    public Object create() throws CoreException
    {
        try
        {
            Object result = getInjector().getInstance(getBundle().loadClass(className));
            // The registry initializes the factory only, so the created part gets its data here.
            if (result instanceof IExecutableExtension)
            {
                ((IExecutableExtension)result).setInitializationData(config, null, null);
            }
            return result;
        }
        catch (ClassNotFoundException | RuntimeException e)
        {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }

    protected abstract Bundle getBundle();

    protected abstract Injector getInjector();
}
