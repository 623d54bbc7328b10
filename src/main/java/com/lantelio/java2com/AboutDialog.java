/*
 * Builds and shows a modal about box with four text lines and an OK button, placed by fixed pixel
 * coordinates. The constructor lays everything out, sizes the dialog and then centers it, and the
 * dialog listens to its own button and window events. Pressing OK or closing the window disposes
 * the dialog, which ends the modal wait.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

////////////////////////////////////////////////////////////////////////////////
//
// AboutDialog
// -----------
//
//   Window that displays the about information.
//
////////////////////////////////////////////////////////////////////////////////

class AboutDialog extends Dialog
    implements ActionListener, WindowListener {

    private Button okButton = new Button(Messages.OK);

    ////////////////////////////////////////////////////////////////////////////
    // AboutDialog
    // -----------
    //   Constructor.
    ////////////////////////////////////////////////////////////////////////////

    AboutDialog(Frame frame) {
        // Being modal, showing this dialog blocks the caller until dispose runs in one of the
        // handlers below.
        super(frame, /* modal = */ true);

        this.setTitle(Messages.ABOUT_DIALOG_TITLE);

        Label line1 = new Label(Messages.ABOUT_PRODUCT_NAME);
        Label line2 = new Label(
            Messages.translate(Messages.ABOUT_TOOL_NAME,
                Messages.PRODUCT_VERSION));
        Label copy1 = new Label(Messages.ABOUT_COPYRIGHT_1);
        Label copy2 = new Label(Messages.ABOUT_COPYRIGHT_2);

        okButton.addActionListener(this);

        // With no layout manager, the setBounds calls below are kept; the default layout would
        // replace them.
        this.setLayout(null);

        line1.setBounds(13, 35, 355, 18);
        line2.setBounds(13, 53, 355, 18);
        copy1.setBounds(13, 89, 355, 18);
        copy2.setBounds(13, 107, 355, 18);
        // The x value centers the button: (370 - 60) / 2 = 155.
        okButton.setBounds(155, 138, 60, 25);

        this.add(line1);
        this.add(line2);
        this.add(copy1);
        this.add(copy2);
        this.add(okButton);

        this.setSize(370, 180);
        // Must follow setSize, since centering reads the current bounds.
        centerOnScreen();
        this.addWindowListener(this);
    }

    ////////////////////////////////////////////////////////////////////////////
    // centerOnScreen
    // --------------
    //   Center this dialog on the screen.
    ////////////////////////////////////////////////////////////////////////////

    private void centerOnScreen() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle bounds = this.getBounds();
        // Integer halves of the free space; on a 1920x1080 screen this gives (775, 450). A screen
        // smaller than the dialog yields negative coordinates.
        this.setLocation(
            (size.width - bounds.width) / 2,
            (size.height - bounds.height) / 2
            );
    }

    ////////////////////////////////////////////////////////////////////////////
    // actionPerformed
    // ---------------
    //   Handle a button push.
    ////////////////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.okButton) {
            this.dispose();
        }
    }

    /**
     * Only windowClosing acts; the rest exist to satisfy WindowListener.
     */
    public void windowOpened(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
        // AWT does not close a window on its own, so without this the close box would do nothing.
        this.dispose();
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }
}
