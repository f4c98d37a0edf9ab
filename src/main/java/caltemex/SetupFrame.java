package caltemex;

import http.CameraClient;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The class contains components and methods for creating the <b>setup</b> window, which allows user changes the system configurations.
 * There are 2 main categories of settings:  "system" and "camera".  
 */
public final class SetupFrame extends JFrame implements Runnable {
	/**
	 * A boolean flag indicating whether there is a <b>setup</b> window that being processed;
	 * <b>true</b> indicates a setup window is still running.
	 */
	private static boolean shown = false;
	
	/**
	 * The currently active tab pane, which holds the confirm/cancel buttons.
	 */
	JSplitPane activePane = null;
	
	/**
	 * A <b>cancel</b> button.
	 */
	private JButton cancelButton;
	
	/**
	 * A <b>confirm</b> button.
	 */
	private JButton confirmButton;
	
	/**
	 * <b>Confirm/Cancel</b> pane.  
	 * This pane is attached to the active tab when the window is shown.
	 */
	private JPanel buttonPanel;
	
	/**
	 * Camera settings tab.
	 */
	private JSplitPane cameraPane;
	
	/**
	 * System settings tab.
	 */
	private JSplitPane systemPane;
	
	/**
	 * All tabs.
	 */
	private JTabbedPane tabs;

	/**
	 * Default constructor with no parameters;
	 * initiate all components of this window.
	 */
	public SetupFrame() {
		initComponents();
	}
	
	/**
	 * Constructs a <b>setup</b> dialog with the indicated information.
	 * 
	 * @param transport the communication protocol.
	 * @param playback playback service that currently run in the system.
	 * @param parent parent dialog.
	 */
	public SetupFrame(CameraClient transport, PlaybackController playback, JFrame parent) {
		initComponents();
	}

	/**
	 * Show the dialog in the foreground.
	 */
	public final void showDialog() {
		// The flag is shared by all instances; the window is built and shown later on the Swing
		// event thread.
		if (!shown) {
			shown = true;
			SwingUtilities.invokeLater(this);
		}
	}
	
	/**
	 * Turn off the dialog.
	 */
	@Override
	public final void dispose() {
		// Closing the window also comes here because of DISPOSE_ON_CLOSE, so showDialog works
		// again afterwards.
		shown = false;
		super.dispose();
	}
	
	/**
	 * Process the dialog.
	 */
	public final void run() {
		// The same button panel is moved between tab panes, so it is detached from the previous
		// one first.
		if (activePane != null)
			activePane.remove(buttonPanel);
		activePane = systemPane;
		activePane.setRightComponent(buttonPanel);
		setVisible(true);
	}

	
	private void initComponents() {
		buttonPanel = new JPanel();
		confirmButton = new JButton();
		cancelButton = new JButton();
		tabs = new JTabbedPane();
		systemPane = new JSplitPane();
		cameraPane = new JSplitPane();

		confirmButton.setText("Confirm");
		confirmButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onConfirm();
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCancel();
			}
		});

		org.jdesktop.layout.GroupLayout buttonPanelLayout = new org.jdesktop.layout.GroupLayout(
				buttonPanel);
		buttonPanel.setLayout(buttonPanelLayout);
		// The leading gaps of 219 and 256 push the buttons to the lower right of the panel.
		buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				buttonPanelLayout.createSequentialGroup().addContainerGap(219, Short.MAX_VALUE)
						.add(confirmButton).add(18, 18, 18)
						.add(cancelButton).add(74, 74, 74)));
		buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
				org.jdesktop.layout.GroupLayout.TRAILING,
				buttonPanelLayout
						.createSequentialGroup()
						.addContainerGap(256, Short.MAX_VALUE)
						.add(buttonPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(confirmButton)
								.add(cancelButton)).addContainerGap()));

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setResizable(false);
		tabs.addTab("SystemSetup", systemPane);
		tabs.addTab("CameraSetup", cameraPane);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(tabs, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(tabs, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE));

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// Centres a 538 x 354 window: on a 1920 x 1080 screen it is placed at (691, 363).
		setBounds((screenSize.width - 538) / 2,
				(screenSize.height - 354) / 2, 538, 354);
	}

	private void onConfirm() {
		shown = false;
		setVisible(false);
		dispose();
	}

	private void onCancel() {
		shown = false;
		setVisible(false);
		dispose();
	}
}
