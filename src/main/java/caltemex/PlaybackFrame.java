/*
 * Lets the user pick a start time inside the DVR's recorded interval and starts remote playback
 * from it. showDialog checks the channel range, stores it in static fields and runs this Runnable
 * on a new thread, which fetches the recorded start and end in seconds, fills the labels, date
 * box, time picker and slider, and only then shows the window. Slider input goes through
 * syncTimeFromSlider and refreshPlaybackTime rebuilds the time from the pickers, keeping
 * currentTime and currentDate in step. OK hands playback to a background thread; OK, Exit, closing
 * and each failure in run end in dispose.
 */
package caltemex;

import GUI.DateComboBox;
import GUI.TimePicker;

import http.CameraClient;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import status.ErrorCodes;

import utility.TimeZoneUtils;

final public class PlaybackFrame extends JFrame implements Runnable {

    /**
     * Source of the recorded interval; it is set only by the three-argument constructor, and run
     * needs it, so a frame built without it fails in run and is disposed.
     */
    CameraClient connection;
    /**
     * Receives the live and playback requests sent when OK is pressed.
     */
    PlaybackController controller = null;

    /**
     * Channel range shared by all instances because the fields are static; showDialog writes it
     * and the OK thread reads it later.
     */
    private static int startChannel = 0;
    private static int endChannel = 0;

    /**
     * Static guard: while one playback window is pending or open, showDialog on any instance
     * returns at once; dispose clears it.
     */
    private static boolean shown = false;

    /**
     * Times in seconds as the CameraClient returns them; they are multiplied by 1000 before any
     * Date conversion and cast to int for the slider.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long currentTime = 0;

    /**
     * Date forms of the three times; currentDate is changed in place whenever the slider or
     * pickers move.
     */
    private Date startDate = null;
    private Date endDate = null;
    private Date currentDate = null;

    private JButton exitButton;
    private JButton okButton;
    private DateComboBox dateInput;
    private JLabel startByLabel;
    private JLabel endTimeLabel;
    private JLabel toLabel;
    private JLabel fromLabel;
    private JLabel startTimeLabel;
    private JLabel releaseDateValueLabel;
    private JLabel releaseDateLabel;
    private JLabel softwareNameValueLabel;
    private JLabel softwareNameLabel;
    private JLabel vendorValueLabel;
    private JLabel vendorLabel;
    private JLabel versionValueLabel;
    private JLabel versionLabel;
    private JPanel softwareInfoPanel;
    private JPanel aboutPanel;
    private JPanel intervalPanel;
    private JPanel sliderPanel;
    private JPanel remotePanel;
    private JSlider timeSlider;
    private JTabbedPane tabbedPane;
    private TimePicker offsetInput;

    public PlaybackFrame() {
        initComponents();
    }

    public PlaybackFrame(CameraClient connection, PlaybackController controller, JFrame parentFrame) {
        this.connection = connection;
        this.controller = controller;
        initComponents();
    }

    /**
     * Accepts start from 1 and end up to 17 with end above start: (1, 17) passes, while (5, 5) and
     * (0, 4) are only logged and nothing opens.
     */
    public final void showDialog(int startChannel, int endChannel) {
        if (shown == true) {
            return;
        }
        if (startChannel < 1 || endChannel > 17 || endChannel <= startChannel) {
            System.out.println("wrong start/end channel indication(" + startChannel + ", " + endChannel + ")");
            return;
        }
        this.startChannel = startChannel;
        this.endChannel = endChannel;
        // The flag is set before the thread starts, so a second call made while run is still
        // fetching returns early instead of opening another window.
        this.shown = true;
        (new Thread(this)).start();
    }

    @Override
    final public void dispose() {
        // Clearing the static flag here lets the next showDialog call open a window again;
        // DISPOSE_ON_CLOSE also reaches this override.
        shown = false;
        setVisible(false);
        super.dispose();
    }

