/*
 * Stand-in for the IDE's wiring library, which no registry serves: a small working replacement
 * with only the members this project calls.
 */
package com._1c.g5.wiring;

import com.google.inject.Binder;
import com.google.inject.Module;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A Guice module whose bindings can point at the OSGi services seen by the plug-in's bundle.
 */
public abstract class AbstractServiceAwareModule
        implements Module
{
    private final Plugin plugin;
    private Binder binder;

    protected AbstractServiceAwareModule(Plugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public final void configure(Binder binder)
    {
        this.binder = binder;
        doConfigure();
    }

    protected abstract void doConfigure();

    protected <T> ServiceBindingBuilder<T> bind(Class<T> type)
    {
        return new ServiceBindingBuilder<>(type);
    }

    /**
     * Binds a type to the service registered under it.
     */
    public final class ServiceBindingBuilder<T>
    {
        private final Class<T> type;

        private ServiceBindingBuilder(Class<T> type)
        {
            this.type = type;
        }

        public void toService()
        {
            binder.bind(type).toProvider(() -> {
                BundleContext context = plugin.getBundle().getBundleContext();
                ServiceReference<T> reference = context.getServiceReference(type);
                if (reference == null)
                {
                    throw new IllegalStateException("No service is registered for " + type.getName()); //$NON-NLS-1$
                }
                return context.getService(reference);
            });
        }
    }
}
