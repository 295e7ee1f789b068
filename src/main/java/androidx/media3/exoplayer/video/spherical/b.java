/*
 * Tears down the spherical view's video surface: listeners are told through u() only while a
 * Surface is still set and before anything is released, and then the SurfaceTexture and the
 * Surface are released in that order.
 */
package androidx.media3.exoplayer.video.spherical;

import android.graphics.SurfaceTexture;
import android.view.Surface;

// Notifies the listeners that the surface is gone, then releases the surface and its texture.
public final class b implements Runnable {
    public final SphericalGLSurfaceView b;

    public b(SphericalGLSurfaceView surfaceView) {
        this.b = surfaceView;
    }

    @Override
    public void run() {
        SphericalGLSurfaceView view = this.b;
        Surface oldSurface = view.i;
        if (oldSurface != null) {
            for (SphericalGLSurfaceView.VideoSurfaceListener listener : view.b) {
                listener.u();
            }
        }
        SurfaceTexture oldSurfaceTexture = view.h;
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        // Clearing both fields means a second run finds no surface, so it skips the listeners and
        // releases nothing again.
        view.h = null;
        view.i = null;
    }
}
