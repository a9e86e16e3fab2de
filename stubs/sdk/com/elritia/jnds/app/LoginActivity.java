// Placeholder so branch i6 compiles while app/LoginActivity.kt (the accounts area) is still out of the
// build; LiveDetailActivity starts it. Delete this file when LoginActivity.kt comes in.
package com.elritia.jnds.app;

public class LoginActivity extends android.app.Activity {
}
