/*
 * Checks that the live wallpaper engine keeps a redraw pending on the main looper while it is
 * visible and drops it once it is hidden. The engine comes straight from the service, and each
 * step drives its visibility callback, then reads the next scheduled time from the paused
 * Robolectric looper.
 */
package com.velverix.airhorn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AirHornLiveWallpaperTest {
	@Test
	public void theEngineRedrawsEveryFiveSecondsOnlyWhileVisible() {
		AirHornLiveWallpaper service = Robolectric.setupService(AirHornLiveWallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// The wallpaper image must decode from resources, or the drawing that the engine schedules
		// would have no bitmap to show.
		assertNotNull(BitmapFactory.decodeResource(service.getResources(), R.drawable.lwp));

		engine.onVisibilityChanged(true);
		// Running the queued tasks performs the first draw, which posts the next one; the clock
		// does not advance while idling, so that next task lands exactly 5000 ms from now.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 5000),
				shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		engine.onVisibilityChanged(false);
		// An empty main-looper queue reports Duration.ZERO, so this shows that hiding the engine
		// removed the pending redraw.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
