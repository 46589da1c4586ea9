package com.jalvelio.ui.options;

import com.jalvelio.common.StringResource;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds the OK and Cancel buttons. Both stay null until createOkCancelButtons runs, so every
 * lookup and the enable toggle must cope with null.
 */
class ButtonPanel extends JPanel {

	static final String OK_ACTION = "OK_ACTION";
	static final String CANCEL_ACTION = "CANCEL_ACTION";
	private final StringResource strRes;

	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Construct a button panel with FlowLayout alignment.
	 * 
	 * @param strRes bundle manager
	 * @param align layout align
	 */
	ButtonPanel(StringResource strRes, int align) {
		this.strRes = strRes;
		setLayout(new FlowLayout(align));
	}

	/**
	 * Get button by action. <p>
	 *    
	 * Currently two buttons are supported:
	 * <ul>
	 *    <li> {@link #OK_ACTION}
	 *    <li> {@link #CANCEL_ACTION}
	 * </ul>
	 * 
	 * @param action string action
	 * @return button or null if not existing
	 */
	JButton getButtonByAction(String action) {
		// A null action throws NullPointerException here; any action other than the two constants
		// yields null.
		if(action.equals(OK_ACTION)) { 
			return okButton;
		}
		if(action.equals(CANCEL_ACTION)) { 
			return cancelButton; 
		}
		return null;
	}

	/** 
	 * Constructs and adds an Ok and a Cancel button 
	 * to this button jPanel.
	 * 
	 * @param listener listener to receive action event when button is pressed
	 */
	void createOkCancelButtons(ActionListener listener) {
					
		this.okButton = createOkButton(listener);
		this.cancelButton = createCancelButton(listener);
		
		add(okButton);
		add(cancelButton);
		
		ArrayList<JComponent> list = new ArrayList<JComponent>(3);
		list.add(cancelButton);
		list.add(okButton);
		
		// Both buttons get the larger of their preferred sizes, so labels of different lengths
		// still give equal-width buttons.
		equalizeComponentSizes(list);
		list.clear();
	}
	
	/**
	 * Create a cancel button
	 */
	private JButton createCancelButton(ActionListener listener) {
		JButton cancelButton = new JButton(strRes.getString("ui.cancel"));
		cancelButton.addActionListener(listener);
		// The Cancel mnemonic is the label's first character, while OK reads its own
		// "ui.ok.mnemonic" key. An empty string throws StringIndexOutOfBoundsException here.
		cancelButton.setMnemonic(strRes.getString("ui.cancel").charAt(0));
		cancelButton.setActionCommand(CANCEL_ACTION);
		return cancelButton;
	}

	/**
	 * Create an ok button
	 */
	private JButton createOkButton(ActionListener listener) {
		JButton okButton = new JButton(strRes.getString("ui.ok"));
		okButton.addActionListener(listener);
		okButton.setActionCommand(OK_ACTION);
		okButton.setMnemonic(strRes.getString("ui.ok.mnemonic").charAt(0));
		return okButton;
	}
	
	/**
	 * Set all buttons in this panel enabled/disabled
	 * 
	 * @param enabled true to enable, otherwise false
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The null check allows this before the buttons exist; those calls then affect only the
		// panel.
		super.setEnabled(enabled);
		for (JButton button : new JButton[]{okButton, cancelButton}) {		
			if(button != null) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * Fit components in a List to be the same maximum dimension.  
	 * 
	 * Determine the components with the maximum size of all the List components then set all the 
	 * List components to the same size.
	 * @param components Components will have the max width/height applied to all.
	 */
	public static void equalizeComponentSizes(List<JComponent> components) {
		//Take the maximum size from all passed components and set each component to that size.
		Dimension maxPreferred = new Dimension(0,0);
		
		JComponent oneComponent = null;
		Dimension thisPreferred = null;
		int i = 0;

		// Example: preferred sizes 60x25 and 80x23 give 80x25 for every component. An empty list
		// leaves the sizes untouched.
		for(i=0;i<components.size();i++) {
			oneComponent = components.get(i);
			thisPreferred = oneComponent.getPreferredSize();
			maxPreferred.width = Math.max(maxPreferred.width, (int)thisPreferred.getWidth());
			maxPreferred.height = Math.max(maxPreferred.height, (int)thisPreferred.getHeight());
		}
		
		for(i=0;i<components.size();i++) {
			oneComponent = components.get(i);
			// Each component gets its own copy, so changing one component's size never changes
			// another's.
			oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
			//Maximum is not really necessary in this particular class but added for completeness.
			oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
		}
	}
	
}
