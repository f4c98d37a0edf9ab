/*
 * Hands YUV planes, given as bytes or chars, to one of two decoders and records which one was
 * configured last; getImage then asks only that decoder for an image.
 */
package decoder;

import java.awt.image.BufferedImage;

/**
 * 将原始数据用选择对应解码器完成解码的统一解析类
 */
public final class ImageDecoder
{
  /**
   * Stays -1 until a decode call, so calling getImage before any configuration prints a message
   * and returns null.
   */
  private int selected = -1;
  private YuvFrameConverter byteDecoder = new YuvFrameConverter(); 
  private FrameDecoder charDecoder = new FrameDecoder(); 
  
  public final void decodeBytes(byte[] yPlane, byte[] uPlane, byte[] vPlane, int width, int height, int mode, boolean interlaced, FrameSize frameSize)
  {
    this.selected = 0;
    
    this.byteDecoder.setFrame(yPlane, uPlane, vPlane, width, height, mode, interlaced, frameSize);
  }
  
  //以字符数组形式传入的数据
  public final void decodeChars(char[] yPlane, char[] uPlane, char[] vPlane, int width, int height, int mode, boolean interlaced, FrameSize frameSize)
  {
    this.selected = 1;
    
    this.charDecoder.configure(yPlane, uPlane, vPlane, width, height, mode, interlaced, frameSize);
  }
  
  public final BufferedImage getImage()
  {
    BufferedImage image = null;
    switch (this.selected)
    {
    case 0: 
      image = this.byteDecoder.toImage();
      break;
    case 1: 
      image = this.charDecoder.decodeFrame();
      break;
    default: 
      System.out.println("not supported!!!");
    }
    return image;
  }
}
