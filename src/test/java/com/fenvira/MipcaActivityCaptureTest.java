/*
 * Tests the barcode scanner. It is opened from the entry popup, given a preview surface, and fed
 * synthetic camera frames until it starts the next screen. frame paints an EAN-13 code drawn by
 * ZXing onto a white luminance plane. scanner grants or withholds the camera permission and calls
 * surfaceCreated by hand. scan feeds frames through the shadow camera's preview callback. A known
 * code opens BarcodeAdd with its product info, an unknown one opens ScannullActivity, and a
 * refused permission ends the scanner.
 */
package com.fenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MipcaActivityCaptureTest extends WithBackend {

	/** A preview frame (NV21) whose luminance plane shows the EAN-13 code in black on white, or nothing. */
	static byte[] frame(Camera.Size size, String code) {
		// NV21 holds a full-size Y plane followed by interleaved chroma at a quarter of the size,
		// so width*height*3/2 bytes; 640x480 gives 307200 + 153600 = 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		if (code != null) {
			// The code is drawn three quarters of the frame wide and a third high, then centred by
			// left and top.
			BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 3);
			int left = (size.width - bars.getWidth()) / 2, top = (size.height - bars.getHeight()) / 2;
			for (int y = 0; y < bars.getHeight(); y++)
				for (int x = 0; x < bars.getWidth(); x++)
					if (bars.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
		}
		return nv21;
	}

	/** Starts the scanner from the popup (camera allowed or not) and creates its preview surface. */
	static MipcaActivityCapture scanner(boolean allowed) throws Exception {
		Intent scan = Enter_barcodeTest.fromPopup(R.id.btn_sao);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
		// Robolectric does not create the preview surface itself, so each registered callback gets
		// surfaceCreated by hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		return capture;
	}

	/** Feeds the camera's preview frames showing the code until the scanner starts the next screen. */
	static Intent scan(MipcaActivityCapture capture, String code) throws Exception {
		// The activity's camera field is read by reflection to reach its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		ShadowCamera device = shadowOf(camera);
		assertTrue(device.isPreviewing());
		device.invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), null)); // no barcode in sight yet
		byte[] frame = frame(camera.getParameters().getPreviewSize(), code);
		Intent[] next = new Intent[1];
		// A frame is fed on every poll until a started activity appears; the intent is kept in
		// next[0] because a lambda cannot assign a local variable.
		waitUntil(() -> {
			device.invokePreviewCallback(frame);
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		waitUntil(capture::isFinishing); // finish() follows startActivity on the pool thread
		return next[0];
	}

	@Test
	public void aScannedBarcodeOpensBarcodeAddWithItsBaseInfo() throws Exception {
		Intent add = scan(scanner(true), "6901234567892");
		assertEquals(BarcodeAdd.class.getName(), add.getComponent().getClassName());
		assertEquals("清泉矿泉水", new JSONObject(add.getStringExtra("result")).getJSONObject("obj").getJSONObject("baseInfo").getString("name"));
	}

	@Test
	public void theCameraIsAskedForAndAnUnknownScannedBarcodeOpensScannull() throws Exception {
		String[] camera = { Manifest.permission.CAMERA };
		MipcaActivityCapture refused = scanner(false);
		// Without the permission, the scanner asks for it, which shows as a started request intent
		// listing the camera.
		assertEquals(Arrays.asList(camera), Arrays.asList(nextStarted().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
		// A denial for request code 1 must toast and finish the scanner.
		refused.onRequestPermissionsResult(1, camera, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("没有相机权限，无法扫描", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());

		// Opening without the permission, then passing a grant by hand, follows the path where the
		// user allows the camera.
		MipcaActivityCapture allowed = scanner(false);
		nextStarted(); // the permission request
		allowed.onRequestPermissionsResult(1, camera, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent none = scan(allowed, "6909999999996");
		assertEquals(ScannullActivity.class.getName(), none.getComponent().getClassName());
	}
}
