/*
 * Reads bundled asset files, taking either a path inside assets or an asset URL as a web view uses
 * it, which the constructor reduces to that path.
 */
package info.dalsaza.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file under assets, named by its path there or by its file:///android_asset/ URL.
 */
public class AssetFile {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	private Context context;
	private String path;

	public AssetFile(Context context, String path) {

		this.context = context;

		if (path.startsWith(ASSET_PREFIX)) {
			path = path.substring(ASSET_PREFIX.length()).replaceFirst("[?#].*$", "");
		}
		this.path = path;
	}

	public boolean exists() {

		// Existence is tested by opening the asset, and any IOException counts as absent.
		try {
			getAsStream().close();
			return true;
		}
		catch (IOException exception) {
			return false;
		}
	}

	public InputStream getAsStream() throws IOException {

		return context.getAssets().open(path);
	}

	public String getContent() throws IOException {

		// Opened outside the try, so a failed open throws before there is a stream to close.
		InputStream in = getAsStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;

		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
		finally {
			in.close();
		}

		// Bytes are gathered first and decoded once, so a UTF-8 character split across two
		// 4096-byte reads stays whole.
		return out.toString("UTF-8");
	}
}
