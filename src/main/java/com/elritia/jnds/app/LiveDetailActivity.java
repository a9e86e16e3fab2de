// Placeholder so branch i7 compiles while app/LiveDetailActivity.kt (live rooms) is still out of the build; DSQ_ZBFragment starts it.
// Delete this file when LiveDetailActivity.kt comes in.
package com.elritia.jnds.app;

public class LiveDetailActivity extends android.app.Activity {
}
