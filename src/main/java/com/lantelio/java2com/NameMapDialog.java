/*
 * Presents a modal AWT dialog over two Hashtables that the caller owns. The Class keys of classMap
 * fill a sorted class pulldown, and its ComWrapperBuilder values supply each class's methods and
 * fields. Each memberMap pair is shown as a text line in the sorted nameChangesList. That list
 * text is the working state: the Add buttons create or replace lines and Remove deletes them. Only
 * Close parses the lines back into memberMap after clearing it, and Cancel disposes without
 * writing either table. reflectedMembers must stay index-aligned with memberChoice so that a
 * member mapping picks the right reflected object.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *This class creates the modal dialog which maps Java classes/interfaces and their members to COM names.
 *The pulldown (Choice classChoice) is used to select one of the Java classes/interfaces in the 
 *project.  If no class is selected, the member name is typed in a text field.  If a class is
 *selected, one of its methods or fields is chosen from a pulldown list box (Choice memberChoice).
 *Then pressing the Add Class Name Map or Add Member Name Map button adds the map to the
 *list of existing name changes.
 *The maps are exchanged with the calling object through the Hashtables, classMap and memberMap:
 *		classMap maps Java Class objects to their ComWrapperBuilder descriptions.
 *		memberMap maps names of Java classes/interfaces and members to the corresponding COM names.
 */
class NameMapDialog extends Dialog implements ItemListener, ActionListener, TextListener {

	/**
	 * Only read here: its keys seed classChoice and its values are looked up when a class is
	 * picked.
	 */
	private Hashtable classMap;
	/**
	 * Read in the constructor and rebuilt from the list text when Close is pressed.
	 */
	private Hashtable memberMap;
	/**
	 * Holds Method objects and then Field objects, in the same order as the memberChoice items. It
	 * is null while no class is selected.
	 */
	private Vector reflectedMembers;
	private Choice classChoice = new Choice();
	private Choice memberChoice = new Choice();
	private TextField memberNameField = new TextField();
	/**
	 * A CardLayout holder that shows either the free-text member field or the member pulldown,
	 * depending on whether a class is selected.
	 */
	Panel memberPanel = new Panel();
	
	private TextField comNameField = new TextField();
	private List nameChangesList = new List(15);
	
	private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
	private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
	private Button removeButton = new Button(Messages.REMOVE_SELECTED);
	private Button closeButton = new Button(Messages.CLOSE);
	private Button cancelButton = new Button(Messages.CANCEL);
	
