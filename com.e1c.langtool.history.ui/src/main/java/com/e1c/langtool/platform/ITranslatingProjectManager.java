package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/**
 * Gives the translating side of the workspace's projects.
 */
public interface ITranslatingProjectManager
{
    ITranslatingProject getProject(IProject project);

    ITranslatingProject getProject(String projectName);
}
