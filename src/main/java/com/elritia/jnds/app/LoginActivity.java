// Placeholder so branch i7 compiles while app/LoginActivity.kt (accounts) is still out of the build; DSQInfoActivity and DSQDetailActivity start it.
// Delete this file when LoginActivity.kt comes in.
package com.elritia.jnds.app;

public class LoginActivity extends android.app.Activity {
}
