/*
 * Camera scanner that feeds preview frames to ZXing and, on the first readable barcode, asks the
 * server for matching base goods data. The camera opens in onCreate when permission is already
 * granted, or after the permission reply; the preview starts only once both the camera and the
 * surface exist, whichever comes second. The decoding flag lets one frame at a time reach the
 * single worker thread and is cleared when a frame holds no code or the lookup throws. An event of
 * 200 opens BarcodeAdd with the reply, any other event opens ScannullActivity, and this screen
 * then finishes.
 */
package com.fenvira;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.fenvira.http.PostHttp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 扫描条码：逐帧识别相机预览，识别出条码后与输入条码一样查询基础商品
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
	private String token;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean decoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		PushAgent.getInstance(this).onAppStart();
		token = getIntent().getStringExtra("token");
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.back).setOnClickListener(back);
		findViewById(R.id.backlayout).setOnClickListener(back);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			camera = Camera.open();
		} else {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as a refusal and
		// closes the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			camera = Camera.open();
			startPreview();
		} else {
			Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void startPreview() {
		// Either the surface or the permission callback may arrive first, so both call this and
		// only the later one gets past this check.
		if (camera == null || holder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames arriving while one is being decoded or looked up are dropped, not queued.
		if (decoding) {
			return;
		}
		decoding = true;
		// Preview size is read per frame so the worker knows the buffer's width and height for the
		// luminance source.
		Camera.Size size = camera.getParameters().getPreviewSize();
		fixedThreadPool.execute(new DecodeServiceHandler(data, size.width, size.height));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			// Clearing the callback before release stops further frames from reaching this
			// activity.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	class DecodeServiceHandler implements Runnable {
		final String group = "2";
		byte[] data;
		int width;
		int height;

		public DecodeServiceHandler(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			String barcode;
			try {
				// Uses the whole frame as the crop area, with no horizontal flip.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				barcode = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (Exception e) {
				decoding = false;// 本帧没有条码，等下一帧
				return;
			}
			String baseURL = "https://203.0.113.10/web/index.php?m=app&app=wholesale&c=w_Merchandise&a=getBaseInfo";
			try {
				String data = "barcode=" + URLEncoder.encode(barcode, "UTF-8")
						+ "&group=" + URLEncoder.encode(group, "UTF-8")
						+ "&token=" + URLEncoder.encode(token, "UTF-8");
				String result = PostHttp.RequstPostHttp(baseURL, data);
				Bundle b = new Bundle();
				b.putString("token", token);
				Intent intent;
				// Only an event of "200" counts as a match; the raw reply travels on to BarcodeAdd
				// under the key "result".
				if (new JSONObject(result).getString("event").equals("200")) {
					intent = new Intent(MipcaActivityCapture.this, BarcodeAdd.class);
					b.putString("result", result);
				} else {
					intent = new Intent(MipcaActivityCapture.this, ScannullActivity.class);
				}
				intent.putExtras(b);
				startActivity(intent);
				MipcaActivityCapture.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the flag lets later frames retry the lookup.
				decoding = false;
			}
		}
	}
}
