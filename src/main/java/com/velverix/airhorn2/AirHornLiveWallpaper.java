/*
 * Provides a live wallpaper whose engine draws the lwp drawable at the surface's top-left and
 * redraws it every 5 seconds while visible. A Handler drives the drawing: a surface change or
 * becoming visible posts an immediate frame, and each frame schedules the next one. Hiding the
 * wallpaper or destroying the surface or engine clears visible and removes any pending frame.
 */
package com.velverix.airhorn2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class AirHornLiveWallpaper extends WallpaperService {
	public class WallpaperEngine extends Engine {
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		private boolean visible;
		private int surfaceHeight;
		private int surfaceWidth;

		private void drawFrame() {
			final SurfaceHolder surfaceHolder = getSurfaceHolder();
			Canvas canvas = null;

			try {
				canvas = surfaceHolder.lockCanvas();

				if (canvas != null) {
					Paint paint = new Paint();

					Bitmap b = BitmapFactory.decodeResource(getResources(),
							R.drawable.lwp);
					canvas.drawBitmap(b, 0, 0, paint);

				}
			} finally {
				// Only a canvas that was locked is unlocked, and this happens even if drawing
				// throws.
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}

			// Removing pending callbacks before rescheduling keeps at most one frame queued when
			// posts from visibility and surface changes overlap.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 5000);
			}

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
																 int height) {
			surfaceWidth = width;
			surfaceHeight = height;
			super.onSurfaceChanged(holder, format, width, height);
			handler.post(drawRunner);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
}
