/*
 * Keeps the projects whose translations need re-reading into the history. The set starts with
 * every open project; each post-change event adds the projects the delta touches, then passes the
 * event on to the queue's listeners, which therefore already find those projects in
 * getBuiltProjects. asyncInvokeParticipants indexes a project in a background job, removes it from
 * the set and runs the callback on the job's thread.
 */
package com.e1c.langtool.builder;

import com.e1c.langtool.history.db.TranslationHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Starts holding every open project and takes each project whose files change; its participant
 * re-reads a project's translations into the history.
 */
public class BuiltResourceQueue
        implements IBuiltResourceQueue, IResourceChangeListener
{
    /**
     * A concurrent set, because resource events and indexing jobs reach it from different threads.
     */
    private final Set<IProject> projects = ConcurrentHashMap.newKeySet();
    private final List<IResourceChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final TranslationHistory history;

    public BuiltResourceQueue(TranslationHistory history)
    {
        this.history = history;
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        Arrays.stream(workspace.getRoot().getProjects()).filter(IProject::isOpen).forEach(projects::add);
        workspace.addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
        for (IResourceDelta delta : event.getDelta().getAffectedChildren())
        {
            // The root delta's affected children are projects, removed ones included, and the cast
            // relies on that.
            projects.add((IProject)delta.getResource());
        }
        listeners.forEach(listener -> listener.resourceChanged(event));
    }

    @Override
    public Collection<IProject> getBuiltProjects()
    {
        // Returns a copy, so callers can iterate while the set changes.
        return new ArrayList<>(projects);
    }

    @Override
    public void asyncInvokeParticipants(IProject project, Runnable callback)
    {
        Job.create("Indexing translations of " + project.getName(), monitor -> { //$NON-NLS-1$
            history.index(project);
            // Removed only after indexing returns. If index throws, the project stays queued and
            // the callback does not run.
            projects.remove(project);
            // Runs on the job's worker thread, not on the UI thread.
            callback.run();
            return Status.OK_STATUS;
        }).schedule();
    }

    @Override
    public void addQueuePostChangeListener(IResourceChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeQueuePostChangeListener(IResourceChangeListener listener)
    {
        listeners.remove(listener);
    }
}
