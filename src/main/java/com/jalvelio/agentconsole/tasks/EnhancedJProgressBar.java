package com.jalvelio.agentconsole.tasks;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JProgressBar;

/**
 * Need to prevent left/right edges of progress string from being truncated
 */
class EnhancedJProgressBar extends JProgressBar {
    
    EnhancedJProgressBar(int min, int max) {
        super(min, max);
    }

    /* (non-Javadoc)
     * @see javax.swing.JProgressBar#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
        // progressString is swapped only for this paint and restored afterwards, so getString()
        // and later updates still see the full text.
        String oldS = progressString;
        if ( progressString != null && progressString.length() > 0 ) {
            FontMetrics fm = g.getFontMetrics();
            int width = fm.stringWidth( progressString );
            // 10 pixels of the bar's width are kept free for the edges.
            int availTextWidth = getWidth() - 10;
            int availTextWidthDiv2 = availTextWidth / 2; 
            if ( width > availTextWidth ) {
                // The progress string is wider than the usable width of the widget, so we
                // need to truncate it from the middle, while keeping the beginning and
                // end of the string.
                String clipIndString = "...";
                // Each side gets half the usable width, including half the ellipsis. For a width
                // of 200, each side may use up to 100 pixels.
                int wEllipsisDiv2 = fm.stringWidth(clipIndString) / 2;
                width = wEllipsisDiv2;
                int nCharsL = 0;
                // The character that pushes past the half is excluded, because the loop breaks
                // before nCharsL is incremented.
                for ( int max = progressString.length(); nCharsL < max; nCharsL++ ) {
                    width += fm.charWidth( progressString.charAt( nCharsL ) );
                    if ( width > availTextWidthDiv2 )
                        break;
                }
                String s = progressString.substring( 0, nCharsL ) + clipIndString;
                int nCharsR = 0;
                width = wEllipsisDiv2;
                // Bounded by the characters not taken on the left, so the two halves never
                // overlap.
                for ( int max = progressString.length() - nCharsL; nCharsR < max; nCharsR++ ) {
                    width += fm.charWidth( progressString.charAt( progressString.length() - nCharsR - 1 ) );
                    if ( width > availTextWidthDiv2 )
                        break;
                }
                s += progressString.substring( progressString.length() - nCharsR );
                progressString = s;
            } // if
        } // if
        super.paintComponent(g);
        progressString = oldS;
    } // paintComponent()

} // class

// EOF
