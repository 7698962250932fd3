package com.lanmenix.ror3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: an OpenGL ES 2 surface that the engine renders into, and that hands touches and
 * pinches to the engine on the GL thread.
 */
public class GLSurface extends GLSurfaceView
{
    private final ScaleGestureDetector scaleDetector;

    public GLSurface(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setEGLContextClientVersion(2);
        setRenderer(new Renderer()
        {
            // The first surface initializes the engine; a later one means the GL context was
            // lost and the engine recreates its GL objects.
            private boolean initialized = false;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config)
            {
                if (initialized)
                {
                    GLActivity.nativeRecreate();
                }
                else
                {
                    initialized = true;
                    GLActivity.nativeInit(GLActivity.DATA_PATH, GLActivity.PROFILE_PATH);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
                GLActivity.nativeResize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl)
            {
                GLActivity.nativeRender();
            }
        });

        // showKeyboard(false) gives the focus back to this view.
        setFocusableInTouchMode(true);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                queueScale(true, detector);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                queueScale(false, detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GLActivity.nativeScaleEnd();
                    }
                });
            }
        });
    }

    // The detector's values are copied now: it changes them with the next event.
    private void queueScale(final boolean begin, ScaleGestureDetector detector)
    {
        final float fx = detector.getFocusX(), fy = detector.getFocusY(), scale = detector.getScaleFactor();
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (begin)
                    GLActivity.nativeScaleBegin(fx, fy, scale);
                else
                    GLActivity.nativeScale(fx, fy, scale);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);

        // The event is recycled after this call, so its values are copied for the GL thread.
        final int action = event.getAction();
        final int num = event.getPointerCount();
        final int[] ids = new int[num];
        final int[] xs = new int[num];
        final int[] ys = new int[num];
        for (int i = 0; i < num; i++)
        {
            ids[i] = event.getPointerId(i);
            xs[i] = (int) event.getX(i);
            ys[i] = (int) event.getY(i);
        }

        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                GLActivity.nativeTouch(action, num, ids, xs, ys);
            }
        });
        return true;
    }
}
