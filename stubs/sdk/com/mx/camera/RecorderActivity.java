/*
 * Stand-in for the camera recorder library's RecorderActivity: there is no camera here. What the
 * camera "records" is the file named by the Java system property "mx.camera.file" (FILE_PROPERTY):
 * it is copied into the app's cache as IMG_<time>.<ext> (picture config) or VID_<time>.<ext>
 * (video config, "config_camera" extra) and answered as RESULT_OK with its path in the
 * "result_file" extra. With the property unset, or the file unreadable, the answer is
 * RESULT_CANCELED. Not the vendor's code.
 */
package com.mx.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mx.camera.config.CameraConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecorderActivity extends Activity {
    public static final String FILE_PROPERTY = "mx.camera.file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraConfig config = (CameraConfig) getIntent().getSerializableExtra("config_camera");
        String source = System.getProperty(FILE_PROPERTY);
        File out = source == null ? null : record(new File(source), config != null && config.picture);
        if (out == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result_file", out.getAbsolutePath()));
        }
        finish();
    }

    private File record(File source, boolean picture) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot);
        File dir = new File(getCacheDir(), "camera");
        File out = new File(dir, (picture ? "IMG_" : "VID_") + System.currentTimeMillis() + ext);
        dir.mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (IOException e) {
            out.delete();
            return null;
        }
    }
}
