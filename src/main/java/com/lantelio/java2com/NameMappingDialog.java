/*
 * Modal dialog for editing a shared table that maps Java classes and members to COM names. The
 * constructor fills a class Choice from the Class keys of classInfos, and a sorted List with one
 * text entry per mapping in nameMappings. The user picks a class and a member, or types a member
 * name when no class is chosen, enters a COM name and adds an entry. Entries live only as text in
 * changeList until Close parses each one back into a key and a value and refills nameMappings.
 * Cancel disposes without touching the table.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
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

class NameMappingDialog extends Dialog implements ItemListener, ActionListener, TextListener {

    /**
     * classInfos maps Class objects to ComWrapperBuilder instances, as the casts below show.
     * nameMappings belongs to the caller and is cleared and refilled only on Close.
     */
    private Hashtable classInfos, nameMappings;
    private Choice classChoice = new Choice();
    /**
     * Kept parallel to memberChoice: index i holds the Method or Field shown at choice index i,
     * methods first and then fields. It is null until a class is chosen, and is reset to null
     * whenever the class changes.
     */
    private Vector members;
    private Choice memberChoice = new Choice();
    private TextField memberField = new TextField();
    /**
     * Uses a CardLayout to swap between memberField, for free-text member names, and memberChoice,
     * for members of the chosen class.
     */
    Panel cardPanel = new Panel();
    private TextField comNameField = new TextField();
    private List changeList = new List(15);
    private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
    private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
    private Button removeButton = new Button(Messages.REMOVE_SELECTED);
    private Button closeButton = new Button(Messages.CLOSE);
    private Button cancelButton = new Button(Messages.CANCEL);

    NameMappingDialog(Frame owner, Hashtable classInfos, Hashtable nameMappings) {
        super(owner, true);

        this.setTitle(Messages.NAMES_DIALOG_TITLE);
        this.classInfos = classInfos;
        this.nameMappings = nameMappings;

        GridBagConstraints constr = new GridBagConstraints();
        constr.fill = GridBagConstraints.BOTH;
        constr.gridwidth = GridBagConstraints.REMAINDER;
        constr.weightx = 1.0;

        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);

        Panel classChoicePanel = new Panel(new BorderLayout());
        Label javaClassChoiceLabel = new Label(Messages.JAVA_CLASS_INTERFACE);
        classChoicePanel.add(javaClassChoiceLabel,  xorDecode(""));
        classChoicePanel.add(classChoice,  xorDecode(""));
        layout.setConstraints(classChoicePanel, constr);
        add(classChoicePanel);

        Panel memberPanel = new Panel(new BorderLayout());
        Label memberLabel = new Label(Messages.MEMBER);
        memberPanel.add(memberLabel,  xorDecode(""));
        cardPanel.setLayout(new CardLayout());
        // Both cards are registered under names produced by xorDecode, and itemStateChanged shows
        // one of them by the same means.
        cardPanel.add(xorDecode(""), memberField);
        cardPanel.add(xorDecode(""), memberChoice);
        memberPanel.add(cardPanel,  xorDecode(""));
        layout.setConstraints(memberPanel, constr);
        add(memberPanel);

        Panel comNamePanel = new Panel(new BorderLayout());
        Label comNameLabel = new Label(Messages.COM_NAME);
        comNamePanel.add(comNameLabel,  xorDecode(""));
        comNamePanel.add(comNameField,  xorDecode(""));
        layout.setConstraints(comNamePanel, constr);
        add(comNamePanel);

        Panel addPanel = new Panel(new FlowLayout());
        addPanel.add(addClassButton);
        addPanel.add(addMemberButton);
        layout.setConstraints(addPanel, constr);
        add(addPanel);

        Label listLabel = new Label(Messages.EXISTING_NAME_CHANGES);
        layout.setConstraints(listLabel, constr);
        add(listLabel);
        layout.setConstraints(changeList, constr);
        add(changeList);

        Panel buttonPanel = new Panel(new FlowLayout());
        buttonPanel.add(removeButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(cancelButton);
        layout.setConstraints(buttonPanel, constr);
        add(buttonPanel);

        // The empty first item stands for no class. Choosing it switches to free-text member
        // entry, and because any non-empty name compares greater, it stays first.
        classChoice.add("");
        for (Enumeration enumeration = classInfos.keys(); enumeration.hasMoreElements();) {
            Class nextClass = (Class) enumeration.nextElement();
            addClassChoice(nextClass.getName());
        }
        for (Enumeration enumeration = nameMappings.keys(); enumeration.hasMoreElements();) {
            String nextName = enumeration.nextElement() + "";
            String itemName = nextName;
            // Keys without a space get a prefix before display. This text layout has to match the
            // parsing on Close, which drops two characters of prefix, starts the value three
            // characters past the separator's index and cuts one trailing character.
            if (nextName.indexOf(" ") == -1) {
                itemName = xorDecode("") + nextName;
            }
            addChangeItem(itemName + xorDecode("") + nameMappings.get(nextName) + "");
        }

        classChoice.addItemListener(this);
        memberChoice.addItemListener(this);
        changeList.addItemListener(this);
        addClassButton.addActionListener(this);
        addMemberButton.addActionListener(this);
        removeButton.addActionListener(this);
        closeButton.addActionListener(this);
        cancelButton.addActionListener(this);
        comNameField.addTextListener(this);
        memberField.addTextListener(this);

        // Each button stays off until the listeners below see valid input or a selection.
        addClassButton.setEnabled(false);
        addMemberButton.setEnabled(false);
        removeButton.setEnabled(false);

        pack();
    }


    public void textValueChanged(TextEvent e) {
        boolean validCom = isValidComName();
        // With no class chosen, Add Member needs a valid typed member name as well as a valid COM
        // name. With a class chosen, Add Class needs only the COM name, while Add Member also
        // needs a member index, which is -1 while memberChoice is empty.
        if (classChoice.getSelectedItem().equals("")) {
            addClassButton.setEnabled(false);
            addMemberButton.setEnabled(isValidMemberName() && validCom);
        } else {
            addClassButton.setEnabled(validCom);
            addMemberButton.setEnabled(validCom && (memberChoice.getSelectedIndex() >= 0));
        }
    }


    /**
     * Returns true only for non-empty trimmed text in which every character passes
     * Character.isJavaIdentifierPart, stopping at the first failure. Because the first character
     * is not checked with isJavaIdentifierStart, "2x" passes but "a b" fails.
     */
    private boolean isValidMemberName() {
        char[] nameChars = memberField.getText().trim().toCharArray();
        boolean res = (nameChars.length != 0);
        for (int ich = 0; ich < nameChars.length; ich++) {
            res = res && Character.isJavaIdentifierPart(nameChars[ich]);
            if (!res) {
                break;
            }
        }
        return res;
    }


    /**
     * Applies the same rule as isValidMemberName to the COM name field.
     */
    private boolean isValidComName() {
        char[] nameChars = comNameField.getText().trim().toCharArray();
        boolean res = (nameChars.length != 0);
        for (int ich = 0; ich < nameChars.length; ich++) {
            res = res && Character.isJavaIdentifierPart(nameChars[ich]);
            if (!res) {
                break;
            }
        }
        return res;
    }


    /**
     * adds sorted
     */
    void addClassChoice(String className) {
        // Inserts before the first item that compares greater, or appends if there is none. It
        // does no duplicate check. Example: with ["", a.B], adding a.A passes "" and is inserted
        // at index 1.
        for (int i = 0, n = classChoice.getItemCount(); i < n; i++) {
            String item = classChoice.getItem(i);
            if (className.compareTo(item) < 0) {
                classChoice.insert(className, i);
                return;
            }
        }
        classChoice.add(className);
    }


    /**
     * adds sorted
     *
     * @return the position
     */
    int addChangeItem(String name) {
        // Works like addClassChoice but returns the position so callers can select the new entry.
        // Duplicates are not filtered here, so callers first remove any entry for the same key.
        for (int i = 0, n = changeList.getItemCount(); i < n; i++) {
            String item = changeList.getItem(i);
            if (name.compareTo(item) < 0) {
                changeList.addItem(name, i);
                return i;
            }
        }
        changeList.add(name);
        return changeList.getItemCount() - 1;
    }



    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            // The table is cleared first, so any entry removed from the list also disappears from
            // the map.
            nameMappings.clear();
            String[] mappings = changeList.getItems();
            for (int ich = 0; ich < mappings.length; ich++) {
                // The key is the text before the separator, with the display prefix stripped when
                // present.
                String javaClass = mappings[ich].substring(0, mappings[ich].indexOf(xorDecode("")));
                if (javaClass.startsWith(xorDecode(""))) {
                    javaClass = javaClass.substring(2);
                }
                // The value starts three characters past the separator's index, and then one
                // trailing character is cut.
                String comName = mappings[ich].substring(mappings[ich].indexOf(xorDecode("")) + 3);
                comName = comName.substring(0, comName.length() - 1);
                nameMappings.put(javaClass, comName);
            }
            dispose();
            return;
        }
        if (e.getSource() == cancelButton) {
            dispose();
            return;
        }
        if (e.getSource() == addClassButton) {
            // give a name to a class name
            String selectedClassName = classChoice.getSelectedItem();
            Class intfClass = null;
            try {
                // If the class can't be resolved, the method returns without changing the list.
                intfClass = GenNetClassLoader.getClassForName(selectedClassName);
            } catch (ClassNotFoundException cfe) {
                return;
            }
            // Class.toString puts "class " or "interface " before the name, so this key contains a
            // space, which is why the constructor adds no prefix to such keys.
            String intfClassName = intfClass + "";
            // if this class name is mapped already, remove it from the list
            String[] mappings = changeList.getItems();
            // Removes at most one earlier entry for this class (note the break), then inserts the
            // new one in order and selects it.
            for (int ich = 0; ich < mappings.length; ich++) {
                if (mappings[ich].startsWith(intfClassName + xorDecode(""))) {
                    changeList.remove(ich);
                    break;
                }
            }
            int position = addChangeItem(intfClassName + xorDecode("") + comNameField.getText().trim() + "");
            changeList.select(position);

            removeButton.setEnabled(true);
            return;
        }
        if (e.getSource() == addMemberButton) {
            // give a name to a member
            String selectedClassName = classChoice.getSelectedItem();
            String memberName;
            if (selectedClassName.equals("")) {
                // With no class chosen, the key is the prefixed typed name. Otherwise it is the
                // toString of the Method or Field at the chosen index, which spells out modifiers
                // and type, so it contains spaces.
                memberName = xorDecode("") + memberField.getText();
            } else {
                memberName = members.elementAt(memberChoice.getSelectedIndex()) + "";
            }
            // The suffix lets the startsWith test below match an existing entry for exactly this
            // member, which is then replaced.
            memberName = memberName + xorDecode("");
            // if this member name is mapped already, remove it from the list
            String[] mappings = changeList.getItems();
            for (int ich = 0; ich < mappings.length; ich++) {
                if (mappings[ich].startsWith(memberName)) {
                    changeList.remove(ich);
                    break;
                }
            }
            int position = addChangeItem(memberName + "" + comNameField.getText().trim() + "");
            changeList.select(position);

            removeButton.setEnabled(true);
            return;
        }
        if (e.getSource() == removeButton) {
            int selectedItem = changeList.getSelectedIndex();
            // Same reselection rule as in the class dialog: keep the same index, or fall back to
            // the last entry, or turn Remove off once the list is empty.
            changeList.remove(selectedItem);
            // select either an item with the same index, or the last item in list
            if (selectedItem >= changeList.getItemCount()) {
                selectedItem = changeList.getItemCount() - 1;
            }
            // if the list is empty, disable remove button
            if (selectedItem >= 0) {
                changeList.select(selectedItem);
            } else {
                removeButton.setEnabled(false);
            }
        }
    }


    public void itemStateChanged(ItemEvent e) {
        // Changing the class resets the COM name, memberChoice and members together, so
        // memberChoice and members stay parallel.
        if (e.getSource() == classChoice) {
            // clear the com field
            comNameField.setText("");
            // get the all possible values available from the interface
            memberChoice.removeAll();
            members = null;
            String selectedClassName = classChoice.getSelectedItem();
            if (selectedClassName.equals("")) { // empty
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, xorDecode(""));
                addClassButton.setEnabled(false);
                return;
            } else {
                addClassButton.setEnabled(true);
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, xorDecode(""));
                try {
                    Class intfClass = GenNetClassLoader.getClassForName(selectedClassName);
                    // Looks up the builder by Class object. getMethods and getFields are read as
                    // Vectors of Method and Field.
                    ComWrapperBuilder builder = (ComWrapperBuilder) classInfos.get(intfClass);
                    Vector methods = builder.getMethods();
                    members = new Vector();
                    for (Enumeration enumeration = methods.elements(); enumeration.hasMoreElements();) {
                        Method method = (Method) enumeration.nextElement();
                        // The choice label is the method name plus a slice of Method.toString, cut
                        // between two indexOf positions with the end character kept. members
                        // stores the Method itself, so the mapping key uses the full toString.
                        String memberName = method + "";
                        memberName = memberName.substring(memberName.indexOf(""));
                        memberName = memberName.substring(0, memberName.indexOf("") + 1);
                        memberChoice.add(method.getName() + memberName);
                        members.addElement(method);
                    }
                    for (Enumeration enumeration = builder.getFields().elements(); enumeration.hasMoreElements();) {
                        Field field = (Field) enumeration.nextElement();
                        memberChoice.add(field.getName());
                        members.addElement(field);
                    }
                } catch (ClassNotFoundException cfe) {

                }
            }
            addClassButton.setEnabled(true);
        } else if (e.getSource() == memberChoice) {
            // clear the com field
            comNameField.setText("");
        } else if (e.getSource() == changeList) {
            // Remove follows whether the list currently has a selection.
            removeButton.setEnabled(changeList.getSelectedIndex() >= 0);
        }
    }

    /**
     * Same cyclic XOR as in ClassChooserDialog, but with a different five-character key.
     */
    private static String xorDecode(String cryptoText) {

        char[] key = new char[]{'z','l','g','q','\\',};
        char[] data = cryptoText.toCharArray();

        for(int i = 0, mx = data.length; i < mx; i++){
            data[i] ^= key[i % key.length];
        }
        return new String(data);
    }


}