	NameMapDialog(Frame parent, Hashtable classMap, Hashtable memberMap) {
		super(parent, true);

		setTitle(Messages.NAMES_DIALOG_TITLE);
		
		this.classMap = classMap;
		this.memberMap = memberMap;
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;

		GridBagLayout gb = new GridBagLayout();
		setLayout(gb);

		Container classChoicePanel = new Panel(new BorderLayout());
		classChoicePanel.add(new Label(Messages.JAVA_CLASS_INTERFACE), unscramble(""));
		classChoicePanel.add(classChoice, unscramble(""));
		gb.setConstraints(classChoicePanel, constraints);
		add(classChoicePanel);

		Container memberChoicePanel = new Panel(new BorderLayout());
		memberChoicePanel.add(new Label(Messages.MEMBER), unscramble(""));
		
		memberPanel.setLayout(new CardLayout());
		memberPanel.add(unscramble(""), memberNameField);
		memberPanel.add(unscramble(""), memberChoice);
		
		memberChoicePanel.add(memberPanel, unscramble(""));
		
		gb.setConstraints(memberChoicePanel, constraints);
		add(memberChoicePanel);

		Container comNamePanel = new Panel(new BorderLayout());
		comNamePanel.add(new Label(Messages.COM_NAME), unscramble(""));
		comNamePanel.add(comNameField, unscramble(""));
		gb.setConstraints(comNamePanel, constraints);
		add(comNamePanel);
		
		Container namePanel = new Panel(new FlowLayout());
		namePanel.add(addClassButton);
		namePanel.add(addMemberButton);
		gb.setConstraints(namePanel, constraints);
		add(namePanel);

		Label existingNameChangesLabel = new Label(Messages.EXISTING_NAME_CHANGES);
		gb.setConstraints(existingNameChangesLabel, constraints);
		add(existingNameChangesLabel);
		
		gb.setConstraints(nameChangesList, constraints);
		add(nameChangesList);

		Container buttonPanel = new Panel(new FlowLayout());

		buttonPanel.add(removeButton);
		buttonPanel.add(closeButton);
		buttonPanel.add(cancelButton);

		gb.setConstraints(buttonPanel, constraints);
		add(buttonPanel);
		
		// The empty first entry means no class is selected, the state in which members are typed
		// by hand, and the handlers test for it with equals("").
		classChoice.add("");
		
		// Each key is cast to Class, so classMap must contain only Class keys.
		for (Enumeration e = classMap.keys(); e.hasMoreElements(); )
			insertClassChoice(((Class)(e.nextElement())).getName());
		
		for (Enumeration e = memberMap.keys(); e.hasMoreElements(); ) {
			// Each memberMap entry becomes one list line that joins the key text to its value.
			// Whether the key contains a space decides which form that line takes.
			String key = e.nextElement() + "";
			String value = key;
			if (key.indexOf(" ") == -1) {
				value = unscramble("") + value;
			}
			insertNameChange(value + unscramble("") + memberMap.get(key));
		}
		
		classChoice.addItemListener(this);
		memberChoice.addItemListener(this);
		nameChangesList.addItemListener(this);
		
		addClassButton.addActionListener(this);
		addMemberButton.addActionListener(this);
		removeButton.addActionListener(this);
		closeButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		comNameField.addTextListener(this);
		memberNameField.addTextListener(this);

		// All three buttons start disabled because nothing has been typed or selected yet.
		addClassButton.setEnabled(false);
		addMemberButton.setEnabled(false);
		removeButton.setEnabled(false);

		pack();
	}

	/**
	 * With no class selected, only a member mapping is possible, and it needs a valid typed member
	 * name plus a valid COM name. With a class selected, a class mapping needs only a valid COM
	 * name. A member mapping also needs a memberChoice selection, whose index is -1 when the
	 * pulldown is empty.
	 */
	public void textValueChanged(TextEvent e) {
		boolean comNameValid = isValidComName();
		
		if (classChoice.getSelectedItem().equals(""))   {
			addClassButton.setEnabled(false);
			addMemberButton.setEnabled(isValidMemberName() && comNameValid);
			return;
		}

		//A class Choice is selected: a member name is valid once a member is selected
		addClassButton.setEnabled(comNameValid);
		addMemberButton.setEnabled(comNameValid && (memberChoice.getSelectedIndex() >= 0));
	}
	
	/**
	 * The text is trimmed, empty text is rejected, and every character must satisfy
	 * Character.isJavaIdentifierPart, so getName passes and get.Name fails at the dot.
	 */
	private boolean isValidMemberName() {
		boolean retVal = true;
		char[] chars = memberNameField.getText().trim().toCharArray();
		if (chars.length == 0)
			return false;
		for (int i = 0; i < chars.length; i++)
			if (!Character.isJavaIdentifierPart(chars[i])) {
				retVal = false;
				break;
			}
		return retVal;
	}
	
	/**
	 * Applies the same character rule as isValidMemberName, here to the COM name field.
	 */
	private boolean isValidComName() {
		boolean retVal = true;
		char[] chars = comNameField.getText().trim().toCharArray();
		if (chars.length == 0)
			return false;
		for (int i = 0; i < chars.length; i++)
			if (!Character.isJavaIdentifierPart(chars[i])) {
				retVal = false;
				break;
			}
		return retVal;
	}
	
