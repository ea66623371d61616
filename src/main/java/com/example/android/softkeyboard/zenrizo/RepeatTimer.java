/*
 * Each start queues a delayed message with what 0, and handleMessage runs onTick and calls
 * start(true) to queue the next one. Ticks therefore repeat until stop removes the pending
 * message. Callbacks run on the Looper of the thread that created the timer.
 */
package com.example.android.softkeyboard.zenrizo;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that calls onTick again and again, with tickInterval ms between ticks, until stop().
 */
public class RepeatTimer extends Handler
{
    public interface TickListener
    {
        void onTick();
        void onStart();
    }

    private TickListener listener;
    private long tickInterval;
    private boolean running = false;

    /**
     * tickInterval is the delay between ticks in milliseconds.
     */
    public RepeatTimer( TickListener listener, long tickInterval )
    {
        this.tickInterval = tickInterval;
        this.listener = listener;
    }

    public void stop()
    {
        removeMessages( 0 );
        running = false;
    }

    public boolean isRunning()
    {
        return running;
    }

    /**
     * repeat is false for a fresh start, which calls onStart once; the true passed from
     * handleMessage reschedules without calling onStart again.
     */
    public void start( boolean repeat )
    {
        if( listener == null )
            return;
        if( !repeat )
            listener.onStart();
        this.running = true;
        sendMessageDelayed( obtainMessage( 0 ), tickInterval );
    }

    @Override
    public void handleMessage( Message msg )
    {
        if( listener == null )
            return;
        switch( msg.what )
        {
            case 0:
                // onTick runs before the next tick is queued, so each gap is tickInterval plus the
                // time onTick takes.
                listener.onTick();
                start( true );
                break;
        }
    }
}
