/*
 * Stand-in for the Aviary photo editor's screen, which is not available here. It edits nothing: it
 * writes the image it is given (the intent's data) to the MediaStore.EXTRA_OUTPUT file and returns
 * RESULT_OK with that file's Uri as data, or RESULT_CANCELED when it can't read or write.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			OutputStream out = new FileOutputStream(output.getPath());
			byte[] buf = new byte[8192];
			for (int len; (len = in.read(buf)) > 0;) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			setResult(RESULT_OK, new Intent().setData(output));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