	/**
	 * Inserts before the first greater item, with no duplicate check. Any non-empty name compares
	 * greater than the empty entry, so that entry stays at index 0.
	 */
	void insertClassChoice(String classname) {
		for (int i = 0, c = classChoice.getItemCount(); i < c; ++i) {
			if (classname.compareTo(classChoice.getItem(i)) < 0) {
				classChoice.insert(classname, i);
				return;
			}
		}
		classChoice.add(classname);
	}
	
	/**
	 * Inserts in sorted order and returns the new index so that callers can select the line.
	 * Callers remove any line with the same key before calling it.
	 */
	int insertNameChange(String nameChange) {
		int i = 0;
		for (int c = nameChangesList.getItemCount(); i < c; ++i) {
			if (nameChange.compareTo(nameChangesList.getItem(i)) < 0) {
				nameChangesList.addItem(nameChange, i);
				return i;
			}
		}
		nameChangesList.add(nameChange);
		return nameChangesList.getItemCount() - 1;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == closeButton) {
			
			// Clearing first makes the table mirror the list exactly, so lines removed in the
			// dialog disappear from memberMap.
			memberMap.clear();
			String[] currentChanges = nameChangesList.getItems();
			for (int i = 0; i < currentChanges.length; i++) {
				String key = currentChanges[i].substring(0, currentChanges[i].indexOf(unscramble("")));
				if (key.startsWith(unscramble("")))
					key = key.substring(2);
				String value = currentChanges[i].substring(currentChanges[i].indexOf(unscramble("")) + 3);
				value = value.substring(0, value.length() - 1);
				memberMap.put(key, value);
			}
			
			dispose();
			return;
		}
			
		// Because edits live only in the list until Close, cancelling leaves both tables as they
		// were passed in.
		if (e.getSource() == cancelButton) {
			dispose();
			return;
		}
		
		if (e.getSource() == addClassButton) {
			// Class.toString prefixes the kind to the name, giving keys such as "class
			// java.util.Vector" or "interface java.lang.Runnable". If loading fails, the list is
			// left unchanged.
			String className = classChoice.getSelectedItem();
			try { 
				//Use the string form of the loaded Class object as the key
				className = Class.forName(className).toString() + "";
				String[] currentChanges = nameChangesList.getItems();
				
				boolean keyFound = false;
				int i = 0;
				
				//We can replace or add Java class name mappings, but we can't have multiple COM names for Java classes
				for (int max = currentChanges.length; i < max; ++i)
					if (currentChanges[i].startsWith(className + unscramble(""))) {
						keyFound = true;
						break;
					}
				if (keyFound) {
					//delete current mapping and map to new COM name 
					nameChangesList.remove(i);
				}
				
				// The new line is selected, and Remove is enabled, so Remove acts on the mapping
				// just added.
				int index = 	insertNameChange(className + unscramble("") + comNameField.getText().trim() + "");
				nameChangesList.select(index);
				removeButton.setEnabled(true);
				
			} catch (ClassNotFoundException ex) {}
		}
		
		if (e.getSource() == addMemberButton) {
			boolean keyFound = false;
			int i = 0;
			// The member key comes from the typed text when no class is selected. Otherwise it is
			// the string form of the chosen Method or Field, which carries its full signature, for
			// example "public int java.lang.String.length()".
			String className = classChoice.getSelectedItem();
			String memberName = "";
			
			if (className.equals("")) {
				memberName = unscramble("") + memberNameField.getText();
			} 
			else {
				// This relies on itemStateChanged having filled memberChoice and reflectedMembers
				// in the same order.
				memberName = reflectedMembers.elementAt(memberChoice.getSelectedIndex()) + "";
			}
			
			memberName = memberName + unscramble(""); 
				
			String[] currentChanges = nameChangesList.getItems();
			// Any line starting with the same key is dropped before the new one is inserted, which
			// keeps one COM name per member.
			for (int max = currentChanges.length; i < max; ++i)
					if (currentChanges[i].startsWith(memberName)) {
						keyFound = true;
						break;
					}
			if (keyFound) {
				//delete current mapping and map to new COM name 
				nameChangesList.remove(i);
			}
				
			int index = insertNameChange(memberName + "" + comNameField.getText().trim() + "");
			nameChangesList.select(index);
			removeButton.setEnabled(true);
		}
		
