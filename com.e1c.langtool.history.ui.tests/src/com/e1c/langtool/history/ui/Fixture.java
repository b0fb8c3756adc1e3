/*
 * Sets up the shared workspace for these UI tests and gives them helpers for driving SWT from the
 * test thread. project creates a project only when it is missing, stores its language lists in the
 * "com.e1c.langtool.platform" preference node and writes a.trans, so repeated calls from each
 * test's setup reuse the same projects and files. waitFor runs the display's event loop on the
 * calling thread, so it and processEvents must be called from the UI thread, where
 * Display.getCurrent() is not null. field reads private fields by name through reflection, and
 * find searches a control tree depth-first.
 */
package com.e1c.langtool.history.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Two translating projects and the helpers the tests share.
 */
final class Fixture
{
    static final String VIEW_ID = "com.e1c.langtool.history.ui.projectTranslationView";

    /**
     * Tab-separated rows after a header comment and a blank line, in the order resource, key,
     * name, context, language, value, translation. Rows r1 and r2 share the German translation
     * "Alle Dateien speichern", which the tests expect to be counted as 2 results. r5 is the only
     * French row. The first occurrence of "Save all files" in this text is r1's value.
     */
    static final String ALPHA_TRANS = "# resource\tkey\tname\tcontext\tlanguage\tvalue\ttranslation\n\n"
            + "r1\tk1\tName\tc1\tde\tSave all files\tAlle Dateien speichern\n"
            + "r2\tk2\tName\tc2\tde\tSAVE all FILES now\tAlle Dateien speichern\n"
            + "r3\tk3\tName\tc3\tde\tFiles: save them all\tDateien alle speichern\n"
            + "r4\tk4\tName\tc4\tde\tSave all\tAlles speichern\n"
            + "r5\tk5\tName\tc5\tfr\tSave all files\tEnregistrer tous les fichiers\n";

    private Fixture()
    {
    }

    /**
     * alpha (de, fr) and beta (de, en, fr), each with translations in a.trans.
     */
    static void createProjects() throws Exception
    {
        // The tests expect alpha to offer de and fr, and beta de, en and fr.
        project("alpha", "de", "fr", ALPHA_TRANS);
        // beta's single row gives "Save all files" a different German translation from alpha's.
        project("beta", "de", "en,fr", "r1\tk1\tName\tc1\tde\tSave all files\tAlles speichern\n");
    }

    static IProject project(String name, String interfaceLanguages, String modelLanguages, String trans)
            throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // An existing project keeps its files and preferences, so a change a test makes to a.trans
        // or adds to a project carries into later tests unless that test undoes it.
        if (!project.exists())
        {
            project.create(null);
            project.open(null);
            IEclipsePreferences node = new ProjectScope(project).getNode("com.e1c.langtool.platform");
            node.put("interfaceLanguages", interfaceLanguages);
            node.put("modelLanguages", modelLanguages);
            // flush writes the node to the project's settings, so the languages are stored before
            // a.trans is created.
            node.flush();
            write(project.getFile("a.trans"), trans);
        }
        return project;
    }

    static void write(IFile file, String content) throws Exception
    {
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        if (file.exists())
        {
            // force is true and keepHistory is false, so the local history keeps no copy of the
            // old contents.
            file.setContents(in, true, false, null);
        }
        else
        {
            file.create(in, true, null);
        }
    }

    static IWorkbenchPage page()
    {
        // getActiveWorkbenchWindow() returns null off the UI thread, so this too needs the UI
        // thread.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Runs the UI loop until the condition holds, failing after 20 seconds.
     */
    static void waitFor(BooleanSupplier condition)
    {
        Display display = Display.getCurrent();
        // The condition is tested before the deadline, so a condition that already holds returns
        // at once without dispatching anything.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out");
            }
            // When no event is pending, the thread parks for 10 ms instead of spinning, which
            // leaves time for background jobs to post their results.
            if (!display.readAndDispatch())
            {
                LockSupport.parkNanos(10_000_000);
            }
        }
    }

    static void processEvents(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        // Works through waitFor, so durations above 20000 ms fail with "timed out";
        // processEvents(500) dispatches events for about half a second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception
    {
        // Walks from the runtime class up to Object so fields declared in superclasses are found
        // too. The first class that declares the name wins, so a subclass field hides a superclass
        // field of the same name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
        {
            Optional<Field> field =
                    Arrays.stream(type.getDeclaredFields()).filter(f -> f.getName().equals(name)).findFirst();
            if (field.isPresent())
            {
                field.get().setAccessible(true);
                // The cast is unchecked, so a wrong T shows up as a ClassCastException at the
                // caller.
                return (T)field.get().get(object);
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Finds the first control of the type under the composite that passes the test.
     */
    static <T extends Control> T find(Composite composite, Class<T> type, Predicate<T> test)
    {
        for (Control child : composite.getChildren())
        {
            // Pre-order: each child is tested before its descendants, and a child's whole subtree
            // is searched before its later siblings. The method returns null when nothing matches.
            if (type.isInstance(child) && test.test(type.cast(child)))
            {
                return type.cast(child);
            }
            if (child instanceof Composite)
            {
                T found = find((Composite)child, type, test);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