    /*
     * Fetches the playback interval from the DVR and sets up the controls for it.
     */
    @Override
    final public void run() {

        try {

            int errorCode;
            // A nonzero result is an error code: it is mapped to a message, shown in a
            // MessageFrame, and this window is disposed without ever having been shown.
            if ((errorCode = connection.getPlaybackTime()) != 0) {
                System.out.println("failed to retrive playback start/end time");
                ErrorCodes.mapCode(errorCode);
                (new MessageFrame("Failed", ErrorCodes.getMessage(), null)).setVisible(true);
                dispose();
                return;
            }
            startTime = connection.getDvrStart();
            endTime = connection.getDvrEnd();
            // A zero start or an empty or reversed interval, for example start 500 with end 500,
            // is rejected the same way.
            if (startTime >= endTime || startTime == 0) {

                System.out.println("DVR End Time <= DVR Start Time!!!");
                (new MessageFrame("Error", "Wrong Playback Time records", null)).setVisible(true);

                dispose();
                return;
            }
            // Seconds become milliseconds for the date helper: a start of 1000 s is passed as
            // 1,000,000 ms.
            startDate = TimeZoneUtils.localToDate(startTime * 1000);
            endDate = TimeZoneUtils.localToDate(endTime * 1000);
            // The chosen time begins at the start of the recorded interval until the user moves
            // it.
            currentTime = startTime;
            currentDate = TimeZoneUtils.localToDate(currentTime * 1000);

            dateInput.setListener(this);
            offsetInput.setListener(this);

            startTimeLabel.setText(parser.DateFormatter.format(startDate));
            endTimeLabel.setText(parser.DateFormatter.format(endDate));

            dateInput.setRange(startDate, endDate, currentDate);
            offsetInput.setTime(currentDate);

            // The slider counts seconds directly: with start 1000 and end 4600 it ranges over 1000
            // to 4600, one value per second.
            timeSlider.setMinimum((int) currentTime);
            timeSlider.setMaximum((int) endTime);
            timeSlider.setValue((int) currentTime);
            // Paints the filled-in values at once, before setVisible brings the window up.
            update(getGraphics());

            setVisible(true);

        } catch (Exception e) {
            System.out.println(e + " exception happens while getting playback interval and setup UI of PlaybackJFrame");
            dispose();
        }

    }

