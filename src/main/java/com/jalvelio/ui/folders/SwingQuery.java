/*
 * SwingQuery holds a list of matched Swing components and applies each operation to every match,
 * returning the query where chaining is supported. The private constructor matches a
 * comma-separated selector against a parent's component tree, using iterators from
 * GuiComponentTree; find and parent build new queries from the first Container among the current
 * matches. Tags are read from the "tags" client property through hasTag, which rewrites a String
 * value as a Set. validateText checks text components against the "required" tag and the "min",
 * "max" and "validator" client properties, and monitorTextChanges re-runs it on every document
 * change.
 */
package com.jalvelio.ui.folders;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small query helper that simplifies some common GUI interactions
 * with Swing components.
 * <p>
 * Components are selected by tag, name, class name or wildcard expressions,
 * and operations are then applied to all matches in an implicit loop.
 * </p>
 *
 */
class SwingQuery implements Iterable<Component> {
  private static final Logger logger = LoggerFactory.getLogger( SwingQuery.class );

  /**
   * Wraps one component so that hasTag, which only looks at queryMatches, can test that component
   * alone.
   */
  private static SwingQuery $Q( Component c ) {
    return new SwingQuery( c );
  }

  private List<Component> queryMatches;

  /**
   * Each comma-separated part is trimmed and matched on its own, and results are appended in
   * order, so a component matched by two parts is added twice. For ".required, JButton" the list
   * holds every component tagged "required", followed by every component whose class, or a class
   * from its hierarchy, has the simple name JButton.
   */
  private SwingQuery( Container parent, String expression ) {
    queryMatches = new ArrayList<>();
    if ( expression == null )
      return;
    for ( String subExpression : expression.split(",") ) {
      subExpression = subExpression.trim();
      if ( subExpression.startsWith( "." ) ) {
        for ( Component childComp : GuiComponentTree.createComponentItr( parent ) ) {
          if ( $Q( childComp ).hasTag( subExpression.substring( 1 ) ) ) // adding matches based on 'tag'
            queryMatches.add( childComp );
        }
      }
      else if ( subExpression.startsWith( "#" ) ) {
        String name = subExpression.substring( 1 );
        for ( Component childComp : GuiComponentTree.createNamedComponentItr( parent ) ) {
          // Name comparison is case-sensitive, unlike the class-name match in the final branch.
          if ( childComp.getName().equals( name ) ) {
            queryMatches.add( childComp );
            break;
          }
          // only the first component with that name is added
        }
      }
      else if ( subExpression.startsWith( "*" ) ) {
        // Any part starting with "*" adds every component, whatever follows the star.
        for ( Component childComp : GuiComponentTree.createComponentItr( parent ) ) {
          queryMatches.add( childComp );
        }
      }
      else if ( subExpression.startsWith(":") ) {
        // Only ":named" is recognised; any other part starting with ":" adds nothing.
        if ( subExpression.equals( ":named" ) ) {
          for ( Component childComp : GuiComponentTree.createNamedComponentItr( parent ) ) {
            queryMatches.add( childComp );
          }
        }
      }
      else {
        for ( Component childComp : GuiComponentTree.createComponentItr( parent ) ) {
          if ( classNameFoundOn( subExpression, childComp ) )
            queryMatches.add( childComp );
        }
      }
    }
  }

  public SwingQuery( Component c ) {
    queryMatches = new ArrayList<>( 1 );
    queryMatches.add( c );
  }

  /**
   * A null operation is a no-op; either way the same query is returned for chaining.
   */
  private SwingQuery each( Consumer<Component> operation ) {
    if ( operation != null )
      for ( Component c : queryMatches )
        operation.accept( c );
    return this;
  }

  /**
   * Only matches whose runtime class is cl or a subtype reach the operation, so
   * each(JTextComponent.class, ...) skips labels and buttons.
   */
  public <T extends Component> SwingQuery each( Class<T> cl, Consumer<T> operation ) {
    if ( operation != null )
      for ( Component c: queryMatches )
        if ( cl.isAssignableFrom( c.getClass() ) )
          operation.accept( cl.cast( c ) );
    return this;
  }

