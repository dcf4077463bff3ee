// Stand-in for pdfview-android (com.pdfview, published outside Maven Central): a PDF view on the
// served SubsamplingScaleImageView. The pages are drawn by PDFRegionDecoder (android.graphics.pdf
// .PdfRenderer), which PdfRegionDecoderFactory hands to the view.
package com.pdfview

import android.content.Context
import android.util.AttributeSet
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File

/**
 * Shows the pages of the PDF file given to [fromFile], one under the other, with zoom and
 * scrolling from SubsamplingScaleImageView. The caller then sets
 * `setRegionDecoderFactory(PdfRegionDecoderFactory(view))` and `setImage(ImageSource.uri(path))`.
 */
class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SubsamplingScaleImageView(context, attrs) {

    /** The PDF file that the region decoder opens. */
    internal var file: File? = null

    init {
        // Fill the width and start at the top of the first page.
        setMinimumScaleType(SCALE_TYPE_START)
    }

    /**
     * Sets the PDF file to show.
     */
    fun fromFile(file: File): PDFView {
        this.file = file
        return this
    }
}
