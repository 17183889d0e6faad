package rallelio.libs.com.quarenia.tbsutil.stream;

import java.io.File;
import java.io.FileNotFoundException;

/** Unbuffered: every write reaches the file at once. */
public class FileOutputStream extends java.io.FileOutputStream {

    public FileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public FileOutputStream(String name) throws FileNotFoundException {
        super(name);
    }
}
