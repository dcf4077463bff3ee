package app.filter

/**
 * VocabularyStatusPopup hands the chosen filter values to its caller through this interface.
 */
interface OnInputConfirmListener {
    fun onConfirmed(periodValue: String, completeDate: String, selectedStudentId: Int)
}
