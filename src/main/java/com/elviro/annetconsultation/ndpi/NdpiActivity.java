/*
 * A full-screen viewer for a large remote image: NdpiView shows the current tile and MapView shows
 * an overview with the visible region outlined. Loading starts once both views have laid out. A
 * single HandlerThread then runs the network reads in posted order: image info, overview map, then
 * tiles. Touch gestures feed the native GetOperateNdpi routine, whose output either moves or
 * scales the current bitmap locally or, on release, queues a new tile read. Worker results reach
 * the main thread as uiHandler messages.
 */
package com.elviro.annetconsultation.ndpi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultationszxyyl.R;

public class NdpiActivity extends Activity {
	
	private NdpiView         ndpiView       = null;		
	private MapView          mapView        = null;
	private ImageView        backButton     = null;
	private TextView         progressText   = null;
	private ProgressBar      progressBar    = null;
	
	private Message panMessage = null;
	
	/**
	 * True while the progress bar is shown, and image touches are ignored during that time. It
	 * starts true because initWorker shows the bar.
	 */
	private boolean loading = true;

	
	//----------------------------------------------------------------------------
	// Consultation Server
	//----------------------------------------------------------------------------	
	private final String serverIp = "203.0.113.10";
	private final int  serverPort = 9676;
	private final int bufferSize = 3 * 8 * 1024;
	
	/**
	 * Selects what requestOperate does: loadInfoTask sets 1, a touch-down sets 2, a pinch start
	 * sets 3, and a release sets 0 and then -1 after its request.
	 */
	private int operateMode = -1;
	
	private int mapViewWidth = 0;
	private int mapViewHeight = 0;
	
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	
	private float scaleFactor = 0;
	
	private DcmtkJni dcmtk = new DcmtkJni();
	
	private float zoomMax = 5.0f;
	private float zoomMin  = 0.1f;
	
	/**
	 * previousState holds the latest native output, currentState is copied from it when a gesture
	 * starts or ends, and targetState holds the values the views are drawn from.
	 */
	private NdpiParams currentState = new NdpiParams();
	private NdpiParams previousState = new NdpiParams();
	private NdpiParams targetState = new NdpiParams();
	
	private TileRequest tileRequest = new TileRequest();	

	
	//----------------------------------------------------------------------------
	// 操作参数
	//----------------------------------------------------------------------------
	private float[] operateParams = new float[15];
	/**
	 * One finger uses slots 0-1 and a pinch uses all four; moveParams keeps the latest positions
	 * in the same layout.
	 */
	private float[] dragParams = new float[4];
	private float[] moveParams = new float[4];
	
	private long touchDownTime = 0;
	private long lastTouchTime = 0;
	
	
	/**
	 * Reused across tile loads and reallocated only when a tile needs more pixels; refreshView
	 * builds the main bitmap from it.
	 */
	private int[] tileBuffer = null;
	
	
	//----------------------------------------------------------------------------
	// Worker Thread
	//----------------------------------------------------------------------------	
	private Handler workHandler = null;
	private HandlerThread workThread = null;
	private BroadcastReceiver mainActivityActionReceiver = null;
	/**
	 * Prevents a second load, since both views broadcast on every layout change.
	 */
	private boolean initStarted = false;
	
