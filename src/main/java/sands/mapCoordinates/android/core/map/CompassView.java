/*
 * Draws a compass on its own translucent surface: a fixed background bitmap with a needle bitmap
 * rotated by the device's azimuth. Accelerometer and magnetometer events are combined into a
 * rotation matrix, whose first orientation angle is kept in azimuth. A separate RenderThread
 * redraws about every 10 ms and reads that field. surfaceCreated registers the sensors and
 * schedules the thread, but only while the view is visible. surfaceDestroyed unregisters them and
 * stops the thread. The view always measures to the background bitmap's size.
 */
package sands.mapCoordinates.android.core.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import sands.mapCoordinates.res.R;

public class CompassView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private Bitmap background;
	private Bitmap needle;
	private RenderThread renderThread;
	private int pivotX, pivotY;
	private Paint paint;
	/**
	 * Null until the first successful rotation matrix, so the needle is drawn unrotated until
	 * then; sensor callbacks write it and the render thread reads it.
	 */
	private Float azimuth;
	/**
	 * Screen rotation in degrees, captured once at construction and subtracted so the needle stays
	 * true when the display is turned.
	 */
	private int displayRotation;
	private float[] gravity;
	private float[] geomagnetic;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// On top of other surfaces, with a translucent format, so the areas outside the bitmaps
		// show what lies beneath.
		setZOrderOnTop(true);
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		paint = new Paint();
		background = BitmapFactory.decodeResource(getResources(), R.drawable.compass_bg);
		needle = BitmapFactory.decodeResource(getResources(), R.drawable.compass_needle);
		displayRotation = getDisplayRotation(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the size is always that of the background bitmap.
		setMeasuredDimension(background.getWidth(), background.getHeight());
	}

	/**
	 * Maps the display's rotation constant to degrees; it falls back to 0 when there is no window
	 * manager or when the rotation is ROTATION_0.
	 */
	public int getDisplayRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			switch(windowManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90:
					return 90;
				case Surface.ROTATION_180:
					return 180;
				case Surface.ROTATION_270:
					return 270;
			}
		}
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The needle is drawn at 0,0, so half its size is the point it turns around.
		pivotX = needle.getWidth() / 2;
		pivotY = needle.getHeight() / 2;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copies the values, as the framework reuses its array for later events.
			gravity = event.values.clone();
		}
		if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		// A heading needs both readings, so nothing is computed until each sensor has reported at
		// least once.
		if(gravity != null && geomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
			if(success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				// orientation[0] is the azimuth in radians, as returned by
				// SensorManager.getOrientation.
				azimuth = orientation[0];
			}
		}
	}

	private void drawCompass(Canvas canvas) {
		// The surface keeps its old pixels, so each frame is cleared to transparent first.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(background, 0, 0, paint);
		if(azimuth != null) {
			// Radians become degrees: an azimuth of 1.5708 gives about 90, so the canvas turns
			// -90, or -180 when displayRotation is 90.
			canvas.rotate(-azimuth * 360 / (2 * 3.14159f) - displayRotation, pivotX, pivotY);
		}
		canvas.drawBitmap(needle, 0, 0, paint);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A hidden compass registers no sensors and starts no render thread.
		if(getVisibility() != VISIBLE) {
			return;
		}
		initSensors();
		startRenderThread(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	private void startRenderThread(final SurfaceHolder holder) {
		// Starts the thread 10 ms later on the main thread, unless the surface was destroyed
		// meanwhile; surfaceDestroyed can only stop a thread that already exists.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!holder.getSurface().isValid()) {
					return;
				}
				renderThread = new RenderThread(holder, CompassView.this);
				renderThread.setRunning(true);
				renderThread.start();
			}
		}, 10);
	}

	private void initSensors() {
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			registerSensors();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Unregisters with the old sensor references before releaseSensors clears them; the other
		// order would leave the listeners registered.
		releaseSensors();
		if(renderThread != null) {
			// Only ends the loop after its current pass; the thread is not joined here.
			renderThread.setRunning(false);
		}
	}

	private void releaseSensors() {
		unregisterSensors();
		accelerometer = null;
		magnetometer = null;
	}

	private void registerSensors() {
		if(sensorManager != null) {
			if(accelerometer != null) {
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
			if(magnetometer != null) {
				sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	private void unregisterSensors() {
		if(sensorManager != null) {
			if(accelerometer != null) {
				sensorManager.unregisterListener(this, accelerometer);
			}
			if(magnetometer != null) {
				sensorManager.unregisterListener(this, magnetometer);
			}
		}
	}

	public class RenderThread extends Thread {
		/**
		 * Guards writes to running; the loop itself reads the volatile field without the lock.
		 */
		private final Object lock = new Object();
		private final SurfaceHolder holder;
		private final CompassView compass;
		private volatile boolean running = false;

		public RenderThread(SurfaceHolder holder, CompassView compass) {
			this.holder = holder;
			this.compass = compass;
		}

		public void setRunning(boolean running) {
			synchronized(lock) {
				this.running = running;
			}
		}

		@Override
		public void run() {
			// Redraws about every 10 ms until setRunning(false).
			while(running) {
				Canvas c = null;
				try {
					// lockCanvas can return null, for example while the surface is going away, and
					// then that frame is skipped.
					c = holder.lockCanvas();
					if(c != null) {
						compass.drawCompass(c);
					}
				} finally {
					// Unlock only a canvas that was actually locked; failures while posting are
					// swallowed so the loop keeps running.
					if(c != null) {
						try {
							holder.unlockCanvasAndPost(c);
						} catch(Exception e) {}
					}
				}
				try {
					Thread.sleep(10);
				} catch(Exception e) {}
			}
		}
	}
}