    private void initComponents() {
        tabbedPane = new JTabbedPane();
        remotePanel = new JPanel();
        intervalPanel = new JPanel();
        fromLabel = new JLabel();
        startTimeLabel = new JLabel();
        toLabel = new JLabel();
        endTimeLabel = new JLabel();
        sliderPanel = new JPanel();
        startByLabel = new JLabel();
        timeSlider = new JSlider();
        dateInput = new DateComboBox();
        offsetInput = new TimePicker();
        aboutPanel = new JPanel();
        softwareInfoPanel = new JPanel();
        softwareNameLabel = new JLabel();
        versionLabel = new JLabel();
        softwareNameValueLabel = new JLabel();
        vendorLabel = new JLabel();
        vendorValueLabel = new JLabel();
        releaseDateLabel = new JLabel();
        releaseDateValueLabel = new JLabel();
        versionValueLabel = new JLabel();
        okButton = new JButton();
        exitButton = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Playback");
        setAlwaysOnTop(true);
        setResizable(false);

        tabbedPane.setPreferredSize(new Dimension(410, 300));

        intervalPanel.setBorder(BorderFactory.createTitledBorder(null, "Playback Interval", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("新細明體", Font.PLAIN, 12), UIManager.getDefaults().getColor("Panel.foreground")));

        fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fromLabel.setText("FROM :");

        toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toLabel.setText("TO :");

        GroupLayout intervalPanelLayout = new GroupLayout(intervalPanel);
        intervalPanel.setLayout(intervalPanelLayout);
        intervalPanelLayout.setHorizontalGroup(intervalPanelLayout.createParallelGroup(GroupLayout.LEADING).add(intervalPanelLayout.createSequentialGroup().addContainerGap().add(intervalPanelLayout.createParallelGroup(GroupLayout.LEADING, false).add(intervalPanelLayout.createSequentialGroup().add(fromLabel).addPreferredGap(LayoutStyle.UNRELATED).add(startTimeLabel, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE)).add(intervalPanelLayout.createSequentialGroup().add(17, 17, 17).add(toLabel).addPreferredGap(LayoutStyle.UNRELATED).add(endTimeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap(93, Short.MAX_VALUE)));
        intervalPanelLayout.setVerticalGroup(intervalPanelLayout.createParallelGroup(GroupLayout.LEADING).add(intervalPanelLayout.createSequentialGroup().add(intervalPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(startTimeLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(fromLabel)).addPreferredGap(LayoutStyle.RELATED).add(intervalPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(toLabel).add(endTimeLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))));

        startByLabel.setText("Start by :");

        timeSlider.setPaintTicks(true);
        timeSlider.setSnapToTicks(true);
        timeSlider.setValue(0);
        timeSlider.setPreferredSize(new Dimension(365, 25));
        timeSlider.setValueIsAdjusting(true);
        // Dragging and pressing both map the pointer's x position straight to a time instead of
        // using the slider's own thumb handling.
        timeSlider.addMouseMotionListener( new java.awt.event.MouseMotionAdapter() {

            @Override
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                seekByDrag(evt);
            }
        });
        timeSlider.addMouseListener( new java.awt.event.MouseAdapter() {

            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                seekByPress(evt);
            }
        });

        dateInput.setMinimumSize(new Dimension(95, 19));
        dateInput.setPreferredSize(new Dimension(95, 19));

        offsetInput.setMinimumSize(new Dimension(131, 19));
        offsetInput.setPreferredSize(new Dimension(131, 19));

        GroupLayout sliderPanelLayout = new GroupLayout(sliderPanel);
        sliderPanel.setLayout(sliderPanelLayout);
        sliderPanelLayout.setHorizontalGroup(sliderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sliderPanelLayout.createSequentialGroup().addContainerGap().add(sliderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sliderPanelLayout.createSequentialGroup().add(startByLabel).addPreferredGap(LayoutStyle.RELATED).add(dateInput, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(offsetInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(timeSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        sliderPanelLayout.setVerticalGroup(sliderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sliderPanelLayout.createSequentialGroup().addContainerGap().add(sliderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(sliderPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(startByLabel).add(dateInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(offsetInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.UNRELATED).add(timeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(20, Short.MAX_VALUE)));

        GroupLayout remotePanelLayout = new GroupLayout(remotePanel);
        remotePanel.setLayout(remotePanelLayout);
        remotePanelLayout.setHorizontalGroup(remotePanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, remotePanelLayout.createSequentialGroup().addContainerGap().add(remotePanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, sliderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, intervalPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        remotePanelLayout.setVerticalGroup(remotePanelLayout.createParallelGroup(GroupLayout.LEADING).add(remotePanelLayout.createSequentialGroup().addContainerGap().add(intervalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(sliderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(94, Short.MAX_VALUE)));

        tabbedPane.addTab("Remote Playback", remotePanel);

        softwareNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        softwareNameLabel.setText("Software Name :");

        versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        versionLabel.setText("Version :");

        softwareNameValueLabel.setText("CalteMex");

        vendorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        vendorLabel.setText("Vendor :");

        vendorValueLabel.setText("Acme Vision");

        releaseDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        releaseDateLabel.setText("Released Date :");

        releaseDateValueLabel.setText("2009/03/26");

        versionValueLabel.setText("0.1.4 (Alpha Version)");

        GroupLayout softwareInfoPanelLayout = new GroupLayout(softwareInfoPanel);
        softwareInfoPanel.setLayout(softwareInfoPanelLayout);
        softwareInfoPanelLayout.setHorizontalGroup(softwareInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(softwareInfoPanelLayout.createSequentialGroup().addContainerGap().add(softwareInfoPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(softwareNameLabel).add(versionLabel).add(releaseDateLabel).add(vendorLabel)).add(18, 18, 18).add(softwareInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(releaseDateValueLabel).add(versionValueLabel, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE).add(softwareNameValueLabel, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE).add(vendorValueLabel, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)).addContainerGap()));
        softwareInfoPanelLayout.setVerticalGroup(softwareInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(softwareInfoPanelLayout.createSequentialGroup().addContainerGap().add(softwareInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(softwareNameLabel).add(softwareNameValueLabel)).addPreferredGap(LayoutStyle.UNRELATED).add(softwareInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(versionLabel).add(versionValueLabel)).addPreferredGap(LayoutStyle.UNRELATED).add(softwareInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(releaseDateLabel).add(releaseDateValueLabel)).addPreferredGap(LayoutStyle.UNRELATED).add(softwareInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(vendorLabel).add(vendorValueLabel)).addContainerGap(104, Short.MAX_VALUE)));

        GroupLayout aboutPanelLayout = new GroupLayout(aboutPanel);
        aboutPanel.setLayout(aboutPanelLayout);
        aboutPanelLayout.setHorizontalGroup(aboutPanelLayout.createParallelGroup(GroupLayout.LEADING).add(aboutPanelLayout.createSequentialGroup().addContainerGap().add(softwareInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        aboutPanelLayout.setVerticalGroup(aboutPanelLayout.createParallelGroup(GroupLayout.LEADING).add(aboutPanelLayout.createSequentialGroup().addContainerGap().add(softwareInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(57, Short.MAX_VALUE)));

        tabbedPane.addTab("About", aboutPanel);

        okButton.setText("OK");
        okButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                startPlaybackAndClose();
            }
        });

        exitButton.setText("Exit");
        exitButton.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.UNRELATED).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(okButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(exitButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(okButton).addPreferredGap(LayoutStyle.UNRELATED).add(exitButton).addContainerGap(234, Short.MAX_VALUE)).add(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 489 by 334 window: on a 1920 by 1080 screen the origin is ((1920-489)/2,
        // (1080-334)/2) = (715, 373).
        setBounds((screenSize.width-489)/2, (screenSize.height-334)/2, 489, 334);

    }

    /**
     * The requests run on a new thread so the two-second wait never blocks the Swing event thread;
     * the window is disposed at once without waiting for the outcome.
     */
    private void startPlaybackAndClose() {

        (new Thread(new Runnable() {
            public void run() {

                // When the controller is not live yet, live view is requested for the channel
                // range first and the thread waits two seconds before asking for playback; a
                // failed live request is only logged and playback is still attempted.
                if (!controller.isLive()) {
                    if (controller.playLive(startChannel, endChannel) != true) {
                        System.out.println("set live failed");
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        System.out.println("exception happens while sleeping: " + e);
                    }

                }
                // Sends currentTime in seconds as last set by the slider or pickers, with the
                // channel range from the static fields.
                if (controller.playAt(startChannel, endChannel, currentTime) != true) {
                    System.out.println("set playback start time = '" + currentDate.toString() + "' failed");
                }
            }
        })).start();
        dispose();
    }

    private void cancel() {

        dispose();

    }

    /**
     * Reads the slider as seconds, converts them to UTC milliseconds into currentDate, then pushes
     * that date to both pickers so the three controls show one time.
     */
    private void syncTimeFromSlider() {
        currentTime = timeSlider.getValue();
        currentDate.setTime(TimeZoneUtils.localToUtc(currentTime * 1000));

        dateInput.setSelectedTime(currentDate);
        offsetInput.setTime(currentDate);

        update(getGraphics());
    }

    private void seekByDrag(MouseEvent evt) {
        int xPos = evt.getX();

        // map the pointer position on the slider track to a value in the slider range
        if (xPos <= 7) {
            // A pointer at or left of x = 7 pins the slider to its minimum, at or right of x = 343
            // to its maximum.
            timeSlider.setValue(timeSlider.getMinimum());
        } else if (xPos >= 343) {
            timeSlider.setValue(timeSlider.getMaximum());
        } else {

            int sliderRange = timeSlider.getMaximum() - timeSlider.getMinimum();
            // With minimum 1000, maximum 4600 (range 3600) and x = 175, (175 - 7) / 337 is about
            // 0.4985, so addTime truncates to 1794 and the slider moves to 2794.
            int addTime = (int) (sliderRange * ((evt.getX() - 7) / (float) 337));
            timeSlider.setValue(timeSlider.getMinimum() + addTime);

        }
        // The pickers are resynced after every drag event, even when the value stayed the same.
        syncTimeFromSlider();

    }

    /**
     * Same mapping as seekByDrag, applied on the first press so a click jumps straight to the
     * pointer's position.
     */
    private void seekByPress(MouseEvent evt) {

        int xPos = evt.getX();

        if (xPos <= 7) {
            timeSlider.setValue(timeSlider.getMinimum());
        } else if (xPos >= 343) {
            timeSlider.setValue(timeSlider.getMaximum());
        } else {

            int sliderRange = timeSlider.getMaximum() - timeSlider.getMinimum();
            int addTime = (int) (sliderRange * ((evt.getX() - 7) / (float) 337));
            timeSlider.setValue(timeSlider.getMinimum() + addTime);

        }
        // Without this sync the pickers would keep the previous time after a click.
        syncTimeFromSlider();
    }

    /**
     * Builds the time from the pickers as the selected day's local start in seconds plus the time
     * picker's seconds into the day: a day starting at 86,400 s with an offset of 3,600 s gives
     * 90,000.
     */
    final public void refreshPlaybackTime() {


        int time = (int) ( TimeZoneUtils.dateToLocalMillis( dateInput.getDayStart() ) / 1000 )
                + offsetInput.getSecondsOfDay();

        // Values outside the slider range are clamped, and the pickers are reset to the matching
        // end: a time before the recorded start snaps back to startDate, one after the end to
        // endDate.
        if ( time < timeSlider.getMinimum() ) {
            time = timeSlider.getMinimum();
            dateInput.setSelectedTime( startDate );
            offsetInput.setTime( startDate );
        }
        if ( time > timeSlider.getMaximum() ) {
            time = timeSlider.getMaximum();
            dateInput.setSelectedTime(endDate);
            offsetInput.setTime( endDate );
        }
        // currentDate is updated in place first, then the slider is moved to the same second so
        // all three controls agree.
        currentTime = time;
        currentDate.setTime( TimeZoneUtils.localToUtc(currentTime * 1000) );
        timeSlider.setValue( (int) currentTime );
        update( getGraphics() );// paint self's sliding time

    }
}
