/*
 * Shows a small always-on-top, fixed-size window with a scrollable text message and an OK button.
 * The three-argument constructor sets title and text and remembers an optional parent frame; OK
 * hides this window, shows that parent again when one was given, and disposes this window. The
 * callers shown here pass null as parent, so OK simply closes it.
 */
package caltemex;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

final public class MessageFrame extends JFrame {

    /**
     * Window to show again when OK is pressed; null means none. It is package-private, so classes
     * in this package can set it after construction.
     */
    JFrame parentFrame = null;
    private JButton okButton;
    private JTextArea messageArea;
    private JScrollPane scrollPane;

    /**
     * Builds an untitled window with empty text and no parent.
     */
    public MessageFrame() {

        initComponents();

    }

    public MessageFrame( String title, String message, JFrame parentFrame ) {
        initComponents();
        setTitle(title);
        messageArea.setText(message);
        this.parentFrame = parentFrame;
    }

    private void initComponents() {

        scrollPane = new JScrollPane();
        messageArea = new JTextArea();
        okButton = new JButton();

        // Closing through the title bar only disposes this window and skips closeDialog, so the
        // parent is not shown again on that path.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Kept above other windows so an error message is not hidden behind the window that raised
        // it.
        setAlwaysOnTop(true);
        setResizable(false);

        messageArea.setColumns(20);
        messageArea.setRows(5);
        scrollPane.setViewportView(messageArea);

        okButton.setText("OK");
        okButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup( layout.createParallelGroup(GroupLayout.LEADING)

                .add(layout.createSequentialGroup().addContainerGap().add(scrollPane, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE).addContainerGap() )
                .add(layout.createSequentialGroup().add(121, 121, 121).add( okButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(122, 122, 122) )
        );
        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.LEADING )
                .add( layout.createSequentialGroup()
                        .addContainerGap().add(scrollPane, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(okButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()
        )
        );

        Dimension di = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 300 by 185 window: on a 1280 by 1024 screen the origin is (490, 419).
        setBounds((di.width - 300) / 2, (di.height - 185) / 2, 300, 185);


    }

    private void closeDialog() {
            // This window is hidden before the parent is shown, so both are never visible
            // together; dispose then releases this window's native resources.
            this.setVisible( false );
            if ( parentFrame != null ) {
                parentFrame.setVisible(true);
            }
            this.dispose();

    }
}
