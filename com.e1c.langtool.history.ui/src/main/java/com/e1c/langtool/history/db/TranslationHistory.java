package com.e1c.langtool.history.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The in-memory history of the projects' translations, read from their *.trans files: UTF-8, one
 * translation a line, seven tab-separated fields (resource id, feature key, feature name, context,
 * language, source value, translation). Blank lines and lines starting with # are skipped.
 */
public class TranslationHistory
{
    private final Map<IProject, List<IProjectTranslation>> translations = new ConcurrentHashMap<>();

    /**
     * Reads the project's translations again, in place of those read before.
     */
    public void index(IProject project)
    {
        translations.put(project, read(project));
    }

    /**
     * Returns the project's translations, reading them first when this run has not read them yet.
     */
    public List<IProjectTranslation> getTranslations(IProject project)
    {
        return translations.computeIfAbsent(project, TranslationHistory::read);
    }

    private static List<IProjectTranslation> read(IProject project)
    {
        List<IProjectTranslation> result = new ArrayList<>();
        if (!project.isAccessible())
        {
            return result;
        }
        try
        {
            project.accept(resource -> {
                if (resource instanceof IFile && "trans".equals(resource.getFileExtension())) //$NON-NLS-1$
                {
                    read((IFile)resource, result);
                }
                return true;
            });
        }
        catch (CoreException e)
        {
            throw new HistoryDataBaseException("Cannot read the translations of " + project.getName(), e); //$NON-NLS-1$
        }
        return result;
    }

    private static void read(IFile file, List<IProjectTranslation> result) throws CoreException
    {
        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8)))
        {
            reader.lines()
                    .filter(line -> !line.isBlank() && !line.startsWith("#")) //$NON-NLS-1$
                    .map(line -> line.split("\t", -1)) //$NON-NLS-1$
                    .filter(fields -> fields.length == 7)
                    .forEach(fields -> result.add(new ProjectTranslation(fields)));
        }
        catch (IOException e)
        {
            throw new HistoryDataBaseException("Cannot read " + file.getFullPath(), e); //$NON-NLS-1$
        }
    }

    private static final class ProjectTranslation
            implements IProjectTranslation
    {
        private final String[] fields;

        ProjectTranslation(String[] fields)
        {
            this.fields = fields;
        }

        @Override
        public String getResourceId()
        {
            return fields[0];
        }

        @Override
        public String getFeatureKey()
        {
            return fields[1];
        }

        @Override
        public String getFeatureName()
        {
            return fields[2];
        }

        @Override
        public Object getContext()
        {
            return fields[3];
        }

        @Override
        public String getLanguage()
        {
            return fields[4];
        }

        @Override
        public String getValue()
        {
            return fields[5];
        }

        @Override
        public String getTranslation()
        {
            return fields[6];
        }
    }
}
