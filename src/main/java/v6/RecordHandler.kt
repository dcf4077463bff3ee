package v6

import android.os.Handler
import android.os.Looper

/**
 * A plain Handler subclass bound to whichever Looper the caller passes.
 */
class RecordHandler(looper: Looper) : Handler(looper)
