// Placeholder so branch i7 compiles while app/LiveReviewDetailActivity.kt (live rooms) is still out of the build; DSQ_ZBFragment starts it.
// Delete this file when LiveReviewDetailActivity.kt comes in.
package com.elritia.jnds.app;

public class LiveReviewDetailActivity extends android.app.Activity {
}
