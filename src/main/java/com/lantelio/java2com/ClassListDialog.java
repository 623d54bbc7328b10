/*
 * Presents a modal AWT dialog for editing a list of class names held in a StringBuffer that the
 * caller owns. The constructor splits the buffer's text into tokens and inserts each one into an
 * alphabetically ordered list. It then registers this object as the listener for every control and
 * disables Add and Remove until the input allows them. Typing a name enables Add only when
 * Class.forName can load that name, and selecting a list item enables Remove. OK rewrites the
 * buffer with the list entries and disposes the dialog, while Cancel disposes it and leaves the
 * buffer untouched.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *This class creates a modal dialog with the selected classes/interfaces in the project
 *listed in a list.  Classes and interfaces can be added, kept sorted alphabetically,
 *or removed from the project.
 *StringBuffer resultBuffer contains on return all the elements (classes/interfaces), each
 *element followed by a space.
 */
class ClassListDialog extends Dialog implements ItemListener, ActionListener, TextListener {

	/**
	 * Holds the tokens parsed from the incoming buffer and only seeds classList, so after
	 * construction the list alone holds the edited names.
	 */
	private Vector classNames = new Vector(); 
	private TextField newNameField = new TextField();
	private List classList = new List(15);
	private Button removeButton = new Button(Messages.REMOVE);
	private Button addButton = new Button(Messages.ADD);
	private Button okButton = new Button(Messages.OK);
	private Button cancelButton = new Button(Messages.CANCEL);
	
	/**
	 * The caller's buffer is read once at construction and overwritten only when OK is pressed.
	 */
	StringBuffer resultBuffer;
	
	ClassListDialog(Frame parent, StringBuffer resultBuffer) {
		// Passing true makes the dialog modal, so showing it blocks the caller until dispose runs.
		super(parent, true);

		this.resultBuffer = resultBuffer;
		
		setTitle(Messages.CLASS_DIALOG_TITLE);

		
		// Appending "" turns the buffer's current contents into a String for the tokenizer.
		StringTokenizer stringTokenizer = new StringTokenizer(resultBuffer + "", unscramble(""));
		while (stringTokenizer.hasMoreTokens()) {
			classNames.addElement(stringTokenizer.nextToken());
		}

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;

		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);

		Label l = new Label(Messages.NEW_NAME);
		gb.setConstraints(l, constraints);
		add(l);

		gb.setConstraints(newNameField, constraints);
		add(newNameField);

		l = new Label(Messages.EXISTING_CLASSES_INTERFACES);
		gb.setConstraints(l, constraints);
		add(l);

		gb.setConstraints(classList, constraints);
		add(classList);

		Container buttonPanel = new Panel(new FlowLayout());

		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		gb.setConstraints(buttonPanel, constraints);
		add(buttonPanel);

		// Repeated tokens collapse into one entry because insertSorted returns the existing index
		// for an equal name instead of adding it again.
		for (Enumeration e = classNames.elements(); e.hasMoreElements(); )
			insertSorted(e.nextElement().toString());
		
		classList.addItemListener(this);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		newNameField.addTextListener(this);
		
		// At this point neither button has a valid target: the name field is empty and no list
		// item is selected.
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		
		pack();
	}

	public void textValueChanged(TextEvent e) {
		// The text is trimmed, so surrounding spaces neither block loading nor reach the list.
		String className = newNameField.getText().trim();
		if (className.length() != 0) {
			try {
				// only names of loadable classes can be added
				Class.forName(className);
				addButton.setEnabled(true);
				return;
			}
			catch(Exception x) {}
		}
		// This line is reached for empty text and for any exception thrown by Class.forName, so
		// Add stays disabled until the typed name loads.
		addButton.setEnabled(false);
	}
	
	/**
	 * Scans the list linearly and inserts before the first greater item, returning the index where
	 * the name now sits. For example, with [a.B, c.D], inserting b.X compares greater than a.B, is
	 * less than c.D, and lands at 1. String.compareTo orders by character code, so uppercase names
	 * sort before lowercase ones.
	 */
	int insertSorted(String classname) {
		int i = 0;
		for (int c = classList.getItemCount(); i < c; ++i) {
			String item = classList.getItem(i);
			if (classname.equals(item))
				return i;
			if (classname.compareTo(classList.getItem(i)) < 0) {
				classList.addItem(classname, i);
				return i;
			}
		}
		classList.add(classname);
		return classList.getItemCount() - 1;
	}
	
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == classList)
			removeButton.setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == okButton) { 
			// Clearing the buffer first makes it hold exactly the list, in display order, each
			// name followed by a space.
			resultBuffer.setLength(0);
			int i = 0; 
			for (int c = classList.getItemCount(); i < c; ++i) { 
				resultBuffer.append(classList.getItem(i) + " "); 
			}
			dispose();
			return;
		}
			
		if (e.getSource() == cancelButton) {
			dispose();
			return;
		}
		
		// Add is enabled only after textValueChanged loaded this name, and a name already present
		// is not duplicated.
		if (e.getSource() == addButton) {
			String className = newNameField.getText().trim();
			insertSorted(className);
		}
		
		if (e.getSource() == removeButton) {
			// After removal, the selection moves to the item that slid into the same index, or to
			// the new last item. For example, removing index 2 of 3 leaves 2 items, so index 1 is
			// selected. An empty list disables Remove.
			int element = classList.getSelectedIndex();
			classList.remove(element);
			if (element >= classList.getItemCount())
				element = classList.getItemCount() - 1;
			if (element >= 0) {
				classList.select(element);
			} else {
				removeButton.setEnabled(false);
			}
		}
			
	}

	/**
	 * XORs each character with one of five constants chosen by its position modulo 5, so applying
	 * the method to its own result restores the input.
	 */
	private static String unscramble(String s) {
		char i[] = s.toCharArray();
		int len = i.length;
		for (int x = 0; x < len; x++) {
			switch (x%5) {
				case 0: i[x] ^= (char) 0x48; break;
				case 1: i[x] ^= (char) 0x54; break;
				case 2: i[x] ^= (char) 0x66; break;
				case 3: i[x] ^= (char) 0x12; break;
				default: i[x] ^= (char) 0x7c; break;
			}
		}
		return new String(i);
	}

}
