package com.ralsazo.cbyshare.util;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an animation-list drawable frame by frame on an ImageView, loading one frame at a time
 * instead of building an AnimationDrawable that holds every frame in memory.
 */
public class AnimationDrawableUpdate {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Reads the frames and durations of the animation-list, runs onStart, shows each frame for
     * its duration, then runs onComplete; all on the UI thread. The last frame stays shown.
     */
    public static void animateRawManuallyFromXML(int resourceId, final ImageView imageView,
                                                 final Runnable onStart, final Runnable onComplete) {
        final List<int[]> frames = new ArrayList<int[]>();
        XmlResourceParser parser = imageView.getContext().getResources().getXml(resourceId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A missing drawable attribute gives 0, and a missing duration gives 100 ms.
                    frames.add(new int[]{parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0),
                            parser.getAttributeIntValue(ANDROID_NS, "duration", 100)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // at is each frame's start time. For durations 100 and 200, the frames start at 0 and 100
        // ms and onComplete runs at 300 ms.
        long at = 0;
        if (onStart != null) {
            // Posted before the frames on the same handler, so it runs before the first frame even
            // though both are due at once.
            handler.post(onStart);
        }
        for (final int[] frame : frames) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A frame id of 0 clears the image.
                    imageView.setImageResource(frame[0]);
                }
            }, at);
            at += frame[1];
        }
        // Runs when the last frame's duration ends. With no frames, it runs right after onStart.
        if (onComplete != null) {
            handler.postDelayed(onComplete, at);
        }
    }
}
