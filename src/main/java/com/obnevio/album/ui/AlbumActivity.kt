/*
 * Reads image file paths from MediaStore, newest added first, and shows each file's name as a row
 * of a multiple-choice list. Done turns every checked row back into an AlbumFile with only its
 * path set, returns the list under EXTRA_CHECKED_IMAGES with RESULT_OK and finishes. Row i and
 * paths[i] always name the same image.
 */
package com.obnevio.album.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.album.bean.AlbumFile
import com.obnevio.voicenote.R
import java.io.File

/**
 * Picks images from the device album, newest first; Done returns the checked ones in
 * EXTRA_CHECKED_IMAGES (as AlbumFile), for OCR or for a note.
 */
class AlbumActivity : AppCompatActivity() {

    private val paths = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
        // Runs before the adapter is built, because the adapter gets a one-time mapped copy of
        // paths.
        loadImages()
        val list = findViewById<ListView>(R.id.album_list)!!
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.emptyView = findViewById(R.id.album_empty)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths.map { File(it).name })
        findViewById<Button>(R.id.album_done)!!.setOnClickListener {
            val checked = ArrayList<AlbumFile>()
            // get(i) is false for rows that were never checked or were unchecked.
            val positions = list.checkedItemPositions
            for (i in paths.indices) {
                if (positions.get(i)) {
                    val file = AlbumFile()
                    file.setPath(paths[i])
                    checked.add(file)
                }
            }
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked))
            finish()
        }
    }

    private fun loadImages() {
        @Suppress("DEPRECATION")
        val column = MediaStore.Images.Media.DATA
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(column), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(0)
                // Rows without a DATA value are left out.
                if (path != null) {
                    paths.add(path)
                }
            }
        }
    }
}
