/*
 * Value object describing a permission request: theme, request code, permission names, rationale
 * and button labels. Equality, hashing and text output compare and print the permissions array by
 * content, not by reference, so two requests built from separate but equal arrays match.
 */
package app.permission

import androidx.annotation.StyleRes

class PermissionRequest {
    var theme: Int
    var code: Int
    var perms: Array<String>
    var rationale: String?
    var positiveButtonText: String?
    var negativeButtonText: String?

    constructor(
        @StyleRes theme: Int,
        code: Int,
        perms: Array<String>,
        rationale: String?,
        positiveButtonText: String?,
        negativeButtonText: String?
    ) {
        this.theme = theme
        this.code = code
        this.perms = perms
        this.rationale = rationale
        this.positiveButtonText = positiveButtonText
        this.negativeButtonText = negativeButtonText
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Because exact classes are compared, a subclass instance never equals a base instance.
        if (o?.javaClass == this.javaClass) {
            val that = o as PermissionRequest
            // Permissions are compared element by element, in order.
            if (this.theme != that.theme
                || this.code != that.code
                || !perms.contentEquals(that.perms)
                || this.rationale != that.rationale
                || this.positiveButtonText != that.positiveButtonText
                || this.negativeButtonText != that.negativeButtonText) {
                return false
            } else {
                return true
            }
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash over the same fields that equals checks. For theme 1
        // and code 2 the value is 33 before perms are mixed in, and Int overflow simply wraps.
        var result = this.theme
        result = 31 * result + this.code
        result = 31 * result + perms.contentHashCode()
        result = 31 * result + (if (this.rationale != null) this.rationale.hashCode() else 0)
        result = 31 * result + (if (this.positiveButtonText != null) this.positiveButtonText.hashCode() else 0)
        result = 31 * result + (if (this.negativeButtonText != null) this.negativeButtonText.hashCode() else 0)
        return result
    }

    override fun toString(): String {
        return "PermissionRequest(theme=$theme, code=$code, perms=${perms.contentToString()}, rationale=$rationale, positiveButtonText=$positiveButtonText, negativeButtonText=$negativeButtonText)"
    }
}
