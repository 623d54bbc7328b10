/*
 * Holds license details and shows a lazily built AWT frame for editing, loading and saving them.
 * isLicenseValid hashes a string built from the company and email and compares the first 16 digest
 * bytes with the 32-hex-digit code. On a match it stores the values and the digest. Save is
 * enabled only while the fields validate. writeLicense prints lines that include a second digest
 * mixing a system mark with the stored one. Only the three non-transient strings are written and
 * read by serialization.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseDialog implements Serializable, ActionListener, TextListener {

  String company = "";
  String contactEmail = "";
  String licenseCode = "";
  transient String lastDirectory;
  transient String lastFileName;
  transient Button loadButton;
  transient Button saveButton;
  transient Button closeButton;
  transient Frame dialogFrame;
  transient TextField contactEmailField;
  transient TextField companyField;
  transient TextField licenseCodeField;
  /**
   * Set only by a successful isLicenseValid; writeLicense validates first, so it is refreshed
   * before being read.
   */
  transient byte[] digest;

  public void textValueChanged(TextEvent textEvent) {
    // Runs on every text change in any of the three fields.
    saveButton.setEnabled(isLicenseValid());
  }

  boolean isLicenseValid() {
    // Builds the frame if needed, because validation reads the text fields, not the stored
    // strings.
    buildDialog();
    String company = companyField.getText().trim();
    String contactEmail = contactEmailField.getText().trim();
    String licenseCode = licenseCodeField.getText().trim();

    // The code must be exactly 32 characters after trimming; a 31-character code returns false
    // without hashing.
    if ((company.length() != 0) &&
        (contactEmail.length() != 0) &&
        (licenseCode.length() == 32)) {

      byte[] temp = (decrypt("") + company
        + decrypt("") + contactEmail + decrypt("")).getBytes();

      // overwrite the trailing bytes of the digest input
      temp[temp.length -  4] = 101;
      temp[temp.length -  2] = 117;

      // Positions length-5 through length-1 are all overwritten, so those five bytes of the built
      // string never reach the digest as written.
      temp[temp.length -  5] = 120;
      temp[temp.length -  3] = 110;
      temp[temp.length -  1] = 33;

      DigestEngine digestEngine = new DigestEngine();
      digestEngine.reset();
      digestEngine.update(temp, temp.length);


      byte[] digest = digestEngine.digest();

      // the license code is the hex form of the first 16 digest bytes
      int i = 0;
      while (i < 16) {
        // Each pair of hex digits is parsed in base 16 and narrowed to a byte, e.g. "ff" gives
        // 255, then -1, matching a digest byte of -1. A non-hex pair throws NumberFormatException,
        // which nothing here catches.
        Integer licenseByteMS = Integer.valueOf(licenseCode.substring(i*2, i*2 + 2), 16);
        byte licenseByte = licenseByteMS.byteValue();

        if (digest[i] != licenseByte) {
          return false;
        }
        i++;
      }

      // Reached only when all 16 bytes match, so a failed check leaves the previously stored
      // values.
      this.company = company;
      this.contactEmail = contactEmail;
      this.licenseCode = licenseCode;
      this.digest = digest;

      return true;
    }
    return false;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getSource() == closeButton) {
      // Close only hides the frame; its components stay built for the next showDialog.
      dialogFrame.setVisible(false);
    }
    if (actionEvent.getSource() == saveButton) {
      FileDialog fileDialog =
        new FileDialog(dialogFrame,
          Messages.SAVE_LICENSE_DIALOG_TITLE, FileDialog.SAVE);
      // These transient fields remember the last location for the session and are null before the
      // first choice.
      fileDialog.setDirectory(lastDirectory);
      fileDialog.setFile(lastFileName);
      fileDialog.show();

      // getFile is null when the user cancels.
      if (fileDialog.getFile() != null) {
          lastDirectory = fileDialog.getDirectory();
          lastFileName = fileDialog.getFile();

          try {
            File propertiesFile = new File(
              fileDialog.getDirectory(), fileDialog.getFile());

            ObjectOutputStream objectStream =
              new ObjectOutputStream(new FileOutputStream(propertiesFile));

            // The stored strings change only on successful validation and Save is enabled only
            // while valid, so a save writes validated values.
            objectStream.writeObject(this);
            objectStream.close();
          }
        catch (IOException ignored) { }
      }
    }
      if (actionEvent.getSource() == loadButton) {
        FileDialog fileDialog =
          new FileDialog(dialogFrame,
            Messages.LOAD_LICENSE_DIALOG_TITLE, FileDialog.LOAD);
        fileDialog.setDirectory(lastDirectory);
        fileDialog.setFile(lastFileName);
        fileDialog.show();

        if (fileDialog.getFile() != null) {
          lastDirectory = fileDialog.getDirectory();
          lastFileName = fileDialog.getFile();
          try {
            File propertiesFile = new File(lastDirectory, lastFileName);

            ObjectInputStream inputStream =
              new ObjectInputStream(new FileInputStream(propertiesFile)) {
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                  // Any class descriptor other than LicenseDialog aborts the read with
                  // InvalidClassException.
                  if (!LicenseDialog.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(),
                      "unexpected class in license file");
                  }
                  return super.resolveClass(desc);
                }

                protected Class resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                  // Proxy classes are always rejected.
                  throw new InvalidClassException(
                    "unexpected proxy class in license file");
                }
              };

            LicenseDialog loadedLicense = (LicenseDialog) inputStream.readObject();

            inputStream.close();

            // Loaded values are taken without validation here; the digest is transient and not
            // restored, so a later writeLicense recomputes it.
            company = loadedLicense.company;
            contactEmail = loadedLicense.contactEmail;
            licenseCode = loadedLicense.licenseCode;
            companyField.setText(company);
            contactEmailField.setText(loadedLicense.contactEmail);
            licenseCodeField.setText(loadedLicense.licenseCode);
          }
          catch (Exception ignored) { }
        }
      }
  }

  void writeLicense(PrintStream out, String systemMark) throws IOException {
    try {
      // Revalidates from the text fields, which also refreshes the digest used below; an invalid
      // license prints three lines and returns.
      if (!isLicenseValid()) {
          out.println(decrypt(""));
          out.println(decrypt(""));
          out.println(decrypt(""));
          return;
      }
      out.println(decrypt("") + company + decrypt(""));

      ByteArrayOutputStream temp = new ByteArrayOutputStream();
      temp.write(decrypt("").getBytes());
      temp.write(company.getBytes());
      temp.write(decrypt("").getBytes());
      temp.write(systemMark.getBytes());
      temp.write(decrypt("").getBytes());

      byte[] temp2 = temp.toByteArray();
      // The first byte is replaced with 7 before hashing.
      temp2[0] = 7;

      DigestEngine digestEngine = new DigestEngine();
      digestEngine.reset();
      digestEngine.update(temp2, temp2.length);
      // Chains the first 16 bytes of the license digest after the system-mark bytes.
      digestEngine.update(digest, 16);
      byte[] finalDigest = digestEngine.digest();

      out.print(decrypt(""));

      int i = 0;
      while (i < finalDigest.length) {
        // Each byte prints as a signed decimal, e.g. -1, not ff.
        out.print(finalDigest[i] + decrypt(""));
        i++;
      }
      out.println(decrypt(""));
      out.print(decrypt(""));

      i = 0;
      while (i < digest.length) {
        out.print(digest[i] + decrypt(""));
        i++;
      }
      out.println(decrypt(""));
    }
    catch (Exception e)
    {
      // Failures are printed, not rethrown, despite the throws clause.
      e.printStackTrace();
    }
  }

  void buildDialog() {
    // A non-null loadButton marks the frame as built, so repeat calls do not add duplicate
    // listeners.
    if (loadButton != null) {
      return;
    }
    loadButton = new Button(Messages.LOAD);
    saveButton = new Button(Messages.SAVE);
    closeButton = new Button(Messages.CLOSE);

    dialogFrame = new Frame(Messages.LICENSE_INFORMATION);
    // Fields start from the stored strings, e.g. those set by a load or a successful validation.
    contactEmailField = new TextField(contactEmail, 40);
    companyField = new TextField(company, 40);
    licenseCodeField = new TextField(licenseCode, 40);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();
    gc.fill = GridBagConstraints.BOTH;
    // REMAINDER ends a row after each component it is set on; the labels keep default constraints
    // and share a row with their field.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.weightx = 1.0;

    dialogFrame.setLayout(layout);

    dialogFrame.add(new Label(Messages.COMPANY));
    dialogFrame.add(companyField);
    layout.setConstraints(companyField, gc);

    dialogFrame.add(new Label(Messages.CONTACT_EMAIL));
    dialogFrame.add(contactEmailField);

    layout.setConstraints(contactEmailField, gc);
    dialogFrame.add(new Label(Messages.LICENSE_CODE));
    dialogFrame.add(licenseCodeField);

    layout.setConstraints(licenseCodeField, gc);
    Panel buttonsPanel = new Panel();
    buttonsPanel.add(loadButton, decrypt(""));
    buttonsPanel.add(saveButton, decrypt(""));
    buttonsPanel.add(closeButton, decrypt(""));
    dialogFrame.add(buttonsPanel);
    layout.setConstraints(buttonsPanel, gc);

    dialogFrame.pack();

    loadButton.addActionListener(this);
    saveButton.addActionListener(this);
    closeButton.addActionListener(this);

    contactEmailField.addTextListener(this);
    companyField.addTextListener(this);
    licenseCodeField.addTextListener(this);
  }

  void showDialog() {
    buildDialog();
    // Save starts enabled only if the current contents validate.
    saveButton.setEnabled(isLicenseValid());
    dialogFrame.setVisible(true);
  }

  // XORs each character with a repeating five-value key
  private static String decrypt(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 4; break;
        case 1: key = 59; break;
        case 2: key = 25; break;
        case 3: key = 104; break;
        default: key = 61; break;
      }
      // Example: at index 6, 6 % 5 = 1 selects key 59.
      chars[i] ^= (char) key;
    }
    return new String(chars);
  }
}
