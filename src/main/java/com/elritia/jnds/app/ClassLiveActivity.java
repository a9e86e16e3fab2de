// Placeholder so branch i5 compiles while app/ClassLiveActivity.kt (the live-rooms area) is still out of
// the build; MyClassFragment_Class starts it. Delete this file when ClassLiveActivity.kt comes in.
package com.elritia.jnds.app;

public class ClassLiveActivity extends android.app.Activity {
}
