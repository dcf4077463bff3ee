// Stand-in for pdfview-android (com.pdfview): the factory that gives SubsamplingScaleImageView a
// PDFRegionDecoder for the file set on the PDFView.
package com.pdfview

import com.davemorrissey.labs.subscaleview.decoder.DecoderFactory

/**
 * Makes a [PDFRegionDecoder] for [view]'s file each time the view (re)loads its image.
 */
class PdfRegionDecoderFactory(private val view: PDFView) : DecoderFactory<PDFRegionDecoder> {

    override fun make(): PDFRegionDecoder = PDFRegionDecoder(view.file)
}
