/*
 * An undecorated window centred on the screen, showing a bold 20-point title inside a bevelled
 * border, that records once it has been painted so SplashModel can report it.
 */
package com.jalvelio.ui.splash;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** The window shown while the program starts: the brand's title. */
public class Splash extends JWindow {

    private volatile boolean painted;

    public Splash(String title) {
        JLabel label = new JLabel(title, SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 20f));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(40, 60, 40, 60)));
        getContentPane().add(label);
        pack();
        // Packing first gives the window its size, which centring on the screen then uses.
        setLocationRelativeTo(null);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Volatile so a thread other than the painting one reads the current flag when it polls
        // through SplashModel.
        painted = true;
    }

    boolean isPainted() {
        return painted;
    }
}
