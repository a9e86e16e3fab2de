// Placeholder so branch i7 compiles while app/VideoPlayerActivity.kt (classes and lives) is still out of the build; KC_MLFragment starts it.
// Delete this file when VideoPlayerActivity.kt comes in.
package com.elritia.jnds.app;

public class VideoPlayerActivity extends android.app.Activity {
}
