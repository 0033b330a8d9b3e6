/*
 * Robolectric tests that drive the wallpaper service through WallpaperHost's helpers. find
 * resolves the service from the manifest, start builds its engine, and surface sizes the surface
 * and lets it draw. screen and frames then read back what reached the surface canvas, counting one
 * frame per drawn text. Each test builds a fresh engine. assertClock and assertRing check the
 * first frame's geometry against the time its text shows.
 */
package com.prisanex.circleclocklivewallpaper;

import static com.prisanex.circleclocklivewallpaper.WallpaperHost.find;
import static com.prisanex.circleclocklivewallpaper.WallpaperHost.frames;
import static com.prisanex.circleclocklivewallpaper.WallpaperHost.screen;
import static com.prisanex.circleclocklivewallpaper.WallpaperHost.start;
import static com.prisanex.circleclocklivewallpaper.WallpaperHost.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CircleClockLiveWallpaperServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void hostFindsTheWallpaperAndTakesItsEngine() throws Exception {
		ResolveInfo found = find();
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.serviceInfo.permission);
		assertEquals(context.getString(R.string.app_name), found.loadLabel(context.getPackageManager()).toString());
		// Parses the android.service.wallpaper meta-data as the picker does.
		assertEquals(CircleClockLiveWallpaperService.class.getName(), new WallpaperInfo(context, found).getServiceName());
		// The engine handed out must be the service's own TesteEngine type.
		assertTrue(start(found) instanceof CircleClockLiveWallpaperService.TesteEngine);
	}

	@Test
	public void drawsTheClockForTheCurrentTime() throws Exception {
		WallpaperService.Engine engine = start(find());
		surface(engine, 1080, 1920);
		ShadowLegacyCanvas screen = screen(engine);
		// The first frame fills black, then scales the waveblue drawable to the whole 1080 x 1920
		// surface.
		assertEquals("draw color " + Color.BLACK + "\nBitmap for resource:" + context.getPackageName()
				+ ":drawable/waveblue scaled to 1080 x 1920 with filter true", screen.getDescription());
		assertClock(screen, 540, 960, 1080);
	}

	@Test
	public void fitsTheShorterSideInLandscape() throws Exception {
		WallpaperService.Engine engine = start(find());
		surface(engine, 1920, 1080);
		// In landscape the centre moves to 960,540, but the rings still fit the 1080 height, the
		// shorter side.
		assertClock(screen(engine), 960, 540, 1080);
	}

	@Test
	public void ticksOncePerSecondInOneChainWhileVisible() throws Exception {
		WallpaperService.Engine engine = visibleEngine();
		// Two frames so far: one drawn when the surface changed, one when the engine became
		// visible.
		assertEquals(2, frames(engine));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(3, frames(engine));
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -270, 0);
		// An offset change draws at once, without waiting for the tick.
		assertEquals(4, frames(engine));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Only one more frame after a second shows the offset draw did not start a second tick
		// chain, which would give 6.
		assertEquals(5, frames(engine));
	}

	@Test
	public void stopsTickingOnceHiddenSurfaceDestroyedOrEngineDestroyed() throws Exception {
		// Each way of stopping runs on its own fresh engine, so one stop cannot mask another.
		List<Consumer<WallpaperService.Engine>> stops = List.of(
				engine -> engine.onVisibilityChanged(false),
				engine -> engine.onSurfaceDestroyed(engine.getSurfaceHolder()),
				WallpaperService.Engine::onDestroy);
		for (Consumer<WallpaperService.Engine> stop : stops) {
			WallpaperService.Engine engine = visibleEngine();
			stop.accept(engine);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// The count stays at the 2 frames from visibleEngine, so no tick ran in the three
			// seconds after the stop.
			assertEquals(2, frames(engine));
		}
	}

	@Test
	public void skipsFramesUntilTheSurfaceIsReadyAndKeepsTicking() throws Exception {
		WallpaperService.Engine engine = start(find());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		// Drawing is not yet allowed, so no canvas exists and nothing is counted.
		assertEquals(0, frames(engine));
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The tick scheduled while drawing was blocked still fires a second later and draws.
		assertEquals(1, frames(engine));
	}

	private static WallpaperService.Engine visibleEngine() throws Exception {
		WallpaperService.Engine engine = start(find());
		surface(engine, 1080, 1920);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The first frame's rings fit the side given, and their markers show the time that its text shows. */
	private static void assertClock(ShadowLegacyCanvas screen, float centerX, float centerY, float side) {
		assertEquals(15, screen.getCirclePaintHistoryCount());
		TextHistoryEvent text = screen.getDrawnTextEvent(0);
		// The text must be 12-hour HH:MM:SS, with hours 01 to 12.
		assertTrue(text.text, text.text.matches("(0[1-9]|1[0-2]):[0-5]\\d:[0-5]\\d"));
		assertEquals(centerX + 8, text.x, 0.01);
		assertEquals(centerY + 8, text.y, 0.01);
		String[] time = text.text.split(":");
		// For side 1080 the radii are 515 (seconds), 417 (minutes) and 299.5 (hours); 15 seconds
		// puts the seconds marker at 90 degrees.
		assertRing(screen, 0, centerX, centerY, side / 2 - 25, Integer.parseInt(time[2]) * 6);
		assertRing(screen, 5, centerX, centerY, side / 2.4f - 33, Integer.parseInt(time[1]) * 6);
		// Hour 12 maps to 0 degrees through % 12.
		assertRing(screen, 10, centerX, centerY, side / 3.2f - 38, Integer.parseInt(time[0]) % 12 * 30);
	}

	/** Each ring draws 5 circles: glow, outline, then its marker's. Degrees run clockwise from the top. */
	private static void assertRing(ShadowLegacyCanvas screen, int first, float centerX, float centerY, float radius,
			int degrees) {
		// Offset 1 within the ring's five circles is the outline, which carries the ring's radius.
		CirclePaintHistoryEvent ring = screen.getDrawnCircle(first + 1);
		assertEquals(centerX, ring.centerX, 0.01);
		assertEquals(centerY, ring.centerY, 0.01);
		assertEquals(radius, ring.radius, 0.01);
		CirclePaintHistoryEvent marker = screen.getDrawnCircle(first + 4);
		double x = marker.centerX - centerX;
		// Screen y grows downward, so it is flipped to make up positive.
		double y = centerY - marker.centerY;
		// Marker centres lie up to a few pixels inside their ring.
		assertEquals(radius, Math.hypot(x, y), 8);
		// atan2(x, y) measures clockwise from the top; adding 540, taking % 360 and subtracting
		// 180 wraps the difference into -180..180, so a 359-degree difference reads as -1 and
		// passes.
		assertEquals(0, (Math.toDegrees(Math.atan2(x, y)) - degrees + 540) % 360 - 180, 1);
	}
}
