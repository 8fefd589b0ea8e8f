package com.evernote.ui.note;

import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.enml.EnmlConverter;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.StringUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

class NoteToTxtSubscriber implements ObservableOnSubscribe<File> {
    NoteToTxtSubscriber(CeNoteFragment ceNoteFragment) {
        fragment = ceNoteFragment;
    }

    final CeNoteFragment fragment;

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        File file = null;
        // Without a composer there is nothing to export, so the emitter signals an error.
        if (fragment.composer == null) {
            emitter.onError(new Exception("composer is null"));
            return;
        }
        FileOutputStream outputStream = null;
        try {
            Uri fileUri = ((RichTextComposerCe) fragment.composer).getContentSnapshot(false).uri;
            if (fileUri != null && !StringUtils.isNullOrEmpty(fileUri.getPath())) {
                File noteFile = new File(fileUri.getPath());
                FileReader reader = new FileReader(noteFile);
                String content;
                try {
                    content = new EnmlConverter().toPlainText(reader).toString();
                } finally {
                    reader.close();
                }

                // Whitespace-only notes count as empty, and the error message must stay in sync
                // with the check in the error consumer.
                if (TextUtils.isEmpty(content.trim())) {
                    emitter.onError(new Exception("content is empty"));
                    emitter.onComplete();
                    return;
                }

                String title = fragment.resolveTitle().title == null ? "" : fragment.resolveTitle().title;
                // The file is named after the note title, with path separators replaced, so a null
                // title gives ".txt", and notes with the same title overwrite the same file.
                file = new File(Evernote.getAppContext().getFilesDir(), title.replace(File.separatorChar, '_') + ".txt");
                outputStream = new FileOutputStream(file);
                // Uses the platform default charset for the bytes.
                outputStream.write(content.getBytes());
                outputStream.flush();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            CeNoteFragment.LOGGER.error("convertNoteToTxt - exception thrown: ", exception);
            file = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }
            }
            // If writing fails after the file was created, an error is emitted instead of the
            // file.
            if (file != null) {
                emitter.onNext(file);
            } else {
                // A null snapshot URI or an empty path also ends here with a "file is null" error.
                emitter.onError(new Exception("file is null"));
            }
            emitter.onComplete();
        }
    }
}
