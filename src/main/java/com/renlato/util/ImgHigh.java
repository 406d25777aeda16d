package com.renlato.util;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * 测试javax.imageio.ImageIO.read方法和BufferedImage的性能
 */
public class ImgHigh {
    /**
     * Returns the argument itself when it is already a BufferedImage, so the caller gets the same
     * instance, not a copy. Any other image is redrawn as TYPE_INT_RGB, so its alpha channel is
     * lost.
     */
    public static BufferedImage  toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage)image;
        }
   
        // This code ensures that all the pixels in the image are loaded
        image = new ImageIcon(image).getImage();
   
        // Create a buffered image with a format that's compatible with the screen
        BufferedImage bimage = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try {
            // Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // Width and height are read only after ImageIcon has loaded the image. Before that,
            // getWidth(null) can still report -1.
            bimage = gc.createCompatibleImage(
                image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        } catch (HeadlessException e) {
            // The system does not have a screen
        }
   
        // Reached when the environment is headless and when the screen configuration gave no
        // image.
        if (bimage == null) {
            // Create a buffered image using the default color model
        	bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        }
   
        // Copy image to buffered image
        Graphics g = bimage.createGraphics();
   
        // Paint the image onto the buffered image
        g.drawImage(image, 0, 0, null);
        g.dispose();
   
        return bimage;
    }
    public static void main(String[] args) throws IOException {
        long start = System.currentTimeMillis();
        
        // The first interval covers Toolkit loading plus conversion. The second covers ImageIO
        // decoding of the same file.
        toBufferedImage(Toolkit.getDefaultToolkit().getImage("d:/logs/largeimage.jpg"));
        
        long endBuffered = System.currentTimeMillis();
        System.out.println(endBuffered - start);
        
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File("d:/logs/largeimage.jpg")))) {
            ImageIO.read(in);
        }
        
        long endImageIO = System.currentTimeMillis();
        System.out.println(endImageIO - endBuffered);
    }
}
