package com.jalvelio.agentconsole.legacy.gui;

import com.jalvelio.agentframework.util.Shortcuts;
import com.jalvelio.ui.options.pages.SectionPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Provides a fluent API for build-up Swing components.
 * 
 * @param <T> type of component to build-up
 */
public class JComponentBuilder<T extends JComponent> {

    /**
     * Every call on this builder acts on this one component, fixed for the builder's lifetime.
     */
    private final T component;

    /** Constructs a Builder for the specified {@link JComponent} */
    public JComponentBuilder(T component) {
        this.component = component;
    }

    /** Constructs a Builder for the specified {@link JComponent} */
    protected JComponentBuilder(JComponentBuilder<?> parent, T component) {
        // The parent is not stored, so child builders hold no link back to the builder that
        // created them.
        this.component = component;
    }

    /**
     * Returns the {@link JComponent} being built/modified.
     * 
     * @return the {@link JComponent} being built/modified
     */
    public T getComponent() {
        return component;
    }

    /**
     * Sets the name of the Component being built.
     * 
     * @param name the String name for the <code>Component</code>
     * @return <code>this</code> after <code>this.getComponent()</code> has been renamed
     */
    public JComponentBuilder<T> setName(String name) {
        component.setName(name);
        return this;
    }

    /**
     * Sets the color of the component's foreground; this is the
     * default <code>Color</code> for a component to draw anything.
     *
     * @param color the <code>Color</code> to become this
     *          component's foreground color; if this parameter
     *          is <code>null</code> then this
     *          component will inherit
     *          the foreground color of its parent
     * @return <code>this</code> after <code>this.getComponent()</code> has been changed 
     */
    public JComponentBuilder<T> setForeground(Color color) {
        component.setForeground(color);
        return this;
    }

    /**
     * If the argument is non-<code>null</code>, sets this container's
     * layout manager to the specified layout manager.  Note that if a
     * <code>null</code> layout manager is specified, the
     * container will not have a layout manager set.  It is best to
     * only use <code>null</code> layout managers in trusted code, as
     * all of the installed layout managers are tuned to work
     * correctly in this container.</p>
     * <p>
     *
     * @param layout the specified layout manager
     * @return <code>this</code> after <code>this.getComponent().getLayout() == layout</code>
     * @see Container#doLayout
     * @see Container#getLayout
     * @see Container#invalidate
     */
    public JComponentBuilder<T> setLayout(LayoutManager layout) {
        component.setLayout(layout);
        return this;
    }

    /**
     * Sets a new GridBagLayout for this container.
     * 
     * @return <code>this</code> after <code>this.getComponent()</code> has the new layout manager
     * @see #setLayout 
     * @see GridBagLayout
     */
    public JComponentBuilder<T> setGridBagLayout() {
        // Each call installs a new GridBagLayout. Constraints kept by a previous layout are
        // dropped, so call this before adding children.
        return setLayout( new GridBagLayout() );
    }

    /**
     * Sets the border of this component.
     * If no Border, no the component will have <code>border = null</code>
     * 
     * @param border the border to be painted by this component
     * @return <code>this</code> after <code>this.getComponent()</code> has been changed
     */
    public JComponentBuilder<T> setBorder(Border border) {
        component.setBorder( border );
        return this;
    }

    /**
     * Adds a {@link SectionPanel} to the built JComponent
     * 
     * @param labelStr the key for the panel
     * @param constraints a constraints object.
     *                    If <code>this.getComponent()</code> has a LayoutManager that uses a constraints object,
     *                    specify the constraints for this Component
     * @return JComponentBuilder for the content panel of the added section panel
     */
    public JComponentBuilder<JPanel> addSectionPanel(String labelStr, Object constraints) {
        // The section panel itself is added to this container, but the returned builder targets
        // its content panel. Later adds through that builder land inside the section.
        SectionPanel panelSec = new SectionPanel( labelStr, new FlowLayout() );
        add( panelSec, constraints );
        return new JComponentBuilder<JPanel>(this, panelSec.getContentPanel());
    } // addSectionPanel

    /**
     * Adds an EmptyBorder to the built JComponent
     * 
     * @param top the top of the border
     * @param left the left of the border
     * @param bottom the bottom of the border
     * @param right the right of the border
     * @return <code>this</code> after <code>this.getComponent()</code> has been changed 
     * @see javax.swing.border.EmptyBorder
     */
    public JComponentBuilder<T> setEmptyBorder(int top, int left, int bottom, int right) {
        // Replaces any border already set on the component.
        return setBorder( new EmptyBorder( top, left, bottom, right ) );
    }

    /**
     *  Sets whether this component is enabled. A component, when 
     *  enabled, can respond to user input and generate events.
     * @return <code>this</code> after <code>this.getComponent().enabled</code> has been changed  
     */
    public JComponentBuilder<T> setEnabled(boolean enabled) {
        component.setEnabled(enabled);
        return this;
    }

    /** 
     * Makes the component visible or invisible.
     *
     * @return <code>this</code> after <code>this.getComponent().visible</code> has been changed  
     * @see java.awt.Component#setVisible
     */
    public JComponentBuilder<T> setVisible(boolean visible) {
        component.setVisible(visible);
        return this;
    }
    
