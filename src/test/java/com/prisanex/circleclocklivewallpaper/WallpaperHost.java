package com.prisanex.circleclocklivewallpaper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Example, not a test: plays Android's wallpaper host for this wallpaper under Robolectric and prints one
 * line for each frame that reaches the surface, which stands in for the screen.
 * Run it with: mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	private static final String[] RINGS = {"seconds", "minutes", "hours"};
	private int printed;

	/** Finds the wallpaper service through the manifest's intent filter, as the wallpaper picker does. */
	static ResolveInfo find() {
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
	}

	/** Creates the service found and takes its engine. */
	static WallpaperService.Engine start(ResolveInfo found) throws ClassNotFoundException {
		return Robolectric.setupService(Class.forName(found.serviceInfo.name).asSubclass(WallpaperService.class))
				.onCreateEngine();
	}

	/** Gives the engine a surface of this size, letting it draw as the host does once the surface is made. */
	static void surface(WallpaperService.Engine engine, int width, int height) {
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
	}

	/** The surface's canvas, which keeps every frame drawn on it (15 circles and one text each); null before any. */
	static ShadowLegacyCanvas screen(WallpaperService.Engine engine) {
		Canvas canvas = ReflectionHelpers.getField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas");
		return canvas == null ? null : Shadow.extract(canvas);
	}

	static int frames(WallpaperService.Engine engine) {
		ShadowLegacyCanvas screen = screen(engine);
		return screen == null ? 0 : screen.getTextHistoryCount();
	}

	@Test
	public void run() throws Exception {
		ResolveInfo found = find();
		System.out.println("found " + found.loadLabel(RuntimeEnvironment.getApplication().getPackageManager())
				+ ": " + found.serviceInfo.name);
		WallpaperService.Engine engine = start(found);
		System.out.println("portrait 1080x1920, visible");
		surface(engine, 1080, 1920);
		engine.onVisibilityChanged(true);
		pass(engine, 3);
		System.out.println("landscape 1920x1080");
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1920, 1080);
		pass(engine, 2);
		System.out.println("hidden");
		engine.onVisibilityChanged(false);
		pass(engine, 2);
		System.out.println("surface and engine destroyed");
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}

	/** Lets seconds pass on the wall clock, which the service reads, and on the main looper, which runs its handler. */
	private void pass(WallpaperService.Engine engine, int seconds) throws InterruptedException {
		print(engine);
		for (int i = 0; i < seconds; i++) {
			Thread.sleep(1000);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			print(engine);
		}
	}

	private void print(WallpaperService.Engine engine) {
		ShadowLegacyCanvas screen = screen(engine);
		for (; printed < frames(engine); printed++) {
			StringBuilder line = new StringBuilder(screen.getDrawnTextEvent(printed).text);
			for (int ring = 0; ring < RINGS.length; ring++) {
				int first = printed * 15 + ring * 5;
				line.append(" | ").append(RINGS[ring]).append(" ring ").append(circle(screen.getDrawnCircle(first + 1)))
						.append(" marker ").append(circle(screen.getDrawnCircle(first + 4)));
			}
			System.out.println(line);
		}
	}

	private static String circle(CirclePaintHistoryEvent circle) {
		return String.format("(%.0f,%.0f) r%.0f", circle.centerX, circle.centerY, circle.radius);
	}
}
