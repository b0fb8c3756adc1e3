/*
 * Shows the known history query scopes in a checkable table where the user orders them, turns each
 * one on or off and picks a row color, then writes order, colors and enabled flags to
 * HistoryTransPrefs on OK. All edits go to the in-memory content list of ScopeData rows, which is
 * also the viewer's input, so UI handlers change rows and refresh the viewer rather than touching
 * preferences. initContent builds that list from the saved scope id order. createContents must run
 * before the defaults action, because that action refreshes the viewer, and nothing is persisted
 * until performOk.
 */
package com.e1c.langtool.internal.history.ui.prefs;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.history.prefs.HistoryTransPrefs;
import com.e1c.langtool.history.scope.DefaultQueryScopes;
import com.e1c.langtool.history.scope.IQueryScope;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ScopePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public final static String PREF_PAGE_ID = "com.e1c.langtool.history.ui.scopesPreferencePage"; //$NON-NLS-1$

	/**
	 * Rows in display order; this same list instance is the viewer input, so rebuilding or
	 * reordering it in place and then refreshing updates the table.
	 */
	private List<ScopeData> content = Lists.newArrayList();

	private CheckboxTableViewer scopeTableViewer;
	private Button upButton;
	private Button downButton;
	private StyledText description;
	private ColorSelector colorSelector;

	public ScopePreferencePage() {
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();

		// Clearing the stored scope preferences first means initContent rebuilds rows from the
		// cleared store, with colors falling back to white and scopes to enabled wherever nothing
		// is stored.
		HistoryTransPrefs.clearAll();
		initContent();
		scopeTableViewer.refresh();
		// Refresh does not reapply check marks, so each row's checkbox is set again from its
		// enabled flag.
		content.forEach((scope) -> {
			scopeTableViewer.setChecked(scope, scope.isEnabled());
		});
	}

	@Override
	public boolean performOk() {
		// One pass writes each scope's color and enabled flag and collects the ids in current
		// table order, which is then saved as the scope order.
		final List<String> order =
				content.stream().map((scope) -> {
					HistoryTransPrefs.setScopeColorByScopeId(scope.getScopeId(), scope.getColor());
					HistoryTransPrefs.setScopeEnabledByScopeId(scope.getScopeId(), scope.isEnabled());
					return scope.getScopeId();
				}).collect(Collectors.toList());
		HistoryTransPrefs.setScopeIds(order);
		return super.performOk();
	}

	@Override
	protected Control createContents(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		createScopeTable(composite);
		createListButtons(composite);
		createDetailComponent(composite);

		return composite;
	}

	private void createDetailComponent(Composite composite) {
		final Composite descComposite = new Composite(composite, SWT.NONE);
		descComposite.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		descComposite.setLayoutData(gridData);
		Label label = new Label(descComposite, SWT.NONE);
		label.setText(Messages.ScopePreferencePage_ScopeDescriptionLabel);
		description = new StyledText(descComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		description.setLayoutData(gridData);
		description.setAlwaysShowScrollBars(false);
		description.setMargins(2, 2, 2, 2);
	}

	private void initContent() {
		// White is used for any scope with no stored color, and a scope with no stored flag counts
		// as enabled.
		final RGB defaultColor = new RGB(255, 255, 255);
		// Cleared in place rather than replaced so the viewer keeps pointing at the same list.
		content.clear();
		Map<String, IQueryScope> defaultScopes = DefaultQueryScopes.getDefaultScopeMap();
		List<String> ids = HistoryTransPrefs.getScopeIds();

		// scopes follow the saved order; ids without a known scope are skipped
		for (String id : ids) {
			IQueryScope scope = defaultScopes.get(id);
			if (scope != null) {
				final RGB color = HistoryTransPrefs.getScopeColorByScopeId(scope.getScopeId()).orElse(defaultColor);
				final boolean isEnabled = HistoryTransPrefs.getScopeEnabledByScopeId(scope.getScopeId()).orElse(true);

				ScopeData scopeData = new ScopeData(
						scope.getScopeId(),
						scope.getDetails().getName(),
						scope.getDetails().getDescription(),
						color,
						isEnabled);

				content.add(scopeData);
			}
		}
	}

	private void createScopeTable(Composite parent) {
		Label buildLabel = new Label(parent, SWT.NONE);
		buildLabel.setText(Messages.ScopePreferencePage_ScopesOrderLabel);
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = GridData.FILL;
		// The label spans both grid columns so the table and the button column sit side by side
		// below it.
		labelGridData.horizontalSpan = 2;
		buildLabel.setLayoutData(labelGridData);
		Composite composite = new Composite(parent, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);
		// The checkbox of each row mirrors ScopeData.enabled through the check-state listener
		// added below.
		scopeTableViewer = CheckboxTableViewer.newCheckList(composite, 
				SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL );
		createColumns(scopeTableViewer, tableColumnLayout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.minimumWidth = 400;
		composite.setLayoutData(data);
		scopeTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Rows must exist before setInput and setChecked, because check marks are applied per
		// element already in the table.
		initContent();
		scopeTableViewer.setInput(content);
		content.forEach((scope) -> {
			scopeTableViewer.setChecked(scope, scope.isEnabled());
		});
		// Toggling a checkbox only updates the row object; preferences change on OK.
		scopeTableViewer.addCheckStateListener((event) -> {
			adapt(event.getElement()).ifPresent((scope) -> {
				scope.setEnabled(event.getChecked());
			});
		});
		// On each selection change the detail pane and color selector show the selected row, and
		// the move buttons are enabled except at the ends: with three rows, index 0 disables Up
		// and index 2 disables Down, and a single row disables both.
		scopeTableViewer.addSelectionChangedListener((event) -> {
			getSelectedScope().ifPresent((row) -> {
				description.setText(row.getDescription());
				colorSelector.setColorValue(row.getColor());
				upButton.setEnabled(true);
				downButton.setEnabled(true);
				// indexOf relies on ScopeData.equals, which compares all fields including the
				// scope id, so rows with distinct ids resolve to their own position.
				int index = content.indexOf(row);
				if (index == 0) {
					upButton.setEnabled(false);
				}
				if (index == content.size() - 1) {
					downButton.setEnabled(false);
				}
			});
		});
	}

	private void createColumns(TableViewer viewer, TableColumnLayout tableColumnLayout) {
		TableViewerColumn name = new TableViewerColumn(viewer, SWT.NONE);
		name.getColumn().setWidth(300);
		// Weight 20, minimum 10 pixels, resizable; the column layout shares the composite's width
		// by weight, so this single column takes all of it.
		tableColumnLayout.setColumnData(name.getColumn(), new ColumnWeightData(20, 10, true));
		name.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				// Elements that are not ScopeData show UNKNOWN, and a blank scope name falls back
				// to the scope id.
				final ScopeData scope = adapt(element).orElse(null);
				if (scope == null) {
					return "UNKNOWN"; //$NON-NLS-1$
				} else {
					final String name = scope.getName();
					return StringUtils.isBlank(name) ? scope.getScopeId() : name;
				}
			}
			
			@Override
			public Color getBackground(Object element) {
				final ScopeData scope = adapt(element).orElse(null);
				if (scope == null) {
					return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
				} else {
					// The background comes from the row's chosen RGB, so a color change only needs
					// a viewer refresh to show.
					return new Color(Display.getDefault(), scope.getColor());
				}
			}
		});
	}

	private void createListButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.RIGHT);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonComposite.setLayout(layout);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		buttonComposite.setLayoutData(gridData);
		upButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		upButton.setText(Messages.ScopePreferencePage_UpButton);
		upButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
			moveSelectedScopeUp();
		}));
		setButtonLayoutData(upButton);
		downButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		downButton.setText(Messages.ScopePreferencePage_DownButton);
		downButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
			moveSelectedScopeDown();
		}));
		setButtonLayoutData(downButton);
		final Composite colorComposite = new Composite(buttonComposite, SWT.NONE);
		colorComposite.setLayout(new GridLayout(2, false));
		final Label chooseColorLabel = new Label(colorComposite, SWT.NONE);
		chooseColorLabel.setText(Messages.ScopePreferencePage_SopeColorLabel);
		colorSelector = new ColorSelector(colorComposite);
		// When the selector's button is pressed, its current color value is stored on the selected
		// row; with no single row selected nothing changes.
		colorSelector.getButton().addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
			setColorForSelectedScope(colorSelector.getColorValue());
		}));
	}

	private void setColorForSelectedScope(RGB color) {
		getSelectedScope().ifPresent(scope -> {
			scope.setColor(color);
			scopeTableViewer.refresh();
		});
	}

	/**
	 * Swaps the selected row with the one above, refreshes and reselects it at its new index; this
	 * needs the Up button to be disabled for the first row, since index 0 would make index - 1 out
	 * of range.
	 */
	private void moveSelectedScopeUp() {
		getSelectedScope().ifPresent(scope -> {
			int index = content.indexOf(scope);
			Collections.swap(content, index - 1, index);
			scopeTableViewer.refresh();
			// Selecting through the viewer fires the selection listener, which recomputes which
			// move buttons are enabled for the new position.
			selectScope(index - 1);
		});
	}

	/**
	 * Example: with rows A, B, C and B selected, B and C swap to give A, C, B and index 2 is
	 * selected, which disables Down.
	 */
	private void moveSelectedScopeDown() {
		getSelectedScope().ifPresent(scope -> {
			int index = content.indexOf(scope);
			Collections.swap(content, index + 1, index);
			scopeTableViewer.refresh();
			selectScope(index + 1);
		});
	}

	private void selectScope(int index) {
		// Focus goes to the table first so the new selection is shown as the active one.
		scopeTableViewer.getTable().setFocus();
		scopeTableViewer.setSelection(new StructuredSelection(scopeTableViewer.getElementAt(index)), true);
	}

	/**
	 * Returns a row only when exactly one table item is selected; none or several give empty, so
	 * the color and move actions then do nothing.
	 */
	private Optional<ScopeData> getSelectedScope() {
		org.eclipse.swt.widgets.Table table = scopeTableViewer.getTable();
		TableItem[] items = table.getSelection();
		if (items.length == 1) {
			return adapt(items[0].getData());
		} else {
			return Optional.empty();
		}
	}

	private Optional<ScopeData> adapt(Object object) {
		if (object instanceof ScopeData) {
			return Optional.of((ScopeData) object);
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Editable row model: id, name and description come from the scope and never change, while
	 * color and enabled are edited by the page and saved in performOk.
	 */
	private final static class ScopeData {

		private final String scopeId;
		private final String name;
		private final String description;
		private RGB color;
		private boolean enabled;

		public ScopeData(String scopeId, String name, String description, RGB color, boolean enabled) {
			super();
			this.scopeId = scopeId;
			this.name = name;
			this.description = description;
			this.color = color;
			this.enabled = enabled;
		}

		public String getScopeId() {
			return scopeId;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public RGB getColor() {
			return color;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setColor(RGB color) {
			this.color = color;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * Combines every field, including the editable color and enabled flag, with enabled
		 * contributing 1231 or 1237 as Boolean.hashCode does.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((color == null) ? 0 : color.hashCode());
			result = prime * result + ((description == null) ? 0 : description.hashCode());
			result = prime * result + (enabled ? 1231 : 1237);
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((scopeId == null) ? 0 : scopeId.hashCode());
			return result;
		}

		/**
		 * Equal only for the same class with all five fields equal, where a null field matches
		 * only a null field.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ScopeData other = (ScopeData) obj;
			if (color == null) {
				if (other.color != null) {
					return false;
				}
			} else if (!color.equals(other.color)) {
				return false;
			}
			if (description == null) {
				if (other.description != null) {
					return false;
				}
			} else if (!description.equals(other.description)) {
				return false;
			}
			if (enabled != other.enabled) {
				return false;
			}
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equals(other.name)) {
				return false;
			}
			if (scopeId == null) {
				if (other.scopeId != null) {
					return false;
				}
			} else if (!scopeId.equals(other.scopeId)) {
				return false;
			}
			return true;
		}

	}

}