  /**
   * Only the first Container among the matches is searched, and later matches are ignored.
   */
  public SwingQuery find( String expression ) {
    for ( Component c : queryMatches ) {
      if ( c instanceof Container ) {
        return new SwingQuery( (Container)c, expression );
      }
    }
    // Return an empty wrapper around nothing if queryMatches is empty, or if none of
    // those contained Containers, so that operations on this return object
    // are no-ops.
    return new SwingQuery( new JPanel(), null);
  }

  /**
   * Starting from the first Container match, walks up the parents and wraps the nearest ancestor
   * whose class hierarchy matches expression by simple name; the result is empty if nothing
   * matches.
   */
  public SwingQuery parent( String expression ) {
    for ( Component c : queryMatches ) {
      if ( c instanceof Container ) {
        Container p;
        for ( p=c.getParent(); p != null; p = p.getParent() ) {
          if ( classNameFoundOn( expression, p ) ) {
            break;
          }
        }
        // p is null here only when the loop ran out of ancestors without a match.
        return p != null ? new SwingQuery( p ) : new SwingQuery( new JPanel(), null );
      }
    }
    return new SwingQuery( new JPanel(), null );
  }

  /**
   * Uses reflection, so any match with a public addActionListener(ActionListener) method gets the
   * listener; for the others, getMethod throws and the exception is swallowed, leaving those
   * components unchanged.
   */
  public SwingQuery addActionListener( ActionListener a ) {
    if ( a == null )
      return this;
    return each( comp -> {
      try {
        Method m = comp.getClass().getMethod( "addActionListener", ActionListener.class );
        m.invoke( comp, a );
      }
      catch ( Exception e ) {
        // Eat exception
      }
    } );
  }

  /**
   * Adds one DocumentListener to each matched text component's document; insertions, removals and
   * attribute changes all go to the same consumer.
   */
  private SwingQuery addTextChangeListener( Consumer<DocumentEvent> listener ) {
    if ( listener == null )
      return this;
    return each( JTextComponent.class, textComponent -> {
      try  {
        textComponent.getDocument().addDocumentListener(
                new DocumentListener() {
                  public void insertUpdate(DocumentEvent e) {
                    listener.accept( e );
                  }
                  public void removeUpdate(DocumentEvent e) {
                    listener.accept( e );
                  }
                  public void changedUpdate(DocumentEvent e) {
                    listener.accept( e );
                  }
                }
        );
      }
      catch ( Exception e ) {
        //Eat Exception
      }
    } );
  }

  public SwingQuery monitorTextChanges( Consumer<Boolean> monitorCallback ) {
    if ( monitorCallback == null )
      return this;
    // The callback re-validates every matched text component, not only the one that changed, so it
    // always receives the combined result.
    addTextChangeListener( event -> monitorCallback.accept( validateText() ) );
    return this;
  }

  /**
   * The flag starts true and checks can only set it false, so one failing component makes the
   * result false. A required field with no text fails, and so does a field with max 5 holding six
   * characters. An empty field without the tag skips the length and validator checks.
   */
  public boolean validateText() {
    AtomicBoolean isOk = new AtomicBoolean( true );
    each( JTextComponent.class, tc -> {
      try {
        Document doc = tc.getDocument();
        int docLen = doc.getLength();
        boolean required = $Q( tc ).hasTag( "required" );
        if ( required && docLen == 0 ) {
          isOk.set( false );
        }
        else if ( docLen > 0 ) {
          Object min = tc.getClientProperty( "min" );
          // Length limits apply only when the client property is an Integer; other values are
          // ignored.
          if ( (min instanceof Integer) && (docLen < (Integer) min) )
            isOk.set( false );
          Object max = tc.getClientProperty( "max" );
          if ( ( max instanceof Integer ) && ( docLen > (Integer) max ) )
            isOk.set( false );
          // The validator returns null or 0 when the text is valid.
          Object validator = tc.getClientProperty( "validator" );
          if ( validator instanceof Function ) {
            try {
              //noinspection unchecked
              Integer result = ((Function<String, Integer>) validator).apply( tc.getText() );
              // Any non-null, non-zero result counts as failure; an exception from the validator
              // is logged and does not change the flag.
              if ( result != null && result != 0 ) {
                isOk.set( false );
              }
            }
            catch ( Exception e ) {
              logger.error("Error monitoring text changes. Calling validator failed.", e );
            }
          }
        }
      }
      catch ( Exception e ) {
        // A component whose check throws is logged and does not by itself make the result false.
        logger.error( "Error monitoring text changes.", e );
      }
    } );
    return isOk.get();
  }

