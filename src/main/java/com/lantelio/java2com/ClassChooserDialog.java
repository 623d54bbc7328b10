/*
 * Modal AWT dialog for editing a list of class names kept in a StringBuffer that the caller
 * supplies. The constructor splits the buffer's current text into tokens and shows them in a
 * sorted List. It then registers this object as the listener for every control. Add is enabled
 * only while the typed name can be loaded with Class.forName, and Remove once an entry has been
 * chosen. OK rewrites the same buffer from the list, so the caller reads the outcome there after
 * the modal dialog closes; Cancel leaves the buffer as it was.
 */
package com.lantelio.java2com;

import java.awt.Button;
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

class ClassChooserDialog extends Dialog implements ItemListener, ActionListener, TextListener {

    /**
     * Holds the tokens parsed in the constructor and is used only to seed classList; later edits
     * change classList alone.
     */
    private Vector classNames = new Vector();
    private TextField nameField = new TextField();
    private List classList = new List(15);
    private Button removeButton = new Button(Messages.REMOVE);
    private Button addButton = new Button(Messages.ADD);
    private Button okButton = new Button(Messages.OK);
    private Button cancelButton = new Button(Messages.CANCEL);
    /**
     * Shared with the caller and written only when OK is pressed.
     */
    StringBuffer result;

    ClassChooserDialog(Frame owner, StringBuffer result) {
        super(owner, true);
        this.result = result;
        this.setTitle(Messages.CLASS_DIALOG_TITLE);
        // result + "" takes the buffer's current text as a String before it is split.
        StringTokenizer tokens = new StringTokenizer(result + "", xorDecode(""));
        while (tokens.hasMoreTokens()) {
            classNames.addElement(tokens.nextToken());
        }

        GridBagConstraints constr = new GridBagConstraints();
        constr.fill = GridBagConstraints.BOTH;
        constr.gridwidth = GridBagConstraints.REMAINDER;
        constr.weightx = 1.0;


        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        Label fieldLabel = new Label(Messages.NEW_NAME);
        layout.setConstraints(fieldLabel, constr);
        add(fieldLabel);

        layout.setConstraints(nameField, constr);
        add(nameField);

        Label classChoiceLabel = new Label(Messages.EXISTING_CLASSES_INTERFACES);
        layout.setConstraints(classChoiceLabel, constr);
        add(classChoiceLabel);

        layout.setConstraints(classList, constr);
        add(classList);

        Panel buttonPanel = new Panel(new FlowLayout());
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        layout.setConstraints(buttonPanel, constr);
        add(buttonPanel);

        // Each name goes through addSorted, so duplicates collapse and the list ends up in
        // ascending order whatever order the buffer held.
        for (Enumeration e = classNames.elements(); e.hasMoreElements();) {
            addSorted(e.nextElement() + "");
        }

        classList.addItemListener(this);
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        nameField.addTextListener(this);

        // Add waits for a loadable name and Remove waits for a selection, so both start disabled.
        addButton.setEnabled(false);
        removeButton.setEnabled(false);

        pack();
    }


    /**
     * in response to changes in namefield
     */
    public void textValueChanged(TextEvent e) {
        String className = nameField.getText().trim();
        if (className.length() != 0) {
            try {
                // Loading is the validity test: any exception, such as ClassNotFoundException,
                // falls through and disables Add. Class.forName also initializes the class it
                // loads.
                Class.forName(className);
                addButton.setEnabled(true);
                return;
            } catch (Exception e2) {

            }
        }
        addButton.setEnabled(false);
    }


    /**
     * add a classname into the sorted list
     *
     * @return position of added or existing classname in the list
     */
    int addSorted(String className) {
        // Linear insertion by String.compareTo, which is case-sensitive. Example: with [A, C],
        // adding "B" passes "A", then sees "B" < "C", inserts at 1 and returns 1. Adding "C"
        // returns 1 with no insert, and adding "D" appends and returns 2.
        for (int i = 0, n = classList.getItemCount(); i < n; i++) {
            String item = classList.getItem(i);
            if (className.equals(item)) {
                return i;
            }
            if (className.compareTo(item) < 0) {
                classList.addItem(className, i);
                return i;
            }
        }
        classList.add(className);
        return classList.getItemCount() - 1;
    }


    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == classList) {
            // Enables Remove for any item event from the list, whether it selects or deselects an
            // entry.
            removeButton.setEnabled(true);
        }
    }


    /**
     * process add, remove, cancel and ok buttons
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // Clears the buffer before rebuilding it, so it holds exactly the listed names, each
            // followed by one space, including the last.
            result.setLength(0);
            for (int i = 0, n = classList.getItemCount(); i < n; i++) {
                result.append(classList.getItem(i) + " ");
            }
            dispose();
            return;
        }
        if (e.getSource() == cancelButton) {
            dispose();
            return;
        }
        if (e.getSource() == addButton) {
            String className = nameField.getText().trim();
            // Adds the trimmed text. addSorted ignores a name that is already listed, and Remove's
            // state is not changed here.
            addSorted(className);
        }
        if (e.getSource() == removeButton) {
            int selectedItem = classList.getSelectedIndex();
            classList.remove(selectedItem);
            // select either an item with the same index, or the last item in list
            if (selectedItem >= classList.getItemCount()) {
                selectedItem = classList.getItemCount() - 1;
            }
            // if the list is empty, disable remove button
            if (selectedItem >= 0) {
                classList.select(selectedItem);
            } else {
                removeButton.setEnabled(false);
            }
        }
    }

    /**
     * XORs each character with the key character at index i % 5, cycling through the key. Applying
     * it twice with the same key gives back the input.
     */
    private static String xorDecode(String cryptoText) {

        char[] key = new char[]{'&','O','P','U','"',};
        char[] data = cryptoText.toCharArray();

        for(int i = 0, mx = data.length; i < mx; i++){
            data[i] ^= key[i % key.length];
        }
        return new String(data);
    }

}
