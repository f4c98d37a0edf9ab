package GUI;

import javax.swing.JPanel;

/**
 * A transparent panel for laying out components over a BackgroundPanel,
 * which shows through it.
 */
public class LayoutPanel
  extends JPanel
{
  public LayoutPanel()
  {
    setOpaque(false);
  }
  
  public LayoutPanel(BackgroundPanel background)
  {
    this();
  }
}
