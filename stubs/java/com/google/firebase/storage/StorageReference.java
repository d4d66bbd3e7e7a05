// Stand-in for Firebase Storage: a path of a stored object (a file under FirebaseStorage's folder).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(s);
        }
        return new StorageReference(sb.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    /** Copies a local file (file:// URI or plain path). */
    public UploadTask putFile(final Uri uri) {
        return store(() -> Files.copy(new File(uri.getPath()).toPath(), file().toPath(), StandardCopyOption.REPLACE_EXISTING));
    }

    public UploadTask putBytes(final byte[] bytes) {
        return store(() -> Files.write(file().toPath(), bytes));
    }

    /** The object's file:// URI, which Glide and VideoView load. */
    public Task<Uri> getDownloadUrl() {
        return file().isFile() ? Tasks.forResult(Uri.fromFile(file())) : Tasks.<Uri>forException(notFound());
    }

    public Task<Void> delete() {
        return file().isFile() && file().delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(notFound());
    }

    private File file() {
        return new File(FirebaseStorage.ROOT, path);
    }

    private FirebaseException notFound() {
        // Firebase Storage fails with a StorageException that carries an error code, not a plain
        // FirebaseException.
        return new FirebaseException("Object does not exist at location: " + getPath());
    }

    private UploadTask store(Callable<?> write) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            file().getParentFile().mkdirs();
            write.call();
            source.setResult(new UploadTask.TaskSnapshot(this));
        } catch (Exception e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }
}
