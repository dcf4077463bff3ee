package app.notify

/**
 * True only for these three exact codes; null gives false.
 */
fun isCallCode(code:String?):Boolean{
    return "57107" == code
            || "57108" == code
            || "57109" == code
}

/** The extension form of [isCallCode]. */
@JvmName("isCallCodeExt")
fun String?.isCallCode(): Boolean = isCallCode(this)
