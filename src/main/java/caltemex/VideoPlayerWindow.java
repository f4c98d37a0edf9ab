/*
 * Builds and runs a Swing window that shows camera video in a grid. Side controls pick one camera
 * or a 2x2, 3x3 or 4x4 layout, a bottom menu opens live view, playback, event search and setup,
 * and a play strip holds pause, forward and backward. The constructor loads icons, builds the
 * component tree and creates the PlaybackController that drives videoScreen. startSession copies a
 * Bookmark and starts a thread running run; for device type 0, run reads camera titles, trims the
 * controls to the channel count, logs in (waiting until sendCredentials calls notify) and then
 * starts the stream. loginStage and stopRequested are shared between that thread and the close
 * handlers, which use them to decide whether closing ends the process.
 */
package caltemex;

import GUI.BackgroundPanel;
import GUI.LayoutPanel;

import http.CameraClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import parser.Bookmark;
import status.ErrorCodes;

/*****************************************
 * VideoPlayer
 *
 */
public final class VideoPlayerWindow extends JFrame implements Runnable
{
  /**
   * Up and down icon pairs. Each label shows its up icon at rest and its down icon while the
   * pointer is over it. All are filled by loadIcons and stay null if loading stops before reaching
   * them.
   */
  ImageIcon mode2x2UpIcon = null;
  ImageIcon mode2x2DownIcon = null; 
  
  ImageIcon mode3x3UpIcon = null;
  ImageIcon mode3x3DownIcon = null; 
  
  ImageIcon mode4x4UpIcon = null;
  ImageIcon mode4x4DownIcon = null; 
  
  ImageIcon playUpIcon = null;
  ImageIcon playDownIcon = null;
  
  ImageIcon liveUpIcon = null;
  ImageIcon liveDownIcon = null;
  
  ImageIcon menuUpIcon = null;
  ImageIcon menuDownIcon = null;
  
  ImageIcon searchUpIcon = null;
  ImageIcon searchDownIcon = null; 
  
  /**
   * Indexed by camera number minus one, so cameraUpIcons[0] belongs to cameraLabel1 and [15] to
   * cameraLabel16. The matching setCameraNIconUp and setCameraNIconDown methods use the same
   * index.
   */
  ImageIcon [] cameraUpIcons = new ImageIcon[16]; 
  ImageIcon [] cameraDownIcons = new ImageIcon[16]; 
  
  ImageIcon backwardUpIcon = null;
  ImageIcon backwardDownIcon = null; 
  
  ImageIcon forwardUpIcon = null;
  ImageIcon forwardDownIcon = null; 
  
  ImageIcon pauseUpIcon = null;
  ImageIcon pauseDownIcon = null; 
  
  
  /**
   * When set, closing or exiting shows this frame again instead of ending the process, and error
   * dialogs receive it as their parent argument. When null, this window acts as the top-level
   * window and may end the process.
   */
  JFrame parentFrame = null;
  /**
   * The session's own Bookmark, built in startSession. run reads the device type from it and
   * passes it to every CameraClient call. sendCredentials writes the user name and password into
   * it before waking run.
   */
  Bookmark bookmark = null;
  /**
   * Created in run, and only for device type 0. It is passed to playerControl.start and to the
   * playback, event list and setup frames when each of them is first built.
   */
  CameraClient httpClient = null; 
  PlaybackController playerControl = null; 
  /**
   * The playback, event list and setup frames are each created on first click and reused on later
   * clicks.
   */
  PlaybackFrame playbackFrame = null; 
  EventListFrame eventListFrame = null; 
  SetupFrame setupFrame = null;
  
  /**
   * Set to true by both exit paths and reset to false at the start of run. After a failed title or
   * login request, run checks it to choose between showing an error dialog and leaving quietly.
   */
  boolean stopRequested = false;
  /**
   * Progress of run: 1 while fetching titles, 2 while logging in, 3 once the stream is being
   * started. Without a parent frame, the exit handlers end the process directly only while it is
   * below 2.
   */
  int loginStage = 0;
  /**
   * Thread running run for the current session. Each startSession call replaces it with a new
   * thread.
   */
  Thread startTask = null; 
  
  
  /**********************************************
   * Constructor
   *
   */
  public VideoPlayerWindow()
  {
    super();
    
    // Icons must load first, because initComponents builds every label with an icon field as its
    // initial image; a label built earlier would start with a null icon.
    loadIcons();
    initComponents();

    // Created after initComponents, because it needs the videoScreen instance that initComponents
    // builds.
    playerControl = new PlaybackController(videoScreen, this);
    
    // The pause, forward and backward strip starts hidden; showPlayModePanel is the call that
    // brings it back.
    hidePlayModePanel();
    setVisible(true);
  }
  
  
  /**********************************************
   * Hide Play Mode Panel 
   *
   */
  public final void hidePlayModePanel()
  {
    // Hide play mode panel
    playModePanel.setVisible(false);
    // Passing the frame's own graphics to update repaints at once, so the panel disappears without
    // waiting for a queued repaint.
    update(getGraphics());
  }


  /**********************************************
   * Show Play Mode Panel 
   *
   */
  public final void showPlayModePanel()
  {
    // Show play mode panel
    playModePanel.setVisible(true);
    // Repaints right away, for the same reason as in hidePlayModePanel.
    update(getGraphics());
  }
  
  
  /**********************************************
   * Load Icons
   *
   */
  private void loadIcons()
  {
    // Every load sits in one try. The first failure therefore skips all later loads, those icons
    // stay null, and the window is still built with only a console message.
    try
    {
      // open image
      mode2x2UpIcon = new ImageIcon(Main.class.getClassLoader().getResource("mode-2x2-47x32-u.jpg"));
      mode2x2DownIcon = new ImageIcon(Main.class.getClassLoader().getResource("mode-2x2-47x32-d.jpg"));
      mode3x3UpIcon = new ImageIcon(Main.class.getClassLoader().getResource("mode-3x3-47x32-u.jpg"));
      mode3x3DownIcon = new ImageIcon(Main.class.getClassLoader().getResource("mode-3x3-47x32-d.jpg"));
      mode4x4UpIcon = new ImageIcon(Main.class.getClassLoader().getResource("mode-4x4-47x32-u.jpg"));
      mode4x4DownIcon = new ImageIcon(Main.class.getClassLoader().getResource("mode-4x4-47x32-d.jpg"));
      
      playUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("play-47x32-u.jpg"));
      playDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("play-47x32-d.jpg"));
      
      liveUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("live-47x32-u.jpg"));
      liveDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("live-47x32-d.jpg"));
      
      menuUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("menu-47x32-u.jpg"));
      menuDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("menu-47x32-d.jpg"));
      
      searchUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("search-47x32-u.jpg"));
      searchDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("search-47x32-d.jpg"));

      // Builds two-digit file names. Index 0 gives "camera-01-34x10-u.jpg" and index 8 gives
      // "camera-09-34x10-u.jpg". Index 9 takes the else branch and gives "camera-10-34x10-u.jpg",
      // up to "camera-16-34x10-u.jpg" at index 15.
      for (int index = 0; index < 16; ++index)
      {
        // The test is on the zero-based index, not the camera number: index < 9 covers cameras 1
        // to 9, which are the numbers that need a leading zero.
        if (index < 9)
        {
          cameraUpIcons[index] = new ImageIcon(Main.class.getClassLoader().getResource("camera-0" + (index + 1) + "-34x10-u.jpg"));
          cameraDownIcons[index] = new ImageIcon(Main.class.getClassLoader().getResource("camera-0" + (index + 1) + "-34x10-d.jpg"));
        }
        else
        {
          cameraUpIcons[index] = new ImageIcon(Main.class.getClassLoader().getResource("camera-" + (index + 1) + "-34x10-u.jpg"));
          cameraDownIcons[index] = new ImageIcon(Main.class.getClassLoader().getResource("camera-" + (index + 1) + "-34x10-d.jpg"));
        }
      }
      
      backwardUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("backward-47x32-u.jpg"));
      backwardDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("backward-47x32-d.jpg"));
      
      forwardUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("forward-47x32-u.jpg"));
      forwardDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("forward-47x32-d.jpg"));
      
      pauseUpIcon = new ImageIcon(Main.class.getClassLoader().getResource("pause-47x32-u.jpg"));
      pauseDownIcon = new ImageIcon(Main.class.getClassLoader().getResource("pause-47x32-d.jpg"));
    }
    catch (Exception exception)
    {
      // Only a console line is written; the icons that failed to load stay null.
      System.out.println("open image used in video player failed");
    }
    
  }
  
  
  /**********************************************
   * Start Session for camera stream
   *
   */
  public final void startSession(
      Bookmark input)
  {
    // copy address
    bookmark = new Bookmark(input.getSerialized());

    // start the thread
    startTask = new Thread(this);
    // The session works on a new Bookmark built from the caller's serialized form, so
    // sendCredentials writes only to that new object. The title and login requests then run on
    // this new thread, and startSession returns at once.
    startTask.start();
  }
  
  
  /**********************************************
   * Thread to process start session
   *
   */
  public final void run()
  {
    // Holds the status of each CameraClient call; every check below treats 0 as success.
    int result = 0;

    // Reset for each session, so a stop flagged during an earlier session does not cancel this
    // one.
    stopRequested = false;
    // Stage 1 covers the title request. A close without a parent frame during this stage ends the
    // process at once.
    loginStage = 1; 
    
    // depends on device type
    switch (bookmark.getDeviceType())
    {
      // Device type 0 is the only type that contacts the camera through CameraClient before
      // streaming. Types 1 and 4 go straight to the stream, and any other type returns without
      // starting anything.
      case 0:
    
        // create client instance    
        httpClient = new CameraClient();
    
        // get the title
        result = httpClient.getCameraTitle(bookmark, true);
  
        // A nonzero title result ends the session. If no stop was requested, the result is mapped
        // to a message and shown in a MessageFrame while this window is hidden. If a stop was
        // already requested, the parent frame is shown again, or the process ends when there is no
        // parent.
        if (result != 0)
        {
          System.out.println("error result = " + result);
          if (stopRequested == false)
          {
            // map the result to an error message
            ErrorCodes.mapCode(result);
  
            // show message dialog
            MessageFrame messageDialog = new MessageFrame(ErrorCodes.
                getMessage(), ErrorCodes.getMessage(), parentFrame);
  
            // show
            setVisible(false);
            // The dialog text comes from ErrorCodes. mapCode must therefore run before the
            // MessageFrame is built, and clearError only after it has been shown.
            messageDialog.setVisible(true);
  
            // clear message
            ErrorCodes.clearError();
          }
          else 
          {
            // exit application
            if (parentFrame != null)
            {
              // hide dialog
              setVisible(false);
              // The user closed the player while titles were loading, so control goes back to the
              // parent frame with no dialog.
              parentFrame.setVisible(true);
              return;
            }
            else 
            {
              // Reached only when the window was closed during the title request and there is no
              // parent frame to return to.
              System.exit(0);
            }
          }
  
          // Reached after the error dialog; the thread ends without starting a stream.
          return;
        }
        
        // get channel count
        int channelCount = httpClient.getTitleCount();
        
        // Removes the controls the device cannot use. With channelCount 6, only this block runs:
        // the 4x4 icon and cameras 9 to 16 go, leaving cameras 1 to 8. Counts of 9 or more keep
        // all 16 labels, even when the device has fewer than 16 channels.
        if (channelCount < 9)
        {
          // Odd-numbered cameras sit in cameraColumnA and even ones in cameraColumnB, so each
          // range is removed from both columns. GridLayout(8, 1) keeps eight rows, so the
          // remaining labels keep their cell height and stay at the top.
          modeIconPanel.remove(mode4x4Label);
          cameraColumnA.remove(cameraLabel15);
          cameraColumnA.remove(cameraLabel13);
          cameraColumnA.remove(cameraLabel11);
          cameraColumnA.remove(cameraLabel9);
          cameraColumnB.remove(cameraLabel16);
          cameraColumnB.remove(cameraLabel14);
          cameraColumnB.remove(cameraLabel12);
          cameraColumnB.remove(cameraLabel10);
        }
        
        // Any count below 5 is also below 9, so this block runs in addition to the one above. With
        // channelCount 4 it also drops the 3x3 icon and cameras 5 to 8, leaving cameras 1 to 4 and
        // the 2x2 icon.
        if (channelCount < 5)
        {
          modeIconPanel.remove(mode3x3Label);
          cameraColumnA.remove(cameraLabel7);
          cameraColumnA.remove(cameraLabel5);
          cameraColumnB.remove(cameraLabel8);
          cameraColumnB.remove(cameraLabel6);
        }
        
        // Repaints at once so the trimmed controls show before the slower name and login requests.
        update(getGraphics());
        
        // generate an array of channel names 
        String [] channelNames = new String[channelCount];
        
        // Titles are read by zero-based channel, so channelNames[0] is the title for camera 1.
        // videoScreen then receives the count and the names together.
        for (int channel = 0; channel < channelCount; ++channel)
        {
          channelNames[channel] = httpClient.getTitle(channel);
        }

        // define the channels of interest 
        videoScreen.setChannels(channelCount, channelNames);
        
        // From here on, an exit without a parent frame no longer ends the process directly; it
        // falls through to the controller call in the exit handler.
        loginStage = 2;
        
        // Up to three login attempts, each reading the credentials currently in bookmark. Result 0
        // breaks out to start the stream. Result 22 on attempts 0 and 1 opens a LoginFrame and
        // blocks until sendCredentials wakes this thread. Result 22 on attempt 2, or any other
        // nonzero result, goes to the error branch and returns. The loop therefore ends by success
        // or by return, never by running out of attempts.
        for (int tryCount = 0; tryCount < 3; tryCount++)
        {
          // log into the device
          result = httpClient.login(bookmark, true);
    
          if (result == 0)
          {
            break;
          }
          // check for authentication error, with attempts left
          else if (result == 22 && tryCount < 2)
          {
            // ask for login info
            LoginFrame loginInfo = new LoginFrame(this);

            // show 
            loginInfo.setVisible(true);
            
            // wait for response
            synchronized (this)
            {
              // The lock is this window, the same monitor sendCredentials synchronizes on before
              // calling notify, so that notify is what releases this wait. An exception from wait
              // is ignored, and the loop simply tries the login again with whatever credentials
              // the bookmark holds.
              try
              {
                wait();
              }
              catch (Exception e)
              {
              }
            }
          }
          else
          {
            // map the result to an error message
            ErrorCodes.mapCode(result);
  
            // Unlike the title failure, a stop request here only clears the error and returns; it
            // neither shows a parent frame nor ends the process.
            if (stopRequested == false)
            {
              // show message dialog
              MessageFrame messageDialog = new MessageFrame(ErrorCodes.
                  getMessage(), ErrorCodes.getMessage(), parentFrame);
  
              // show
              setVisible(false);
              // This window is hidden before the dialog appears, so the dialog is the only visible
              // frame of this session.
              messageDialog.setVisible(true);
            }
  
            // clear message
            ErrorCodes.clearError();
            // The session thread ends without starting a stream, with loginStage left at 2.
            return;
          }
        }
        
        // Reaching this break means one of the login attempts returned 0.
        break;
    
      // For device types 1 and 4 no CameraClient is created. The httpClient passed to start below
      // therefore holds whatever an earlier type-0 session left, or null.
      case 1:
        
        // nothing to do here 
        break; 
        
        
      case 4:
        
      // nothing to do here
      break; 

      // Unknown device types end the thread with loginStage still at 1, so a later close without a
      // parent frame still ends the process.
      default:
        
        return;
    }

    // Stage 3 is reached only by device types 0, 1 and 4; the exit handlers only compare the stage
    // with 2.
    loginStage = 3;
    
    // start the stream
    playerControl.setPlaybackPoint(0, -1);
    // The controller receives the session's Bookmark and the current client. The playback point is
    // set just before, and its arguments are passed as they stand.
    playerControl.start(bookmark, httpClient);
  }
  
  
  /**********************************************
   * Send login information
   *
   */
  public final void sendCredentials(
      String userName,
      String password)
  {
    // Writes into the session's Bookmark, which the next login call in run reads. Both values must
    // be set before the notify below, because run retries the login as soon as it wakes.
    bookmark.setUsername(userName);
    bookmark.setPassword(password);
    
    // notify the waiting thread
    synchronized (this)
    {
      // The only wait on this monitor in this class is in run's login loop, so this wakes the
      // session thread for its next attempt. If no thread is waiting, the call has no effect and
      // the credentials simply stay in the bookmark.
      notify(); 
    }
  }
  
  
  /**********************************************
   * Initialize Components
   *
   */
  private void initComponents()
  {
    // All components are created before any layout is built, because the GroupLayout code further
    // down refers to components across several panels. Most LayoutPanels receive rootPanel,
    // controlPanel, playModePanel or menuModePanel as their constructor argument; modeIconPanel is
    // built with none.
    menuLabel = new JLabel(menuUpIcon);
    exitButton = new JButton();
    rootPanel = new BackgroundPanel("bg-1024x768.jpg");
    centerPanel = new LayoutPanel(rootPanel);
    videoPanel = new LayoutPanel(rootPanel);
    videoScreen = new VideoArea("screen-1300x1900.jpg", 15, 14, 15, 15);
    sidePanel = new LayoutPanel(rootPanel);
    controlPanel = new BackgroundPanel("control-200x646.jpg", false);
    controlBody = new LayoutPanel(controlPanel);
    cameraColumnA = new LayoutPanel(controlPanel);
    // Column A takes the odd cameras (icons 0, 2, ..., 14) and column B the even cameras (icons 1,
    // 3, ..., 15). Each label starts with its up icon.
    cameraLabel1 = new JLabel(cameraUpIcons[0]); 
    cameraLabel3 = new JLabel(cameraUpIcons[2]); 
    cameraLabel5 = new JLabel(cameraUpIcons[4]); 
    cameraLabel7 = new JLabel(cameraUpIcons[6]); 
    cameraLabel9 = new JLabel(cameraUpIcons[8]); 
    cameraLabel11 = new JLabel(cameraUpIcons[10]); 
    cameraLabel13 = new JLabel(cameraUpIcons[12]); 
    cameraLabel15 = new JLabel(cameraUpIcons[14]); 
    cameraColumnB = new LayoutPanel(controlPanel);
    cameraLabel2 = new JLabel(cameraUpIcons[1]); 
    cameraLabel4 = new JLabel(cameraUpIcons[3]); 
    cameraLabel6 = new JLabel(cameraUpIcons[5]); 
    cameraLabel8 = new JLabel(cameraUpIcons[7]); 
    cameraLabel10 = new JLabel(cameraUpIcons[9]); 
    cameraLabel12 = new JLabel(cameraUpIcons[11]); 
    cameraLabel14 = new JLabel(cameraUpIcons[13]); 
    cameraLabel16 = new JLabel(cameraUpIcons[15]); 
    modePanel = new LayoutPanel(controlPanel);
    // Built without a panel argument, unlike the other LayoutPanels; it sits inside modePanel and
    // holds the three mode icons.
    modeIconPanel = new LayoutPanel();
    mode2x2Label = new JLabel(mode2x2UpIcon); 
    mode3x3Label = new JLabel(mode3x3UpIcon); 
    mode4x4Label = new JLabel(mode4x4UpIcon); 
    spacerLabel = new JLabel();
    bottomPanel = new LayoutPanel(rootPanel);
    playHolderPanel = new LayoutPanel(rootPanel);
    playModePanel = new BackgroundPanel("play-mode-202x76.jpg", false);
    playButtonPanel = new LayoutPanel(playModePanel);
    backwardLabel = new JLabel(backwardUpIcon); 
    pauseLabel = new JLabel(pauseUpIcon); 
    forwardLabel = new JLabel(forwardUpIcon); 
    leftStrip = new LayoutPanel(rootPanel);
    rightStrip = new LayoutPanel(rootPanel);
    menuModePanel = new BackgroundPanel("menu-423x77.jpg", false);
    menuButtonPanel = new LayoutPanel(menuModePanel);
    liveLabel = new JLabel(liveUpIcon); 
    playLabel = new JLabel(playUpIcon);
    searchLabel = new JLabel(searchUpIcon);
    
    // menuLabel is created first with the other components but is added last to menuButtonPanel,
    // after live, play and search.
    menuLabel.setPreferredSize(new Dimension(47, 32));

    // Every clickable label follows this pattern. mouseClicked runs the action, mouseEntered shows
    // the down icon and mouseExited restores the up icon, so the down image works as a hover
    // highlight rather than a pressed state.
    menuLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        openMenu();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setMenuIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setMenuIconUp();
      }

    });

    exitButton.setText("Exit");

    // Clicks on exitButton take the same path as the close handler, through onExitClicked.
    exitButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent event)
      {
        onExitClicked();
      }

    });

    setTitle("VideoPlayer");

    // Closing the window runs onWindowClosing; JFrame's default close operation then hides the
    // frame.
    addWindowListener(new WindowAdapter()
    {
      public final void windowClosing(WindowEvent event)
      {
        onWindowClosing();
      }

    });

    // The root panel is 1024 by 768. It holds centerPanel (video and side controls, 666 high)
    // above bottomPanel (menu and play strips, 107 high).
    rootPanel.setPreferredSize(new Dimension(1024, 768));

    centerPanel.setPreferredSize(new Dimension(1024, 666));

    // videoPanel takes 798 of the centre panel's 1024-pixel width and sidePanel takes 220. In the
    // centre layout, videoPanel is the part allowed to grow.
    videoPanel.setPreferredSize(new Dimension(798, 666));

    videoScreen.setBackground(new Color(220, 220, 220));
    videoScreen.setPreferredSize(new Dimension(474, 356));

    org.jdesktop.layout.GroupLayout videoScreenLayout = new org.jdesktop.layout.GroupLayout(
        videoScreen);
    videoScreen.setLayout(videoScreenLayout);
    // videoScreen has no child components. Its layout only gives it an area of 788 by 645 that can
    // stretch without limit.
    videoScreenLayout.setHorizontalGroup(videoScreenLayout.createParallelGroup(GroupLayout.LEADING).add(0, 788, Short.MAX_VALUE));
    videoScreenLayout.setVerticalGroup(videoScreenLayout.createParallelGroup(GroupLayout.LEADING).add(0, 645, Short.MAX_VALUE));
    org.jdesktop.layout.GroupLayout videoPanelLayout = new org.jdesktop.layout.GroupLayout(
        videoPanel);
    videoPanel.setLayout(videoPanelLayout);
    // videoScreen follows a container gap on the left and top of videoPanel and grows to fill the
    // rest.
    videoPanelLayout.setHorizontalGroup(videoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(videoPanelLayout.createSequentialGroup()
                                                 .addContainerGap().add(videoScreen, GroupLayout.DEFAULT_SIZE, 788,
        Short.MAX_VALUE)));
    videoPanelLayout.setVerticalGroup(videoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(videoPanelLayout.createSequentialGroup()
                                                 .addContainerGap().add(videoScreen, GroupLayout.DEFAULT_SIZE, 645,
        Short.MAX_VALUE)));

    sidePanel.setPreferredSize(new Dimension(220, 666));

    controlPanel.setPreferredSize(new Dimension(200, 646));

    // Preferred sizes are 34 by 136 for column A and 34 by 164 for column B. Each column holds up
    // to eight 34-by-10 labels, and the control body layout later stretches both to the same
    // height.
    cameraColumnA.setPreferredSize(new Dimension(34, 136));
    cameraColumnA.setLayout(new GridLayout(8, 1));

    cameraLabel1.setPreferredSize(new Dimension(34, 10));

    cameraLabel1.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera1();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera1IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera1IconUp();
      }

    });

    cameraColumnA.add(cameraLabel1);

    cameraLabel3.setPreferredSize(new Dimension(34, 10));

    cameraLabel3.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera3();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera3IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera3IconUp();
      }

    });

    cameraColumnA.add(cameraLabel3);

    cameraLabel5.setPreferredSize(new Dimension(34, 10));

    cameraLabel5.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera5();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera5IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera5IconUp();
      }

    });

    cameraColumnA.add(cameraLabel5);

    cameraLabel7.setPreferredSize(new Dimension(34, 10));

    cameraLabel7.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera7();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera7IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera7IconUp();
      }

    });

    cameraColumnA.add(cameraLabel7);

    cameraLabel9.setPreferredSize(new Dimension(34, 10));

    cameraLabel9.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera9();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera9IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera9IconUp();
      }

    });

    cameraColumnA.add(cameraLabel9);

    cameraLabel11.setPreferredSize(new Dimension(34, 10));

    cameraLabel11.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera11();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera11IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera11IconUp();
      }

    });

    cameraColumnA.add(cameraLabel11);

    cameraLabel13.setPreferredSize(new Dimension(34, 10));

    cameraLabel13.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera13();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera13IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera13IconUp();
      }

    });

    cameraColumnA.add(cameraLabel13);

    cameraLabel15.setPreferredSize(new Dimension(34, 10));

    cameraLabel15.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera15();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera15IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera15IconUp();
      }

    });

    cameraColumnA.add(cameraLabel15);

    // Column B mirrors column A, with the even-numbered cameras 2 to 16.
    cameraColumnB.setPreferredSize(new Dimension(34, 164));
    cameraColumnB.setLayout(new GridLayout(8, 1));

    cameraLabel2.setPreferredSize(new Dimension(34, 10));

    cameraLabel2.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera2();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera2IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera2IconUp();
      }

    });

    cameraColumnB.add(cameraLabel2);

    cameraLabel4.setPreferredSize(new Dimension(34, 10));

    cameraLabel4.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera4();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera4IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera4IconUp();
      }

    });

    cameraColumnB.add(cameraLabel4);

    cameraLabel6.setPreferredSize(new Dimension(34, 10));

    cameraLabel6.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera6();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera6IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera6IconUp();
      }

    });

    cameraColumnB.add(cameraLabel6);

    cameraLabel8.setPreferredSize(new Dimension(34, 10));

    cameraLabel8.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera8();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera8IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera8IconUp();
      }

    });

    cameraColumnB.add(cameraLabel8);

    cameraLabel10.setPreferredSize(new Dimension(34, 10));

    cameraLabel10.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera10();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera10IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera10IconUp();
      }

    });

    cameraColumnB.add(cameraLabel10);

    cameraLabel12.setPreferredSize(new Dimension(34, 10));

    cameraLabel12.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera12();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera12IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera12IconUp();
      }

    });

    cameraColumnB.add(cameraLabel12);

    cameraLabel14.setPreferredSize(new Dimension(34, 10));

    cameraLabel14.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera14();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera14IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera14IconUp();
      }

    });

    cameraColumnB.add(cameraLabel14);

    cameraLabel16.setPreferredSize(new Dimension(34, 10));

    cameraLabel16.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectCamera16();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setCamera16IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setCamera16IconUp();
      }

    });

    cameraColumnB.add(cameraLabel16);

    modePanel.setPreferredSize(new Dimension(57, 114));

    modeIconPanel.setPreferredSize(new Dimension(47, 104));
    // Three rows with a 4-pixel vertical gap: 3 x 32 + 2 x 4 = 104, which is the panel's preferred
    // height.
    modeIconPanel.setLayout(new GridLayout(3, 0, 0, 4));

    mode2x2Label.setPreferredSize(new Dimension(47, 32));

    mode2x2Label.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectMode2x2();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setMode2x2IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setMode2x2IconUp();
      }

    });

    modeIconPanel.add(mode2x2Label);

    mode3x3Label.setPreferredSize(new Dimension(47, 32));

    mode3x3Label.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectMode3x3();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setMode3x3IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setMode3x3IconUp();
      }

    });

    modeIconPanel.add(mode3x3Label);

    mode4x4Label.setPreferredSize(new Dimension(47, 32));

    mode4x4Label.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        selectMode4x4();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setMode4x4IconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setMode4x4IconUp();
      }

    });

    modeIconPanel.add(mode4x4Label);

    org.jdesktop.layout.GroupLayout modePanelLayout = new org.jdesktop.layout.GroupLayout(
        modePanel);
    modePanel.setLayout(modePanelLayout);
    // modeIconPanel is centred in modePanel between flexible gaps of at least 5 pixels. Across: 5
    // + 47 + 5 = 57. Down: 5 + 104 + 5 = 114. Both sums match modePanel's preferred size.
    modePanelLayout.setHorizontalGroup(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 57,
        Short.MAX_VALUE).add(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            modePanelLayout.createSequentialGroup().add(0, 5, Short.MAX_VALUE).add(modeIconPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
        0, 5, Short.MAX_VALUE))));
    modePanelLayout.setVerticalGroup(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 114,
        Short.MAX_VALUE).add(modePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            modePanelLayout.createSequentialGroup().add(0, 5, Short.MAX_VALUE).add(modeIconPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
                0, 5, Short.MAX_VALUE))));
    org.jdesktop.layout.GroupLayout controlBodyLayout = new org.jdesktop.layout.GroupLayout(
        controlBody);
    controlBody.setLayout(controlBodyLayout);
    // One row holds modePanel, an 18-pixel gap, cameraColumnA fixed at 50 wide, a related gap and
    // cameraColumnB. spacerLabel sits on its own row between container gaps and may stretch from a
    // default of 180.
    controlBodyLayout.setHorizontalGroup(controlBodyLayout.createParallelGroup(GroupLayout.LEADING).add(
        controlBodyLayout.createSequentialGroup().add(controlBodyLayout.createParallelGroup(
            GroupLayout.LEADING).add(controlBodyLayout.createSequentialGroup().add(
            modePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(cameraColumnA, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).
        addPreferredGap(LayoutStyle.RELATED).add(cameraColumnB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(controlBodyLayout.createSequentialGroup().addContainerGap().add(
            spacerLabel, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))).addContainerGap()));
    // From the top come a gap of at least 71, the 49-pixel spacer, and then both the mode panel
    // and the camera columns. The columns start 41 pixels below the spacer, and the false flag
    // with maximum sizes stretches them to one shared height.
    controlBodyLayout.setVerticalGroup(controlBodyLayout.createParallelGroup(GroupLayout.LEADING).add(
        controlBodyLayout.createSequentialGroup().addContainerGap(71, Short.MAX_VALUE).add(spacerLabel, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).add(
            controlBodyLayout.createParallelGroup(GroupLayout.LEADING).add(
                controlBodyLayout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED).add(modePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(
                    controlBodyLayout.createSequentialGroup().add(41, 41, 41).add(
                        controlBodyLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(cameraColumnA, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(cameraColumnB, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
        Short.MAX_VALUE))))));
    org.jdesktop.layout.GroupLayout controlPanelLayout = new org.jdesktop.layout.GroupLayout(
        controlPanel);
    controlPanel.setLayout(controlPanelLayout);
    // controlBody keeps its preferred size at the top left of controlPanel. The rest is a flexible
    // gap, with at least 310 pixels below it.
    controlPanelLayout.setHorizontalGroup(controlPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        controlPanelLayout.createSequentialGroup().add(controlBody, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    controlPanelLayout.setVerticalGroup(controlPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        controlPanelLayout.createSequentialGroup().add(controlBody, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(310, Short.MAX_VALUE)));
    org.jdesktop.layout.GroupLayout sidePanelLayout = new org.jdesktop.layout.GroupLayout(
        sidePanel);
    sidePanel.setLayout(sidePanelLayout);
    // controlPanel is fixed at 200 wide with a gap of at least 20 after it, filling sidePanel's
    // 220.
    sidePanelLayout.setHorizontalGroup(sidePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        sidePanelLayout.createSequentialGroup().add(controlPanel, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE).addContainerGap(20, Short.MAX_VALUE)));
    // controlPanel sits between container gaps, with a default height of 635 that may stretch.
    sidePanelLayout.setVerticalGroup(sidePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        sidePanelLayout.createSequentialGroup().addContainerGap().add(controlPanel, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE).addContainerGap()));
    org.jdesktop.layout.GroupLayout centerPanelLayout = new org.jdesktop.layout.GroupLayout(
        centerPanel);
    centerPanel.setLayout(centerPanelLayout);
    // The centre row is right-aligned: videoPanel stretches, a related gap follows, and sidePanel
    // stays at its preferred width.
    centerPanelLayout.setHorizontalGroup(centerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
        centerPanelLayout.createSequentialGroup().add(videoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(sidePanel, GroupLayout.PREFERRED_SIZE,
        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    // Both columns of the centre share the vertical space, with a default height of 655 each.
    centerPanelLayout.setVerticalGroup(centerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        sidePanel, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE).add(GroupLayout.TRAILING, videoPanel, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE));
    bottomPanel.setPreferredSize(new Dimension(1024, 107));

    playHolderPanel.setPreferredSize(new Dimension(202, 97));

    playModePanel.setPreferredSize(new Dimension(202, 76));

    playButtonPanel.setPreferredSize(new Dimension(302, 32));
    // The play buttons flow left to right with 4 pixels between them and no vertical gap.
    playButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

    backwardLabel.setPreferredSize(new Dimension(47, 32));

    backwardLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        fastBackward();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setBackwardIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setBackwardIconUp();
      }

    });

    playButtonPanel.add(backwardLabel);

    pauseLabel.setPreferredSize(new Dimension(47, 32));

    pauseLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        togglePause();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setPauseIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setPauseIconUp();
      }

    });

    playButtonPanel.add(pauseLabel);

    forwardLabel.setPreferredSize(new Dimension(47, 32));

    forwardLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        fastForward();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setForwardIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setForwardIconUp();
      }

    });

    playButtonPanel.add(forwardLabel);

    org.jdesktop.layout.GroupLayout playModePanelLayout = new org.jdesktop.layout.GroupLayout(
        playModePanel);
    playModePanel.setLayout(playModePanelLayout);
    // playButtonPanel is fixed at 156 wide between 23-pixel gaps, 23 + 156 + 23 = 202. Vertically
    // it has 22 above and below its 32-pixel height, 22 + 32 + 22 = 76. Both totals match
    // playModePanel's size.
    playModePanelLayout.setHorizontalGroup(playModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        0, 202, Short.MAX_VALUE).add(playModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            playModePanelLayout.createSequentialGroup().add(0, 23, Short.MAX_VALUE).add(playButtonPanel, GroupLayout.PREFERRED_SIZE, 156,
                GroupLayout.PREFERRED_SIZE).add(0, 23, Short.MAX_VALUE))));
    playModePanelLayout.setVerticalGroup(playModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        0, 76, Short.MAX_VALUE).add(playModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            playModePanelLayout.createSequentialGroup().add(0, 22, Short.MAX_VALUE).add(playButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
        add(0, 22, Short.MAX_VALUE))));
    org.jdesktop.layout.GroupLayout playHolderPanelLayout = new org.jdesktop.layout.GroupLayout(
        playHolderPanel);
    playHolderPanel.setLayout(playHolderPanelLayout);
    // playModePanel is centred across by two gaps with zero minimum. Vertically it sits 10 pixels
    // from the top and 11 from the bottom: 10 + 76 + 11 = 97, the holder's preferred height.
    playHolderPanelLayout.setHorizontalGroup(playHolderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        0, 202, Short.MAX_VALUE).add(playHolderPanelLayout.createParallelGroup(
      GroupLayout.LEADING).add(playHolderPanelLayout.createSequentialGroup().add(0, 0, Short.MAX_VALUE)
    .add(playModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE))));
    playHolderPanelLayout.setVerticalGroup(playHolderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        0, 97, Short.MAX_VALUE).add(playHolderPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            playHolderPanelLayout.createSequentialGroup().add(0, 10, Short.MAX_VALUE).add(playModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).add(0, 11, Short.MAX_VALUE))));
    org.jdesktop.layout.GroupLayout leftStripLayout = new org.jdesktop.layout.GroupLayout(
        leftStrip);
    leftStrip.setLayout(leftStripLayout);
    // leftStrip has no children. Its layout only claims 335 by 97 as stretchable filler.
    leftStripLayout.setHorizontalGroup(leftStripLayout.createParallelGroup(GroupLayout.LEADING).add(0,
        335, Short.MAX_VALUE));
    leftStripLayout.setVerticalGroup(leftStripLayout.createParallelGroup(GroupLayout.LEADING).add(0, 97,
        Short.MAX_VALUE));
    rightStrip.setPreferredSize(new Dimension(423, 97));

    menuModePanel.setPreferredSize(new Dimension(423, 77));

    menuButtonPanel.setPreferredSize(new Dimension(302, 32));
    // Same flow settings as the play buttons: left aligned, 4-pixel horizontal gap.
    menuButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

    liveLabel.setPreferredSize(new Dimension(47, 32));

    liveLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        setLiveCamera();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setLiveIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setLiveIconUp();
      }

    });

    menuButtonPanel.add(liveLabel);

    playLabel.setPreferredSize(new Dimension(47, 32));

    playLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        openPlayback();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setPlayIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setPlayIconUp();
      }

    });

    menuButtonPanel.add(playLabel);

    searchLabel.setPreferredSize(new Dimension(47, 32));

    searchLabel.addMouseListener(new MouseAdapter()
    {
      public final void mouseClicked(MouseEvent event)
      {
        openEventList();
      }

      public final void mouseEntered(MouseEvent event)
      {
        // update icon
        setSearchIconDown();
      }

      public final void mouseExited(MouseEvent event)
      {
        // update icon
        setSearchIconUp();
      }

    });

    menuButtonPanel.add(searchLabel);

    menuButtonPanel.add(menuLabel);

    org.jdesktop.layout.GroupLayout menuModePanelLayout = new org.jdesktop.layout.GroupLayout(
        menuModePanel);
    menuModePanel.setLayout(menuModePanelLayout);
    // menuButtonPanel is fixed at 210 wide after a container gap, with a gap of at least 203 after
    // it. Vertically: 22 + 32 + 23 = 77, the menu panel's preferred height.
    menuModePanelLayout.setHorizontalGroup(menuModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        0, 423, Short.MAX_VALUE).add(menuModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            menuModePanelLayout.createSequentialGroup().addContainerGap().add(menuButtonPanel, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE).addContainerGap(203,
                Short.MAX_VALUE))));
    menuModePanelLayout.setVerticalGroup(menuModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        0, 77, Short.MAX_VALUE).add(menuModePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
            menuModePanelLayout.createSequentialGroup().add(22, 22, 22).add(menuButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
        addContainerGap(23, Short.MAX_VALUE))));
    org.jdesktop.layout.GroupLayout rightStripLayout = new org.jdesktop.layout.GroupLayout(
        rightStrip);
    rightStrip.setLayout(rightStripLayout);
    // menuModePanel keeps its preferred size and is aligned to rightStrip's trailing edge.
    rightStripLayout.setHorizontalGroup(rightStripLayout.createParallelGroup(GroupLayout.LEADING).add(0,
        423, Short.MAX_VALUE).add(rightStripLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
        menuModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    rightStripLayout.setVerticalGroup(rightStripLayout.createParallelGroup(GroupLayout.LEADING).add(0,
        97, Short.MAX_VALUE).add(rightStripLayout.createParallelGroup(GroupLayout.LEADING).add(
            rightStripLayout.createSequentialGroup().addContainerGap().add(menuModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
    org.jdesktop.layout.GroupLayout bottomPanelLayout = new org.jdesktop.layout.GroupLayout(
        bottomPanel);
    bottomPanel.setLayout(bottomPanelLayout);
    // The bottom row runs, from the left: container gap, leftStrip, 18 pixels, rightStrip, 18
    // pixels, playHolderPanel, 18 pixels. leftStrip is the only stretchable part, so a wider
    // window pushes the menu and play areas right.
    bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
        bottomPanelLayout.createSequentialGroup().addContainerGap().add(leftStrip, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(18, 18, 18).add(
            rightStrip, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(playHolderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
        add(18, 18, 18)));
    // leftStrip and rightStrip stretch to the row height while playHolderPanel keeps its preferred
    // height; a container gap closes the row at the bottom.
    bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING,
        bottomPanelLayout.createSequentialGroup().add(bottomPanelLayout.createParallelGroup(
      GroupLayout.TRAILING).add(GroupLayout.LEADING, leftStrip, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING,
        playHolderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(GroupLayout.LEADING, rightStrip, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
    org.jdesktop.layout.GroupLayout rootPanelLayout = new org.jdesktop.layout.GroupLayout(
        rootPanel);
    rootPanel.setLayout(rootPanelLayout);
    rootPanelLayout.setHorizontalGroup(rootPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    // centerPanel takes the extra height; bottomPanel keeps its preferred 107 pixels below a
    // related gap.
    rootPanelLayout.setVerticalGroup(rootPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
        rootPanelLayout.createSequentialGroup().add(centerPanel, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(bottomPanel,
        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    // The content pane holds rootPanel filling an area of at least 1024 by 768.
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(0, 1024, Short.MAX_VALUE).
             add(layout.createParallelGroup(GroupLayout.LEADING).add(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(0, 768, Short.MAX_VALUE).
             add(layout.createParallelGroup(GroupLayout.LEADING).add(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the 1032-by-802 frame on the screen. On a 1920-by-1080 screen the origin is ((1920 -
    // 1032) / 2, (1080 - 802) / 2) = (444, 139). A screen smaller than the frame gives a negative
    // origin.
    setBounds((screenSize.width-1032)/2, (screenSize.height-802)/2, 1032, 802);
  }

  
  /**********************************************
   * Window Closing
   *
   */
  private void onWindowClosing()
  {
    // flag close requested
    stopRequested = true;

    // check parent frame
    if (parentFrame != null)
    {
      // close video player and restore parent frame
      playerControl.setExitWhenDone(false);
      // With a parent frame, the parent is shown and this window hidden, so the process keeps
      // running and the controller is first told not to exit.
      parentFrame.setVisible(true); 
      setVisible(false); 
    }
    else  
    {   
      // exit application
      if (loginStage < 2)
      {
        // Without a parent frame, the process ends here only while loginStage is 0 or 1, before
        // login has begun. From stage 2 on, execution falls through to the final
        // setExitWhenDone(true) call, as it also does after the parent-frame branch.
        System.exit(0);
      }
    }

    // release device resources
    playerControl.setExitWhenDone(true);
  }


  /**********************************************
   * Exit Clicked
   *
   */
  private void onExitClicked()
  {
    // Same sequence as onWindowClosing. The stop flag is set first, so a title or login failure
    // that arrives afterwards takes run's quiet path instead of showing a dialog.
    stopRequested = true; 
    
    // check parent frame
    if(parentFrame != null)
    {
      // Same parent-frame handling as onWindowClosing.
      playerControl.setExitWhenDone(false); 
      parentFrame.setVisible(true); 
      setVisible(false); 
    }
    else 
    {
      // exit application
      if (loginStage < 2)
      {
        // Ends the process only before the login stage, matching onWindowClosing.
        System.exit(0);
      }
    }

    // release device resources
    playerControl.setExitWhenDone(true); 
  }

  
  /**********************************************
   * Set Live Camera 
   *
   */
  private void setLiveCamera()
  {
    // set live playback on the selected channels
    boolean result = playerControl.playLive(videoScreen.getFirstAreaNumber(), videoScreen.getLastAreaNumber()); 
    
    // playLive receives the first and last area numbers videoScreen currently covers. A false
    // result is only logged to the console.
    if(result == false)
    {
      System.out.println("set live failed");
    }
  }

  
  /**********************************************
   * Set Live Icon Down 
   *
   */
  private void setLiveIconDown()
  {
    liveLabel.setIcon(liveDownIcon);
  }

  
  /**********************************************
   * Set Live Icon Up 
   *
   */
  private void setLiveIconUp()
  {
    liveLabel.setIcon(liveUpIcon);
  }

  
  /**********************************************
   * Open Playback 
   *
   */
  private void openPlayback()
  {
    // create playback UI on first need 
    if(playbackFrame == null)
    {
      // Created once and then reused. The httpClient reference is passed by value at this moment,
      // so a frame built before run creates the client keeps the earlier value. Each click passes
      // the current area range to showDialog.
      playbackFrame = new PlaybackFrame(httpClient, 
          playerControl, this); 
    }
 
    // start playback on selected channels
    playbackFrame.showDialog(videoScreen.getFirstAreaNumber(), 
        videoScreen.getLastAreaNumber());
  }
  

  /**********************************************
   * Set Play Icon Down 
   *
   */
  private void setPlayIconDown()
  {
    playLabel.setIcon(playDownIcon);
  }

  
  /**********************************************
   * Set Play Icon Up 
   *
   */
  private void setPlayIconUp()
  {
    playLabel.setIcon(playUpIcon);
  }


  /**********************************************
   * Select Mode 2x2 
   *
   */
  private void selectMode2x2()
  {
    // changeScale must run first, because setChannelRange then reads the first and last area
    // numbers from videoScreen under the new scale.
    videoScreen.changeScale(2);
    
    // update the channel range request 
    playerControl.setChannelRange(videoScreen.getFirstAreaNumber(), 
        videoScreen.getLastAreaNumber()); 
  }

  
  /**********************************************
   * Set Mode 2x2 Icon Down 
   *
   */
  private void setMode2x2IconDown()
  {
    mode2x2Label.setIcon(mode2x2DownIcon);
  }

  
  /**********************************************
   * Set Mode 2x2 Icon Up 
   *
   */
  private void setMode2x2IconUp()
  {
    mode2x2Label.setIcon(mode2x2UpIcon);
  }

  
  /**********************************************
   * Select Mode 3x3 
   *
   */
  private void selectMode3x3()
  {
    // Same order as selectMode2x2, with scale 3.
    videoScreen.changeScale(3);
    
    // update the channel range request 
    playerControl.setChannelRange(videoScreen.getFirstAreaNumber(), 
        videoScreen.getLastAreaNumber()); 
  }

  
  /**********************************************
   * Set Mode 3x3 Icon Down 
   *
   */
  private void setMode3x3IconDown()
  {
    mode3x3Label.setIcon(mode3x3DownIcon);
  }

  
  /**********************************************
   * Set Mode 3x3 Icon Up 
   *
   */
  private void setMode3x3IconUp()
  {
    mode3x3Label.setIcon(mode3x3UpIcon);
  }

  
  /**********************************************
   * Select Mode 4x4 
   *
   */
  private void selectMode4x4()
  {
    // Same order as selectMode2x2, with scale 4.
    videoScreen.changeScale(4);
    
    // update the channel range request 
    playerControl.setChannelRange(videoScreen.getFirstAreaNumber(), 
        videoScreen.getLastAreaNumber()); 
  }


  /**********************************************
   * Set Mode 4x4 Icon Down 
   *
   */
  private void setMode4x4IconDown()
  {
    mode4x4Label.setIcon(mode4x4DownIcon);
  }

  
  /**********************************************
   * Set Mode 4x4 Icon Up 
   *
   */
  private void setMode4x4IconUp()
  {
    mode4x4Label.setIcon(mode4x4UpIcon);
  }

  
  /**********************************************
   * Select Camera 1 
   *
   */
  private void selectCamera1()
  {
    // Every camera handler passes 1 as the first argument and the zero-based camera index as the
    // second, so camera 1 passes 0 and camera 16 passes 15. Unlike the mode handlers, none of them
    // updates playerControl's channel range.
    videoScreen.setLayoutMode(1, 0); 
  }

  
  /**********************************************
   * Set Camera 1 Icon Down 
   *
   */
  private void setCamera1IconDown()
  {
    // Uses the same array index as the up icon that initComponents set on this label.
    cameraLabel1.setIcon(cameraDownIcons[0]);
  }
  
  
  /**********************************************
   * Set Camera 1 Icon Up 
   *
   */
  private void setCamera1IconUp()
  {
    cameraLabel1.setIcon(cameraUpIcons[0]);
  }


  /**********************************************
   * Select Camera 2
   *
   */
  private void selectCamera2()
  {
    // Camera 2 sits in column B and passes index 1.
    videoScreen.setLayoutMode(1, 1); 
  }

  
  /**********************************************
   * Set Camera 2 Icon Down 
   *
   */
  private void setCamera2IconDown()
  {
    cameraLabel2.setIcon(cameraDownIcons[1]);
  }

  
  /**********************************************
   * Set Camera 2 Icon Up 
   *
   */
  private void setCamera2IconUp()
  {
    cameraLabel2.setIcon(cameraUpIcons[1]);
  }

  
  /**********************************************
   * Select Camera 3 
   *
   */
  private void selectCamera3()
  {
    videoScreen.setLayoutMode(1, 2);
  }

  
  /**********************************************
   * Set Camera 3 Icon Down 
   *
   */
  private void setCamera3IconDown()
  {
    cameraLabel3.setIcon(cameraDownIcons[2]);
  }

  
  /**********************************************
   * Set Camera 3 Icon Up 
   *
   */
  private void setCamera3IconUp()
  {
    cameraLabel3.setIcon(cameraUpIcons[2]);
  }


  /**********************************************
   * Select Camera 4 
   *
   */
  private void selectCamera4()
  {
    videoScreen.setLayoutMode(1, 3); 
  }

  
  /**********************************************
   * Set Camera 4 Icon Down 
   *
   */
  private void setCamera4IconDown()
  {
    cameraLabel4.setIcon(cameraDownIcons[3]);
  }

  
  /**********************************************
   * Set Camera 4 Icon Up 
   *
   */
  private void setCamera4IconUp()
  {
    cameraLabel4.setIcon(cameraUpIcons[3]);
  }

  
  /**********************************************
   * Select Camera 5 
   *
   */
  private void selectCamera5()
  {
    // Cameras 5 to 8 keep their labels only when the device reported at least 5 channels;
    // otherwise run removed them.
    videoScreen.setLayoutMode(1, 4); 
  }

  
  /**********************************************
   * Set Camera 5 Icon Down 
   *
   */
  private void setCamera5IconDown()
  {
    cameraLabel5.setIcon(cameraDownIcons[4]);
  }

  
  /**********************************************
   * Set Camera 5 Icon Up 
   *
   */
  private void setCamera5IconUp()
  {
    cameraLabel5.setIcon(cameraUpIcons[4]);
  }

  
  /**********************************************
   * Select Camera 6 
   *
   */
  private void selectCamera6()
  {
    videoScreen.setLayoutMode(1, 5); 
  }

  
  /**********************************************
   * Set Camera 6 Icon Down 
   *
   */
  private void setCamera6IconDown()
  {
    cameraLabel6.setIcon(cameraDownIcons[5]);
  }

  
  /**********************************************
   * Set Camera 6 Icon Up 
   *
   */
  private void setCamera6IconUp()
  {
    cameraLabel6.setIcon(cameraUpIcons[5]);
  }

  
  /**********************************************
   * Select Camera 7 
   *
   */
  private void selectCamera7()
  {
    videoScreen.setLayoutMode(1, 6); 
  }

  
  /**********************************************
   * Set Camera 7 Icon Down 
   *
   */
  private void setCamera7IconDown()
  {
    cameraLabel7.setIcon(cameraDownIcons[6]);
  }

  
  /**********************************************
   * Set Camera 7 Icon Up 
   *
   */
  private void setCamera7IconUp()
  {
    cameraLabel7.setIcon(cameraUpIcons[6]);
  }

  
  /**********************************************
   * Select Camera 8 
   *
   */
  private void selectCamera8()
  {
    videoScreen.setLayoutMode(1, 7); 
  }

  
  /**********************************************
   * Set Camera 8 Icon Down 
   *
   */
  private void setCamera8IconDown()
  {
    cameraLabel8.setIcon(cameraDownIcons[7]);
  }

  
  /**********************************************
   * Set Camera 8 Icon Up 
   *
   */
  private void setCamera8IconUp()
  {
    cameraLabel8.setIcon(cameraUpIcons[7]);
  }

  
  /**********************************************
   * Select Camera 9 
   *
   */
  private void selectCamera9()
  {
    // Cameras 9 to 16 keep their labels only when the device reported at least 9 channels;
    // otherwise run removed them.
    videoScreen.setLayoutMode(1, 8);
  }

  
  /**********************************************
   * Set Camera 9 Icon Down 
   *
   */
  private void setCamera9IconDown()
  {
    cameraLabel9.setIcon(cameraDownIcons[8]);
  }

  
  /**********************************************
   * Set Camera 9 Icon Up 
   *
   */
  private void setCamera9IconUp()
  {
    cameraLabel9.setIcon(cameraUpIcons[8]);
  }


  /**********************************************
   * Select Camera 10
   *
   */
  private void selectCamera10()
  {
    videoScreen.setLayoutMode(1, 9); 
  }

  
  /**********************************************
   * Set Camera 10 Icon Down 
   *
   */
  private void setCamera10IconDown()
  {
    cameraLabel10.setIcon(cameraDownIcons[9]);
  }

  
  /**********************************************
   * Set Camera 10 Icon Up 
   *
   */
  private void setCamera10IconUp()
  {
    cameraLabel10.setIcon(cameraUpIcons[9]);
  }

  
  /**********************************************
   * Select Camera 11 
   *
   */
  private void selectCamera11()
  {
    videoScreen.setLayoutMode(1, 10); 
  }

  
  /**********************************************
   * Set Camera 11 Icon Down 
   *
   */
  private void setCamera11IconDown()
  {
    cameraLabel11.setIcon(cameraDownIcons[10]);
  }

  
  /**********************************************
   * Set Camera 11 Icon Up 
   *
   */
  private void setCamera11IconUp()
  {
    cameraLabel11.setIcon(cameraUpIcons[10]);
  }

  
  /**********************************************
   * Select Camera 12 
   *
   */
  private void selectCamera12()
  {
    videoScreen.setLayoutMode(1, 11); 
  }

  
  /**********************************************
   * Set Camera 12 Icon Down 
   *
   */
  private void setCamera12IconDown()
  {
    cameraLabel12.setIcon(cameraDownIcons[11]);
  }

  
  /**********************************************
   * Set Camera 12 Icon Up 
   *
   */
  private void setCamera12IconUp()
  {
    cameraLabel12.setIcon(cameraUpIcons[11]);
  }

  
  /**********************************************
   * Select Camera 13 
   *
   */
  private void selectCamera13()
  {
    videoScreen.setLayoutMode(1, 12);
  }

  
  /**********************************************
   * Set Camera 13 Icon Down 
   *
   */
  private void setCamera13IconDown()
  {
    cameraLabel13.setIcon(cameraDownIcons[12]);
  }

  
  /**********************************************
   * Set Camera 13 Icon Up 
   *
   */
  private void setCamera13IconUp()
  {
    cameraLabel13.setIcon(cameraUpIcons[12]);
  }


  /**********************************************
   * Select Camera 14
   *
   */
  private void selectCamera14()
  {
    videoScreen.setLayoutMode(1, 13); 
  }

  
  /**********************************************
   * Set Camera 14 Icon Down 
   *
   */
  private void setCamera14IconDown()
  {
    cameraLabel14.setIcon(cameraDownIcons[13]);
  }

  
  /**********************************************
   * Set Camera 14 Icon Up 
   *
   */
  private void setCamera14IconUp()
  {
    cameraLabel14.setIcon(cameraUpIcons[13]);
  }

  
  /**********************************************
   * Select Camera 15 
   *
   */
  private void selectCamera15()
  {
    videoScreen.setLayoutMode(1, 14); 
  }

  
  /**********************************************
   * Set Camera 15 Icon Down 
   *
   */
  private void setCamera15IconDown()
  {
    cameraLabel15.setIcon(cameraDownIcons[14]);
  }

  
  /**********************************************
   * Set Camera 15 Icon Up 
   *
   */
  private void setCamera15IconUp()
  {
    cameraLabel15.setIcon(cameraUpIcons[14]);
  }

  
  /**********************************************
   * Select Camera 16 
   *
   */
  private void selectCamera16()
  {
    // The highest index any camera handler passes, matching the last element of the 16-entry icon
    // arrays.
    videoScreen.setLayoutMode(1, 15); 
  }

  
  /**********************************************
   * Set Camera 16 Icon Down 
   *
   */
  private void setCamera16IconDown()
  {
    cameraLabel16.setIcon(cameraDownIcons[15]);
  }

  
  /**********************************************
   * Set Camera 16 Icon Up 
   *
   */
  private void setCamera16IconUp()
  {
    cameraLabel16.setIcon(cameraUpIcons[15]);
  }

  
  /**********************************************
   * Open Menu dialog 
   *
   */
  private void openMenu()
  {
    // create dialog on first need 
    if(setupFrame == null)
    {
      // Built on the first click, like the playback frame. Unlike playback and event list,
      // showDialog here takes no channel range.
      setupFrame = new SetupFrame(httpClient, 
          playerControl, this); 
    }
 
    // show dialog
    setupFrame.showDialog();
  }
  
  
  /**********************************************
   * Set Menu Icon Down 
   *
   */
  private void setMenuIconDown()
  {
    menuLabel.setIcon(menuDownIcon);
  }
  
  
  /**********************************************
   * Set Menu Icon Up 
   *
   */
  private void setMenuIconUp()
  {
    menuLabel.setIcon(menuUpIcon);
  }

  
  /**********************************************
   * Open Event List
   *
   */
  private void openEventList()
  {
    // create dialog on first need 
    if(eventListFrame == null)
    {
      // Built on the first click and reused. The client reference is taken at creation, and each
      // click passes the current area range.
      eventListFrame = new EventListFrame(httpClient, 
          playerControl, this); 
    }
 
    // start on selected channels
    eventListFrame.showDialog(videoScreen.getFirstAreaNumber(), 
        videoScreen.getLastAreaNumber());
  }
  
  
  /**********************************************
   * Set Search Icon Down 
   *
   */
  private void setSearchIconDown()
  {
    searchLabel.setIcon(searchDownIcon);
  }
  
  
  /**********************************************
   * Set Search Icon Up 
   *
   */
  private void setSearchIconUp()
  {
    searchLabel.setIcon(searchUpIcon);
  }

  
  /**********************************************
   * Fast Backward 
   *
   */
  private void fastBackward()
  {
    // The call goes straight to the controller; the button's icon changes only on hover.
    playerControl.fastBackward(); 
    
  }

  
  /**********************************************
   * Set Backward Icon Down 
   *
   */
  private void setBackwardIconDown()
  {
    backwardLabel.setIcon(backwardDownIcon);
  }

  
  /**********************************************
   * Set Backward Icon Up 
   *
   */
  private void setBackwardIconUp()
  {
    backwardLabel.setIcon(backwardUpIcon);
  }

  
  /**********************************************
   * Forward button action 
   *
   */
  private void fastForward()
  {
    // The call goes straight to the controller; the button's icon changes only on hover.
    playerControl.fastForward(); 
    
  }

  
  /**********************************************
   * Set Forward Icon Down 
   *
   */
  private void setForwardIconDown()
  {
    forwardLabel.setIcon(forwardDownIcon);
  }

  
  /**********************************************
   * Set Forward Icon Up 
   *
   */
  private void setForwardIconUp()
  {
    forwardLabel.setIcon(forwardUpIcon);
  }


  /**********************************************
   * Toggle Pause 
   *
   */
  private void togglePause()
  {
    // The pause label shows the action the next click performs: the pause icon while playing and
    // the play icon while paused. The icon changes only when the controller reports success, so a
    // failed pause or resume leaves the old icon.
    boolean result = false; 

    // check pause video state
    if(playerControl.isPaused() == true)
    {
      // resume video   
      result = playerControl.resume();

      // check result
      if(result == true)
      {
        // Playback has resumed, so the label goes back to the pause icon.
        pauseLabel.setIcon(pauseUpIcon);
      }
    }
    else 
    {
      // pause video
      result = playerControl.pause();

      // check result
      if(result == true)
      {
        // Playback is paused, so the label shows the play icon as the next action.
        pauseLabel.setIcon(playUpIcon);
      }
    }
  }
  
  
  /**********************************************
   * Set Pause Icon Down 
   *
   */
  private void setPauseIconDown()
  {
    // The hover image follows the live pause state: the down version of whichever icon togglePause
    // would show.
    if(playerControl.isPaused() == true)
    {
      pauseLabel.setIcon(playDownIcon);
    }
    else 
    {
      pauseLabel.setIcon(pauseDownIcon);
    }
  }

  
  /**********************************************
   * Set Pause Icon Up 
   *
   */
  private void setPauseIconUp()
  {
    // Restores the up version of the icon that matches the current pause state, keeping hover and
    // togglePause consistent.
    if(playerControl.isPaused() == true)
    {
      pauseLabel.setIcon(playUpIcon);
    }
    else 
    {
      pauseLabel.setIcon(pauseUpIcon);
    }
  }


  /**
   * Nesting: rootPanel holds centerPanel and bottomPanel, centerPanel holds videoPanel and
   * sidePanel, sidePanel holds controlPanel, and controlPanel holds controlBody.
   */
  private LayoutPanel controlBody; 
  private BackgroundPanel controlPanel; 
  private LayoutPanel sidePanel; 
  
  private LayoutPanel leftStrip; 
  private LayoutPanel rightStrip; 
  private LayoutPanel bottomPanel;
  
  private JButton exitButton;
  
  /**
   * Odd-numbered labels live in cameraColumnA and even-numbered ones in cameraColumnB. Labels 5 to
   * 16 may be removed from their columns by run, depending on the channel count.
   */
  private JLabel cameraLabel1; 
  private JLabel cameraLabel2; 
  private JLabel cameraLabel3; 
  private JLabel cameraLabel4; 
  private JLabel cameraLabel5; 
  private JLabel cameraLabel6; 
  private JLabel cameraLabel7; 
  private JLabel cameraLabel8; 
  private JLabel cameraLabel9; 
  private JLabel cameraLabel10; 
  private JLabel cameraLabel11; 
  private JLabel cameraLabel12; 
  private JLabel cameraLabel13; 
  private JLabel cameraLabel14; 
  private JLabel cameraLabel15; 
  private JLabel cameraLabel16;
  
  private JLabel backwardLabel; 
  /**
   * Has no icon or text; it only takes space above the mode and camera controls in controlBody.
   */
  private JLabel spacerLabel; 
  private JLabel searchLabel; 
  private JLabel forwardLabel; 
  private JLabel liveLabel; 
  private JLabel menuLabel;
  
  private JLabel mode2x2Label; 
  private JLabel mode3x3Label;  
  private JLabel mode4x4Label;  
  
  private JLabel pauseLabel; 
  private JLabel playLabel; 
 
  private LayoutPanel modePanel; 
  private LayoutPanel modeIconPanel; 
  private LayoutPanel cameraColumnB; 
  private BackgroundPanel menuModePanel; 
  private LayoutPanel menuButtonPanel; 
  private LayoutPanel cameraColumnA; 
  private LayoutPanel playButtonPanel; 
  private BackgroundPanel playModePanel; 
  
  private LayoutPanel playHolderPanel; 
  
  /**
   * The VideoArea given to playerControl. Mode and camera handlers change its scale and layout,
   * and its first and last area numbers choose the channels for live view, playback and the event
   * list.
   */
  private VideoArea videoScreen; 
  private LayoutPanel videoPanel; 
  private LayoutPanel centerPanel; 
  private BackgroundPanel rootPanel;
}
