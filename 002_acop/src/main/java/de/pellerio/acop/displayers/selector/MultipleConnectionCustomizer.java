/*
 * A Swing bean customizer that edits the list of parameter entries held by a displayer with
 * several connections. On the left, a list shows the current entries and offers Remove. On the
 * right, tabs hold connection selection, a style panel supplied by a subclass, and a converter
 * editor. Add and Apply build an entry from a subclass hook and append it both to the list model
 * and to the local `displayerParameters` list, and forward it to the displayer once `setObject`
 * has attached one. Removal goes to the displayer when one is attached and is handled locally
 * otherwise. While attached, the customizer listens to the displayer's "displayerParameters"
 * property and resynchronises the list from it.
 */
package de.pellerio.acop.displayers.selector;

import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.adapters.ConverterCustomizer;
import com.cosylab.gui.components.util.IconHelper;
import com.cosylab.gui.util.GUIUtilities;
import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.tools.AcopDisplayerParameters;
import de.pellerio.acop.displayers.tools.MultipleAcopDisplayer;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Subclasses supply the style panel, the factory for new entries and the array view of the current
 * entries.
 */
public abstract class MultipleConnectionCustomizer<T extends AcopDisplayerParameters> extends JPanel implements Customizer {
	
	private static final long serialVersionUID = 4596748128425127898L;
	/**
	 * Stays null until setObject runs; every add and remove path checks it to decide whether the
	 * change goes to the displayer or stays local.
	 */
	private MultipleAcopDisplayer<T> disp;
	private SelectorGUI selectorGUI;
	private JPanel selectorPanel;
	private JList<T> selectionList;
	private DefaultListModel<T> listModel;
	private JScrollPane selectionScroll;
	private JLabel selectedLabel;
	private JButton removeButton;
	private JTabbedPane tabPane;
	private ConverterCustomizer converterCustomizer;
	private JButton addButton;
	private JButton applyButton;
	private JPanel converterP;
	/**
	 * The list entry currently shown in the tabs, or null when the list has no selection; the
	 * selection listener writes it through setSelectedParameters.
	 */
	protected T selectedParameters;
	/**
	 * Mirrors the list model: every add, remove and sync path changes both together, so the two
	 * hold the same entries.
	 */
	protected List<T> displayerParameters;

	public MultipleConnectionCustomizer() {
		displayerParameters = new ArrayList<T>();
		// The lazy getters reached from here call the abstract getSettingsPanel during
		// construction, so a subclass implementation must work before the subclass's own field
		// initialisers have run.
		initialize();
	}

