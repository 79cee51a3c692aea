/*
 * Stand-in for the AR engine and renderer (AR SDK), its asset helper: the engine loads files, so the app's assets are copied
 * into its files folder.
 */
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {

	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context.getAssets(), "", context.getFilesDir(), overwrite);
	}

	private static void extract(AssetManager assets, String path, File dir, boolean overwrite) throws IOException {
		for (String name : assets.list(path)) {
			String child = path.isEmpty() ? name : path + "/" + name;
			File out = new File(dir, child);
			if (assets.list(child).length > 0) {
				extract(assets, child, dir, overwrite);
			} else if (overwrite || !out.exists()) {
				out.getParentFile().mkdirs();
				try (InputStream in = assets.open(child); OutputStream os = new FileOutputStream(out)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						os.write(buffer, 0, n);
					}
				}
			}
		}
	}

	/** The extracted file of an asset, or null when there is none. */
	public static File getAssetPathAsFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		return file.isFile() ? file : null;
	}
}
