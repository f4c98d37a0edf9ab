/*
 * Shows a small window where the user types a DVR address and starts a viewing session with it.
 * Pressing Enter in the text field and clicking the button both lead to connectToDvr, which splits
 * the text into host and port, fills a Bookmark, opens a VideoPlayerWindow for it and hides this
 * window. A port that is not a number sets error code 20 in ErrorCodes, shows its message in a
 * MessageFrame and clears the code again, leaving this window open for another try.
 */
package caltemex;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import parser.Bookmark;

import status.ErrorCodes;

/**
 * Top-level window of the program; closing it exits the whole application because of
 * EXIT_ON_CLOSE.
 */
final public class AddressInputFrame extends JFrame {

    private JTextField addressField;
    private JButton connectButton;
    private JLabel prefixLabel;

    public AddressInputFrame() {
        // pack runs after initComponents has set explicit bounds, so the final size comes from the
        // layout's preferred sizes while the location computed there is kept.
        initComponents();
        pack();
    }

    private void initComponents() {

        prefixLabel = new JLabel();
        addressField = new JTextField();
        connectButton = new JButton();


        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Please Input DVR address");
    
        // The label is only a visual prefix; its text is never added to the address that
        // connectToDvr parses.
        prefixLabel.setText("http://");

        // Enter in the field fires this listener, so the user can connect without reaching for the
        // button.
        addressField.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                connectFromField();
            }
        });

        connectButton.setText("Connect");
        connectButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                submitAddress();
            }
        });
        
        

        GroupLayout layout = new GroupLayout( getContentPane() );
        this.getContentPane().setLayout( layout );

        layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.LEADING )
                .add( layout.createSequentialGroup().addContainerGap().add(prefixLabel).addPreferredGap(LayoutStyle.RELATED)
                        .add(addressField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
                        .add(connectButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) )

        );

        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.LEADING )
                .add( layout.createSequentialGroup().addContainerGap().add( layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(prefixLabel).add(addressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(connectButton)
                )
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
        );



        Dimension di = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 336 by 77 window: on a 1280 by 1024 screen the origin is ((1280-336)/2,
        // (1024-77)/2) = (472, 473), the odd height halving down under integer division.
        setBounds((di.width - 336) / 2, (di.height - 77) / 2, 336, 77);

    }


    private void submitAddress() {
        connectToDvr();
    }


    private void connectFromField() {
        connectToDvr();

    }


    /*
     * Parses "host[:port]" (port defaults to 80), opens the controller frame
     * for that address and hides this frame.
     */
    private void connectToDvr() {

     
        String input = addressField.getText();
        int portPosition = input.indexOf(":");
        String address = null;
        int port = 80;
        if ( portPosition != -1 ) {
            address = input.substring(0, portPosition);
            try {
                // An empty or non-numeric port, as in "host:" or "host:abc", throws
                // NumberFormatException and ends the attempt here.
                port = Integer.parseInt( input.substring(portPosition + 1, input.length()) );
            } catch ( NumberFormatException e ) {
                ErrorCodes.setError(20);
                new MessageFrame( "Error", ErrorCodes.getMessage(), null ).setVisible(true);
                // The code is cleared only after its message has been copied into the dialog.
                ErrorCodes.clearError();
                return;
            }
        } else {
            // With no colon the whole text becomes the host and the port stays 80; an empty field
            // gives an empty host.
            address = input.substring(0, input.length());
        }

        Bookmark bookmark = new Bookmark();

        bookmark.setAddress( address );
        bookmark.setPort( port );
        // The player is shown before startSession runs on it, and this window is then hidden
        // rather than disposed.
        VideoPlayerWindow dvrControl = new VideoPlayerWindow();
        dvrControl.setVisible(true);
        dvrControl.startSession(bookmark);
        setVisible( false );

    }
}
