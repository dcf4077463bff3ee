/*
 * Pairs the activity that AlipayAuthTask authorizes from with the handler that receives its
 * result.
 */
package app.export

import android.app.Activity
import android.os.Handler

class AuthContext(val activity: Activity, val handler: Handler)
