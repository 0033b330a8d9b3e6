/*
 * Runs an Android live wallpaper that draws a clock as three concentric rings over a background
 * picture, with a marker circle on each ring for seconds, minutes and hours and the time as text
 * at the center. The service hands out one engine per wallpaper request. Each engine draws a frame
 * when the surface changes, the home-screen offset changes or it becomes visible. While visible it
 * re-posts its own runnable on the service's shared Handler every 1000 ms. Frames are drawn on the
 * locked surface canvas, which is always unlocked and posted in a finally block.
 */
package com.prisanex.circleclocklivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CircleClockLiveWallpaperService extends WallpaperService{
	/**
	 * Shared by every engine this service creates, but each engine posts and removes only its own
	 * mDrawClock runnable, so engines do not cancel each other's ticks.
	 */
	private final Handler mHandler = new Handler();



	class TesteEngine extends Engine {
		private final Paint mPaintLigth = new Paint();
		private final Paint mPaintCircle = new Paint();
		private final Paint mPaintCircleCenter = new Paint();
		private final Paint mPaintText = new Paint();
		private final Calendar mCalendar = Calendar.getInstance();
		/**
		 * The "hh" pattern gives a 12-hour hour from 01 to 12 with no AM/PM marker.
		 */
		private final SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss");
		private final DecimalFormat decf = new DecimalFormat("00");

		private Path mPath = new Path();
		private float mOffset;

		private boolean mVisible;
		/**
		 * mWidth always holds the shorter side of the surface and mHeight the longer one, so the
		 * rings sized from mWidth fit in either orientation.
		 */
		private float mCenterX;
		private float mCenterY;
		private float mHeight;
		private float mWidth;

		private final Date mDate = new Date();
		/**
		 * A blur radius of 4 px softens mPaintLigth's 9 px stroke into a glow under the sharper 2
		 * px ring.
		 */
		private MaskFilter  mBlur = new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL);

		/**
		 * drawFrame posts this runnable to produce the next tick.
		 */
		private final Runnable mDrawClock = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private Bitmap mBackground;

		/**
		 * The ring paint colors set here are only initial, because drawFrame sets new colors on
		 * the same three paints for each ring. The background is decoded at its native size here
		 * and replaced by a surface-sized copy in onSurfaceChanged.
		 */
		public TesteEngine() {
			// Create the Paint to use for drawing

			Paint paintLigth = mPaintLigth;
			Paint paintCircle = mPaintCircle;
			Paint paintCircleCenter = mPaintCircleCenter;
			Paint paintText = mPaintText;
			Calendar calendar = mCalendar;

			calendar.setTime(mDate);


			paintLigth.setColor(Color.RED);
			paintLigth.setAntiAlias(true);
			paintLigth.setStrokeWidth(9);
			paintLigth.setStrokeCap(Paint.Cap.ROUND);
			paintLigth.setStyle(Paint.Style.STROKE);
			paintLigth.setMaskFilter(mBlur);


			paintCircle.setColor(Color.RED);
			paintCircle.setAntiAlias(true);
			paintCircle.setStrokeWidth(2);
			paintCircle.setStrokeCap(Paint.Cap.ROUND);
			paintCircle.setStyle(Paint.Style.STROKE);


			paintCircleCenter.setColor(Color.BLACK);
			paintCircleCenter.setAntiAlias(true);
			paintCircleCenter.setStyle(Paint.Style.FILL_AND_STROKE);


			paintText.setColor(Color.WHITE);
			paintText.setAntiAlias(true);
			paintText.setTextSize(40);
			paintText.setStrokeWidth(2);
			paintText.setStrokeCap(Paint.Cap.ROUND);
			paintText.setStyle(Paint.Style.FILL);
			paintText.setTextAlign(Paint.Align.CENTER);


			mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.waveblue);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops any pending tick so no frame is drawn after the engine is gone.
			mHandler.removeCallbacks(mDrawClock);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// The offset is stored and a frame is drawn at once. That call also re-arms the
			// one-second tick.
			mOffset = xOffset;
			drawFrame();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The picture fills the screen; it is scaled from the resource each time so that turning
			// the screen does not blur it.
			mBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.waveblue), width, height, true);
			// For example, a 1920x1080 surface gives center (960, 540) and mWidth 1080, while
			// 1080x1920 gives center (540, 960) and the same mWidth.
			if(width>height){
				mCenterX=width/2f;
				mWidth=height;
				mCenterY=height/2f;
				mHeight=width;
			}else{
				mCenterX=width/2f;
				mWidth=width;
				mCenterY=height/2f;
				mHeight=height;
			}
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// With mVisible false, a drawFrame already running will not post another tick.
			mVisible = false;
			mHandler.removeCallbacks(mDrawClock);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawClock);
			}
		}

		@Override
		public void setTouchEventsEnabled(boolean enabled) {
			super.setTouchEventsEnabled(enabled);
		}
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;




			try {



				// lockCanvas can return null when the surface is not ready. Nothing is drawn then,
				// but the tick is still rescheduled below.
				c = holder.lockCanvas();
				if (c != null) {
					c.save();

					// The black fill clears the previous frame wherever the bitmap does not cover
					// the surface, for example before onSurfaceChanged has scaled it.
					c.drawColor(Color.BLACK);
					c.drawBitmap(mBackground, 0, 0, mPaintText);

					  mCalendar.setTimeInMillis(System.currentTimeMillis());












					/*Segundo*/
					double hora=mCalendar.get(Calendar.HOUR);
					// Calendar.HOUR runs 0 to 11, and only whole hours are used, so the hour
					// marker moves once per hour.
					double minuto=mCalendar.get(Calendar.MINUTE);
					double segundo=mCalendar.get(Calendar.SECOND);
					double milissegundo = mCalendar.get(Calendar.MILLISECOND);
					// Adding 270 degrees puts zero at the top, because canvas y grows downward.
					// Second 0 gives cos 0 and sin -1, which is straight above the center. Second
					// 15 gives 360 degrees, which is the right side.
					double anguloSegundo = Math.toRadians(270+segundo*360/60);
					// The track radius is truncated to an int. With mWidth 1080 it is 540 - 25 =
					// 515, the same radius as the sharp ring drawn below.
					double posX = (int)(mWidth/2-25) * Math.cos(anguloSegundo);
		            double posY = (int)(mWidth/2-25) * Math.sin(anguloSegundo);

					mPaintLigth.setColor(Color.parseColor("#FF4444"));
					mPaintCircle.setColor(Color.parseColor("#FF4444"));
					mPaintCircleCenter.setColor(Color.parseColor("#ffa1a1"));

					// Each ring draws its glow 1 px inside the crisp outline. Each marker is a
					// filled disc, then a glow, then an outline 1 px larger, so the outline stays
					// on top.
					c.drawCircle(mCenterX,mCenterY,mWidth/2-26,mPaintLigth);
					c.drawCircle(mCenterX,mCenterY,mWidth/2-25,mPaintCircle);

					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 24, mPaintCircleCenter);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 25, mPaintLigth);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 25, mPaintCircle);


					/*Minuto*/
					double anguloMinuto =  Math.toRadians(270+minuto*360/60);
					// With mWidth 1080: 1080 / 2.4 = 450, so the marker track is 414 and the rings
					// are 416 and 417.
					posX = (int)(mWidth/2.4f-36) * Math.cos(anguloMinuto);
		            posY = (int)(mWidth/2.4f-36) * Math.sin(anguloMinuto);

		            mPaintLigth.setColor(Color.parseColor("#33B5E5"));
					mPaintCircle.setColor(Color.parseColor("#33B5E5"));
					mPaintCircleCenter.setColor(Color.parseColor("#99daf2"));
		            
					c.drawCircle(mCenterX,mCenterY,mWidth/2.4f-34,mPaintLigth);
					c.drawCircle(mCenterX,mCenterY,mWidth/2.4f-33,mPaintCircle);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 32, mPaintCircleCenter);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 33, mPaintLigth);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 33, mPaintCircle);

			           /*Hora*/
					double anguloHora =  Math.toRadians(270+hora*360/12);
					// With mWidth 1080: 1080 / 3.2 = 337.5, so the marker track is (int) 296.5 =
					// 296 and the rings are 298.5 and 299.5.
					posX = (int)(mWidth/3.2f-41) * Math.cos(anguloHora);
		            posY = (int)(mWidth/3.2f-41) * Math.sin(anguloHora);
		            
		            mPaintLigth.setColor(Color.parseColor("#99CC00"));
					mPaintCircle.setColor(Color.parseColor("#99CC00"));
					mPaintCircleCenter.setColor(Color.parseColor("#c6ff1a"));
		            
					c.drawCircle(mCenterX,mCenterY,mWidth/3.2f-39,mPaintLigth);
					c.drawCircle(mCenterX,mCenterY,mWidth/3.2f-38,mPaintCircle);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 37, mPaintCircleCenter);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 38, mPaintLigth);
					c.drawCircle((int) posX + mCenterX, (int) posY + mCenterY, 38, mPaintCircle);
					
					
					// Text is centered horizontally on x, and y is the baseline. Both are shifted
					// by 8 px from the clock's center.
					c.drawText(df.format(mCalendar.getTime()), mCenterX + 8,mCenterY + 8, mPaintText);

					c.restore();
				}
			} finally {
				// Unlocking in finally releases the surface even if a draw call throws, and only a
				// canvas that was actually locked is posted.
				if (c != null) holder.unlockCanvasAndPost(c);
			}



			// Reschedule the next redraw
			mHandler.removeCallbacks(mDrawClock);
			if (mVisible) {
				mHandler.postDelayed(mDrawClock, 1000);
			}
		}
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine gets its own paints, calendar and bitmap. Only the Handler is shared.
		return new TesteEngine();
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
