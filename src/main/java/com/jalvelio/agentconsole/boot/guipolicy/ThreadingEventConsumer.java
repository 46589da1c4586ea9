/*
 * Hands events from producer threads to a wrapped consumer on its own daemon thread, through a
 * bounded queue of 64, so short bursts do not wait. accept only enqueues; the thread started in
 * the constructor takes events in FIFO order and calls the child for each one, so the child runs
 * on that single thread. Instances are created through the builder.
 */
package com.jalvelio.agentconsole.boot.guipolicy;

import com.google.common.base.Preconditions;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

/**
 * A Consumer<> which transfers the actual work to a different Thread. Thus it allows a producer to fire events
 * and continue work without waiting for its consumer.
 */
class ThreadingEventConsumer<R> implements Consumer<R>
{
    private final Consumer<R>       child;
    /** Bounded queue allowing 'bursts' without the producer waiting for the consumer. */
    private final BlockingQueue<R>  queue;

    private ThreadingEventConsumer( final Consumer<R> child, final String threadName )
    {
        Preconditions.checkNotNull( child );
        this.child = child;
        this.queue = new ArrayBlockingQueue<>( 64 );
        createConsumerThread( threadName );
    }

    private void createConsumerThread(final String threadName)
    {
        final Runnable  r = () ->
        {
            R   event = null;

            do
            {
                try
                {
                    // take never returns null, because the queue rejects null elements, so this
                    // inner loop ends only through interruption.
                    while( null != (event = queue.take()) )
                        this.child.accept( event );
                }
                catch( final InterruptedException ex )
                {
                    // After an interrupt, the outer loop resumes if an event was already taken; an
                    // interrupt before the first event ends the thread.
                    System.err.println( "Interrupted taking event from queue: " + event );
                }
            }
            while( null != event );
        };
        final Thread    t = new Thread( r, threadName );

        t.setDaemon( true );
        t.start();
    }

    @Override
    public void accept(R event) {
        // Clears and records the caller's interrupt status so put can block instead of failing at
        // once; the finally block restores it.
        boolean	interrupted = Thread.interrupted();
        try
        {
            this.queue.put( event );
        }
        catch( final InterruptedException ex )
        {
            interrupted = true;
            Thread.interrupted();
            try
            {
                // Only one retry is made; a second interrupt drops the event and prints a message
                // to standard error.
                this.queue.put( event );
            }
            catch( final InterruptedException ex2 )
            {
                System.err.println( "Giving up putting event into queue: " + event );
            }
        }
        finally
        {
            if( interrupted )
                Thread.currentThread().interrupt();
        }
	}

    static <T> Builder<T> builder()
    {
        return( new Builder<T>() );
    }

    static class Builder<X>
    {
        private Consumer<X>         child;
        private String              threadName;

        Builder<X>       setChild(final Consumer<X> c )
        {
            // Each setter may be called only once; a second call throws IllegalStateException.
            Preconditions.checkState( child == null );
            this.child = c;
            return( this );
        }

        Builder<X>       setThreadName(final String name )
        {
            Preconditions.checkState( threadName == null );
            this.threadName = name;
            return( this );
        }

        /**
         * Throws NullPointerException if no child was set; Thread also rejects a null thread name.
         */
        ThreadingEventConsumer<X>       build()
        {
            return( new ThreadingEventConsumer<>( child, threadName ) );
        }
    }
}