    /**
     * Appends the specified component to the end of this container and returns a builder for the added component. 
     *
     * @param component the JComponent to be added
     * @return a builder for the added component
     * @exception NullPointerException if <code>component</code> is <code>null</code>
     */
    public <C extends JComponent> JComponentBuilder<C> add(C component) {
        // this.component is the container and component is the child. The returned builder wraps
        // the child, so chained calls configure the child, not this container.
        this.component.add(component);
        return new JComponentBuilder<C>(this, component);
    } // add()

    /**
     * Adds the specified component to this container with the specified constraints to the end of this container.
     * Also notifies the layout manager to add the component to this container's layout using the specified constraints object.
     *
     * @param component the component to be added
     * @param constraints an object expressing layout constraints for this component
     * @return a builder for the added component
     */
    public <C extends JComponent> JComponentBuilder<C> add(C component, Object constraints) {
        this.component.add(component, constraints);
        return new JComponentBuilder<C>(this, component);
    }

    /**
     * Adds the specified component to a new scroll pane and then adds the scroll pane to this container.
     * Also notifies the layout manager to add the component to this container's layout using the specified constraints object and returns a builder for that component.
     *
     * @param component the component to be added in a {@link JScrollPane}
     * @param constraints an object expressing layout constraints for this component
     * @param dimension <code>null</code> or the preferred size of the scroll pane
     * @param verticalScrollBarPolicy must be one of the {@link ScrollPaneConstants}
     * @param horizontalScrollBarPolicy must be one of the {@link ScrollPaneConstants}
     * @return a builder for the added component
     */
    public <C extends JComponent> JComponentBuilder<C> addInScrollPane(C component, Object constraints,
            Dimension dimension,
            int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {

        // The scroll pane is what gets added with the constraints. The returned builder still
        // targets the inner component, so the scroll pane cannot be reached through it.
        JScrollPane scroller = new JScrollPane( component, verticalScrollBarPolicy, horizontalScrollBarPolicy );
        // With a null dimension, the scroll pane keeps its own preferred size.
        if ( dimension != null )
            scroller.setPreferredSize( dimension );
        this.component.add(scroller, constraints);
        return new JComponentBuilder<C>(this, component);
    }

    /**
     * Appends a {@link JPanel} to the end of this container and returns a builder for the added panel with no border.
     * The new panel has the default {@link FlowLayout}.
     *
     * @param constraints an object expressing layout constraints for this component
     * @return a builder for the added panel
     */ 
    public JComponentBuilder<JPanel> addPanelNoBorder(Object constraints) {
        // No border is set, and JPanel's default FlowLayout is kept.
        return add( new JPanel(), constraints );
    } // addPanelNoBorder()
    
    /** 
     * Appends a <code>JLabel</code> with the text looked up for the given resource key to  
     * the end of this container and returns a builder for the added label. 
     * 
     * @param labelTag  the resource key of the text displayed by this <code>JLabel</code>
     * @param constraints an object expressing layout constraints for this label  
     * @return a builder for the added label
     */ 
    public JComponentBuilder<JLabel> addLabel(String labelTag, Object constraints) {
        JLabel label = new JLabel( Shortcuts.$S( labelTag ));
        // The component name is the key prefixed with '#', e.g. key "ui.x" gives the name "#ui.x".
        // addStaticLabel sets no name.
        label.setName( "#" + labelTag );
        return addLabel( label , constraints );
    }

    /**
     * Shared by both label adders: it adds the label and returns a builder for it.
     */
    private JComponentBuilder<JLabel> addLabel(JLabel label , Object constraints) {
        component.add( label, constraints );
        return new JComponentBuilder<JLabel>( this, label );
    } // addLabel()

    /**
     * @see javax.swing.JLabel#JLabel(String) 
     */
    public JComponentBuilder<JLabel> addStaticLabel(String text, Object constraints) {
        // The text is shown exactly as given, without resource lookup, and the label gets no name.
        return addLabel( new JLabel( text ) , constraints );
    }
    
    /** 
     * Appends a <code>JCheckBox</code> with the given text and  
     * TOP vertical text position,
     * to the end of this container and returns a builder for the added check box. 
     * 
     * @param name  the Name of the checkbox
     * @param labelTag the resource key of the checkbox's label displayed by this
     * @param constraints an object expressing layout constraints for the built JCheckBox
     * @return a builder for the added check box
     */ 
    
    public JComponentBuilder<JCheckBox> addCheckBox(String name,String labelTag, Object constraints) {
        // add returns the check box's builder, so setName renames the check box, not this
        // container.
        JComponentBuilder<JCheckBox> cb = add( new JCheckBox( Shortcuts.$S(labelTag) ), constraints )
          .setName( name );
        // The builder has no method for text position, so it is set on the component directly.
        cb.getComponent()
          .setVerticalTextPosition( SwingConstants.TOP );
        return cb;
    } // addCheckBox()
    
} // class

// EOF
