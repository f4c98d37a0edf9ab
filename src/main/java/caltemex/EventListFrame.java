/*
 * Shows camera events in a read-only four-column table, lets the user page through them, and
 * starts playback at a chosen event. showDialog checks the channel range, stores it in static
 * fields shared by every instance, and starts a thread whose run calls loadEvents("START"). The
 * window is shown only if that load succeeds. Previous and Next reload the table with "PRE" and
 * "NEXT". Play passes the selected event's timestamp to the PlaybackController on another thread
 * and disposes the window. The static started flag makes later showDialog calls do nothing until
 * dispose clears it.
 */
package caltemex;

import http.CameraClient;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import parser.EventListParser;

import status.ErrorCodes;

import utility.TimeZoneUtils;

/**
 * GUI for event list
 */
public final class EventListFrame extends JFrame implements Runnable {

    /**
     * Connection to the camera device
     */
    CameraClient client;
    /**
     * Controller for video playback
     */
    PlaybackController controller = null;
    private JButton m_nextButton;
    /**
     * Table of all events
     */
    JTable m_tableAllEvents = new JTable();
    private JButton m_playButton;
    private JButton m_previousButton;
    private JLabel m_eventTypeNotice;
    private JLabel m_channelNotice;
    private JScrollPane m_scrollPane1;
    /**
     * Holds the most recently loaded list and is replaced on each successful load. Play uses the
     * selected table row as an index into its events, so rows must stay in event order.
     */
    private EventListParser m_events = new EventListParser();
    /**
     * These three fields are static, so every frame shares one channel range and one started flag.
     */
    private static int startChannel = 0;
    private static int endChannel = 0;
    private static boolean started = false;

    /**
     * Leaves client and controller null, so a later loadEvents ends in its catch block and shows
     * the generic failure message.
     */
    public EventListFrame() {
        initComponents();
    }

    public EventListFrame(CameraClient client, PlaybackController controller, JFrame owner) {
        this.client = client;
        this.controller = controller;
        initComponents();
    }

    /**
     * Accepts only startChannel >= 1, endChannel <= 17 and endChannel > startChannel. For example,
     * (1, 17) passes and (3, 3) is rejected. Calls made while started is true are ignored without
     * any message.
     */
    public final void showDialog(int startChannel, int endChannel) {
        if (started == false) {
            if (startChannel < 1 || endChannel > 17 || endChannel <= startChannel) {
                System.out.println("wrong start/end channel indication(" + startChannel + ", " + endChannel + ")");
                return;
            }

            EventListFrame.startChannel = startChannel;
            EventListFrame.endChannel = endChannel;
            started = true;

            // Loading and showing happen in run on the new thread, so showDialog returns at once.
            new Thread(this).start();
        }
    }

    /**
     * override method dispose
     */
    @Override
    public final void dispose() {
        // Clearing started first lets the next showDialog open a window again, including after a
        // failed load, because loadEvents calls dispose on failure.
        started = false;
        this.setVisible(false);
        super.dispose();
    }

    /**
     * Asks the client for the event list of the given type. A non-zero code is mapped to a
     * message, shown, and the frame is disposed. Otherwise each event becomes a row of id, time,
     * kind and channel, each prefixed with a space. Returns true only when the table was rebuilt.
     */
    private boolean loadEvents(String type) {
        boolean result = false;
        Object[][] rowData = null;
        int errcode = 0;

        try {
            errcode = client.getPlaybackEventList(type);

            if (errcode != 0) {
                System.out.println("error happens (or no event exist)");
                ErrorCodes.mapCode(errcode);
                new MessageFrame("Failed", ErrorCodes.getMessage(), null).setVisible(true);
                dispose();
                return false;
            }

            m_events = client.getEventList();
            Date ts = new Date();
            rowData = new Object[m_events.eventCount][4];

            for (int i = 0; i < m_events.eventCount; i++) {
                rowData[i][0] = " " + m_events.events[i].id;

                // The timestamp is in seconds. Multiplying by 1000L keeps the math in long,
                // because a value like 1,700,000,000 times 1000 would overflow an int. The
                // millisecond value goes through localToUtc before Date.toString formats it.
                ts.setTime(TimeZoneUtils.localToUtc(m_events.events[i].timestamp * 1000L));
                rowData[i][1] = " " + ts.toString();
                rowData[i][2] = " " + m_events.events[i].kind;
                rowData[i][3] = " " + m_events.events[i].channel;
            }

            // A new model is installed on every load. The anonymous subclass reports every cell as
            // non-editable, so the table only displays rows and allows selection.
            m_tableAllEvents.setModel(new javax.swing.table.DefaultTableModel(rowData, new String[]{
                        "Event NO.", "Date/Time", "Event Type", "Channel"
                    }) {

                boolean[] canEdit = new boolean[]{
                    false, false, false, false
                };

                @Override
                public final boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit[columnIndex];
                }
            });

            // Single selection ensures Play acts on exactly one event.
            m_tableAllEvents.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            m_tableAllEvents.getTableHeader().setReorderingAllowed(false);

            // With auto-resize off, the preferred widths below are used as given: 77 + 210 + 77 +
            // 77 = 441 pixels in total.
            m_tableAllEvents.setAutoResizeMode(m_tableAllEvents.AUTO_RESIZE_OFF);
            TableColumn column = null;

            for (int i = 0; i < 4; i++) {
                column = m_tableAllEvents.getColumnModel().getColumn(i);
                column.setResizable(false);

                // set widths for columns
                switch (i) {
                    case 0:
                        column.setPreferredWidth(77);
                        break;
                    case 1:
                        column.setPreferredWidth(210);
                        break;
                    case 2:
                        column.setPreferredWidth(77);
                        break;
                    case 3:
                        column.setPreferredWidth(77);
                        break;
                }
            }

            // Sets the table as the scroll pane's view on every successful load.
            m_scrollPane1.setViewportView(m_tableAllEvents);
            result = true;
        } catch (Exception e) {
            // Any exception, including one from the client call, is reported as error code 75. The
            // error is cleared after the message is shown, then the frame is disposed and false is
            // returned.
            System.out.println(e + " exception happens while login and get event pb list");
            ErrorCodes.setError(75);
            new MessageFrame("Failed", ErrorCodes.getMessage(), null).setVisible(true);
            ErrorCodes.clearError();
            dispose();
        }

