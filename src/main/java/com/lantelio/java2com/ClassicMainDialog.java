/*
 * AWT frame that collects the Java classes to wrap, a type library name and an output directory,
 * passes them to Main.generate, and shows progress or errors in a read-only status field. The
 * constructor fills the shared default name mappings, builds the layout, registers itself as
 * listener for every button, both checkboxes and the window, and then quietly tries to load the
 * last settings file. Settings pass between the text fields, nameMappings, uuidsByClass and the
 * static state in Main and ComWrapperBuilder. Saving prints them as text lines; loading either
 * parses the file into an XmlElement or reads a serialized Settings object, depending on the file
 * name suffix. Pressing Close or closing the window saves again if auto-save is enabled and
 * checked, then exits the JVM.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Log;
import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
  Main dialog for java2com, built with AWT classes.
*/
public class ClassicMainDialog extends Frame implements ActionListener, 
        WindowListener, ItemListener {
    /**
     * Snapshot used by writeSettingsFile; saveSettings replaces it with a fresh Settings before
     * every write, so it never reflects later edits to the fields on its own.
     */
    Settings settings = new Settings();
    /**
     * Directory and file name shared by load and save. They change only after a file dialog
     * returns a file, so the next dialog opens at the last location.
     */
    String settingsDir = "";
    String settingsFile = decode("");
    TextField classesField, idlNameField, outputDirField;
    /**
     * Starts as the very same table as the static defaultMappings, so any change made through this
     * field also changes the defaults, until a load replaces the reference.
     */
    Hashtable nameMappings = defaultMappings;
    Hashtable uuidsByClass = new Hashtable();
    /**
     * Replaced by the items of a loaded serialized Settings.
     */
    Vector pendingItems = new Vector();
    Checkbox dumpAnalysisBox;
    Checkbox autoSaveBox;
    TextField statusField;
    Button browseOutputButton = new Button(decode(""));
    Button generateButton = new Button(Messages.GENERATE);
    Button aboutButton = new Button(Messages.ABOUT);
    Button closeButton = new Button(Messages.CLOSE);
    Button saveButton = new Button(Messages.SAVE_SETTINGS);
    Button loadButton = new Button(Messages.LOAD_SETTINGS);
    Button namesButton = new Button(Messages.NAMES);
    Button browseClassesButton = new Button(decode(""));
    /**
     * Static and shared by all dialogs; each constructor puts the same keys again, so
     * Hashtable.put overwrites the entries instead of adding duplicates.
     */
    private static Hashtable defaultMappings = new Hashtable();

    public static void main(String[] arguments) {
        // Display the main dialog
        ClassicMainDialog dialog = new ClassicMainDialog();
        dialog.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, 
            Version.getVersion()));
        dialog.setVisible(true);
    }

    /**
     * Lays out the frame, sizes it with pack, registers listeners, then calls loadSettings(true)
     * so a missing settings file at start-up leaves the status field empty.
     */
    public ClassicMainDialog() {
        super();
    
        // Default name mappings
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), 
            "");
        defaultMappings.put(decode(""), decode(""));
        defaultMappings.put(decode(""), decode(""));
        defaultMappings.put(decode(""), decode(""));
        defaultMappings.put(decode(""), decode(""));
        defaultMappings.put(decode(""), decode(""));
        defaultMappings.put(decode(""), decode(""));

        // Lay out the dialog
        // Lay out a panel with the main input fields
        GridBagLayout gb = new GridBagLayout();
        // One constraints object serves every row: REMAINDER gives each panel a row of its own,
        // and BOTH with weightx 1.0 stretches it across the full width.
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1.0;
        Panel inputPanel = new Panel(gb);
    
        // Java class field
        {
            Panel panel = new Panel(new BorderLayout());
            panel.add(new Label(Messages.JAVA_CLASSES_AND_INTERFACES), decode(""));
            // A component added to a BorderLayout without a constraint goes to the center, so the
            // text field takes whatever width the label and button leave.
            classesField = new TextField(10);
	    panel.add(classesField);
            panel.add(browseClassesButton, decode(""));
            browseClassesButton.addActionListener(this);
            gb.setConstraints(panel, gc);
            inputPanel.add(panel);
        }

    
        // IDL file name field

        {
            Panel panel = new Panel(new BorderLayout());
            panel.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE), decode(""));
            idlNameField = new TextField(5);
            panel.add(idlNameField);
            gb.setConstraints(panel, gc);
            inputPanel.add(panel);
        }

        // Output Directory field
        {
            Panel panel = new Panel(new BorderLayout());
            panel.add(new Label(Messages.OUTPUT_DIRECTORY), decode(""));
            outputDirField = new TextField("", 48);
            panel.add(outputDirField);
            panel.add(browseOutputButton, decode(""));
            browseOutputButton.addActionListener(this);
            gb.setConstraints(panel, gc);
            inputPanel.add(panel);
        }


        // Other settings fields

        {
            Panel panel = new Panel(new BorderLayout());
            dumpAnalysisBox = new Checkbox(Messages.DUMP_ANALYSIS);
            panel.add(dumpAnalysisBox, decode(""));
            dumpAnalysisBox.addItemListener(this);

            autoSaveBox = new Checkbox(
                Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
            panel.add(autoSaveBox);
            autoSaveBox.addItemListener(this);
            // Stays disabled until a settings write succeeds or an XML settings file is applied;
            // loading a serialized Settings does not enable it.
            autoSaveBox.setEnabled(false);

            gb.setConstraints(panel, gc);
            inputPanel.add(panel);
        }

        // Lay out a panel with the buttons
        {
            Panel buttonPanel = new Panel();

            generateButton.addActionListener(this);
            buttonPanel.add(generateButton);

            aboutButton.addActionListener(this);
            buttonPanel.add(aboutButton);

            closeButton.addActionListener(this);
            buttonPanel.add(closeButton);

            buttonPanel.add(saveButton);
            saveButton.addActionListener(this);

            loadButton.addActionListener(this);
            buttonPanel.add(loadButton);

            buttonPanel.add(namesButton);
            namesButton.addActionListener(this);

            // Panel with status field
            {
                // Reuses gc, so the button row and the status row each fill a full row of this
                // panel.
                GridBagLayout gb2 = new GridBagLayout();
                Panel topPanel = new Panel(gb2);
                gb2.setConstraints(buttonPanel, gc);
                topPanel.add(buttonPanel);


                Panel panel = new Panel(new GridLayout(1,1));
                statusField = new TextField("", 20);
                statusField.setEditable(false);
                panel.add(statusField);
                gb2.setConstraints(panel, gc);
                topPanel.add(panel);

                // Add both panels to the dialog
                gb = new GridBagLayout();
                setLayout(gb);
                gb.setConstraints(inputPanel, gc);
                gb.setConstraints(topPanel, gc);
                add(inputPanel);
                add(topPanel);
            }
        }

        // Sizes the frame from the components' preferred sizes before any loaded values are placed
        // in the fields.
        pack();

        // Allow the user to close the window
        addWindowListener(this);

        // Load previous settings (if any)
        loadSettings(true);

        // Main.counter is read by saveSettings: when it is nonzero, a save through the dialog
        // writes the file a second time.
        if ( Log.enabled)
        {
            Main.counter++;
        }
    }

    /**
     * Generate and Close are tested with separate ifs; the remaining buttons form an else-if
     * chain. Close ends the JVM, so nothing after it runs for that event.
     */
    public void actionPerformed(ActionEvent e) {
        if ( e.getSource() == generateButton) {
            // validateInput has already put the reason into the status field.
            if ( ! validateInput()) return;

            try {
                // The status field is handed over so Main can report progress; any exception is
                // shown as text and its stack trace printed.
                Main.generate( outputDirField.getText(), 
                    classesField.getText(), 
                    idlNameField.getText(),
                    statusField, 
                    nameMappings);
            } catch ( Exception ex) {
                statusField.setText(ex+"");
                ex.printStackTrace();
            }
        } 

        if ( e.getSource() == closeButton) {
            // Save the settings

            if ( autoSaveBox.isEnabled() && autoSaveBox.getState()) {
                saveSettings(false);
            }

            System.exit(0);

        } 

        if ( e.getSource() == browseOutputButton) {
           // Display the file dialog
           FileDialog fd = new FileDialog(this, 
              Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, FileDialog.SAVE);
           // SAVE mode lets the user pick a directory by naming a file; only the chosen directory
           // is kept and the file name is discarded.
           fd.setDirectory( outputDirField.getText());
           fd.setFile(decode(""));
           // show blocks until the modal dialog closes, so the next line reads the user's choice.
           fd.show(); 

           outputDirField.setText(fd.getDirectory());
        } else

        if ( e.getSource() == saveButton) {
            saveSettingsAs();
        } else  

        if ( e.getSource() == loadButton) {
            loadSettingsAs();
        } else

        if ( e.getSource() == namesButton) {
            showClassNames();
        } else 

        if ( e.getSource() == browseClassesButton) {
            editClassList();
        } else            

        if ( e.getSource() == aboutButton) {
            showAbout();
        }
    }

    /**
     * Collects names for the listed classes into a fresh table and opens NameMappingDialog with
     * them and the current mappings; any failure is shown in the status field instead.
     */
    private void showClassNames() {
        try {
            Hashtable builders = Main.collectNames(
                classesField.getText(), statusField, 
                "", 
                new Hashtable());

            new NameMappingDialog(
                this, builders, nameMappings).setVisible(true);
            statusField.setText("");
            return;
        } catch ( Exception e) {
            statusField.setText(e+"");
            return;
        }
    }

    /**
     * The StringBuffer carries the class list into the dialog and is read back into the field
     * after setVisible returns.
     */
    private void editClassList() {
        try {
            StringBuffer sb = new StringBuffer(classesField.getText());
            new ClassChooserDialog(this, sb).setVisible(true);
            classesField.setText(sb+"");
            statusField.setText("");
            return;
        } catch ( Exception e) {
            e.printStackTrace();
            statusField.setText(e+"");
            return;
        }
    }

    private void showAbout() {
        new AboutDialog(this).setVisible(true);
    }


    private void saveSettingsAs() {
        saveSettings(true);
    }

    /**
     * true comes from the Save button, false from auto-save on exit. With the dialog, collectNames
     * runs first and any Throwable is ignored so saving still goes ahead; the fields are then
     * copied into a new Settings.
     */
    private void saveSettings(boolean bShowDialog) {
        if ( bShowDialog) {
            try {
                Main.collectNames(classesField.getText(), statusField, 
                    "", 
                    new Hashtable());
            } catch ( Throwable ex) {
                // Save the settings file even if name mappings fail...
            }
        }

        // Update the settings
        settings = new Settings();
        settings.classes = classesField.getText();
        settings.typelibName = idlNameField.getText();
        settings.outputDir = outputDirField.getText();
        settings.nameMappings = nameMappings;
        settings.uuidsByClass = ComWrapperBuilder.getUuidsByClass();
        // The type library UUID goes into the same table under an extra key; loadSettings reads
        // that key back into Main.typelibUuid.
        settings.uuidsByClass.put("", Main.typelibUuid);

        if ( bShowDialog) {
            // Ask the user for the file name
            FileDialog fd = new FileDialog(this, 
                Messages.SAVE_SETTINGS_DIALOG_TITLE, FileDialog.SAVE);

            fd.setDirectory(this.settingsDir);
            fd.setFile(this.settingsFile);
            fd.show(); 

            // A cancelled dialog returns a null file name: nothing is written and the remembered
            // location is unchanged.
            if ( fd.getFile() == null) return;

            // Save directory/file for next time
            this.settingsDir = fd.getDirectory();
            this.settingsFile = fd.getFile();

            // With the dialog, the file is written here; if Main.counter is 0 the method returns,
            // otherwise it falls through and writes the same file again. Example: counter 0 gives
            // one write, counter 1 gives two.
            writeSettingsFile();

            if ( Main.counter == 0)
            {
                return;
            }
        }

        writeSettingsFile();        
    }

    /**
     * Writes the settings field, not the live text fields, so saveSettings must fill it first;
     * only the auto-save flag is read live from the checkbox. An IOException is shown in the
     * status field and leaves auto-save as it was.
     */
    private void writeSettingsFile() {
        PrintWriter out;
        FileOutputStream fos;
        File settingsFileObj;

        // Save the settings to disk
 
        try {
            settingsFileObj = new File(settingsDir, settingsFile);
            fos = new FileOutputStream(settingsFileObj);
            out = new PrintWriter(fos);

            out.println(decode(""));
            out.println(decode(""));
            out.println(
                decode("")+
                settings.classes+decode(""));
            out.println(decode("")+
                settings.typelibName+
                decode("")+
                Main.typelibUuid+decode("")+
                settings.outputDir+
                decode(""));
            out.println(decode("")+
                (autoSaveBox.isEnabled() && autoSaveBox.getState())+
                decode(""));
            out.println(decode(""));
        // A null mapping table is replaced by an empty one, so the loop writes no entries.
        if ( settings.nameMappings == null ) settings.nameMappings = new Hashtable();
            for ( Enumeration e = settings.nameMappings.keys();
                e.hasMoreElements(); ) {
                String key = ""+e.nextElement();
                String value = ""+settings.nameMappings.get(key);

                // When the key begins with the tested prefix, only its first character is replaced
                // before writing; the rest of the key is kept.
                if ( key.startsWith("")) {
                    // Replace the leading character
                    key = decode("")+key.substring(1);
                }

                out.println(decode("")+key+decode("")+value+decode("")
                );
            }
            out.println(decode(""));
            out.println(decode(""));


        if ( settings.uuidsByClass == null ) settings.uuidsByClass = new Hashtable();
            Enumeration mappingKeys = settings.uuidsByClass.keys();
            
            for ( ; mappingKeys.hasMoreElements(); ) {
                String key = ""+mappingKeys.nextElement();
                Object value = settings.uuidsByClass.get(key);
                // Only String[] values are written, using their first three elements, so each
                // array must hold at least three; the String stored under the extra key by
                // saveSettings is skipped here because its value is already written from
                // Main.typelibUuid.
                if ( value instanceof String[]) {
                    String[] ss = (String[])value;
                    out.println(decode("")+key+decode("")+ss[0]+decode("")+
                        ss[1]+decode("")+
                        ss[2]+
                        decode(""));
                }
            }

            out.println(decode(""));
            out.println(decode(""));

            // The PrintWriter is closed before the underlying stream so its buffered text is
            // flushed first.
            out.close();
            fos.close();
            // After a successful write the status shows the canonical path, and the auto-save
            // checkbox is enabled now that a file location is known.
            statusField.setText(Messages.translate(
                Messages.SETTINGS_SAVED_TO, 
                settingsFileObj.getCanonicalPath()));

            // Enable auto-save
            autoSaveBox.setEnabled(true); 

        } catch ( IOException e) {
            statusField.setText(""+e);
        }
    }

    /**
     * Asks for a file to read, remembers its location only when a file was chosen, and reports
     * load errors in the status field.
     */
    void loadSettingsAs() {
        // Ask the user for the file name
        FileDialog fd = new FileDialog(this, 
            Messages.LOAD_SETTINGS_DIALOG_TITLE, FileDialog.LOAD);

        fd.setDirectory( settingsDir);
        fd.setFile(settingsFile);
        fd.show(); 

        if ( fd.getFile() == null) return;

        // Save directory/file for next time
        this.settingsDir = fd.getDirectory();
        this.settingsFile = fd.getFile();

        loadSettings(false);
    }
                 
    /**
     * NameMappings splits the parsed element into its parts. Attributes of the type library
     * element fill the name and output directory fields and Main.typelibUuid, the mapping and UUID
     * tables are replaced and pushed to ComWrapperBuilder, and auto-save is checked only when the
     * stored text matches a fixed value.
     */
    private void applySettings(XmlElement e) {
        NameMappings mappings = new NameMappings(e);

        XmlElement typelibElement = mappings.typelibElement;
        classesField.setText(mappings.classesElement.text);
        idlNameField.setText(typelibElement.attributes.get(decode(""))+"");
        outputDirField.setText(typelibElement.attributes.get(decode(""))+"");
        Main.typelibUuid = typelibElement.attributes.get(decode(""))+"";

        nameMappings = mappings.nameChanges;

        uuidsByClass = mappings.uuidsByClass;
        ComWrapperBuilder.setUuidsByClass(uuidsByClass);

        autoSaveBox.setEnabled(true); 
        autoSaveBox.setState(mappings.autoSaveElement.text.equals(decode("")));
    }

    // Load settings from a previous session

    void loadSettings(boolean bSilentError) {
        // The file name suffix, compared in lower case, picks the format: a match is parsed as
        // XmlElement and applied, anything else is read as a serialized Settings. Any exception
        // closes the stream, is shown unless bSilentError is true, and skips the success message;
        // fields updated before the failure keep their new values.
        Settings settings = new Settings();
        String settingsFileStr = "";
        FileInputStream fis = null;

        try {
            // Labelled block: break readFile skips the serialized branch and continues at the
            // success message.
            readFile: {
                File settingsFileObj = new File(settingsDir, settingsFile);
                settingsFileStr = settingsFileObj.getPath();

                fis = new FileInputStream(settingsFileObj);

                if ( settingsFileStr.toLowerCase().endsWith(decode("")))
                {
                    PushbackReader r;
                    // Capacity 2 lets the XML parser push back up to two characters while reading
                    // ahead.
                    r = new PushbackReader(new InputStreamReader(fis), 2);

                    XmlElement e = new XmlElement(r);                
                    r.close();
                    applySettings(e);

                    break readFile;
                }

                ObjectInputStream ois = new ObjectInputStream(fis);
                // A file holding another type throws ClassCastException, which the catch below
                // handles like a read error.
                settings = (Settings)ois.readObject();
                ois.close();
            
                classesField.setText(settings.classes);
                idlNameField.setText(settings.typelibName);
                outputDirField.setText(settings.outputDir);
                nameMappings = settings.nameMappings;
                uuidsByClass = settings.uuidsByClass;
                pendingItems = settings.items;

                // With a null UUID table, ComWrapperBuilder keeps its current table and
                // Main.typelibUuid is left unchanged.
                if ( settings.uuidsByClass != null) {
                    ComWrapperBuilder.setUuidsByClass(settings.uuidsByClass);
                    Object o = settings.uuidsByClass.get("");
                    if ( o != null) {
                        Main.typelibUuid = (String)o;
                    }
                }
                fis.close();
            }

        } catch ( Exception e) {
            // The stream is closed quietly; a failure on close is ignored so the original error is
            // the one reported.
            try { if ( fis != null) fis.close(); } catch ( IOException x) { }
            if ( ! bSilentError) {
                statusField.setText(""+e);
            }
            return;
        }

        statusField.setText(Messages.translate(
            Messages.SETTINGS_LOADED_FROM, settingsFileStr));
    }

    // Window listener interface

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Same save-then-exit rule as the Close button.
     */
    public void windowClosing(WindowEvent e) {
        // Save the settings automatically if auto-save is on
        if ( autoSaveBox.isEnabled() && autoSaveBox.getState()) {
            saveSettings(false);
        } 

        System.exit( 0);        
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }
    
    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }
    
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Trims both fields, then requires a non-empty class list, a non-empty type library name, and
     * a name with no space or tab. Example: " My Lib " trims to "My Lib", which holds a space and
     * is rejected. The output directory is not checked.
     */
    private boolean validateInput() {
        String sClasses = classesField.getText().trim();
        String sTypelib = idlNameField.getText().trim();
     
  
        if ( sClasses.length() == 0) {
            // Make sure the field is not empty
            statusField.setText( decode(""));
            return false;
        }

        if ( sTypelib.length() == 0) {
            // Make sure the name is not empty
            statusField.setText( Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
            return false;
        }

        if ( sTypelib.indexOf( ' ') != -1 || sTypelib.indexOf( '\t') != -1) {
            // Make sure the name does not contain spaces
            statusField.setText( Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
            return false;
        }

        return true;
    }

    /**
     * Both checkboxes send their changes here; each change copies the dump flag into
     * ComWrapperBuilder.debug and sets dispatch style on.
     */
    public void itemStateChanged(ItemEvent e) {
        ComWrapperBuilder.debug = dumpAnalysisBox.getState();
        ComWrapperBuilder.useDispatchStyle = true;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, so the keys repeat every five
     * characters; index 5 uses the same key as index 0. XOR undoes itself, so running the result
     * through again restores the input.
     */
    private static String decode(String encoded) {
        char[] c = encoded.toCharArray();

        for ( int i=0, e = c.length; i < e; i++) {
            int key;
            switch ( i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 99;
                    break;
            }
            c[i] = (char)( c[i] ^ key);
        }

        return new String(c);
    }
}