	private void initialize() {
		setLayout(new GridBagLayout());
		add(getSelectorPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(11, 11, 11, 11), 0, 0));
	}

	/**
	 * Column 0 holds the label, the list and Remove. Column 1 holds the tabs across rows 0 and 1,
	 * with the button row below them in row 2.
	 */
	private JPanel getSelectorPanel() {
		if (selectorPanel == null) {
			selectorPanel = new JPanel(new GridBagLayout());
			selectedLabel = new JLabel("Selected connections: ");
			GUIUtilities.setFixedSize(selectedLabel, new Dimension(200, 21));
			selectorPanel.add(selectedLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			selectorPanel.add(getSelectionScroll(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			selectorPanel.add(getRemoveButton(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
			selectorPanel.add(getCustomizerTabbedPane(), new GridBagConstraints(1, 0, 1, 2, 0.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 11, 0, 0), 0, 0));
			// the Apply button is only offered at design time
			if (Beans.isDesignTime()) {
				JPanel p = new JPanel(new GridBagLayout());
				p.add(getAddButton(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				p.add(getApplyButton(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				selectorPanel.add(p, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(10, 11, 0, 0), 0, 0));
			} else {
				// Outside design time, Add sits alone under the tabs.
				selectorPanel.add(getAddButton(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
			}
		}
		return selectorPanel;
	}

	/**
	 * Apply replaces the selected entry. It removes that entry, builds a fresh one from the
	 * current tab state, then selects the new one. It starts disabled and setSelectedParameters
	 * enables it.
	 */
	private JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton("Apply");
			applyButton.setEnabled(false);
			applyButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (MultipleConnectionCustomizer.this.selectedParameters != null) {
						if (MultipleConnectionCustomizer.this.disp != null) {
							MultipleConnectionCustomizer.this.disp
									.removeDisplayerParameters(MultipleConnectionCustomizer.this.selectedParameters);
						} else {
							MultipleConnectionCustomizer.this
									.removeDisplayerParameters(MultipleConnectionCustomizer.this.selectedParameters);
						}
						// If the new entry equals one already present, addDisplayerParameters adds
						// nothing, yet the entry is still selected and shown below.
						T param = MultipleConnectionCustomizer.this.generateAndAddDisplayerParameters();

						// Selecting the value fires the selection listener, which updates
						// selectedParameters and the Connection tab before the style panel is set
						// explicitly.
						MultipleConnectionCustomizer.this.getSelectionList().setSelectedValue(param, true);
						MultipleConnectionCustomizer.this.getSettingsPanel().setParameters(param);
					}
				}
			});
		}
		return applyButton;
	}

	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton("Remove", IconHelper.createIcon("icons/navigation/Minus16.gif"));
			removeButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// With multiple selection, every selected entry is removed, not just the
					// first. The selection listener enables this button only while an index is
					// selected.
					List<T> selected = MultipleConnectionCustomizer.this.getSelectionList().getSelectedValuesList();
					if (MultipleConnectionCustomizer.this.disp != null) {
						for (T p : selected) {
							MultipleConnectionCustomizer.this.disp.removeDisplayerParameters(p);
						}
					} else {
						for (T p : selected) {
							MultipleConnectionCustomizer.this.removeDisplayerParameters(p);
						}
					}
				}

			});
			removeButton.setEnabled(false);
		}
		return removeButton;
	}

	protected JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton("Add", IconHelper.createIcon("icons/navigation/Plus16.gif"));
			addButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Add requests run one at a time, in click order, on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The new entry is pushed to the style panel, but the list selection
							// is left unchanged.
							T param = MultipleConnectionCustomizer.this.generateAndAddDisplayerParameters();
							MultipleConnectionCustomizer.this.getSettingsPanel().setParameters(param);
						}
					});
				}
			});
			// Add is enabled later, either by the selector listeners when the connection
			// parameters are valid or by setSelectedParameters.
			addButton.setEnabled(false);
		}
		return addButton;
	}

	private JScrollPane getSelectionScroll() {
		if (selectionScroll == null) {
			selectionScroll = new JScrollPane(getSelectionList());
			selectionScroll.setPreferredSize(new Dimension(200, 200));
		}
		return selectionScroll;
	}

	/**
	 * Subclasses override this to change how entries look. The default renderer shows each value's
	 * toString.
	 */
	protected ListCellRenderer<Object> getListRenderer() {
		return new DefaultListCellRenderer();
	}

	protected JList<T> getSelectionList() {
		if (selectionList == null) {
			selectionList = new JList<>();
			selectionList.setModel(getModel());
			selectionList.setCellRenderer(getListRenderer());
			selectionList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (MultipleConnectionCustomizer.this.getSelectionList().getSelectedIndex() >= 0) {
						MultipleConnectionCustomizer.this.getRemoveButton().setEnabled(true);
					} else {
						MultipleConnectionCustomizer.this.getRemoveButton().setEnabled(false);
					}
					// getSelectedIndex gives the lowest selected index, so with a multiple
					// selection the tabs show the first selected entry.
					int sel = selectionList.getSelectedIndex();
					if (sel >= 0) {
						T parameters;
						parameters = MultipleConnectionCustomizer.this.getModel().getElementAt(sel);
						MultipleConnectionCustomizer.this.setSelectedParameters(parameters);

						MultipleConnectionCustomizer.this.getSelectorGUI()
								.setConnectionParameters(parameters.getConnectionParameters());
						MultipleConnectionCustomizer.this.getSettingsPanel().setParameters(parameters);
					} else {
						// Clearing the selection leaves Add and Apply enabled only if the selector
						// still holds valid connection parameters.
						MultipleConnectionCustomizer.this.setSelectedParameters(null);
					}
				}

			});
			selectionList.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					switch (e.getKeyCode()) {
					// The Delete key follows the same removal rules as the Remove button.
					case KeyEvent.VK_DELETE: {
						List<T> selected = MultipleConnectionCustomizer.this.selectionList.getSelectedValuesList();
						if (MultipleConnectionCustomizer.this.disp != null) {
							for (T p : selected) {
								MultipleConnectionCustomizer.this.disp.removeDisplayerParameters(p);
							}
						} else {
							for (T p : selected) {
								MultipleConnectionCustomizer.this.removeDisplayerParameters(p);
							}
						}
					}
						break;
					default:
						break;
					}
				}
			});
		}
		return selectionList;
	}

	/**
	 * Created on first use so that the list, the add paths and the remove paths share one model
	 * instance.
	 */
	private DefaultListModel<T> getModel() {
		if (listModel == null) {
			listModel = new DefaultListModel<T>();
		}
		return listModel;
	}

	protected JTabbedPane getCustomizerTabbedPane() {
		if (tabPane == null) {
			tabPane = new JTabbedPane();
			JPanel selectorP = new JPanel(new GridBagLayout());
			selectorP.add(getSelectorGUI(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(11, 11, 11, 11), 0, 0));
			JPanel customizerP = new JPanel(new GridBagLayout());
			customizerP.add(getSettingsPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(11, 11, 11, 11), 0, 0));
			// Kept in a field so setConverterTabEnabled can find this tab by identity.
			converterP = new JPanel(new GridBagLayout());
			converterP.add(getConverterPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(11, 11, 11, 11), 0, 0));
			
			tabPane.addTab("Connection", selectorP);
			tabPane.addTab("Style", customizerP);
			tabPane.addTab("Converter", converterP);
		}
		return tabPane;
	}
	
	protected ConverterCustomizer getConverterPanel() {
		if (converterCustomizer == null) {
			converterCustomizer = new ConverterCustomizer();
			converterCustomizer.setPreferredSize(new Dimension(200,200));
		}
		return converterCustomizer;
	}

	/**
	 * This is called on every selection, Add and Apply, and the first panel returned is the one
	 * placed in the Style tab. A subclass must therefore return the same instance each time, or
	 * updates go to a panel that is not shown.
	 */
	protected abstract MultipleDisplayerAbstractSettingsPanel<T> getSettingsPanel();

	protected SelectorGUI getSelectorGUI() {
		if (selectorGUI == null) {
			selectorGUI = new SelectorGUI();
			// Both listeners recompute whether Add is enabled from the selector's current
			// connection parameters.
			selectorGUI.addSelectorGUIListener(new SelectorGUIListener() {

				@Override
				public void selectionChanged(SelectorGUIEvent e) {
					MultipleConnectionCustomizer.this.getAddButton().setEnabled(
							SelectorUtilities.isConnectionParametersValid(selectorGUI.getConnectionParameters()));
					
				}
			});
			selectorGUI.addPropertyChangeListener("connectionParameters", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent e) {
					MultipleConnectionCustomizer.this.getAddButton().setEnabled(
							SelectorUtilities.isConnectionParametersValid(selectorGUI.getConnectionParameters()));
				}
			});
		}
		return selectorGUI;
	}

	/**
	 * May return null; addDisplayerParameters then ignores it, and the caller still receives null.
	 */
	protected abstract T generateParameters();

	private T generateAndAddDisplayerParameters() {
		T param = generateParameters();
		addDisplayerParameters(param);
		return param;
	}

	/**
	 * Null and duplicate entries, judged by equals, are ignored. The old array is captured before
	 * any change, so the property event carries before and after snapshots. If forwarding to the
	 * displayer throws, the error goes to the selector GUI, but the local entry stays added.
	 */
	private void addDisplayerParameters(T agp) {
		if (agp != null && !displayerParameters.contains(agp)) {
			T[] old = getDisplayerParameters();
			getModel().addElement(agp);
			displayerParameters.add(agp);
			if (disp != null)
				try {
					disp.addDisplayerParameters(agp);
				} catch (CommonException e1) {
					getSelectorGUI().handleException(e1);
				} catch (PropertyVetoException e1) {
					getSelectorGUI().handleException(e1);
				}
			firePropertyChange("displayerParameters", old, getDisplayerParameters());
		}

	}

	/**
	 * Works on local state only and never calls the displayer; callers use the displayer's remove
	 * method instead when one is attached.
	 */
	private void removeDisplayerParameters(T agp) {
		if (agp != null && displayerParameters.contains(agp)) {
			T[] old = getDisplayerParameters();
			getModel().removeElement(agp);
			displayerParameters.remove(agp);
			firePropertyChange("displayerParameters", old, getDisplayerParameters());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setObject(Object bean) {
		// The bean must be a MultipleAcopDisplayer or the cast throws. Each call registers one
		// more listener on the displayer.
		this.disp = (MultipleAcopDisplayer<T>) bean;
		this.getSelectorGUI().setObject(bean);
		setDisplayerParameters(disp.getDisplayerParameters());
		this.disp.addPropertyChangeListener("displayerParameters", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {

				if (!"displayerParameters".equals(evt.getPropertyName())) {
					return;
				}
				setDisplayerParameters(disp.getDisplayerParameters());

			}
		});
	}

	public abstract T[] getDisplayerParameters();

	/**
	 * Example: local entries [A, B, C] and given [B, D]. B is struck from toBeRemoved and D goes
	 * to toBeAdded, so A and C are removed and D is appended, giving [B, D]. A duplicate B in the
	 * input lands in toBeAdded but is skipped by the contains check. A null argument changes
	 * nothing and fires no event.
	 */
	public void setDisplayerParameters(T[] parameters) {
		if (parameters == null)
			return;
		T[] old = getDisplayerParameters();
		// synchronize the list with the given parameters: drop what is gone, add what is new
		ArrayList<T> toBeRemoved = new ArrayList<T>();
		if (displayerParameters != null) {
			for (T cp : displayerParameters) {
				toBeRemoved.add(cp);
			}
		}
		ArrayList<T> toBeAdded = new ArrayList<T>();
		for (T p : parameters) {
			if (toBeRemoved.contains(p)) {
				toBeRemoved.remove(p);
			} else {
				toBeAdded.add(p);
			}
		}
		for (T p : toBeRemoved) {
			getModel().removeElement(p);
			displayerParameters.remove(p);
		}
		for (T p : toBeAdded) {
			if (!displayerParameters.contains(p)) {
				getModel().addElement(p);
				displayerParameters.add(p);
			}
		}
		firePropertyChange("displayerParameters", old, getDisplayerParameters());
	}

	/**
	 * Add and Apply are disabled only when nothing is selected and the selector's connection
	 * parameters are also invalid. The converter editor receives a clone of the selected entry's
	 * converter. If cloning is unsupported, the stack trace is printed and the entry's own
	 * converter is shown instead.
	 */
	protected void setSelectedParameters(T selected) {
		selectedParameters = selected;
		if (selectedParameters == null
				&& !SelectorUtilities.isConnectionParametersValid(getSelectorGUI().getConnectionParameters())) {
			getApplyButton().setEnabled(false);
			getAddButton().setEnabled(false);
			this.getConverterPanel().setConverter(null);
		} else {
			getApplyButton().setEnabled(true);
			getAddButton().setEnabled(true);
			if(this.selectedParameters != null && this.selectedParameters.getConverter() != null) {
				Converter c = selectedParameters.getConverter();
				try {
					c = (Converter)c.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				this.getConverterPanel().setConverter(c);
			} else {
				this.getConverterPanel().setConverter(null);
			}
		}
	}
	
	/**
	 * Finds the Converter tab by its panel rather than by a fixed index.
	 */
	public void setConverterTabEnabled(boolean enabled) {
		for(int i = 0; i < tabPane.getComponentCount(); i++) {
			if(tabPane != null && tabPane.getComponentAt(i).equals(converterP)) {
				tabPane.setEnabledAt(i,enabled);
				break;
			}
		}
	}

	/**
	 * Fills only the Connection tab; the entry list is unchanged until Add or Apply.
	 */
	public void applyConnectionParameters(ConnectionParameters p) {
		getSelectorGUI().setConnectionParameters(p);
	}
	
	/**
	 * Returns null until setObject has attached a displayer.
	 */
	protected MultipleAcopDisplayer<T> getDisplayer() {
		return disp;
	}
}
