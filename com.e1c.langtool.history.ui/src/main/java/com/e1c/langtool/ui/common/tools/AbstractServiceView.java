/*
 * Provides the frame of a translation view: a two-column grid with the active-text label and the
 * view's own toolbar in the first row, the subclass's main control below, and a red error label at
 * the bottom that takes no space while hidden. A page part listener passes this view's
 * brought-to-top, hidden and closed events to overridable hooks. Translation runs as a job from
 * the subclass, and each new start cancels the previous job. Everything that touches the labels
 * works only after createPartControl has built them.
 */
package com.e1c.langtool.ui.common.tools;

import com.e1c.langtool.query.IApplicable;
import com.e1c.langtool.ui.common.ActionAdapter;

import java.util.Optional;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that translates an active text: the text and the view's own toolbar above its main
 * control, an error area below it, and a view menu that ends with the view's preference page.
 */
public abstract class AbstractServiceView
        extends ViewPart
{
    /**
     * Used only by the view menu's Preferences... action added in initMenu.
     */
    private final String preferencePageId;
    /**
     * The page reports events for every part, so each callback compares the part with this view
     * before calling its hook; getPart(false) does not restore a part that is not yet created.
     */
    private final IPartListener2 partListener = new IPartListener2()
    {
        @Override
        public void partBroughtToTop(IWorkbenchPartReference partRef)
        {
            if (partRef.getPart(false) == AbstractServiceView.this)
            {
                broughtToTop();
            }
        }

        @Override
        public void partHidden(IWorkbenchPartReference partRef)
        {
            if (partRef.getPart(false) == AbstractServiceView.this)
            {
                hidden();
            }
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef)
        {
            if (partRef.getPart(false) == AbstractServiceView.this)
            {
                closed();
            }
        }
    };
    /**
     * These controls stay null until createPartControl runs.
     */
    private Composite topComposite;
    private Label activeTextLabel;
    private Label errorLabel;
    /**
     * Starts empty, so getActiveText returns an empty string rather than null before any text is
     * set.
     */
    private String activeText = ""; //$NON-NLS-1$
    private IApplicable applicableObject;
    private Job translationJob;

    /**
     * @param preferencePageId the id of the page that the view menu's Preferences... opens
     */
    protected AbstractServiceView(String preferencePageId)
    {
        this.preferencePageId = preferencePageId;
    }

    @Override
    public void createPartControl(Composite parent)
    {
        topComposite = new Composite(parent, SWT.NONE);
        // The label grabs the spare width, which pushes the toolbar to the right end of the first
        // row.
        topComposite.setLayout(new GridLayout(2, false));
        activeTextLabel = new Label(topComposite, SWT.NONE);
        activeTextLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        // The toolbar must be created before the main control so that it fills the second cell of
        // the first row; the main control then starts a new row.
        toolBarManager.createControl(topComposite);
        initToolBar(toolBarManager);
        initMainControl(topComposite);
        // Created after the main control, so it spans both columns beneath it.
        errorLabel = new Label(topComposite, SWT.WRAP);
        errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // Excludes the label from layout at once, so no empty gap shows until an error occurs.
        hideError();
        initMenu(getViewSite().getActionBars().getMenuManager());
        getSite().getPage().addPartListener(partListener);
    }

    @Override
    public void setFocus()
    {
        topComposite.setFocus();
    }

    @Override
    public void dispose()
    {
        // Removes the listener that createPartControl added, so the page stops calling hooks on a
        // disposed view.
        getSite().getPage().removePartListener(partListener);
        super.dispose();
    }

    public void setActiveText(String text)
    {
        activeText = text;
        // Throws if called before createPartControl, because the label does not exist yet.
        activeTextLabel.setText(text);
    }

    public String getActiveText()
    {
        return activeText;
    }

    /**
     * Cancels a translation still running and schedules a new one.
     */
    public void startTranslating()
    {
        // The field is null before the first call; cancel only asks a running job to stop, so the
        // old job can still be finishing when the new one is scheduled.
        if (translationJob != null)
        {
            translationJob.cancel();
        }
        translationJob = createTranslationJob();
        translationJob.schedule();
    }

    /**
     * Empty hooks for subclasses, called by the part listener only for this view.
     */
    public void broughtToTop()
    {
    }

    public void hidden()
    {
    }

    public void closed()
    {
    }

    protected abstract void initToolBar(IToolBarManager toolBarManager);

    /**
     * Creates the main control, which spans both columns of the top composite.
     */
    protected abstract void initMainControl(Composite top);

    protected abstract Job createTranslationJob();

    protected void initMenu(IMenuManager menuManager)
    {
        // The two nulls open the dialog with no page filter and no data for the page.
        menuManager.add(ActionAdapter.fromRunnable(Messages.AbstractServiceView_PreferencesAction,
                IAction.AS_PUSH_BUTTON,
                () -> PreferencesUtil.createPreferenceDialogOn(getSite().getShell(), preferencePageId, null, null)
                        .open()));
    }

    /**
     * Empties the active text and forgets the applicable object.
     */
    protected void clear()
    {
        // Leaves the error label and any running translation job untouched.
        setActiveText(""); //$NON-NLS-1$
        applicableObject = null;
    }

    protected void setApplicableObject(IApplicable applicableObject)
    {
        this.applicableObject = applicableObject;
    }

    protected Optional<IApplicable> getApplicalbleObject()
    {
        // Empty until a subclass sets an object, and again after clear.
        return Optional.ofNullable(applicableObject);
    }

    protected Composite getTopComposite()
    {
        return topComposite;
    }

    protected void showError(String title, String detail, Throwable exception)
    {
        // Gives three lines, for example "Failed", "Timeout", "refused"; a null exception message
        // appears as the word null.
        errorLabel.setText(title + '\n' + detail + '\n' + exception.getMessage());
        setErrorVisible(true);
    }

    protected void hideError()
    {
        setErrorVisible(false);
    }

    /**
     * Setting exclude removes the label from the grid layout, so the main control gets its height
     * back; without it an invisible label would still reserve space, and layout() applies the
     * change at once.
     */
    private void setErrorVisible(boolean visible)
    {
        ((GridData)errorLabel.getLayoutData()).exclude = !visible;
        errorLabel.setVisible(visible);
        topComposite.layout();
    }
}
