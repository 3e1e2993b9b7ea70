/*
 * Builds a hold-to-confirm button: a RelativeLayout that inflates a CircleProgressBar ring and a
 * round TextView, and registers itself as its own touch listener. In the default long-press mode,
 * a finger down shows the ring, marks the button pressed and starts an RxJava interval that fills
 * the ring on the main thread. Lifting or cancelling hides the ring, clears the pressed state and
 * stops the interval. Only a hold that lasts until the interval's last tick reaches
 * ActionListener.onProgressCompleted. In click mode the down event is not consumed here and no
 * timer starts.
 */
package com.sytevel.orienteering.widget.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 圆形进度条+按钮控件，进度条会围绕按钮转满一圈，转满后回调 ActionListener.onProgressCompleted。
 *
 */

public class CircleProgressButton extends RelativeLayout implements View.OnTouchListener
{

    /**
     * Holds the interval subscription from the latest startProgress; it stays null until the first
     * press.
     */
    private Subscription progressSub; // 长按计时进度条

    //===========================================================||
    //                       Constructors                        //
    //===========================================================//

    public CircleProgressButton( Context context )
    {
        super( context );
        init( context );
    }

    public CircleProgressButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public CircleProgressButton( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        init( context );
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public CircleProgressButton( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
    {
        super( context, attrs, defStyleAttr, defStyleRes );
        init( context );
    }

    private CircleProgressBar circleProgressBar;

    private TextView roundButton;

    /**
     * Guards init so the child layout is inflated and the touch listener is set at most once.
     */
    private volatile boolean initialized = false;

    private void init( Context context )
    {
        if ( initialized )
        {
            return;
        }
        initialized = true;

        ViewGroup rootView = (ViewGroup) LayoutInflater.from( context ).inflate( R.layout.view_circle_progress_button, this, false );
        addView( rootView );

        circleProgressBar = (CircleProgressBar) rootView.findViewById( R.id.circleProgressbar );
        roundButton = (TextView) rootView.findViewById( R.id.roundButton );

        setOnTouchListener( this );
    }

    //===========================================================||
    //                       Inner Listeners                     //
    //===========================================================//

    public interface ActionListener
    {
        /**
         * Called on the main thread, because the timer is observed there, once a hold reaches the
         * last tick.
         */
        void onProgressCompleted( View v );
    }

    private ActionListener actionListener;

    //===========================================================||
    //                       Public APIs                         //
    //===========================================================//

    public static final int TOUCH_MODE_CLICK = 0;

    public static final int TOUCH_MODE_LONG_PRESS = 1;

    private int touchMode = TOUCH_MODE_LONG_PRESS;

    /**
     * Long-press mode hides the ring until a finger goes down, while click mode shows it right
     * away. Both modes touch circleProgressBar, so this needs init to have run, which every
     * constructor does.
     */
    public void setTouchMode( int mode )
    {
        touchMode = mode;
        if ( touchMode == TOUCH_MODE_LONG_PRESS )
        {
            circleProgressBar.setVisibility( View.INVISIBLE );
        }
        else
        {
            circleProgressBar.setVisibility( View.VISIBLE );
        }
    }

    public void setActionListener( ActionListener l )
    {
        actionListener = l;
    }

    public void setProgressColor( int color )
    {
        circleProgressBar.setColor( color );
    }

    public void setProgressBackgroundColor( int color )
    {
        circleProgressBar.setBackgroundColor( color );
    }

    public void setBtnText( String btnText )
    {
        roundButton.setText( btnText );
    }

    public void setBtnBackground( int resId )
    {
        roundButton.setBackgroundResource( resId );
    }

    public void setBtnTextColor( int color )
    {
        roundButton.setTextColor( color );
    }

    //===========================================================||
    //                       Touch Listener                      //
    //===========================================================//


    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        int action = event.getAction();
        switch ( action )
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Returning false leaves the down event unconsumed here, so click mode starts no
                // timer.
                if ( touchMode == TOUCH_MODE_CLICK )
                {
                    return false;
                }

                Lg.d( "ProgressButton touch down" );

                circleProgressBar.setVisibility( View.VISIBLE );
                roundButton.setPressed( true );
                startProgress();

                // Consuming the down event keeps the rest of the gesture, including UP and CANCEL,
                // coming to this listener.
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                Lg.d( "ProgressButton touch cancel" );

                circleProgressBar.setVisibility( View.INVISIBLE );
                roundButton.setPressed( false );
                cancelProgress();

                break;
            }
            case MotionEvent.ACTION_UP:
            {
                Lg.d( "ProgressButton touch up" );

                circleProgressBar.setVisibility( View.INVISIBLE );
                roundButton.setPressed( false );
                cancelProgress();

                break;
            }
        }

        // UP, CANCEL and every other action fall through to the layout's own onTouchEvent, whose
        // result is returned. UP and CANCEL clean up in either touch mode.
        return super.onTouchEvent( event );
    }

    private void cancelProgress()
    {
        // These checks let UP or CANCEL arrive with no running timer, for example before any press
        // or after a completed hold has already unsubscribed. The ring is reset only when a live
        // timer is stopped.
        if ( progressSub != null && !progressSub.isUnsubscribed() )
        {
            progressSub.unsubscribe();
            circleProgressBar.setProgress( 0 );
        }
    }

    private void startProgress()
    {
        circleProgressBar.setProgress( 0 );
        // Ticks every 33 ms for 50 ticks numbered 0 to 49, so a full hold takes about 50 × 33 =
        // 1650 ms. The timer runs on the computation scheduler and ring updates are observed on
        // the main thread.
        progressSub = Observable.interval( 33, TimeUnit.MILLISECONDS )
                .take( 50 )
                .subscribeOn( Schedulers.computation() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Action1<Long>()
                {
                    @Override
                    public void call( Long aLong )
                    {
                        // Progress is tick × 2, so it rises 0, 2, 4 … 98; tick 24, for example,
                        // sets 48.
                        circleProgressBar.setProgress( aLong * 2 );
                        // Tick 49 is the last one take(50) lets through; it ends the timer,
                        // empties the ring and notifies the listener.
                        if ( aLong >= 49 )
                        {
                            progressSub.unsubscribe();
                            circleProgressBar.setProgress( 0 );

                            if ( actionListener != null )
                            {
                                actionListener.onProgressCompleted( CircleProgressButton.this );
                            }
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call( Throwable throwable )
                    {
                        Lg.e( "CircleProgress异常", throwable );
                    }
                } );
    }
}
