package com.ralsazo.muiselimg.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.ralsazo.dataprocess.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the image picker: the result extra, the camera, and the multipart upload of the
 * chosen files.
 */
public class ToolUtils {
	/** The Intent extra holding the chosen paths, joined with ";". */
	public static final String key = "filePaths";

	/**
	 * Called by takePhoto when the camera permission is missing, so the caller can ask for it.
	 */
	public interface onCallback {
		void onCallback();
	}

	/**
	 * "a;b" gives [a, b]. "" gives one empty entry, and split drops trailing empty entries. The
	 * ArrayList copy can grow, unlike Arrays.asList.
	 */
	public static List<String> String4List(String paths) {
		return new ArrayList<String>(Arrays.asList(paths.split(";")));
	}

	public static void showToast(Context context, String text) {
		ToastUtil.showShort(context, text);
	}

	/**
	 * Starts the camera (request code 1) writing to a new file, whose path is returned; without
	 * the camera permission, calls callback instead and returns null.
	 */
	@SuppressWarnings("deprecation")
	public static String takePhoto(Activity activity, onCallback callback) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			callback.onCallback();
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The camera app writes into this folder, so it must exist before the intent starts.
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 1);
		// The path is returned before the photo exists. The file is written only if the camera
		// returns a result for request code 1.
		return file.getAbsolutePath();
	}

	public static String doUpload(String url, Map<String, File> files) throws IOException {
		return doUpload(false, url, files);
	}

	/**
	 * POSTs files as multipart/form-data, one part per entry named by its key; returns the
	 * answer's body, or "" when the server refuses. The tree does not say what isChat changes:
	 * both forms send the same request.
	 */
	public static String doUpload(boolean isChat, String url, Map<String, File> files) throws IOException {
		// A random boundary is not expected to occur inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Opening the output stream starts the request, so every property above must be set first.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			// Each part is a boundary line, its headers, a blank line, the raw bytes, then CRLF.
			// An unknown extension is sent as application/octet-stream.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(file), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends in "--" and marks the end of the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		try {
			// Any status other than 200, 201 included, gives "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Only in is closed. out belongs to the caller and still receives the next parts.
	 */
	private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
