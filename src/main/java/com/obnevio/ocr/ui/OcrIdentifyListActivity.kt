/*
 * Builds its list as the presenter reports back. onImageLoaded appends each loaded image,
 * onRecognizeResult swaps in the result for the matching path, and refresh rebuilds every row's
 * text from images. The presenter is made in onCreate and released in onDestroy.
 */
package com.obnevio.ocr.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.ocr.OcrManager
import com.obnevio.ocr.bean.OcrImage
import com.obnevio.voicenote.R
import com.obvara.ocr.service.OcrPresenter
import com.obvara.ocr.service.OcrResultListener

/**
 * The batch OCR screen: recognizes the captured images one after the other and lists each with its
 * text or state; a failed one is tried again on tap. Save hands the images on to OcrManager, which
 * finishes this screen once the note is made.
 */
class OcrIdentifyListActivity : AppCompatActivity(), OcrResultListener {

    private lateinit var presenter: OcrPresenter

    /**
     * Kept in the same order as the adapter rows, so a clicked position indexes straight into this
     * list.
     */
    private val images = ArrayList<OcrImage>()

    /**
     * Holds only the shown strings; refresh clears and refills it from images.
     */
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_identify_list)
        presenter = OcrPresenter(this)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = findViewById<ListView>(R.id.ocr_identify_list)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val image = images[position]
            // Only failed rows react. The state goes back to 0 and the row is redrawn first, so it
            // reads as recognizing before the retry starts.
            if (image.type == 2) {
                image.type = 0
                refresh()
                presenter.retryImage(image)
            }
        }
        findViewById<Button>(R.id.ocr_identify_save)!!.setOnClickListener {
            // A copy is handed over, so later changes to images don't reach the submitted list.
            OcrManager.getInstance().submitImages(ArrayList(images))
        }
        // With no extra the list is empty, and nothing is announced or recognized.
        val paths = intent.getStringArrayListExtra("EXTRA_OCR_IMGS") ?: ArrayList()
        for (path in paths) {
            presenter.notifyImageSelected(path)
        }
        presenter.recognizeImages(paths)
    }

    override fun onImageLoaded(ocrImage: OcrImage?) {
        ocrImage ?: return
        images.add(ocrImage)
        refresh()
    }

    override fun onRecognizeResult(code: Int, imagePath: String?, ocrImage: OcrImage?) {
        ocrImage ?: return
        // Matched by path: if image "a" was loaded at index 0, its result replaces index 0; a
        // result with no loaded match is appended.
        val index = images.indexOfFirst { it.imagePath == imagePath }
        if (index >= 0) {
            images[index] = ocrImage
        } else {
            images.add(ocrImage)
        }
        refresh()
    }

    private fun refresh() {
        // The whole list is rebuilt on each change; ArrayAdapter.add notifies the ListView by
        // default.
        adapter.clear()
        for (image in images) {
            adapter.add(
                when (image.type) {
                    1 -> image.text
                    2 -> getString(R.string.ocr_item_failed)
                    3 -> getString(R.string.ocr_item_no_words)
                    else -> getString(R.string.ocr_item_recognizing)
                }
            )
        }
    }

    override fun onDestroy() {
        presenter.release()
        super.onDestroy()
    }
}