        return result;
    }

    /**
     * Runs on the thread started by showDialog. If the load fails, loadEvents has already disposed
     * the frame, so nothing is shown.
     */
    public final void run() {
        if (loadEvents("START"))
            this.setVisible(true);
    }

    /**
     * Builds the buttons, labels and layout. DISPOSE_ON_CLOSE sends the close box through the
     * overridden dispose, which resets started.
     */
    private void initComponents() {
        m_scrollPane1 = new javax.swing.JScrollPane();
        m_playButton = new javax.swing.JButton();
        m_nextButton = new javax.swing.JButton();
        m_previousButton = new javax.swing.JButton();
        m_eventTypeNotice = new javax.swing.JLabel();
        m_channelNotice = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(false);

        m_playButton.setText("Play");
        m_playButton.setMaximumSize(new java.awt.Dimension(89, 23));
        m_playButton.setMinimumSize(new java.awt.Dimension(89, 23));
        m_playButton.setPreferredSize(new java.awt.Dimension(89, 23));
        m_playButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                playButton_actionPerformed(evt);
            }
        });

        m_nextButton.setText("Next");
        m_nextButton.setMaximumSize(new java.awt.Dimension(89, 23));
        m_nextButton.setMinimumSize(new java.awt.Dimension(89, 23));
        m_nextButton.setPreferredSize(new java.awt.Dimension(89, 23));
        m_nextButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButton_actionPerformed(evt);
            }
        });

        m_previousButton.setText("Previous");
        m_previousButton.setMaximumSize(new java.awt.Dimension(89, 23));
        m_previousButton.setMinimumSize(new java.awt.Dimension(89, 23));
        m_previousButton.setPreferredSize(new java.awt.Dimension(89, 23));
        m_previousButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                previousButton_actionPerformed(evt);
            }
        });

        m_eventTypeNotice.setText("Type: A = Alarm, M = Motion, L = Loss, S = Speed");

        m_channelNotice.setText("CH: Channel (1, 2, 3, .. etc.)");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(m_playButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED,
                188, Short.MAX_VALUE).add(m_previousButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
                m_nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(m_scrollPane1, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE).add(m_eventTypeNotice, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE).add(
                m_channelNotice, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(
                m_scrollPane1, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(
                layout.createParallelGroup(GroupLayout.BASELINE).add(m_playButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(m_previousButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
                m_nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(m_eventTypeNotice).addPreferredGap(LayoutStyle.RELATED).add(
                m_channelNotice).addContainerGap(21, Short.MAX_VALUE)));

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 489x506 window. On a 1920x1080 screen this gives x = (1920 - 489) / 2 =
        // 715 and y = (1080 - 506) / 2 = 287.
        setBounds((screenSize.width - 489) / 2, (screenSize.height - 506) / 2, 489, 506);
    }

    /**
     * With no row selected, shows a warning and keeps the window open. Otherwise it starts
     * playback on a new thread and disposes the window at once, without waiting for that thread.
     */
    private void playButton_actionPerformed(java.awt.event.ActionEvent evt) {
        int row = m_tableAllEvents.getSelectedRow();

        if (row == -1) {
            System.out.println("None of event is selected!!!");

            new MessageFrame("Warning", "None of Event is selected", null).setVisible(true);
            return;
        }

        new Thread(new Runnable() {

            public final void run() {
                if (controller.isLive() == false) {
                    // A failure here is only logged; playAt is still attempted afterwards.
                    if (!controller.playLive(startChannel, endChannel)) {
                        System.out.println("set live failed");
                    }

                    try {
                        // Waits 2000 ms after switching to live before seeking to the event.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        System.out.println("exception happens while sleeping: " + e);
                    }
                }

                // The selected row is read again here and used directly as an index into
                // m_events.events.
                int eventRow = m_tableAllEvents.getSelectedRow();
                controller.playAt(startChannel, endChannel, m_events.events[eventRow].timestamp);
            }
        }).start();

        dispose();
    }

    /**
     * Loads the "PRE" page. On success the frame is redrawn at once with its own Graphics. On
     * failure loadEvents has already disposed it.
     */
    private void loadPrevious() {
        if (loadEvents("PRE"))
            update(this.getGraphics());
    }

    private void nextButton_actionPerformed(java.awt.event.ActionEvent evt) {
        loadNext();
    }

    private void previousButton_actionPerformed(java.awt.event.ActionEvent evt) {
        loadPrevious();
    }

    /**
     * Same as loadPrevious, but for the "NEXT" page.
     */
    private void loadNext() {
        if (loadEvents("NEXT"))
            update(this.getGraphics());
    }
}
