// Stand-in for the Fenster video library's FensterVideoView: a plain android.widget.VideoView.
package com.malmstein.fenster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** Video view of the Fenster library, here the platform VideoView (start, pause, seekTo, position). */
public class FensterVideoView extends VideoView {

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
