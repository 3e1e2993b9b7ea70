/*
 * Shows location accuracy as five signal bars. The view inflates a layout holding five ImageViews
 * and keeps them in an array. setSignalAccuracy then lights more bars the smaller the accuracy
 * value is.
 */
package com.sytevel.orienteering.widget.pager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytevel.orienteering.R;

/**
 * 定位精度信号图标显示框。使用 {@link #setSignalAccuracy(float)} 方法更新显示
 *
 */

public class SignalIndicator extends LinearLayout
{

    private ImageView[] views;

    /**
     * Guards init so the layout is inflated and added at most once per instance.
     */
    private volatile boolean initialized = false;

    //===========================================================||
    //                       Constructors                        //
    //===========================================================//

    public SignalIndicator( Context context )
    {
        super( context );
        init( context );
    }

    public SignalIndicator( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public SignalIndicator( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        init( context );
    }

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public SignalIndicator( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
    {
        super( context, attrs, defStyleAttr, defStyleRes );
        init( context );
    }

    private void init( Context context )
    {
        if ( initialized )
        {
            return;
        }

        initialized = true;

        // The layout is inflated without attaching and then added explicitly. Its root must be a
        // LinearLayout for the cast. It must be added before the findViewById calls below so that
        // those lookups can reach its children.
        View rootView = LayoutInflater.from( context ).inflate( R.layout.view_signal_indicator, this, false );
        addView( (LinearLayout) rootView );

        views = new ImageView[5];
        views[0] = (ImageView) findViewById( R.id.signal_0 );
        views[1] = (ImageView) findViewById( R.id.signal_1 );
        views[2] = (ImageView) findViewById( R.id.signal_2 );
        views[3] = (ImageView) findViewById( R.id.signal_3 );
        views[4] = (ImageView) findViewById( R.id.signal_4 );
    }

    public void setSignalAccuracy( float accuracy )
    {
        // Smaller accuracy values give more bars: below 5 gives 5, below 10 gives 4, below 15
        // gives 3, below 20 gives 2, up to 30 inclusive gives 1, and anything larger or NaN stays
        // 0. For example, 12 gives step 3, so bars 0-2 show signal_on and bars 3-4 show
        // signal_off.
        int step = 0;
        if ( accuracy < 5 )
        {
            step = 5;
        }
        else if ( accuracy < 10 )
        {
            step = 4;
        }
        else if ( accuracy < 15 )
        {
            step = 3;
        }
        else if ( accuracy < 20 )
        {
            step = 2;
        }
        else if ( accuracy <= 30 )
        {
            step = 1;
        }

        for ( int i = 0; i < 5; i++ )
        {
            if ( i < step )
            {
                views[i].setImageResource( R.drawable.signal_on );
            }
            else
            {
                views[i].setImageResource( R.drawable.signal_off );
            }
        }
    }
}