  @Override
  public Iterator<Component> iterator() {
    // Iterates the query's own match list.
    return queryMatches.iterator();
  }

  // Tags are kept in the "tags" client property, either as a space-separated String
  // or as a Set<String>. A String value is replaced by the equivalent Set on first use.
  private boolean hasTag( String tag ) {
    if ( tag == null )
      return false;
    // True if any match carries the tag; components that are not JComponents never match, because
    // tags are stored as client properties.
    for ( Component c : queryMatches ) {
      if ( c instanceof JComponent ) {
        JComponent j = (JComponent) c;
        Object tagsValue = j.getClientProperty( "tags" );
        if ( tagsValue instanceof Set ) {
          if ( ((Set) tagsValue).contains( tag ) )
            return true;
        }
        else if ( tagsValue instanceof String ) {
          Set<String> tags = replaceWithSetBasedTags( j, (String) tagsValue );
          if ( tags.contains( tag ) )
            return true;
        }
      }
    }
    return false;
  }

  /**
   * The string is split on single spaces, so consecutive spaces add an extra empty entry, and a
   * null string gives an empty set. Storing the set back lets later lookups skip the split.
   */
  private Set<String> replaceWithSetBasedTags( JComponent c, String tags ) {
    Set<String> set = new HashSet<>();
    if ( tags != null ) {
      Collections.addAll( set, tags.split( " " ) );
    }
    c.putClientProperty( "tags", set );
    return set;
  }

  public void setEnabled( boolean val ) {
    for ( Component c: queryMatches )
      c.setEnabled( val );
  }

  public void setVisible( boolean val ) {
    for ( Component c : queryMatches )
      c.setVisible( val );
  }

  public void show() {
    for ( Component c : queryMatches )
      c.setVisible( true );
  }

  /**
   * Removes only the first match from its parent; it does nothing when the list is empty or that
   * component has no parent.
   */
  public void remove() {
    if ( (queryMatches.size() > 0) && (queryMatches.get( 0 ).getParent() != null) )
      queryMatches.get( 0 ).getParent().remove( queryMatches.get( 0 ) );
  }

  /**
   * Adds only to the first match, and only when it is a Container.
   */
  public void add( Component component) {
    if ( (queryMatches.size() > 0) && (queryMatches.get( 0 ) instanceof Container) )
      ((Container)queryMatches.get( 0 )).add( component );
  }

  /**
   * Returns the text of the first text component found, or null when there is none.
   */
  public String text() {
    for ( Component c: queryMatches )
      if ( c instanceof JTextComponent )
        return ((JTextComponent)c).getText();
    return null;
  }

  public void setText( String text ) {
    for ( Component c: queryMatches )
      if ( c instanceof JTextComponent )
        ((JTextComponent)c).setText( text );
  }

  /**
   * Non-button matches are ignored, so a query with no buttons, or an empty one, returns true.
   */
  public boolean isSelected() {
    boolean allSelected = true;
    for ( Component c: queryMatches )
      if ( c instanceof AbstractButton )
        if ( ! ((AbstractButton)c).isSelected() )
          allSelected = false;
    return allSelected;
  }

  /**
   * Compares case-insensitively with the class's simple name and then with each class the
   * ClassHierarchyIterator yields. Because package names are left out, "panel" matches any class
   * named Panel.
   */
  private boolean classNameFoundOn( String name, Object o ) {
    Class<?> cl = o.getClass();
    if ( cl.getSimpleName().equalsIgnoreCase( name ) ) {
      return true;
    }
    Iterator<Class<?>> it = new ClassHierarchyIterator( cl );
    while ( it.hasNext() ) {
      if (it.next().getSimpleName().equalsIgnoreCase( name  ) ) {
        return true;
      }
    }
    return false;
  }

} // end class SwingQuery
