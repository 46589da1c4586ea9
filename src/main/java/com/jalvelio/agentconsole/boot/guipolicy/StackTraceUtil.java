/*
 * Trims a captured stack trace to the frames after security-manager and I/O plumbing, collapses
 * long runs of platform or framework frames into one marker frame, and renders frames as indented
 * text. Each step is a static call that takes the previous step's list, so they can be chained;
 * the class keeps no mutable state.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

class StackTraceUtil
{
    private StackTraceUtil() {}

    // Package prefixes whose consecutive frames may be collapsed into an ellipsis.
    private static final String[] ABBREVIATABLE_PACKAGE_PREFIXES = new String[] {
        "java.", "javax.", "sun.", "com.sun.", "org.springframework.", "org.omg.", "org.w3c.", "org.xml."
    };
    /**
     * Shared marker frame placed where a collapsed run's middle frames were removed; the same
     * instance appears at every collapse point.
     */
    static final StackTraceElement ELLIPSIS = new StackTraceElement(".", ".", null, -1);
    
    /**
     * A run must hold at least this many frames to be collapsed; a run of 4 becomes its first
     * frame, ELLIPSIS, and its last frame.
     */
    private static final int MIN_ABBREVIATABLE_SIZE = 4;

    /**
     * Given a full stack trace, skips the leading frames up to the last SecurityManager frame and then
     * up to the last java.io / java.nio frame, keeping one frame before the first frame after each.
     */
    static List<StackTraceElement> getRelevantStackFrames( final StackTraceElement[] stackTrace )
    {
        boolean       foundSecurityManager = false;
        // Scanning starts at index 2, so the first two frames are never returned; a trace shorter
        // than two frames makes the later subList call throw.
        int           start = 2;
        for( int i = 2; i < stackTrace.length; i++ )
        {
            if( stackTrace[i].getClassName().equals( "java.lang.SecurityManager" ) )
                foundSecurityManager = true;
            else if( foundSecurityManager )
            {
                // start lands on the last SecurityManager frame of the first such run:
                // SecurityManager at 3 and 4 with another class at 5 gives start 4. With no such
                // frame, or a run reaching the end, start stays 2.
                start = i - 1;
                break;
            }
        }
        boolean       foundIo = false;
        // Non-I/O frames before the first java.io or java.nio frame are passed over; start moves
        // only to the last frame of the first I/O run, and only if a non-I/O frame follows it.
        for( int i = start; i < stackTrace.length; i++ )
        {
            if( stackTrace[i].getClassName().startsWith( "java.io" ) || stackTrace[i].getClassName().startsWith( "java.nio" ) )
                foundIo = true;
            else if( foundIo )
            {
                start = i - 1;
                break;
            }
        }

        final List<StackTraceElement>   result = new ArrayList<>();

        result.addAll( Arrays.asList( stackTrace ).subList( start, stackTrace.length ) );
        return ( result );
    }

    /**
     * Writes one line per frame: indent, "at ", the frame's toString and the platform line
     * separator; an empty list yields an empty string.
     */
    static String toString( final List<StackTraceElement> stackTrace, final String indent )
    {
        final StringBuilder        sb = new StringBuilder();

        for( final StackTraceElement frame : stackTrace )
        {
            sb.append( indent );
            sb.append( "at " );
            sb.append( frame.toString() );
            sb.append( System.lineSeparator() );
        }
        return( sb.toString() );
    }

    /**
     * Given a list of stack frames, collapses runs of consecutive frames sharing an abbreviatable package prefix,
     * keeping the first and last frame of each run and replacing the frames in between with {@link #ELLIPSIS}.
     */
    static List<StackTraceElement> getAbbreviatedFrames( final List<StackTraceElement> frames )
    {
        // Frames are appended one by one and runs are collapsed in place, so indices into result
        // shift after each abbreviate call.
        final List<StackTraceElement>   result = new ArrayList<>();
        // Index in result of the current run's first frame, or -1 while no run is open.
        int               firstEligibleFrame = -1;
        String            currentPrefix = null;

        for( final StackTraceElement frame : frames )
        {
            result.add( frame );

            final String    className = frame.getClassName();
            final int       currentFrame = result.size() - 1;
            final String    prefix = getAbbreviatablePrefix( className );

            // A run opens at a frame with a listed prefix; later frames with the same prefix match
            // neither branch and extend it.
            if( null != prefix && -1 == firstEligibleFrame )
            {
                currentPrefix = prefix;
                firstEligibleFrame = currentFrame;
            }
            else if( firstEligibleFrame >= 0 && !Objects.equals(prefix, currentPrefix) )
            {
                // The run spans firstEligibleFrame to currentFrame-1, so the difference is its
                // length: a run at 2..5 with current frame 6 gives 4 and collapses to frame 2,
                // ELLIPSIS, frame 5.
                if( currentFrame - firstEligibleFrame >= MIN_ABBREVIATABLE_SIZE )
                    abbreviate( result, firstEligibleFrame, currentFrame - 1 );
                currentPrefix = prefix;
                // Uses result.size()-1 rather than currentFrame because abbreviate may have shrunk
                // the list; a different listed prefix starts a new run, and no prefix closes it.
                firstEligibleFrame = (null == prefix ? -1 : result.size() - 1);
            }
        }

        final int       lastFrame = result.size() - 1;

        // The loop never closes a run that lasts to the final frame, so that run is checked here
        // against the same minimum length.
        if( firstEligibleFrame >= 0 &&
                        result.size() - firstEligibleFrame >= MIN_ABBREVIATABLE_SIZE &&
                        Objects.equals(getAbbreviatablePrefix( result.get( lastFrame ).getClassName() ), currentPrefix) )
        {
            abbreviate( result, firstEligibleFrame, lastFrame );
        }
        return( result );
    }

    /**
     * Keeps list[from] and list[to], removes to-from-2 frames after from, then overwrites the next
     * with ELLIPSIS: from 0, to 4 removes two and leaves frame 0, ELLIPSIS, old frame 4.
     */
    private static void abbreviate( final List<StackTraceElement> list, final int from, final int to )
    {
        for( int i = from + 1; i < to - 1; i++ )
            list.remove( from + 1 );
        list.set( from + 1, ELLIPSIS );
    }

    /**
     * Returns the first listed prefix that the class name starts with, or null; frames with
     * different listed prefixes count as separate runs.
     */
    private static String getAbbreviatablePrefix( final String className )
    {
        for( final String prefix : ABBREVIATABLE_PACKAGE_PREFIXES )
        {
            if( className.startsWith( prefix ) )
                return( prefix );
        }
        return( null );
    }
}
