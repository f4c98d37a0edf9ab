package caltemex;

import GUI.BackgroundPanel;

import decoder.ImageScaler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import org.jdesktop.layout.GroupLayout;

import parser.DateFormatter;

import utility.TimeZoneUtils;

/**
 * Drawing surface on which the player draws images
 */
public final class VideoArea extends BackgroundPanel {

    /**
     * The default logo
     */
    private BufferedImage m_logoImage = null;
    /**
     * Scaled version of the default logo
     */
    private BufferedImage m_scaledLogoImage = null;
    /**
     * Array of titles for the image areas
     */
    private String m_areaTitles[] = null;
    /**
     * Array of images for the image areas
     */
    private BufferedImage m_areaImages[];
    /**
     * Array of scaled images for the image areas
     */
    private BufferedImage m_scaledAreaImages[];
    /**
     * Array of time stamps for each image area
     */
    private Date m_areaTimestamps[];
    /**
     * Array of positions of the image areas
     */
    private Dimension m_areaPositions[];
    /**
     * Number of areas on page that currently exist
     */
    private int m_maxAreaNum = 0;
    /**
     * Value of the last observed outer width
     */
    private int m_lastObservedOuterWidth = 0;
    /**
     * Value of the last observed outer height
     */
    private int m_lastObservedOuterHeight = 0;
    /**
     * Width of the page inner component
     */
    private int m_innerWidth = 0;
    /**
     * Height of the page inner component
     */
    private int m_innerHeight = 0;
    /**
     * Width of the image area
     */
    private int m_areaWidth = 0;
    /**
     * Height of the image area
     */
    private int m_areaHeight = 0;
    /**
     * Width of the boundary lines between areas
     */
    private int BIAS_WIDTH = 3;
    /**
     * Offset of the boundary lines from the area edges
     */
    private int POSITION_BIAS = BIAS_WIDTH / 2;
    /**
     * Offset of the texts from the area edges
     */
    private int TEXT_OFFSET = BIAS_WIDTH * 2;
    /**
     * Current size of the title font
     */
    private int FONT_SIZE = 12;
    /**
     * Ratio of the area width to the font size
     */
    private int FONT_FACTOR = 20;
    /**
     * Largest number of areas in a row
     */
    private static final int MAX_SCALE = 4;
    /**
     * Currently set scaling factor
     */
    private static int m_scale = 0;
    /**
     * Number of first area on the page
     */
    private int m_firstAreaNum = 0;
    /**
     * Number of last area on the page
     */
    private int m_lastAreaNum = MAX_SCALE * MAX_SCALE;
    /**
     * Number of mouse button clicked
     */
    private int m_clicked = 0;
    /**
     * Last time when a mouse button was clicked
     */
    private long m_lastClicked = 0;
    /**
     * Debugging message flag
     */
    private static boolean PRINT_DEBUG_MESSAGE = false;

    /**
     *  Basic creator
     */
    public VideoArea() {
        initComponents();

        // A missing resource or unreadable image is only logged, and m_logoImage then stays null.
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("DVRlogo.jpg")) {
            m_logoImage = ImageIO.read(in);
        } catch (Exception e) {
            System.out.println("open default logo failed");
        }

