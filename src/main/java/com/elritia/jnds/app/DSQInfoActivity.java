// Placeholder so branch i5 compiles while app/DSQInfoActivity.kt (the masters' circles area) is still out of
// the build; SearchActivity starts it. Delete this file when DSQInfoActivity.kt comes in.
package com.elritia.jnds.app;

public class DSQInfoActivity extends android.app.Activity {
}
