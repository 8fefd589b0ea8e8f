/*
 * Renders a WebView's content into a file by driving its PrintDocumentAdapter directly:
 * printToFile prepares the file and lays out an A4 colour page, and the layout callback then calls
 * writeDocument, which writes all pages into the same descriptor. The adapter's result callbacks
 * are abstract classes, so ProxyBuilder generates subclasses at runtime and keeps the generated
 * code in a private "dex" directory. The descriptor, adapter, ranges and cache directory are set
 * in printToFile and read later by writeDocument, so printToFile must run first. The descriptor is
 * closed on failure paths and once a write result arrives.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import com.android.dx.stock.ProxyBuilder
import java.io.File
import java.io.IOException

/**
 * 通过 WebView 的打印适配器把页面内容写入文件
 */
class WebViewPrinter {

    /**
     * Receives the outcome; onFailure also covers a null WebView, I/O errors and failed layout or
     * write.
     */
    interface PrintCallback {
        fun onSuccess()

        fun onFailure()
    }

    /**
     * Opened in printToFile and handed to onWrite; closeFileDescriptor sets it back to null after
     * closing.
     */
    private var fileDescriptor: ParcelFileDescriptor? = null
    private lateinit var printAdapter: PrintDocumentAdapter
    private lateinit var ranges: Array<PageRange>
    /**
     * Directory where ProxyBuilder caches the generated callback classes; writeDocument reuses it,
     * so it must be set first.
     */
    private lateinit var dexCacheFile: File

    fun printToFile(context: Context, webView: WebView?, file: File, printCallback: PrintCallback?) {
        // A null WebView fails at once, before any file or directory is touched.
        if (webView == null) {
            printCallback?.onFailure()
            return
        }
        try {
            dexCacheFile = context.getDir("dex", Context.MODE_PRIVATE)
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir()
            }
            // Deleting and recreating the file makes the output start empty instead of overwriting
            // part of old content.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
            val printAttributes: PrintAttributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(PrintAttributes.Resolution("id", Context.PRINT_SERVICE, 300, 300))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build()
            ranges = arrayOf(PageRange.ALL_PAGES)
            printAdapter = webView.createPrintDocumentAdapter()
            // onStart comes before onLayout, following the adapter's call order.
            printAdapter.onStart()
            val cancellationSignal = CancellationSignal()
            // The same attributes are passed as old and new; the layout result arrives later
            // through the proxied callback, not as a return value.
            printAdapter.onLayout(
                    printAttributes,
                    printAttributes,
                    cancellationSignal,
                    ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback::class.java)
                            .dexCache(dexCacheFile.absoluteFile)
                            .handler { _, method, _ ->
                                if (method.name == "onLayoutFinished") {
                                    // Writing starts only after layout has finished, because
                                    // onWrite needs the computed layout.
                                    writeDocument(printCallback)
                                } else {
                                    // Any callback method other than onLayoutFinished is treated
                                    // as a failure and releases the file.
                                    closeFileDescriptor()
                                    printCallback?.onFailure()
                                }
                                // The callback methods return void, so the proxy handler returns
                                // null.
                                null
                            }.build() as PrintDocumentAdapter.LayoutResultCallback,
                    Bundle()
            )
        } catch (e: IOException) {
            e.printStackTrace()
            closeFileDescriptor()
            printCallback?.onFailure()
        }

    }

    private fun writeDocument(printCallback: PrintCallback?) {
        // Maps the write result to the PrintCallback; closing the descriptor is done here around
        // it.
        val writeHandler = WriteCallbackHandler(printCallback)
        val writeCallback =
                ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback::class.java)
                        .dexCache(dexCacheFile.absoluteFile)
                        .handler { proxy, method, args ->
                            try {
                                writeHandler.invoke(proxy, method, args)
                            } finally {
                                // Runs in finally, so the descriptor is closed after any onWrite
                                // result even if the PrintCallback throws.
                                if (method.name.startsWith("onWrite")) {
                                    closeFileDescriptor()
                                }
                            }
                        }
                        .build() as PrintDocumentAdapter.WriteResultCallback

        // The descriptor opened in printToFile is handed over here and is closed once the write
        // callback reports its result.
        printAdapter.onWrite(ranges, fileDescriptor, CancellationSignal(), writeCallback)
    }

    /**
     * Close errors are only logged, and the field is cleared in every case.
     */
    private fun closeFileDescriptor() {
        try {
            fileDescriptor?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        fileDescriptor = null
    }

}
