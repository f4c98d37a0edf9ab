// Stand-in for the JDK's com.sun.java.swing.plaf.windows.WindowsComboBoxUI, which only
// JDKs built for Windows hold; GUI/WindowsDateComboBoxUI extends it. Plain basic combo UI.
package com.sun.java.swing.plaf.windows;

public class WindowsComboBoxUI extends javax.swing.plaf.basic.BasicComboBoxUI {
}
