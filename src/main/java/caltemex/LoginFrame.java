/*
 * Collects a user name and password in a small fixed-size window centered on the screen, and
 * passes them to a VideoPlayerWindow. Pressing Enter in the password field and clicking OK both
 * lead to submitEvent. submitEvent calls sendCredentials and hides the window. With no handler
 * set, as after the no-arg constructor, submitting does nothing and the window stays visible.
 * Closing the window exits the application.
 */
package caltemex;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Frame for login interaction
 */
public final class LoginFrame extends JFrame {

    /**
     * {@link VideoPlayerWindow} instance that receives login credentials
     */
    VideoPlayerWindow m_loginHandler = null;
    private JButton m_submitButton;
    private JLabel m_userNameLabel;
    private JTextField m_userNameField;
    private JPasswordField m_passwordField;
    private JLabel m_passwordLabel;

    public LoginFrame() {
        initComponents();
        setResizable(false);
    }

    /**
     * The handler is read only at submit time, so assigning it after initComponents is enough.
     */
    public LoginFrame(VideoPlayerWindow listener) {
        initComponents();
        m_loginHandler = listener;
        setResizable(false);
    }

    private void initComponents() {
        m_userNameLabel = new JLabel();
        m_passwordLabel = new JLabel();
        m_userNameField = new JTextField();
        m_passwordField = new JPasswordField();
        m_submitButton = new JButton();

        // EXIT_ON_CLOSE means closing this login window ends the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        m_userNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        m_userNameLabel.setText("User Name");
        m_userNameLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

        m_passwordLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        m_passwordLabel.setText("Password");
        m_passwordLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        m_passwordLabel.setMaximumSize(new java.awt.Dimension(51, 15));
        m_passwordLabel.setMinimumSize(new java.awt.Dimension(51, 15));
        m_passwordLabel.setPreferredSize(new java.awt.Dimension(51, 15));

        // Pressing Enter in the password field fires this action, so it submits just like OK.
        m_passwordField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                passwordFieldActionPerformed(evt);
            }
        });

        m_submitButton.setText("OK");
        m_submitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        m_submitButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                submitButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(m_userNameLabel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE).add(m_passwordLabel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(m_passwordField).add(m_userNameField, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE))).add(layout.createSequentialGroup().add(73, 73, 73).add(m_submitButton, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))).addContainerGap(23, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.BASELINE).add(m_userNameLabel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(m_userNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(m_passwordLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE).add(m_passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(m_submitButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addContainerGap(17, Short.MAX_VALUE)));

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

        // Centers a fixed 243x146 window. On a 1920x1080 screen this gives x = 838 and y = 467,
        // after integer division drops the half pixel.
        setBounds((screenSize.width - 243) / 2, (screenSize.height - 146) / 2, 243, 146);
    }

    private void passwordFieldActionPerformed(java.awt.event.ActionEvent evt) {
        submitEvent();
    }

    private void submitButtonActionPerformed(java.awt.event.ActionEvent evt) {
        submitEvent();
    }

    /**
     * Shared by both submit paths. It sends the field contents as they are, even if empty.
     */
    private void submitEvent() {
        if (m_loginHandler != null) {
            // The password is read as a String through getText.
            m_loginHandler.sendCredentials(m_userNameField.getText(), m_passwordField.getText());
            // The frame is only hidden, not disposed, so it can be made visible again with its
            // fields unchanged.
            this.setVisible(false);
        }
    }
}
