package spx.utils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A simple panel that gives a vertical two colour gradient.
 * 
 */
public class GradientPanel extends JPanel{

        private  Color topColor = Color.white;
        private Color bottomColor = Color.black;

        @Override
        public void paintComponent(Graphics g){

            // Painting on a copy keeps the gradient paint out of the caller's Graphics; dispose()
            // frees only the copy.
            Graphics2D g2 = (Graphics2D)g.create();
            // Both points share x = width/2, so the colour varies only with y: topColor at the top
            // edge, bottomColor at the bottom.
            GradientPaint gp = new GradientPaint(getWidth()/2.0F, 0,topColor,getWidth()/2.0F,getHeight(),bottomColor);
            g2.setPaint(gp);

            g2.fill(new Rectangle(0,0,getWidth(),getHeight()));
            g2.dispose();
        }

        /**
         * Method setTopColor.
         * @param topColor Color
         */
        public void setTopColor(Color topColor){

            // Takes effect on the next repaint.
            this.topColor = topColor;
        }

        /**
         * Method getTopColor.
         * @return Color
         */
        public Color getTopColor(){

            return topColor;
        }

        /**
         * Method setBottomColor.
         * @param bottomColor Color
         */
        public void setBottomColor(Color bottomColor){

            this.bottomColor = bottomColor;
        }

        /**
         * Method getBottomColor.
         * @return Color
         */
        public Color getBottomColor(){

            return bottomColor;
        }
}
