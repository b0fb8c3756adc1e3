/*
 * Wraps workspace projects in views that read their interface and model language codes from
 * project-scoped preferences on every call, with no caching. Each getProject call makes a new
 * wrapper, but wrappers compare and hash by their project, so two wrappers of one project are
 * equal. A project translates when either list is non-empty. A closed project has no languages and
 * so never translates.
 */
package com.e1c.langtool.platform;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * An open project translates when its project preferences (node com.e1c.langtool.platform) list language
 * codes, comma-separated, under interfaceLanguages or modelLanguages.
 */
public class TranslatingProjectManager
        implements ITranslatingProjectManager
{
    private static final String NODE = "com.e1c.langtool.platform"; //$NON-NLS-1$

    @Override
    public ITranslatingProject getProject(IProject project)
    {
        return new TranslatingProject(project);
    }

    @Override
    public ITranslatingProject getProject(String projectName)
    {
        // The workspace root returns a handle even for a name with no project. Such a project is
        // not open, so it reports no languages.
        return getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
    }

    private static final class TranslatingProject
            implements ITranslatingProject
    {
        private final IProject project;

        TranslatingProject(IProject project)
        {
            this.project = project;
        }

        @Override
        public IProject getProject()
        {
            return project;
        }

        @Override
        public boolean isTranslating()
        {
            return !(getInterfaceLanguages().isEmpty() && getModelLanguages().isEmpty());
        }

        @Override
        public List<TranslateLanguage> getInterfaceLanguages()
        {
            return getLanguages("interfaceLanguages"); //$NON-NLS-1$
        }

        @Override
        public List<TranslateLanguage> getModelLanguages()
        {
            return getLanguages("modelLanguages"); //$NON-NLS-1$
        }

        private List<TranslateLanguage> getLanguages(String key)
        {
            if (!project.isOpen())
            {
                return List.of();
            }
            String codes = new ProjectScope(project).getNode(NODE).get(key, ""); //$NON-NLS-1$
            // Example: " en, ,de" gives en and de. A missing key yields the empty string, whose
            // split gives one empty code that the filter drops, so the list is empty.
            return Arrays.stream(codes.split(",")) //$NON-NLS-1$
                    .map(String::trim)
                    .filter(code -> !code.isEmpty())
                    .map(TranslateLanguage::new)
                    .collect(Collectors.toList());
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof TranslatingProject && project.equals(((TranslatingProject)obj).project);
        }

        @Override
        public int hashCode()
        {
            return project.hashCode();
        }
    }
}