	/**
	 * Runs on the looper of the thread that constructs the activity. Code 500 shows an error toast
	 * and hides the bar, 501 reveals the map and draws the new tile, and 502 and 503 show and hide
	 * the progress bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 500:
				{
					String errInfo = (String)msg.obj;
					setLoading(false);
					Toast.makeText(NdpiActivity.this, errInfo, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 501:
				{
					mapView.setVisibility(View.VISIBLE);
					refreshView(2);
				}
				break;
				
			case 502:
				{
					setLoading(true);
				}
				break;
				
			case 503:
				{
					setLoading(false);
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	Runnable loadInfoTask = new Runnable() {
		@Override
		public void run() {
			float[] infos = new float[3];
			// On success the three values become imageWidth, imageHeight and scaleFactor.
			if(dcmtk.GetRemoteNdpiInfo(serverIp, serverPort, infos) == true) {
				imageWidth = (int)infos[0];
				imageHeight = (int)infos[1];
				scaleFactor = infos[2];

				mapView.setImageSize(imageWidth, imageHeight, viewWidth, viewHeight);
				
				// Posting the map before requestOperate posts the first tile keeps them in that
				// order on the single worker queue.
				workHandler.post(loadMapTask);
				
				// Mode 1 is neither 2 nor 3, so requestOperate queues a tile read for the region
				// the native code returns.
				operateMode = 1;
				requestOperate();
			} else {
				String errInfo = "加载图像基本信息失败.";
				showError(errInfo);
			}
		}
	};

	Runnable loadMapTask = new Runnable() {
		@Override
		public void run() {
			int mapBitmapWidth  = 0;
			int mapBitmapHeight = 0;
			// Fits the image to the map view along its longer side; for example, a 40000x20000
			// image in a 300-pixel-wide map gives a 300x150 bitmap.
			if(imageWidth > imageHeight) {
				mapBitmapHeight = (int)((float)(mapViewWidth * imageHeight) / imageWidth);
				mapBitmapWidth  = mapViewWidth;
			} else {
				mapBitmapHeight = mapViewHeight;
				mapBitmapWidth = (int)((float)(mapViewHeight * imageWidth) / imageHeight);
			}
			
			int mapWidth  = mapBitmapWidth;
			int mapHeight = mapBitmapHeight;

			int mapPixels[] = new int[mapWidth * mapHeight];
			int tryTime = 0;
			boolean result = false;
			// Makes at most five read attempts and stops at the first success.
			while(tryTime++ < 5) {
				if(result == true) {
					break;
				}
				result = dcmtk.ReadRemoteNdpi(serverIp, serverPort, 0, 0, imageWidth, imageHeight, mapWidth, mapHeight, bufferSize, mapPixels);
			}
			
			if(result == true) {
				mapView.setBitmap(null);
				Bitmap mapBitmap = Bitmap.createBitmap(mapPixels, 0, mapBitmapWidth, mapBitmapWidth, mapBitmapHeight, Bitmap.Config.ARGB_8888);
				mapView.setBitmap(mapBitmap);
			} else {
				String errorInfo = "加载地图数据失败.";
				showError(errorInfo);
			}
		}
	};
	
	
	Runnable loadTileTask = new Runnable() {
		@Override
		public void run () {
			// Shows the bar only if it is hidden; on success it stays up until refreshView hides
			// it.
			sendShowLoading();	
			// params[4] and [5] give the tile's pixel size, and params[0] to [3] fill the argument
			// positions that loadMapTask fills with the whole-image region.
			int tileWidth  = (int)tileRequest.params[4];
			int tileHeight = (int)tileRequest.params[5];			
			int tilePixels = tileWidth * tileHeight;
			
			if(tileBuffer != null) {
				if(tileBuffer.length < tilePixels) {
					tileBuffer = null;
					tileBuffer = new int[tilePixels];
				}
			} else {
				tileBuffer = new int[tilePixels];
			}
			
			boolean result = dcmtk.ReadRemoteNdpi(tileRequest.serverIp, tileRequest.serverPort, (int)tileRequest.params[0], (int)tileRequest.params[1], (int)tileRequest.params[2], (int)tileRequest.params[3],
					(int)tileRequest.params[4], (int)tileRequest.params[5], tileRequest.bufferSize, tileBuffer);
			
			if(result == true) {
				// targetState changes only after a successful read, so a failed load leaves the
				// views on their previous tile.
				targetState.loadFromArray(tileRequest.params);
				Message msg = new Message();
				msg.what = 501;				
				uiHandler.sendMessage(msg);
			} else {
				sendHideLoading();
				String errorInfo = "加载图像数据失败.";
				showError(errorInfo);	
			}
		}
	};
	

	
	
	//----------------------------------------------------------------------------
	// void onCreate(Bundle savedInstanceState)
	//----------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		ndpiView       = (NdpiView)findViewById(R.id.ndpiViewId);
		backButton     = (ImageView)findViewById(R.id.btn_back);
		progressText   = (TextView)findViewById(R.id.tv_progress);
		progressBar    = (ProgressBar)findViewById(R.id.ndpis_pb);
		mapView        = (MapView)findViewById(R.id.mapview);
		// The worker and the receiver must exist before layout broadcasts arrive, because the
		// receiver posts loadInfoTask to workHandler.
		initWorker();
		registerBroadcastReceiver();		
		bindBackButton();
		bindMapTouch();		
		bindNdpiTouch();		
	}
	
	@Override
	protected void onDestroy() {
		if(mainActivityActionReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mainActivityActionReceiver);
			mainActivityActionReceiver = null;
		}
		if(workThread != null) {
			// Quitting drops queued tasks, while a read already running continues to its end.
			workThread.quit();
		}
		super.onDestroy();
	}
	
	private void registerBroadcastReceiver(){
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elviro.dicomcontrol.MainActivity");
        mainActivityActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                viewWidth = ndpiView.getWidth();
                viewHeight = ndpiView.getHeight();

                mapViewWidth = mapView.getWidth();
                mapViewHeight = mapView.getHeight();

                // Waits until all four sizes are non-zero, because the map and tile requests are
                // sized from them.
                if(viewWidth > 0 && viewHeight > 0 && mapViewWidth > 0 && mapViewHeight > 0 && initStarted == false) {
                    initStarted = true;
                    workHandler.post(loadInfoTask);
                }
            }
        };
        broadcastManager.registerReceiver(mainActivityActionReceiver, intentFilter);
    }

	//----------------------------------------------------------------------------
	// void setupWindow(void)
	//----------------------------------------------------------------------------
	private void setupWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ndpi);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
	}
	
	
	private void sendShowLoading() {
		if(loading == false) {
			Message msg = Message.obtain();
	    	msg.what = 502;
	    	uiHandler.sendMessage(msg);			
		}
	}
	
	private void sendHideLoading() {
		Message msg = Message.obtain();
    	msg.what = 503;
    	uiHandler.sendMessage(msg);	
	}
	
	private void setLoading(boolean l) {
		loading = l;
		progressBar.setVisibility((l == true)? View.VISIBLE :View.GONE);
	}
	
	private void initWorker() {
		setLoading(true);
    	progressText.setText("1" + " / " + "1");
		workThread = new HandlerThread("MyHandlerThread");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
	}
	
	
	
	//----------------------------------------------------------------------------
	// void showError(String errInfo)
	//----------------------------------------------------------------------------
	private void showError(String errInfo) {
		// Goes through uiHandler so the toast appears on the main thread even when the error comes
		// from the worker.
		panMessage = Message.obtain();
		panMessage.obj = errInfo;
		panMessage.what = 500;
		uiHandler.sendMessage(panMessage);
	}
	
	//----------------------------------------------------------------------------
	// void refreshView(int mode)
	//----------------------------------------------------------------------------
	private void refreshView(int mode) {
		
		// Mode 1 moves or scales the existing bitmap: it pans by contrast and gamma when
		// brightness is 1, and otherwise zooms by brightness about (sharpness, opacity). Any other
		// mode installs the loaded tile and sets the factor to the on-screen diagonal divided by
		// the source-region diagonal. For example, a 1000x750 destination over a 2000x1500 region
		// gives 1250/2500 = 0.5.
		double viewportFactor = 0;

		if(mode == 1) {
			if(targetState.brightness == 1) {
				viewportFactor = ndpiView.pan(targetState.contrast, targetState.gamma);
			} else {
				PointF pivot = new PointF();
				pivot.x = targetState.sharpness;
				pivot.y = targetState.opacity;
				viewportFactor = ndpiView.zoom(targetState.brightness, pivot);		
			}
		} else {					
			ndpiView.setBitmap(null);
			Bitmap bitmap = Bitmap.createBitmap(tileBuffer, 0, targetState.mode, targetState.mode, targetState.flags, Bitmap.Config.ARGB_8888); 
			ndpiView.setBitmap(bitmap);
			ndpiView.setSource(0, 0, targetState.mode, targetState.flags, targetState.right, targetState.bottom);
			ndpiView.setDestRect(targetState.zoom, targetState.rotation, targetState.zoom + targetState.offsetX, targetState.rotation + targetState.offsetY);
			// The new placement becomes the base that later pan and zoom calls offset from.
			ndpiView.saveBaseRect();			
			
			float targetWidth = targetState.right;
			float targetHeight = targetState.bottom;
			float dstWidth = targetState.offsetX;
			float dstHeight = targetState.offsetY;
			double dstDistance = Math.sqrt(dstWidth * dstWidth + dstHeight * dstHeight);
			double targetDistance = Math.sqrt(targetWidth * targetWidth + targetHeight * targetHeight);		
			viewportFactor = dstDistance / targetDistance;			
		}		
		sendHideLoading();
		// right and bottom are added to left and top here, so updateRegion receives edge
		// coordinates.
		mapView.updateRegion(targetState.left, targetState.top, (targetState.left + targetState.right), (targetState.top + targetState.bottom), viewportFactor);
		ndpiView.invalidate();
	}
	
	//----------------------------------------------------------------------------
	// 请求操作
	//----------------------------------------------------------------------------
	private void requestOperate() {
		// Passes the mode, image and view sizes, zoom limits, three values from previousState, the
		// currentState snapshot and the touch points to the native routine, which fills
		// operateParams. Modes 2 and 3 are drawn at once on the calling thread. Other modes copy
		// the result into tileRequest and queue a tile read.
		boolean result = dcmtk.GetOperateNdpi(operateMode, imageWidth, imageHeight, viewWidth, viewHeight, 
				zoomMax, zoomMin, previousState.brightness, previousState.contrast, previousState.gamma,
				currentState.left, currentState.top, currentState.right, currentState.bottom, currentState.mode, currentState.flags, currentState.zoom, currentState.rotation, currentState.offsetX, currentState.offsetY,
				dragParams, moveParams, operateParams);
		
		if(result) {
			previousState.loadFromArray(operateParams);
			if((operateMode == 2) || (operateMode == 3)) {
				targetState.loadFromArray(operateParams);
				refreshView(1);
			} else {
				tileRequest.serverIp = serverIp;
				tileRequest.serverPort = serverPort;
				tileRequest.bufferSize = bufferSize;
				System.arraycopy(operateParams, 0, tileRequest.params, 0, 15);					
				workHandler.post(loadTileTask);
			}
		}
	}
	
	private void bindBackButton() {
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event, including the first press, closes the screen.
				finish();
			    return true;
			}
		});	
	}
	
	private void bindMapTouch() {	
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pointCount = event.getPointerCount();
				if((pointCount == 1) && (loading == false)) {	
					event.getX();
					event.getY();
				}
			    return true;
			}
		});
	}
	
	private void bindNdpiTouch() {
		ndpiView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pointCount = event.getPointerCount();
				// Input is ignored while loading, and so are gestures with more than two pointers.
				if((pointCount == 1) && (loading == false)) {
					switch(event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							onTouchDown(event.getX(), event.getY());
							break;
						case MotionEvent.ACTION_MOVE:
							onTouchMove(event.getX(), event.getY());
							break;
						case MotionEvent.ACTION_UP:
							onTouchUp(event.getX(), event.getY());
							break;
					}
				} else if((pointCount == 2) && (loading == false)) {
					switch(event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_POINTER_DOWN:
							// The pinch starts on ACTION_POINTER_DOWN because the pointer count is
							// already two when the second finger lands.
							onPinchStart(event.getX(), event.getY(), event.getX(1), event.getY(1));
							break;
						case MotionEvent.ACTION_MOVE:
							onPinchMove(event.getX(), event.getY(), event.getX(1), event.getY(1));
							break;
						case MotionEvent.ACTION_POINTER_UP:
							onPinchEnd(event.getX(), event.getY(), event.getX(1), event.getY(1));
							break;
					}					
				}
			    return true;
			}
		});		
	}

	private void onTouchDown(float x, float y) {
		touchDownTime = System.currentTimeMillis();
		dragParams[0] = x;
		dragParams[1] = y;
		dragParams[2] = 0;
		dragParams[3] = 0;
	
		operateMode = 2;
		// Snapshot that every move of this drag is computed against.
		currentState.copyFrom(previousState);
	}
	
	private void onTouchMove(float x, float y) {
		// Moves within 100 ms of the press, and repeated positions, send no request.
		if(System.currentTimeMillis() - touchDownTime < 100)
			return;
		if((x == moveParams[0]) && (y == moveParams[1]))
			return;
		
		moveParams[0] = x;
		moveParams[1] = y;
		moveParams[2] = 0;
		moveParams[3] = 0;
		requestOperate();
	}
	
	private void onTouchUp(float x, float y) {
		if(System.currentTimeMillis() - touchDownTime < 100)
			return;
		// A release within 100 ms of a pinch end is dropped, so lifting the last finger after a
		// pinch does not commit a second time.
		if(System.currentTimeMillis() - lastTouchTime < 100)
			return;
		
		// Mode 0 is neither 2 nor 3, so the final position is committed as a tile read; the mode
		// returns to -1 afterwards.
		operateMode = 0;
		currentState.copyFrom(previousState);
		requestOperate();
		operateMode = -1;
	}
	
	private void onPinchStart(float x1, float y1, float x2, float y2) {
		dragParams[0] = x1;
		dragParams[1] = y1;
		dragParams[2] = x2;
		dragParams[3] = y2;
		
		operateMode = 3;
		currentState.copyFrom(previousState);		
	}
	
	private void onPinchMove(float x1, float y1, float x2, float y2) {
		if((x1 == moveParams[0])
				&& (y1 == moveParams[1])
				&& (x2 == moveParams[2])
				&& (y2 == moveParams[3]))
			return;

		moveParams[0] = x1;
		moveParams[1] = y1;
		moveParams[2] = x2;
		moveParams[3] = y2;
		requestOperate();		
	}
	
	private void onPinchEnd(float x1, float y1, float x2, float y2) {
		// Recorded so that onTouchUp ignores the release of the remaining finger just after this
		// pinch.
		lastTouchTime = System.currentTimeMillis();
		operateMode = 0;
		currentState.copyFrom(previousState);
		requestOperate();
		operateMode = -1;
	}
}