		if (e.getSource() == removeButton) {
			// Mirrors the removal in ClassListDialog: the selection moves to the same index or to
			// the last item, and an empty list disables Remove.
			int element = nameChangesList.getSelectedIndex();
			nameChangesList.remove(element);
			if (element >= nameChangesList.getItemCount())
				element = nameChangesList.getItemCount() - 1;
			if (element >= 0) {
				nameChangesList.select(element);
			} else {
				removeButton.setEnabled(false);
			}
		}
			
	}

	public void itemStateChanged(ItemEvent e) {
		
		if (e.getSource() == classChoice) {
			// A class change discards the COM name, the member items and the reflected objects, so
			// no stale member from the previous class can be mapped.
			comNameField.setText("");
			memberChoice.removeAll();
			reflectedMembers = null;
			
			String className = classChoice.getSelectedItem();
			
			if (className.equals("")) { 		
				//user selected an empty line so disable class name
				((CardLayout)memberPanel.getLayout()).show(memberPanel, unscramble(""));
				addClassButton.setEnabled(false);
				return;
			}

			// A real class is selected, so the member pulldown card is shown in place of the text
			// field.
			addClassButton.setEnabled(true);
			((CardLayout)memberPanel.getLayout()).show(memberPanel, unscramble(""));
			
			try {
				Class cls =  Class.forName(className);
				// The builder is found by looking up the loaded Class in classMap, so the lookup
				// depends on that Class being equal to the stored key.
				ComWrapperBuilder builder = (ComWrapperBuilder)classMap.get(cls);
				Vector methods = builder.getMethods();
				reflectedMembers = new Vector();

				// Methods and then fields are appended to both memberChoice and reflectedMembers
				// in lockstep. Method labels are the method name followed by text cut from the
				// method's string form.
				for (Enumeration i = methods.elements(); i.hasMoreElements(); ) {
					Method m = (Method)(i.nextElement());
					String s = m + "";
					s = s.substring(s.indexOf(""));
					s = s.substring(0, s.indexOf("") + 1);
					memberChoice.add(m.getName() + s);
					reflectedMembers.addElement(m);
				}
				for (Enumeration i = builder.getFields().elements(); i.hasMoreElements(); ) {
					Field f = (Field)(i.nextElement());
					memberChoice.add(f.getName());
					reflectedMembers.addElement(f);
				}	
				
			}
			catch (ClassNotFoundException ex) {}
			
			addClassButton.setEnabled(true);
		}
		else if (e.getSource() == memberChoice) {
			// Picking another member clears the COM name so that a new one must be entered for it.
			comNameField.setText("");
		}
		else if (e.getSource() == nameChangesList) {
			// Remove stays enabled only while a list line is selected.
			removeButton.setEnabled(nameChangesList.getSelectedIndex() >= 0);
		}
		
	}

	/**
	 * Uses the same position-modulo-5 XOR scheme as ClassListDialog, but with its own five
	 * constants.
	 */
	private static String unscramble(String s) {
		char i[] = s.toCharArray();
		int len = i.length;
		for (int x = 0; x < len; x++) {
			switch (x%5) {
				case 0: i[x] ^= (char) 0x44; break;
				case 1: i[x] ^= (char) 0x28; break;
				case 2: i[x] ^= (char) 0x72; break;
				case 3: i[x] ^= (char) 0x17; break;
				default: i[x] ^= (char) 0x06; break;
			}
		}
		return new String(i);
	}

}
