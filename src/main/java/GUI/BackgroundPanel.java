/*
 * Paints a classpath image at the panel's top-left, by default stretched to the panel's current
 * size through ImageScaler. Margins are given in original-image pixels and kept as base values.
 * Whenever the size changes, rescale converts them with the same X and Y factors as the image, so
 * getInnerWidth, getInnerHeight and getInnerOrigin describe the matching inner area.
 * paintComponent drives rescale, which recomputes only when width or height differ from the last
 * seen pair. If loading fails, a message is printed, margins are zeroed and no image is drawn.
 */
package GUI;

import decoder.ImageScaler;

import caltemex.Main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class BackgroundPanel
  extends JPanel
{
  /**
   * Source image read from the resource; it stays null with the no-argument constructor or when
   * reading throws, and painting is then skipped.
   */
  BufferedImage originalImage = null;
  BufferedImage scaledImage = null;
  private int panelWidth = 0;
  private int panelHeight = 0;
  /**
   * Size at the last rescale; starting at 0 makes the first nonzero panel size trigger scaling.
   */
  private int lastWidth = 0;
  private int lastHeight = 0;
  
  /**
   * Margins in original-image pixels; the margin fields below are these values scaled to the
   * current panel size.
   */
  private int baseLeft = 0;
  private int baseRight = 0;
  private int baseTop = 0;
  private int baseBottom = 0;
  
  private int marginLeft = 0;
  private int marginRight = 0;
  private int marginTop = 0;
  private int marginBottom = 0;
  
  private Dimension innerOrigin = null;
  
  private boolean useScaled = true;
  
  public BackgroundPanel()
  {
    initLayout();
    reset();
  }
  
  public BackgroundPanel(String resourcePath)
  {
    this(resourcePath, true, 0, 0, 0, 0);
  }
  
  public BackgroundPanel(String resourcePath, boolean scaled)
  {
    this(resourcePath, scaled, 0, 0, 0, 0);
  }
  
  public BackgroundPanel(String resourcePath, int left, int right, int top, int bottom)
  {
    this(resourcePath, true, left, right, top, bottom);
  }
  
  public BackgroundPanel(String resourcePath, boolean scaled, int left, int right, int top, int bottom)
  {
    initLayout();
    // ImageIO.read throws on a missing resource stream, and a null image fails at getWidth; both
    // cases land in the catch below.
    try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resourcePath))
    {
      this.originalImage = ImageIO.read(in);
      
      this.baseLeft = (this.marginLeft = left);
      this.baseRight = (this.marginRight = right);
      this.baseTop = (this.marginTop = top);
      this.baseBottom = (this.marginBottom = bottom);
      
      this.innerOrigin = new Dimension(this.marginLeft, this.marginTop);
      
      setSize(this.originalImage.getWidth(), this.originalImage.getHeight());
      this.useScaled = scaled;
    }
    catch (Exception e)
    {
      System.out.println("open background failed");
      reset();
    }
  }
  
  public final int getInnerWidth()
  {
    // Example: a panel 400 wide with left and right margins 20 and 30 gives 350.
    return getWidth() - (this.marginLeft + this.marginRight);
  }
  
  public final int getInnerHeight()
  {
    return getHeight() - (this.marginTop + this.marginBottom);
  }
  
  public final Dimension getInnerOrigin()
  {
    // Returns a copy so callers cannot change the stored origin.
    return new Dimension(this.innerOrigin.width, this.innerOrigin.height);
  }
  
  public final BufferedImage getDisplayImage()
  {
    if (this.useScaled) {
      return this.scaledImage;
    }
    return this.originalImage;
  }
  
  public final void reset()
  {
    this.baseLeft = (this.baseRight = this.baseTop = this.baseBottom = 0);
    this.marginLeft = (this.marginRight = this.marginTop = this.marginBottom = 0);
    
    this.innerOrigin = new Dimension(this.marginLeft, this.marginTop);
    
    this.useScaled = true;
  }
  
  private void initLayout()
  {
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(0, 640, Short.MAX_VALUE));
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(0, 480, Short.MAX_VALUE));
  }
  
  public final void rescale()
  {
    this.panelWidth = getWidth();
    this.panelHeight = getHeight();
    if ((this.originalImage != null) && ((this.panelWidth != this.lastWidth) || (this.panelHeight != this.lastHeight)))
    {
      if ((this.useScaled) && (this.originalImage.getWidth() != 0) && (this.originalImage.getHeight() != 0))
      {
        this.scaledImage = ImageScaler.scale(this.originalImage, this.panelWidth, this.panelHeight);
        
        // Example: an 800x600 image in a 400x300 panel gives factors of 0.5, so a base left margin
        // of 45 becomes 22 after the int cast truncates 22.5.
        float scaleX = (float) this.panelWidth / this.originalImage.getWidth();
        float scaleY = (float) this.panelHeight / this.originalImage.getHeight();
        
        this.marginLeft = ((int)(this.baseLeft * scaleX));
        this.marginRight = ((int)(this.baseRight * scaleX));
        this.marginTop = ((int)(this.baseTop * scaleY));
        this.marginBottom = ((int)(this.baseBottom * scaleY));
        
        this.innerOrigin = new Dimension(this.marginLeft, this.marginTop);
      }
      // Recorded even when not scaling, so an unchanged size skips this block on later paints.
      this.lastWidth = this.panelWidth;
      this.lastHeight = this.panelHeight;
    }
  }
  
  @Override
  public void paintComponent(Graphics graphics)
  {
    try
    {
      this.panelWidth = getWidth();
      this.panelHeight = getHeight();
      // Zero width or height is skipped so the scaler is never asked for an empty image.
      if ((this.originalImage != null) && (this.panelWidth != 0) && (this.panelHeight != 0))
      {
        rescale();
        graphics.drawImage(this.useScaled ? this.scaledImage : this.originalImage, 0, 0, null);
      }
    }
    catch (Exception e)
    {
      System.out.println("exception happens while drawing in VideoPlayerPanel");
    }
  }
}
