package com.e1c.langtool.builder;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeListener;

/**
 * The projects whose resources changed since their translations were last indexed.
 */
public interface IBuiltResourceQueue
{
    Collection<IProject> getBuiltProjects();

    /**
     * Indexes the project in the background, takes it off the queue, then runs the callback.
     */
    void asyncInvokeParticipants(IProject project, Runnable callback);

    /**
     * Adds a listener told of each workspace change after the queue took the changed projects.
     */
    void addQueuePostChangeListener(IResourceChangeListener listener);

    /**
     * Removes a listener that addQueuePostChangeListener added.
     */
    void removeQueuePostChangeListener(IResourceChangeListener listener);
}
