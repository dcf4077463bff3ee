// Stand-in for pdfview-android (com.pdfview): a region decoder that draws PDF pages with
// android.graphics.pdf.PdfRenderer for SubsamplingScaleImageView.
package com.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder
import java.io.File

/**
 * Treats the document as one tall image: every page scaled by [SCALE] and stacked from the top.
 * [file] is the PDF to open; when it is null the decoder opens the path of the image URI.
 */
class PDFRegionDecoder(private val file: File?) : ImageRegionDecoder {

    private var descriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null

    /** Top edge of each page in source pixels. */
    private var pageTops = IntArray(0)

    /** Height of each page in source pixels. */
    private var pageHeights = IntArray(0)

    override fun init(context: Context, uri: Uri): Point {
        val pdf = file ?: File(uri.path!!)
        val fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY)
        val pdfRenderer = PdfRenderer(fd)
        descriptor = fd
        renderer = pdfRenderer
        pageTops = IntArray(pdfRenderer.pageCount)
        pageHeights = IntArray(pdfRenderer.pageCount)
        var width = 0
        var height = 0
        for (i in 0 until pdfRenderer.pageCount) {
            pdfRenderer.openPage(i).use { page ->
                pageTops[i] = height
                pageHeights[i] = (page.height * SCALE).toInt()
                height += pageHeights[i]
                width = maxOf(width, (page.width * SCALE).toInt())
            }
        }
        return Point(width, height)
    }

    /**
     * Draws the pages that [sRect] crosses into a white bitmap of the rect's size divided by
     * [sampleSize]. PdfRenderer opens one page at a time, so calls are serialised.
     */
    override fun decodeRegion(sRect: Rect, sampleSize: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(
            maxOf(1, sRect.width() / sampleSize),
            maxOf(1, sRect.height() / sampleSize),
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.WHITE)
        synchronized(this) {
            val pdfRenderer = renderer ?: return bitmap
            for (i in pageTops.indices) {
                val top = pageTops[i]
                if (top >= sRect.bottom || top + pageHeights[i] <= sRect.top) continue
                pdfRenderer.openPage(i).use { page ->
                    val matrix = Matrix()
                    matrix.setScale(SCALE / sampleSize, SCALE / sampleSize)
                    matrix.postTranslate(
                        -sRect.left.toFloat() / sampleSize,
                        (top - sRect.top).toFloat() / sampleSize
                    )
                    page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }
        }
        return bitmap
    }

    override fun isReady(): Boolean = renderer != null

    override fun recycle() {
        synchronized(this) {
            renderer?.close()
            descriptor?.close()
            renderer = null
            descriptor = null
        }
    }

    companion object {
        /** Source pixels per PDF point (1/72 inch). */
        private const val SCALE = 3f
    }
}