        // m_scale is static and shared by every instance. While it is 0, initLayout and
        // recalculateAreaLayout return early and paint draws nothing until setChannels picks a
        // grid.
        m_scale = 0;
        this.setVisible(true);
    }

    /**
     * Main creator
     * @param title Window title
     * @param posX Position X of the window's top left corner
     * @param posY Position Y of the window's top left corner
     * @param sizeX Size X of the window
     * @param sizeY Size Y of the window
     */
    public VideoArea(String title, int posX, int posY, int sizeX, int sizeY) {
        super(title, posX, posY, sizeX, sizeY);

        initComponents();

        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("DVRlogo.jpg")) {
            m_logoImage = ImageIO.read(in);
        } catch (Exception e) {
            System.out.println("open default logo failed");
        }

        m_scale = 0;
        this.setVisible(true);
    }

    /**
     * Fills every area on the current page with the logo, its position and a fresh timestamp. Area
     * index = first + row * scale + column, so scale 3, row 1, column 2 gives 5. Sizes use integer
     * division: an inner width of 800 at scale 3 gives 266 px areas and leaves 2 px unused.
     */
    public final void initLayout() {
        if (m_scale == 0)
            return;

        m_lastObservedOuterWidth = this.getWidth();
        m_lastObservedOuterHeight = this.getHeight();
        m_innerWidth = this.getInnerWidth();
        m_innerHeight = this.getInnerHeight();

        m_areaWidth = m_innerWidth / m_scale;
        m_areaHeight = m_innerHeight / m_scale;

        int initPositionX = this.getInnerOrigin().width;
        int initPositionY = this.getInnerOrigin().height;

        m_scaledLogoImage = ImageScaler.scale(m_logoImage, m_areaWidth, m_areaHeight);

        for (int i = 0; i < m_scale; i++) {
            for (int j = 0; j < m_scale; j++) {
                m_areaImages[m_firstAreaNum + i * m_scale + j] = m_logoImage;
                m_scaledAreaImages[m_firstAreaNum + i * m_scale + j] = m_scaledLogoImage;
                m_areaPositions[m_firstAreaNum + i * m_scale + j] = new Dimension(initPositionX + j * m_areaWidth, initPositionY + i * m_areaHeight);

                // Each area needs its own Date, since pushFrame changes it in place with setTime.
                m_areaTimestamps[m_firstAreaNum + i * m_scale + j] = new Date();
            }
        }
    }

    /**
     * Accepts 1 to 16 channels. The grid side is the smallest n with n * n >= channelNum: 1 gives
     * 1, 2-4 give 2, 5-9 give 3 and 10-16 give 4. Titles beyond the grid are ignored, and missing
     * ones stay null.
     */
    public final void setChannels(int channelNum, String titles[]) {
        if (channelNum > MAX_SCALE * MAX_SCALE || channelNum < 1) {
            System.out.println("Incorrect channel number, reject");
            return;
        }

        if (PRINT_DEBUG_MESSAGE)
            System.out.println("setup channel num = " + channelNum);

        if (channelNum > 9)
            m_scale = 4;
        else if (channelNum > 4)
            m_scale = 3;
        else if (channelNum > 1)
            m_scale = 2;
        else
            m_scale = 1;

        // Arrays cover the whole grid, not just channelNum; 6 channels give 9 areas. The page
        // starts at area 0 and shows all of them.
        m_maxAreaNum = m_scale * m_scale;
        m_firstAreaNum = 0;
        m_lastAreaNum = m_firstAreaNum + m_scale * m_scale;

        m_areaImages = new BufferedImage[m_maxAreaNum];
        m_scaledAreaImages = new BufferedImage[m_maxAreaNum];
        m_areaTimestamps = new Date[m_maxAreaNum];
        m_areaPositions = new Dimension[m_maxAreaNum];

        // initLayout needs the arrays above and sets m_areaWidth, which the font size below uses.
        initLayout();

        m_areaTitles = new String[m_maxAreaNum];
        if (titles != null) {
            for (int i = 0; i < m_maxAreaNum; i++) {
                if (i < titles.length)
                    m_areaTitles[i] = new String(titles[i]);
                else
                    m_areaTitles[i] = null;
            }
        } else {
            for (int i = 0; i < m_maxAreaNum; i++)
                m_areaTitles[i] = null;
        }

        // The title font is one twentieth of the area width, so 240 px gives 12 pt. Below 20 px it
        // becomes 0.
        FONT_SIZE = m_areaWidth / FONT_FACTOR;
        Font f = new Font("titleFont", Font.BOLD, FONT_SIZE);
        this.setFont(f);

        this.repaint();
    }

    /**
     * override method: paint image
     */
    @Override
    public final void paintComponent(Graphics g) {
        // Draws each area on the page, its title top-left and its frame time bottom-left, then the
        // separators and the outer border. Any exception is logged and the rest of the paint is
        // skipped.
        super.paintComponent(g);

        String tmpTitle = null;
        int tmpX = 0;
        int tmpY = 0;
        int i = 0;

        try {
            switch (m_scale) {
                case 4:
                case 3:
                case 2:
                case 1:
                    for (i = m_firstAreaNum; i < m_lastAreaNum; i++) {
                        int posX = (int) m_areaPositions[i].getWidth();
                        int posY = (int) m_areaPositions[i].getHeight();
                        g.drawImage(m_scaledAreaImages[i], posX, posY, null);

                        // print title for this image area
                        if (m_areaTitles != null && m_areaTitles[i] != null) {
                            tmpTitle = m_areaTitles[i];
                            // Text is drawn black, then white one pixel up and left, giving a
                            // shadow readable on light and dark images. The title baseline is
                            // FONT_SIZE + 4 below the area top, or 16 px at 12 pt.
                            tmpX = (int) m_areaPositions[i].getWidth() + TEXT_OFFSET + 1;
                            tmpY = (int) m_areaPositions[i].getHeight() + FONT_SIZE + BIAS_WIDTH + 1;

                            g.setColor(Color.BLACK);
                            g.drawString(tmpTitle, tmpX, tmpY);
                            g.setColor(Color.WHITE);
                            g.drawString(tmpTitle, tmpX - 1, tmpY - 1);
                        }

                        // Identity check: areas still showing the logo get no timestamp.
                        if (m_scaledAreaImages[i] != m_scaledLogoImage) {
                            String timeString = DateFormatter.format(m_areaTimestamps[i]);
                            tmpX = (int) m_areaPositions[i].getWidth()+ TEXT_OFFSET + 1;
                            // The time baseline sits TEXT_OFFSET - 1 = 5 px above the area bottom.
                            tmpY = (int) m_areaPositions[i].getHeight() + m_areaHeight + 1 - TEXT_OFFSET;
                            g.setColor(Color.BLACK);
                            g.drawString(timeString, tmpX, tmpY);
                            g.setColor(Color.WHITE);
                            g.drawString(timeString, tmpX - 1, tmpY - 1);

                        }
                    }
                    break;

                default:
                    break;
            }

            // draw boundary of image areas
            g.setColor(new Color(80, 80, 125));

            // Cases fall through on purpose. Each adds the separators for its own column and row,
            // so scale n draws n - 1 vertical and n - 1 horizontal lines. Lines are BIAS_WIDTH = 3
            // px wide, shifted back by POSITION_BIAS = 1 to straddle the edge.
            switch (m_scale) {
                case MAX_SCALE:
                    g.fillRect((int) m_areaPositions[m_firstAreaNum + 2].getWidth() + m_areaWidth - POSITION_BIAS, (int) m_areaPositions[m_firstAreaNum + 2].getHeight(), BIAS_WIDTH, m_innerHeight);
                    // At scale 4, area first + 8 is the first area of row 2.
                    g.fillRect((int) m_areaPositions[m_firstAreaNum + 2 * MAX_SCALE].getWidth(), (int) m_areaPositions[m_firstAreaNum + 2 * MAX_SCALE].getHeight() + m_areaHeight - POSITION_BIAS, m_innerWidth, BIAS_WIDTH);
                case 3:
                    g.fillRect((int) m_areaPositions[m_firstAreaNum + 1].getWidth() + m_areaWidth - POSITION_BIAS, (int) m_areaPositions[m_firstAreaNum + 1].getHeight(), BIAS_WIDTH, m_innerHeight);
                    g.fillRect((int) m_areaPositions[m_firstAreaNum + m_scale].getWidth(), (int) m_areaPositions[m_firstAreaNum + m_scale].getHeight() + m_areaHeight - POSITION_BIAS, m_innerWidth, BIAS_WIDTH);
                case 2:
                    g.fillRect((int) m_areaPositions[m_firstAreaNum].getWidth() + m_areaWidth - POSITION_BIAS, (int) m_areaPositions[m_firstAreaNum].getHeight(), BIAS_WIDTH, m_innerHeight);
                    g.fillRect((int) m_areaPositions[m_firstAreaNum].getWidth(), (int) m_areaPositions[m_firstAreaNum].getHeight() + m_areaHeight - POSITION_BIAS, m_innerWidth, BIAS_WIDTH);
                case 1:
                    break;
                default:
                    // An unset scale also skips the outer border.
                    return;
            }

            // the boundary of the video area should use different color with the boundary of frame areas
            int boundaryX = this.getInnerOrigin().width - POSITION_BIAS;
            int boundaryY = this.getInnerOrigin().height - POSITION_BIAS;

            g.fillRect(boundaryX, boundaryY, m_innerWidth + BIAS_WIDTH, BIAS_WIDTH);
            g.fillRect(boundaryX, boundaryY, BIAS_WIDTH, m_innerHeight + BIAS_WIDTH);
            g.fillRect(boundaryX + m_innerWidth, boundaryY, BIAS_WIDTH, m_innerHeight + BIAS_WIDTH);
            g.fillRect(boundaryX, boundaryY + m_innerHeight, m_innerWidth + POSITION_BIAS, BIAS_WIDTH);


        } catch (Exception e) {
            System.out.println("exception happens while drawing in VideoArea, scale=" + m_scale + ", ch start=" + m_firstAreaNum + ", ch end=" + m_lastAreaNum + ", i=" + i);
        }
    }

    /**
     * Add a frame to the image area
     * @param image Image to be shown
     * @param areaNum Number of area where the image is shown
     * @param timestamp Time stamp for the image
     * @param needRepaint Needs to repaint or not
     */
    public final void pushFrame(BufferedImage image, int areaNum, long timestamp, boolean needRepaint) {
        // A null image or an areaNum outside 0..m_maxAreaNum - 1 is dropped. needRepaint only
        // matters on this path, because a stored frame always repaints.
        boolean setChFailed = false;

        if (image == null)
            setChFailed = true;

        if (areaNum < 0 || areaNum >= m_maxAreaNum)
            setChFailed = true;

        if (setChFailed == true) {
            if (needRepaint == true)
                repaint();

            return;
        }

        switch (m_scale) {
            // In single view only the area on screen takes frames; frames for other areas are
            // dropped, not stored.
            case 1:
                if (areaNum != m_firstAreaNum)
                    return;

                m_areaImages[m_firstAreaNum] = image;
                m_scaledAreaImages[m_firstAreaNum] = ImageScaler.scale(image, m_areaWidth, m_areaHeight);
                // timestamp goes to localToUtc unchanged, whereas EventListFrame converts seconds
                // to milliseconds before the same call.
                m_areaTimestamps[m_firstAreaNum].setTime(TimeZoneUtils.localToUtc(timestamp));
                break;

            default:
                // With several areas the frame is stored even when its area is off the page, but
                // only page areas are rescaled and retimed. recalculateAreaLayout replaces stored
                // off-page images with the logo.
                m_areaImages[areaNum] = image;

                if (areaNum >= m_firstAreaNum && areaNum <= m_lastAreaNum) {
                    m_scaledAreaImages[areaNum] = ImageScaler.scale(image, m_areaWidth, m_areaHeight);
                    m_areaTimestamps[areaNum].setTime(TimeZoneUtils.localToUtc(timestamp));
                }
                break;
        }

        this.repaint();
    }

    /**
     * Sets up the listeners and the layout of the component
     */
    private void initComponents() {
        this.addMouseListener(new MouseAdapter() {

            @Override
            public final void mouseClicked(MouseEvent evt) {
                videoAreaMouseClicked(evt);
            }
        });
        // Only resizes matter; moves are ignored.
        this.addHierarchyBoundsListener(new HierarchyBoundsListener() {

            public final void ancestorMoved(HierarchyEvent evt) {
            }

            public final void ancestorResized(HierarchyEvent evt) {
                videoAreaAncestorResized(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);

        this.setLayout(layout);
        // Preferred size is 400 x 300, free to shrink to 0 or grow.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(0, 300, Short.MAX_VALUE));
    }

    /**
     * This method is called from within the layout to handle panel resizing
     */
    private void videoAreaAncestorResized(HierarchyEvent evt) {
        // Ancestor resizes that leave this panel's size unchanged are ignored.
        if (!(m_lastObservedOuterWidth == this.getWidth() && m_lastObservedOuterHeight == this.getHeight())) {
            rescale();
            recalculateAreaLayout();
        }
    }

    /**
     * Choosing the current scale again pages forward; any other scale starts at area 0. Scale 2
     * steps by 4 and is pulled back so the page fits: with 9 areas it goes 0 -> 4 -> 5 -> 0, and
     * with 16 areas 0 -> 4 -> 8 -> 12 -> 0. Scale 3 toggles between 0 and 7 only with 16 areas (7
     * + 9 = 16). Scale 4 stays at 0, which setLayoutMode treats as no change.
     */
    public final void changeScale(int scale) {
        int newAreaNum = 0;

        if (m_scale == scale) {
            switch (m_scale) {
                case 1:
                    // Scale 1 steps one area and wraps to 0.
                    newAreaNum = m_firstAreaNum + 1;

                    if (newAreaNum >= m_maxAreaNum)
                        newAreaNum = 0;

                    break;

                case 2:
                    newAreaNum = m_firstAreaNum + 4;

                    if (newAreaNum >= m_maxAreaNum)
                        newAreaNum = 0;
                    else if (newAreaNum + 4 > m_maxAreaNum)
                        newAreaNum = m_maxAreaNum - 4;

                    break;

                case 3:
                    if (m_firstAreaNum == 0 && m_maxAreaNum > 9)
                        newAreaNum = 7;
                    else
                        newAreaNum = 0;

                    break;

                default:
                    if (PRINT_DEBUG_MESSAGE)
                        System.out.println("scale == " + m_scale + ", no further action we can do now");
                    break;
            }
        }

        setLayoutMode(scale, newAreaNum);
    }

    /**
     *
     * @param scale Set scaling factor for areas
     * @param firstAreaNum Number of first area on the page
     */
    public final void setLayoutMode(int scale, int firstAreaNum) {
        // The page must fit in the grid: with 16 areas, scale 3 starting at 8 needs 17 and is
        // rejected. Before setChannels m_maxAreaNum is 0, so every request fails.
        if (scale < 1 || scale > MAX_SCALE || firstAreaNum + scale * scale > m_maxAreaNum) {
            System.out.println("the indicated mode == " + scale + "is out of range");
            return;
        }

        if (m_scale == scale && firstAreaNum == m_firstAreaNum) {
            if (PRINT_DEBUG_MESSAGE)
                System.out.println("nothing to do since we are already playing the same setting");
        } else {
            m_scale = scale;
            m_firstAreaNum = firstAreaNum;
            m_lastAreaNum = m_firstAreaNum + m_scale * m_scale;

            recalculateAreaLayout();
            this.repaint();
        }
    }

    /**
     * Recalculates the positions and the scaled images of the areas
     */
    private void recalculateAreaLayout() {
        // Sizes, font and positions are recomputed from the current inner size, and off-page areas
        // are reset to the logo. scaleCounter numbers page areas from 0; at scale 2 from area 4,
        // area 6 gets counter 2, which is column 0, row 1.
        if (m_scale == 0)
            return;
        boolean needGenerateLogo = true;
        BufferedImage areaImagePtr = null;

        m_lastObservedOuterWidth = this.getWidth();
        m_lastObservedOuterHeight = this.getHeight();
        m_innerWidth = this.getInnerWidth();
        m_innerHeight = this.getInnerHeight();

        int initPositionX = this.getInnerOrigin().width;
        int initPositionY = this.getInnerOrigin().height;

        m_areaWidth = m_innerWidth / m_scale;
        m_areaHeight = m_innerHeight / m_scale;

        FONT_SIZE = m_areaWidth / FONT_FACTOR;
        Font f = new Font("titleFont", Font.BOLD, FONT_SIZE);
        this.setFont(f);

        int scaleCounter = 0;

        for (int i = 0; i < m_maxAreaNum; i++) {
            if (i < m_firstAreaNum || i >= m_lastAreaNum) {
                m_areaImages[i] = m_logoImage;
                continue;
            }

            areaImagePtr = m_areaImages[i];
            m_areaPositions[i] = new Dimension(initPositionX + (scaleCounter % m_scale) * m_areaWidth, initPositionY + (scaleCounter / m_scale) * m_areaHeight);

            if (areaImagePtr == m_logoImage) {
                if (needGenerateLogo == true) {
                    // The logo is scaled once and shared, and paintComponent tells logo areas
                    // apart by this shared reference.
                    m_scaledLogoImage = ImageScaler.scale(m_logoImage, m_areaWidth, m_areaHeight);
                    needGenerateLogo = false;
                }

                m_scaledAreaImages[i] = m_scaledLogoImage;
            } else {
                m_scaledAreaImages[i] = ImageScaler.scale(areaImagePtr, m_areaWidth, m_areaHeight);
            }
            
            scaleCounter++;
        }
    }

    /**
     * Both getters add 1 to the internal index. First 0 at scale 2 gives 1 here and 5 from
     * getLastAreaNumber.
     */
    public final int getFirstAreaNumber() {
        return m_firstAreaNum + 1;
    }

    public final int getLastAreaNumber() {
        return m_lastAreaNum + 1;
    }

    /**
     * Method to handle mouse click
     */
    private void videoAreaMouseClicked(MouseEvent evt) {
        // Clicks outside the inner area are ignored and do not count toward a double click.
        if (!(evt.getPoint().y >= this.getInnerOrigin().height && evt.getPoint().y <= this.getInnerOrigin().height + m_innerHeight
                && evt.getPoint().x >= this.getInnerOrigin().width && evt.getPoint().x <= this.getInnerOrigin().width + m_innerWidth)) {
            return;
        }

        // Two clicks under 300 ms apart form a double click. A slower second click becomes the new
        // first click.
        m_clicked++;

        // time to measure a double click: 300ms
        // if the the time difference between 2 clicks is longer than 300 ms, it is out of double-click range
        if (m_clicked == 1) {
            m_lastClicked = System.currentTimeMillis();
            return;
        } else if (m_clicked == 2) {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - m_lastClicked;

            if (diff < 300) {
                m_clicked = 0;
            } else {
                m_clicked = 1;
                m_lastClicked = System.currentTimeMillis();
                return;
            }
        }
        if (PRINT_DEBUG_MESSAGE)
            System.out.println("double mouse click");

        int switchToNum = 0;
        // In single view a double click advances to the next area and wraps to 0; with a 9-area
        // grid, index 8 is skipped.
        if (m_scale == 1) {
            switchToNum = m_firstAreaNum + 1;

            if (switchToNum == m_maxAreaNum || (m_maxAreaNum == 9 && switchToNum == 8))
                switchToNum = 0;
        } else {
            // Picks the last row whose top is at or above the click and the last column whose left
            // edge is left of it, giving an index within the page.
            for (int i = 0; i < m_scale; i++) {
                if (evt.getPoint().y >= m_areaPositions[m_firstAreaNum + i * m_scale].height) {
                    for (int j = 0; j < m_scale; j++) {
                        if (evt.getPoint().x > m_areaPositions[m_firstAreaNum + i * m_scale + j].width) {
                            switchToNum = i * m_scale + j;
                        }
                    }
                }
            }

            switchToNum = switchToNum + m_firstAreaNum;

            // With a 9-area grid, index 8 never opens in single view.
            if (m_maxAreaNum == 9 && switchToNum == 8) {
                System.out.println("This channel never displayed");
                return;
            }
        }

        // now we get the number of area which is to be double-clicked
        // set the layout to single channel mode showing this channel
        setLayoutMode(1, switchToNum);
    }
}
