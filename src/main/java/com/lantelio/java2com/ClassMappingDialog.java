/*
 * A modal dialog for editing a table of name mappings for a set of classes. The constructor sorts
 * the class values with ClassNodeComparator and adds each one to a ClassPropertyPanel. That panel
 * works from the caller's mapping table and a message label shared with the button row. OK
 * replaces the contents of the caller's table with the panel's mappings, while Cancel only closes.
 * displayMessage and clearMessage set or clear the text and icon of the shared label.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

class ClassMappingDialog extends Dialog implements ActionListener {
  /**
   * Held by reference, not copied, so the OK handler's clear-and-fill is what the caller sees
   * after the dialog closes.
   */
  private Hashtable nameMappings;
  private JButton okButton = new JButton(decrypt(""));
  private JButton cancelButton = new JButton(Messages.CANCEL);
  ClassPropertyPanel propertyPanel;
  JLabel messageLabel = null;

  /**
   * The owning class is resolved and cached on first construction; if it cannot be found,
   * loadClass turns the lookup failure into a NoClassDefFoundError.
   */
  ImageIcon messageIcon = 
    new ImageIcon(
      ((resourceOwnerClass == null)?(resourceOwnerClass = loadClass(decrypt(""))):resourceOwnerClass).
        getResource(decrypt("")));

  /**
   * Cache shared by all instances, so the class lookup in the icon initializer runs at most once
   * while it stays non-null.
   */
  static Class resourceOwnerClass;

  ClassMappingDialog(Frame frame, Hashtable classes, Hashtable nameMappings) {
    // Passing true makes the dialog modal, so the window that opened it is blocked until dispose
    // is called.
    super(frame, true);
    String captionText = decrypt("");

    this.setTitle(decrypt(""));

    this.nameMappings = nameMappings;

    this.setLayout(new BorderLayout());

    JPanel intPanel = new JPanel();

    TitledBorder captionBorder =
      BorderFactory.createTitledBorder(captionText);
      
    intPanel.setBorder(captionBorder);

    messageLabel = new JLabel("", null, SwingConstants.LEFT);
    messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    messageLabel.setFont(new Font(decrypt(""), Font.BOLD, 10));
    // The label is created first because the panel receives it; the same label is later placed in
    // the button row.
    propertyPanel =
      new ClassPropertyPanel(nameMappings, messageLabel);
    intPanel.setLayout(new BorderLayout());
    intPanel.add(propertyPanel, decrypt(""));
    this.add(intPanel, decrypt(""));

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    GridBagLayout gblButtons = new GridBagLayout();

    JPanel buttonsPanel = new JPanel(gblButtons);

    GridBagConstraints buttonGbc = new GridBagConstraints();

    buttonGbc.weightx = 1;
    buttonGbc.weighty = 0;
    buttonGbc.gridx = 0;
    buttonGbc.insets = new Insets(2,2,2,2);
    buttonGbc.fill = GridBagConstraints.BOTH;
    // Only the label gets the wider left inset of 10; the buttons get 2 again before they are
    // added.
    buttonGbc.insets = new Insets(2,10,2,2);
    buttonsPanel.add(messageLabel, buttonGbc);
    buttonGbc.gridx = 1;
    // The buttons take no extra width, so the label column at weight 1 absorbs all resizing and
    // the buttons stay right-aligned.
    buttonGbc.weightx = 0;
    buttonGbc.insets = new Insets(2,2,2,2);
    buttonGbc.anchor = GridBagConstraints.EAST;
    buttonsPanel.add(cancelButton, buttonGbc);
    buttonGbc.gridx = 2;
    buttonsPanel.add(okButton, buttonGbc);
    this.add(buttonsPanel, decrypt(""));

    this.setSize(600,400);

    // The values are copied into a Vector because a Hashtable has no order to sort. addClass then
    // sees them in comparator order, and any value that is not a ComWrapperBuilder raises
    // ClassCastException.
    Vector values = new Vector(classes.values());
    Collections.sort(values, new ClassNodeComparator(this));

    int i = 0;
    while (i < values.size()) {
      propertyPanel.addClass((ComWrapperBuilder) values.get(i));
      i++;
    }

    addWindowListener(new WindowCloser(this));
  }

  public void displayMessage(String message) {
    messageLabel.setText(message);
    messageLabel.setIcon(messageIcon);
  }

  public void clearMessage() {
    messageLabel.setText("");
    messageLabel.setIcon(null);
  }

  public void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getSource() == okButton) {
      // Clearing before putAll means that keys missing from the panel's result are dropped, not
      // kept from the old table.
      nameMappings.clear();
      nameMappings.putAll(
        propertyPanel.getNameMappings());
      dispose();
      }
    else {
      // Events from any other source are ignored.
      if (actionEvent.getSource() == cancelButton) {
        dispose();}
      }
  }

  /**
   * Turns the checked ClassNotFoundException into an Error so the lookup can be used inside field
   * initializer expressions.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage()); }
  }

  // XORs each character with a repeating five-value key
  private static String decrypt(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 77; break;
        case 1: key = 91; break;
        case 2: key = 50; break;
        case 3: key = 102; break;
        default: key = 22; break;
      }
      // Example: at index 7, 7 % 5 = 2 selects key 50.
      chars[i] ^= (char) key;
    }
    return new String(chars);
  }
}
